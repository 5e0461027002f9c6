/*
 * Lets the user choose a signage display type and its text, then saves both to the user profile
 * through the API. onCreate reads the current type code and text from the intent extras, loads the
 * save button font, builds the form in initForm and sets whether the save button starts enabled.
 * The type code drives everything else: codes "0" and "1" take their text from UserController and
 * lock the input, while any other code uses the text the user typed. submitUpdate checks that the
 * text is not empty, records the event in Mixpanel and calls updateUserProfile. On success the
 * chosen values go back to the caller as a RESULT_OK result.
 */
package com.rentetia.tec.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EditProfileDropdownInputView
import com.rentetia.tec.ui.customviews.EditProfileTextInputView
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.EditProfileStringArrayAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * An activity that allows user to update their Signage Display fields
 *
 */
class SignageDisplayActivity : BaseActivity() {

    /**
     * Holds the type code "0", "1" or "2", or null when the intent has no such extra;
     * getSignageTypeDisplayValue shows null as the custom label.
     */
    private var signageDisplayType: String? = null
    /**
     * The free text, which is read only when the type is not "0" or "1"; submitUpdate replaces it
     * with the input field's contents before checking it.
     */
    private var signageDisplay: String? = null

    /**
     * Created in initForm, so updateSubmitButtonStatus and the item listener must not run before
     * initForm has run.
     */
    private lateinit var SignageDisplayTypeDropDownField: EditProfileDropdownInputView<String>
    private lateinit var signageDisplayInputField: EditProfileTextInputView

    private lateinit var formLayout: LinearLayout

    companion object {
        const val EDIT_PROFILE_SIGNAGE_DISPLAY = 5001
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_signage_display)

        // Missing extras leave the fields null, which the getters below turn into the custom label
        // and an empty value.
        intent?.let {
            signageDisplayType = it.getStringExtra("signageDisplayType")
            signageDisplay = it.getStringExtra("signageDisplay")
        }

        val title = resources.getString(R.string.profile_signage_display)
        initToolbar(findViewById<MaterialToolbar>(R.id.toolbar), title)

        formLayout = findViewById(R.id.member_referral_form_layout)

        // If the font cannot be loaded from assets, the error is logged and the button gets a null
        // typeface instead of crashing onCreate.
        val tf: Typeface? = try {
            Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf")
        } catch (e: Exception) {
            Log.e(javaClass.name, "Could not get typeface: " + e.message)
            null
        }

        findViewById<CustomButton>(R.id.saveButton).typeface = tf
        findViewById<CustomButton>(R.id.saveButton).setSafeOnClickListener { submitUpdate() }

        initForm()

