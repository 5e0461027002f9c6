/*
 * An array adapter of referral cities whose display text is each city's localized name. A null
 * entry is shown as an empty string.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context

import com.rentetia.tec.model.MemberReferralCity

open class MemberReferralCityArrayAdapter(context: Context, resource: Int, objects: List<MemberReferralCity?>) :
    BaseArrayAdapter<MemberReferralCity?>(context, resource, objects) {
    override fun getDisplayValue(value: MemberReferralCity?): String? {
        return value?.getLocalizedCityName(context) ?: ""
    }
}
