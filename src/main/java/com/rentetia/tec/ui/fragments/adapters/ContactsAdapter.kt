/*
 * Shows a list of Contact rows in a RecyclerView, each displaying the contact name, and lets the
 * user narrow the list with a text query. The adapter keeps the full list and a filtered view of
 * it. Binding, item count and click callbacks all read the filtered view, which the Filter swaps
 * out before rebinding every row. A tap passes the Contact at that position to the
 * ContactsAdapterListener.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.model.Contact

class ContactsAdapter(
    private val myDataset: ArrayList<Contact>,
    private val contactListAdapterListener: ContactsAdapterListener
) : RecyclerView.Adapter<ContactsAdapter.MyViewHolder>(),
    Filterable {

    /**
     * Every assignment, even of the same value, calls notifyDataSetChanged and rebinds all rows.
     */
    var cityIdSelected: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Both lists start as the same instance passed in. citiesList stays the unfiltered source,
     * while citiesListFiltered is replaced by a new list whenever a non-empty query is published.
     */
    private var citiesList: ArrayList<Contact> = myDataset
    private var citiesListFiltered: ArrayList<Contact> = myDataset

    interface ContactsAdapterListener {
        fun onCityItemSelected(city: Contact)
    }

    class MyViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val cityName: TextView = view.findViewById(R.id.city_name)
        val cityTick: ImageView = view.findViewById(R.id.city_tick)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_contact, parent, false) as LinearLayout
        return MyViewHolder(layout)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val city = citiesListFiltered[position]

        holder.apply {
            cityName.text = city.name
            view.setOnClickListener {
                // The index is the one captured at bind time, and it is looked up again in
                // whichever filtered list is current when the tap happens.
                contactListAdapterListener.onCityItemSelected(citiesListFiltered[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return citiesListFiltered.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                // An empty query returns the full source list itself, which restores every
                // contact. Otherwise a name matches if its lowercased form contains the lowercased
                // query, or if it contains the query exactly as typed; for the query "an", the
                // names "Ana" and "Dan" both match and "Bob" does not.
                val filtered = if (charString.isEmpty()) {
                    citiesList
                } else {
                    val filteredList: MutableList<Contact> = mutableListOf()
                    citiesList?.forEach {
                        if (it.name.lowercase()
                                .contains(charString.lowercase()) || it.name.contains(
                                charSequence
                            ))
                                filteredList.add(it)
                    }
                    ArrayList(filteredList)
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                if (filterResults.values != null) {
                    citiesListFiltered = filterResults.values as ArrayList<Contact>
                }
                notifyDataSetChanged()
            }
        }
    }

}
