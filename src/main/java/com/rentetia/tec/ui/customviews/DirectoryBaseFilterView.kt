/*
 * Builds a directory filter panel from an inflated layout with sort, industry and centre
 * dropdowns, plus a city dropdown created in code. Every selection is first seeded from the
 * DirectoryFilterController singleton, and user picks then update the public selected fields,
 * which callers read back. Industries and centres are read from TecDatabase right away. Cities
 * arrive later through a CityViewModel subscription, and that callback builds the city dropdown.
 * Picking a city calls updateCentreSpinner, which rebuilds the centre list for that city and
 * decides whether the centre section is shown.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.DirectoryFilterController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.MemberReferralCity
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.fragments.adapters.CustomCentresSpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.CustomIndustriesSpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.MemberReferralCitySpinnerArrayAdapter
import com.rentetia.tec.viewmodel.CityViewModel

import java.util.Collections
import java.util.TreeMap

abstract class DirectoryBaseFilterView(
    context: Context,
    attrs: AttributeSet?,
    directoryTabSection: DirectoryActivity.DirectoryTabSection
) :
    LinearLayout(context, attrs) {
    /**
     * True when sort option position 0 is chosen and false for position 1; it is seeded from the
     * controller's isAsc flag.
     */
    var selectedSortBy = false
    /**
     * Label text of the chosen sort option, taken from the sort adapter.
     */
    var selectedSortByParameter: String = ""
    var selectedCity: City
    var selectedCentre: Centre
    var selectedIndustry: Industry
    private val mSortByDropdown: AutoCompleteTextView
    private val mIndustryDropdown: AutoCompleteTextView
    private val mCentreDropdown: AutoCompleteTextView
    private val mFilterLocationDropdownlayout: LinearLayout
    private var cityViewModel: CityViewModel = TecApplication.injectCitiesViewModel()
    /**
     * Created in init and added to the location container; the cities adapter is attached only
     * after the city list arrives.
     */
    internal var cityDropdown: EditProfileDropdownInputView<MemberReferralCity>? = null
    /**
     * Assigned only when the cities callback receives a non-empty list, so it must not be read
     * before that.
     */
    private lateinit var citiesAdapter: MemberReferralCitySpinnerArrayAdapter
    /**
     * Assigned on the first updateCentreSpinner call, when the centre dropdown still has no
     * adapter.
     */
    private lateinit var centresAdapter: CustomCentresSpinnerArrayAdapter

    // Sorts cities by their country name
    inner class SortByCountryId : Comparator<MemberReferralCity> {
        /**
         * Orders cities by comparing countryName strings with String.compareTo, which is
         * case-sensitive.
         */
        override fun compare(a: MemberReferralCity, b: MemberReferralCity): Int {
            return a.countryName.compareTo(b.countryName)
        }
    }

    protected fun getCityPosition(cityId: Int): Int {
        return 0
    }


    init {
        // The layout must be inflated before the findViewById calls below, or they would find no
        // views.
        inflate(context, R.layout.dialog_directory_people_filter, this)
        mSortByDropdown = findViewById(R.id.filter_sortby_dropdown)
        mIndustryDropdown = findViewById(R.id.filter_industry_dropdown)
        mCentreDropdown = findViewById(R.id.filter_centre_dropdown)
        mFilterLocationDropdownlayout = findViewById(R.id.filter_location_dropdown_layout)
        cityDropdown = EditProfileDropdownInputView(context)
        cityDropdown?.setEditable(true)?.setTitle(R.string.refer_friends_location)
        cityDropdown?.setTextColor(R.color.main_blue)
        mFilterLocationDropdownlayout.addView(cityDropdown)
        selectedCity = DirectoryFilterController.getInstance().city
        selectedCentre = DirectoryFilterController.getInstance().centre
        selectedIndustry = DirectoryFilterController.getInstance().industry
        selectedSortBy = DirectoryFilterController.getInstance().isAsc
        val sortByAdapter = ArrayAdapter<CharSequence>(
            context,
            getAdapterItemLayout(),
            getResources().getStringArray(R.array.sort_by_options)
        )
        mSortByDropdown.setAdapter(sortByAdapter)
        // Position 0 is used when isAsc is true and position 1 otherwise, so isAsc true shows the
        // first entry of sort_by_options.
        selectedSortByParameter = sortByAdapter.getItem(
            if (DirectoryFilterController.getInstance().isAsc) 0 else 1
        ).toString()
        // Passing false sets the text without filtering the dropdown's suggestion list.
        mSortByDropdown.setText(selectedSortByParameter, false)
        mSortByDropdown.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                when (position) {
                    // Positions other than 0 and 1 leave selectedSortBy unchanged but still update
                    // the label below.
                    0 -> selectedSortBy = true
                    1 -> selectedSortBy = false
                }
                selectedSortByParameter = sortByAdapter.getItem(position).toString()
            })

        // Set Industries Dropdown --->
        initIndustrySpinner()

        // Set Location Dropdown --->
        initLocationSpinner()
        // The industry section is hidden for PEOPLES and shown for COMPANIES; any other section
        // keeps the layout's default visibility.
        when (directoryTabSection) {
            DirectoryActivity.DirectoryTabSection.PEOPLES -> findViewById<LinearLayout>(R.id.filterIndustryLayout).visibility =
                GONE
            DirectoryActivity.DirectoryTabSection.COMPANIES -> findViewById<LinearLayout>(R.id.filterIndustryLayout).visibility =
                VISIBLE
            else -> {run{}}
        }
    }

    private fun initLocationSpinner() {
        // Only a success handler is given; the dropdown is filled when getCities emits, which may
        // be after init has returned.
        cityViewModel.getCities().subscribe(
            { cities ->
                val mCountryCityMapCountryId = TreeMap<Int, City>()
                val mCitiesList: MutableList<MemberReferralCity> = mutableListOf()
                // With a null or empty list nothing is set up, so citiesAdapter stays unassigned
                // and the centre dropdown is not prepared by this path.
                if (!cities.cities.isNullOrEmpty()) {
                    for (city in cities.cities) {
                        mCountryCityMapCountryId[city.countryId] = city
                        val country =
                            TecDatabase.getInstance().getCountryByCountryId(city.countryId)
                        // A city whose country is not in the database gets an empty country name.
                        val countryName = country?.name ?: ""
                        mCitiesList.add(MemberReferralCity(city, countryName))
                    }
                    // Cities are sorted by country name
                    Collections.sort(
                        mCitiesList,
                        SortByCountryId()
                    )
                    val context: Context = getContext()
                    val city_list: MutableList<MemberReferralCity> = mutableListOf()
                    citiesAdapter = MemberReferralCitySpinnerArrayAdapter(
                        context,
                        R.layout.custom_section_header_spinner_item,
                        city_list
                    )
                    // This runs on a new, empty list, so it only confirms the adapter starts
                    // empty.
                    citiesAdapter.clear()
                    // The all-locations entry (cityId -1) is inserted after sorting so it stays at
                    // index 0. This keeps mCitiesList in the same order as the adapter, and the
                    // click handler relies on that order.
                    mCitiesList.add(
                        0,
                        MemberReferralCity(
                            City(
                                -1,
                                getContext().getResources().getString(R.string.directory_all_locations)
                            ),
                            getContext().getResources().getString(R.string.directory_all_locations)
                        )
                    )
                    citiesAdapter.addAll(mCitiesList)
                    cityDropdown?.setAdapter(citiesAdapter, citiesAdapter.getItem(0))
                    // Starts from the all-locations entry. The loop keeps the last city whose id
                    // equals the saved cityId. If the saved id is 12 and a city with id 12 is
                    // listed, that city is chosen; otherwise index 0 remains.
                    var selectedMemberReferralCity: MemberReferralCity = mCitiesList[0]
                    for (memberReferralCity in mCitiesList) {
                        if (memberReferralCity.cityId == selectedCity.cityId) {
                            selectedMemberReferralCity = memberReferralCity
                        }
                    }
                    val cityName =
                        selectedMemberReferralCity.getLocalizedCityName(context)
                    cityDropdown?.setValue(selectedMemberReferralCity, cityName)

                    // Prepares centres for the initial city; the all-locations id -1 hides the
                    // centre section.
                    updateCentreSpinner(selectedMemberReferralCity.cityId)
                    cityDropdown?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                        override fun onItemClick(
                            arg0: AdapterView<*>?,
                            arg1: View?,
                            pos: Int,
                            id: Long
                        ) {
                            // The position is used as an index into mCitiesList.
                            val selectedMemberReferralCity =
                                mCitiesList.get(pos)

                            cityDropdown?.setValue(
                                selectedMemberReferralCity,
                                selectedMemberReferralCity.getLocalizedCityName(context)
                            )
                            // selectedCity is updated before the centres are rebuilt for the new
                            // city id.
                            selectedCity = selectedMemberReferralCity.city
                            updateCentreSpinner(selectedCity.cityId)
                        }
                    })
                }
            })
    }

    /**
     * Creates the centre adapter only once. For a positive cityId it refills the centre list with
     * an all-centres entry followed by that city's database centres. For zero or negative ids it
     * hides the section and leaves selectedCentre unchanged. The click listener is set again on
     * every call.
     */
    internal fun updateCentreSpinner(cityId: Int) {
        if (mCentreDropdown.adapter == null) {
            val mActivityContext: Context = context
            centresAdapter = CustomCentresSpinnerArrayAdapter(
                mActivityContext,
                R.layout.custom_center_spinner_item
            )
            mCentreDropdown.setAdapter(centresAdapter)
        }
        if (cityId > 0) {
            findViewById<LinearLayout>(R.id.filterCentreLayout).visibility = VISIBLE
            val centres: List<Centre?> = TecDatabase.getInstance().getCentresByCityId(cityId)
            // Clearing first stops centres from a previously chosen city from staying in the list.
            centresAdapter.clear()
            centresAdapter.add(
                Centre(
                    0,
                    getContext().getResources().getString(R.string.directory_all_centres)
                )
            )
            centresAdapter.addAll(centres)
            mCentreDropdown.onItemSelectedListener = null
            // If the current centre belongs to this city, the controller's saved centre is
            // restored; otherwise the choice resets to all centres. Moving from a centre with
            // cityId 5 to city 7 gives item 0.
            selectedCentre =
                (if (selectedCentre.cityId == cityId) DirectoryFilterController.getInstance().centre else centresAdapter.getItem(
                    0
                )) as Centre
            // Passing false sets the text without filtering the centre suggestions.
            mCentreDropdown.setText(selectedCentre.centreName, false)
        } else {
            findViewById<LinearLayout>(R.id.filterCentreLayout).visibility = GONE
        }
        mCentreDropdown.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val centre = centresAdapter.getItem(position)
                // A null adapter item leaves the previous centre selected.
                centre?.let { selectedCentre = it }
            })
    }

    // Set Industries Dropdown --->
    private fun initIndustrySpinner() {
        // The all-industries entry (id 0) is added first, so it is always position 0 ahead of the
        // database industries.
        val industries: List<Industry?> = TecDatabase.getInstance().industryList
        val context = getContext()
        val industriesAdapter =
            CustomIndustriesSpinnerArrayAdapter(context, R.layout.custom_center_spinner_item)
        industriesAdapter.add(
            Industry(
                0,
                getResources().getString(R.string.directory_all_industries)
            )
        )
        industriesAdapter.addAll(industries)
        mIndustryDropdown.setAdapter(industriesAdapter)
        // The shown text comes from the controller's industry rather than selectedIndustry; both
        // hold the same value at this point in init.
        mIndustryDropdown.setText(
            DirectoryFilterController.getInstance().industry?.getLocalizedName(context),
            false
        )
        mIndustryDropdown.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val industry = industriesAdapter.getItem(position)
                // A null adapter item leaves the previous industry selected.
                industry?.let { selectedIndustry = it }
            })
    }

    /**
     * Item layout used by the sort-by dropdown adapter.
     */
    private fun getAdapterItemLayout(): Int {
        return R.layout.cat_exposed_dropdown_popup_item
    }
}
