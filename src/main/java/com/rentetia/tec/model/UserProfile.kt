/*
 * Holds one profile's contact, signage, payment and creation details, with a derived phone number
 * for display.
 */
package com.rentetia.tec.model

data class UserProfile(
    val profileId: String,
    val clientId: String?,
    val phoneNumber: String?,
    val mobileNumber: String?,
    val faxNumber: String?,
    val extension: Extension,
    val signageDisplayType: String?,
    val signageDisplay: String?,
    val paymentBy: String?,
    val creationDate: String?
) {
    val userPhoneNumber: String?
        get() {
            // The mobile number wins over the phone number; empty strings are skipped, so both
            // empty gives null.
            return if (!mobileNumber.isNullOrEmpty()) {
                mobileNumber
            } else if (!phoneNumber.isNullOrEmpty()) {
                phoneNumber
            } else {
                null
            }
        }
}
