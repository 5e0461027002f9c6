/*
 * A single profile row that combines address line, city, postal code, state and a country
 * dropdown, inflated from one layout in init. setAddress writes a GeneralAddress into the
 * subviews, showing nulls as empty text. getAddress builds a fresh GeneralAddress from their
 * current values. Only address line and city take part in validation and error display, while
 * setAsCompulsory also marks the country dropdown. Editability and text watchers are fanned out to
 * all five subviews.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import com.rentetia.tec.R
import com.rentetia.tec.model.db.GeneralAddress
import com.rentetia.tec.ui.fragments.adapters.EditProfileStringArrayAdapter

class EditProfileAddressInputView(context: Context, attrs: AttributeSet?) : EditProfileBaseInputView(context, attrs) {

    private var addressLineTextInputView: EditProfileTextInputView
    private var addressCityTextInputView: EditProfileTextInputView
    private var addressPostalCodeTextInputView: EditProfileTextInputView
    private var addressStateTextInputView: EditProfileTextInputView
    private var addressCountryTextDropdownView: EditProfileDropdownInputView<String>

    init {
        LinearLayout.inflate(context, R.layout.view_edit_profile_row_adress_input, this)
        addressLineTextInputView = findViewById(R.id.addressLineTextInputView)
        addressCityTextInputView = findViewById(R.id.addressCityTextInputView)
        addressPostalCodeTextInputView = findViewById(R.id.addressPostalCodeTextInputView)
        addressStateTextInputView = findViewById(R.id.addressStateTextInputView)
        addressCountryTextDropdownView = findViewById(R.id.addressCountryTextDropdownView)

        addressLineTextInputView.setTitleCompulsory(R.string.edit_profile_address_line, null)
        addressCityTextInputView.setTitleCompulsory(R.string.edit_profile_city, null)
        addressPostalCodeTextInputView.setTitle(R.string.edit_profile_postal_code)
        addressStateTextInputView.setTitle(R.string.edit_profile_state)
        addressCountryTextDropdownView.setTitleCompulsory(R.string.edit_profile_country, null)

        // If resources are null, the dropdown gets an empty list.
        val countryList: MutableList<String> = context.resources?.getStringArray(R.array.counrty_list)?.toMutableList()
                ?: mutableListOf()
        val dropdownCountryAdapter = EditProfileStringArrayAdapter(context, R.layout.cat_exposed_dropdown_popup_item, countryList)
        addressCountryTextDropdownView.setAdapter(dropdownCountryAdapter, null)

        // The clicked position indexes the same countryList given to the adapter and writes that
        // name back as the dropdown value.
        addressCountryTextDropdownView.setOnItemClickListener { _, _, i, _ ->
            val country = countryList[i]
            if (country != null) {
                addressCountryTextDropdownView.setValue(country)
            }
        }
    }

    /**
     * Country is written twice, directly and via updateCountryField, with the same value.
     */
    fun setAddress(generalAddress: GeneralAddress) {
        addressLineTextInputView.setValue(generalAddress.street ?: "")
        addressCityTextInputView.setValue(generalAddress.city ?: "")
        addressPostalCodeTextInputView.setValue(generalAddress.zipCode ?: "")
        addressStateTextInputView.setValue(generalAddress.state ?: "")
        addressCountryTextDropdownView.setValue(generalAddress.country ?: "")

        updateCountryField(generalAddress.country)

    }

    /**
     * Country comes from the dropdown's currentItem, not from getValue like the text fields.
     */
    fun getAddress() : GeneralAddress {
          val address = GeneralAddress()
          address.street =  addressLineTextInputView.getValue()
          address.city =  addressCityTextInputView.getValue()
          address.zipCode =  addressPostalCodeTextInputView.getValue()
          address.state =  addressStateTextInputView.getValue()
          address.country =  addressCountryTextDropdownView.currentItem
        return address
    }

    private fun updateCountryField(country: String?) {
        addressCountryTextDropdownView.setValue(country ?: "")
    }

    /**
     * Because && short-circuits, an empty address line stops the city from being checked or
     * flagged.
     */
    override fun isValidInput(): Boolean {
        val addressLine = addressLineTextInputView.getValue()
        val addressCity = addressCityTextInputView.getValue()
        return checkCompulsoryFieldValid(addressLineTextInputView) && checkCompulsoryFieldValid(addressCityTextInputView)
    }

    /**
     * Flags only the subviews whose own isValidInput reports false.
     */
    override fun showCompulsoryFieldError() {
        if (!addressLineTextInputView.isValidInput()) addressLineTextInputView.showCompulsoryFieldError()
        if (!addressCityTextInputView.isValidInput()) addressCityTextInputView.showCompulsoryFieldError()
    }

    override fun setAsCompulsory() {
        addressLineTextInputView.setAsCompulsory()
        addressCityTextInputView.setAsCompulsory()
        addressCountryTextDropdownView.setAsCompulsory()
    }

    /**
     * Titles are set per subview in init, so both setTitle overrides do nothing.
     */
    override fun setTitle(titleRes: Int) {

    }

    override fun setTitle(titleRes: Int, helperTextRes: Int?) {

    }

    /**
     * The field's showCompulsoryFieldError is called before the emptiness test, whatever the
     * result.
     */
    private fun checkCompulsoryFieldValid(inputField: EditProfileTextInputView): Boolean {
        inputField.showCompulsoryFieldError()
        return !TextUtils.isEmpty(inputField.getValue())
    }

    /**
     * Returns this so calls can be chained.
     */
    override fun setEditable(isEnable: Boolean): EditProfileAddressInputView {
        addressLineTextInputView.setEditable(isEnable)
        addressCityTextInputView.setEditable(isEnable)
        addressPostalCodeTextInputView.setEditable(isEnable)
        addressStateTextInputView.setEditable(isEnable)
        addressCountryTextDropdownView.setEditable(isEnable)
        return this
    }

    /**
     * The same watcher goes on all five subviews, so an edit to any of them triggers it.
     */
    fun addTextWatcher(textChangeWatcher: TextWatcher): EditProfileAddressInputView {
        addressLineTextInputView.addTextWatcher(textChangeWatcher)
        addressCityTextInputView.addTextWatcher(textChangeWatcher)
        addressPostalCodeTextInputView.addTextWatcher(textChangeWatcher)
        addressStateTextInputView.addTextWatcher(textChangeWatcher)
        addressCountryTextDropdownView.addTextWatcher(textChangeWatcher)
        return this
    }
}
