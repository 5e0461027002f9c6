/*
 * Shows a searchable, checkable list of Member rows and keeps track of which ones are selected.
 * The adapter indexes members by profileId in mDataHashMap and keeps the chosen members in
 * selectedItemHashMap, keyed by id or by profileId. Every row reads those keys to set its checked
 * state. Rows come only from itemsModelListFiltered, which the Filter from getFilter fills, so
 * nothing is listed until a filter result is published. A row tap only toggles its check mark and
 * tells the listener; the selection map changes only through selectItem, deselectItem and the two
 * setters.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import com.rentetia.tec.R
import com.rentetia.tec.retrofit.request.Member
import java.util.Locale

class BookingTECMemberFilterAdapter : BookingTECMemberFilterBaseAdapter<Member>, Filterable {
    /**
     * Rows currently shown; it stays null until the first publishResults, so getItemCount returns
     * 0 until then.
     */
    private var itemsModelListFiltered: List<Member>? = null

    /**
     * Ids given at construction, applied again to new data in updateDataSource; later selection
     * changes go to selectedItemHashMap, not here.
     */
    var selectedItemIdList: List<String>

    // data is passed into the constructor
    constructor(
        context: Context?,
        data: List<Member>,
        selectedItemIdList: List<String>,
        bookingFilterAdapterListener: BookingFilterAdapterListener<Member>? = null
    ) : super(context, data, selectedItemIdList, bookingFilterAdapterListener) {
        this.selectedItemIdList = selectedItemIdList

        // Members are indexed by profileId; every member with a null profileId shares the same
        // key, so the last such member in the list wins.
        mData.forEachIndexed { _, member ->
            mDataHashMap[member.profileId ?: ""] = member
        }

        this.selectedItemIdList.forEach { selectedItemId ->
            try {
                // getValue throws for an id that is not in the data, so preselected ids with no
                // matching member are skipped and stay unselected.
                selectedItemHashMap[selectedItemId] = mDataHashMap.getValue(selectedItemId)
            } catch (e: NoSuchElementException) {
            }
        }
    }

    /**
     * Starts an empty adapter, to be filled later through updateDataSource.
     */
    constructor(
        context: Context?,
        bookingFilterAdapterListener: BookingFilterAdapterListener<Member>? = null
    ) : this(context, listOf(), listOf(), bookingFilterAdapterListener)

    // data is passed into the constructor
    constructor(
        context: Context?, data: List<Member>,
        selectedItem: String,
        bookingFilterAdapterListener: BookingFilterAdapterListener<Member>? = null

    ) : this(
        context, data, listOf(selectedItem), bookingFilterAdapterListener
    )

    /**
     * Replaces the source list and adds its members to the index without clearing earlier entries,
     * then applies selectedItemIdList again; shown rows still come from the last filter result
     * until the filter runs again.
     */
    fun updateDataSource(data: ArrayList<Member>) {
        mData = data

        mData.forEachIndexed { _, member ->
            mDataHashMap[member.profileId ?: ""] = member
        }

        selectedItemIdList.forEach { s ->
            try {
                selectedItemHashMap[s] = mDataHashMap.getValue(s)
            } catch (e: NoSuchElementException) {
            }
        }

        notifyDataSetChanged()
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProfileViewHolder {
        val view: View = mInflater.inflate(R.layout.list_checkable_item, parent, false)
        return ProfileViewHolder(view)
    }

    // binds the member to the text view in each row
    override fun onBindViewHolder(
        holder: BookingTECMemberFilterBaseAdapter.ViewHolder<Member>,
        position: Int
    ) {

        // Falls back to a blank Member when the filtered list is null, though getItemCount is 0 in
        // that state.
        val member = itemsModelListFiltered?.get(position) ?: Member()

        if (holder is ProfileViewHolder) {
            // Checked state is tested against every selected key, and a key may be an id or a
            // profileId depending on how it was added.
            val mSelectedItemIdList = selectedItemHashMap.keys
            holder.update(member, mSelectedItemIdList.toList(), bookingFilterAdapterListener)
        }
    }

    override fun deselectItem(item: Member) {
        // Removes under both keys, because the constructor and updateDataSource key selections by
        // profileId while selectItem and setSelectedItem key them by id.
        selectedItemHashMap.remove(item.profileId)
        selectedItemHashMap.remove(item.id)
    }

    override fun selectItem(item: Member) {
        item.id?.let { selectedItemHashMap.put(it, item) }
        // Rebuilds the map from its own values, keying every entry by id; a member preselected
        // under profileId "p1" with id "7" ends up under "7" only, and members with a null id drop
        // out.
        setSelectedItem(ArrayList(selectedItemHashMap.values))
    }

    /**
     * Replaces the whole selection rather than adding to it.
     */
    override fun setSelectedItem(itemList: List<Member>) {
        selectedItemHashMap = HashMap()

        itemList.forEach { member ->
            member.id?.let { id -> selectedItemHashMap.put(id, member) }
        }
    }

    /**
     * Only the keys matter for check marks; the values are blank Members, so selectItems returns
     * placeholders after this call.
     */
    fun setSelectedItemIds(itemList: List<String>) {
        selectedItemHashMap = HashMap()
        itemList.forEach { s ->
            selectedItemHashMap.put(s, Member())
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return itemsModelListFiltered?.size ?: 0
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                // An empty query shows the full source list.
                if (constraint.isEmpty()) {
                    filterResults.count = mData.size
                    filterResults.values = mData
                } else {
                    val fileteredList: MutableList<Member> = ArrayList<Member>()
                    // Names are compared case-insensitively in the default locale, so "ann"
                    // matches first name "Anna"; email is compared with the lowercased query as
                    // stored.
                    val query = constraint.toString().lowercase(Locale.getDefault())
                    for (user in mData) {
                        if (user.firstName.lowercase(Locale.getDefault()).contains(query) || user.lastName.lowercase(
                                Locale.getDefault()
                            ).contains(query) || user.email?.contains(query) == true
                        ) {
                            fileteredList.add(user)
                        }
                    }
                    filterResults.count = fileteredList.size
                    filterResults.values = fileteredList
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // performFiltering always stores a List<Member> in values, which is what this cast
                // relies on.
                itemsModelListFiltered = results.values as List<Member>
                notifyDataSetChanged()
            }
        }
    }

    class ProfileViewHolder(itemView: View) :
        BookingTECMemberFilterBaseAdapter.ViewHolder<Member>(itemView) {
        override fun update(
            option: Member,
            selectedItemList: List<String>,
            bookingFilterAdapterListener: BookingTECMemberFilterBaseAdapter.BookingFilterAdapterListener<Member>?
        ) {
            myTextView.text = option.getFullName()
            // A row is checked if either its id or its profileId is among the selected keys.
            myTextView.isChecked =
                selectedItemList.contains(option.id) || selectedItemList.contains(option.profileId)

            myTextView.setOnClickListener {
                // The check mark is flipped first and the new state decides which callback runs;
                // the adapter's maps are not touched here.
                myTextView.isChecked = !myTextView.isChecked
                if (myTextView.isChecked) {
                    bookingFilterAdapterListener?.onOptionSelected(option)
                } else {
                    bookingFilterAdapterListener?.onOptionDeselected(option)
                }
            }
        }
    }
}
