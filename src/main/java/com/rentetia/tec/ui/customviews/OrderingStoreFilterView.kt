/*
 * Provides a location picker for ordering stores by reusing the directory filter layout, hiding
 * its industry and sort sections and adding a city dropdown. On creation it requests the
 * ordering-store list. Enabled stores are mapped to centres from the local database, and those
 * centres to distinct cities. The cities, labelled with country names and sorted, fill the city
 * dropdown. Picking a city, initially the one matching cityId or else the first, passes its id to
 * updateCentreSpinner, which lists that city's centres and selects the first. selectedCity,
 * selectedCentre and isStoreExistInHomeCentre are set only after the request succeeds, so reading
 * either lateinit field before then throws.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.MemberReferralCity
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.fragments.adapters.CustomCentresSpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.MemberReferralCitySpinnerArrayAdapter
import com.rentetia.tec.viewmodel.CityViewModel

import java.util.Collections
import java.util.TreeMap

/**
 * cityId is the city to preselect and to test for isStoreExistInHomeCentre; it is compared against
 * city ids, not centre ids.
 */
class OrderingStoreFilterView(context: Context, attrs: AttributeSet?, val cityId: Int?) : LinearLayout(context, attrs) {

    private lateinit var filterHeaderTextView : TextView
    private lateinit var centreDropdown: AutoCompleteTextView
    private lateinit var filterLocationDropdownlayout: LinearLayout

    lateinit var cityDropdown: EditProfileDropdownInputView<MemberReferralCity>
    private var cityViewModel: CityViewModel
    private lateinit var centresAdapter: CustomCentresSpinnerArrayAdapter
    private lateinit var citiesAdapter: MemberReferralCitySpinnerArrayAdapter

    lateinit var selectedCentre: Centre
    lateinit var selectedCity: City

    /**
     * Stays false until the store request succeeds, then is true only when an enabled store's
     * centre lies in the city given by cityId.
     */
    var isStoreExistInHomeCentre: Boolean = false

    /**
     * Centres of enabled stores, filled by the API callback and filtered per city by
     * updateCentreSpinner.
     */
    private var centreList: ArrayList<Centre> = ArrayList()
    private var cityList: ArrayList<City> = ArrayList()


