/*
 * Holds a number and a pin, both required and read-only.
 */
package com.rentetia.tec.model

data class Extension (
        val number: String,
        val pin: String
)
