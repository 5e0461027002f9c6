/*
 * Shared base for the screens that add booking participants; subclasses build the body and report
 * their type, count and save step. onCreate must run in this order: work out edit mode from the
 * intent, copy the participant list from the matching controller, then build the header and the
 * subclass body, which reads that copy, and attach listeners. All edits stay in the local copy
 * until the subclass's updateParticipantList hands it back. Tapping done logs an analytics event
 * with the flags subclasses set and then saves. Back with unsaved changes opens a discard dialog
 * instead of leaving.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.BookingParticipantListController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.controllers.EditBookingParticipantListController
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.CustomImageButton
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.HeaderTextView
import com.rentetia.tec.ui.dialog.GenericDialog

abstract class AddParticipantBaseActivity : BaseActivity() {

    /**
     * Set once in onCreate and then used to choose between the new-booking and edit-booking
     * controllers for both reading and saving.
     */
    protected var isEditBooking: Boolean = false
    protected var hasAddedInformation = false
    protected var hasPerformedSearch = false
    protected var hasUnsavedChange = false
    protected var hasRemovedAttendee = false
    /**
     * A copy of the controller's list, so adding or removing here leaves the controller unchanged
     * until a subclass saves.
     */
    protected var participantList: ArrayList<BookingParticipant> = ArrayList()

    /**
     * The constructor argument is not kept as a property, so only the constant's name, such as
     * GUEST, identifies a type in stored participant data.
     */
    enum class ParticipantType(value: String) {
        TEC_MEMBER("tec_member"),
        GUEST("guest")
    }

    abstract fun constructBody()

    abstract fun getHeaderTitle(): CharSequence

    abstract fun updateParticipantList()

    abstract fun getParticipantType(): ParticipantType

    abstract fun getNumOfAttendees(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_add_participant)

        // Edit mode depends only on the extra being present; its contents are not read here.
        isEditBooking = intent?.getParcelableExtra<DayOfficeBooking>("EXTRA_EDIT_BOOKING_RESOURCE") != null

        participantList = if (isEditBooking) {
            ArrayList(EditBookingParticipantListController.getInstance().getParticipantList())
        } else {
            ArrayList(BookingParticipantListController.getInstance().getParticipantList())
        }

        // Must come after participantList is filled, because constructBody in subclasses builds
        // its rows from it.
        initView()
        addListener()
    }

    private fun initView() {
        findViewById<HeaderTextView>(R.id.addParticipantTitleTextView).setText(getHeaderTitle())

        constructBody()
    }

    private fun addListener() {
        findViewById<CustomImageButton>(R.id.backButton).setSafeOnClickListener {
            onBackPressed()
        }

        // The analytics event goes out before updateParticipantList, which in AddGuestActivity
        // ends by calling finish.
        findViewById<CustomButton>(R.id.doneButton).setSafeOnClickListener {
            when (getParticipantType()) {
                ParticipantType.TEC_MEMBER -> {
                    Mixpanel.getInstance().addTECMember(
                        hasPerformedSearch,
                        hasAddedInformation,
                        hasRemovedAttendee,
                        getNumOfAttendees(),
                        isEditBooking
                    )
                }
                ParticipantType.GUEST -> {
                    Mixpanel.getInstance().addGuest(hasAddedInformation, hasRemovedAttendee, getNumOfAttendees(), isEditBooking)
                }
                else -> {

                }
            }
            updateParticipantList()
        }
    }

    private fun showUnsavedChangeDialog() {
        val title: String =
            resources.getString(R.string.edit_profile_unsaved_changes)
        val message: String =
            resources.getString(R.string.edit_profile_you_are_leaving_without_saving)
        val positiveBtnTitle: String =
            resources.getString(R.string.button_discard)
        val negativeBtnTitle: String =
            resources.getString(R.string.button_cancel)

        val genericDialogView = GenericDialogView(this, title, message)

        val alertDialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveBtnTitle, null)
            .setNegativeButton(negativeBtnTitle, null)
            .setView(genericDialogView)
            .show()

        // Listeners are set after show() so each button dismisses itself; discard closes the
        // screen without saving, so the local edits are lost.
        val discardButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        discardButton.setOnClickListener {
            Mixpanel.getInstance().discardChanges(true, isEditBooking)
            alertDialog.dismiss()
            finish()
        }

        val cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        cancelButton.setOnClickListener {
            Mixpanel.getInstance().discardChanges(false, isEditBooking)
            alertDialog.dismiss()
        }
    }

    /**
     * Returns the header controller that matches the edit mode chosen in onCreate.
     */
    protected fun getBookingController(): BookingHeaderController {
        return if (isEditBooking) {
            EditBookingHeaderController.getInstance()
        } else {
            BookingHeaderController.getInstance()
        }
    }

    override fun onBackPressed() {
        // The flag is set by subclasses when they add or delete a row; without it, back leaves at
        // once.
        if (hasUnsavedChange) {
            showUnsavedChangeDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun showPrompt(title: String, message: String) {
        val arguments = Bundle()
        arguments.putString("title", title)
        arguments.putString("message", message)
        val dialog = GenericDialog()
        dialog.arguments = arguments
        // Passes the activity itself as the dialog callback, so its responses come back to this
        // screen.
        dialog.setCallback(this)
        dialog.show(supportFragmentManager, localClassName)
    }
}
