/*
 * Collects a service request as a direct message and sends it through ApiController for the
 * signed-in profile, filling in the hooks of DirectMessageBaseActivity. onCreate reads the
 * prefilled subject from the intent, puts it in the subject box, and looks up which slug key in
 * serviceItemList has that title; the share menu later builds a helpdesk deep link from that key.
 * The contact address comes from the local database entry for the client's centre.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.utils.AppUtils

class ServiceRequestDirectMessageActivity : DirectMessageBaseActivity() {

    /**
     * Maps slug key to display title; filled in onCreate and searched by value rather than by key.
     */
    private val serviceItemList = HashMap<String, String>()
    private var preFilledSubject: String = ""
    private var selectedSubjectKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so preFilledSubject is already set for the rest of creation;
        // a missing extras bundle or key gives "".
        preFilledSubject = if (intent.extras != null) {
            intent.extras?.getString("EXTRA_PREFILLED_SUBJECT") ?: ""
        } else {
            ""
        }

        super.onCreate(savedInstanceState)

        initToolbar(findViewById(R.id.toolbar), getString(R.string.service_request_title))
        setSupportActionBar(findViewById(R.id.toolbar))

        //set prefilled subject to subject box
        emailSubjectEditText.editText?.setText(preFilledSubject)

        serviceItemList["business-concierge"] = getString(R.string.service_business_concierge)
        serviceItemList["professional-services"] = getString(R.string.service_professional_services)
        serviceItemList["building-safety"] = getString(R.string.service_building_safefy)
        serviceItemList["it-and-connectivity"] = getString(R.string.service_it_connectivity)
        serviceItemList["office-supplies"] = getString(R.string.service_office_supplies)
        serviceItemList["equipment-and-furniture"] = getString(R.string.service_equipment_and_furniture)
        serviceItemList["food-and-beverage-services"] = getString(R.string.service_food_n_beverage_services)
        serviceItemList["transport"] = getString(R.string.service_transport)

        // Reverse lookup by title: a subject equal to the transport title gives key "transport".
        // No match leaves the key "", and if two titles were equal, which key comes first would
        // follow HashMap order.
        val temp = serviceItemList.filter {
            it.value == preFilledSubject
        }
        selectedSubjectKey = temp.keys.firstOrNull() ?: ""
    }

    override fun getTitleDesc(contactEmail: String?): String? {
        return null
    }

    override fun getSenderEmailSubject(): String {
        return "TEC Services Request: Your Request Has Been Sent"
    }

    override fun getRecipientEmailSubject(): String {
        // The recipient's subject is the fixed prefix plus getMessageSubject(), while the sender
        // gets the fixed confirmation line above.
        return "TEC Services Request: ${getMessageSubject()}"
    }

    override fun getFooterNotes(): String? {
        return null
    }

    override fun sendEmail(callback: ApiCallback<String>) {
        // With no profileId nothing is sent and the callback is never called.
        UserController.getInstance().profileId?.let {
            ApiController.getInstance().sendServiceRequestEmail(it, getMessageSubject() ?: "", getMessageBody() ?: "", callback)
        }
    }

    override fun fetchContactEmailAddress() {
        // With no client profile or no centreId, receptionCentre and the contact email are left as
        // they were.
        UserController.getInstance().clientProfile?.centreId?.let {
            receptionCentre = TecDatabase.getInstance().getCentreByCentreId(it)
            updateContactEmail(receptionCentre?.centreEmail)
        }
    }

    override fun onSendButtonClicked() {
        // Logs the subject that came in the intent, not whatever the user may have typed into the
        // box since.
        Mixpanel.getInstance().clickServiceRequestEnquiry(preFilledSubject)
    }

    override fun getMemberName(): String {
        return UserController.getInstance().user?.userName ?: ""
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        // The share item is inflated only when isTecStaff_2 is true; true is returned either way,
        // so other users get an empty menu.
        if (UserController.getInstance().user?.isTecStaff_2 == true) {
            inflater.inflate(R.menu.menu_share_only, menu)
        }
        return true
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // With key "transport" the link is "<scheme>://helpdesk/transport"; with an empty
                // key it ends in "helpdesk/".
                val shareUrl = "${AppUtils.getDeepLinkScheme(this)}://helpdesk/$selectedSubjectKey"
                AppUtils.shareNow(this, shareUrl)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
