/*
 * Shows a message form that sends a VIP request to the VIP manager, with its subject taken from an
 * optional intent extra. The subject is read before the base class's onCreate and written into the
 * subject field afterwards. The remaining overrides fill in the base class hooks: the send goes
 * through ApiController keyed by the profile id, the contact email comes from the member's centre
 * in the local database, and both email subjects are empty. Pressing send logs the prefilled
 * subject to Mixpanel.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback

/**
 * A message form that lets a member send a VIP request message to the VIP manager.
 */
class VipRequestDirectMessageActivity: DirectMessageBaseActivity() {
    private var preFilledSubject = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // If there are no extras or no subject key, the subject stays an empty string.
        if (intent.extras != null) preFilledSubject = intent.extras?.getString("EXTRA_PREFILLED_SUBJECT") ?: ""

        super.onCreate(savedInstanceState)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val title = getString(R.string.speed_dial_contact_vip_manager)
        initToolbar(toolbar, title)

        // Writes the prefilled subject, which may be empty, into the base class's subject field
        // once setup has run.
        emailSubjectEditText.editText?.setText(preFilledSubject)
    }

    override fun sendEmail(callback: ApiCallback<String>) {
        // Without a profile id, nothing is sent and the callback is never invoked.
        UserController.getInstance().profileId?.run {
            ApiController.getInstance().sendToVipManagerEmail(this, getMessageSubject(), getMessageBody(), callback)
        }
    }

    override fun fetchContactEmailAddress() {
        // Without a centre id, the contact email is left unchanged; a centre missing from the
        // database passes a null email on.
        UserController.getInstance().clientProfile?.centreId?.run {
            receptionCentre = TecDatabase.getInstance().getCentreByCentreId(this)
            updateContactEmail(receptionCentre?.centreEmail)
        }
    }

    override fun getMemberName(): String {
        return UserController.getInstance().user?.userName?: ""
    }

    override fun getRecipientEmailSubject(): String {
        return ""
    }

    override fun getSenderEmailSubject(): String {
        return ""
    }

    override fun getTitleDesc(contactEmail: String?): String {
        return getString(R.string.contact_vip_manager_desc)
    }

    override fun getFooterNotes(): String {
        return getString(R.string.contact_vip_manager_notes)
    }

    override fun onSendButtonClicked() {
        // Logs the subject given by the intent, not any subject the member typed.
        Mixpanel.getInstance().submitVipRequest(preFilledSubject)
    }
}
