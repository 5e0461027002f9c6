/*
 * Shows a company client's profile as a form of text, dropdown, checkbox and address inputs, and
 * sends edits back through ApiController. newInstance must set client before the view is built,
 * because onViewCreated reads it to fill every field and then fetches the client's users. Only
 * after that fetch succeeds are the contact dropdowns filled and change watchers attached to the
 * dropdowns. The checkbox listeners and updateSaveButtonStatus enable the save button, and that
 * enabled state also serves as the unsaved-changes flag. Saving validates the inputs, builds a new
 * Client from them, logs which fields differ, and on success adopts that Client as the current
 * one.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView

import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.Language
import com.rentetia.tec.model.User
import com.rentetia.tec.model.db.GeneralAddress
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.activities.EditProfileActivity
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EditProfileAddressInputView
import com.rentetia.tec.ui.customviews.EditProfileBaseInputView
import com.rentetia.tec.ui.customviews.EditProfileCheckBoxInputView
import com.rentetia.tec.ui.customviews.EditProfileDropdownInputView
import com.rentetia.tec.ui.customviews.EditProfileTextInputView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.EditProfileIndustryArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.EditProfileLanguageArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.EditProfileStringArrayAdapter
import com.rentetia.tec.ui.fragments.adapters.EditProfileUserArrayAdapter

import java.util.ArrayList
import java.util.TreeMap

/**
 * All view fields are lateinit and bound in initView; client is lateinit and comes from
 * newInstance, so none of them can be read before both have run.
 */
class EditProfileCompanyProfileFragment : EditProfileBaseFragment() {

