/*
 * Pairs an id with a name; both are mutable and empty by default.
 */
package com.rentetia.tec.model

data class EventSubCategory (
    var id: String = "",
    var name: String = ""
)
