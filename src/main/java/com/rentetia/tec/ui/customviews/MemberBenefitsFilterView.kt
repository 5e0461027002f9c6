/*
 * Builds a filter panel with a city dropdown and a category dropdown, and keeps the user's picks
 * in selectedCity and selectedCategory. The init block looks up the starting city in the local
 * database and fills the category list straight away. The city list is filled only when the view
 * model's cities stream emits. Clicking an item in either dropdown updates the matching public
 * field, and callers read the category through getCurrentCategory, which turns the show-all entry
 * into null.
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
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.MemberReferralCity
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.fragments.adapters.CustomSpinnerStringArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.MemberReferralCitySpinnerArrayAdapter
import com.rentetia.tec.viewmodel.CityViewModel
import java.util.TreeMap

class MemberBenefitsFilterView @JvmOverloads constructor(
        context: Context,
        cityId: Int,
        currentMemberBenefitsCategory: String?,
        private val categoryList: List<String>?,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private lateinit var citiesAdapter: MemberReferralCitySpinnerArrayAdapter
    private lateinit var eventCategoriesAdapter: CustomSpinnerStringArrayAdapter
    private val countryListTreeMap = TreeMap<Int, City>()
    private val cityViewModel: CityViewModel
    private lateinit var categoryDropdown: AutoCompleteTextView
    private lateinit var filterLocationDropdownlayout: LinearLayout
    /**
     * Built in code rather than inflated, then added into the location container from the layout;
     * visible to the whole module, not just this class.
     */
    internal lateinit var cityDropdown: EditProfileDropdownInputView<MemberReferralCity>
    /**
     * Set in init before either dropdown is filled; after that it changes only when the user
     * clicks a city, not when the dropdown shows its starting value.
     */
    lateinit var selectedCity: City
    /**
     * Holds the raw, unlocalised category text; the show-all label can end up here after a click,
     * and getCurrentCategory maps that back to null.
     */
    var selectedCategory: String? = null

    /**
     * Both spinner setup methods use the views looked up here, so this must run first.
     */
    private fun inflateMyOffersFilterView() {
        LinearLayout.inflate(context, R.layout.dialog_events_filter, this)

        categoryDropdown = findViewById(R.id.filter_category_dropdown)
        filterLocationDropdownlayout = findViewById(R.id.filter_location_dropdown_layout)
        cityDropdown = EditProfileDropdownInputView(context)
        cityDropdown.setEditable(true).setTitle(R.string.event_location)
        cityDropdown.setTextColor(R.color.main_blue)
        filterLocationDropdownlayout.addView(cityDropdown)

    }

    init {
        cityViewModel = TecApplication.injectCitiesViewModel()

        inflateMyOffersFilterView()


        var cityByCityId: City? = TecDatabase.getInstance().getCityByCityId(cityId)
        // A city id with no stored city falls back to a placeholder with id -1, labelled with the
        // all-locations string.
        if (cityByCityId == null) {
            cityByCityId = City(-1, context.resources.getString(R.string.directory_all_locations))
        }
        selectedCity = cityByCityId
        selectedCategory = currentMemberBenefitsCategory

        val cityAdapter = ArrayAdapter(
                context,
                adapterItemLayout,
                resources.getStringArray(R.array.sort_by_options))


        initLocationSpinner()
        initMemberBenefitsCategorySpinner()
    }


    private fun initLocationSpinner() {
        // The work happens in the subscription callback, so the city dropdown stays empty until
        // the stream emits; a null or empty city list leaves it untouched.
        cityViewModel.getCities()
                .subscribe {
                    val mCitiesList = ArrayList<MemberReferralCity>()
                    if (it.cities != null && it.cities!!.isNotEmpty()) {
                        for (city in it.cities!!) {
                            //TODO: Do we really need this dub map?
                            countryListTreeMap[city.countryId] = city

                            val country = TecDatabase.getInstance().getCountryByCountryId(city.countryId)
                            // A city whose country is missing from the database gets an empty
                            // country name, which sorts ahead of every non-empty name.
                            val memberReferralCity = MemberReferralCity(city, country?.name ?: "")

                            mCitiesList.add(memberReferralCity)
                        }

                        // Despite the comparator's name, the order is by country name text, and
                        // the stable sort keeps cities of one country next to each other.
                        mCitiesList.sortWith(SortByCountryId())

                        citiesAdapter = MemberReferralCitySpinnerArrayAdapter(
                                context,
                                R.layout.custom_section_header_spinner_item,
                                ArrayList()
                        )


                        citiesAdapter.clear()
                        citiesAdapter.addAll(mCitiesList)
                        // The first item is passed along with the adapter; the setValue call below
                        // then sets the city that is shown.
                        cityDropdown.setAdapter(citiesAdapter, citiesAdapter.getItem(0))

                        // This defaults to the first sorted city, and the loop keeps the last
                        // entry whose id equals selectedCity's. With the -1 placeholder from init,
                        // the first city is shown unless some city has id -1, while selectedCity
                        // itself stays the placeholder.
                        var cityVal = mCitiesList[0]
                        for (cit in mCitiesList) {
                            if (cit.cityId == selectedCity.cityId) {
                                cityVal = cit
                            }
                        }
                        cityDropdown.setValue(cityVal, cityVal.getLocalizedCityName(context))

                        cityDropdown.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                // The click position indexes mCitiesList directly, which works
                                // because the adapter was filled from that same list in the same
                                // order.
                                val cityItem: MemberReferralCity = mCitiesList[position]
                                cityDropdown.setValue(cityItem, cityItem.getLocalizedCityName(context))
                                selectedCity = cityItem.city
                            }
                        })
                    }
                }
    }

    private fun initMemberBenefitsCategorySpinner() {
        // The adapter is created only once; later calls reuse it and just refill its contents.
        if (categoryDropdown.adapter == null) {
            eventCategoriesAdapter = CustomSpinnerStringArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item)
            categoryDropdown.setAdapter(eventCategoriesAdapter)
        }
        eventCategoriesAdapter.clear()
        // Show-all is always added first, so it sits at position 0 and every category from
        // categoryList is shifted down by one position.
        eventCategoriesAdapter.add(resources.getString(R.string.event_show_all))
        if (categoryList != null) {
            eventCategoriesAdapter.addAll(categoryList)
        }

        // With no stored category the show-all label is shown; known English category names are
        // shown as their localised strings.
        val selectedCategoryDropdownValue = getLocalisedName(this.selectedCategory
                ?: resources.getString(R.string.event_show_all))
        categoryDropdown.setText(selectedCategoryDropdownValue, false)
        categoryDropdown.setOnItemClickListener { _, _, position, _ ->
            val categoryItem: String? = eventCategoriesAdapter.getItem(position)
            if (categoryItem != null) {
                // The raw adapter string is stored, while the text field shows its localised form.
                selectedCategory = categoryItem
            }
            val categoryItemValue = categoryItem ?: resources.getString(R.string.event_show_all)
            categoryDropdown.setText(getLocalisedName(categoryItemValue), false)
        }
    }

    /**
     * Maps fixed English category names to string resources. Two pairs of names share one resource
     * each; for example, both Seasonal and Seasonal & Holiday give the seasonal benefits text. Any
     * other text is returned unchanged.
     */
    private fun getLocalisedName(categoryText: String): String {
        return when (categoryText) {
            "Health & Wellness" -> resources.getString(R.string.event_category_health_n_wellness)
            "Food & Drink" -> resources.getString(R.string.event_category_food_n_drink)
            "Business & Professional", "Business Development" -> resources.getString(R.string.event_category_business_n_professional)
            "Seasonal & Holiday", "Seasonal" -> resources.getString(R.string.home_member_benefits_seasonal_benefits)
            "Other" -> resources.getString(R.string.event_category_others)
            else -> categoryText
        }
    }

    fun getCurrentCategory(): String? {
        // Compares against the current locale's show-all string, so only that exact text becomes
        // null.
        return if (selectedCategory == resources.getString(R.string.event_show_all)) null else selectedCategory
    }

    protected fun getCityPosition(cityId: Int): Int {
        return 0
    }

    private val adapterItemLayout: Int
        get() = R.layout.cat_exposed_dropdown_popup_item

    inner class SortByCountryId : Comparator<MemberReferralCity> {
        override fun compare(s1: MemberReferralCity, s2: MemberReferralCity): Int {
            return s1.countryName.compareTo(s2.countryName)
        }
    }
}
