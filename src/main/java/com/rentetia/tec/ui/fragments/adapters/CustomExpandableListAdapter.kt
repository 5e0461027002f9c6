/*
 * Holds an expandable list whose groups are centres and whose children are ResourceItem rows;
 * subclasses supply child views and child counts. Group order comes from expandableListTitle, and
 * children are looked up in expandableListDetail by centre, so the two must stay in step;
 * updatePricingHashMap rebuilds both together. The availability map, pricing map and selected
 * resource id are state for subclasses, and their setters replace them and notify the list. Group
 * rows show the centre name, a home-centre marker and a coming-soon note, and pass clicks to the
 * listener.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView

import androidx.core.view.ViewCompat

import com.rentetia.tec.R
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.HeaderTextView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

import java.util.LinkedHashMap

abstract class CustomExpandableListAdapter(
    protected val context: Context,
    protected val isEditBooking: Boolean,
    protected var expandableListTitle: List<Centre>,
    protected var expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>>,
    protected val listener: CustomExpandableListAdapterListener
) : BaseExpandableListAdapter() {

    /**
     * The home centre can be matched by id or by code; both start null and are read only in
     * getGroupView.
     */
    private var homeCentreId: Int? = null
    private var homeCentreCode: String? = null

    /**
     * Keyed by string; updatePricingHashMap matches pricing keys against ResourceItem.id.
     */
    protected var availabilitiesHashMap = LinkedHashMap<String, ResourceAvailability>()
    protected var pricingHashMap = LinkedHashMap<String, ResourcePricing>()
    /**
     * Writable only through setSelectedResourceId, which also redraws the rows.
     */
    protected var selectedResourceId: String = ""
        private set

    fun setHomeCentreId(centreId: Int?) {
        homeCentreId = centreId
    }

    fun setHomeCentreCode(centreCode: String?) {
        homeCentreCode = centreCode
    }

    fun setSelectedResourceId(selectedRoomCode: String) {
        selectedResourceId = selectedRoomCode
        this.notifyDataSetChanged()
    }

    /**
     * Ids are plain positions, which shift when updatePricingHashMap removes centres.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    abstract override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View

    fun updateAvailabilitiesHashMap(availabilitiesHashMap: LinkedHashMap<String, ResourceAvailability>) {
        // The caller's map is held by reference and replaces the old one instead of being merged
        // into it.
        this.availabilitiesHashMap = availabilitiesHashMap
        notifyDataSetInvalidated()
    }

    // keeps only resources that have pricing and drops centres left without resources
    fun updatePricingHashMap(pricingHashMap: LinkedHashMap<String, ResourcePricing>) {
        this.pricingHashMap = pricingHashMap

        // A fresh LinkedHashMap keeps the centres in their original order. Example: A has [r1,
        // r2], B has [r3], pricing keys are {r1}; the result is {A: [r1]} and the titles become
        // [A].
        val expListDetail = LinkedHashMap<Centre, List<ResourceItem>>()

        expandableListDetail.keys.forEachIndexed { centreidx, centre ->
            val itemKeep = (expandableListDetail[centre]!!).filter { resourceItem -> resourceItem.id in pricingHashMap.keys }
            if (itemKeep.isNotEmpty()) {
                expListDetail[centre] = itemKeep
            }
        }

        expandableListDetail = expListDetail

        // Titles are rebuilt from the filtered keys, so every group position has a detail entry
        // for getChild's !! to find.
        expandableListTitle = ArrayList<Centre>(expandableListDetail.keys)
        notifyDataSetInvalidated()
    }

    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // Resolves the centre at the group position, then the item within it; throws if that
        // centre has no detail entry.
        return expandableListDetail[expandableListTitle[listPosition]]!![expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // Child ids are positions within their group, so two groups can report the same id.
        return expandedListPosition.toLong()
    }

    abstract override fun getChildrenCount(listPosition: Int): Int

    override fun getGroup(listPosition: Int): Any {
        return expandableListTitle[listPosition]
    }

    override fun getGroupCount(): Int {
        return expandableListTitle.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var convertView = convertView
        // Inflation happens only when no recycled view is given, and it uses a null parent.
        if (convertView == null) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.booking_list_group, null)!!
        }
        val centreObj = getGroup(listPosition) as Centre
        val centreNameStr = centreObj.name

        val centreName = convertView.findViewById<HeaderTextView>(R.id.content_header_layout_centre_name)
        val homeCentre = convertView.findViewById<ImageView>(R.id.content_header_layout_home_centre)
        val note = convertView.findViewById<BoldTextView>(R.id.content_header_coming_soon_textview)
        centreName.text = centreNameStr

        // Example: with homeCentreId 5, a centre with centreId 5 shows the marker; failing that, a
        // code equal to homeCentreCode also shows it.
        homeCentre.visibility = if ((homeCentreId != null && centreObj.centreId == homeCentreId) ||
            centreObj.centreCode == homeCentreCode
        ) View.VISIBLE else View.GONE

        // Coming soon overrides the home marker. The else branch hides the note, so a recycled row
        // does not keep it.
        if (centreObj.isComingSoon) {
            homeCentre.visibility = View.GONE
            note.visibility = View.VISIBLE
            note.text = context.resources.getString(R.string.coming_soon)
            note.setTextColor(context.resources.getColor(R.color.font_gold))
            ViewCompat.setBackgroundTintList(note, ColorStateList.valueOf(context.resources.getColor(R.color.font_gold)))
        } else {
            note.visibility = View.GONE
        }

        if (convertView != null) {
            // The whole group row opens the centre's map view through the listener, rebound on
            // every call.
            convertView.setOnClickListener {
                listener.onCentreMapView(centreObj)
            }
        }

        return convertView
    }

    /**
     * Returns the current titles list, which updatePricingHashMap replaces, so a reference kept
     * from earlier goes stale.
     */
    fun getCentresList(): List<Centre> {
        return expandableListTitle
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /**
     * The getter is re-evaluated on each access and picks the edit controller when isEditBooking
     * is true.
     */
    protected val bookingController: BookingHeaderController
        get() = if (isEditBooking) EditBookingHeaderController.getInstance() else BookingHeaderController.getInstance()

    /**
     * Callbacks for list interactions; in this class only onCentreMapView is invoked.
     */
    interface CustomExpandableListAdapterListener {
        fun onResourceDetail(resource: ResourceItem)
        fun onCentreClick(centre: Centre)
        fun onResourceBookNow(resource: Resource)
        fun onAvailabilityLookup(resource: ResourceItem)
        fun onEntitlementClick(centreCode: String)
        fun onCentreMapView(centre: Centre)
    }
}
