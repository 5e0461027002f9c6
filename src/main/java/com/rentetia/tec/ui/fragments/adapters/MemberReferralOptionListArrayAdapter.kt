/*
 * An array adapter of referral service items whose display text is each item's localiseName. A
 * null entry is shown as an empty string.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context

import com.rentetia.tec.model.MemberReferralServiceItem

open class MemberReferralOptionListArrayAdapter(
    context: Context,
    resource: Int,
    objects: List<MemberReferralServiceItem?>
) : BaseArrayAdapter<MemberReferralServiceItem?>(context, resource, objects) {
    override fun getDisplayValue(value: MemberReferralServiceItem?): String? {
        return value?.localiseName ?: ""
    }
}
