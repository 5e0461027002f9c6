/*
 * Lists cities in a RecyclerView, puts a tick on the selected one and lets a text query narrow the
 * list. setDataList stores the same list as both the full list and the shown list. getFilter
 * builds matches from the full list, and publishResults swaps them into the shown list, which
 * binding and the item count read. Setting cityIdSelected redraws every row, and a tap reports
 * that row's city to the listener.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.model.db.City

open class CitiesAdapter(private val context: Context,
                    private val citiesAdapterListener: CitiesAdapterListener) : RecyclerView.Adapter<CitiesAdapter.MyViewHolder>(), Filterable {

    /**
     * The full list that every query searches; filtering never changes it.
     */
    private var citiesList : List<City>?  = ArrayList()
    /**
     * The list actually displayed; getItemCount and onBindViewHolder both read from it.
     */
    private var citiesListFiltered : List<City>?  = ArrayList()
    var cityIdSelected = 0
        set(value) {
            // notifyDataSetChanged rebinds all rows, so the tick moves from the old city to the
            // new one.
            field = value
            notifyDataSetChanged()
        }

    fun setDataList(citiesList: List<City>) {
        this.citiesList = citiesList
        citiesListFiltered = citiesList
    }

    class MyViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val cityTick: ImageView
        val cityName: TextView

        init {
            cityTick = view.findViewById(R.id.city_tick)
            cityName = view.findViewById(R.id.city_name)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_city, parent, false)
        return MyViewHolder(itemView as LinearLayout)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val city =  citiesListFiltered!![position]

        // Only the row whose cityId equals cityIdSelected shows the tick.
        holder.cityTick.visibility = if(city.cityId == cityIdSelected) View.VISIBLE else View.GONE
        holder.cityName.text = city.getLocalizedName(holder.view.context)
        holder.view.setOnClickListener {
            // The city is read from the shown list at tap time, using the position this row was
            // bound with.
            citiesAdapterListener.onCityItemSelected( citiesListFiltered!![position])
        }

    }

    override fun getItemCount(): Int {
        return citiesListFiltered!!.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android's Filter runs this off the main thread, and an empty query returns the full
             * list unchanged.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                Log.d(javaClass.name, "mCitiesList: charString: $charString citiesList: ${citiesList.toString()}")
                val newFiltered: List<City>?
                if (charString.isEmpty()) {
                    newFiltered = citiesList
                } else {
                    val filteredList = ArrayList<City>()
                    citiesList?.forEach {
                        Log.d(javaClass.name,"mCitiesList: search: ${it.name}mCitiesList: $charString")
                        // A city matches when the query appears as a substring of its name or its
                        // localized name, compared either in lower case or exactly as typed. For
                        // example, "par" matches a city named "Paris" through the lower-case
                        // check.
                        if (it.name.toLowerCase().contains(charString.toLowerCase()) || it.name.contains(charSequence) ||
                                it.getLocalizedName(context).toLowerCase().contains(charString.toLowerCase()) || it.getLocalizedName(context).contains(charSequence)) {
                            filteredList.add(it)
                        }
                    }
                    newFiltered = filteredList
                }

                val filterResults = Filter.FilterResults()
                filterResults.values = newFiltered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // When no values come back the shown list stays as it was, but the rows are still
                // redrawn.
                if (filterResults.values != null)
                    citiesListFiltered = filterResults.values as ArrayList<City>
                notifyDataSetChanged()
            }
        }
    }

    interface CitiesAdapterListener {
        fun onCityItemSelected(city: City)
    }
}
