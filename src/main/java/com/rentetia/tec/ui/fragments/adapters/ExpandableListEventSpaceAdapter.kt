/*
 * Binds event-space rows of the centre-grouped expandable list into the shared booking_list_item
 * layout. getChildView looks up the row's views, loads the photo with Picasso, fills name, guest
 * count and size, and resets the availability and price views to a fixed state on every bind.
 * Tapping a row passes its resource to the listener's onResourceDetail.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

class ExpandableListEventSpaceAdapter(
        context: Context,
        isEditBooking: Boolean,
        expandableListTitle: List<Centre>,
        expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>>,
        listener: CustomExpandableListAdapterListener
) : CustomExpandableListAdapter(context, isEditBooking, expandableListTitle, expandableListDetail, listener) {


    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {


        var convertView = convertView

        // A null convertView means no recycled row exists, so the layout is inflated with no
        // parent; otherwise the recycled view is refilled.
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.booking_list_item, null)
        }

        val resourceImageView = convertView!!.findViewById<View>(R.id.resource_image_view) as SimpleDraweeView
        val resourceNameTextView = convertView.findViewById<View>(R.id.resource_name) as TextView
        val resourceAvailableLayout = convertView.findViewById<View>(R.id.resource_available_status_layout) as LinearLayout
        val resourceGuestSize = convertView.findViewById<View>(R.id.room_guests) as TextView
        val roomSize = convertView.findViewById<View>(R.id.room_size) as TextView
        val resourcePricePerHourOriginal = convertView.findViewById<View>(R.id.room_original_price_per_hour) as TextView
        val resourcePricePerHour = convertView.findViewById<View>(R.id.room_price_per_hour) as TextView
        val resourceUnavailableLayout = convertView.findViewById<View>(R.id.resource_unavailable_status_layout) as LinearLayout
        val resourceUnavailableTextView = convertView.findViewById<View>(R.id.resource_unavailable_text_view) as TextView
        val callbackButton  = convertView.findViewById<View>(R.id.resource_see_availability_button) as TextView
        val resourceSelectorLayout = convertView.findViewById<View>(R.id.resourceSelector) as FrameLayout

        val resource = getChild(listPosition, expandedListPosition) as ResourceItem
        Log.d(this::class.java.name, "getChildView: $resource")

        // Cancelling first stops a photo still loading for this view's previous resource from
        // landing on the new row; the art image then shows until the new photo arrives, and stays
        // if the URL is null or the load fails.
        Picasso.with(context).cancelRequest(resourceImageView)
        resourceImageView.setImageResource(R.drawable.art)
        if (resource.photoUrl != null) {
            Picasso.with(context)
                    .load(resource.photoUrl)
                    .error(R.drawable.art)
                    .into(resourceImageView)
        }
        val resourceDisplayName = resource.getDisplayName(context)
        val guestSize = resource.getSeatNumber(context)
        resourceNameTextView.text = resourceDisplayName
        resourceGuestSize.text = guestSize
        // OR-ing the flag can be repeated, so rebinding a recycled view keeps the strike-through
        // rather than toggling it off.
        resourcePricePerHourOriginal.paintFlags = resourcePricePerHourOriginal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        val resourceSize = resource.eventSpace?.size
        // isNullOrEmpty covers both a missing event space and an empty size; either one hides the
        // size view with GONE, so it takes no space.
        if (!resourceSize.isNullOrEmpty()) {
            roomSize.visibility = View.VISIBLE
            roomSize.text = resourceSize
        } else {
            roomSize.visibility = View.GONE
        }

        // Every bind sets the same state: no selector, the available layout shown, the unavailable
        // layout hidden and both prices empty, so a recycled view keeps nothing from its last
        // resource.
        resourceSelectorLayout.visibility = View.INVISIBLE

        resourceAvailableLayout.visibility = View.VISIBLE
        resourceUnavailableLayout.visibility = View.GONE
        resourcePricePerHourOriginal.text = ""
        resourcePricePerHour.text = ""

        convertView.setOnClickListener {
            listener.onResourceDetail(resource)
        }

        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return if (expandableListDetail == null || expandableListDetail!!.isEmpty()) 0 else expandableListDetail!![expandableListTitle[listPosition]]!!.size
    }

}
