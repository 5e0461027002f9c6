/*
 * Builds each meeting-room row inside a centre group of an expandable list and sends row taps to a
 * listener. getChildView reuses or inflates the row, fetches its ResourceItem, then reads that
 * item's availability and pricing by id from maps held by the parent adapter, and the booking
 * duration from bookingController. From these it sets texts, colours and which status layout
 * shows. A centre's coming-soon flag overrides the availability layout and mutes clicks.
 * getChildrenCount sizes each group from the centre-to-items map.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.facebook.drawee.view.SimpleDraweeView
import com.rentetia.tec.R
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.NumberUtils

import java.util.LinkedHashMap

/**
 * Changes only how child rows are built and counted; the availability and pricing maps,
 * selectedResourceId and bookingController are inherited from CustomExpandableListAdapter.
 */
class ExpandableListMeetingRoomAdapter(context: Context,
                                       isEditBooking: Boolean,
                                       expandableListTitle: List<Centre>,
                                       expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>>,
                                       listener: CustomExpandableListAdapterListener) :
        CustomExpandableListAdapter(context,
                isEditBooking,
                expandableListTitle,
                expandableListDetail,
                listener) {

    override fun getChildView(listPosition: Int, expandedListPosition: Int,
                              isLastChild: Boolean, view: View?, parent: ViewGroup): View {

        // A recycled row is reused as is, so every view state below must be set on each bind, or
        // values from an earlier row stay visible.
        var listItemView: View? = view
        if (listItemView == null) {
            val layoutInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflate view
            listItemView = layoutInflater.inflate(com.rentetia.tec.R.layout.booking_list_item, null)
        }

        // Bind views
        val imageView = listItemView!!.findViewById(com.rentetia.tec.R.id.resource_image_view) as SimpleDraweeView
        val nameTextView = listItemView.findViewById(com.rentetia.tec.R.id.resource_name) as TextView
        val availableStatusLayout = listItemView.findViewById(com.rentetia.tec.R.id.resource_available_status_layout) as LinearLayout
        val guestsTextView = listItemView.findViewById(com.rentetia.tec.R.id.room_guests) as TextView
        val originalPriceTextView = listItemView.findViewById(com.rentetia.tec.R.id.room_original_price_per_hour) as TextView
        val priceTextView = listItemView.findViewById(com.rentetia.tec.R.id.room_price_per_hour) as TextView
        val unavailableStatusLayout = listItemView.findViewById(com.rentetia.tec.R.id.resource_unavailable_status_layout) as LinearLayout
        val unavailableStatusTextView = listItemView.findViewById(com.rentetia.tec.R.id.resource_unavailable_text_view) as TextView
        val availabilityButton = listItemView.findViewById(com.rentetia.tec.R.id.resource_see_availability_button) as TextView
        val resourceSelectorImageView = listItemView.findViewById(com.rentetia.tec.R.id.resourceSelector) as FrameLayout


        val resourceItem = getChild(listPosition, expandedListPosition) as ResourceItem

        // Resets to the placeholder first so a recycled row never keeps the previous item's photo;
        // Glide replaces it only when photoUrl is non-null.
        imageView.setImageResource(R.drawable.art)

        val photoUrl = resourceItem.photoUrl
        if (photoUrl != null) {
            Glide.with(this.context)
                    .load(photoUrl)
                    .placeholder(R.drawable.art)
                    .centerCrop()
                    .into(imageView)
        }

        // Falls back to an empty string when there is no meeting room or its name lookup returns
        // null.
        var roomName: String? = null
        val meetingRoom = resourceItem.meetingRoom
        if (meetingRoom != null) {
            val room = AssetUtils.getMeetingRoomName(context, meetingRoom)
            if (room != null) {
                roomName = room
            }
        }
        if (roomName == null) roomName = ""
        val seatsString = resourceItem.getSeatNumber(this.context)

        // An item with no entry in the map gets a default ResourceAvailability, whose isAvailable
        // decides the layout below.
        var availability: ResourceAvailability? = availabilitiesHashMap.get(resourceItem.getId())
        if (availability == null) {
            // Set default
            availability = ResourceAvailability()
        }


        when (resourceItem.resourceType) {
            ResourceItem.ResourceItemType.MEETING_ROOM -> {
                // Red means the room is available but too small: capacity below guests plus one,
                // so capacity 4 with 4 guests gives 4 < 5 and turns red, while capacity 5 gives 5
                // < 5, false, black.
                val colorRes = if (availability.isAvailable && resourceItem.capacity < this.bookingController.currentGuestCount + 1) R.color.red else R.color.black
                guestsTextView.setTextColor(this.context.resources.getColor(colorRes))
            }
            else -> {
            }
        }

        // Set views
        nameTextView.text = roomName
        guestsTextView.text = seatsString

        // Render pricing
        originalPriceTextView.paintFlags = originalPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // Exactly one of the two status layouts is visible after this branch.
        if (availability.isAvailable) {
            // 1. Set layout
            availableStatusLayout.visibility = View.VISIBLE
            unavailableStatusLayout.visibility = View.GONE
        } else {
            // 1. Set layout
            availableStatusLayout.visibility = View.GONE
            unavailableStatusLayout.visibility = View.VISIBLE
            // 2. Set text of unavailable text view
            unavailableStatusTextView.text = this.context.resources.getString(R.string.booking_unavailable)
            unavailableStatusTextView.backgroundTintList = ContextCompat.getColorStateList(context, R.color.red)
        }

        // Check if centre is for coming soon
        val centre = expandableListTitle[listPosition]
        val isComingSoon = centre.isComingSoon
        // Runs after the availability branch on purpose, so a coming-soon centre always shows the
        // gold label and the availability button is hidden whatever isAvailable says.
        if (isComingSoon) {
            // Set layout
            availableStatusLayout.visibility = View.GONE
            unavailableStatusLayout.visibility = View.VISIBLE

            unavailableStatusTextView.text = context.resources.getString(R.string.coming_soon)
            unavailableStatusTextView.backgroundTintList = ContextCompat.getColorStateList(context, R.color.font_gold)

            availabilityButton.visibility = View.GONE
        }


        var originalCurrencyPriceString: String?
        var finalCurrencyPriceString: String?

        val pricing = pricingHashMap[resourceItem.getId()]
        // Null when the item has no pricing entry; the string template then prints it as null, but
        // only in branches that already need pricing to be non-null.
        val currency = pricing?.currencyCode


        // Calculate durations
        val duration = this.bookingController.getDuration(this.context)
        val startDate = duration.start_date
        val endDate = duration.end_date

        // Prices are totals for the booked period, so dividing by this hour count gives a per-hour
        // figure: finalPrice 120 over 1.5 hours shows 80.
        val durationInHourInFloat = DateUtils.getDurationInFloat(this.context, startDate, endDate)


        // Both stay null without pricing, which selects the "- per hour" texts below.
        val calculatedFinalPricePerHour: Double? = if (pricing != null) pricing.finalPrice / durationInHourInFloat else null
        val calculatedInitialPricePerHour: Double? = if (pricing != null) pricing.initialPrice / durationInHourInFloat else null

        val currency1 = pricing?.currencyCode

        val perHourText = this.context.resources.getString(R.string.booking_per_hour)

        if (calculatedInitialPricePerHour != null) {
            originalCurrencyPriceString = "$currency ${NumberUtils.formatFloat(currency1, calculatedInitialPricePerHour)} $perHourText"
        } else {
            originalCurrencyPriceString = "- $perHourText"
        }
        originalPriceTextView.text = originalCurrencyPriceString

        if (calculatedFinalPricePerHour != null) {
            finalCurrencyPriceString = "$currency ${NumberUtils.formatFloat(currency1, calculatedFinalPricePerHour)} $perHourText  "
        } else {
            finalCurrencyPriceString = "- $perHourText"
        }
        priceTextView.text = finalCurrencyPriceString

        // Equal when both are null or both hold the same value, so the struck-through original
        // shows only for a changed price, e.g. 100/2 = 50 against 80/2 = 40.
        if (calculatedInitialPricePerHour != calculatedFinalPricePerHour) {
            originalPriceTextView.visibility = View.VISIBLE
        } else {
            originalPriceTextView.visibility = View.GONE
        }


        // Set onClickListener
        listItemView.setOnClickListener {
            // Listeners are set again on every bind so they capture this row's item, availability
            // and coming-soon flag rather than an earlier row's.
            if (isComingSoon) return@setOnClickListener // Ignore click event

            // Available rows open the resource detail; unavailable ones go to the availability
            // lookup.
            if (availability.isAvailable) {
                listener.onResourceDetail(resourceItem)
            } else {
                listener.onAvailabilityLookup(resourceItem)
            }
        }
        // The unavailable label opens the lookup even for available items, though it is hidden for
        // them unless the centre is coming soon, when the click is ignored.
        unavailableStatusLayout.setOnClickListener {
            if (isComingSoon) return@setOnClickListener // Ignore click event

            listener.onAvailabilityLookup(resourceItem)
        }

        // Show/hide resource selector
        val selectorVisibility = if (selectedResourceId == resourceItem.getId()) View.VISIBLE else View.INVISIBLE
        // INVISIBLE rather than GONE keeps the selector's space, so rows keep the same width
        // whether selected or not.
        resourceSelectorImageView.visibility=selectorVisibility
        return listItemView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        var childCount = 0

        // Returns 0 when the map is null or empty, and the lookup below also gives 0 when the
        // centre has no key.
        if (expandableListDetail == null || expandableListDetail.isEmpty()) return childCount

        // Groups are ordered by expandableListTitle, and listPosition indexes into it to find the
        // centre key.
        val childArray = expandableListDetail.get(expandableListTitle[listPosition])
        childCount = childArray?.size ?: 0
        return childCount
    }
}
