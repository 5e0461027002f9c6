/*
 * Groups entitlement items into sections with headers for a sticky-header list, and fills each
 * item's rows according to its entitlement type. setEntitlements must run first. It walks the
 * items in order and opens a new section whenever the category text changes, so items that are not
 * already grouped by category produce repeated sections. The count and bind callbacks then read
 * that section list by section and item position. Every section shows its category as a header,
 * and only the last item of the last section shows its footer view.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rentetia.tec.R
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoBaseView
import com.rentetia.tec.ui.customviews.EntitlementUsageRowView
import com.rentetia.tec.utils.AppUtils

import java.util.Locale

import org.zakariya.stickyheaders.SectioningAdapter

class EntitlementStickerHeaderAdapter(val context: Context) : SectioningAdapter() {

    /**
     * Holds the list last passed to setEntitlements and stays null until then. Only this class can
     * assign it.
     */
    var people:List<EntitlementItem>? = null
        private set

    /**
     * Used by capitalize to upper-case the first character.
     */
    private val locale = Locale.getDefault()
    /**
     * Sections in display order, rebuilt on each setEntitlements call. Its size is the section
     * count given to the library.
     */
    private val sections = ArrayList<Section?>()

    /**
     * Categories A, A, B, A give three sections: A with 2 items, B with 1 and A with 1. This is
     * because only a change between neighbouring items starts a new section.
     */
    fun setEntitlements(entitlementItems: List<EntitlementItem>) {
        people = entitlementItems
        sections.clear()

        var alpha = ""
        var section: Section? = null
        for (p in entitlementItems) {
            if (p.getEntitlementCategory(context) != alpha) {
                // Stores the section that was being filled before a new one replaces it.
                if (section != null) {
                    sections.add(section)
                }
                section = Section()
                alpha = p.getEntitlementCategory(context)
                section.alpha = alpha
            }

            // Adds the item to the section that is currently open. The safe call skips the item
            // while no section has been opened yet.
            section?.entitlementItems?.add(p)
        }

        // The loop stores a section only when a later category differs, so the final open section
        // must be added here.
        if (section != null) {
            sections.add(section)
        }

        // Makes the library query the counts again and rebind every section.
        notifyAllSectionsDataSetChanged()
    }

    override fun getNumberOfSections(): Int {
        return sections.size
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        val section = sections[sectionIndex]
        // The list type allows null, but setEntitlements only adds non-null sections, so the
        // assertion holds after that call.
        return section!!.entitlementItems.size
    }

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return false
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemType: Int): ItemViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_entitlement_item, parent, false)
        return ItemViewHolder(v)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerType: Int): HeaderViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_header, parent, false)
        return HeaderViewHolder(v)
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, itemIndex: Int, itemType: Int) {

        val section = sections[sectionIndex]
        val holder = viewHolder as ItemViewHolder
        holder.apply {
            val entitlementItem = section!!.entitlementItems[itemIndex]
            // Only the three matched types set any rows. Any other type falls into the empty
            // branch, and no view is touched.
            when(entitlementItem.entitlementItemType){

                EntitlementItem.EntitlementItemType.COWORKING->{

                    entitlementDateRowView.setValue(R.drawable.ic_date, entitlementItem.getDurationPeriod(entitlementDateRowView.context))
                    entitlementHoursRowView.updateValue(entitlementItem)
                    entitlementDiscountRowView.setValue(R.drawable.ic_offer,
                            entitlementItem.getDiscountPercentage(context) )
                    entitlementLocationsRowView.setValue(R.drawable.ic_location,
                            entitlementItem.getEntitlementLocations(context))
                    // Coworking items show the discount row and hide the capacity row.
                    entitlementDiscountRowView.visibility = View.VISIBLE
                    entitlementCapacityRowView.visibility = View.GONE
                    // Visibility is set both ways because holders are reused. With 2 sections and
                    // 3 items in the second, only sectionIndex 1 with itemIndex 2 shows the
                    // footer.
                    footerView.visibility = if (sectionIndex == numberOfSections - 1 && itemIndex  == getNumberOfItemsInSection(sectionIndex) - 1) View.VISIBLE else View.GONE
                }

                EntitlementItem.EntitlementItemType.MEETING_ROOM_DISCOUNT_PACKAGE,
                EntitlementItem.EntitlementItemType.MEETING_ROOM_HOURLY_PACKAGE->{
                    // Discount and hourly meeting-room packages show every row, including
                    // capacity.
                    entitlementDiscountRowView.visibility = View.VISIBLE
                    entitlementDateRowView.setValue(R.drawable.ic_date, entitlementItem.getDurationPeriod(entitlementDateRowView.context))
                    entitlementHoursRowView.updateValue(entitlementItem)
                    entitlementDiscountRowView.setValue(R.drawable.ic_offer,
                            entitlementItem.getDiscountPercentage(context) )
                    entitlementLocationsRowView.setValue(R.drawable.ic_location,
                            entitlementItem.getEntitlementLocations(context))
                    entitlementCapacityRowView.setValue(R.drawable.ic_person,
                            entitlementItem.getCapacity(context))
                    entitlementCapacityRowView.visibility = View.VISIBLE
                    footerView.visibility = if (sectionIndex == numberOfSections - 1 && itemIndex  == getNumberOfItemsInSection(sectionIndex) - 1) View.VISIBLE else View.GONE

                }
                EntitlementItem.EntitlementItemType.MEETING_ROOM_MONETARY_PACKAGE->{
                    entitlementDateRowView.setValue(R.drawable.ic_date, entitlementItem.getDurationPeriod(entitlementDateRowView.context))
                    entitlementHoursRowView.updateValue(entitlementItem)
                    // Monetary packages hide the discount row but still show capacity.
                    entitlementDiscountRowView.visibility = View.GONE
                    entitlementLocationsRowView.setValue(R.drawable.ic_location,
                            entitlementItem.getEntitlementLocations(context))
                    entitlementCapacityRowView.setValue(R.drawable.ic_person,
                            entitlementItem.getCapacity(context))
                    entitlementCapacityRowView.visibility = View.VISIBLE
                    footerView.visibility = if (sectionIndex == numberOfSections - 1 && itemIndex  == getNumberOfItemsInSection(sectionIndex) - 1) View.VISIBLE else View.GONE

                }
                else->{

                }
            }
        }
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerType: Int) {
        val section = sections[sectionIndex]

        (viewHolder as HeaderViewHolder).apply {
            // The header text is the category string that was stored when the section was created.
            titleTextView.text = section!!.alpha
        }
    }

    /**
     * Upper-cases only the first character with the default locale, so "desk" becomes "Desk". A
     * null or empty input returns "".
     */
    private fun capitalize(s: String?): String {
        return if (s != null && s.isNotEmpty()) {
            s.substring(0, 1).toUpperCase(locale) + s.substring(1)
        } else {
            ""
        }
    }

    /**
     * Returns that many spaces, so pad(3) gives three spaces. A count of zero or less gives "".
     */
    private fun pad(spaces: Int): String {
        val s = StringBuilder()
        for (i in 0 until spaces)
            s.append(' ')
        return s.toString()
    }


    /**
     * One category label together with its items, kept in input order.
     */
    private inner class Section {
        var alpha: String? = null
        var entitlementItems = ArrayList<EntitlementItem>()

    }

    /**
     * Looks up the row views once per holder. The casts throw if the layout's views are of other
     * types.
     */
    inner class ItemViewHolder(itemView: View) : SectioningAdapter.ItemViewHolder(itemView) {
        var entitlementDateRowView = itemView.findViewById(R.id.entitlementDateRowView) as BookingDetailsRowInfoBaseView
        var entitlementCapacityRowView = itemView.findViewById(R.id.entitlementCapacityRowView) as BookingDetailsRowInfoBaseView
        var entitlementHoursRowView = itemView.findViewById(R.id.entitlementHoursRowView) as EntitlementUsageRowView
        var entitlementDiscountRowView = itemView.findViewById(R.id.entitlementDiscountRowView) as BookingDetailsRowInfoBaseView
        var entitlementLocationsRowView = itemView.findViewById(R.id.entitlementLocationsRowView) as BookingDetailsRowInfoBaseView
        var footerView  = itemView.findViewById<View>(R.id.footerView)


    }

    inner class HeaderViewHolder(itemView: View) : SectioningAdapter.HeaderViewHolder(itemView) {
        var rowContainer = itemView.findViewById(R.id.rowContainer) as LinearLayout
        var titleTextView = itemView.findViewById<TextView>(R.id.headerNameTextView)

        /**
         * Forces black header text on a white background. It then changes the existing layout
         * params of rowContainer in place: 20dp left margin and 12dp top, right and bottom,
         * converted to pixels.
         */
        init {
            titleTextView.setTextColor(ContextCompat.getColor(titleTextView.context, R.color.black))
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            val params = rowContainer.layoutParams as LinearLayout.LayoutParams
            val bottom = AppUtils.dpToPx(12f, context).toInt()
            params.setMargins(AppUtils.dpToPx(20f, context).toInt(), bottom, bottom, bottom)
        }
    }


    companion object {

        private const val USE_DEBUG_APPEARANCE = false
    }
}