    init {
        cityViewModel = TecApplication.injectCitiesViewModel()
        inflate(context, R.layout.dialog_directory_people_filter, this)
        filterHeaderTextView = findViewById(R.id.filterHeaderTextView)
        centreDropdown = findViewById(R.id.filter_centre_dropdown)
        filterLocationDropdownlayout = findViewById(R.id.filter_location_dropdown_layout)
        cityDropdown = EditProfileDropdownInputView<MemberReferralCity>(context).setEditable(true).apply { setTitle(R.string.directory_location) }
        cityDropdown.setTextColor(R.color.main_blue)
        filterLocationDropdownlayout.addView(cityDropdown)

        filterHeaderTextView.setText(R.string.ordering_choose_location)
        findViewById<LinearLayout>(R.id.filterIndustryLayout).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.filterSortByLayout).setVisibility(View.GONE)
        // The request is asynchronous, so both dropdowns stay empty until the response arrives,
        // and a failed request leaves them that way.
        initLocationSpinner()
    }

    /**
     * Passes its Int through as cityId, with no XML attributes.
     */
    constructor(context: Context, centreId : Int?) : this(context,null,centreId)


    private fun initLocationSpinner() {
        ApiController.getInstance().getOrderingStores(object : ApiCallback<List<OrderingStore>> {
            override fun success(response: List<OrderingStore>?) {
                // A null response is treated as an empty list, which leaves both dropdowns empty
                // and makes no selection.
                var response = response ?: ArrayList()
                for (store in response) {
                    if (store.enabled == true) {
                        // Stores whose centre is not in the local database are dropped.
                        val centre = TecDatabase.getInstance().getCentreByCentreId(store.centreId)
                        if (centre != null) {
                            centreList.add(centre)
                        }
                    }
                }

                // Keyed by city id so several centres in one city yield one entry, e.g. centres in
                // cities 5, 5 and 7 give two cities; a city missing from the database becomes a
                // blank City() so its centres can still be reached.
                var hashmapCity: HashMap<Int?, City> = HashMap<Int?, City>()
                cityList = ArrayList()
                for (centre in centreList) {
                    var city = TecDatabase.getInstance().getCityByCityId(centre.cityId)
                    if (city == null) {
                        city = City()
                    }
                    hashmapCity.put(centre.cityId, city)
                }
                // HashMap iteration order is unspecified, so cityList has no meaningful order
                // until the sort below.
                for (item in hashmapCity) {
                    cityList.add(item.value)
                }

                val memberReferralCities = ArrayList<MemberReferralCity>()
                var countries = TreeMap<Int?, City?>()
                for (city in cityList) {
                    countries.put(city.countryId, city)
                    val countryId = city.countryId
                    val country = TecDatabase.getInstance().getCountryByCountryId(countryId)
                    val countryName = country?.name ?: ""
                    memberReferralCities.add(MemberReferralCity(city, countryName))
                }

                // Collections.sort is stable, so cities sharing a country name keep their relative
                // order.
                Collections.sort(memberReferralCities, SortByCountryId())

                if (memberReferralCities.isNotEmpty()) {
                    selectedCity = memberReferralCities[0].city
                }

                val cityReferralObjects = ArrayList<MemberReferralCity>()

                citiesAdapter = MemberReferralCitySpinnerArrayAdapter(
                        context,R.layout.custom_section_header_spinner_item, cityReferralObjects
                )
                citiesAdapter.clear()
                // addAll fills the list handed to the adapter, whose order must match
                // memberReferralCities because the click listener below indexes that list by
                // position.
                citiesAdapter.addAll(memberReferralCities)

                val defaultSelected = if (citiesAdapter.count > 0) {
                    citiesAdapter.getItem(0)
                } else {
                    null
                }

                cityDropdown.setAdapter(citiesAdapter, defaultSelected)

                isStoreExistInHomeCentre = hashmapCity.containsKey(cityId)

                var defaultCity: MemberReferralCity? = null

                // default to the first city in the list
                if (memberReferralCities.isNotEmpty()) {
                    defaultCity = memberReferralCities[0]
                }

                // select default city using user homecentre city
                for (city in memberReferralCities) {
                    // A matching city overrides the first-item default; with no match the first
                    // sorted city stays selected.
                    if (city.cityId == cityId) {
                        defaultCity = city
                    }
                }

                if (defaultCity != null) {
                    cityDropdown.setValue(defaultCity, defaultCity.getLocalizedCityName(context))
                    selectedCity = defaultCity.city
                    updateCentreSpinner(defaultCity.cityId)
                }

                cityDropdown.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // position indexes memberReferralCities, which lines up with the adapter
                        // because both hold the same sorted items.
                        val cityItem = memberReferralCities[position]
                        cityDropdown.setValue(cityItem, cityItem.getLocalizedCityName(context))
                        selectedCity = cityItem.city
                        updateCentreSpinner(selectedCity.cityId)
                    }
                })
            }

            override fun failure(apiError: ApiError?) {
            }
        })
    }

    /**
     * Uses String.compareTo, so ordering is by character code and case-sensitive: "Spain" sorts
     * before "italy".
     */
    inner class SortByCountryId : java.util.Comparator<MemberReferralCity> {
        override fun compare(a: MemberReferralCity, b: MemberReferralCity): Int { // should compare country name
            return a.countryName.compareTo(b.countryName)
        }
    }

    /**
     * Fills the centre dropdown with the centres in cityId, selects the first and shows its name;
     * a cityId of zero or less hides the centre section instead.
     */
    internal fun updateCentreSpinner(cityId: Int) {

        // The adapter is created on the first call and reused afterwards, with later calls only
        // replacing its contents.
        if (centreDropdown.getAdapter() == null) {
            centresAdapter = CustomCentresSpinnerArrayAdapter(context, R.layout.custom_center_spinner_item)
            centreDropdown.setAdapter(centresAdapter)
        }

        // When this check fails, the adapter contents and selectedCentre from the previous call
        // are kept, only hidden.
        if (cityId > 0) {
            findViewById<LinearLayout>(R.id.filterCentreLayout).setVisibility(View.VISIBLE)
            val centreList = ArrayList<Centre>()
            for (centre in this.centreList) {
                if (centre.cityId == cityId) {
                    centreList.add(centre)
                }
            }

            centresAdapter.clear()
            centresAdapter.addAll(centreList)
            centreDropdown.setOnItemSelectedListener(null)
            if (centresAdapter.count > 0) {
                // With no centres for the city, selectedCentre keeps its earlier value, or stays
                // uninitialised on the first call.
                selectedCentre = centresAdapter.getItem(0)!!
                val orderingHeaderText = selectedCentre.centreName

                // Passing false stops setText from filtering the dropdown list down to names
                // matching the text.
                centreDropdown.setText(orderingHeaderText, false)
            }
        } else {
            findViewById<LinearLayout>(R.id.filterCentreLayout).setVisibility(View.GONE)
        }
        // The listener is replaced on every call, and i refers to the adapter's current contents.
        centreDropdown.setOnItemClickListener { _,_, i, _ ->
            var centreName = centresAdapter.getItem(i)
            if (centreName != null) {
                selectedCentre = centreName
            }
        }
    }

    private fun getAdapterItemLayout(): Int {
        return R.layout.cat_exposed_dropdown_popup_item
    }

    protected fun getCityPosition(cityId: Int): Int {
        return 0
    }

}
