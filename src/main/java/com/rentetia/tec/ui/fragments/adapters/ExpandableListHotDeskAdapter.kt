/*
 * Shows each centre's hot desks as one horizontal RecyclerView inside the group's only child row.
 * getChildView takes the child view passed in, gives it a horizontal layout manager and hands a
 * copy of the centre's resource list to a HotDeskAdapter, along with the centre's coming-soon flag
 * and the edit-booking mode. Item selection is forwarded to the outer listener's onResourceDetail.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem

class ExpandableListHotDeskAdapter(
        context: Context,
        isEditBooking: Boolean,
        expandableListTitle: List<Centre>,
        expandableListDetail: LinkedHashMap<Centre, List<ResourceItem>>,
        listener: CustomExpandableListAdapterListener
): CustomExpandableListAdapter(context, isEditBooking, expandableListTitle, expandableListDetail, listener) {

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        // The method never inflates a row, so convertView must already be non-null; a null one
        // throws NullPointerException here.
        val customConvertView = convertView!!

        val resourceChildRecyclerView = customConvertView.findViewById<View>(R.id.resourceChildRecyclerView) as RecyclerView
        resourceChildRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        val comingSoon = expandableListTitle[listPosition].isComingSoon

        val data = expandableListDetail.get(expandableListTitle[listPosition])

        if (data != null) {

            // ArrayList(data) gives the HotDeskAdapter its own list, so the map's list is not
            // shared with it.
            val hotDeskAdapter = HotDeskAdapter(
                context,
                ArrayList(data),
                isEditBooking,
                comingSoon,
                object : HotDeskAdapter.HotDeskAdapterListener {
                    override fun onItemSelected(resource: ResourceItem) {
                        listener.onResourceDetail(resource)
                    }
                },
                listener
            )

            resourceChildRecyclerView.adapter = hotDeskAdapter

        }

        return customConvertView
    }


    /**
     * A centre with no resources also reports one child.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        // hack - one child which is instance of a new adapter for horizontal scrolling
        return 1
    }
}
