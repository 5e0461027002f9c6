/*
 * Builds the home header by inflating a layout and then appending a white horizontal row as wide
 * as the screen. The row holds the member-benefit button plus a second button. That second button
 * is the VIP button when the current user from UserController is a VIP member. Otherwise it is the
 * directory button. All three buttons are created either way, so the getters never return an unset
 * field. Clicks are forwarded to the HomeHeaderViewListener passed to the constructor. The context
 * must be an Activity, because it is cast to one to read the display metrics.
 */
package com.rentetia.tec.ui.customviews

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.google.android.material.internal.ViewUtils
import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController

class HomeHeaderView @JvmOverloads constructor(
    context: Context,
    var homeHeaderViewListener: HomeHeaderViewListener,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private lateinit var memberBenefitButton : CustomButton
    private lateinit var memberDirectoryButton: CustomButton
    private lateinit var vipBenefitButton: CustomButton

    init {
        inflate(context, R.layout.view_generic_header, this)
        val layout = LinearLayout(context)
        val displaymetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels
        val width = displaymetrics.widthPixels
        // The width is the display width in pixels, so the row spans the full screen regardless of
        // the parent's size.
        val l = LayoutParams(
            width,
            LayoutParams.WRAP_CONTENT
        )
        l.gravity = Gravity.CENTER_HORIZONTAL
        layout.layoutParams = l
        // dpToPx scales by screen density. At density 2.0, 16dp gives 32px, so eightDp is 16px.
        val sixteenDp = ViewUtils.dpToPx(context, 16).toInt()
        val eightDp =  sixteenDp / 2
        layout.setPadding(sixteenDp, eightDp, sixteenDp, 0)
        layout.orientation = HORIZONTAL
        layout.setBackgroundResource(R.color.white)
        // Each button has weight 0.5, so the two buttons that are added split the row evenly.
        layout.weightSum = 1f
        val memberBenefitButtonHeight = ViewUtils.dpToPx(context, 38).toInt()
        // Shared by all buttons; each takes half of the row
        val buttonLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            memberBenefitButtonHeight
        )
        buttonLayoutParams.weight = 0.5f

        val resources = context.resources
        val txtColor = resources.getColor(R.color.white)

        // A null user counts as non-VIP, which shows the directory button.
        val user = UserController.instance.user
        val isVip = user?.isVipMember() ?: false

        memberBenefitButton = CustomButton(context)
        memberBenefitButton.layoutParams = buttonLayoutParams
        (memberBenefitButton.layoutParams as LayoutParams).rightMargin =
            ViewUtils.dpToPx(context, 4).toInt()
        memberBenefitButton.setBackgroundResource(R.drawable.rounded_corners_rectangle)
        memberBenefitButton.isAllCaps = false
        memberBenefitButton.setTextColor(txtColor)
        memberBenefitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        memberBenefitButton.text = resources.getString(R.string.home_member_benefits)
        memberBenefitButton.setOnClickListener {
            homeHeaderViewListener.onMemberBenefitClick()
        }

        memberDirectoryButton = CustomButton(context)
        memberDirectoryButton.layoutParams = buttonLayoutParams
        (memberDirectoryButton.layoutParams as LayoutParams).leftMargin =
            ViewUtils.dpToPx(context, 4).toInt()
        memberDirectoryButton.isAllCaps = false
        memberDirectoryButton.setBackgroundResource(R.drawable.rounded_corners_rectangle)
        memberDirectoryButton.setTextColor(txtColor)
        memberDirectoryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        memberDirectoryButton.text = resources
            .getString(R.string.home_tec_network)
        memberDirectoryButton.setOnClickListener {
            homeHeaderViewListener.onMemberDirectoryClick()
        }

        vipBenefitButton = CustomButton(context)
        vipBenefitButton.layoutParams = buttonLayoutParams
        (vipBenefitButton.layoutParams as LayoutParams).leftMargin =
            ViewUtils.dpToPx(context, 4).toInt()
        vipBenefitButton.isAllCaps = false
        vipBenefitButton.setBackgroundResource(R.drawable.rounded_corners_rectangle_black)
        // Gold text on a black background sets the VIP button apart from the white-text buttons.
        vipBenefitButton.setTextColor(resources.getColor(R.color.font_gold))
        vipBenefitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
        vipBenefitButton.text = resources
            .getString(R.string.home_vip_benefits)
        vipBenefitButton.setOnClickListener {
            homeHeaderViewListener.onVipBenefitClick()
        }

        // The member-benefit button is added first, so it always sits on the left.
        layout.addView(memberBenefitButton)
        if (isVip) {
            layout.addView(vipBenefitButton)
        } else {
            layout.addView(memberDirectoryButton)
        }

        addView(layout)
    }

    /**
     * Exactly one of the directory and VIP buttons is attached. The other still exists but has no
     * parent.
     */
    fun getMemberBenefitButton(): View {
        return memberBenefitButton
    }
    fun getMemberDirectoryButton(): View {
        return memberDirectoryButton
    }
    fun getVipBenefitButton(): View {
        return vipBenefitButton
    }

    /**
     * Each callback matches one button's click, and it fires only for a button that was added to
     * the row.
     */
    interface HomeHeaderViewListener {
        fun onMemberBenefitClick()
        fun onMemberDirectoryClick()
        fun onVipBenefitClick()
    }
}
