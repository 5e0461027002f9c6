/*
 * Lets the user choose a default payment method from two radio buttons, loading the current choice
 * from the server profile and writing each change back. initView builds the toolbar, a help label
 * that opens an explanatory dialog, and the buttons, whose ids are their indices 0 and 1. It then
 * checks selectedPaymenthodId and attaches the change listener. fetchUserProfile and addListener
 * share that field and the listener: a server result is applied with the listener detached, while
 * a user tap stores the new id, sends updateUserProfile and logs the choice to Mixpanel. A
 * successful update re-fetches the profile, and a rejected one shows a dialog whose OK closes the
 * screen.
 */
package com.rentetia.tec.ui.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.CustomLinearLayout
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentSettingsActivity : BaseActivity()  {

    private lateinit var  settings_payment_account: BoldTextView
    private lateinit var radioGroup: RadioGroup
    /**
     * Holds the checked radio id, starting at Constants.PAY_BY_COMPANY until the profile supplies
     * a value.
     */
    private var selectedPaymenthodId: Int = Constants.PAY_BY_COMPANY;
    private var deleteAccountRow: CustomLinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_settings)
        initView()
    }

    private fun initView(){
        val toolbar = findViewById<MaterialToolbar>(R.id.info_toolbar)
        val generel = resources.getString(R.string.settings_payment_settings)
        super.initToolbar(toolbar, generel)
        val ctx:Context = this
        radioGroup =  findViewById(R.id.generic_dialog_radio_group) as RadioGroup
        radioGroup.visibility = View.VISIBLE
        // textview : question icon
        settings_payment_account = findViewById(R.id.settings_payment_account)
        settings_payment_account.setText(getString(R.string.settings_default_payment_settings))
        // Spacing between the text and the help icon is 8 dp, converted to pixels for this
        // screen's density.
        settings_payment_account.setCompoundDrawablePadding(AppUtils.dpToPx(8f, ctx).toInt())
        settings_payment_account.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_action_help,0)
        settings_payment_account.setDrawableColor(R.color.gold)
        settings_payment_account.setOnClickListener(View.OnClickListener {
            showPaymentNotesDialog()
        })
        // radio button buttons
        val ApiCallbackItem = arrayOf(getString(R.string.settings_payment_setting_paybycompany), getString(R.string.settings_payment_setting_pay_now))
        // select payment method from profile
        fetchUserProfile()

        val params = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels, not converted from dp like the icon padding, and both
        // buttons share this one params object.
        params.setMargins(0, 16, 0, 32);
        // Button ids equal the loop index, so the first label gets id 0 and the second id 1;
        // selectedPaymenthodId and the server's paymentBy are matched against these ids.
        for (i in 0..1){
            val radioButton = RadioButton(ctx)
            radioButton.setId(i)
            radioButton.setText(ApiCallbackItem[i])
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
            radioButton.setLayoutParams(params);
            radioGroup.addView(radioButton)
        }
        // The initial selection is checked before addListener runs, so it does not send an update.
        radioGroup.check(selectedPaymenthodId)
        addListener()
    }


    private  fun showPaymentNotesDialog(){
        val okTitle = resources.getString(R.string.button_ok)
        val paymentTitle = resources.getString(R.string.settings_payment_settings)
        val paymentMessage= resources.getString(R.string.settings_payment_setting_dialogmessage)
        val message = GenericDialogView(this, paymentTitle, paymentMessage)
        // The dialog is not cancelable, so only the OK button closes it.
        var lalertDialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(okTitle, null)
            .setNegativeButton(null, null)
            .setCancelable(false)
            .setView(message)
            .show()
        // The button is looked up after show(), since an AlertDialog creates its buttons only once
        // it is shown.
        val ok_button = lalertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        ok_button.setOnClickListener {
            lalertDialog.dismiss()
        }

    }

    private  fun   fetchUserProfile() {
        // Nothing is requested when no user id is known.
        UserController.getInstance().userId?.let {
            ApiController.getInstance().getUserProfileByUserId(it , object  : ApiCallback<List<UserProfile>> {
                override fun success(response: List<UserProfile>?) {
                    val paymentBy = response?.let {
                        // Takes paymentBy from the first profile whose id matches the current
                        // profileId; an empty list or no match gives null.
                        it.filter { it.profileId == UserController.getInstance().profileId }.map { it.paymentBy }.firstOrNull()
                    }
                    // Detaching the listener keeps this check made in code from being treated as a
                    // user choice, which would post the same value back and trigger another fetch.
                    radioGroup.setOnCheckedChangeListener(null)
                    // A paymentBy of "1" becomes 1, while null or a non-numeric string keeps the
                    // current selection.
                    selectedPaymenthodId = paymentBy?.toIntOrNull() ?: selectedPaymenthodId
                    radioGroup.check(selectedPaymenthodId)
                    addListener()
                }
                override fun failure(apiError: ApiError?) {
                    TODO("Not yet implemented")
                }
            })
        }
    }

    private  fun  addListener(){
        // While attached, this runs for every change of the checked button, including checks made
        // in code.
        radioGroup.setOnCheckedChangeListener{ group, checkedId ->
            Log.d("TAG", checkedId.toString())
            // assign id to profile
            selectedPaymenthodId = checkedId
            updateUserProfile()
            // mixpanel
            val paymentType = if(selectedPaymenthodId == Constants.PAY_BY_COMPANY) "pay later" else "pay now"
            Mixpanel.getInstance().updateDefaultPaymentMethod(paymentType)
        }
    }

   private fun updateUserProfile(){
        // find profileId from UserController
        val profileId = UserController.getInstance().profileId
        val companyId = null
        val paymentBy = selectedPaymenthodId
        // Without a profile id no update is sent.
        profileId?.let {
            // Only the payment method is sent, as its decimal string; the other profile fields are
            // passed as null.
            ApiController.getInstance().updateUserProfile(it,  null, null, null, null, companyId, paymentBy.toString(), object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    showProgress(false)
                    // A successful save reloads the profile so the checked button reflects what
                    // the server stored.
                    if (response.isSuccessful) {
                        // refresh selected payment method
                        fetchUserProfile()
                    } else {
                        // failed
                        showAlertMessage(getString(R.string.we_are_sorry), response.message())
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    TODO("Not yet implemented")
                }
            })
        }
    }

    /**
     * Shows a GenericDialog tagged with the activity's class name; its OK closes this activity as
     * well as the dialog.
     */
    private fun showAlertMessage(title: String, Message: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", Message)
        val dialogFragment = GenericDialog()
        dialogFragment.arguments = bundle
        dialogFragment.setCallback(object : GenericDialogListener {
            override fun ok() {
                finish()
                dialogFragment.dismiss()
            }

            override fun cancel() {}
        })
        val ft = supportFragmentManager
        dialogFragment.show(ft, localClassName)
    }
}
