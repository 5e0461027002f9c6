/*
 * Runs the screen for adding guests to a day-office booking, on top of the base activity's header,
 * done and back handling. constructBody builds the screen in code and loads the guest rows from
 * the inherited participant list. Each guest entered in the dialog, and each one deleted, changes
 * both that list and the adapter and sets the unsaved-change flags. When done is tapped,
 * updateParticipantList writes the whole list back to the booking or edit-booking controller
 * singleton and closes the screen.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.BookingParticipantListController
import com.rentetia.tec.controllers.EditBookingParticipantListController
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EnterParticipantInfoDialogView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.BookingParticipantListAdapter
import com.rentetia.tec.utils.AppUtils

class AddGuestActivity : AddParticipantBaseActivity(), BookingParticipantListAdapter.BookingParticipantListAdapterListener {

    /**
     * Shows only the participants whose type is GUEST, while participantList also keeps every
     * other type, so the two are updated side by side.
     */
    private lateinit var participantAdapter: BookingParticipantListAdapter

    override fun getHeaderTitle(): CharSequence {
        return resources.getString(R.string.day_office_add_guest)
    }

    override fun constructBody() {
        val title = RegularTextView(this@AddGuestActivity)
        title.setTextColor(ContextCompat.getColor(this@AddGuestActivity, R.color.black))
        title.text = resources.getString(R.string.day_office_add_guest_information)
        title.textSize = 14f

        val addGuestButton = CustomButton(this@AddGuestActivity)
        addGuestButton.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // 27 dp is converted to pixels for the current screen density and applied to top and
        // bottom only, so the button keeps no extra side padding.
        val padding: Int = AppUtils.dpToPx(27f, this@AddGuestActivity).toInt()
        addGuestButton.setPadding(0, padding, 0, padding)
        addGuestButton.setTextColor(
            ContextCompat.getColor(
                this@AddGuestActivity,
                R.color.main_blue
            )
        )
        addGuestButton.text = resources.getString(R.string.day_office_add_guest)
        addGuestButton.background = null
        addGuestButton.textSize = 14f

        val participantListView = RecyclerView(this@AddGuestActivity)
        participantListView.setHasFixedSize(false)
        participantListView.layoutManager = LinearLayoutManager(this@AddGuestActivity)
        // Height 0 with weight 1 lets the list take whatever room the container leaves after the
        // title and the button.
        participantListView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1.0f
        )

        participantAdapter =
            BookingParticipantListAdapter(this@AddGuestActivity)
        participantListView.adapter = participantAdapter

        // Stored types are enum names, so comparing with "GUEST" picks guests out of a list that
        // may also hold TEC members; the filtered copy goes to the adapter.
        participantAdapter.setItems(ArrayList(participantList.filter { it.type == getParticipantTypeName() }))

        // With no guests yet, the entry dialog opens straight away instead of showing an empty
        // list first.
        if (participantAdapter.itemCount == 0) {
            showEnterInfoDialog()
        }

        // hasAddedInformation is only set by this button, so the dialog that opens by itself on an
        // empty list does not set it.
        addGuestButton.setSafeOnClickListener {
            hasAddedInformation = true
            showEnterInfoDialog()
        }

        findViewById<LinearLayout>(R.id.addParticipantContainerLayout).addView(title)
        findViewById<LinearLayout>(R.id.addParticipantContainerLayout).addView(addGuestButton)
        findViewById<LinearLayout>(R.id.addParticipantContainerLayout).addView(participantListView)
    }

    /**
     * The whole list, guests and other types alike, replaces the controller's list; returning
     * without this call drops the edits because the base class works on a copy.
     */
    override fun updateParticipantList() {
        if (isEditBooking) {
            EditBookingParticipantListController.getInstance().updateItemList(participantList)
        } else {
            BookingParticipantListController.getInstance().updateItemList(participantList)
        }
        finish()
    }

    /**
     * Appending to participantList keeps the new guest in what is saved, and adding it to the
     * adapter puts it on screen.
     */
    private fun addRecord(participant: BookingParticipant) {
        hasUnsavedChange = true
        participantList.add(participant)
        participantAdapter.addItem(participant)
        participantAdapter.notifyDataSetChanged()
    }

    override fun onDetailsClick(bookingParticipant: BookingParticipant) {

    }

    /**
     * Sets both flags so back asks about unsaved changes and the done event reports that an
     * attendee was removed, then drops the entry from the saved list and the display.
     */
    override fun onDelete(bookingParticipant: BookingParticipant) {
        hasUnsavedChange = true
        hasRemovedAttendee = true
        Mixpanel.getInstance().removeDayOfficeAttendeeFromAddAttendeeScreen(Mixpanel.AttendeeType.Guest, isEditBooking)
        participantList.remove(bookingParticipant)
        participantAdapter.removeItem(bookingParticipant)
        participantAdapter.notifyDataSetChanged()
    }

    override fun getParticipantType(): ParticipantType {
        return ParticipantType.GUEST
    }

    /**
     * Counts adapter rows, so only guests are counted, not the other participants kept in
     * participantList.
     */
    override fun getNumOfAttendees(): Int {
        return participantAdapter.itemCount
    }

    private fun getParticipantTypeName(): String {
        return getParticipantType().name
    }

    private fun showEnterInfoDialog() {
        val positiveBtnTitle: String =
            resources.getString(R.string.day_office_add)
        val negativeBtnTitle: String =
            resources.getString(R.string.button_cancel)

        val enterParticipantInfoDialogView =
            EnterParticipantInfoDialogView(this@AddGuestActivity, resources.getString(R.string.day_office_add_guest))

        // The buttons get null listeners and cannot be dismissed by back or outside taps;
        // getButton only returns them after show().
        val alertDialog = MaterialAlertDialogBuilder(this@AddGuestActivity)
            .setCancelable(false)
            .setPositiveButton(positiveBtnTitle, null)
            .setNegativeButton(negativeBtnTitle, null)
            .setView(enterParticipantInfoDialogView)
            .show()

        // The entry view decides when its fields are enough to submit and switches the Add button
        // on or off to match.
        enterParticipantInfoDialogView.setListener(object : EnterParticipantInfoDialogView.EnterParticipantInfoDialogViewListener {
            override fun onTextChanged(canSubmit: Boolean) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = canSubmit
            }
        })

        // Setting the click listener on the button after show() stops the dialog from closing by
        // itself, which is why dismiss is called here.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            Mixpanel.getInstance().addTECMemberManually(Mixpanel.AttendeeType.Guest, isEditBooking)

            val participant = BookingParticipant(
                ParticipantType.GUEST.name,
                enterParticipantInfoDialogView.getFirstName(),
                enterParticipantInfoDialogView.getLastName(),
                enterParticipantInfoDialogView.getEmail()
            )
            addRecord(participant)
            alertDialog.dismiss()
        }

        // Add starts disabled, so nothing can be submitted until the entry view first reports
        // canSubmit as true.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
    }

    private fun showAlertMessage(message: String?) {
        showAlertMessage("", message)
    }

    private fun showAlertMessage(title: String?, message: String?) {
        showAlertMessage(title, message, null)
    }

    private fun showAlertMessage(
        message: String?,
        listener: GenericDialogListener?
    ) {
        showAlertMessage("",message, listener)
    }

    /**
     * Title and message go to GenericDialog through its arguments bundle under "title" and
     * "message"; the shorter overloads pass an empty title and a null listener.
     */
    private fun showAlertMessage(
        title: String?,
        message: String?,
        listener: GenericDialogListener?
    ) {
        val arguments = Bundle()
        arguments.putString("title", title)
        arguments.putString("message", message)
        val dialog = GenericDialog()
        dialog.arguments = arguments
        dialog.setCallback(listener)
        dialog.show(supportFragmentManager, localClassName)
    }

    /**
     * The base call may only open the unsaved-changes dialog rather than leave, but the back event
     * is logged either way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Mixpanel.getInstance().addGuestBack(isEditBooking)
    }
}
