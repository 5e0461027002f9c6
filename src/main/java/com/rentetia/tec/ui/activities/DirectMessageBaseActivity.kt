/*
 * Base screen for sending a direct message: it checks the subject and body against length limits,
 * sends through a subclass's sendEmail, and on success clears both fields, shows a toast and
 * closes. Subclasses supply the hooks for sending, fetching the contact address, the footer and
 * the title, and fill in the addresses through the updateContactEmail overloads.
 * contactEmailAddress, receptionEmailAddress and receptionCentre are the shared state that those
 * overloads write for subclasses to read. onCreate must finish binding the views before any update
 * method runs, because they use lateinit fields.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.User
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.AppUtils

abstract class DirectMessageBaseActivity : BaseActivity() {

    private lateinit var emailTitleTextView: TextView
    private lateinit var footerNotesView: TextView
    protected lateinit var emailSubjectEditText: TextInputLayout
    protected lateinit var emailMessageEditText: TextInputLayout
    private lateinit var sendButton: Button
    /**
     * Both limits are inclusive: a subject of 1 to 65 characters and a body of 1 to 500 characters
     * allow sending.
     */
    private val SUBJECT_TEXT_COUNT: Int = 65
    private val MESSAGE_TEXT_COUNT: Int = 500

    /**
     * Set only by the Client overload of updateContactEmail, when the client has no company
     * contact email and the lookup falls back to its centre.
     */
    protected var receptionCentre: Centre? = null

    // Email address to contact.
    protected var contactEmailAddress: String? = null

    // Reception centre email address.
    protected var receptionEmailAddress: String? = null

    /**
     * Receives a callback whose success clears the form, shows a toast and finishes the activity.
     */
    abstract fun sendEmail(callback: ApiCallback<String>)
    abstract fun fetchContactEmailAddress()
    abstract fun onSendButtonClicked()
    abstract fun getFooterNotes(): String?
    val footerNotes: String? @JvmName("footerNotes") get() = getFooterNotes()
    /**
     * Abstract hooks filled in by each subclass; getTitleDesc gets the current contact address so
     * the heading can include it.
     */
    abstract fun getMemberName(): String?
    abstract fun getTitleDesc(contactEmail: String?): String?
    abstract fun getRecipientEmailSubject(): String?
    abstract fun getSenderEmailSubject(): String?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_direct_message)

        emailTitleTextView = findViewById(R.id.member_directory_email_title_textview)
        footerNotesView = findViewById(R.id.member_directory_footer_notes_textview)
        emailSubjectEditText = findViewById(R.id.member_directory_message_subject_edittext)
        emailMessageEditText = findViewById(R.id.member_directory_message_body_edittext)
        sendButton = findViewById(R.id.member_directory_email_send_button)

        // Both fields share one watcher, so any edit to either one re-checks the pair and can turn
        // the send button on or off.
        emailSubjectEditText.editText?.addTextChangedListener(textChangeWatcher)
        emailMessageEditText.editText?.addTextChangedListener(textChangeWatcher)

        sendButton.setOnClickListener {
            // The progress indicator is turned off only in the success branch below.
            showProgress(true)

            sendEmail(object : ApiCallback<String> {
                override fun success(response: String?) {
                    // The clearing is posted to each view's message queue rather than done at
                    // once; the success branch then closes the screen.
                    emailSubjectEditText.post {
                        emailSubjectEditText.editText?.text?.clear()
                        emailSubjectEditText.clearFocus()
                    }

                    emailMessageEditText.post {
                        emailMessageEditText.editText?.text?.clear()
                        emailMessageEditText.clearFocus()
                    }

                    showProgress(false)

                    showMessageSentAlertMessage()
                }

                override fun failure(apiError: ApiError?) {
                    showPrompt(getString(R.string.error), getString(R.string.connection_error))
                }
            })

            // Implemented by sub-classes.
            onSendButtonClicked()
        }

        // Runs after the views are bound; the button starts disabled because both fields are
        // empty, 0 characters being below the minimum of 1.
        updateItemDetails()
        updateSendButtonStatus()
    }

    private val textChangeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateSendButtonStatus()
        }
    }

    private fun updateSendButtonStatus() {
        sendButton.isEnabled = isEmailFormatValid()
    }

    /**
     * Example: a 66-character subject with a valid body returns false, and so does an empty body
     * with any subject.
     */
    private fun isEmailFormatValid(): Boolean {
        val subjectText = getMessageSubject()
        val messageText = getMessageBody()

        if (subjectText.isNotEmpty() && subjectText.length <= SUBJECT_TEXT_COUNT
            && messageText.isNotEmpty() && messageText.length <= MESSAGE_TEXT_COUNT
        ) {
            return true
        }

        return false
    }

    /**
     * Both address fields are overwritten, even with null, so each call replaces the earlier state
     * instead of merging with it.
     */
    private fun updateContactEmail(contactEmail: String?, receptionEmail: String?) {
        contactEmailAddress = contactEmail
        receptionEmailAddress = receptionEmail
        AppUtils.updateTextIfContentNotEmpty(emailTitleTextView, getTitleDesc(contactEmail))
    }

    /**
     * The title is drawn from whatever contact address is already held before the subclass's
     * fetchContactEmailAddress runs; that fetch can then refresh it through an overload.
     */
    private fun updateItemDetails() {
        AppUtils.updateTextIfContentNotEmpty(footerNotesView, footerNotes)
        updateContactEmail(contactEmailAddress, null)
        fetchContactEmailAddress()
    }

    protected fun updateContactEmail(user: User?) {
        updateContactEmail(user?.userEmail, null)
    }

    protected fun updateContactEmail(centreEmail: String?) {
        updateContactEmail(centreEmail, null)
    }

    /**
     * If the client has a company contact email, that becomes the contact address and the
     * reception address is null. If the field is null or empty, the centre is looked up by the
     * client's centreId and its email becomes the reception address, while the contact address
     * stays null or empty.
     */
    protected fun updateContactEmail(client: Client?) {
        var receptionEmail: String? = null
        val contactEmail: String? = client?.companyContactEmail
        if (!contactEmail.isNullOrEmpty()) {
            contactEmailAddress = contactEmail
        } else if (client != null) {
            receptionCentre = TecDatabase.instance.getCentreByCentreId(client.centreId)
            receptionEmail = receptionCentre?.centreEmail
        }

        updateContactEmail(contactEmail, receptionEmail)
    }

    /**
     * Gives an empty string, never null, when there is no logged-in user id or no stored user
     * matches it.
     */
    protected val senderEmailAddress: String
        get() {
            val userId = UserController.instance.userId
            return if (userId != null) TecDatabase.instance.getUserByUserId(userId)?.userEmail
                ?: "" else ""
        }

    /**
     * The dialog reads its text from the "title" and "message" arguments, and OK only dismisses
     * it; localClassName serves as the fragment tag.
     */
    protected fun showAlertMessage(title: String, message: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)

        val dialog = GenericDialog()
        dialog.arguments = bundle
        dialog.setCallback(object : GenericDialogListener {
            override fun ok() {
                dialog.dismiss()
            }

            override fun cancel() {}
        })
        dialog.show(supportFragmentManager, localClassName)
    }

    /**
     * Wrapped in runOnUiThread so it can be called from the send callback; after the centred toast
     * it finishes the activity.
     */
    internal fun showMessageSentAlertMessage() {
        runOnUiThread {
            Toast.makeText(this@DirectMessageBaseActivity,
                    resources.getString(R.string.directory_member_message_sent_success),
                    Toast.LENGTH_SHORT).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
            finish()
        }
    }

    protected fun getMessageSubject(): String =
        emailSubjectEditText.editText?.text.toString()

    protected fun getMessageBody(): String =
        emailMessageEditText.editText?.text.toString()

    companion object {
        // Intent extra keys shared with the subclasses and their callers.
        const val EXTRA_DIRECTORY_ITEM = "EXTRA_DIRECTORY_ITEM"
        const val EXTRA_PREFILLED_SUBJECT = "EXTRA_PREFILLED_SUBJECT"
    }
}
