/*
 * Builds a filter panel with a city dropdown and an event category dropdown, and keeps the user's
 * choices in selectedCity and selectedCategory. The init block inflates the layout and resolves
 * the starting city and category from the passed ids. It fills the category list at once, but
 * fills the city list later, when the callback given to subscribe on the cities view model runs.
 * Both lists start with an "all" entry whose id (-1 for cities, empty string for categories)
 * matches the fallback used when an id is not found, so an unknown id selects that entry.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout

import androidx.annotation.LayoutRes

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.EventCategory
import com.rentetia.tec.model.MemberReferralCity
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.fragments.EventMainFragment
import com.rentetia.tec.ui.fragments.adapters.CustomEventCategorySpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.MemberReferralCitySpinnerArrayAdapter
import com.rentetia.tec.viewmodel.CityViewModel

import java.util.ArrayList
import java.util.Comparator
import java.util.TreeMap

class EventsFilterView constructor(
    context: Context,
    cityId: Int,
    currentCategoryId: String,
    categoryList: List<EventCategory>?,
    attrs: AttributeSet?,
    eventTabSection: EventMainFragment.EventTabSection,
) :
    LinearLayout(context, attrs){

    /**
     * Keyed by countryId, so a later city with the same countryId replaces the earlier one.
     */
    private val countryListTreeMap = TreeMap<Int, City>()
    private lateinit var cityViewModel : CityViewModel
    private lateinit var categoryDropdown: AutoCompleteTextView
    private lateinit var citiesAdapter: MemberReferralCitySpinnerArrayAdapter
    private lateinit var eventCategoriesAdapter: CustomEventCategorySpinnerArrayAdapter
    private lateinit var filterLocationDropdownlayout : LinearLayout
    /**
     * Created in code rather than found in the layout, then added to the location container.
     */
    lateinit var cityDropdown: EditProfileDropdownInputView<MemberReferralCity>
    private var categoryList: List<EventCategory>? = null

    /**
     * Public and updated by the dropdown click listeners, so code outside the view can read the
     * current choice.
     */
    lateinit var selectedCity: City
    lateinit var selectedCategory: EventCategory

    init {
        // Stored before the dropdowns are set up, because initEventCategorySpinner reads this
        // field.
        this.categoryList = categoryList

        cityViewModel = TecApplication.injectCitiesViewModel()

        inflate(context, R.layout.dialog_events_filter, this)

        categoryDropdown = this.findViewById(R.id.filter_category_dropdown)

        filterLocationDropdownlayout = this.findViewById(R.id.filter_location_dropdown_layout)
        cityDropdown = EditProfileDropdownInputView<MemberReferralCity>(context)
        cityDropdown.setEditable(true).setTitle(R.string.event_location)
        cityDropdown.setTextColor(R.color.main_blue)
        filterLocationDropdownlayout.addView(cityDropdown)

        // Example: an id with no row in the database yields City(-1, all locations), which later
        // matches the -1 entry put at the head of the city list.
        selectedCity = TecDatabase.getInstance().getCityByCityId(cityId) ?: City(-1, context.resources.getString(R.string.directory_all_locations))
        // Mapping categories by id lets currentCategoryId be found in one lookup.
        val categoryMap = mutableMapOf<String?, EventCategory>()
        categoryList?.apply {
            for(category in categoryList) {
                categoryMap[category.id] = category
            }
        }
        // A missing id gives the show-all category with an empty id, which matches the first entry
        // added to the category adapter.
        selectedCategory = categoryMap[currentCategoryId] ?: EventCategory("", context.resources.getString(R.string.event_show_all))

        val layout = getAdapterItemLayout()

        val sortByAdapter: ArrayAdapter<String> = ArrayAdapter(
            context,
            layout,
            resources.getStringArray(R.array.sort_by_options)
        )
        // Both setups come after selectedCity and selectedCategory are assigned, since they read
        // those values to preset the dropdowns.
        initLocationSpinner()

        initEventCategorySpinner()
    }

    inner class SortByCountryId : Comparator<MemberReferralCity> {

        /**
         * Orders by country name only, so cities of one country end up next to each other.
         */
        override fun compare(a: MemberReferralCity, b: MemberReferralCity): Int {
            return a.countryName.compareTo(b.countryName)
        }

    }

    private fun initLocationSpinner() {
        cityViewModel.getCities().subscribe { cities ->
            val countryList = ArrayList<MemberReferralCity>()
            // A null or empty city list leaves the city dropdown with no adapter and no click
            // listener.
            if (cities.cities.isNullOrEmpty().not()) {
                for (city in cities.cities) {
                    countryListTreeMap[city.countryId] = city
                    val country = TecDatabase.getInstance().getCountryByCountryId(city.countryId)
                    // A country missing from the database gets an empty name, which sorts ahead of
                    // every named country.
                    countryList.add(MemberReferralCity(city, country?.name ?: ""))
                }

                java.util.Collections.sort(countryList, SortByCountryId())

                // Initialise Adapters
                citiesAdapter = MemberReferralCitySpinnerArrayAdapter(
                    context,
                    R.layout.custom_section_header_spinner_item,
                    ArrayList()
                )
                citiesAdapter.clear()
                // Inserted after sorting so the all locations entry stays at index 0.
                countryList.add(
                    0,
                    MemberReferralCity(
                        City(
                            -1,
                            context.resources.getString(R.string.directory_all_locations)
                        ),
                        context.resources.getString(R.string.directory_all_locations)
                    )
                )
                citiesAdapter.addAll(countryList)
                cityDropdown.setAdapter(citiesAdapter, citiesAdapter.getItem(0))
                // Starts on the all locations entry and takes the last city whose id equals
                // selectedCity's id; with the -1 fallback city only the head entry matches.
                var city: MemberReferralCity = countryList.get(0)
                for (it in countryList) {
                    if (it.cityId == selectedCity?.cityId) {
                        city = it

                    }
                }
                cityDropdown.setValue(city, city.getLocalizedCityName( context))

                cityDropdown.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // position indexes countryList, which holds the same items in the same
                        // order as the adapter.
                        var item: MemberReferralCity = countryList.get(position)
                        cityDropdown.setValue(item, item.getLocalizedCityName(context))
                        selectedCity = item.city

                    }
                })
            }
        }
    }

    private fun initEventCategorySpinner() {

        // The adapter is created only when the dropdown has none; later calls clear and refill the
        // same one.
        if (categoryDropdown.adapter == null) {
            this.eventCategoriesAdapter = CustomEventCategorySpinnerArrayAdapter(
                context,
                R.layout.custom_center_spinner_item
            )
            categoryDropdown.setAdapter(this.eventCategoriesAdapter)
        }
        eventCategoriesAdapter.clear()
        eventCategoriesAdapter.add(
            EventCategory(
                "",
                context.resources.getString(R.string.event_show_all)
            )
        )
        categoryList?.apply {
            eventCategoriesAdapter.addAll(categoryList)
        }

        var selectedValue = selectedCategory.getLocalisedName(context)

        // Passing false sets the text without running the dropdown's filter, so no suggestion
        // popup opens.
        categoryDropdown.setText(selectedValue, false)


        categoryDropdown.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val item = eventCategoriesAdapter.getItem(position)
                // getItem can return null, and then the previous category stays selected.
                if (item != null) {
                    selectedCategory = item
                }
        }
    }

    @LayoutRes
    private fun getAdapterItemLayout(): Int{
        return R.layout.cat_exposed_dropdown_popup_item
    }

    protected fun getCityPosition(cityId: Int): Int {
        return 0
    }

    /**
     * Constructor for creating the view in code; it passes a null attribute set.
     */
    constructor(
        context: Context,
        cityId: Int,
        categoryId: String,
        categoryList: List<EventCategory>?,
        eventTabSection: EventMainFragment.EventTabSection
    ) : this(context, cityId, categoryId, categoryList,null, eventTabSection)


}
