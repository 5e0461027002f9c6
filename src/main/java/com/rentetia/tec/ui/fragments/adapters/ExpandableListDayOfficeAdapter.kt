/*
 * Builds each resource row of a centre-grouped expandable day-office list. getChildView reuses or
 * inflates booking_list_item, empties its info container and rebuilds in code the name, seat text,
 * an unavailable badge and a windows amenity block, then loads the photo with Glide. A row's
 * selector shows only when its resource matches dayOfficeBooking on centre, category and window
 * view. Tapping a row passes its resource to the listener's onResourceDetail.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.rentetia.tec.R
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AppUtils

/**
 * Of the extra constructor arguments, getChildView reads only dayOfficeBooking;
 * centreEntitlementHashMap, isToday and isViewWindows are just kept as public properties.
 */
class ExpandableListDayOfficeAdapter(
        context: Context,
        isEditBooking: Boolean,
        expandableListTitle: List<Centre>,
        expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>>,
        val centreEntitlementHashMap: HashMap<String, List<Entitlement>>,
        val isToday: Boolean,
        val isViewWindows: Boolean,
        val dayOfficeBooking: DayOfficeBooking?,
        listener: CustomExpandableListAdapterListener
) : CustomExpandableListAdapter(context, isEditBooking, expandableListTitle, expandableListDetail, listener) {



    override fun getChildView(
            listPosition: Int,
            expandedListPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup): View {

        @Suppress("NAME_SHADOWING")
        var convertView = convertView

        // The layout is inflated with a null parent, so its root layout parameters are dropped; a
        // recycled view skips this and still holds every child added on its last bind.
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.booking_list_item, null)
        }

        val listItemInfoContainer = convertView!!.findViewById<View>(R.id.listItemInfoContainer) as LinearLayout
        val resourceImageView = convertView.findViewById<View>(R.id.resource_image_view) as SimpleDraweeView
        val resourceSelectorLayout = convertView.findViewById<View>(R.id.resourceSelector) as FrameLayout


        val resource = getChild(listPosition, expandedListPosition) as ResourceItem

        // The container is filled in code on every bind, so a recycled row must be emptied first,
        // or its old name, badge and amenities would stack under the new ones.
        listItemInfoContainer.removeAllViews()

        var params = listItemInfoContainer.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        listItemInfoContainer.layoutParams = params


        val relativeLayout = RelativeLayout(context)
        val dynamicLayout = LinearLayout(context)
        dynamicLayout.orientation = LinearLayout.VERTICAL


        var rLayoutParams =  RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        // ALIGN_PARENT_BOTTOM puts the amenity block at the bottom of relativeLayout, while
        // resourceDetailsLayout, which has no rule, sits at its top.
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        dynamicLayout.layoutParams = rLayoutParams

        // add desk amenities
        val amenities = mutableListOf<String>()
        // Only an explicit true adds the windows amenity; a null availability or false leaves the
        // list empty, and then no heading is added either.
        if (resource.dayOfficeAvailability?.hasWindows == true) {
            amenities.add("windows")
        }

        if (amenities.isNotEmpty()) {

            val headingTextView = RegularTextView(context).apply {
                setTextColor(ContextCompat.getColor(context, R.color.warm_grey))
                textSize = 12f
                text = context.resources.getText(R.string.coworking_features)
            }

            dynamicLayout.addView(headingTextView)
        }

        // Each amenity row gets the same window icon, tinted blue; its text comes from
        // getAmenityName, so "windows" shows the localized day_office_window string.
        for (amenity in amenities) {
            val textView = TextView(context)
            textView.gravity = Gravity.CENTER_VERTICAL
                textView.text = getAmenityName(amenity)
                textView.textSize = 14f
                textView.setTextColor(ContextCompat.getColor(context, R.color.black))

                textView.compoundDrawablePadding = AppUtils.dpToPx(8f, context).toInt()

                // windows
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_harbour_view, 0, 0, 0)

                // colour icon blue
                textView.setDrawableColor(R.color.main_blue)


            dynamicLayout.addView(textView)
        }

        val entitlementsText = BoldTextView(context)
        entitlementsText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        entitlementsText.background = null
        entitlementsText.textSize = 14f
        entitlementsText.isAllCaps = true
        entitlementsText.setPadding(0,30, 0, 20)
        entitlementsText.setTextColor(ContextCompat.getColor(context, R.color.main_blue))
        entitlementsText.text = context.resources.getString(R.string.view_entitlements)


        val entitlementsParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        entitlementsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        entitlementsText.layoutParams = rLayoutParams

        val resourceDetailsLayout = LinearLayout(context)
        val lParams =LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        resourceDetailsLayout.layoutParams = lParams

        resourceDetailsLayout.orientation = LinearLayout.VERTICAL

        val name = RegularTextView(context)
        name.textSize = 16f
        name.setTextColor(ContextCompat.getColor(context, R.color.black))
        name.text = resource.getDisplayName(context)

        val subText = RegularTextView(context)
        subText.textSize = 12f
        subText.setTextColor(ContextCompat.getColor(context, R.color.warm_grey))
        subText.text = resource.getSeatNumber(context)

        // A white, all-caps badge on the rounded drawable, tinted red; the 8 dp value is both its
        // top margin and its side padding, with 3 dp above and below the text.
        val bookingUnavailable = com.rentetia.tec.ui.customviews.BoldTextView(context)
        val bookingUnavailableMargins = AppUtils.dpToPx(8f, context).toInt()
        val bookingUnavailableVerticalPadding = AppUtils.dpToPx(3f, context).toInt()

        val bookingUnavailableLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        bookingUnavailableLayoutParams.setMargins(0,bookingUnavailableMargins,0,0)

        bookingUnavailable.setPadding(
                bookingUnavailableMargins,
                bookingUnavailableVerticalPadding,
                bookingUnavailableMargins,
                bookingUnavailableVerticalPadding)
        bookingUnavailable.layoutParams = bookingUnavailableLayoutParams

        bookingUnavailable.textSize = 14f
        bookingUnavailable.setTextColor(ContextCompat.getColor(context, R.color.white))
        bookingUnavailable.background = context.resources.getDrawable(R.drawable.light_blue_rounded_corners)
        bookingUnavailable.backgroundTintList = ContextCompat.getColorStateList(context, R.color.red)
        bookingUnavailable.isAllCaps = true
        bookingUnavailable.text = context.resources.getString(R.string.booking_unavailable)

        resourceDetailsLayout.addView(name)
        resourceDetailsLayout.addView(subText)

        // Comparing to false shows the badge only when availability is present and says not
        // bookable; a null availability counts as bookable here.
        if (resource.dayOfficeAvailability?.isBookable == false) {
            resourceDetailsLayout.addView(bookingUnavailable)
        }

        relativeLayout.addView(resourceDetailsLayout)
        relativeLayout.addView(dynamicLayout)


        listItemInfoContainer.addView(relativeLayout)

        val photoUrl = resource.photoUrl
        // No image request is made when photoUrl is null; the view's earlier image is cleared.
        if (photoUrl != null) {
            // The art placeholder shows while the photo loads; Glide ties the request to the view,
            // so binding a recycled view replaces its earlier request.
            Glide.with(context)
                    .load(photoUrl)
                    .placeholder(R.drawable.art)
                    .centerCrop()
                    .into(resourceImageView)
        } else {
            Glide.with(context).clear(resourceImageView)
        }

        // Set on every bind so the closure holds this row's resource, not one from an earlier bind
        // of the same view.
        convertView.setOnClickListener {
            listener.onResourceDetail(resource)
        }


        val booking = dayOfficeBooking

        // the booking selection
        val selectionVisibility: Int
        // All three fields must be equal. Example: a booking at centre code C1, category Private,
        // with external view true marks only C1 Private rows that have windows; the same category
        // without windows stays hidden. A null booking makes each left side null, so it matches
        // only where the resource's values are null too.
        if (booking?.centreCode == resource.centreCode &&
                booking?.dayOfficeCategoryName == resource.dayOfficeAvailability?.category &&
                booking?.hasExternalView == resource.dayOfficeAvailability?.hasWindows) {
            // show booking selection
            selectionVisibility = View.VISIBLE

        } else {
            // hide booking selection
            selectionVisibility = View.INVISIBLE
        }

        // INVISIBLE rather than GONE keeps the selector's space, so rows keep the same layout
        // whether selected or not.
        resourceSelectorLayout.visibility = selectionVisibility

        return convertView
    }

    /**
     * Maps an amenity key to display text: known keys get a string resource, and any other key is
     * returned unchanged as its own label.
     */
    private fun getAmenityName(amenity: String): String {
        // add clauses where names dont match text
        // e.g. if (amenity == "x") { return "y"}
        if (amenity == "windows") {
            return context.resources.getString(R.string.day_office_window)
        }

        return amenity
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the view's context.
     * SRC_IN keeps each drawable's shape and alpha but replaces its colours with the tint; empty
     * drawable slots are skipped. As a member extension it can be called only inside this adapter.
     */
    fun TextView.setDrawableColor(color: Int) {
        this.compoundDrawablesRelative.filterNotNull().forEach {
            it.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this.context, color), PorterDuff.Mode.SRC_IN)
        }
    }

    private fun addRipple(view: View) {
        val outValue = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        view.setBackgroundResource(outValue.resourceId)
    }

    private fun addCircleRipple(view: View) {
        val outValue = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
        view.setBackgroundResource(outValue.resourceId)
    }

    /**
     * Returns 0 when the map is null or empty; otherwise the group's centre must have an entry,
     * because the !! on the lookup throws NullPointerException for a missing key instead of giving
     * 0.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        return if (expandableListDetail == null || expandableListDetail!!.isEmpty()) 0 else expandableListDetail!![expandableListTitle[listPosition]]!!.size
    }
}
