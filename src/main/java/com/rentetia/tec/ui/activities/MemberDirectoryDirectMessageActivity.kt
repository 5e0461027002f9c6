/*
 * Fills in a direct-message screen for one directory entry, either a member or a company. It
 * supplies the recipient name, email subjects, title text, footer, contact-email lookup and send
 * request that the base activity asks for. Every hook branches on the entry's type. For a missing
 * item or any other type, sending, lookup and analytics do nothing, and the title is empty.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle

import com.google.android.material.appbar.MaterialToolbar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.User

class MemberDirectoryDirectMessageActivity : DirectMessageBaseActivity() {

    /**
     * Read from the intent extras before super.onCreate, so any hook the base class calls during
     * its setup already sees this entry.
     */
    private var directorySearchItem: DirectorySearchItem? = null
    /**
     * Used only as the label on the send-click analytics event.
     */
    private var directorySearchName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        intent?.extras?.let {
            directorySearchName = it.getString("EXTRA_DIRECTORY_ITEM_SEARCH_NAME")
        }

        intent?.extras?.let {
            directorySearchItem = it.getParcelable("EXTRA_DIRECTORY_ITEM")
        }

        // Runs after both extras are read. Moving it earlier would let base-class setup see a null
        // item and an empty member name.
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val toolbarTitle = this.resources.getString(R.string.directory_send_direct_message)
        initToolbar(toolbar,toolbarTitle)
    }

    override fun getMemberName(): String {
        return directorySearchItem?.name ?: ""
    }

    override fun getRecipientEmailSubject(): String {
        // With a subject of "Lunch", this yields "TEC Directory: Lunch".
        return "${"TEC Directory"}: ${getMessageSubject()}"
    }

    override fun getSenderEmailSubject(): String {
        return "TEC Directory: Your Message Has Been Sent"
    }

    override fun sendEmail(callback: ApiCallback<String>) {
        when (directorySearchItem?.directoryItemType) {
            DirectorySearchItem.DirectoryType.MEMBERS -> {
                // If the signed-in user has no profile id, no request is made and the callback is
                // never invoked.
                val profileId = UserController.getInstance().profileId
                if (profileId != null) {
                    // Members are addressed by the entry's profileId. A missing id or text is sent
                    // as an empty string.
                    ApiController.getInstance().sendMessageToTECMemberEmail(
                        profileId,
                        directorySearchItem?.profileId ?: "",
                        getMessageSubject() ?: "",
                        getMessageBody() ?: "",
                        callback
                    )
                }
            }
            DirectorySearchItem.DirectoryType.COMPANIES -> {
                val profileId = UserController.getInstance().profileId
                if (profileId != null) {
                    // Companies are addressed by clientId rather than profileId.
                    ApiController.getInstance().sendMessageToTECCompanyEmail(
                        profileId,
                        directorySearchItem?.clientId ?: "",
                        getMessageSubject() ?: "",
                        getMessageBody() ?: "",
                        callback
                    )
                }
            }
            else -> {}
        }
    }

    override fun fetchContactEmailAddress() {
        when (directorySearchItem?.directoryItemType) {
            DirectorySearchItem.DirectoryType.MEMBERS -> {
                // This branch is reached only when the item is non-null, so the non-null assertion
                // on the item cannot throw here.
                ApiController.getInstance().getUserByUserId(directorySearchItem!!.id, object : ApiCallback<User> {
                    override fun success(response: User?) {
                        // The fetched User may be null and is handed on unchanged.
                        updateContactEmail(response)
                    }
                    override fun failure(apiError: ApiError?) {
                        // If no ApiError is supplied, the alert shows an empty message under the
                        // error title.
                        showAlertMessage(getString(R.string.error), apiError?.getErrorMessage(this@MemberDirectoryDirectMessageActivity) ?: "")
                    }
                })
            }
            DirectorySearchItem.DirectoryType.COMPANIES -> {
                // Companies are looked up with a different call that returns a Client, keyed by
                // the same id field.
                ApiController.getInstance().getDirectoryClient(directorySearchItem?.id ?: "", object: ApiCallback<Client> {
                    override fun success(response: Client?) {
                        updateContactEmail(response)
                    }
                    override fun failure(apiError: ApiError?) {
                        showAlertMessage(getString(R.string.error), apiError?.getErrorMessage(this@MemberDirectoryDirectMessageActivity) ?: "")
                    }
                })
            }
            else -> {}
        }
    }

    override fun getTitleDesc(contactEmail:String?) : String {
        var titleDesc = ""
        // Stays empty when the item is missing or its type is neither members nor companies.
        when (directorySearchItem?.directoryItemType) {
            DirectorySearchItem.DirectoryType.MEMBERS -> {
                titleDesc = this.resources.getString(R.string.directory_your_message_to_member_email)
            }
            DirectorySearchItem.DirectoryType.COMPANIES -> {
                // Companies without a contact email are reached through reception
                titleDesc = if (contactEmail.isNullOrEmpty()) {
                    this.resources.getString(R.string.directory_your_message_to_tec_reception_email)
                } else {
                    this.resources.getString(R.string.directory_your_message_to_company_email)
                }
            }
            else -> {}
        }
        return titleDesc
    }

    override fun getFooterNotes() : String {
         return getString(R.string.contact_vip_manager_notes)
    }

    override fun onSendButtonClicked() {
        when (directorySearchItem?.directoryItemType) {
            DirectorySearchItem.DirectoryType.MEMBERS -> {
                // The click is tagged with the search name from the extras, or an empty label if
                // none was passed.
                Mixpanel.getInstance().clickDirectorySendMessage(Mixpanel.DirectoryType.Members, directorySearchName ?: "")
            }
            DirectorySearchItem.DirectoryType.COMPANIES -> {
                Mixpanel.getInstance().clickDirectorySendMessage(Mixpanel.DirectoryType.Companies, directorySearchName ?: "")
            }
            else -> {}
        }
    }
}
