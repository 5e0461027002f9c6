/*
 * Immutable holder grouping an image URL, a required client id and optional address and name
 * strings.
 */
package com.rentetia.tec.model

class ProfileCardItem(
    val imageUrl: String?,
    val clientId: String,
    val addressTitle: String?,
    val addressSubtitle: String?,
    val userName: String?,
    val clientName: String?
)
