/*
 * Shows at most five amenities in a RecyclerView, each with a label and an icon. setDataList trims
 * the list and rebinds everything. onBindViewHolder turns each raw name into one key that picks
 * the localized label and the icon. The icon comes from a PNG in the app's assets, or from a
 * black-tinted drawable resource when that file cannot be opened.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rentetia.tec.R
import java.io.IOException

class AmenitiesAdapter :
    RecyclerView.Adapter<AmenitiesAdapter.MyViewHolder>() {

    /**
     * Cap on shown amenities; setDataList drops every element past this count.
     */
    private val ITEM_MAX_COUNT: Int = 5
    private var amenitiesList: ArrayList<String> = ArrayList()

    fun setDataList(amenitiesList: ArrayList<String>) {
        // A longer list is copied from its first five elements, so later changes to the caller's
        // list do not reach the adapter; a shorter list is kept by reference.
        if (amenitiesList.size > ITEM_MAX_COUNT) {
            this.amenitiesList = ArrayList(amenitiesList.subList(0, ITEM_MAX_COUNT))
        } else {
            this.amenitiesList = amenitiesList
        }
        notifyDataSetChanged()
    }

    class MyViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val amenityIcon: ImageView = view.findViewById(R.id.amenity_icon)
        val amenityName: TextView = view.findViewById(R.id.amenity_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The layout root must be a LinearLayout or this cast throws.
        val textView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_amenity, parent, false) as LinearLayout
        return MyViewHolder(textView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val originalAmenity = amenitiesList[position]
        var amenity = originalAmenity

        // Spaces become underscores and the text is lowercased, e.g. "Harbour/ City View" gives
        // "harbour/_city_view" and "Wi-Fi" gives "wi-fi".
        amenity = amenity.replace(" ", "_")
        amenity = amenity.lowercase()
        val context = holder.itemView.context
        // Any key not listed here is shown as the normalised key, not the raw text.
        val amenityNameRes = when (amenity) {
            "city_view" -> context.resources.getString(R.string.coworking_amenitiy_city)
            "writing_wall" -> context.resources.getString(R.string.writing_glass_wall)
            "windows" -> context.resources.getString(R.string.day_office_window)
            "harbour_view" -> context.resources.getString(R.string.coworking_amenitiy_harbour)
            "tv" -> context.resources.getString(R.string.tv_set)
            "phone" -> context.resources.getString(R.string.phoneset)
            "barista_bar" -> context.resources.getString(R.string.booking_coworking_amenities_barista_bar)
            "webcam" -> context.resources.getString(R.string.amenity_webcam)
            "wi-fi" -> context.resources.getString(R.string.amenity_wifi)
            "video_conference" -> context.resources.getString(R.string.video_conference)
            "natural_light" -> context.resources.getString(R.string.amenity_natural_light)
            "harbour/_city_view" -> context.resources.getString(R.string.coworking_city_and_harbour)
            else -> amenity
        }
        // Dashes are dropped only for the asset name, so "wi-fi" opens amenity_wifi.png while the
        // label still matches "wi-fi".
        val amenityIconName = "amenity_${amenity.replace("-", "")}.png"

        try {
            val drawable = Drawable.createFromStream(context.assets.open(amenityIconName), null)
            // Clears any black tint a recycled holder may keep from the fallback branch.
            holder.amenityIcon.clearColorFilter()
            holder.amenityIcon.setImageDrawable(drawable)
        } catch (e: IOException) {
            // Three view-related keys share one icon; every other key passes 0, so no resource
            // image is set.
            val amenityIconRes = when (amenity) {
                "city_view" -> R.drawable.ic_harbour_view
                "harbour_view" -> R.drawable.ic_harbour_view
                "barista_bar" -> R.drawable.ic_barista
                "harbour/_city_view" -> R.drawable.ic_harbour_view
                else -> 0
            }
            holder.amenityIcon.setColorFilter(ContextCompat.getColor(context,R.color.black))
            holder.amenityIcon.setImageResource(amenityIconRes)
            e.printStackTrace()
        }
        holder.amenityName.text = amenityNameRes

    }

    override fun getItemCount() = amenitiesList.size
}
