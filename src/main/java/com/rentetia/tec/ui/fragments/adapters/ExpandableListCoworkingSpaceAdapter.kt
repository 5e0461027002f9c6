/*
 * Builds the child rows of an expandable list of coworking centres, and inherits group handling
 * and list data from CustomExpandableListAdapter. Each child row reuses or inflates a booking row
 * layout and rebuilds its info area from the row's ResourceItem. The info area shows either an
 * amenity list or a view-entitlements link, depending on isViewEntitlement. Each row also gets an
 * availability bar and a photo loaded with Glide. Taps on the row and on the link are passed to
 * the listener.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.CoworkingAvailability
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.CoworkingAvailabilityStatusBarView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AppUtils

import java.util.HashMap
import java.util.LinkedHashMap

/**
 * centreEntitlementHashMap is keyed by centre name, city name or the literal "Global"; a row shows
 * the entitlement link when any of those keys matches it.
 */
class ExpandableListCoworkingSpaceAdapter(
    context: Context,
    isEditBooking: Boolean,
    expandableListTitle: List<Centre>,
    expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>>,
    val centreEntitlementHashMap: HashMap<String, List<Entitlement>>,
    val isToday: Boolean,
    val isViewEntitlement: Boolean,
    listener: CustomExpandableListAdapter.CustomExpandableListAdapterListener
) :
    CustomExpandableListAdapter(context, isEditBooking, expandableListTitle, expandableListDetail, listener) {
    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A recycled convertView keeps its inflated layout, so inflation happens only when the
        // list has no view to reuse.
        var convertView = convertView
        if (convertView == null) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.booking_list_item, null)
        }
        val infoContainer = convertView!!.findViewById<LinearLayout>(R.id.listItemInfoContainer)
        val resourceImage = convertView.findViewById<SimpleDraweeView>(R.id.resource_image_view)

        val resourceItem = getChild(listPosition, expandedListPosition) as ResourceItem
        // Recycled rows still hold the views built for an earlier child, so the container is
        // emptied before the new content is added; otherwise rows would pile up content.
        infoContainer.removeAllViews()
        val infoContainerParams = infoContainer.layoutParams
        infoContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        infoContainer.layoutParams = infoContainerParams

        // Container for the row content
        val relativeLayout = RelativeLayout(context)

        // ParentLayout with vertical linear layout
        val parentLayout = LinearLayout(context)
        parentLayout.orientation = LinearLayout.VERTICAL

        // Layout params for parentLayout
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Pinning the column to the bottom of the RelativeLayout keeps it below the availability
        // bar instead of drawn over the bar's top.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        parentLayout.layoutParams = layoutParams

        // Left side texts
        val coworkingFeatures = resourceItem.coworkingCentreAvailability?.amenities ?: listOf()

        // The caption is added only when at least one amenity exists, so a centre with no
        // amenities gets no empty heading.
        if (!coworkingFeatures.isEmpty()) {
            val textView = RegularTextView(context)
            textView.setTextColor(ContextCompat.getColor(context, R.color.warm_grey))
            textView.textSize = 12f
            textView.text = context.resources.getText(R.string.coworking_features)
            parentLayout.addView(textView)
        }

        for (amenity in coworkingFeatures) {
            val textView = TextView(context)
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.text = getAmenityName(amenity)
            textView.textSize = 14f
            textView.setTextColor(ContextCompat.getColor(context, R.color.black))
            // Every amenity starts with the harbour icon, and only "Barista Bar" replaces it; the
            // three view amenities keep the default.
            var drawable: Int = R.drawable.ic_harbour_view
            when (amenity) {
                "City View" -> {
                }
                "Harbour View" -> {
                }
                "Harbour/ City View" -> {
                }
                "Barista Bar" -> {
                    drawable = R.drawable.ic_barista
                }
            }
            // The 8dp gap is converted to pixels for the current density, for example 16px at
            // density 2.0.
            textView.compoundDrawablePadding = AppUtils.dpToPx(8f, context).toInt()
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
            // The tint must come after the drawables are set, because setDrawableColor only
            // filters the compound drawables the view already holds.
            textView.setDrawableColor(R.color.main_blue)
            parentLayout.addView(textView)
        }

        // Right side text
        val viewEntitlementText = BoldTextView(context)
        viewEntitlementText.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        viewEntitlementText.background = null
        viewEntitlementText.textSize = 14f
        viewEntitlementText.isAllCaps = true
        viewEntitlementText.setPadding(0, 30, 0, 20)
        viewEntitlementText.setTextColor(ContextCompat.getColor(context, R.color.main_blue))
        viewEntitlementText.text = context.resources.getString(R.string.view_entitlements)

        val layoutParams2 = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        viewEntitlementText.layoutParams = layoutParams

        // Any availability string other than the four listed, including a null availability, maps
        // to UNKNOWN.
        val centreAvailabilityStatus: CoworkingAvailability = when (resourceItem.coworkingCentreAvailability?.availability) {
            "Unavailable" -> CoworkingAvailability.UNAVAILABLE
            "High" -> CoworkingAvailability.HIGH
            "Low" -> CoworkingAvailability.LOW
            "Medium" -> CoworkingAvailability.MEDIUM
            else -> CoworkingAvailability.UNKNOWN
        }

        // The status bar is built only when the row has availability data; otherwise no bar is
        // added and the later null-safe calls do nothing.
        val availabilityStatusBarView = resourceItem.coworkingCentreAvailability?.let {
            CoworkingAvailabilityStatusBarView(
                context,
                null,
                isToday,
                it
            )
        }
        val layoutAvailabilityParam = RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        availabilityStatusBarView?.layoutParams = layoutAvailabilityParam
        // This changes the same params object already set on the bar, so the bar takes half the
        // screen width, for example 540px on a 1080px-wide display.
        layoutAvailabilityParam.width = context.resources.displayMetrics.widthPixels / 2
        availabilityStatusBarView?.let { relativeLayout.addView(it) }

        // Add components to layout
        if (isViewEntitlement) {
            // Show the entitlement link when the centre, its city or a global entitlement applies
            val centre = resourceItem.coworkingCentreAvailability?.centreCode?.let { centreCode ->
                TecDatabase.getInstance().getCentreByCentreCode(centreCode)
            }
            // The city name is looked up through the centre's cityId and is null when either the
            // centre or the city is not in the database.
            val cityName = centre?.let { TecDatabase.getInstance().getCityByCityId(it.cityId)?.name }
            // The link appears when the centre name, its city name or a "Global" entry is a key of
            // the map, so a single global entitlement shows the link on every row.
            if (centreEntitlementHashMap.keys.contains(resourceItem.coworkingCentreAvailability?.centreName) || centreEntitlementHashMap.keys.contains(cityName) || centreEntitlementHashMap.keys.contains("Global")) {
                relativeLayout.addView(viewEntitlementText)
            }
        } else {
            // In the non-entitlement mode the amenity column is shown and the entitlement link is
            // never attached.
            relativeLayout.addView(parentLayout)
        }

        infoContainer.addView(relativeLayout)

        // With no URL the image view is cleared, so a recycled row cannot keep the photo of an
        // earlier child.
        val url = resourceItem.photoUrl
        url?.let {
            Glide.with(context).load(it).placeholder(R.drawable.art).centerCrop().into(resourceImage)
        } ?: Glide.with(context).clear(resourceImage)

        // The listener is replaced on each bind, so a tap always reports the child currently shown
        // in the row.
        convertView.setOnClickListener {
            listener.onResourceDetail(resourceItem)
        }

        // The tap sends only the centre code, and nothing is sent when the row has no availability
        // data.
        viewEntitlementText.setOnClickListener {
            resourceItem.coworkingCentreAvailability?.let { centre ->
                listener.onEntitlementClick(centre.centreCode)
            }
        }

        return convertView
    }

    /**
     * Known amenity strings map to localized labels, and any other string is shown unchanged.
     */
    private fun getAmenityName(amenity: String): String {
        return when (amenity) {
            "Harbour/ City View" -> context.resources.getString(R.string.coworking_city_and_harbour)
            "Harbour View" -> context.resources.getString(R.string.coworking_amenitiy_harbour)
            "City View" -> context.resources.getString(R.string.coworking_amenitiy_city)
            "Barista Bar" -> context.resources.getString(R.string.booking_coworking_amenities_barista_bar)
            else -> amenity
        }
    }

    /**
     * SRC_IN keeps each drawable's shape but replaces its colour with the given colour resource,
     * and it covers every non-null relative compound drawable.
     */
    fun TextView.setDrawableColor(@ColorRes color: Int) {
        this.compoundDrawablesRelative.filterNotNull().forEach {
            it.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Resolves the theme's selectableItemBackground to a resource id and sets it as the
     * background, giving a bounded touch ripple.
     */
    private fun View.addRipple() = with(TypedValue()) {
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
        setBackgroundResource(resourceId)
    }

    /**
     * Same as addRipple but with the borderless variant, so the ripple can extend past the view's
     * bounds.
     */
    private fun View.addCircleRipple() = with(TypedValue()) {
        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, this, true)
        setBackgroundResource(resourceId)
    }

    /**
     * Returns 0 when the detail map is null or empty; otherwise it returns the size of the list
     * stored for the centre at listPosition, and it throws if that centre has no entry.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        return when {
            expandableListDetail.isNullOrEmpty() -> 0
            else -> expandableListDetail!![expandableListTitle!![listPosition]]!!.size
        }
    }
}
