/*
 * Provides a directory search header that collects filters (name text, directory type, city,
 * centre, industry, sort order) and turns every change into a search request for its host through
 * DirectoryHeaderViewListener. The edit text, sort buttons and spinner listeners each update
 * private selection state and then call updatedSearchParameters, which reads that shared state and
 * chooses a member or a client search. The host reports back through showResults, which toggles
 * the sort row or empty message and builds a summary title from the same selection state. Picking
 * companies first loads the current user and checks for public access, falling back to members
 * with an alert. The listener has to be passed in the constructor because the constructor already
 * fires the first search.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.DirectorySearchItem.DirectoryType
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.User
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.fragments.adapters.CustomCentresSpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.CustomCitiesSpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.CustomIndustriesSpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.MemberDirectoryOptionSpinnerAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.NumberUtils

class DirectoryHeaderView : LinearLayout {

    /**
     * Kotlin runs the property initializers, including the spinner listener objects and
     * cityViewModel, before this body, so they already exist when the body wires them up.
     */
    constructor(context: Context, attrs: AttributeSet?, listener: DirectoryHeaderViewListener) : super(context, attrs) {
        View.inflate(context, R.layout.view_directory_header, this)
        // Set before the init calls because onSwitchDirectoryType at the end of this body already
        // calls into the listener.
        this.listener = listener
        cityLayout = findViewById(R.id.city_layout)
        centreLayout = findViewById(R.id.centre_layout)
        industryLayout = findViewById(R.id.industry_layout)
        directoryOptionSpinner = findViewById(R.id.directory_option_spinner)
        searchNameTextView = findViewById(R.id.directory_search_name_textview)
        searchNameEditText = findViewById(R.id.directory_search_name_edittext)
        locationSpinner = findViewById(R.id.directory_location_spinner)
        centreSpinner = findViewById(R.id.directory_centre_spinner)
        industrySpinner = findViewById(R.id.directory_industry_spinner)
        sortByLayout = findViewById(R.id.sort_by_layout)
        sortByButton = findViewById(R.id.sort_by_parameter_button)
        sortByAscButton = findViewById(R.id.sort_asc_button)
        resultTextView = findViewById(R.id.results_count_text_view)
        resultEmptyMessageTextView = findViewById(R.id.results_empty_message_text_view)

        // The sort row stays hidden until showResults receives a positive count.
        sortByLayout.visibility = View.GONE
        // Search, done, next and go all run the search with the current text; other editor actions
        // only fall through.
        searchNameEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_NEXT,
                EditorInfo.IME_ACTION_GO -> {
                    searchNameEditText.text.toString()
                    updatedSearchParameters()
                }
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling for
            // it still happens.
            false
        }
        // The label and the arrow icon both toggle the same flag, so either tap flips the order
        // and searches again.
        sortByButton.setOnClickListener {
            toggleAscOrder()
        }
        sortByAscButton.setOnClickListener {
            toggleAscOrder()
        }

        initDirectoryOptionSpinner()
        initIndustrySpinner()
        initLocationSpinner()

        // Sets the member defaults (empty name, no filters, ascending) and sends the first search.
        onSwitchDirectoryType()
    }

    private fun toggleAscOrder() {
        isAsc = !isAsc

        // Example: starting from true, one tap sets isAsc to false, shows the descending icon and
        // searches with isAsc false.
        sortByAscButton.setImageResource(if (isAsc) R.drawable.ic_sort_ascending else R.drawable.ic_sort_descending)

        updatedSearchParameters()
    }

    private lateinit var cityLayout: LinearLayout
    private lateinit var centreLayout: LinearLayout
    private lateinit var industryLayout: LinearLayout
    private lateinit var directoryOptionSpinner: Spinner
    private lateinit var searchNameTextView: TextView
    private lateinit var searchNameEditText: EditText
    private lateinit var locationSpinner: Spinner
    private lateinit var centreSpinner: Spinner
    private lateinit var industrySpinner: Spinner
    private lateinit var sortByLayout: LinearLayout
    private lateinit var sortByButton: TextView
    private lateinit var sortByAscButton: ImageView
    private lateinit var resultTextView: TextView
    private lateinit var resultEmptyMessageTextView: TextView

    private var cityViewModel = TecApplication.injectCitiesViewModel()
    private var selectedCity: City? = null
    private var selectedCentre: Centre? = null
    private var selectedIndustry: Industry? = null
    private var citiesAdapter: CustomCitiesSpinnerArrayAdapter? = null
    private var centresAdapter: CustomCentresSpinnerArrayAdapter? = null
    /**
     * Sent with every search; onSwitchDirectoryType resets it to true.
     */
    private var isAsc = true

    lateinit var listener: DirectoryHeaderViewListener

    /**
     * Decides both which search updatedSearchParameters sends and which labels, layouts and empty
     * message are shown.
     */
    internal var selectedDirectoryType = DirectoryType.MEMBERS

    /**
     * Fills the type spinner from the directory_option string array; onItemSelected later maps an
     * entry back to a type by comparing it with the people and companies strings.
     */
    private fun initDirectoryOptionSpinner() {
        val directoryOption = resources.getStringArray(R.array.directory_option)
                .toList()
        val directoryOptionSpinnerArrayAdapter = MemberDirectoryOptionSpinnerAdapter(context, R.layout.custom_spinner_item)
        directoryOptionSpinnerArrayAdapter.addAll(directoryOption)
        directoryOptionSpinner.adapter = directoryOptionSpinnerArrayAdapter

        // The listener is attached in a posted runnable, so it is not yet in place when the
        // adapter is first set in the constructor.
        directoryOptionSpinner.post { directoryOptionSpinner.onItemSelectedListener = directoryOptionSelectedListener }
    }

    /**
     * Moves the spinner back to its first entry and sets the type to members without starting a
     * user lookup.
     */
    internal fun resetDirectoryOption() {
        selectedDirectoryType = DirectoryType.MEMBERS

        // The listener is detached around setSelection so the move does not trigger another access
        // check.
        directoryOptionSpinner.onItemSelectedListener = null
        directoryOptionSpinner.setSelection(0, false)
        directoryOptionSpinner.onItemSelectedListener = directoryOptionSelectedListener
    }

    /**
     * Clears every filter and the name text, then adjusts labels and layouts for the current type
     * and searches again; resetDirectoryOption alone does none of this.
     */
    internal fun onSwitchDirectoryType() {
        searchNameEditText.text.clear()
        selectedCity = null
        selectedCentre = null
        selectedIndustry = null
        isAsc = true

        // Listeners are detached while the spinners return to index 0, the "all" entry in each
        // adapter, so the resets do not each send their own search; the single search comes at the
        // end.
        locationSpinner.onItemSelectedListener = null
        centreSpinner.onItemSelectedListener = null
        industrySpinner.onItemSelectedListener = null
        locationSpinner.setSelection(0, false)
        centreSpinner.setSelection(0, false)
        industrySpinner.setSelection(0, false)
        locationSpinner.onItemSelectedListener = citySpinnerItemSelectedListener
        centreSpinner.onItemSelectedListener = centreSpinnerItemSelectedListener
        industrySpinner.onItemSelectedListener = industrySpinnerItemSelectedListener

        // Centres stay hidden in both branches here; changeCity shows them once a specific city is
        // chosen.
        when (selectedDirectoryType) {
            DirectoryType.MEMBERS -> {
                centreLayout.visibility = View.GONE
                industryLayout.visibility = View.GONE
                searchNameTextView.text = resources.getString(R.string.directory_search_by_member_name)
                searchNameEditText.hint = resources.getString(R.string.directory_member_search_name_hint_sample)
            }
            DirectoryType.COMPANIES -> {
                centreLayout.visibility = View.GONE
                industryLayout.visibility = View.VISIBLE
                searchNameTextView.text = resources.getString(R.string.directory_search_by_company)
                searchNameEditText.hint = resources.getString(R.string.directory_company_search_name_hint_sample)
            }
            else -> {
            }
        }

        updatedSearchParameters()
    }

    /**
     * Every pick in the type spinner is checked against the current user before the view switches
     * types.
     */
    private val directoryOptionSelectedListener = object : AdapterView.OnItemSelectedListener {

        override fun onNothingSelected(parent: AdapterView<*>) {

        }

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            ApiController.getInstance().getCurrentUser(object : ApiCallback<User> {
                override fun success(response: User?) {
                    response?.accessibility ?: false

                    // Only a role named exactly "Admin" counts; a null user or role list gives
                    // false, which is passed to showAlertMessage.
                    val isAdmin = response?.roles?.contains("Admin") ?: false

                    //Check if this user already have public access in order to view companies
                    val existingPublicAccess = UserController.getInstance().currentClientInfo?.accessibility?.contains("Public") ?: false

                    // Any label that matches neither the people nor the companies string is
                    // treated as members.
                    var selectedDirectoryOption = parent.adapter.getItem(position) as String
                    selectedDirectoryType = when (selectedDirectoryOption) {
                        resources.getString(R.string.directory_people) -> DirectoryType.MEMBERS
                        resources.getString(R.string.directory_companies) -> DirectoryType.COMPANIES
                        else -> DirectoryType.MEMBERS
                    }

                    //Below means, users is NOT allowed to view the company
                    if (!existingPublicAccess && selectedDirectoryType == DirectoryType.COMPANIES) {
                        // Without public access the companies choice is undone and the host shows
                        // an alert; members can always be chosen.
                        resetDirectoryOption()
                        listener.showAlertMessage(isAdmin)
                    } else {
                        onSwitchDirectoryType()
                    }
                }

                override fun failure(APIError: ApiError?) {
                    // On a failed user request the spinner goes back to the first option,
                    // whichever option was picked; a companies list switches back to members.
                    val wasCompanies = selectedDirectoryType == DirectoryType.COMPANIES
                    resetDirectoryOption()
                    if (wasCompanies) onSwitchDirectoryType()
                    listener.showErrorMessage(
                            resources.getString(R.string.error),
                            resources.getString(R.string.connection_error)
                    )
                }

            })
        }
    }

    /**
     * Each city emission rebuilds the list with an "all locations" City of id 0 at index 0, so
     * position 0 always means no city filter.
     */
    private fun initLocationSpinner() {
        //Subscribe for the city list
        cityViewModel.getCities().subscribe { t ->
            run {
                // Null or empty emissions are ignored, so the previously shown cities remain.
                if (!t.cities.isNullOrEmpty()) {
                    // The adapter is created only on the first non-empty list and reused
                    // afterwards.
                    if (locationSpinner.adapter == null) {
                        citiesAdapter = CustomCitiesSpinnerArrayAdapter(context, R.layout.custom_spinner_item)
                        locationSpinner.adapter = citiesAdapter
                    }

                    citiesAdapter?.clear()
                    citiesAdapter?.add(City(0, context.resources.getString(R.string.directory_all_locations)))
                    citiesAdapter?.addAll(t.cities)
                }
            }

        }

        // The centre spinner starts with only its "all centres" entry of id 0; updateCentreSpinner
        // adds real centres once a city is picked.
        if (centreSpinner.adapter == null) {
            centresAdapter = CustomCentresSpinnerArrayAdapter(context, R.layout.custom_spinner_item)
            centreSpinner.adapter = centresAdapter
        }
        centresAdapter?.add(Centre(0, context.resources.getString(R.string.directory_all_centres)))
    }

    /**
     * Reads industries from the database at construction, after an "all industries" Industry of id
     * 0 at index 0.
     */
    private fun initIndustrySpinner() {
        //Load the industry list from the database
        val industryList = TecDatabase.getInstance().industryList

        val adapter = CustomIndustriesSpinnerArrayAdapter(context, R.layout.custom_spinner_item)
        adapter.add(Industry(0, resources.getString(R.string.directory_all_industries)))
        adapter.addAll(industryList)
        industrySpinner.adapter = adapter
    }

    /**
     * Example: a city with id 7 shows the centre row and lists "all centres" followed by the
     * database centres for city 7; the "all locations" entry with id 0 hides the row instead.
     */
    private fun updateCentreSpinner(city: City) {
        if (city.cityId > 0) {
            centreLayout.visibility = View.VISIBLE

            //Live change on centre list based on city
            val centresOfCity = TecDatabase.getInstance().getCentresByCityId(city.cityId)
            centresAdapter?.clear()
            centresAdapter?.add(Centre(0, context.resources.getString(R.string.directory_all_centres)))
            centresAdapter?.addAll(centresOfCity)
            // The reset to index 0 runs with the listener detached, so only changeCity's own
            // search goes out.
            centreSpinner.onItemSelectedListener = null
            centreSpinner.setSelection(0, false)
            centreSpinner.onItemSelectedListener = centreSpinnerItemSelectedListener
        } else {
            centreLayout.visibility = View.GONE
        }
    }

    /**
     * Each spinner listener casts the picked entry to its model type and passes it to the matching
     * change method.
     */
    private val citySpinnerItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>) {

        }

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val selectedCity = parent.adapter.getItem(position) as City

            changeCity(selectedCity)
        }

    }

    private val centreSpinnerItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>) {

        }

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val selectedCentre = parent.adapter.getItem(position) as Centre

            changeCentre(selectedCentre)
        }

    }

    private val industrySpinnerItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>) {

        }

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val selectedIndustry = parent.adapter.getItem(position) as Industry

            changeIndustry(selectedIndustry)
        }

    }

    /* Get City Spinner position based on city id */
    private fun getCityPosition(id: Int): Int {
        // Scans the city adapter linearly and returns the first index whose cityId matches, or 0,
        // the "all locations" entry, when none does.
        val totalItem = locationSpinner.adapter.count
        for (index in 0 until totalItem) {
            val item = locationSpinner.adapter.getItem(index) as City

            if (item.cityId == id) return index
        }
        return 0
    }

    private fun changeCity(city: City) {
        // The centre is cleared first, so a centre from the previous city is never sent with the
        // new city id.
        selectedCentre = null
        selectedCity = city

        updateCentreSpinner(city)
        updatedSearchParameters()
    }

    /**
     * A null centre changes nothing; picking "all centres" stores the id-0 entry, which is sent as
     * centreId 0.
     */
    private fun changeCentre(centre: Centre?) {
        if (centre != null) {
            if (centre.centreName != resources.getString(R.string.directory_all_centres)) {
                centre.centreName ?: ""
            }

            selectedCentre = centre

            updatedSearchParameters()
        }
    }

    /**
     * Same pattern as changeCentre: a null industry is ignored, otherwise it is stored and a new
     * search is sent.
     */
    private fun changeIndustry(industry: Industry?) {
        if (industry != null) {
            selectedIndustry = industry

            updatedSearchParameters()
        }
    }

    private fun updatedSearchParameters() {
        var searchName = searchNameEditText.text.toString()
        // A missing selection becomes 0, the same id as the "all" entries, so 0 means no filter on
        // that field.
        var cityId = selectedCity?.cityId ?: 0
        var centreId = selectedCentre?.centreId ?: 0
        var industryId = selectedIndustry?.industryId ?: 0

        // Industry is sent only for companies; the member search takes name, city, centre and
        // order.
        when (selectedDirectoryType) {
            DirectoryType.MEMBERS -> {
                listener.performMemberSearch(searchName, cityId, centreId, isAsc)
            }
            DirectoryType.COMPANIES -> {
                listener.performClientSearch(searchName, industryId, cityId, centreId, isAsc)
            }
            else -> {
            }
        }
    }

    /**
     * A null string leaves the current result text unchanged.
     */
    fun showResults(custom: String?) {
        custom?.let {
            resultTextView.text = it
        }
    }

    /**
     * A positive count shows the sort row and hides the empty message; zero or less hides the sort
     * row and shows the type-specific empty message.
     */
    fun showResults(resultSize: Int) {
        if (resultSize > 0) {
            sortByLayout.visibility = View.VISIBLE
            resultEmptyMessageTextView.visibility = View.GONE
        } else {
            sortByLayout.visibility = View.GONE
            resultEmptyMessageTextView.visibility = View.VISIBLE
            val emptyMessage = when (selectedDirectoryType) {
                DirectoryType.MEMBERS -> resources.getString(R.string.directory_no_members_found)
                DirectoryType.COMPANIES -> resources.getString(R.string.directory_no_companies_found)
            }

            resultEmptyMessageTextView.text = emptyMessage
        }

        // The count is formatted by NumberUtils and then inserted, wrapped in bold tags, into the
        // title.
        val formattedResultSize = NumberUtils.formatNumberWithDivider(resultSize.toDouble())
        val groupingTitle = when (selectedDirectoryType) {
            DirectoryType.MEMBERS -> {
                var resultSizeStyle = formattedResultSize
                var city = getSelectedCity()
                // With no centre selected the "all centres" label is used, so the city-only
                // wording applies only if a selected centre has an empty name.
                var centre = getSelectedCentre() ?: resources.getString(R.string.directory_all_centres)

                if (centre.isNullOrEmpty()) resources.getString(R.string.directory_members_from_in_city, "<b>${resultSizeStyle}</b>", "<b>${city}</b>")
                else resources.getString(R.string.directory_members_from_in, "<b>${resultSizeStyle}</b>", "<b>${city}</b>", "<b>${centre}</b>")
            }
            DirectoryType.COMPANIES -> {
                var resultSizeStyle = formattedResultSize
                var industry = getSelectedIndustry()
                var cityOrCentre = getSelectedCityOrCentre()

                // Example: zero companies in the default state gives the formatted zero, the "all
                // industries" label and the "all locations" label, each wrapped in bold tags.
                resources.getString(R.string.directory_companies_from_in, "<b>$resultSizeStyle</b>", "<b>$industry</b>", "<b>$cityOrCentre</b>")
            }
        }

        // The title is wrapped in a right-aligned paragraph and passed through AppUtils.stripHtml
        // before it is shown.
        resultTextView.text = AppUtils.stripHtml("<p align=right> $groupingTitle </p>")
    }

    /**
     * Implemented by the host; the view only reports filter changes and messages, and the host
     * runs the searches and returns the counts through showResults.
     */
    interface DirectoryHeaderViewListener {
        fun performMemberSearch(name: String, cityId: Int, centreId: Int, isAsc: Boolean)
        fun performClientSearch(name: String, industryId: Int, cityId: Int, centreId: Int, isAsc: Boolean)
        fun showAlertMessage(isAdmin: Boolean)
        fun showErrorMessage(title: String, message: String)
    }


    /**
     * Falls back to the "all locations" label when no city has been picked yet.
     */
    private fun getSelectedCity(): String {
        return (selectedCity?.getLocalizedName(context) ?: resources.getString(R.string.directory_all_locations))
    }

    private fun getSelectedCentre(): String? {
        return selectedCentre?.centreName
    }

    /**
     * The "all centres" entry and a missing centre both give the city name, so the companies title
     * names a centre only when a real one is chosen.
     */
    private fun getSelectedCityOrCentre(): String? {
        return if (resources.getString(R.string.directory_all_centres) == getSelectedCentre()) getSelectedCity()
        else (getSelectedCentre() ?: getSelectedCity())
    }

    /**
     * Falls back to the "all industries" label when no industry has been picked.
     */
    private fun getSelectedIndustry(): String {
        return (selectedIndustry?.getLocalizedName(context) ?: resources.getString(R.string.directory_all_industries))
    }
}
