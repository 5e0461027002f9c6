/*
 * Runs a referral form where a member enters a friend's details, picks a city and a service, and
 * submits them as a sales lead. onCreate binds the views, builds the form in initForm, then loads
 * cities asynchronously from the city view model into the city dropdown. The name, phone and email
 * watchers, the terms checkbox and both dropdown click listeners all call
 * updateSubmitButtonStatus, which enables submission only when name, phone, email, terms, service
 * and city are all present. Submitting checks the email format, records an analytics event and
 * posts the lead through ApiController. On success it sends a referral email, and the thank-you
 * dialog from that call closes the activity.
 */
package com.rentetia.tec.ui.activities

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.checkbox.MaterialCheckBox
import com.kyleduo.switchbutton.SwitchButton
import com.qhutch.elevationimageview.ElevationImageView
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.MemberReferralCity
import com.rentetia.tec.model.MemberReferralItem
import com.rentetia.tec.model.MemberReferralServiceItem
import com.rentetia.tec.model.SaleForceLead
import com.rentetia.tec.model.db.City
import com.rentetia.tec.ui.customviews.BarTitleTextView
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EditProfileDropdownInputView
import com.rentetia.tec.ui.customviews.EditProfileTextInputView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.MemberReferralCitySpinnerArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.MemberReferralOptionListArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.MemberReferralSpinnerStringArrayAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.viewmodel.CityViewModel
import com.rentetia.tec.viewmodel.data.CitiesList
import java.util.Collections
import java.util.TreeMap

class MemberReferralActivity : BaseActivity()
{
    private lateinit var backButton: ElevationImageView
    private lateinit var formLayout: LinearLayout
    private lateinit var titleTextView: BarTitleTextView
    private lateinit var agreeTncCheckbox: MaterialCheckBox
    private lateinit var additionalNotesTextView: TextView
    private lateinit var submitReferralButton: CustomButton
    private lateinit var agreeTncSwitchButton: SwitchButton
    private lateinit var supplementaryFieldsLinearLayout: LinearLayout
    private lateinit var nameInputField: EditProfileTextInputView
    /**
     * Its currentItem is set through setValue in the city click listener and is cast to
     * MemberReferralCity in callWeb2Lead, so only MemberReferralCity values may be stored here.
     */
    internal lateinit var cityDropDownField: EditProfileDropdownInputView<MemberReferralCity>
    private lateinit var companyInputField: EditProfileTextInputView
    private lateinit var emailInputField: EditProfileTextInputView
    /**
     * Its currentItem is set in the service click listener and is cast to
     * MemberReferralServiceItem in callWeb2Lead, so only that type may be stored here.
     */
    internal lateinit var serviceDropDownField: EditProfileDropdownInputView<MemberReferralServiceItem>
    private lateinit var phoneNumberInputField: EditProfileTextInputView
    private lateinit var additionalNotesInputField: EditProfileTextInputView
    private lateinit var serviceOfficeNumOfPeopleSpinner: Spinner
    private lateinit var serviceOfficeNumOfPeopleAdapter: MemberReferralSpinnerStringArrayAdapter
    private lateinit var serviceOfficeExpectedMoveInSpinner: Spinner
    private lateinit var serviceOfficeExpectedMoveInAdapter: MemberReferralSpinnerStringArrayAdapter

