/*
 * Holds app-wide constants: the payment option codes, the store listing link, the sender names and
 * addresses for outgoing email, and two integer settings.
 */
package com.rentetia.tec.utils

object Constants {

    // Payment options
    const val PAY_BY_COMPANY = 0
    const val PAY_BY_YOURSELF = 1


    const val GOOGLE_PLAY_TEC_APP_DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.tec.tec"

    // Email addresses and sender names
    const val EMAIL_PRODUCT_TEST_NAME     = "Product Test"
    const val EMAIL_PRODUCT_TEST_EMAIL    = "product_test@workspace.example"
    const val EMAIL_TEC_PRODUCT_EMAIL     = "app_product@workspace.example"
    const val EMAIL_GUM_SENDER_NAME       = "Example Workspace"
    const val EMAIL_GUM_SENDER_EMAIL      = "no-reply@mobile.workspace.example"
    const val EMAIL_GUM_SENDER_INFO_EMAIL = "info@mobile.workspace.example"

    const val MINUTES_INTERVAL = 30
    const val TIME_PARTITION = 2


}