    /**
     * Users returned for this client by fetchUserInfo; the contact dropdown adapters are built
     * from this list, and their click handlers index it by the clicked position.
     */
    private var adminUserList: ArrayList<User> = arrayListOf()
    /**
     * The same users keyed by userId, rebuilt on every successful fetch; getAdminUserById and the
     * dropdown click handlers look users up here, and with a duplicate userId the later user in
     * the list wins.
     */
    private var adminUserTreeMap: TreeMap<String, User> = TreeMap()
    /**
     * Current saved profile; newInstance must assign it before onViewCreated, getUpdatedClientInfo
     * or fetchApiProfileInfo read it, and a successful save replaces it with the edited Client.
     */
    private lateinit var client: Client
    private lateinit var companyNameInputView: EditProfileTextInputView
    private lateinit var companyLocalisedNameInputView: EditProfileTextInputView
    private lateinit var companyLanguageDropdownView: EditProfileDropdownInputView<Language>
    internal lateinit var companyIndustryDropdownView: EditProfileDropdownInputView<Industry>
    internal lateinit var companyCountryDropdownView: EditProfileDropdownInputView<String>
    private lateinit var companyWebsiteInputView: EditProfileTextInputView
    private lateinit var companyDescriptionInputView: EditProfileTextInputView
    private lateinit var companyPrimaryContactDropdownView: EditProfileDropdownInputView<User>
    private lateinit var companyEmailInputView: EditProfileTextInputView
    private lateinit var companyBillingSettingsDropdownView: EditProfileDropdownInputView<User>
    private lateinit var companyBillingSettingsDisplayDropdownView: EditProfileDropdownInputView<User>
    private lateinit var companyRegisteredAddressInputView: EditProfileAddressInputView
    private lateinit var companyBillingCheckBoxInputView: EditProfileCheckBoxInputView
    private lateinit var companyBillingAddressInputView: EditProfileAddressInputView
    private lateinit var companyMailForwardingContactDropdownView: EditProfileDropdownInputView<User>
    private lateinit var companyMailForwardingCheckBoxInputView: EditProfileCheckBoxInputView
    private lateinit var companyMailForwardingAddressInputView: EditProfileAddressInputView
    private lateinit var editProfileSaveButton: CustomButton
    /**
     * Email of the selected primary contact, or "-" when it has none; only
     * updatePrimaryContactEmail sets it.
     */
    private var primaryContactEmailAddress: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_profile_company_profile
    }

    /**
     * onViewCreated uses every field bound here, so this binding must already have happened by
     * then.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        companyNameInputView = view.findViewById(R.id.companyNameInputView)
        companyLocalisedNameInputView = view.findViewById(R.id.companyLocalisedNameInputView)
        companyLanguageDropdownView = view.findViewById(R.id.companyLanguageDropdownView)
        companyIndustryDropdownView = view.findViewById(R.id.companyIndustryDropdownView)
        companyCountryDropdownView = view.findViewById(R.id.companyCountryDropdownView)
        companyWebsiteInputView = view.findViewById(R.id.companyWebsiteInputView)
        companyDescriptionInputView = view.findViewById(R.id.companyDescriptionInputView)
        companyPrimaryContactDropdownView =
            view.findViewById(R.id.companyPrimaryContactDropdownView)
        companyEmailInputView = view.findViewById(R.id.companyEmailInputView)
        companyBillingSettingsDropdownView =
            view.findViewById(R.id.companyBillingSettingsDropdownView)
        companyBillingSettingsDisplayDropdownView =
            view.findViewById(R.id.companyBillingSettingsDisplayDropdownView)
        companyRegisteredAddressInputView =
            view.findViewById(R.id.companyRegisteredAddressInputView)
        companyBillingCheckBoxInputView = view.findViewById(R.id.companyBillingCheckBoxInputView)
        companyBillingAddressInputView = view.findViewById(R.id.companyBillingAddressInputView)
        companyMailForwardingContactDropdownView =
            view.findViewById(R.id.companyMailForwardingContactDropdownView)
        companyMailForwardingCheckBoxInputView =
            view.findViewById(R.id.companyMailForwardingCheckBoxInputView)
        companyMailForwardingAddressInputView =
            view.findViewById(R.id.companyMailForwardingAddressInputView)
        editProfileSaveButton = view.findViewById(R.id.editProfileSaveButton)
    }

    /**
     * Fills each input from client, sets which inputs may be edited, wires the two "same as
     * registered" checkboxes and the save handler, then starts the user fetch that fills the
     * contact dropdowns. The save button is disabled after all of these setup calls, so nothing
     * done while filling the form leaves it enabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val companyName = client.name
        val companyLocalName = client.localName
        // A missing website or description shows as empty text rather than null.
        val companyWebsite = client.websiteUrl ?: ""
        val companyDescription = client.description ?: ""
        val companyRegisteredAddress = client.primaryAddress
        val companyBillingAddress = client.billingAddress
        val companyMailForwardingAddress = client.mailForwardingAddress

        // Inputs are editable only when isAdminUser holds and isTecStaff does not; the company
        // name below is read-only for everyone.
        val isAdminUser = isAdminUser() && !isTecStaff()

        companyNameInputView.setEditable(false)
            .setTitleValue(R.string.edit_profile_company_name, companyName)
        companyLocalisedNameInputView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
            .setTitleValue(R.string.edit_profile_localised_name, companyLocalName)
        companyLanguageDropdownView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
            .setTitle(R.string.edit_profile_preferred_contact_language)
        // Unlike its neighbours, the industry dropdown gets no addTextWatcher here; its only
        // watcher is the addTextChangeWatcher added after the user fetch succeeds.
        companyIndustryDropdownView.setEditable(isAdminUser)
            .setTitle(R.string.edit_profile_industry)
        companyCountryDropdownView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
            .setTitle(R.string.edit_profile_country_of_origin)
        // With no context the country list is empty, so the country dropdown has nothing to choose
        // from.
        val countryOfOriginList =
            context?.resources?.getStringArray(R.array.country_of_origin_list)?.toList()
                ?: listOf()
        updateCountryOfOriginField(countryOfOriginList)
        companyWebsiteInputView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
            .setTitleValue(R.string.edit_profile_website, companyWebsite)
        companyDescriptionInputView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
            .setTitleValue(
                R.string.edit_profile_tell_us_about_your_company,
                companyDescription,
                4
            )
        companyPrimaryContactDropdownView.setEditable(isAdminUser)
            .setTitleCompulsory(
                R.string.edit_profile_select_a_contact_person,
                R.string.edit_profile_who_is_your_company_contact
            )
        companyEmailInputView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
            .setTitleCompulsory(
                R.string.edit_profilec_company_email_contact,
                R.string.edit_profile_who_will_receive_email_through_directory
            )
        // A missing contact email shows as empty text.
        companyEmailInputView.setValue(client.companyContactEmail ?: "")
        companyBillingSettingsDropdownView.setEditable(isAdminUser)
            .setTitle(R.string.edit_profile_select_a_billing_contact)
        // Read-only mirror of the billing contact: it is filled from client.billingUserId after
        // the user fetch and updated by clicks on the billing contact dropdown.
        companyBillingSettingsDisplayDropdownView.setEditable(false)
            .setTitleCompulsory(R.string.edit_profile_please_select_a_contact_person,
                null)
        companyBillingCheckBoxInputView.setEditable(isAdminUser)
            .setTitle(R.string.edit_profile_is_the_billing_address_same)
        companyMailForwardingCheckBoxInputView.setEditable(isAdminUser)
            .setTitle(R.string.edit_profile_is_the_forwarding_address_same)
        companyMailForwardingContactDropdownView.setEditable(isAdminUser)
            .setTitleCompulsory(R.string.edit_profile_please_select_a_contact_person,
                null)
        // An address input whose saved client address is null gets no editability setting, watcher
        // or value here, though validation and getUpdatedClientInfo may still read it.
        if (companyRegisteredAddress != null) {
            companyRegisteredAddressInputView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
                .setAddress(companyRegisteredAddress)
        }
        if (companyBillingAddress != null) {
            companyBillingAddressInputView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
                .setAddress(companyBillingAddress)
        }
        if (companyMailForwardingAddress != null) {
            companyMailForwardingAddressInputView.setEditable(isAdminUser).addTextWatcher(textChangeWatcher)
                .setAddress(companyMailForwardingAddress)
        }
        // The save button is enabled only when the new state disagrees with whether the saved
        // billing address matched the registered one; for example, saved addresses equal and the
        // box unchecked enables it. Returning the box to its starting state does not disable the
        // button again. Checked hides the billing address and its display contact, and unchecked
        // shows them.
        companyBillingCheckBoxInputView.setListener(object :
            EditProfileCheckBoxInputView.EditProfileCheckBoxInputViewListener {
            override fun onCheckChanged(isChecked: Boolean) {
                if (isBillingAddressSame(
                        companyBillingAddress,
                        companyRegisteredAddress
                    ) && !isChecked || !isBillingAddressSame(
                        companyBillingAddress,
                        companyRegisteredAddress
                    ) && isChecked
                ) {
                    updateSaveButtonStatus()
                }
                companyBillingAddressInputView.visibility = if (isChecked) View.GONE else View.VISIBLE
                companyBillingSettingsDisplayDropdownView.visibility = if (!isChecked) View.VISIBLE else View.GONE
            }
        })
        // Same rule as the billing box, applied to the mail forwarding address and its contact
        // dropdown.
        companyMailForwardingCheckBoxInputView.setListener(object :
            EditProfileCheckBoxInputView.EditProfileCheckBoxInputViewListener {

            override fun onCheckChanged(isChecked: Boolean) {
                if (isMailForwardingAddressSame(
                        companyMailForwardingAddress,
                        companyRegisteredAddress
                    ) && !isChecked || !isMailForwardingAddressSame(
                        companyMailForwardingAddress,
                        companyRegisteredAddress
                    ) && isChecked
                ) {
                    updateSaveButtonStatus()
                }
                companyMailForwardingAddressInputView.visibility =
                    if (isChecked) View.GONE else View.VISIBLE
                companyMailForwardingContactDropdownView.visibility =
                    if (!isChecked) View.VISIBLE else View.GONE
            }
        })

        // A box starts checked when the saved address is null or equals the registered address.
        // The listeners are already set, so if setChecked notifies them, the linked inputs get
        // their visibility here too.
        companyBillingCheckBoxInputView.setChecked(
            isBillingAddressSame(
                companyBillingAddress,
                companyRegisteredAddress
            )
        )
        companyMailForwardingCheckBoxInputView.setChecked(
            isMailForwardingAddressSame(
                companyMailForwardingAddress,
                companyRegisteredAddress
            )
        )

        // Listener

        editProfileSaveButton.setSafeOnClickListener {
            /**
             * Save Profile Changes
             */
            if (checkFieldsValid()) {
                // Runs only after checkFieldsValid passes; the analytics call receives the
                // comma-separated labels of changed fields from getAmendedFields before the update
                // request is sent.
                Mixpanel.getInstance().clickEditProfileSave(
                    Mixpanel.MyProfileType.Company,
                    getAmendedFields()
                )
                // call API to update Companies
                updateCompanyProfile(getUpdatedClientInfo())
            }
        }

        // mark compulsory fields
        updateFieldAsCompulsory()

        // disable save button
        editProfileSaveButton.isEnabled = false

        // get user list
        fetchUserInfo()
    }

    /**
     * The billing and forwarding address inputs are marked compulsory too, though checkFieldsValid
     * checks them only while their box is unchecked.
     */
    private fun updateFieldAsCompulsory() {
        companyNameInputView.setAsCompulsory()
        companyLanguageDropdownView.setAsCompulsory()
        companyIndustryDropdownView.setAsCompulsory()
        companyPrimaryContactDropdownView.setAsCompulsory()
        companyEmailInputView.setAsCompulsory()
        companyBillingSettingsDropdownView.setAsCompulsory()
        companyBillingSettingsDisplayDropdownView.setAsCompulsory()
        companyRegisteredAddressInputView.setAsCompulsory()
        companyBillingAddressInputView.setAsCompulsory()
        companyMailForwardingContactDropdownView.setAsCompulsory()
        companyMailForwardingAddressInputView.setAsCompulsory()
    }

    /**
     * Builds a fresh Client from the inputs and compares it field by field with client, producing
     * a comma-separated list of changed-field labels for analytics. Each appendSBString runs
     * before its result is appended, so it sees whether sb is still empty. If only local name and
     * industry id changed, the first call returns "local name", the industry call returns ",
     * industry id", and the result is "local name, industry id".
     */
    private fun getAmendedFields(): String {
        val tempClient = getUpdatedClientInfo()
        val sb = StringBuilder()
        sb.append(
            appendSBString(
                sb,
                tempClient.localName,
                client.localName,
                "local name"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.preferredLanguageCode,
                client.preferredLanguageCode,
                "preferred language code"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.industryId,
                client.industryId,
                "industry id"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.countryOfOrigin,
                client.countryOfOrigin,
                "country of origin"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.websiteUrl,
                client.websiteUrl,
                "website url"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.description,
                client.description,
                "description"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.primaryUserId,
                client.primaryUserId,
                "primary user id"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.companyContactEmail,
                client.companyContactEmail,
                "company contact email"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.billingUserId,
                client.billingUserId,
                "billing user id"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.mailforwardingUserId,
                client.mailforwardingUserId,
                "mailforwarding user id"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.primaryAddress,
                client.primaryAddress,
                "primary address"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.billingAddress,
                client.billingAddress,
                "billing address"
            )
        )
        sb.append(
            appendSBString(
                sb,
                tempClient.mailForwardingAddress,
                client.mailForwardingAddress,
                "mailforwarding address"
            )
        )
        return sb.toString()
    }

    /**
     * String fields count as changed only when both values are non-blank and differ, so clearing a
     * field or filling an empty one adds no label; for example, "" against "Acme" gives "".
     */
    private fun appendSBString(sb: StringBuilder, oldValue: String?, newValue: String?, labelName: String): String {
        return if (!oldValue.isNullOrBlank() && !newValue.isNullOrBlank() && oldValue != newValue) {
            if (sb.isEmpty()) labelName else ", $labelName"
        } else {
            ""
        }
    }

    /**
     * Int fields report any inequality, including null against a value.
     */
    private fun appendSBString(sb: StringBuilder, oldValue: Int?, newValue: Int?, labelName: String): String {
        return if (oldValue != newValue) {
            if (sb.isEmpty()) labelName else ", $labelName"
        } else {
            ""
        }
    }

    /**
     * Address fields are judged by GeneralAddress.isAddressNotEqual and reported only when the
     * first argument, the value from the edited Client, is non-null.
     */
    private fun appendSBString(sb: StringBuilder, oldValue: GeneralAddress?, newValue: GeneralAddress?, labelName: String): String {
        return if (oldValue != null && oldValue.isAddressNotEqual(newValue)) {
            if (sb.isEmpty()) labelName else ", $labelName"
        } else {
            ""
        }
    }

    /**
     * Every check runs, so lastInvalidInputView ends as the last invalid view in this order. Only that view
     * gets focus and the error, even when several fail. Billing and forwarding addresses are
     * validated only while their "same as registered" box is unchecked.
     */
    private fun checkFieldsValid(): Boolean {
        var isValid = true
        var lastInvalidInputView: EditProfileBaseInputView? = null

        if (!companyEmailInputView.isValidInput()) {
            lastInvalidInputView = companyEmailInputView
            isValid = false
        }

        if (!companyRegisteredAddressInputView.isValidInput()) {
            lastInvalidInputView = companyRegisteredAddressInputView
            isValid = false
        }

        if (!companyBillingCheckBoxInputView.isChecked) {
            if (!companyBillingAddressInputView.isValidInput()) {
                lastInvalidInputView = companyBillingAddressInputView
                isValid = false
            }
        }

        if (!companyMailForwardingCheckBoxInputView.isChecked) {
            if (!companyMailForwardingAddressInputView.isValidInput()) {
                lastInvalidInputView = companyMailForwardingAddressInputView
                isValid = false
            }
        }

        // For example, with both the email and the registered address invalid, only the registered
        // address input gets focus and the compulsory error.
        lastInvalidInputView?.let {
            it.clearFocus()
            it.requestFocus()
            it.showCompulsoryFieldError()
        }

        return isValid
    }

    /**
     * A null billing address counts as the same as the registered one; otherwise isAddressNotEqual
     * decides.
     */
    private fun isBillingAddressSame(
        billingAddress: GeneralAddress?,
        registeredAddress: GeneralAddress?
    ): Boolean {
        return billingAddress == null || !billingAddress.isAddressNotEqual(registeredAddress)
    }

    /**
     * Same rule as isBillingAddressSame, applied to the mail forwarding address.
     */
    private fun isMailForwardingAddressSame(
        mailForwardingAddress: GeneralAddress?,
        registeredAddress: GeneralAddress?
    ): Boolean {
        return mailForwardingAddress == null || !mailForwardingAddress.isAddressNotEqual(
            registeredAddress
        )
    }

    /**
     * Loads the client's users and fills the primary, billing and mail forwarding contact
     * dropdowns from them. The dropdown change watchers are attached in success only after the
     * adapters and initial selections are set, so filling the form is not reported as an edit. On
     * failure they are never attached, and an error dialog is shown instead. With a null clientId
     * no request is made.
     */
    private fun fetchUserInfo() {
        showProgress(true)

        client.clientId?.let {
            ApiController.getInstance()
                .getUsersByClientId(it, object : ApiCallback<FacilityResponse<User>> {
                    override fun success(response: FacilityResponse<User>?) {
                        showProgress(false)
                        // The map is reset even when the response has no items, which leaves the
                        // contact dropdowns unfilled and makes getAdminUserById return null.
                        adminUserTreeMap = TreeMap()
                        response?.items?.let { list ->
                            adminUserList = ArrayList(list)
                            adminUserList.forEach { user -> adminUserTreeMap[user.userId] = user }
                            updatePrimaryContactField(adminUserList)
                            updateBillingContactField(adminUserList)
                            updateMailForwardingContactField(adminUserList)
                        }

                        // Api call complete, track changes in the field
                        companyLanguageDropdownView.addTextChangeWatcher(textChangeWatcher)
                        companyIndustryDropdownView.addTextChangeWatcher(textChangeWatcher)
                        companyCountryDropdownView.addTextChangeWatcher(textChangeWatcher)
                        companyPrimaryContactDropdownView.addTextChangeWatcher(textChangeWatcher)
                        companyBillingSettingsDropdownView.addTextChangeWatcher(textChangeWatcher)
                        companyBillingSettingsDisplayDropdownView.addTextChangeWatcher(textChangeWatcher)
                        companyMailForwardingContactDropdownView.addTextChangeWatcher(textChangeWatcher)
                    }

                    override fun failure(apiError: ApiError?) {
                        showProgress(false)
                        // The dialog gets a fixed error title and the ApiError message, or empty
                        // text when apiError is null.
                        val bundle = Bundle()
                        bundle.putString(
                            "title",
                            getString(R.string.error)
                        )
                        bundle.putString(
                            "message",
                            apiError?.getErrorMessage(activity as Context) ?: ""
                        )
                        val dialog = GenericDialog()
                        dialog.arguments = bundle
                        dialog.show(activity!!.supportFragmentManager, javaClass.name)
                    }
                })
        }
    }

    /**
     * Builds Language items from the client's available codes and selects the one matching
     * preferredLanguageCode. Each unrecognised code becomes an English entry, so two unknown codes
     * produce two English items.
     */
    private fun updateLanguageField(languageCodeList: List<String>) {
        val selectedLanguage = getLanguage(client.preferredLanguageCode)
        val languageList = arrayListOf<Language>()
        languageCodeList.forEach { languageList.add(getLanguage(it)) }

        val languageAdapter = EditProfileLanguageArrayAdapter(
            context!!,
            R.layout.cat_exposed_dropdown_popup_item,
            languageList
        )
        companyLanguageDropdownView.setAdapter(languageAdapter, selectedLanguage)
        companyLanguageDropdownView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The clicked item is rebuilt from its code, which gives the same code and display
                // name as the list entry.
                val language = getLanguage(languageList[position].code)
                companyLanguageDropdownView.setValue(language, language.name)
            }
        })
    }

    /**
     * Maps a code to a Language with its localised display name. Six codes are recognised; null or
     * any other code, such as "fr", gives Language("en", English), so the result is never null.
     */
    private fun getLanguage(languageCode: String?): Language {
        return when (languageCode) {
            "en" -> Language(
                languageCode,
                resources.getString(R.string.english)
            )
            "id" -> Language(
                languageCode,
                resources.getString(R.string.indonesian)
            )
            "ja" -> Language(
                languageCode,
                resources.getString(R.string.japanese)
            )
            "ko" -> Language(
                languageCode,
                resources.getString(R.string.korean)
            )
            "zh-Hans" -> Language(
                languageCode,
                resources.getString(R.string.simplified_chinese)
            )
            "zh-Hant" -> Language(
                languageCode,
                resources.getString(R.string.traditional_chinese)
            )
            else -> Language(
                "en",
                resources.getString(R.string.english)
            )
        }
    }

    /**
     * Countries are plain strings: the saved countryOfOrigin is passed as the selection, and a
     * click stores the string as both the item and its display text.
     */
    private fun updateCountryOfOriginField(countryList: List<String>) {
        val selectedCountry = client.countryOfOrigin

        val countryAdapter = EditProfileStringArrayAdapter(
            context!!,
            R.layout.cat_exposed_dropdown_popup_item,
            ArrayList(countryList)
        )
        companyCountryDropdownView.setAdapter(countryAdapter, selectedCountry)
        companyCountryDropdownView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val country = countryList[position]
                companyCountryDropdownView.setValue(country, country)
            }
        })
    }

    /**
     * The current industry is looked up in TecDatabase by client.industryId, while the choices
     * come from the list that fetchApiProfileInfo passes in.
     */
    private fun updateIndustryField(industryList: ArrayList<Industry>) {
        val selectedIndustry =
            TecDatabase.getInstance().getIndustryByIndustryId(client.industryId)

        val industryAdapter = EditProfileIndustryArrayAdapter(
            context!!,
            R.layout.cat_exposed_dropdown_popup_item,
            industryList
        )
        companyIndustryDropdownView.setAdapter(industryAdapter, selectedIndustry)
        companyIndustryDropdownView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val industry = industryList[position]
                companyIndustryDropdownView.setValue(industry, industry.name)
            }
        })
    }

    /**
     * Selects the user whose userId equals primaryUserId, or null when that id is absent from the
     * fetched users, and shows that user's email in the helper text. A click looks the user up
     * again in adminUserTreeMap by id and updates both the helper text and the selection.
     */
    private fun updatePrimaryContactField(adminUserList: ArrayList<User>) {
        val selectedUser = getAdminUserById(client.primaryUserId)
        val userAdapter = EditProfileUserArrayAdapter(
            context!!,
            R.layout.cat_exposed_dropdown_popup_item,
            adminUserList
        )
        companyPrimaryContactDropdownView.setAdapter(userAdapter, selectedUser)
        Log.d(javaClass.name, "updatePrimaryContactField: $selectedUser")
        updatePrimaryContactEmail(selectedUser?.userEmail)
        companyPrimaryContactDropdownView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                adminUserTreeMap[adminUserList[position].userId]?.let { user ->
                    updatePrimaryContactEmail(user.userEmail)
                    companyPrimaryContactDropdownView.setValue(user, user.userName)
                }
            }
        })
    }

    /**
     * A null email shows as "-" inside the helper text string.
     */
    private fun updatePrimaryContactEmail(primaryContactEmailAddress: String?) {
        this.primaryContactEmailAddress = primaryContactEmailAddress ?: "-"
        companyPrimaryContactDropdownView.updateHelperText(
            resources.getString(
                R.string.edit_profile_who_is_your_company_contact,
                this.primaryContactEmailAddress
            )
        )
    }

    /**
     * Same pattern as the primary contact, except that the selected billing user is also written
     * into the read-only display dropdown, and clicks keep both dropdowns in step.
     */
    private fun updateBillingContactField(adminUserList: ArrayList<User>) {
        val selectedUser = getAdminUserById(client.billingUserId)
        val userAdapter = EditProfileUserArrayAdapter(
            context!!,
            R.layout.cat_exposed_dropdown_popup_item,
            adminUserList
        )
        companyBillingSettingsDropdownView.setAdapter(userAdapter, selectedUser)
        selectedUser?.let {
            companyBillingSettingsDisplayDropdownView.setEditable(false).setValue(it, it.userName)
        }
        companyBillingSettingsDropdownView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                adminUserTreeMap[adminUserList[position].userId]?.let {
                    companyBillingSettingsDropdownView.setValue(it, it.userName)
                    companyBillingSettingsDisplayDropdownView.setValue(it, it.userName)
                }
            }
        })
    }

    /**
     * Same pattern for the mail forwarding contact; getUpdatedClientInfo ignores this selection
     * while the forwarding box is checked.
     */
    private fun updateMailForwardingContactField(adminUserList: ArrayList<User>) {
        val selectedUser = getAdminUserById(client.mailforwardingUserId)
        val userAdapter = EditProfileUserArrayAdapter(
            context!!,
            R.layout.cat_exposed_dropdown_popup_item,
            adminUserList
        )
        companyMailForwardingContactDropdownView.setAdapter(userAdapter, selectedUser)
        companyMailForwardingContactDropdownView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                adminUserTreeMap[adminUserList[position].userId]?.let {
                    companyMailForwardingContactDropdownView.setValue(it, it.userName)
                }
            }
        })
    }

    /**
     * Returns null for a null or empty id, or for an id not among the fetched users.
     */
    private fun getAdminUserById(userId: String?): User? {
        return if (!userId.isNullOrEmpty() && adminUserTreeMap.contains(userId))
            adminUserTreeMap[userId]
        else null
    }

    /**
     * Builds the Client to send from a new Client constructed from client, plus the current input
     * values. Dropdowns with no current item give null, except industry, which falls back to the
     * saved industryId. Billing and forwarding addresses take the registered address when the
     * saved address was null or the box is checked; for example, a null saved billing address with
     * the box unchecked still yields the registered address. The forwarding contact takes the
     * primary contact while its box is checked.
     */
    private fun getUpdatedClientInfo(): Client {
        val updatedClientInfo = Client(client)

        updatedClientInfo.name = companyNameInputView.getValue()
        updatedClientInfo.localName = companyLocalisedNameInputView.getValue()
        updatedClientInfo.preferredLanguageCode =
            companyLanguageDropdownView.getCurrentItem()?.code
        updatedClientInfo.countryOfOrigin =
            companyCountryDropdownView.getCurrentItem()
        updatedClientInfo.industryId =
            companyIndustryDropdownView.getCurrentItem()?.industryId ?: client.industryId
        updatedClientInfo.websiteUrl = companyWebsiteInputView.getValue()
        updatedClientInfo.description = companyDescriptionInputView.getValue()
        updatedClientInfo.primaryUserId =
            companyPrimaryContactDropdownView.getCurrentItem()?.userId
        updatedClientInfo.companyContactEmail = companyEmailInputView.getValue()
        updatedClientInfo.billingUserId =
            companyBillingSettingsDropdownView.getCurrentItem()?.userId
        updatedClientInfo.primaryAddress = companyRegisteredAddressInputView.getAddress()
        updatedClientInfo.billingAddress =
            if (client.billingAddress == null) updatedClientInfo.primaryAddress
            else if (companyBillingCheckBoxInputView.isChecked)
                updatedClientInfo.primaryAddress
            else companyBillingAddressInputView.getAddress()
        updatedClientInfo.mailForwardingAddress =
            if (client.mailForwardingAddress == null) updatedClientInfo.primaryAddress
            else if (companyMailForwardingCheckBoxInputView.isChecked)
                updatedClientInfo.primaryAddress
            else companyMailForwardingAddressInputView.getAddress()
        updatedClientInfo.mailforwardingUserId =
            if (companyMailForwardingCheckBoxInputView.isChecked)
                updatedClientInfo.primaryUserId
            else companyMailForwardingContactDropdownView.getCurrentItem()?.userId

        return updatedClientInfo
    }

    /**
     * Left empty because saving runs from the save button handler through checkFieldsValid and
     * updateCompanyProfile.
     */
    override fun saveProfileInfo() {
        // save button will follow different logic.
    }

    /**
     * Shows the client picture with Picasso, or the placeholder when the URL is null or empty. It
     * then fills the industry dropdown, and the language dropdown only when availableLanguageCodes
     * is non-null.
     */
    override fun fetchApiProfileInfo() {
        // IMAGE
        if (!client.pictureUrl.isNullOrEmpty()) {
            Picasso.with(activity).load(client.pictureUrl).into(profileImageView)
        } else {
            profileImageView.setImageResource(R.drawable.ic_client_placeholder)
        }
        // Industry List
        updateIndustryField(TecDatabase.getInstance().industryList)
        // Language Code List
        client.availableLanguageCodes?.let { updateLanguageField(it) }
    }

    /**
     * Returns a fresh instance with no client, user or listener set.
     */
    override fun getEditProfileFragment(): EditProfileBaseFragment {
        return EditProfileCompanyProfileFragment()
    }

    override fun updateProfilePhoto(updateProfilePhoto: String) {
        Picasso.with(activity).load(updateProfilePhoto).into(profileImageView)
    }

    /**
     * This only ever enables the button; it is disabled only at setup and after a successful save.
     */
    override fun updateSaveButtonStatus() {
        // Enable save button on any changes
        editProfileSaveButton.isEnabled = true
    }

    /**
     * Logs the photo-change tap and hands the picking to the listener, tagged with the company
     * profile section; nothing happens when no listener is set.
     */
    override fun openMediaPicker() {
        Mixpanel.getInstance().clickProfilePhotoChange(Mixpanel.MyProfileType.Company)
        editProfileListener?.onUpdateProfilePhoto(EditProfileActivity.EditProfileTabSection.COMPANY_PROFILE)
    }

    /**
     * Unsaved changes are inferred from the save button, so any edit that enabled it counts until
     * a successful save disables it.
     */
    override fun hasUnsavedChanges(): Boolean {
        return editProfileSaveButton.isEnabled
    }

    /**
     * Passes both the saved client and the edited one to updateClientPartially. On success the
     * button is disabled and client becomes the edited Client, so later diffs and
     * hasUnsavedChanges start from the saved state. On failure, client and the button stay as they
     * were, so the user can retry.
     */
    private fun updateCompanyProfile(updatedClientInfo: Client) {
        showProgress(true)
        ApiController.getInstance().updateClientPartially(
            client,
            updatedClientInfo,
            object : ApiCallback<String> {
                override fun success(response: String?) {
                    showProgress(false)
                    editProfileSaveButton.isEnabled = false
                    client = updatedClientInfo
                    editProfileListener?.onUpdateCompanyProfileSuccess()
                }

                override fun failure(apiError: ApiError?) {
                    showProgress(false)
                    editProfileListener?.onUpdateCompanyProfileFailed(apiError)
                }
            }
        )
    }

    /**
     * Builds the fragment with its user, client and listener; client must be set here because
     * onViewCreated reads it without a check. This is an instance method, so it needs an existing
     * fragment to be called on.
     */
    fun newInstance(
        user: User,
        client: Client,
        editProfileListener: EditProfileBaseFragment.EditProfileListener
    ): EditProfileCompanyProfileFragment {
        return EditProfileCompanyProfileFragment().apply {
            this.user = user
            this.client = client
            this.editProfileListener = editProfileListener
        }
    }
}
