/*
 * Generic holder pairing an op string and path with an optional typed value.
 */
package com.rentetia.tec.model

data class ClientPart<T>(var op: String = "",
                         var path: String= "",
                         var value: T? = null)