        // Must come after initForm, because it reads the dropdown that initForm creates.
        updateSubmitButtonStatus()
    }

    /**
     * Returns a list of options for signage display type.
     */
    private fun getSignageDisplayTypeOptionList(): MutableList<String> {

        // Items stay in the order of the string array; the item click listener uses this order to
        // turn a position back into a label.
        val options: MutableList<String> = ArrayList()

        val types = resources.getStringArray(R.array.profile_signage_display_options)

        options.addAll(types)

        return options
    }

    /**
     * Initializes the form view
     * Attaches listeners to view
     */
    private fun initForm() {
        SignageDisplayTypeDropDownField = EditProfileDropdownInputView(this)
        SignageDisplayTypeDropDownField.setEditable(true)
            .setTitle(R.string.profile_signage_display_type)
        SignageDisplayTypeDropDownField.setHint(R.string.please_select)

        val signageDisplayOptions = getSignageDisplayTypeOptionList()

        // The adapter gets its own copy of the list with the same order, so the position from a
        // click is an index into signageDisplayOptions.
        val adapter = EditProfileStringArrayAdapter(
            this,
            R.layout.cat_exposed_dropdown_popup_item,
            ArrayList<String>(signageDisplayOptions)
        )
        SignageDisplayTypeDropDownField.setAdapter(adapter, getSignageTypeDisplayValue())

        SignageDisplayTypeDropDownField.setOnItemClickListener { _, _, position, _ ->
            val selectedItem = signageDisplayOptions[position]
            SignageDisplayTypeDropDownField.setValue(selectedItem)

            // Turns the chosen label into the code the API stores: the company label gives "0",
            // the personal label gives "1", and every other label gives "2".
            signageDisplayType = when (selectedItem) {
                getString(R.string.profile_signage_display_type_company) -> "0"
                getString(R.string.profile_signage_display_type_personal) -> "1"
                else -> "2"
            }
            // Refreshes the text and whether it can be edited, so that switching to company or
            // personal at once shows the matching name.
            updateSignageDisplayValue()
            updateSubmitButtonStatus()
        }
        // Preselects the label for the incoming code, for example "1" shows the personal label; a
        // null code shows the custom label.
        SignageDisplayTypeDropDownField.setValue(getSignageTypeDisplayValue())

        signageDisplayInputField = EditProfileTextInputView(this)

        // The field starts with an empty value; updateSignageDisplayValue at the end of initForm
        // fills in the real text.
        signageDisplayInputField.setTitleValue(
            R.string.profile_signage_display_text,
            "",
            1,
            60,
            false
        )
        signageDisplayInputField.showNoteIcon { showSignageDisplayNotesDialog() }
        signageDisplayInputField.setHint(R.string.profile_signage_display_text)
        signageDisplayInputField.showTextCounter(false)

        formLayout.addView(SignageDisplayTypeDropDownField)
        formLayout.addView(signageDisplayInputField)

        // Runs only after both views exist, because it writes to signageDisplayInputField.
        updateSignageDisplayValue()
    }

    private fun showSignageDisplayNotesDialog() {

        val okString = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.profile_signage_display)
        val message = resources.getString(R.string.profile_signage_display_notes)

        val view = GenericDialogView(this@SignageDisplayActivity, title, message)
        // The positive button gets no listener here, and setCancelable(false) stops back presses
        // and outside taps from closing the dialog, so the OK handler below is the only way to
        // close it.
        val dialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(okString, null) // Need to handle this inline.
            .setNegativeButton(null, null)
            .setCancelable(false)
            .setView(view)
            .show()

        // getButton is called after show(), once the dialog's buttons exist.
        val okButtonView = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        okButtonView.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun updateSignageDisplayValue() {
        signageDisplayInputField.setValue(getSignageDisplayValue())
        // Only code "2" can be edited; for "0" and "1" the field shows a read-only name.
        signageDisplayInputField.setEditableV2(signageDisplayType == "2")
    }

    /**
     * Attempts to validate and submit input values to server
     */
    private fun submitUpdate() {

        var cancel = false

        // Check for a valid SignageDisplay value.
        var errorMessage: String? = null
        // The field's text is copied in first, so in custom mode the check below sees what the
        // user has just typed.
        signageDisplay = signageDisplayInputField.value
        // The value is trimmed before the check, so "   " in custom mode fails. With code "0" and
        // no client name, the value is also empty and the save is refused.
        if (getSignageDisplayValue().isEmpty()) {
            errorMessage = getString(R.string.error_field_required) + " (" + getString(R.string.profile_signage_display_text) + ")"

            cancel = true
        }
        if (cancel) {
            // There was an error; don't attempt update.
            val errorTitle = getString(R.string.error)

            errorMessage?.let {
                showPrompt(errorTitle, it)
            }
            return
        }

        showProgress(true)

        // The event is logged before the request is sent, whatever the server later answers.
        Mixpanel.getInstance().updateSignageDisplay(getSignageDisplayType(), getSignageDisplayValue())
        // attempt update
        UserController.getInstance().profileId?.let {
            ApiController.getInstance().updateUserProfile(
                it,
                null,
                null,
                null,
                getSignageDisplayType(),
                getSignageDisplayValue(),
                null,
                object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        showProgress(false)
                        val editProfileActivity = this@SignageDisplayActivity

                        if (response.isSuccessful) {
                            val message = editProfileActivity.resources.getString(R.string.edit_profile_your_settings_were_successfully_updated)

                            val toast = Toast.makeText(editProfileActivity, message, Toast.LENGTH_SHORT)

                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()

                            // The saved values are written onto this activity's own intent, which
                            // is then handed back to the caller as the result.
                            intent.putExtra("signageDisplayType", getSignageDisplayType())
                            intent.putExtra("signageDisplay", getSignageDisplayValue())
                            editProfileActivity.setResult(Activity.RESULT_OK, editProfileActivity.intent)
                            finish()
                        } else {
                            val errorMessageTitle = editProfileActivity.getString(R.string.we_are_sorry)
                            // response.message() is the HTTP reason phrase from the response, not
                            // a message built by this app.
                            val errorMessageContent = response.message()

                            editProfileActivity.showAlertMessage(errorMessageTitle, errorMessageContent)
                        }
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                        TODO("Not yet implemented")
                    }
                })
        }
    }

    /**
     * Returns the code for the user's Signage Display type
     *
     * @return signageType
     */
    private fun getSignageDisplayType(): String {
        // Sends an empty string when no type code is set.
        return signageDisplayType ?: ""
    }

    /**
     * The reverse of the mapping in the item listener: "0" gives the company label, "1" the
     * personal label, and anything else, null included, the custom label.
     */
    private fun getSignageTypeDisplayValue(): String {
        return when (signageDisplayType) {
            "0" -> getString(R.string.profile_signage_display_type_company)
            "1" -> getString(R.string.profile_signage_display_type_personal)
            else -> getString(R.string.profile_signage_display_type_custom)
        }
    }

    /**
     * Returns the string for the user's SignageDisplay option
     *
     * @return SignageDisplayString - string for SignageDisplay field
     */
    private fun getSignageDisplayValue(): String {
        // Example: with code "0" the value is the current client's name; with "1" it is the user's
        // userName; with "2" it is the trimmed free text, so " Shop " becomes "Shop".
        return if (signageDisplayType == "0") {
            UserController.getInstance().currentClientInfo?.name ?: ""
        } else if (signageDisplayType == "1") {
            UserController.getInstance().user?.userName ?: ""
        } else {
            signageDisplay?.trim() ?: ""
        }
    }

    /**
     * Updates status of submit button
     * Disables button if no signage display type is selected
     */
    private fun updateSubmitButtonStatus() {
        // The save button is enabled only when the dropdown reports a current item.
        val buttonSaveChangeEnabled = SignageDisplayTypeDropDownField.getCurrentItem() != null

        findViewById<CustomButton>(R.id.saveButton).isEnabled = buttonSaveChangeEnabled
    }

    /**
     * Displays a generic alert message
     *
     * @param title   - string for title
     * @param message - string for message
     */
    private fun showAlertMessage(title: String, message: String) {
        val args = Bundle()
        args.putString("title", title)
        args.putString("message", message)
        // Shows the server's error in a GenericDialog; pressing OK closes this activity as well as
        // the dialog, so the user goes back to the previous screen.
        val frag: GenericDialog = GenericDialog().also { genericDialog ->
            genericDialog.arguments = args
            genericDialog.setCallback(object :
                GenericDialogListener {
                override fun ok() {
                    this@SignageDisplayActivity.finish()

                    genericDialog.dismiss()
                }

                override fun cancel() {}
            })
        }
        // The activity's local class name is used as the fragment tag.
        frag.show(supportFragmentManager, this.localClassName)
    }

    /**
     * Updates the submit button status after text changes
     */
    var textChangeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Checks the save button's state again after each text change.
        override fun afterTextChanged(editable: Editable?) {
            updateSubmitButtonStatus()
        }
    }
}
