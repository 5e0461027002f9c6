package com.rentetia.tec.retrofit.response

/**
 * A virtual mailbox of the user; profileId is the mailbox profile used for the SSO login.
 */
data class AnytimeMailBoxResponse(
    val profileId: String?
)
