/*
 * Fills in BookingConfirmFragment's hooks for a day office. constructBookingInfo hides the pricing
 * and policy parts of the shared layout and builds an attendee section in code, while the pricing
 * hooks stay empty. Attendees are read from one of two singleton controllers: the edit-booking one
 * when isEditingBooking() is true, and the new-booking one otherwise. The section is redrawn from
 * that controller on every resume and after each removal. bookNow and updateBooking both lead to
 * openBookingSummary, which passes the resource, remarks and flags on as intent extras.
 */
package com.rentetia.tec.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.BookingParticipantListController
import com.rentetia.tec.controllers.EditBookingParticipantListController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.ui.activities.AddGuestActivity
import com.rentetia.tec.ui.activities.AddParticipantBaseActivity.ParticipantType
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.BookingDayOfficeSummaryActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.CoworkingAvailabilityStatusBarView
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AppUtils

/**
 * The day office detail step of the day office booking (ResourceDetailActivity). It shows the
 * office, its date and time, its features and the attendees: the organiser, the TEC members and the
 * guests held by the participant list controller. Guests are added on AddGuestActivity and removed
 * here. Confirm (or Update, when an existing day office booking is edited) goes on to the booking
 * summary, BookingDayOfficeSummaryActivity, with the special requests as booking remarks; the
 * summary prices, creates or updates the booking. Its result comes back to ResourceDetailActivity
 * under request 12 (RESULT_OK closes the booking flow, 1004 asks for a new guest count).
 */
class BookingConfirmDayOfficeFragment : BookingConfirmFragment() {

    /**
     * Null until constructAttendeeSection runs. Until then, updateAttendeeList does nothing.
     */
    private var attendeesLayout: LinearLayout? = null

    /**
     * Called on any instance, it builds and returns a new fragment and leaves the receiver
     * untouched. msg is stored as a Serializable under BOOKING_FRAGMENT. Null resourceItem or
     * dayOfficeBooking values are stored as null parcelables.
     */
    fun newInstance(
        msg: String,
        resourceItem: ResourceItem? = null,
        dayOfficeBooking: DayOfficeBooking? = null,
        isBookAgain: Boolean
    ): BookingConfirmFragment {
        val fragment = BookingConfirmDayOfficeFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable("EXTRA_RESOURCE_ITEM", resourceItem)
        bundle.putParcelable("EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE", dayOfficeBooking)
        bundle.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        fragment.arguments = bundle
        return fragment
    }

    override fun onResume() {
        super.onResume()
        // Guests added on AddGuestActivity are in the controller when this screen comes back.
        updateAttendeeList()
    }

