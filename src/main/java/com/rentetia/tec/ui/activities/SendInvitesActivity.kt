/*
 * Collects email addresses and sends them as invitations for one booking. Addresses enter a token
 * field as typed text or as a row chosen in the system contact picker. Once READ_CONTACTS is
 * granted, a list of device contacts is loaded and filtered by the text after the last comma. The
 * plus button either opens the picker or first asks for the permission, and a grant then loads the
 * list and opens the picker. The send button turns pending text into a token and posts every token
 * with the booking id through ApiController.
 */
package com.rentetia.tec.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.Contact
import com.rentetia.tec.ui.fragments.adapters.ContactsAdapter
import kotlinx.android.synthetic.main.activity_send_invites.*
import java.util.ArrayList
import java.util.HashSet

class SendInvitesActivity : BaseActivity() {

    private var booking: Booking? = null
    private var contactsListAdapter: ContactsAdapter? = null
    /**
     * Set by the runtime check in onCreate or by a later grant; gates both the contact list and
     * the picker.
     */
    private var readContactsPermissionGranted: Boolean = false

    /**
     * Request codes that tell the picker result and the permission answer apart in the two
     * callbacks below.
     */
    private val CONTACT_PICKER_REQUEST = 1
    private val PERMISSIONS_REQUEST_READ_CONTACTS = 2

    private var bookingId: String ?= ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_invites)
        val extras = intent.extras
        booking =  if(extras  != null) extras.getParcelable("EXTRA_BOOKING") as Booking? else null
        // Id sent with the invitations, taken as text from the booking passed under
        // "EXTRA_BOOKING".
        bookingId = booking?.bookingId.toString()
        setSupportActionBar(send_invites_toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Characters that split the typed text into separate addresses
        val SEMICOLON = charArrayOf(',', ';', ' ')

        // Before Android M the permission is granted at install time, so the list loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Android M Permission check
                readContactsPermissionGranted = false
            } else {
                readContactsPermissionGranted = true
                fillContacts()
            }
        } else {
            readContactsPermissionGranted = true
            fillContacts()
        }

        // Without the permission a tap only asks for it; onRequestPermissionsResult then opens the
        // picker, so the same tap still reaches it after a grant.
        send_invites_plus_button.setOnClickListener {
            if (readContactsPermissionGranted) {
                // Read permission has been granted
                readPhoneBookContact()
            } else {
                // Make request.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    PERMISSIONS_REQUEST_READ_CONTACTS
                )
            }

        }

        send_invites_emails.splitChar = SEMICOLON

        send_invites_emails.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The adapter exists only once contacts are loaded; until then typing filters
                // nothing.
                if (contactsListAdapter == null) {
                    return
                }

                var txt = "Text [" + s + "]"
                println(txt)

                var toFilter = s.toString()

                val myString = toFilter
                val lastOccurrenceIndex = myString.lastIndexOf(",") + 1
                if (lastOccurrenceIndex > 0 && lastOccurrenceIndex < myString.length) {
                    toFilter = myString.substring(lastOccurrenceIndex, myString.length)
                }

                val charSequence = toFilter
                val len = charSequence.length

                var leftPos = 0
                var rightPos = len - 1

                // Trim whitespace from both ends
                var filterIt = true
                while (leftPos <= rightPos) {
                    val ch: Char
                    ch = if (filterIt) {
                        charSequence[leftPos]
                    } else {
                        charSequence[rightPos]
                    }
                    if (ch <= ' ') {
                        if (filterIt) {
                            leftPos++
                        } else {
                            rightPos--
                        }
                    } else {
                        if (!filterIt) {
                            break
                        }
                        filterIt = false
                    }
                }

                val afterWhitespaceFilter =
                    charSequence.subSequence(leftPos, rightPos + 1).toString()
                contactsListAdapter?.filter?.filter(afterWhitespaceFilter)
                return
            }
        })

        send_invites_button.setOnClickListener {
            // Turns text still being typed into a token so that it is sent too.
            send_invites_emails.performCompletion()
            val objects = send_invites_emails.objects as List<Contact>
            sendInvites(objects)
        }
    }

    /**
     * A denial leaves the flag false, so the next plus tap asks again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            readContactsPermissionGranted = true
            // Builds the list first so typed text can filter it, then opens the picker the plus
            // tap asked for.
            fillContacts()
            readPhoneBookContact()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked email row becomes an address token, as one typed or chosen from the list.
        val uri = data?.data
        if (requestCode == CONTACT_PICKER_REQUEST && resultCode == RESULT_OK && uri != null) {
            // use closes the cursor; only the first row is read, with the name at 0 and the
            // address at 1 per this projection.
            contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA), null, null, null)?.use {
                if (it.moveToFirst()) send_invites_emails.addObject(Contact(it.getString(0), it.getString(1)))
            }
        }
    }

    private fun fillContacts() {

        // The adapter is built once, so later calls reuse the same loaded contacts and only attach
        // it to the list again.
        if (contactsListAdapter == null) {
            val emails = getContacts()

            contactsListAdapter = ContactsAdapter(emails, object : ContactsAdapter.ContactsAdapterListener {
                override fun onCityItemSelected(city: Contact) {
                    TODO("not implemented")
                }
            })
        }
        send_invites_contacts_recycle_view.adapter = contactsListAdapter
    }

    private fun sendInvites(emailList: List<Contact>) {

        // On success the screen closes; on failure it stays open with its tokens, so sending can
        // be tried again.
        if(bookingId != null) {

            ApiController.getInstance().createEmailInvitation(bookingId!!, emailList, object : ApiCallback<String> {
                override fun success(response: String?) {
                    Toast.makeText(applicationContext, "Sent", Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun failure(apiError: ApiError?) {
                    Toast.makeText(applicationContext, "Failed $apiError", Toast.LENGTH_SHORT).show()
                }
            })

        }
    }

    private fun getContacts(): ArrayList<Contact> {

        val emails = ArrayList<Contact>()
        val foundEmails = HashSet<String>()

        val cr = contentResolver


        // Column indexes read below follow this order: 1 is the display name, 3 the address.
        val PROJECTION = arrayOf(
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.PHOTO_ID,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID
        )

        // Skip rows with an empty address
        val SELECTION = (ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''")

        // Names that aren't email addresses come first, then order by name and address
        val SORT_ORDER =
                "CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " +
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " +
                        ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE"


        // !! throws if the provider returns no cursor. Each row becomes one Contact of name and
        // address in the sort order above, and a repeated address gives a repeated entry.
        val curContacts = cr.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            PROJECTION, SELECTION, null, SORT_ORDER
        )!!

        if (curContacts.moveToFirst()) {
            do {
                val email = curContacts.getString(3)
                val name = curContacts.getString(1)
                emails.add(Contact(name, email))
            } while (curContacts.moveToNext())
        }

        curContacts.close()

        return emails
    }

    private fun readPhoneBookContact() {
        // Setting type clears the data URI given to the constructor, so the picker is asked for an
        // email row by type alone. The row URI it returns is what onActivityResult queries.
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.type = ContactsContract.CommonDataKinds.Email.CONTENT_TYPE



        startActivityForResult(intent, CONTACT_PICKER_REQUEST)
    }
}
