/*
 * Pairs a hash with a URL as a value type with structural equality.
 */
package com.rentetia.tec.model

data class BusinessCard(
    val hash: String,
    val url: String
)
