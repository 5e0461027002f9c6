/*
 * Mutable pair of a required name and a required email string.
 */
package com.rentetia.tec.model

data class Contact(var name: String,
                   var email: String)
