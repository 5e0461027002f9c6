package com.rentetia.tec.retrofit.response

/**
 * The single sign-on link that opens a mailbox profile in the web view.
 */
data class AnytimeMailBoxSSOResponse(
    val loginUrl: String?
)