    override fun constructBookingInfo() {
        // Every requireView call here throws IllegalStateException if the fragment's view does not
        // exist yet or has been destroyed.
        requireView().findViewById<BoldTextView>(R.id.resourceDateTimeRowView).text =
            resources.getString(R.string.booking_date_n_time)

        // Pricing is worked out on the summary step, which also shows the cancellation policy.
        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourcePriceRowView).visibility = View.GONE
        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourceIncludedVCRowView).visibility = View.GONE
        requireView().findViewById<CoworkingAvailabilityStatusBarView>(R.id.resourceAvailabilityStatusBar).visibility = View.GONE
        requireView().findViewById<BoldTextView>(R.id.resourceViewEntitlement).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.bookingConfirmReadPolicyLayout).visibility = View.GONE
        // The special requests field is the only input on this screen. openBookingSummary sends
        // its text as the booking remarks.
        requireView().findViewById<LinearLayout>(R.id.specialRequestLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.meetingRoomConfirmationFooterLayout).visibility = View.VISIBLE
        // No total is known before the summary step prices the booking.
        requireView().findViewById<BoldTextView>(R.id.bookingDurationAndPriceTextView).visibility = View.GONE

        // An existing booking starts with its remarks in the special requests field.
        if (dayOfficeBooking != null) {
            // A non-null bookingRemarks wins over the booking's saved specialInstructions. With
            // neither, the field is set to an empty string.
            val remarks = bookingRemarks ?: dayOfficeBooking?.specialInstructions
            requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).setText(remarks ?: "")
        }

        // Runs after the visibility changes above, so its container is shown and filled last.
        constructAttendeeSection()
    }

    private fun constructAttendeeSection() {
        val context = requireContext()
        val container = requireView().findViewById<LinearLayout>(R.id.seatingListContainerLayout)
        // Clearing first means a second call replaces the section instead of stacking another one.
        container.removeAllViews()
        container.visibility = View.VISIBLE

        val separator = View(context)
        // Added to a vertical LinearLayout with default params, the separator spans the
        // container's width. minimumHeight makes it 1dp tall.
        separator.minimumHeight = AppUtils.dpToPx(1F, context).toInt()
        separator.setBackgroundColor(ContextCompat.getColor(context, R.color.common_gray))
        container.addView(separator)

        val heading = BoldTextView(context)
        heading.setPadding(0, AppUtils.dpToPx(14F, context).toInt(), 0, 0)
        heading.text = resources.getString(R.string.day_office_attendees)
        heading.setTextColor(ContextCompat.getColor(context, R.color.black))
        heading.textSize = 14F
        container.addView(heading)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        container.addView(layout)
        // Kept so that updateAttendeeList redraws only the names, leaving the heading and the add
        // button in place.
        attendeesLayout = layout

        val addGuestButton = CustomButton(context)
        addGuestButton.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // With no background, the button reads as a blue text link.
        addGuestButton.background = null
        addGuestButton.setTextColor(ContextCompat.getColor(context, R.color.main_blue))
        addGuestButton.text = resources.getString(R.string.day_office_add_guest)
        addGuestButton.textSize = 14F
        addGuestButton.setSafeOnClickListener {
            val intent = Intent(activity, AddGuestActivity::class.java)
            // AddParticipantBaseActivity works on the edit-booking participant list when this
            // extra is present.
            intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", dayOfficeBooking as Parcelable?)
            // The activity is started without a request code, so no result is returned to this
            // fragment.
            startActivity(intent)
        }
        container.addView(addGuestButton)

        // Fills the list once now; later redraws come from onResume and removeParticipant.
        updateAttendeeList()
    }

    private fun updateAttendeeList() {
        // Both guards make this a no-op before the section exists or after the fragment has lost
        // its context.
        val layout = attendeesLayout ?: return
        val context = context ?: return
        // The list is rebuilt from scratch each time, so additions and removals show without
        // tracking individual rows.
        layout.removeAllViews()

        addLabel(layout, resources.getString(R.string.day_office_organiser), true)
        // With no user or no name, an empty row appears under the organiser heading. The organiser
        // has no remove link.
        addLabel(layout, UserController.getInstance().user?.userName ?: "", false)

        // The member and guest sections appear only when they have entries. For example, two
        // guests and no members give the organiser heading and name, then the guest heading and
        // two guest rows.
        val tecMembers = getParticipantList(ParticipantType.TEC_MEMBER)
        if (tecMembers.isNotEmpty()) {
            addLabel(layout, resources.getString(R.string.day_office_tec_member), true)
            for (participant in tecMembers) {
                addParticipantRow(layout, participant, ParticipantType.TEC_MEMBER)
            }
        }

        val guests = getParticipantList(ParticipantType.GUEST)
        if (guests.isNotEmpty()) {
            addLabel(layout, resources.getString(R.string.day_office_guest), true)
            for (participant in guests) {
                addParticipantRow(layout, participant, ParticipantType.GUEST)
            }
        }
    }

    private fun addLabel(layout: LinearLayout, text: String, isHeading: Boolean) {
        val context = requireContext()
        // Headings use the bold view with 14dp of top padding; plain rows use the regular view
        // without padding.
        val textView = if (isHeading) BoldTextView(context) else RegularTextView(context)
        if (isHeading) {
            textView.setPadding(0, AppUtils.dpToPx(14F, context).toInt(), 0, 0)
        }
        textView.text = text
        textView.setTextColor(ContextCompat.getColor(context, R.color.black))
        textView.textSize = 14F
        layout.addView(textView)
    }

    private fun addParticipantRow(layout: LinearLayout, participant: BookingParticipant, participantType: ParticipantType) {
        val context = requireContext()
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL

        val name = RegularTextView(context)
        name.text = participant.fullName
        name.setTextColor(ContextCompat.getColor(context, R.color.black))
        name.textSize = 14F
        // Zero width with weight 1 gives the name all the width the remove link leaves, so long
        // names wrap instead of pushing the link off screen.
        name.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        row.addView(name)

        val remove = RegularTextView(context)
        remove.text = resources.getString(R.string.day_office_remove)
        remove.setTextColor(ContextCompat.getColor(context, R.color.red))
        remove.textSize = 14F
        // The start padding separates the link from the name, and the vertical padding enlarges
        // the tap area.
        remove.setPadding(AppUtils.dpToPx(10F, context).toInt(), AppUtils.dpToPx(5F, context).toInt(), 0, AppUtils.dpToPx(5F, context).toInt())
        // Captures this row's participant and type, so a tap removes that entry.
        remove.setOnClickListener {
            removeParticipant(participant, participantType)
        }
        row.addView(remove)

        layout.addView(row)
    }

    private fun removeParticipant(participant: BookingParticipant, participantType: ParticipantType) {
        // Any type other than GUEST is reported to Mixpanel as a TEC member.
        val attendeeType = if (participantType == ParticipantType.GUEST) Mixpanel.AttendeeType.Guest else Mixpanel.AttendeeType.TECMember
        Mixpanel.getInstance().removeDayOfficeAttendeeFromDetailScreen(attendeeType, isEditingBooking())

        // Works on a copy of the full list of all types, which is then written back whole through
        // updateItemList.
        val participantList = getParticipantList()
        // Removes the first element equal to participant under BookingParticipant's equals. If no
        // element is equal, the list is written back unchanged.
        participantList.remove(participant)
        // The same isEditingBooking() test used by getParticipantList picks the controller, so
        // reads and writes go to the same list.
        if (isEditingBooking()) {
            EditBookingParticipantListController.getInstance().updateItemList(participantList)
        } else {
            BookingParticipantListController.getInstance().updateItemList(participantList)
        }
        updateAttendeeList()
    }

    /**
     * Returns a fresh ArrayList, so changes reach the controller only through updateItemList.
     */
    private fun getParticipantList(): ArrayList<BookingParticipant> {
        return if (isEditingBooking())
            ArrayList(EditBookingParticipantListController.getInstance().getParticipantList())
        else
            ArrayList(BookingParticipantListController.getInstance().getParticipantList())
    }

    /**
     * Also returns a copy, holding only the participants of the given type.
     */
    private fun getParticipantList(participantType: ParticipantType): ArrayList<BookingParticipant> {
        return if (isEditingBooking())
            ArrayList(EditBookingParticipantListController.getInstance().getParticipantList(participantType))
        else
            ArrayList(BookingParticipantListController.getInstance().getParticipantList(participantType))
    }

    /**
     * Opens the booking summary, which creates the booking (or, when editing, updates it). It is
     * started from the activity with request 12, so ResourceDetailActivity receives the result.
     */
    private fun openBookingSummary() {
        // Read at the moment of the tap, so the latest text is sent. An empty field gives an empty
        // string.
        val remarks = requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).text.toString()

        val intent = Intent(activity, BookingDayOfficeSummaryActivity::class.java)
        // The casts select putExtra's Parcelable overload; null values go in as null extras.
        intent.putExtra(BookingDayOfficeSummaryActivity.EXTRA_RESOURCE_ITEM, resourceItem as Parcelable?)
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS, remarks)
        intent.putExtra("EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE", dayOfficeBooking as Parcelable?)
        // This screen always marks the resource as available.
        intent.putExtra(BookingDayOfficeSummaryActivity.EXTRA_IS_AVAILABLE, true)
        intent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        // Starting from the activity rather than the fragment delivers the result to the
        // activity's onActivityResult with the request code unchanged. A null activity skips the
        // call.
        activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
    }

    /**
     * Creating a new booking and updating one both only open the summary; no request is sent from
     * this screen.
     */
    override fun bookNow() {
        openBookingSummary()
    }

    override fun updateBooking() {
        openBookingSummary()
    }

    /**
     * The price comes from the summary step (getDayOfficeBookingPricing).
     */
    override fun fetchResourcePricings() {
    }

    /**
     * Left empty, so no pricing request is made from this screen.
     */
    override fun getPricingsByResourceId(
        profileId: String,
        roomCode: String,
        isVCBooking: Boolean,
        startDate: String,
        endDate: String
    ) {
    }

    override fun getResourceName(): String {
        // Blank when there is no resource item or no day office availability.
        return resourceItem?.dayOfficeAvailability?.getCategoryName(requireActivity()) ?: ""
    }

    override fun getLocation(): String {
        return resourceItem?.dayOfficeAvailability?.centreAddress ?: ""
    }

    override fun getSeatNumber(): String {
        // With no resource item, or a null seat number, the line falls back to the guests plural
        // for a quantity of 1.
        return resourceItem?.getSeatNumber(requireContext())
            ?: resources.getQuantityString(R.plurals.guests, 1, 1)
    }

    override fun getAmenities(): List<String> {
        // Copying into a new list means adding "windows" below never changes the availability's
        // own list.
        val amenities = ArrayList(resourceItem?.dayOfficeAvailability?.amenities ?: listOf())
        // A day office with windows lists "windows" among its features, as on the summary.
        if (resourceItem?.dayOfficeAvailability?.hasWindows == true && !amenities.contains("windows")) {
            amenities.add("windows")
        }
        return amenities
    }

    override fun getAmenitiesTitleText(): String {
        // Titles the amenities list with the coworking features string.
        return resources.getString(R.string.coworking_features)
    }
}
