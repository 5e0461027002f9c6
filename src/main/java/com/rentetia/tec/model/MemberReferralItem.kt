package com.rentetia.tec.model

// MARK: - Member Referral Item
data class MemberReferralItem(
        var fullName: String = "",
        var company: String? = null,
        var phone: String = "",
        var email: String = "",
        var interestedCountry: String = "",
        var interestedCity: String = "",
        var interestedProduct: String = "",
        var comments: String = "",
        var referralByName: String = ""
)
