/*
 * Collects a star rating, a feedback category and free text, then sends them through ApiController
 * and records the submission in Mixpanel. onCreate wires the toolbar, back button, anonymity
 * checkbox, rating bar and submit button, then initForm builds the category dropdown and feedback
 * field in code and adds them to the form container. Rating changes, checkbox changes, text edits
 * and dropdown picks all call updateSubmitButtonStatus, which keeps submit disabled until every
 * input is filled. On success a centred toast appears and the activity finishes; on failure an
 * error prompt is shown.
 */
package com.rentetia.tec.ui.activities

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.Toolbar

import com.google.android.material.checkbox.MaterialCheckBox
import com.qhutch.elevationimageview.ElevationImageView
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.MemberReferralServiceItem
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EditProfileDropdownInputView
import com.rentetia.tec.ui.customviews.EditProfileTextInputView
import com.rentetia.tec.ui.fragments.adapters.MemberReferralOptionListArrayAdapter

class ShareFeedbackActivity : BaseActivity() {
    private val EMAIL_SUBJECT = "MyTEC Feedback Form"

    lateinit var serviceDropDownField: EditProfileDropdownInputView<MemberReferralServiceItem>
    private lateinit var feecbackInputField: EditProfileTextInputView

    /**
     * One watcher instance is shared by both form fields; only afterTextChanged acts, rechecking
     * the button state after each edit.
     */
    private val textChangeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSubmitButtonStatus()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_your_feedback)
        // Set up the action bar without a title
        setSupportActionBar(findViewById<Toolbar>(R.id.member_referral_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<ElevationImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<MaterialCheckBox>(R.id.keepAnonymousCheckbox).setOnCheckedChangeListener { buttonView, isChecked ->
            updateSubmitButtonStatus()
        }

        findViewById<AppCompatRatingBar>(R.id.ratingBarView).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            updateSubmitButtonStatus()
        }

        // If the font asset cannot be loaded, the exception is logged and typeface stays null,
        // which is then passed to the submit button unchanged.
        var typeface: Typeface? = null
        try {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf")
        } catch (e: Exception) {
            Log.e(javaClass.name, "Could not get typeface: " + e.message);
        }
        findViewById<CustomButton>(R.id.submitButton).setTypeface(typeface);
        findViewById<CustomButton>(R.id.submitButton).setSafeOnClickListener {
            submitFeedback()
        }

        // initForm must run before updateSubmitButtonStatus, because that method reads the
        // lateinit form fields and would throw UninitializedPropertyAccessException if they were
        // unset.
        initForm()
        updateSubmitButtonStatus()
    }

    /**
     * Pairs each string in feedback_categories with a fixed English title by comparing it to known
     * string resources. For example, an entry equal to share_your_feedback_community yields
     * "Community". Entries that match no resource fall back to "Others", the same as the explicit
     * others case.
     */
    private fun getServiceOptionList(): List<MemberReferralServiceItem> {
        val feedbackCatSelections = getResources().getStringArray(R.array.feedback_categories)
        val optionList = ArrayList<MemberReferralServiceItem>()
        for (selection in feedbackCatSelections) {
            var title: String
            if (selection == getString(R.string.share_your_feedback_mytec)) {
                title = "MyTEC App / MyTEC Web"
            } else if (selection == getString(R.string.share_your_feedback_engagement_team)) {
                title = "Engagement Team"
            } else if (selection == getString(R.string.share_your_feedback_business_services)) {
                title = "Business Services"
            } else if (selection == getString(R.string.share_your_feedback_community)) {
                title = "Community"
            } else if (selection == getString(R.string.share_your_feedback_meetings_n_events)) {
                title = "Meetings & Events"
            } else if (selection == getString(R.string.share_your_feedback_others)) {
                title = "Others"
            } else {
                title = "Others"
            }
            optionList.add(MemberReferralServiceItem(title, selection))
        }
        return optionList
    }

    private fun initForm() {
        serviceDropDownField =
            EditProfileDropdownInputView<MemberReferralServiceItem>(this).apply {
                setEditable(true)
                setTitle(R.string.share_your_feedback_service)
            }
        serviceDropDownField.setHint(R.string.share_your_feedback_service);
        // optionList is kept for the click listener, which looks items up by position; the adapter
        // gets its own ArrayList copy, so this relies on the adapter showing items in the same
        // order.
        val optionList = getServiceOptionList()
        val adapter: MemberReferralOptionListArrayAdapter =
            MemberReferralOptionListArrayAdapter(
                this,
                R.layout.cat_exposed_dropdown_popup_item,
                ArrayList(optionList)
            )
        serviceDropDownField.setAdapter(adapter, null)
        serviceDropDownField.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = optionList[position]
                // After the chosen item is stored, the button state is rechecked, since the
                // category is one of the three required inputs.
                serviceDropDownField.setValue(item, item.localiseName)
                updateSubmitButtonStatus()
            }
        })

        feecbackInputField = EditProfileTextInputView(this).apply {
            setEditable(true)
            setTitleValue(R.string.share_your_feedback_feedback, "", 4, false)
        }
        // The text counter is turned off, so no character count is shown under the feedback field.
        feecbackInputField.setHint(R.string.share_your_feedback_feedback_hint)
        feecbackInputField.showTextCounter(false)

        findViewById<LinearLayout>(R.id.feedbackFormContainer).addView(serviceDropDownField)
        findViewById<LinearLayout>(R.id.feedbackFormContainer).addView(feecbackInputField)
        // Add Listener
        serviceDropDownField.addTextChangeWatcher(textChangeWatcher)
        feecbackInputField.addTextWatcher(textChangeWatcher)
    }

    private fun submitFeedback() {
        sendFeedbackEmail()
    }

    /**
     * Each flag includes the previous one, so the button is enabled only when rating > 0, a
     * category is chosen and the feedback text is non-empty. For example, rating 3 with a category
     * but empty text gives feedbackInputFlag false, so the button stays disabled. A rating of 0
     * makes all three flags false.
     */
    fun updateSubmitButtonStatus() {
        val ratedFlag = findViewById<AppCompatRatingBar>(R.id.ratingBarView).rating > 0.0f
        val categoryFlag = ratedFlag && serviceDropDownField.currentItem != null
        val feedbackInputFlag = categoryFlag && feecbackInputField.value.isNullOrEmpty() != true

        // Enable submit button once a rating, a category and feedback text are all given
        findViewById<CustomButton>(R.id.submitButton).isEnabled = ratedFlag && categoryFlag && feedbackInputFlag
    }

    private fun sendFeedbackEmail() {
        showProgress(true)

        // The float rating is truncated by toInt, so 3.5 is sent as 3; a missing category is sent
        // as an empty string.
        ApiController.getInstance().sendFeedbackEmail(
            findViewById<AppCompatRatingBar>(R.id.ratingBarView).rating.toInt(), serviceDropDownField.currentItem?.name.orEmpty(),
            feecbackInputField.getValue(),
            findViewById<MaterialCheckBox>(R.id.keepAnonymousCheckbox).isChecked,
            object : ApiCallback<String> {
                override fun success(response: String?) {
                    // Values are re-read from the views here, and Mixpanel receives the float
                    // rating rather than the truncated integer.
                    Mixpanel.getInstance().submitFeedback(findViewById<AppCompatRatingBar>(R.id.ratingBarView).rating,
                            serviceDropDownField.currentItem?.name.orEmpty(), feecbackInputField.value.toString(),
                            findViewById<MaterialCheckBox>(R.id.keepAnonymousCheckbox).isChecked)
                    showMessageSentAlertMessage()
                    showProgress(false)
                    finish()
                }

                override fun failure(apiError: ApiError?) {
                    // The activity stays open on failure, so the entered values remain and the
                    // user can submit again.
                    showPrompt(getString(R.string.error), getString(R.string.connection_error))
                }
            })
    }

    private fun showMessageSentAlertMessage() {
        // Wrapped in runOnUiThread so the toast is built and shown on the main thread, whichever
        // thread calls this method.
        runOnUiThread(Runnable {
            val toast: Toast = Toast.makeText(
                this,
                getResources().getString(R.string.share_your_feedback_thank_you),
                Toast.LENGTH_SHORT)
            // Centres the toast on screen with no offset.
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            finish()
        })
    }
}
