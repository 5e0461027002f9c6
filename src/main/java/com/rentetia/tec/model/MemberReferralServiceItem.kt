package com.rentetia.tec.model

// MARK: - Member Referral Service Item
data class MemberReferralServiceItem(
        var name: String = "",
        var localiseName: String = ""
)
