/*
 * Lets the signed-in user switch their own profile and their company between public and private
 * with two radio groups. On creation it styles the buttons, fetches the client record to preset
 * the company group, and subscribes to the current user to preset the personal group and enable
 * the company buttons only for admins. Each group's first preset is checked before its change
 * listener is attached, so presetting sends no update. A user pick sends one API call; on failure
 * an error dialog appears and the selection is reverted with the listener detached, so the revert
 * is not sent back.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.Toolbar

import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.User
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.viewmodel.UserViewModel
import com.rentetia.tec.viewmodel.data.CurrentUser

class PrivacySettingsActivity : BaseActivity() {

    private lateinit var toolBar: Toolbar
    private lateinit var personalPrivacyRadioGroup: RadioGroup
    private lateinit var companyPrivacyRadioGroup: RadioGroup
    private lateinit var companyPrivacyInfoButton: ImageView
    /**
     * Set only when the user picks a company option, before the request completes; the info button
     * reads it to choose its message.
     */
    private var isCompanyPrivacyPublic: Boolean = false
    private val userViewModel: UserViewModel = TecApplication.injectUserViewModel()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_settings)
        initView()
    }

    private fun initView() {
        val infoToolBar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        initToolbar(infoToolBar, resources.getString(R.string.settings_privacy_settings))
        // The casts assume these layout ids are a RadioGroup, a RadioGroup and an ImageView;
        // another view type throws ClassCastException here.
        personalPrivacyRadioGroup = findViewById(R.id.personal_privacy_radio_group) as RadioGroup
        companyPrivacyRadioGroup = findViewById(R.id.company_privacy_radio_group) as RadioGroup
        companyPrivacyInfoButton = findViewById(R.id.settings_company_privacy_help_button) as ImageView
        initRadioButtonStyle()
        // Runs before the user subscription, so the company preset and the personal preset arrive
        // independently and in either order.
        fetchClientProfile()

        // Called on every emission, so each new current user re-applies the admin check and the
        // personal preset.
        val userSubscriber = userViewModel.getCurrentUser().subscribe { user: CurrentUser ->
            Mixpanel.getInstance().updateUserProfile()
            // Fall back to the locally stored user when the current user has no user data
            user.user?.let {
                updateUserInfo(it)
            } ?: UserController.getInstance().userId?.let {
                TecDatabase.getInstance().getUserByUserId(it)?.let { user ->
                    updateUserInfo(user)
                }
            }
        }
        subscribe(userSubscriber)

        companyPrivacyInfoButton.setOnClickListener {
            // The message depends on the last company pick, not on admin status; before any pick
            // the field is false, so the unauthorized-access text is shown.
            val message = getString(if (isCompanyPrivacyPublic) R.string.directory_company_privacy_error_non_admin_message else R.string.api_error_unauthorized_access)
            showPrompt("", message)
        }
    }

    private fun initRadioButtonStyle() {
        // ColorStateList uses the first row whose states match, so order matters: a disabled
        // button gets disable_gray whatever its checked state, an enabled unchecked one matches
        // the second row and gets warm_grey, and an enabled checked one falls through to the third
        // row and gets main_blue.
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), //disabled
                intArrayOf(-android.R.attr.state_checked), // unchecked
                intArrayOf(android.R.attr.state_enabled), // enabled
                intArrayOf(android.R.attr.state_checked)) // checked

        val colors = intArrayOf(resources.getColor(R.color.disable_gray),
                resources.getColor(R.color.warm_grey),
                resources.getColor(R.color.main_blue),
                resources.getColor(R.color.main_blue))
        val myList = ColorStateList(states, colors)

        // Text only distinguishes enabled from disabled, so label color does not change with
        // selection.
        val textStates = arrayOf(intArrayOf(-android.R.attr.state_enabled), //disabled
                intArrayOf(android.R.attr.state_enabled)) // enabled


        val textColors = intArrayOf(resources.getColor(R.color.disable_gray),
                resources.getColor(R.color.dark_gray))
        val myList2 = ColorStateList(textStates, textColors)

        // Every child of both groups is cast to RadioButton, so any other child view in the layout
        // would throw here.
        for (i in 0 until companyPrivacyRadioGroup.childCount) {
            (companyPrivacyRadioGroup.getChildAt(i) as RadioButton).buttonTintList = myList
            (companyPrivacyRadioGroup.getChildAt(i) as RadioButton).setTextColor(myList2)
        }
        for (i in 0 until personalPrivacyRadioGroup.childCount) {
            (personalPrivacyRadioGroup.getChildAt(i) as RadioButton).buttonTintList = myList
            (personalPrivacyRadioGroup.getChildAt(i) as RadioButton).setTextColor(myList2)
        }
    }

    private fun updateUserInfo(user: User) {
        // Admin status needs the exact role string "Admin"; a null accessibility list counts as
        // private.
        val isCompanyAdmin = user.roles.contains("Admin")
        val isPersonPublic = user.accessibility?.contains("Public") ?: false

        (0 until companyPrivacyRadioGroup.childCount).map { companyPrivacyRadioGroup.getChildAt(it).isEnabled = isCompanyAdmin }
        (0 until personalPrivacyRadioGroup.childCount).map { personalPrivacyRadioGroup.getChildAt(it).isEnabled = true }
        // The info button is shown only to non-admins, whose company buttons were just disabled.
        companyPrivacyInfoButton.visibility = if (isCompanyAdmin) View.GONE else View.VISIBLE
        personalPrivacyRadioGroup.check(if (isPersonPublic) R.id.personal_privacy_public else R.id.personal_privacy_private)
        personalPrivacyRadioGroup.invalidate()
        // Attached after check so the preset above does not send an update on the first call.
        personalPrivacyRadioGroup.setOnCheckedChangeListener(personalPrivacyRadioGroupListener)
    }

    /**
     * Only the two known ids trigger a request; any other id, including -1 when a group is
     * cleared, is ignored.
     */
    private val companyPrivacyRadioGroupListener = RadioGroup.OnCheckedChangeListener { _, i ->
        when (i) {
            R.id.company_privacy_public ->
                updateCompanyPrivacyAsPublic()
            R.id.company_privacy_private ->
                updateCompanyPrivacyAsPrivate()
        }
    }

    private val personalPrivacyRadioGroupListener = RadioGroup.OnCheckedChangeListener { _, i ->
        when (i) {
            R.id.personal_privacy_public ->
                updatePersonPrivacyAsPublic()
            R.id.personal_privacy_private ->
                updatePersonPrivacyAsPrivate()
        }
    }

    /**
     * The analytics event is recorded before the request, so it is logged even if the update later
     * fails.
     */
    private fun updatePersonPrivacyAsPrivate() {
        Mixpanel.getInstance().changePersonalPrivacy(false)
        updateUserPrivacy(false)
    }

    private fun updatePersonPrivacyAsPublic() {
        Mixpanel.getInstance().changePersonalPrivacy(true)
        updateUserPrivacy(true)
    }

    /**
     * The progress indicator stays up until the callback; on success the user's selection is
     * simply kept.
     */
    private fun updateUserPrivacy(isPublic: Boolean) {
        showProgress(true)
        ApiController.getInstance().updateCurrentUser(isPublic, object : ApiCallback<String?> {
            override fun success(response: String?) {
                showProgress(false)
            }

            override fun failure(apiError: ApiError?) {
                showProgress(false)

                val bundle = Bundle()
                bundle.putString("title",
                        getString(R.string.error))
                // The message is null when the callback receives no ApiError.
                bundle.putString("message", apiError?.getErrorMessage(this@PrivacySettingsActivity))
                val dialog = GenericDialog()
                dialog.arguments = bundle
                dialog.show(supportFragmentManager, javaClass.name)

                // Reverts without resending: the listener is removed, the opposite option is
                // checked, and the listener is restored. For example, a failed switch to public
                // re-checks private.
                personalPrivacyRadioGroup.setOnCheckedChangeListener(null)
                personalPrivacyRadioGroup.check(if (isPublic) R.id.personal_privacy_private else R.id.personal_privacy_public)
                personalPrivacyRadioGroup.invalidate()
                personalPrivacyRadioGroup.setOnCheckedChangeListener(personalPrivacyRadioGroupListener)
            }
        })

    }

    private fun updateCompanyPrivacyAsPrivate() {
        Mixpanel.getInstance().changeCompanyPrivacy(false)
        // The field is updated before the request and is not reset if the request fails.
        isCompanyPrivacyPublic = false
        updateCompanyPrivacy(isCompanyPrivacyPublic)
    }

    private fun updateCompanyPrivacyAsPublic() {
        Mixpanel.getInstance().changeCompanyPrivacy(true)
        isCompanyPrivacyPublic = true
        updateCompanyPrivacy(isCompanyPrivacyPublic)
    }

    private fun updateCompanyPrivacy(isPublic: Boolean) {
        // Without a client id no request is sent and the progress indicator is hidden; the new
        // selection stays on screen.
        UserController.getInstance().getClientId()?.let {
            showProgress(true)
            ApiController.getInstance().updateClientPartially(it, isPublic, object : ApiCallback<String?> {
                override fun success(response: String?) {
                    // The activity result tells the caller the final company setting: RESULT_OK
                    // for public, RESULT_CANCELED for private.
                    setResult(if (isPublic) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                    showProgress(false)
                }

                override fun failure(apiError: ApiError?) {
                    showProgress(false)

                    var buttonCancel: String? = null
                    var buttonOk: String? = null
                    var listener: GenericDialogListener? = null
                    // Account and address validation errors, plus ClientNotFound, get a fixed
                    // prompt with a button to the web account page; any other error shows the API
                    // message, or a generic text when there is none.
                    val message = when(apiError?.errorCode) {
                        // Account error prompt
                        ApiError.ERROR_CODE.InvalidPrimaryUserId,
                        ApiError.ERROR_CODE.InvalidClientId,
                        ApiError.ERROR_CODE.InvalidIndustryId,
                        ApiError.ERROR_CODE.InvalidBillingUserId,
                        ApiError.ERROR_CODE.InvalidMailForwardingUserId,
                        ApiError.ERROR_CODE.InvalidWebsiteUrl,
                        ApiError.ERROR_CODE.InvalidPrimaryAddress,
                        ApiError.ERROR_CODE.InvalidBillingAddress,
                        ApiError.ERROR_CODE.InvalidMailForwardingAddress,
                        ApiError.ERROR_CODE.ClientNotFound -> {
                            buttonCancel = getString(R.string.button_cancel)
                            buttonOk = getString(R.string.go_to_mytec)
                            listener = object : GenericDialogListener {
                                override fun ok() {
                                    gotoMyTec()
                                }
                                override fun cancel() {}
                            }
                            getString(R.string.change_company_privacy_provide_mandatory_information)
                        }
                        else -> apiError?.getErrorMessage(this@PrivacySettingsActivity) ?: getString(R.string.api_generic_error)
                    }

                    // Show generic dialog
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.error))
                    bundle.putString("message", message)
                    // The button labels are added only for the account-error case; otherwise the
                    // dialog gets just a title and a message.
                    buttonOk?.let { bundle.putString("buttonOk", it) }
                    buttonCancel?.let { bundle.putString("buttonCancel", it)}
                    val dialog = GenericDialog()
                    dialog.arguments = bundle
                    dialog.show(supportFragmentManager, javaClass.name)
                    // The listener is set after show and is null for errors other than account
                    // errors.
                    dialog.setCallback(listener)

                    // Same detach, check the opposite option, reattach sequence as for the
                    // personal group, so the revert is not sent back.
                    companyPrivacyRadioGroup.setOnCheckedChangeListener(null)
                    companyPrivacyRadioGroup.check(if (isPublic) R.id.company_privacy_private else R.id.company_privacy_public)
                    companyPrivacyRadioGroup.invalidate()
                    companyPrivacyRadioGroup.setOnCheckedChangeListener(companyPrivacyRadioGroupListener)
                }
            })
        } ?: showProgress(false)

    }

    internal fun gotoMyTec() {
        // ACTION_VIEW with an https URI hands the account page to whatever app handles web links,
        // usually a browser.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/my-company/account/")))
    }

    private fun fetchClientProfile() {
        // Every path below hides the indicator again: success, failure and a missing client id.
        showProgress(true)
        val clientId = UserController.getInstance().getClientId()
        clientId?.let {
            ApiController.getInstance().getClient(it, object : ApiCallback<Client> {
                override fun success(response: Client?) {
                    showProgress(false)
                    //update user's client information
                    UserController.getInstance().currentClientInfo = response
                    // A null response or a null accessibility list counts as private.
                    val companyPublicSetting = response?.accessibility?.contains("Public") ?: false
                    updateClientProfile(companyPublicSetting)
                }

                override fun failure(apiError: ApiError?) {
                    showProgress(false)
                    // A failed fetch presets the company group to private and still attaches its
                    // listener.
                    updateClientProfile(false)
                }
            })
        } ?: run {
            showProgress(false)
            updateClientProfile(false)
        }
    }

    private fun updateClientProfile(isCompanyPrivacyPublic: Boolean) {
        // This parameter shadows the field of the same name; only the radio selection changes, not
        // the field.
        companyPrivacyRadioGroup.check(if (isCompanyPrivacyPublic) R.id.company_privacy_public else R.id.company_privacy_private)
        companyPrivacyRadioGroup.invalidate()
        companyPrivacyRadioGroup.setOnCheckedChangeListener(companyPrivacyRadioGroupListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is handled like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
