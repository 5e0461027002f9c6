/*
 * Shows bookable resource items as fixed-size cards in a RecyclerView, each with a photo, a name,
 * a guest count, an availability status and a per-hour price. Callers pass in availability and
 * pricing maps keyed by resource id. onBindViewHolder combines these with the booking duration,
 * which comes from one of two header controllers depending on isEditBooking. A Filter narrows the
 * shown list by display name. Taps on available cards go to HotDeskAdapterListener, and the stored
 * selected id only decides which card shows its selector.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.internal.ViewUtils
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.model.Duration
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.NumberUtils

import java.util.Locale

/**
 * isEditBooking picks which header controller supplies the duration used for hourly prices. When
 * isComingSoon is set, every card shows the coming-soon status whatever its availability.
 */
class HotDeskAdapter(
    private val context: Context,
    private val myDataset: ArrayList<ResourceItem>,
    private val isEditBooking:Boolean,
    private val isComingSoon:Boolean,
    private val hotDeskAdapterListener: HotDeskAdapterListener?,
    private var listener: CustomExpandableListAdapter.CustomExpandableListAdapterListener?
): RecyclerView.Adapter<HotDeskAdapter.ResourceHolder>(), Filterable {
    /**
     * Both fields start as the same list object. Filtering reassigns only resourceListFiltered, so
     * resourceList stays the unfiltered source that every query searches.
     */
    private var resourceList = myDataset
    private var resourceListFiltered = myDataset
    /**
     * A card shows the selector only when its resourceId equals this value.
     */
    private var selectedResourceId = 0

    // Availability and Pricing hashmap
    private var availabilitiesHashMap = LinkedHashMap<Int, ResourceAvailability>()
    /**
     * A resource with no entry here gets "- " placeholders instead of prices.
     */
    private var pricingHashMap = LinkedHashMap<Int, ResourcePricing>()
    /**
     * Divisor of the window width, so about two and a half cards fit across the screen.
     */
    private val CELL_OFFSET = 2.5

    fun getContext():Context{
        return context
    }

    /**
     * This constructor takes isComingSoon before isEditBooking, the reverse of the primary
     * constructor, and passes them on in the right order. It passes no listeners, so taps on cards
     * do nothing.
     */
    constructor(context: Context, myDataset: ArrayList<ResourceItem>, isComingSoon:Boolean, isEditBooking:Boolean)
    :this(context, myDataset, isEditBooking, isComingSoon, null, null)

    /**
     * Only swaps the reference and does not notify, so the caller must refresh the adapter before
     * the cards show the new data.
     */
    fun setAvailabilitiesHashMap(availabilitiesHashMap: LinkedHashMap<Int, ResourceAvailability>) {
        this.availabilitiesHashMap = availabilitiesHashMap
    }

    fun setPricingHashMap(pricingHashMap: LinkedHashMap<Int, ResourcePricing>) {
        this.pricingHashMap = pricingHashMap
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_hot_desk, parent, false) as FrameLayout

        return ResourceHolder(view)
    }

    /**
     * The context must be an Activity, because the card width comes from its decor view. Worked
     * example: a measured width of 1080px / 2.5 = 432, minus 16dp (48px at density 3), gives
     * 384px.
     */
    override fun onBindViewHolder(holder: ResourceHolder, position: Int) {

        // cell width is the screen width divided by CELL_OFFSET, minus 16dp
        val width = ((context as Activity).window.decorView.measuredWidth / CELL_OFFSET - ViewUtils.dpToPx(context, 16)).toInt()
        val lp = holder.itemView.layoutParams
        lp.width = width
        lp.height = ViewUtils.dpToPx(context, 130).toInt()
        holder.itemView.layoutParams = lp

        val resourceItem = resourceListFiltered[position]
        // Rows whose item has no resource skip all binding below.
        val resource = resourceItem.resource ?: return
        val room_photos = resource.photoUrls
        // Only the first photo URL is used. The else branch cancels any pending Picasso load on
        // this recycled ImageView, so a stale image cannot replace the placeholder later.
        if (room_photos != null && room_photos.size > 0 && !room_photos[0].isNullOrEmpty()) {
            Picasso.with(context)
                .load(room_photos[0])
                .placeholder(R.drawable.header_background)
                .into(holder.resourceImageView)
        } else {
            Picasso.with(context).cancelRequest(holder.resourceImageView)
            holder.resourceImageView.setImageResource(R.drawable.ic_placeholder_icon)
        }

        // Falls back to an empty name when AssetUtils returns null.
        var roomName: String = AssetUtils.getResourcesName(context, resource) ?: ""
        // Capacity is asserted non-null. It sets both the plural form and the number in the guest
        // text.
        val capacity = resource.capacity!!
        val roomGuests = context.resources.getQuantityString(
            R.plurals.guests,
            capacity,
            capacity
        )

        // Resource availability
        var resourceAvailability = ResourceAvailability()
        // When the map has no entry, a default-constructed ResourceAvailability decides the
        // status, the colour and whether a tap is forwarded.
        if (availabilitiesHashMap[resource.resourceId] != null)
            resourceAvailability = availabilitiesHashMap[resource.resourceId]!!

        // Only for resources of type id 1 is the guest text coloured, red when available and black
        // otherwise.
        if (resource.resourceTypeId == 1)
        {
            var color = R.color.black
            if (resourceAvailability.isAvailable)
                color = R.color.red
            holder.roomGuest.setTextColor(context.resources.getColor(color))
        }

        holder.expandedListTextView.text = roomName
        holder.roomGuest.text = roomGuests
        // ORing in the flag keeps the strike-through and adds nothing on a repeat bind.
        holder.resourceOriginalPriceTextView.paintFlags = holder.resourceOriginalPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // status
        if (resourceAvailability.isAvailable){
            holder.availableStatusLayout.visibility = View.VISIBLE
            holder.unavailableStatusLayout.visibility = View.GONE
        } else {
            holder.availableStatusLayout.visibility = View.GONE
            holder.unavailableStatusLayout.visibility = View.VISIBLE
            holder.unavailableStatusTextView.text = context.resources.getString(R.string.booking_unavailable)
            holder.unavailableStatusTextView.backgroundTintList = ContextCompat.getColorStateList(context, R.color.red)
        }

        // Runs after the availability branch on purpose, so the coming-soon status replaces
        // whatever that branch set.
        if (isComingSoon){
            holder.availableStatusLayout.visibility = View.GONE
            holder.unavailableStatusLayout.visibility = View.VISIBLE
            holder.unavailableStatusTextView.text = context.resources.getString(R.string.coming_soon)
            holder.unavailableStatusTextView.backgroundTintList = ContextCompat.getColorStateList(context, R.color.font_gold)
            holder.seeAvailabilityButton.visibility = View.GONE
        }

        // Pricing
        val resourcePricing = pricingHashMap[resource.resourceId]
        val currencyCode:String? = resourcePricing?.currencyCode


        // Whichever controller is chosen must already have an instance, because of the !!
        // assertion.
        val duration: Duration = if (isEditBooking) {
            EditBookingHeaderController.getInstance()!!.getDuration(context)
        } else {
            BookingHeaderController.getInstance()!!.getDuration(context)
        }

        // Hourly prices are the total divided by the duration in hours. For example, a finalPrice
        // of 30.0 over 3.0 hours gives 10.0 per hour.
        val durationInHours = DateUtils.getDurationInFloat(context, duration.start_date, duration.end_date)
        val finalPriceValue:Double? = resourcePricing?.finalPrice?.div(durationInHours)
        val originalPriceValue:Double? = resourcePricing?.initialPrice?.div(durationInHours)

        // The currency code is also the first argument passed to NumberUtils.formatFloat.
        val decimalSeparator = resourcePricing?.currencyCode
        val hr = context.resources.getString(R.string.booking_per_hour)

        // When there is no pricing entry at all, both texts show "- " plus the per-hour label.
        if (resourcePricing != null)
        {
            holder.resourceOriginalPriceTextView.text = if (originalPriceValue != null)
                "$currencyCode ${NumberUtils.formatFloat(decimalSeparator, originalPriceValue)} $hr"
            else "- $hr"

            holder.resourceFinalPriceTextView.text = if (finalPriceValue != null)
                "$currencyCode ${NumberUtils.formatFloat(decimalSeparator, finalPriceValue)} $hr  "
            else "- $hr"

            // The struck-through original price appears only when it differs from the final price.
            // When the two are equal, or both null, it is hidden.
            holder.resourceOriginalPriceTextView.visibility = if(originalPriceValue!=finalPriceValue)View.VISIBLE else View.GONE
        } else {
            holder.resourceOriginalPriceTextView.text = "- $hr"
            holder.resourceFinalPriceTextView.text = "- $hr"
            holder.resourceOriginalPriceTextView.visibility = View.GONE
        }

        // Only available resources are forwarded: the item bound to this row.
        holder.view.setOnClickListener {
            // resourceAvailability is captured at bind time, so a later map change affects taps
            // only after this row is bound again.
            if (resourceAvailability.isAvailable)
                hotDeskAdapterListener?.onItemSelected(resourceItem)
        }

        // unavailable status layout
        holder.unavailableStatusLayout.setOnClickListener{}

        // Selector layout
        holder.resourceSelector.visibility = if (selectedResourceId == resource.resourceId) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Returns the id set through setSelectedResourceId, or 0 if it was never set.
     */
    fun getSelectedResourceId(): Int {
        return selectedResourceId
    }

    /**
     * Does not notify the adapter, so the selector changes only after the caller triggers a
     * rebind.
     */
    fun setSelectedResourceId(selectedResourceId: Int) {
        this.selectedResourceId = selectedResourceId
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns the full resourceList. Otherwise an item matches when its
             * display name contains the query, either after both are lowercased with Locale.ROOT
             * or as an exact, case-sensitive substring.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                val resultList = if (charString.isEmpty()) resourceList else {
                    val filteredList: MutableList<ResourceItem> = ArrayList()
                    for (resourceItem in resourceList) {
                        if (resourceItem.getDisplayName(context).lowercase(Locale.ROOT).contains(charString.lowercase(
                                Locale.ROOT
                            ))
                            || resourceItem.getDisplayName(context).contains(charSequence)) {
                            filteredList.add(resourceItem)
                        }
                    }
                    // Copies the matches into an ArrayList, so the cast in publishResults holds.
                    filteredList.toTypedArray().toCollection(ArrayList())
                }

                // The shown list changes only in publishResults, on the UI thread.
                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            /**
             * publishResults runs on the UI thread and redraws every row after the list is
             * replaced, even when values is null.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                if (filterResults.values != null) {
                    resourceListFiltered = filterResults.values as ArrayList<ResourceItem>
                }
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return resourceListFiltered.size
    }

    /**
     * Looks up all child views once, when the holder is created, so binding reuses these
     * references.
     */
    class ResourceHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val resourceImageView: ImageView = view.findViewById(R.id.resource_image_view)
        val expandedListTextView: TextView = view.findViewById(R.id.resource_name)
        val availableStatusLayout: LinearLayout = view.findViewById(R.id.resource_available_status_layout)
        val roomGuest: TextView = view.findViewById(R.id.room_guests)
        val resourceOriginalPriceTextView: TextView = view.findViewById(R.id.room_original_price_per_hour)
        val resourceFinalPriceTextView: TextView = view.findViewById(R.id.room_price_per_hour)
        val unavailableStatusLayout: LinearLayout = view.findViewById(R.id.resource_unavailable_status_layout)
        val unavailableStatusTextView: TextView = view.findViewById(R.id.resource_unavailable_text_view)
        val seeAvailabilityButton: TextView = view.findViewById(R.id.resource_see_availability_button)
        val resourceSelector: FrameLayout = view.findViewById(R.id.resourceSelector)
    }

    /**
     * Callback for taps on available cards, which receives the bound ResourceItem.
     */
    interface HotDeskAdapterListener{
        fun onItemSelected(resource: ResourceItem)
    }
}
