/*
 * Holds a language's code and display name, both defaulting to empty strings.
 */
package com.rentetia.tec.model

data class Language(var code: String = "", var name: String = "")