    /**
     * Obtained from the application when the activity object is constructed, before onCreate runs;
     * fetchCitesData subscribes to its getCities result.
     */
    private val cityViewModel: CityViewModel = TecApplication.injectCitiesViewModel()
    private val countryListTreeMap = TreeMap<Int, City>()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_referral)
        setSupportActionBar(findViewById(R.id.member_referral_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        backButton = findViewById(R.id.member_referral_back_button)
        formLayout = findViewById(R.id.member_referral_form_layout)
        titleTextView = findViewById(R.id.member_referral_title)
        agreeTncCheckbox = findViewById(R.id.member_referral_agree_tnc_checkbox)
        additionalNotesTextView = findViewById(R.id.member_referral_form_text_view)
        submitReferralButton = findViewById(R.id.button_submit_referral)
        agreeTncSwitchButton =
            findViewById(R.id.member_referral_grant_permission_switch_button)
        supplementaryFieldsLinearLayout =
            findViewById(R.id.member_referral_form_supplementary_fields_container)
        serviceOfficeExpectedMoveInSpinner =
            findViewById(R.id.member_referral_form_expected_move_in_spinner)
        serviceOfficeNumOfPeopleSpinner =
            findViewById(R.id.member_referral_form_number_of_people_spinner)

        // The on-screen back button takes the same path as the system back action.
        backButton.setOnClickListener { onBackPressed() }

        // Toggling the terms checkbox re-runs the enable rule, since terms acceptance is one of
        // its conditions.
        agreeTncCheckbox.setOnCheckedChangeListener { _, _ ->
            updateSubmitButtonStatus()
        }

        additionalNotesTextView.setTextColor(resources.getColor(R.color.main_blue))

        var typeface: Typeface? = null
        // If the font asset is missing or unreadable, the exception is logged and typeface stays
        // null, and that null is still passed to the button below.
        try
        {
            typeface =
                Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf")
        } catch (e: java.lang.Exception)
        {
            Log.e(this.javaClass.name, "Could not get typeface: ${e.message}")
        }

        submitReferralButton.setTypeface(typeface)
        submitReferralButton.setSafeOnClickListener { submitEnquiry() }

        // updateSubmitButtonStatus reads the field views that initForm creates, so it must run
        // after initForm; calling it earlier would hit uninitialised lateinit properties. Cities
        // load last, so until they arrive no city can be chosen and the button stays disabled.
        initForm()
        updateSubmitButtonStatus()
        fetchCitesData()
    }

    // Drops typed text that occurs within "1234567890"
    var filter = InputFilter { source, start, end, dest, dstart, dend ->
        if (source != null && "1234567890".contains("" + source))
        {
            ""
        } else null
    }

    // Maps each localised option to the service value sent with the lead
    private fun getServiceOptionList(): List<MemberReferralServiceItem>
    {
        // Each entry is compared with the current-locale text of the string resources, so the
        // array and the resources must hold identical text to match. The first equal branch wins.
        // For example, an entry equal to the coworking string yields "Coworking", while business
        // concierge, unknown and any unmatched entry all yield "Others".
        val options = resources.getStringArray(R.array.member_referral_interested_service_options)
        val serviceList = ArrayList<MemberReferralServiceItem>()
        for (option in options)
        {
            val referralServiceItemValue = when
            {
                option == getString(R.string.refer_friends_choose_service) -> ""
                option == getString(R.string.enterprise_solution) -> "Enterprise Solutions"
                option == getString(R.string.private_workspace) -> "Private Workspace (Serviced Office)"
                option == getString(R.string.coworking) -> "Coworking"
                option == getString(R.string.virtual_office) -> "Virtual Office"
                option == getString(R.string.meeting_and_conference) -> "Conference"
                option == getString(R.string.business_concierge) -> "Others"
                option == getString(R.string.unknown) -> "Others"
                else -> "Others"
            }

            // In callWeb2Lead the name property goes into the lead and localiseName is compared
            // with display strings, and the click listener in initForm shows localiseName in the
            // field.
            serviceList.add(MemberReferralServiceItem(referralServiceItemValue, option))
        }
        return serviceList
    }

    /**
     * Only afterTextChanged does any work. It re-runs the enable rule after each edit, so the
     * button follows the current text of the fields it is attached to.
     */
    var textChangeWatcher: TextWatcher = object : TextWatcher
    {
        override fun afterTextChanged(s: Editable?)
        {
            updateSubmitButtonStatus()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        )
        {

        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        )
        {

        }
    }

    private fun showSupplementaryFields(isShow: Boolean)
    {
        if (isShow)
        {
            supplementaryFieldsLinearLayout.visibility = View.VISIBLE
            val context = this
            // Setup Expected Move In Spinner
            serviceOfficeExpectedMoveInAdapter =
                MemberReferralSpinnerStringArrayAdapter(context, R.layout.custom_spinner_item)
            val expectedMoveInList =
                resources.getStringArray(R.array.service_office_expected_move_in_options).toList()
            serviceOfficeExpectedMoveInAdapter.addAll(expectedMoveInList)
            serviceOfficeExpectedMoveInSpinner.adapter = serviceOfficeExpectedMoveInAdapter
            serviceOfficeExpectedMoveInSpinner.setSelection(0)

            // Number of People Spinner
            serviceOfficeNumOfPeopleAdapter =
                MemberReferralSpinnerStringArrayAdapter(context, R.layout.custom_spinner_item)
            val numberOfPeopleList =
                resources.getStringArray(R.array.service_office_number_of_people_options).toList()
            serviceOfficeNumOfPeopleAdapter.addAll(numberOfPeopleList)
            serviceOfficeNumOfPeopleSpinner.adapter = serviceOfficeNumOfPeopleAdapter
            serviceOfficeNumOfPeopleSpinner.setSelection(0)
        } else
        {
            supplementaryFieldsLinearLayout.visibility = View.GONE
        }
    }

    /**
     * Builds every input view in code and appends it to formLayout. The on-screen order is the
     * addView order at the end: name, company, city, phone, email, service, notes.
     */
    private fun initForm()
    {
        val context = this
        nameInputField = EditProfileTextInputView(context)
        nameInputField.setEditable(true)
            .setTitleValue(R.string.refer_friends_full_name, "", 1, true)

        nameInputField.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME)

        companyInputField = EditProfileTextInputView(context)
        companyInputField.setEditable(true)
            .setTitleValue(R.string.refer_friends_company_name, "", 1)

        companyInputField.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME)

        cityDropDownField = EditProfileDropdownInputView(context)
        cityDropDownField.setEditable(true)
            .setTitle(R.string.refer_friends_location)
        cityDropDownField.setAsCompulsory()
        cityDropDownField.setHint(R.string.refer_friends_choose_city)
        cityDropDownField.setTextColor(R.color.warm_grey)

        phoneNumberInputField = EditProfileTextInputView(context)
        phoneNumberInputField.setEditable(true)
            .setTitleValue(R.string.refer_friends_contact_number, "", 1, true)
        phoneNumberInputField.setInputType(InputType.TYPE_CLASS_NUMBER)
        emailInputField = EditProfileTextInputView(context)
        emailInputField.setEditable(true)
            .setTitleValue(R.string.refer_friends_email, "", 1, true)
        emailInputField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)

        serviceDropDownField = EditProfileDropdownInputView(context)
        serviceDropDownField.setEditable(true)
            .setTitle(R.string.refer_friends_interested_service)
        serviceDropDownField.setAsCompulsory()
        serviceDropDownField.setHint(R.string.refer_friends_choose_service)
        // The adapter gets a copy of this same list in the same order, so popup position n maps to
        // serviceList[n] in the click listener below.
        val serviceList: List<MemberReferralServiceItem> = getServiceOptionList()
        serviceDropDownField.setAdapter(
            MemberReferralOptionListArrayAdapter(
                context,
                R.layout.cat_exposed_dropdown_popup_item,
                ArrayList(serviceList)
            ),
            null
        )

        serviceDropDownField.setOnItemClickListener(object : AdapterView.OnItemClickListener
        {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            )
            {
                val serviceItem = serviceList[position]
                serviceDropDownField.setValue(
                    serviceItem,
                    serviceItem.localiseName
                )

                // Choosing a service can complete the enable rule, so the button state is
                // refreshed right after the value is set.
                updateSubmitButtonStatus()
            }
        })

        additionalNotesInputField = EditProfileTextInputView(context)
        additionalNotesInputField.setEditable(true)
            .setTitleValue(R.string.refer_friends_additional_notes, "", 2, false)
        additionalNotesInputField.setHint(R.string.refer_friends_anything_special)
        additionalNotesInputField.showTextCounter(false)

        // Only the three required text fields get the watcher; company and notes are not part of
        // the enable rule.
        nameInputField.addTextWatcher(textChangeWatcher)
        phoneNumberInputField.addTextWatcher(textChangeWatcher)
        emailInputField.addTextWatcher(textChangeWatcher)

        // The digit-dropping filter is applied to the name field alone.
        nameInputField.setInputFilter(arrayOf(filter))
        formLayout.addView(nameInputField)
        formLayout.addView(companyInputField)
        formLayout.addView(cityDropDownField)
        formLayout.addView(phoneNumberInputField)
        formLayout.addView(emailInputField)
        formLayout.addView(serviceDropDownField)
        formLayout.addView(additionalNotesInputField)
    }

    /**
     * Turns the cities result into MemberReferralCity entries sorted by country name and installs
     * them, with a click listener, in the city dropdown. Work happens inside the subscribe
     * callback, so the dropdown stays unpopulated until data arrives.
     */
    private fun fetchCitesData()
    {
        cityViewModel.getCities()
            .subscribe(
                fun(citiesList: CitiesList)
                {
                    // An error result returns without touching the dropdown, so no city can be
                    // picked from it.
                    if (citiesList.error != null) return

                    val memberReferralCities = ArrayList<MemberReferralCity>()
                    // An empty city list also leaves the dropdown without an adapter or listener.
                    if (citiesList.cities.isNotEmpty())
                    {
                        for (city in citiesList.cities)
                        {
                            countryListTreeMap[city.countryId] = city
                            // The country name comes from a local database lookup for each city.
                            // An unknown country id gives a blank name instead of dropping the
                            // city.
                            val country =
                                TecDatabase.getInstance().getCountryByCountryId(city.countryId)
                            val countryname = country?.name ?: ""
                            memberReferralCities.add(MemberReferralCity(city, countryname))
                        }

                        // Sorting is by countryName and is stable, so cities of one country keep
                        // their incoming order. For example, A (Japan), B (China), C (China)
                        // becomes B, C, A.
                        Collections.sort(memberReferralCities, SortByCountryId())

                        // The adapter receives the already sorted list, which keeps popup
                        // positions aligned with memberReferralCities for the lookup in the click
                        // listener.
                        cityDropDownField.setAdapter(
                            MemberReferralCitySpinnerArrayAdapter(
                                this,
                                R.layout.custom_section_header_spinner_item,
                                ArrayList<MemberReferralCity>()
                            ).apply {
                                clear()
                                addAll(memberReferralCities)
                            }
                            , null
                        )
                        // If the stream emits again, a new adapter and a new listener are set,
                        // each bound to that emission's list.
                        cityDropDownField.setOnItemClickListener(object :
                            AdapterView.OnItemClickListener
                        {
                            override fun onItemClick(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            )
                            {
                                val memberCity = memberReferralCities[position]
                                cityDropDownField.setValue(
                                    memberCity,
                                    memberCity.getLocalizedCityName(this@MemberReferralActivity)
                                )
                                updateSubmitButtonStatus()
                            }
                        })
                    }
                })
    }

    /**
     * Compares only countryName, as plain String.compareTo, which is case-sensitive and not
     * locale-aware.
     */
    inner class SortByCountryId : Comparator<MemberReferralCity>
    {
        override fun compare(a: MemberReferralCity, b: MemberReferralCity): Int
        {
            return a.countryName.compareTo(b.countryName)
        }
    }

    /**
     * Only the email format is checked here; the other required inputs are already guaranteed by
     * the enable rule before the button can be tapped. An invalid email shows a prompt and stops
     * before any network call.
     */
    private fun submitEnquiry()
    {
        val errorMessage = if (!isEmailValid())
        {
            getString(R.string.error_invalid_email)
        } else
        {
            null
        }

        errorMessage?.let {
            showPrompt(getString(R.string.error), errorMessage)
            return
        }

        callWeb2Lead()
    }

    private fun getInputName() = nameInputField.value

    private fun getInputCompany() = companyInputField.value

    private fun getInputPhoneNumber() = phoneNumberInputField.value

    private fun getInputEmail() = emailInputField.value

    private fun getInputNotes() = additionalNotesInputField.value

    private fun isEmailValid(): Boolean
    {
        return Patterns.EMAIL_ADDRESS.matcher(getInputEmail()).matches()
    }

    /**
     * Company and notes are optional. The log line prints both dropdown items on every call, which
     * helps trace why the button is or isn't enabled.
     */
    internal fun updateSubmitButtonStatus()
    {
        Log.d(
            this.javaClass.name,
            "memberReferralItem: ${serviceDropDownField.currentItem}, ${cityDropDownField.currentItem}"
        )
        submitReferralButton.isEnabled =
            (getInputName().isNotBlank()
                    && getInputPhoneNumber().isNotBlank()
                    && getInputEmail().isNotBlank()
                    && agreeTncCheckbox.isChecked
                    && serviceDropDownField.currentItem != null
                    && cityDropDownField.currentItem != null)
    }

    /**
     * Builds the lead from the form and the selected items, records the analytics event and posts
     * the lead. The progress indicator stays on until one of the callbacks hides it.
     */
    private fun callWeb2Lead()
    {
        showProgress(true)
        // Both casts require non-null current items. The enable rule only lets the button be
        // tapped when both are set.
        val selectedService = serviceDropDownField.currentItem as MemberReferralServiceItem
        val selectedServiceName = selectedService.name
        val selectedCity = cityDropDownField.currentItem as MemberReferralCity
        val selectedCountryName = selectedCity.countryName
        val selectedCityName = selectedCity.cityName
        // The referrer's user name is the last argument. getUserName returns "N/A" when no
        // logged-in user or stored name exists.
        val memberReferralItem =
            MemberReferralItem(
                getInputName(),
                getInputCompany(),
                getInputPhoneNumber(),
                getInputEmail(),
                selectedCountryName,
                selectedCityName,
                selectedServiceName,
                getInputNotes(),
                getUserName()
            )

        // Service name in the default locale for analytics
        val amplitudeReferServiceType =
            when (selectedService.localiseName)
            {
                // Matches the displayed text against current-locale strings and reports the
                // default-locale version. For example, a selection shown as the coworking string
                // is reported as the default coworking text, and any text that matches none, such
                // as the choose-service placeholder, is reported as unknown.
                getString(R.string.enterprise_solution) -> AppUtils.getDefaultString(
                    this,
                    R.string.enterprise_solution
                )
                getString(R.string.private_workspace) -> AppUtils.getDefaultString(
                    this,
                    R.string.private_workspace
                )
                getString(R.string.coworking) -> AppUtils.getDefaultString(
                    this,
                    R.string.coworking
                )
                getString(R.string.virtual_office) -> AppUtils.getDefaultString(
                    this,
                    R.string.virtual_office
                )
                getString(R.string.meeting_and_conference) -> AppUtils.getDefaultString(
                    this,
                    R.string.meeting_and_conference
                )
                getString(R.string.business_concierge) -> AppUtils.getDefaultString(
                    this,
                    R.string.business_concierge
                )
                getString(R.string.unknown) -> AppUtils.getDefaultString(this, R.string.unknown)
                else -> AppUtils.getDefaultString(this, R.string.unknown)
            }
        // The event is recorded before the request is sent, so it is logged even when the lead
        // submission later fails.
        Mixpanel.getInstance().clickReferFriendSubmit(selectedCityName, amplitudeReferServiceType)

        Log.d(this.javaClass.name, "memberReferralItem: $memberReferralItem")
        val saleForceLead = SaleForceLead(memberReferralItem)

        ApiController.getInstance()
            .callWeb2Lead(salesForceLead = saleForceLead, callback = object :
                ApiCallback<String>
            {
                // On failure the form stays open with its input intact, so the user can submit
                // again. The dialog message comes from apiError and is null when apiError is null.
                override fun failure(apiError: ApiError?)
                {
                    showProgress(false)
                    val args = Bundle()
                    args.putString("title", getString(R.string.error))
                    args.putString("message", apiError?.getErrorMessage(this@MemberReferralActivity))
                    val dialog = GenericDialog()
                    dialog.arguments = args
                    dialog.show(supportFragmentManager, this.javaClass.name)
                }

                // Progress is hidden before the email request starts, so no indicator shows while
                // that second call runs.
                override fun success(response: String?)
                {
                    showProgress(false)
                    sendEmailNotificationToReferral()
                }
            })
    }

    private fun sendEmailNotificationToReferral()
    {
        // The lead has already been accepted at this point. Without a profile id, no email request
        // is made and no dialog appears.
        val currentProfileId = UserController.getInstance().profileId
        if (currentProfileId != null)
        {
            ApiController.getInstance()
                .sendMemberReferralEmail(
                    currentProfileId,
                    getInputEmail(),
                    getInputName(),
                    object :
                        ApiCallback<String>
                    {
                        override fun failure(apiError: ApiError?)
                        {
                            // A failed email call shows a connection error even though the lead
                            // was already submitted, and the activity stays open.
                            showProgress(false)
                            showPrompt(
                                getString(R.string.error),
                                getString(R.string.connection_error)
                            )
                        }

                        override fun success(response: String?)
                        {
                            showProgress(false)
                            // This is the only path that leads to closing the activity: the
                            // dialog's OK callback finishes it.
                            showAlertMessage(
                                getString(R.string.thank_you),
                                getString(R.string.member_referral_received_message)
                            )
                        }
                    })
        }
    }

    private fun showAlertMessage(title: String, message: String)
    {
        val args = Bundle()
        args.putString("title", title)
        args.putString("message", message)
        val frag = GenericDialog()
        frag.arguments = args
        // OK finishes the activity and then dismisses the dialog. Cancel does nothing, leaving the
        // dialog and the activity as they are.
        frag.setCallback(object : GenericDialogListener
        {
            override fun ok()
            {
                finish()
                frag.dismiss()
            }

            override fun cancel()
            {

            }
        })
        // The dialog is tagged with the activity's localClassName in the fragment manager.
        frag.show(supportFragmentManager, localClassName)
    }

    private fun getUserName(): String
    {
        // Returns the stored user name for the current user id. It falls back to "N/A" when there
        // is no user id, no matching database row or a null name.
        val currentUserId = UserController.getInstance().userId
        if (currentUserId != null)
        {
            val user =
                TecDatabase.getInstance().getUserByUserId(currentUserId)
            if (user != null && user.userName != null)
            {
                return user.userName!!
            }
        }
        return "N/A"
    }

    private fun getUserCompanyName(): String
    {
        val client = UserController.getInstance().currentClientInfo
        if (client != null && client.name != null)
        {
            return client.name!!
        }
        return "N/A"
    }
}
