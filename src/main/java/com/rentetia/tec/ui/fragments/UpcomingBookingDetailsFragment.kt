/*
 * Shows the details of one booking of one of three kinds: a meeting-room Booking, a
 * CoworkingBooking or a DayOfficeBooking, chosen by which newInstance overload built the argument
 * bundle. onViewCreated reads the arguments into fields and fills the shared layout from whichever
 * booking is present. Meeting-room data comes from the local TecDatabase and coworking data from
 * the parcel itself, while day-office data is fetched from ApiController and drawn by
 * updateDayOfficeBookingDetails. addListener then wires the action buttons to dialogs that edit,
 * delete or extend the booking or add it to the calendar. The delete and extend flows need the
 * host to be BookingDetailActivity, which they set to RESULT_OK and finish on success.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.analytic.Mixpanel.AddToCalendarLocation
import com.rentetia.tec.analytic.Mixpanel.BookingResourceType
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.activities.AddParticipantBaseActivity
import com.rentetia.tec.ui.activities.BookingDetailActivity
import com.rentetia.tec.ui.activities.EditBookingActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.SignageDisplayActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingDetailsPricingView
import com.rentetia.tec.ui.customviews.BookingDetailsSignageDisplaySectionView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.CustomLinearLayout
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.fragments.adapters.AmenitiesAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.NumberUtils
import com.rentetia.tec.utils.SharedPrefUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_upcoming_booking_details.view.*
import retrofit2.HttpException
import java.text.ParseException
import java.util.Calendar
import java.util.Date

/**
 * The layout comes from getLayoutId and initView binds its views. onViewCreated and every handler
 * read the lateinit view fields below, so initView must have run before any of them, or the first
 * access throws UninitializedPropertyAccessException.
 */
class UpcomingBookingDetailsFragment : BaseFragment() {

    private lateinit var photoSlider: SliderLayout
    private lateinit var photoSliderIndicator: PagerIndicator
    private lateinit var photoImageView: ImageView
    private lateinit var imageProgressBar: ProgressBar
    private lateinit var bookingResourceNameTextView: TextView
    private lateinit var bookingSeatNumberRowView: BookingDetailsSmallRowInfoView
    private lateinit var bookingPriceRowView: BookingDetailsSmallRowInfoView
    private lateinit var bookingLocationRowView: BookingDetailsSmallRowInfoView
    private lateinit var bookingIncludedVCRowView: BookingDetailsSmallRowInfoView
    private lateinit var bookingDateRowView: BookingDetailsSmallRowInfoView
    private lateinit var bookingTimeRowView: BookingDetailsSmallRowInfoView
    private lateinit var bookingSpecialRequestTextView: TextView
    private lateinit var bookingSpecialRequestLayout: LinearLayout
    private lateinit var bookingAddToCalendarButton: BoldTextView
    private lateinit var bookingConfirmReadPolicyButton: BoldTextView
    private lateinit var bookingAmenitiesRecyclerView: RecyclerView
    private lateinit var signageDisplayLayout: LinearLayout
    private lateinit var bookingAmenitiesLayout: LinearLayout
    private lateinit var cancellationPolicyLayout: LinearLayout
    private lateinit var bookingDurationAndPriceTextView: TextView

    private lateinit var ctaButtonLayout: LinearLayout
    private lateinit var deleteBookingButton: CustomLinearLayout
    private lateinit var editBookingButton: CustomLinearLayout
    private lateinit var extendBookingButton: CustomLinearLayout

    /**
     * Parcel read from EXTRA_CENTRE. It feeds the analytics fields of extendBooking, the
     * cancellation text choice and the calendar event title.
     */
    private var centre: Centre? = null
    /**
     * Not passed in; looked up from TecDatabase by the booking's roomId. Being non-null is what
     * turns on the meeting-room photo, pricing and amenities section and the MeetingRoom analytics
     * type.
     */
    private var meetingRoom: MeetingRoom? = null
    /**
     * Set only when the fragment was built with the coworking overload. Its coworkingBookingId is
     * what routes a confirmed delete to deleteCoworkingBooking.
     */
    internal var coworkingBooking: CoworkingBooking? = null
    /**
     * First holds the parcel from the arguments, then the server copy once
     * getDayOfficeBookingDetails succeeds. Edit, delete and calendar actions therefore use
     * whichever copy is current when the user taps.
     */
    internal var dayOfficeBooking: DayOfficeBooking? = null
    /**
     * Meeting-room booking. Being null is how the later handlers tell coworking and day-office
     * screens apart from meeting-room ones.
     */
    private var booking: Booking? = null
    /**
     * Hides the calendar, cancellation and action buttons in every branch. For meeting rooms it is
     * checked after isBookingNow, so a booking that is still running shows the extend button even
     * when this flag is true.
     */
    private var isPastBooking = false

    /**
     * The four overloads share the bundle keys that onViewCreated reads back. A key renamed on one
     * side only leaves that value null, and the screen then shows nothing for it.
     */
    fun newInstance(
        msg: String,
        resourceDetails: Resource?,
        booking: Booking?,
        centre: Centre?,
        isPastBooking: Boolean
    ): UpcomingBookingDetailsFragment {
        val fragment = UpcomingBookingDetailsFragment()
        val bundle = Bundle()
        bundle.putParcelable("EXTRA_RESOURCE_DETAILS", resourceDetails)
        bundle.putParcelable("EXTRA_BOOKING", booking)
        bundle.putParcelable("EXTRA_CENTRE", centre)
        bundle.putBoolean("EXTRA_IS_PAST_BOOKING", isPastBooking)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Same bundle as the Resource overload; only the declared type of resourceDetails differs.
     */
    fun newInstance(
        msg: String,
        resourceDetails: MeetingRoom?,
        booking: Booking?,
        centre: Centre?,
        isPastBooking: Boolean
    ): UpcomingBookingDetailsFragment {
        val fragment = UpcomingBookingDetailsFragment()
        val bundle = Bundle()
        bundle.putParcelable("EXTRA_RESOURCE_DETAILS", resourceDetails)
        bundle.putParcelable("EXTRA_BOOKING", booking)
        bundle.putParcelable("EXTRA_CENTRE", centre)
        bundle.putBoolean("EXTRA_IS_PAST_BOOKING", isPastBooking)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Puts no EXTRA_BOOKING, so in onViewCreated only the coworking branch runs.
     */
    fun newInstance(
        msg: String,
        coworkingBooking: CoworkingBooking?,
        centre: Centre?,
        isPastBooking: Boolean
    ): UpcomingBookingDetailsFragment {
        val fragment = UpcomingBookingDetailsFragment()
        val bundle = Bundle()
        bundle.putParcelable("EXTRA_COWORKING_BOOKING", coworkingBooking)
        bundle.putParcelable("EXTRA_CENTRE", centre)
        bundle.putBoolean("EXTRA_IS_PAST_BOOKING", isPastBooking)
        fragment.arguments = bundle
        return fragment
    }


    /**
     * Carries only a summary: onViewCreated uses its bookingId to fetch the full booking before
     * anything is drawn.
     */
    fun newInstance(
        msg: String,
        dayOfficeBooking: DayOfficeBooking?,
        centre: Centre?,
        isPastBooking: Boolean
    ): UpcomingBookingDetailsFragment {
        val fragment = UpcomingBookingDetailsFragment()
        val bundle = Bundle()
        bundle.putParcelable("EXTRA_DAYOFFICE_BOOKING", dayOfficeBooking)
        bundle.putParcelable("EXTRA_CENTRE", centre)
        bundle.putBoolean("EXTRA_IS_PAST_BOOKING", isPastBooking)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * Binds every view field the rest of the fragment uses. Views reached through the synthetic
     * requireView() accessors, such as bookingDetailContainer and pricingSchemeLayout, are not
     * bound here.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        photoSlider = view.findViewById(R.id.product_detail_slider)
        photoSliderIndicator = view.findViewById(R.id.custom_indicator)
        photoImageView = view.findViewById(R.id.product_image)
        imageProgressBar = view.findViewById(R.id.image_progress_bar)
        bookingResourceNameTextView = view.findViewById(R.id.bookingResourceNameTextView)
        bookingSeatNumberRowView = view.findViewById(R.id.bookingSeatNumberRowView)
        bookingPriceRowView = view.findViewById(R.id.bookingPriceRowView)
        bookingLocationRowView = view.findViewById(R.id.bookingLocationRowView)
        bookingIncludedVCRowView = view.findViewById(R.id.bookingIncludedVCRowView)
        bookingDateRowView = view.findViewById(R.id.bookingDateRowView)
        bookingTimeRowView = view.findViewById(R.id.bookingTimeRowView)
        bookingAmenitiesLayout = view.findViewById(R.id.bookingAmenitiesLayout)
        bookingAmenitiesRecyclerView = view.findViewById(R.id.bookingAmenitiesRecyclerView)
        cancellationPolicyLayout = view.findViewById(R.id.cancellationPolicyLayout)
        bookingConfirmReadPolicyButton = view.findViewById(R.id.bookingConfirmReadPolicyButton)
        bookingSpecialRequestLayout = view.findViewById(R.id.bookingSpecialRequestLayout)
        bookingSpecialRequestTextView = view.findViewById(R.id.bookingSpecialRequestTextView)
        bookingDurationAndPriceTextView = view.findViewById(R.id.bookingDurationAndPriceTextView)
        bookingAddToCalendarButton = view.findViewById(R.id.bookingAddToCalendarButton)
        signageDisplayLayout = view.findViewById(R.id.signageDisplayLayout)
        ctaButtonLayout = view.findViewById(R.id.ctaButtonLayout)
        deleteBookingButton = view.findViewById(R.id.deleteBookingButton)
        editBookingButton = view.findViewById(R.id.editBookingButton)
        extendBookingButton = view.findViewById(R.id.extendBookingButton)
    }

    /**
     * Each booking kind has its own let block, and at most one of them normally has data. The
     * meeting-room block may set meetingRoom, which in turn enables the second block. addListener
     * runs last and unconditionally, so the buttons are live even before a day-office response
     * arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        booking = arguments?.getParcelable("EXTRA_BOOKING") as Booking?
        coworkingBooking = arguments?.getParcelable("EXTRA_COWORKING_BOOKING")
        dayOfficeBooking = arguments?.getParcelable("EXTRA_DAYOFFICE_BOOKING")
        centre = arguments?.getParcelable("EXTRA_CENTRE")
        // getBoolean already returns false for a missing key; the elvis only covers a null
        // arguments bundle.
        isPastBooking = arguments?.getBoolean("EXTRA_IS_PAST_BOOKING") ?: false

        // The container stays hidden until some branch fills it. In the day-office case it is only
        // revealed in the API success callback, so it remains invisible if that call fails.
        requireView().bookingDetailContainer.visibility = View.INVISIBLE

        booking?.let {
            requireView().bookingDetailContainer.visibility = View.VISIBLE
            // If no room matches roomId, meetingRoom stays null, the meeting-room block below is
            // skipped, and the seat, price and location rows keep the "-" placeholders set further
            // down.
            meetingRoom = TecDatabase.getInstance().getMeetingRoomByRoomCode(it.roomId)
            // Must run after isPastBooking and booking are assigned above, because it reads both
            // to decide which action buttons to show.
            initBookingDetailLayout()
            val formatter = DateUtils.getApiFormatWithHours(requireActivity())
            var startDate = Date()
            var endDate = Date()
            // Only a NullPointerException is caught. In that case both dates stay at the moment of
            // construction, so the rows show today's date and a zero-length time range.
            try {
                startDate = formatter.parse(booking?.startDate)
                endDate = formatter.parse(booking?.endDate)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            var date = ""
            if (startDate != null) {
                date = DateUtils.getGeneralLongFormat(requireActivity()).format(startDate) ?: ""
            }
            bookingDateRowView.setValue(R.drawable.ic_date_small, date)
            // Reads the user's clock preference under the "is_24" key, defaulting to 12-hour when
            // it was never saved.
            val is24HourFormat = SharedPrefUtils.getBoolean("is_24", false)
            // upcoming_time_format takes two arguments, the start and the end hour strings, in
            // that order.
            val time = String.format(
                getString(R.string.upcoming_time_format),
                DateUtils.getHourString(requireActivity(), startDate, is24HourFormat!!),
                DateUtils.getHourString(requireActivity(), endDate, is24HourFormat)
            )
            bookingTimeRowView.setValue(R.drawable.ic_time_small, time)

            var clientRemarks = booking?.clientRemarks
            bookingSpecialRequestTextView.text = clientRemarks
            // The special-request block is shown only when the remarks are neither null nor empty.
            bookingSpecialRequestLayout.visibility =
                if (clientRemarks.isNullOrEmpty()) View.GONE else View.VISIBLE

            val videoConferenceString =
                resources.getString(R.string.includes_video_conference)
            bookingIncludedVCRowView.setValue(R.drawable.ic_video_conference_small, videoConferenceString)
            // The video-conference row text is always set, but it is visible only for VC bookings.
            bookingIncludedVCRowView.visibility =
                if (it.isVcBooking) View.VISIBLE else View.GONE

            // Placeholders for a room that cannot be found. The meetingRoom block overwrites all
            // three rows when it runs.
            bookingPriceRowView.setValue(R.drawable.ic_dollars_small, "-")
            bookingSeatNumberRowView.setValue(R.drawable.person_small, "-")
            bookingLocationRowView.setValue(R.drawable.ic_location_small, "-")

            // Runs after initBookingDetailLayout, so a paid booking hides the edit button even
            // when that method made it visible.
            if(it.paymentStatus == "Paid"){
                editBookingButton.visibility = View.GONE
            }
        }

        meetingRoom?.let {
            // initPhotoSlider dereferences meetingRoom.photoUrls with !!, so a room stored without
            // a photo list fails here.
            initPhotoSlider()

            val meetingRoomName = AssetUtils.getMeetingRoomName(requireContext(), meetingRoom!!)
            val numOfSeats =
                resources.getString(R.string.booking_num_of_seats_meeting_room, meetingRoom?.capacity.toString())
            bookingResourceNameTextView.text = meetingRoomName

            // Meeting rooms are matched to their centre group by the new centre code. The
            // coworking branch uses the old code instead.
            val centreGroup =
                TecDatabase.getInstance().getCentreGroupByNewCentreCode(meetingRoom!!.newCentreCode)
            val locationString =
                centreGroup?.getDisplayAddress(LocaleManager.getLocale(requireContext().resources)) ?: ""
            bookingLocationRowView.setValue(R.drawable.ic_location_small, locationString)

            // An empty currency code makes updateTotalPriceAndDurationTextView drop the price part
            // entirely.
            val currencyCode = centreGroup?.currencyIsoCode ?: ""
            val totalPrice = booking?.finalPrice

            updateBookingHourlyRate(currencyCode, totalPrice)

            updateTotalPriceAndDurationTextView(currencyCode, totalPrice)

            bookingSeatNumberRowView.setValue(R.drawable.person_small, numOfSeats)

            // Two-column grid of amenity names. The coworking and day-office paths configure the
            // same RecyclerView the same way.
            val layoutManager = GridLayoutManager(activity, 2)
            bookingAmenitiesRecyclerView.setHasFixedSize(true)
            bookingAmenitiesRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            bookingAmenitiesRecyclerView!!.layoutManager = layoutManager

            // The amenities section is shown only for a non-empty list; a null or empty list hides
            // the whole block, including its header.
            if (meetingRoom != null && meetingRoom?.amenities != null && meetingRoom?.amenities?.isNotEmpty()!!) {
                val amenitiesAdapter = AmenitiesAdapter()
                // The amenities are copied into a fresh ArrayList before being handed to the
                // adapter.
                val list = ArrayList<String>()
                meetingRoom!!.amenities?.let { amenities ->
                    for (item in amenities) {
                        list.add(item)
                    }
                }

                amenitiesAdapter.setDataList(list)
                bookingAmenitiesRecyclerView.adapter = amenitiesAdapter
                requireView().amenitiesHeaderTextView.text =
                    resources.getText(R.string.booking_amenities)

                bookingAmenitiesLayout.visibility = View.VISIBLE
            } else {
                bookingAmenitiesLayout.visibility = View.GONE
            }


            // The signage card only reacts to its notes link, which opens the dialog that can jump
            // to the signage settings screen.
            val signageDisplayView = BookingDetailsSignageDisplaySectionView(
                requireContext(),
                object : BookingDetailsSignageDisplaySectionView.BookingDetailsItemViewListener {
                    override fun onItemClicked() {
                        // card not clickable
                    }

                    override fun onNotesClicked() {
                        showSignageDisplayNotesDialog()
                    }

                })

            // An empty string is passed when the booking has no signage display text.
            signageDisplayView.updateInfoText(booking?.signageDisplay ?: "")

            val pricingView = BookingDetailsPricingView(
                requireContext(),
                object : BookingDetailsPricingView.BookingDetailsPricingViewListener {
                    override fun onNotesClicked() {
                        showPricingNotesDialog()
                    }
                }
            )

            val bookingDetails =
                resources.getString(R.string.booking_details)
            pricingView.setDetailTitle(bookingDetails)

            // The local copy lets the non-null smart cast hold for the setPricing call below,
            // which the mutable field would not allow.
            val bookingNow = booking
            if (bookingNow != null) {
                val duration = DateUtils.getFormattedDuration(
                    requireActivity(),
                    booking?.startDate ?: "",
                    booking?.endDate ?: ""
                )
                // Counts as paid only when both fields match. For example, status "Pending" with
                // paymentStatus "Paid" gives false, so setPayByWho receives true.
                val isPaymentPaid = booking?.status == "Confirmed" && booking?.paymentStatus == "Paid"
                pricingView.setPayByWho(!isPaymentPaid)

                pricingView.setPricing(bookingNow, currencyCode, duration)
            }

            val paymentSection = getString(R.string.booking_payment_method)
            // A second signage-section view reused as the payment block. It gets no listener, and
            // its deleteButton serves as the payment status badge rather than a delete action.
            val paymentSectionView =
                BookingDetailsSignageDisplaySectionView(
                    requireContext(),
                    null
                )
            paymentSectionView.updateTitleText(paymentSection)

            if (booking != null) {
                // The badge starts hidden and is shown only when getPaymentStatus returns non-null
                // text.
                paymentSectionView.deleteButton.visibility = View.GONE
                booking!!.getStatus(this)?.let { status ->
                    paymentSectionView.updateInfoText(status)
                }

                booking!!.getPaymentStatus(this)?.let { status ->
                    paymentSectionView.deleteButton.visibility = View.VISIBLE
                    paymentSectionView.deleteButton.text = status

                    // Colours the badge by the raw paymentStatus. Any value other than "Failed",
                    // "Paid" or "Pending" keeps the view's default colour.
                    when (booking!!.paymentStatus) {
                        "Failed" -> paymentSectionView.deleteButton.setTextColor(
                            resources.getColor(R.color.red)
                        )
                        "Paid" -> paymentSectionView.deleteButton.setTextColor(
                            resources.getColor(R.color.confirmation_green)
                        )
                        "Pending" -> paymentSectionView.deleteButton.setTextColor(
                            resources.getColor(R.color.tab_normal_state)
                        )
                    }
                }
            }

            // Meeting rooms show their price through the pricing view added below, not through
            // this summary layout.
            requireView().bookingTotalPriceAndDurationLayout.visibility = View.GONE

            signageDisplayLayout.visibility = View.VISIBLE
            // The three sections are appended in this order, so they stack as signage, then
            // pricing, then payment.
            signageDisplayLayout.addView(signageDisplayView)
            signageDisplayLayout.addView(pricingView)
            signageDisplayLayout.addView(paymentSectionView)
        }

        // Built entirely from the parcelled coworking booking plus a local centre-group lookup,
        // with no network call.
        coworkingBooking?.let {
            requireView().bookingDetailContainer.visibility = View.VISIBLE

            photoImageView.visibility = View.VISIBLE
            // The bundled art drawable stays visible as a placeholder until, and unless, Picasso
            // delivers the photo.
            photoImageView.setImageResource(R.drawable.art)
            var openSpacePhotoUrl = it.photoUrl
            // Percent-encodes spaces only, so "a b.jpg" is requested as "a%20b.jpg"; no other
            // characters are escaped.
            openSpacePhotoUrl = openSpacePhotoUrl?.replace(" ", "%20")
            if (openSpacePhotoUrl != null && !openSpacePhotoUrl.isEmpty()) {
                imageProgressBar.visibility = View.VISIBLE
                // Both Picasso callbacks only hide the spinner, so the spinner disappears whether
                // the load succeeds or fails.
                Picasso.with(requireActivity()).load(openSpacePhotoUrl).into(photoImageView, object : Callback {
                    override fun onSuccess() {
                        imageProgressBar.visibility = View.GONE
                    }

                    override fun onError() {
                        imageProgressBar.visibility = View.GONE
                    }
                })
            }

            val centreGroup =
                TecDatabase.getInstance().getCentreGroupByOldCentreCode(it.centreCode ?: "")
            val centreName = centreGroup?.getDisplayName(LocaleManager.getLocale(resources))
            bookingResourceNameTextView.text = centreName

            val formatter = DateUtils.getApiFormatWithHours(requireActivity())
            var date = Date()
            try {
                // As in the meeting-room branch, only a NullPointerException is caught, and the
                // date then falls back to now.
                date = formatter.parse(coworkingBooking?.date)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            var dateStr = DateUtils.getGeneralLongFormat(requireActivity())?.format(date) ?: ""
            bookingDateRowView.setValue(R.drawable.ic_date_small, dateStr)

            // Replaces the centre-group display name set a few lines above with the name carried
            // in the booking itself.
            bookingResourceNameTextView.text = it.centreName

            // Coworking is always shown as a single guest, using the plural resource with a count
            // of 1.
            var seatNumberStr = resources.getQuantityString(R.plurals.guests, 1, 1)
            bookingSeatNumberRowView.setValue(R.drawable.person_small, seatNumberStr)

            // Falls back in order: the group's localised address, then the booking's own
            // centreAddress, then an empty string.
            val locationString = centreGroup?.getDisplayAddress(LocaleManager.getLocale(resources))
                ?: it.centreAddress ?: ""
            bookingLocationRowView.setValue(R.drawable.ic_location_small, locationString)

            // Time, price, calendar, VC, cancellation policy and special request have no coworking
            // data, so those rows are hidden.
            bookingTimeRowView.visibility = View.GONE
            bookingPriceRowView.visibility = View.GONE
            bookingAddToCalendarButton.visibility = View.GONE
            bookingIncludedVCRowView.visibility = View.GONE
            cancellationPolicyLayout.visibility = View.GONE
            bookingSpecialRequestLayout.visibility = View.GONE

            requireView().bookingTotalPriceAndDurationLayout.visibility = View.GONE

            if (it.amenities != null && it.amenities!!.isNotEmpty()) {
                val amenitiesAdapter = AmenitiesAdapter()
                val list = java.util.ArrayList<String>()
                it.amenities?.let { amenities ->
                    for (item in amenities) {
                        list.add(item)
                    }
                }

                amenitiesAdapter.setDataList(list)

                val layoutManager = GridLayoutManager(activity, 2)
                bookingAmenitiesRecyclerView.setHasFixedSize(true)
                bookingAmenitiesRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                bookingAmenitiesRecyclerView!!.layoutManager = layoutManager
                bookingAmenitiesRecyclerView.adapter = amenitiesAdapter
                requireView().amenitiesHeaderTextView.text =
                    resources.getText(R.string.coworking_features)

                bookingAmenitiesLayout.visibility = View.VISIBLE
            } else {
                bookingAmenitiesLayout.visibility = View.GONE
            }

            // Coworking can only be deleted, and only while it is not past; edit and extend are
            // never offered.
            deleteBookingButton.visibility = if (isPastBooking) View.GONE else View.VISIBLE
            editBookingButton.visibility = View.GONE
            extendBookingButton.visibility = View.GONE
        }

        dayOfficeBooking?.let {
            // Only the bookingId of the parcelled booking is used. Everything shown comes from the
            // fetched response.
            ApiController.getInstance().getDayOfficeBookingDetails(it.bookingId, object :
                ApiCallback<DayOfficeBooking> {
                override fun success(response: DayOfficeBooking?) {
                    updateDayOfficeBookingDetails(response)
                    requireView().bookingDetailContainer.visibility = View.VISIBLE
                }

                // A failed fetch does nothing, so the container stays invisible and no error is
                // shown.
                override fun failure(apiError: ApiError?) {

                }

            })
        }

        addListener()
    }

    /**
     * Draws the fetched day-office booking into the shared layout and replaces the field first, so
     * later handlers use the server copy. A null response clears the field and draws nothing,
     * which also leaves the delete and edit handlers with no day-office id to act on.
     */
    private fun updateDayOfficeBookingDetails(dayOfficeBooking: DayOfficeBooking?) {
        this.dayOfficeBooking = dayOfficeBooking
        dayOfficeBooking?.let { it ->
            photoImageView.visibility = View.VISIBLE
            photoImageView.setImageResource(R.drawable.art)
            var imageUrl = it.imageUrl
            imageUrl = imageUrl?.replace(" ", "%20")
            if (!imageUrl.isNullOrEmpty()) {
                imageProgressBar.visibility = View.VISIBLE
                // The image is requested only while the fragment is attached to an activity.
                activity?.let {
                    Picasso.with(it).load(imageUrl)
                        .into(photoImageView, object : Callback {
                            override fun onSuccess() {
                                imageProgressBar.visibility = View.GONE
                            }

                            override fun onError() {
                                imageProgressBar.visibility = View.GONE
                                // Unlike the coworking path, an error explicitly resets the image
                                // to the placeholder art.
                                photoImageView.setImageResource(R.drawable.art)
                            }
                        })
                }
            }

            // A missing category name becomes "", which getCategoryName and getCategoryDesc both
            // treat as the Small category.
            var name = dayOfficeBooking.dayOfficeCategoryName
            if (name == null) {
                name = ""
            }
            val categoryName = getCategoryName(name)
            bookingResourceNameTextView.text = categoryName

            val formatter = DateUtils.getApiFormatWithHours(requireActivity())
            var startDate = Date()
            var endDate = Date()
            // Both NullPointerException and ParseException are caught. Each leaves that date at
            // the current time.
            try {
                startDate = formatter.parse(dayOfficeBooking.startDateString)
                endDate = formatter.parse(dayOfficeBooking.endDateString)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            var date = DateUtils.getGeneralLongFormat(requireActivity())?.format(startDate) ?: ""
            bookingDateRowView.setValue(R.drawable.ic_date_small, date)

            val is24HourFormat = SharedPrefUtils.getBoolean("is_24", false)
            val time = String.format(
                getString(R.string.upcoming_time_format),
                DateUtils.getHourString(requireActivity(), startDate, is24HourFormat!!),
                DateUtils.getHourString(requireActivity(), endDate, is24HourFormat)
            )
            bookingTimeRowView.setValue(R.drawable.ic_time_small, time)

            // The seat row shows a capacity band derived from the category, for example "Medium"
            // gives the booking_num_of_seats text with "4-6 ".
            var desc = getCategoryDesc(name)
            bookingSeatNumberRowView.setValue(R.drawable.person_small, desc)

            // Without a centre code the location row keeps whatever text the layout already had.
            dayOfficeBooking.centreCode?.let {
                val centre = TecDatabase.getInstance().getCentreByCentreCodeV2(it)
                // Starts with the centre's own address but is replaced by the group address
                // whenever the centre is found. A found centre with no matching group therefore
                // shows "".
                var locationString = centre?.address?.formattedFullAddress ?: ""
                var centreName = centre?.centreName
                if (centre != null) {
                    val centreGroup =
                        TecDatabase.getInstance().getCentreGroupByNewCentreCode(centre.centreCode!!)
                    locationString =
                        centreGroup?.getDisplayAddress(LocaleManager.getLocale(resources)) ?: ""
                }
                bookingLocationRowView.setValue(R.drawable.ic_location_small, locationString)
            }

            var clientRemarks = dayOfficeBooking.specialInstructions ?: ""
            bookingSpecialRequestTextView.text = clientRemarks
            // The value is already non-null here, so only an empty string hides the block.
            bookingSpecialRequestLayout.visibility =
                if (clientRemarks.isNullOrEmpty()) View.GONE else View.VISIBLE


            // The attendee section is built in code. It always holds the attendee label, the
            // organiser label and the organiser name, with member and guest blocks added only when
            // their lists are non-empty.
            val guestLayout = LinearLayout(requireContext())
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // Converts 16dp side margins and 10dp vertical margins to pixels for the current
            // screen density.
            val marginLeftRight: Int = AppUtils.dpToPx(16f, requireContext()).toInt()
            val marginTopBottom: Int = AppUtils.dpToPx(10f, requireContext()).toInt()
            params.setMargins(marginLeftRight, marginTopBottom, marginLeftRight, marginTopBottom)
            guestLayout.layoutParams = params
            guestLayout.orientation = LinearLayout.VERTICAL

            val divider = View(requireContext())
            // A one-dp grey line that is added above the attendee block in the seating container.
            divider.minimumHeight = AppUtils.dpToPx(1f, requireContext()).toInt()
            divider.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.common_gray
                )
            )

            val attendeeLabel = BoldTextView(requireContext())
            attendeeLabel.setPadding(0, AppUtils.dpToPx(14f, requireContext()).toInt(), 0, 0)
            attendeeLabel.text = resources.getString(R.string.day_office_attendees)
            attendeeLabel.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            )
            attendeeLabel.setTextSize(14.0f)

            val organiserText = BoldTextView(requireContext())
            organiserText.setPadding(0, AppUtils.dpToPx(14f, requireContext()).toInt(), 0, 0)
            organiserText.text = resources.getString(R.string.day_office_organiser)
            organiserText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            )
            organiserText.setTextSize(14.0f)

            val organiserName = RegularTextView(requireContext())
            organiserName.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            )
            // The organiser's name comes from the pricing summary; with no summary or organiser,
            // the text is null and the view is empty.
            organiserName.text = dayOfficeBooking?.pricingSummary?.organizer?.name
            organiserName.setTextSize(14.0f)

            guestLayout.addView(attendeeLabel)
            guestLayout.addView(organiserText)
            guestLayout.addView(organiserName)

            var memberList = dayOfficeBooking!!.members
            if (memberList != null && !memberList.isEmpty()) {
                val tecMemberText = BoldTextView(requireContext())
                tecMemberText.setPadding(0, AppUtils.dpToPx(14f, requireContext()).toInt(), 0, 0)
                tecMemberText.text = resources.getString(R.string.day_office_tec_member)
                tecMemberText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
                tecMemberText.setTextSize(14.0f)

                val memberListText = RegularTextView(requireContext())
                memberListText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
                memberListText.setTextSize(14.0f)

                // Names are joined by newlines with none after the last one, so ["A", "B"] gives
                // "A\nB".
                val memberBuilder = StringBuilder()
                memberList.forEachIndexed { index, member ->
                    memberBuilder.append(member.fullName.toString())
                    if (index < memberList.size - 1) {
                        memberBuilder.append("\n")
                    }
                }

                memberListText.text = memberBuilder.toString()

                guestLayout.addView(tecMemberText)
                guestLayout.addView(memberListText)
            }

            var guestList = dayOfficeBooking.guests
            if (guestList != null && !guestList.isEmpty()) {
                val guestText = BoldTextView(requireContext())
                guestText.setPadding(0, AppUtils.dpToPx(14f, requireContext()).toInt(), 0, 0)
                guestText.text = resources.getString(R.string.day_office_guest)
                guestText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
                guestText.setTextSize(14.0f)

                val guestListText = RegularTextView(requireContext())
                guestListText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
                guestListText.setTextSize(14.0f)

                val guestBuilder = StringBuilder()
                // Same joining rule as the member list, one guest per line.
                guestList.forEachIndexed { index, guest ->
                    guestBuilder.append(guest.fullName.toString())
                    if (index < guestList.size - 1) {
                        guestBuilder.append("\n")
                    }
                }

                guestListText.text = guestBuilder.toString()

                guestLayout.addView(guestText)
                guestLayout.addView(guestListText)
            }

            // Each successful fetch appends another divider and attendee block to this container.
            requireView().seatingListContainerLayout.visibility = View.VISIBLE

            requireView().seatingListContainerLayout.addView(divider)
            requireView().seatingListContainerLayout.addView(guestLayout)

            val pricingView = BookingDetailsPricingView(
                requireContext(),
                true, object : BookingDetailsPricingView.BookingDetailsPricingViewListener {
                    override fun onNotesClicked() {
                        showPricingNotesDialog()
                    }
                }

            )
            // The pricing section is added and shown only when the booking has a pricing summary.
            dayOfficeBooking?.pricingSummary?.let {
                // This falls back to the user's currency code when the centre or its country is
                // not found. The !! below fails only if that fallback is null too.
                var currencyCode = getResourceItemCurrencyCode(dayOfficeBooking?.centreCode)
                pricingView.setPricing(currencyCode!!, it)

                requireView().pricingSchemeLayout.addView(pricingView)

                requireView().pricingSchemeLayout.visibility = View.VISIBLE
            }

            // Day offices have no amenity list of their own; an external view is shown as a single
            // "Windows" feature under the coworking_features header.
            if (dayOfficeBooking.hasExternalView) {
                val amenitiesAdapter = AmenitiesAdapter()
                val list = java.util.ArrayList<String>()
                list.add("Windows")

                amenitiesAdapter.setDataList(list)

                val layoutManager = GridLayoutManager(activity, 2)
                bookingAmenitiesRecyclerView.setHasFixedSize(true)
                bookingAmenitiesRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                bookingAmenitiesRecyclerView!!.layoutManager = layoutManager
                bookingAmenitiesRecyclerView.adapter = amenitiesAdapter
                requireView().amenitiesHeaderTextView.text =
                    resources.getText(R.string.coworking_features)

                bookingAmenitiesLayout.visibility = View.VISIBLE
            } else {
                bookingAmenitiesLayout.visibility = View.GONE
            }

            // Re-shows the time row because the layout may have been set up by another branch.
            bookingTimeRowView.visibility = View.VISIBLE
            bookingPriceRowView.visibility = View.GONE
            bookingIncludedVCRowView.visibility = View.GONE

            requireView().bookingTotalPriceAndDurationLayout.visibility = View.GONE

            bookingAddToCalendarButton.visibility = if (isPastBooking) View.GONE else View.VISIBLE
            cancellationPolicyLayout.visibility = if (isPastBooking) View.GONE else View.VISIBLE

            // Only an explicit isEditable == false hides delete and edit; a null value counts as
            // editable.
            deleteBookingButton.visibility =
                if (isPastBooking || dayOfficeBooking?.isEditable == false) View.GONE else View.VISIBLE
            editBookingButton.visibility =
                if (isPastBooking || dayOfficeBooking?.isEditable == false) View.GONE else View.VISIBLE
            extendBookingButton.visibility = View.GONE
        }
    }

    /**
     * Explains the day-office entitlement. The dialog is not cancelable, so only its OK button,
     * whose click listener dismisses it, closes it.
     */
    private fun showPricingNotesDialog() {
        val positiveButtonTitle = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.day_office_entitlement)
        val message = resources.getString(R.string.day_office_entitlement_remark)
        val dialog = MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(positiveButtonTitle, null)
            .setNegativeButton(null, null)
            .setCancelable(false)
            .setView(
                GenericDialogView(
                    requireActivity(),
                    title,
                    message
                )
            )
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
        }
    }
    /**
     * The titles are crossed over: the positive button is labelled button_settings and the
     * negative one button_cancel. The click handlers below follow the buttons, not the variable
     * names.
     */
    private fun showSignageDisplayNotesDialog() {
        val positiveButtonTitle = resources.getString(R.string.button_cancel)
        val negativeButtonTitle = resources.getString(R.string.button_settings)
        val title = resources.getString(R.string.profile_signage_display)
        val message = resources.getString(R.string.profile_signage_display_notes)
        val dialog = MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(negativeButtonTitle, null)
            .setNegativeButton(positiveButtonTitle, null)
            .setCancelable(false)
            .setView(
                GenericDialogView(
                    requireActivity(),
                    title,
                    message
                )
            )
            .show()

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            dialog.dismiss()
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The host activity is finished before the signage settings screen is launched, so the
            // result of request 5001 cannot return to this fragment.
            activity?.finish()

            val intent = Intent(requireActivity(), SignageDisplayActivity::class.java)
            val userProfile = UserController.getInstance().userProfile
            intent.putExtra("signageDisplayType", userProfile?.signageDisplayType)
            intent.putExtra("signageDisplay", userProfile?.signageDisplay)
            startActivityForResult(intent, 5001)
        }
    }

    /**
     * Resolves the currency from centre code to centre to country default currency. A null or
     * unknown code, or a country without a default, falls back to the user's currencyCode, which
     * may itself be null.
     */
    private fun getResourceItemCurrencyCode(centreCode: String?): String? {
        val centre = centreCode?.let { TecDatabase.getInstance().getCentreByCentreCodeV2(it) }
        val country = centre?.let { TecDatabase.getInstance().getCountryByCountryCodeV2(it.countryCode) }
        val currencyCode =
            country?.defaultCurrencyCode ?: UserController.getInstance().currencyCode
        return currencyCode
    }

    private fun getParticipantList(participantType: AddParticipantBaseActivity.ParticipantType) = ArrayList<BookingParticipant>()

    /**
     * Maps the category to a localised label; any value other than Medium or Large, including "",
     * shows the Small label.
     */
    private fun getCategoryName(categoryName: String): String {
        return when (categoryName) {
            "Small" -> resources.getString(R.string.day_office_small)
            "Medium" -> resources.getString(R.string.day_office_medium)
            "Large" -> resources.getString(R.string.day_office_large)
            else -> resources.getString(R.string.day_office_small)
        }
    }

    /**
     * Same fallback as getCategoryName: anything other than Medium or Large gets the "1-3 " band.
     */
    private fun getCategoryDesc(categoryName: String): String {
        return when (categoryName) {
            "Small" -> resources.getString(R.string.booking_num_of_seats, "1-3 ")
            "Medium" -> resources.getString(R.string.booking_num_of_seats, "4-6 ")
            "Large" -> resources.getString(R.string.booking_num_of_seats, "7+ ")
            else -> resources.getString(R.string.booking_num_of_seats, "1-3 ")
        }
    }

    /**
     * Divides the final price by the value from DateUtils.getDurationInFloat. For example, a total
     * of 120.0 over a duration of 2.0 gives 60.0, rendered as currency code, space, formatted
     * number, space, booking_per_hour. With no total price the row keeps its "-" placeholder.
     */
    private fun updateBookingHourlyRate(currencyCode: String, totalPrice: Double?) {
        totalPrice?.let { totalPriceValue ->
            val startDate = booking?.startDate ?: ""
            val endDate = booking?.endDate ?: ""
            var duration: Float? = null
            context?.let { context ->
                duration = DateUtils.getDurationInFloat(context, startDate, endDate)
            }
            // With no attached context the duration stays null, so price is null and formatFloat
            // receives null.
            val price = duration?.let { totalPriceValue / it }

            var priceString = currencyCode
            priceString += " "
            priceString += NumberUtils.formatFloat(currencyCode, price)
            priceString += " "
            priceString += resources.getString(R.string.booking_per_hour)

            bookingPriceRowView.setValue(R.drawable.ic_dollars_small, priceString)
        }
    }

    /**
     * Builds the "duration | price" summary. An empty currency drops the price, giving "duration |
     * ". The currency is joined to the number with no space, so USD and 50 read as USD followed
     * directly by formatFloat's output.
     */
    private fun updateTotalPriceAndDurationTextView(currency: String, totalPrice: Double?) {
        val startDate = booking?.startDate ?: ""
        val endDate = booking?.endDate ?: ""
        val duration = DateUtils.getFormattedDuration(requireActivity(), startDate, endDate)

        var newPriceString =
            if (currency.isNotEmpty()) currency + NumberUtils.formatFloat(
                currency,
                totalPrice
            )
            else ""

        var durationAndPriceString = duration + " | " + newPriceString

        bookingDurationAndPriceTextView.text = durationAndPriceString
    }

    /**
     * Chooses the meeting-room action buttons. An ongoing booking offers only extend. A past one
     * offers nothing. An upcoming one offers delete, plus edit only when isEditable is true.
     */
    private fun initBookingDetailLayout() {
        bookingAddToCalendarButton.visibility = if (isPastBooking) View.GONE else View.VISIBLE

        cancellationPolicyLayout.visibility = if (isPastBooking) View.GONE else View.VISIBLE

        // Ongoing is tested first, so a booking marked past but still running still gets the
        // extend button.
        if (isBookingNow()) {
            extendBookingButton.visibility = View.VISIBLE
            editBookingButton.visibility = View.GONE
            deleteBookingButton.visibility = View.GONE
        } else if (isPastBooking) {
            extendBookingButton.visibility = View.GONE
            editBookingButton.visibility = View.GONE
            deleteBookingButton.visibility = View.GONE
        } else {
            extendBookingButton.visibility = View.GONE
            deleteBookingButton.visibility = View.VISIBLE
            editBookingButton.visibility = if (booking?.isEditable == true) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sizes the photo area to a 3:2 box across the screen width (1080px wide gives 720px tall) and
     * loads the room photos. Two or more photos use the slider; exactly one is loaded straight
     * into photoImageView; none hides both.
     */
    private fun initPhotoSlider() {
        val display = activity?.windowManager?.defaultDisplay
        val size = Point()
        display?.getSize(size)

        val width = size.x
        val params = photoSlider.layoutParams
        params.height = (width / 1.5f).toInt()
        photoSlider.layoutParams = params
        // The same LayoutParams instance is given to the slider and the single image, so both
        // share the computed height.
        photoImageView.layoutParams = params

        photoSlider.invalidate()
        // Auto-cycling is stopped, so slides change only when the user swipes.
        photoSlider.stopAutoCycle()

        val photoUrlList = meetingRoom!!.photoUrls!!
        val photoUrlListSize = photoUrlList.size
        // Slides are added for every photo even when the slider itself is hidden below because
        // there is only one photo.
        for (i in 0 until photoUrlListSize) {
            val sliderView = DefaultSliderView(activity)
            photoSlider.addSlider(sliderView)

            var photoUrl = meetingRoom?.photoUrls?.get(i)
            // Only spaces are percent-encoded before the URL is handed to the slider view.
            photoUrl = photoUrl?.replace(" ", "%20")
            sliderView.image(photoUrl)
        }

        val indicatorParams = photoSliderIndicator.layoutParams
        // The indicator is 30 pixels shorter than the slider, so a 720px slider gets a 690px
        // indicator.
        indicatorParams.height = params.height - 30
        photoSliderIndicator.layoutParams = indicatorParams
        photoSlider.setCustomIndicator(photoSliderIndicator)
        if (photoUrlList.size > 0) {
            photoSlider.setCurrentPosition(0)
        }

        // The slider and its indicator are used only when there is more than one photo.
        if (photoUrlList.size > 1) {
            photoSlider.visibility = View.VISIBLE
            photoSliderIndicator.visibility = View.VISIBLE
            photoImageView.visibility = View.GONE
            imageProgressBar.visibility = View.GONE
        } else {
            photoSliderIndicator.visibility = View.GONE
            photoSlider.visibility = View.GONE
            if (photoUrlList.size > 0) {
                imageProgressBar.visibility = View.VISIBLE
                photoImageView.visibility = View.VISIBLE
                val photoUrl = photoUrlList[0]?.replace(" ", "%20")
                Picasso.with(requireActivity()).load(photoUrl).into(photoImageView, object : Callback {
                    override fun onSuccess() {
                        imageProgressBar.visibility = View.GONE
                    }

                    override fun onError() {
                        imageProgressBar.visibility = View.GONE
                    }
                })

            } else {
                imageProgressBar.visibility = View.GONE
                photoImageView.visibility = View.GONE
            }
        }
    }

    /**
     * Wires the five action buttons. Their visibility is decided by the branches in onViewCreated,
     * and these handlers branch on which booking field is set.
     */
    private fun addListener() {
        bookingAddToCalendarButton.setSafeOnClickListener {
            addToCalendar()
        }

        bookingConfirmReadPolicyButton.setSafeOnClickListener {
            showBookingPolicyDialog()
        }

        editBookingButton.setSafeOnClickListener {
            editBooking()
        }

        deleteBookingButton.setSafeOnClickListener {
            // Only meeting-room bookings carry paymentStatus. For coworking and day-office screens
            // booking is null, so the confirm dialog always opens.
            if (booking?.paymentStatus == "Paid") {
                showCannotDeleteBookingDialog()
            } else {
                showConfirmDeleteBookingDialog()
            }
        }

        extendBookingButton.setSafeOnClickListener {
            // A paid meeting-room booking cannot be extended and gets an explanatory dialog
            // instead of the confirm step.
            if (booking?.paymentStatus == "Paid") {
                showCannotExtendDialog()
            } else {
                showConfirmExtendBookingDialog()
            }
        }
    }

    /**
     * Reuses the booking_cannot_be_cancel_title title for the extend refusal message.
     */
    private fun showCannotExtendDialog() {
        val positiveButtonTitle = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.booking_cannot_be_cancel_title)
        val message = resources.getString(R.string.booking_cannot_be_extended)
        val dialog = MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(positiveButtonTitle, null)
            .setCancelable(true)
            .setView(
                GenericDialogView(
                    requireActivity(),
                    title,
                    message
                )
            )
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Confirming dismisses the dialog before starting the extension, so the progress indicator is
     * not hidden behind it.
     */
    private fun showConfirmExtendBookingDialog() {
        val title = resources.getString(R.string.extend_booking_title)
        val message = resources.getString(R.string.extend_booking_message)

        val dialog = MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(resources.getString(R.string.button_confirm), null)
            .setNegativeButton(resources.getString(R.string.button_cancel), null)
            .setCancelable(true)
            .setView(
                GenericDialogView(
                    requireActivity(),
                    title,
                    message
                )
            )
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            extendBooking()
        }
    }

    /**
     * Pushes the end of an ongoing meeting-room booking 30 minutes later through the API. It does
     * nothing unless booking and its id are present and the host is BookingDetailActivity.
     */
    private fun extendBooking() {
        val bookingId = booking?.bookingId
        if (bookingId != null && booking != null) {
            if (activity is BookingDetailActivity) {
                (activity as BookingDetailActivity).showProgress(
                    getString(R.string.extend),
                    "extend_booking"
                )

                val meetingRoomName = meetingRoom?.let { AssetUtils.getMeetingRoomName(requireActivity(), it) } ?: ""

                val bookingResourceType = BookingResourceType.MeetingRoom

                // A missing centre looks up city id 0, and an unknown city reports an empty city
                // name to analytics.
                val cityName =
                    TecDatabase.getInstance().getCityByCityId(centre?.cityId ?: 0)
                val homeCentreId = UserController.getInstance().currentClientInfo?.centreId
                val isHomeCentre = homeCentreId == centre?.centreId
                val isVcBooking = booking?.isVcBooking

                val roomId = booking!!.roomId
                val startDate = booking!!.startDate
                val endDate = booking!!.endDate
                // The end date is parsed with the same API format it is written back in, so the
                // new end keeps the server's format.
                val originalEndDate = DateUtils.getApiFormatWithHours(requireActivity()).parse(endDate)
                val clientRemarks = booking!!.clientRemarks

                val calendar: Calendar = Calendar.getInstance()
                calendar.time = originalEndDate
                // Adds exactly 30 minutes, so an end of 10:30 becomes 11:00. The start date is
                // sent unchanged.
                calendar.add(Calendar.MINUTE, 30)
                val newEndDate = DateUtils.getApiFormatWithHours(requireActivity()).format(calendar.time)
                ApiController.getInstance()
                    .extendBooking(
                        bookingId,
                        roomId,
                        startDate,
                        newEndDate,
                        clientRemarks,
                        booking?.getPricingMechanism()
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        (activity as BookingDetailActivity).hideProgress(
                            "extend_booking"
                        )

                        // The !! on startDate and isVcBooking assumes the booking parcel always
                        // carried both.
                        Mixpanel.getInstance().clickBookingExtend(
                            bookingResourceType,
                            meetingRoomName,
                            cityName?.name ?: "",
                            centre?.centreName ?: "",
                            bookingId,
                            startDate!!,
                            newEndDate,
                            isVcBooking!!,
                            isHomeCentre
                        )

                        val positiveButtonTitle = resources.getString(R.string.button_ok)
                        val title = resources.getString(R.string.booking_success_update)
                        val message = resources.getString(R.string.extend_message_ok)
                        val dialog = MaterialAlertDialogBuilder(requireActivity())
                            .setPositiveButton(positiveButtonTitle, null)
                            .setCancelable(false)
                            .setView(
                                GenericDialogView(
                                    requireActivity(),
                                    title,
                                    message
                                )
                            )
                            .show()

                        // The host closes with RESULT_OK only after the user acknowledges the
                        // success dialog, which cannot be cancelled.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            dialog.dismiss()
                            (requireActivity() as BookingDetailActivity).setResult(Activity.RESULT_OK)
                            (requireActivity() as BookingDetailActivity).finish()
                        }
                    },
                        {
                            (requireActivity() as BookingDetailActivity).hideProgress(
                                "extend_booking"
                            )

                            // Non-HTTP failures keep this generic text.
                            var message = getString(R.string.extend_message_fail);
                            if (it is HttpException) {
                                val apiError = ApiError(it.response()?.errorBody());
                                // For the out-of-office-hours error the server message is shown
                                // alone. Any other HTTP error gets extend_message_fail_generic
                                // appended after a space.
                                message = if (apiError.errorCode == ApiError.ERROR_CODE.OngoingBookingCannotRescheduleOutOfOfficeHour) {
                                    apiError.getErrorMessage(requireActivity()).toString()
                                } else {
                                    apiError.getErrorMessage(requireActivity())
                                        .toString() + " " + getString(R.string.extend_message_fail_generic)
                                }
                            }

                            // GenericDialog reads its title and message from these two bundle
                            // keys.
                            val bundle = Bundle()
                            bundle.putString("title", getString(R.string.we_are_sorry))
                            bundle.putString("message", message)
                            val dialog = GenericDialog()
                            dialog.setArguments(bundle)
                            dialog.show(requireActivity().supportFragmentManager, this.javaClass.name)
                        })
            }
        }
    }

    /**
     * Shown instead of the delete confirmation when a meeting-room booking is already paid.
     */
    private fun showCannotDeleteBookingDialog() {
        val positiveButtonTitle = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.dialog_create_booking_error_title)
        val message = resources.getString(R.string.booking_cannot_be_delete)
        val dialog = MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(positiveButtonTitle, null)
            .setCancelable(true)
            .setView(
                GenericDialogView(
                    requireActivity(),
                    title,
                    message
                )
            )
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * The confirmation text depends on which booking is loaded: a coworking id, then a day-office
     * id, then the meeting-room cancellation policy.
     */
    private fun showConfirmDeleteBookingDialog() {
        val positiveButtonTitle = resources.getString(R.string.booking_delete)
        val negativeButtonTitle = resources.getString(R.string.button_cancel)
        val title = resources.getString(R.string.booking_delete_booking)
        var message = ""
        if (coworkingBooking?.coworkingBookingId != null) {
            message = resources.getString(R.string.coworking_booking_cancel)
        } else if (dayOfficeBooking?.bookingId ?: null != null){
            message = resources.getString(R.string.day_office_delete_booking_message)
        } else {
            message = getMeetingRoomCancellationPolicy()
        }
        val dialog = MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(positiveButtonTitle, null)
            .setNegativeButton(negativeButtonTitle, null)
            .setCancelable(true)
            .setView(
                GenericDialogView(
                    requireActivity(),
                    title,
                    message
                )
            )
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            // Deletion follows the same precedence in a different order: meeting-room booking id
            // first, then coworking, then day office. With no id at all, nothing is called.
            if (booking?.bookingId != null) {
                deleteBooking()
            } else {
                // coworking booking deletion
                val coworkingBookingId = coworkingBooking?.coworkingBookingId
                if (coworkingBookingId != null) {
                    deleteCoworkingBooking(coworkingBookingId)
                } else {
                    val dayOfficeBookingId = dayOfficeBooking?.bookingId
                    if (dayOfficeBookingId != null) {
                        deleteDayOfficeBooking(dayOfficeBookingId)
                    }
                }
            }
        }
    }

    /**
     * Staff-only centres reuse the coworking cancellation text. A null centre or a false flag
     * gives the meeting-room policy.
     */
    private fun getMeetingRoomCancellationPolicy(): String {
        return if (centre?.visibleToStaffOnly != true)
            resources.getString(R.string.booking_cancal_booking_policies)
        else
            resources.getString(R.string.coworking_booking_cancel)
    }

    /**
     * All three delete flows share the "cancel_booking" progress tag and close the host with
     * RESULT_OK on success. Each does nothing if the host is not BookingDetailActivity.
     */
    private fun deleteCoworkingBooking(coworkingBookingId: String) {
        if (activity is BookingDetailActivity) {
            (activity as BookingDetailActivity).showProgress(
                getString(R.string.progress_loading),
                "cancel_booking"
            )

            ApiController.getInstance().deleteCoworkingBooking(coworkingBookingId, object : ApiCallback<String> {
                override fun success(response: String?) {
                    (requireActivity() as BookingDetailActivity).hideProgress("cancel_booking")
                    (requireActivity() as BookingDetailActivity).setResult(Activity.RESULT_OK)
                    (requireActivity() as BookingDetailActivity).finish()
                }

                override fun failure(apiError: ApiError?) {
                    (requireActivity() as BookingDetailActivity).hideProgress("cancel_booking")
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.error))
                    // A null error or null message shows an empty body under the error title.
                    bundle.putString("message", apiError?.getErrorMessage(requireActivity()) ?: "")
                    val dialog = GenericDialog()
                    dialog.setArguments(bundle)
                    dialog.show(requireActivity().supportFragmentManager, this.javaClass.name)
                }
            })
        }
    }

    /**
     * Same flow as deleteCoworkingBooking, but against the day-office endpoint.
     */
    private fun deleteDayOfficeBooking(dayOfficeBookingId: String) {
        if (activity is BookingDetailActivity) {
            (activity as BookingDetailActivity).showProgress(
                getString(R.string.progress_loading),
                "cancel_booking"
            )

            ApiController.getInstance().deleteDayOfficeBooking(dayOfficeBookingId, object : ApiCallback<String> {
                override fun success(response: String?) {
                    (requireActivity() as BookingDetailActivity).hideProgress("cancel_booking")
                    (requireActivity() as BookingDetailActivity).setResult(Activity.RESULT_OK)
                    (requireActivity() as BookingDetailActivity).finish()
                }

                override fun failure(apiError: ApiError?) {
                    (requireActivity() as BookingDetailActivity).hideProgress("cancel_booking")
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.error))
                    bundle.putString("message", apiError?.getErrorMessage(requireActivity()) ?: "")
                    val dialog = GenericDialog()
                    dialog.setArguments(bundle)
                    dialog.show(requireActivity().supportFragmentManager, this.javaClass.name)
                }
            })
        }
    }

    /**
     * Also logs the deletion to analytics before closing the host on success.
     */
    private fun deleteBooking() {
        val bookingId = booking?.bookingId
        if (bookingId != null && activity is BookingDetailActivity) {
            (activity as BookingDetailActivity).showProgress(
                getString(R.string.progress_loading),
                "cancel_booking"
            )

            ApiController.getInstance().deleteBooking(bookingId, object : ApiCallback<String> {
                override fun success(response: String?) {
                    // A meeting-room booking whose room was not found in the database is reported
                    // as Coworking.
                    val bookingResourceType =
                        if (meetingRoom != null) BookingResourceType.MeetingRoom else BookingResourceType.Coworking
                    Mixpanel.getInstance().clickDeleteBooking(
                        bookingResourceType,
                        booking?.bookingId.toString(), booking?.status ?: ""
                    )

                    (requireActivity() as BookingDetailActivity).hideProgress("cancel_booking")
                    (requireActivity() as BookingDetailActivity).setResult(Activity.RESULT_OK)
                    (requireActivity() as BookingDetailActivity).finish()
                }

                override fun failure(apiError: ApiError?) {
                    (requireActivity() as BookingDetailActivity).hideProgress("cancel_booking")
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.error))
                    bundle.putString("message", apiError?.getErrorMessage(requireActivity()) ?: "")
                    val dialog = GenericDialog()
                    dialog.setArguments(bundle)
                    dialog.show(requireActivity().supportFragmentManager, this.javaClass.name)
                }
            })
        }
    }

    /**
     * Day offices show one resource string. Other bookings get two titled paragraphs joined with
     * <b> and <br> tags, passed as plain text to GenericDialogView.
     */
    private fun showBookingPolicyDialog() {
        val positiveButtonTitle = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.booking_cancellation_n_rescheduling_policies)
        val message = if (dayOfficeBooking != null) {
            resources.getString(R.string.day_office_cancellation_policy_message)
        } else {
            "<b>" + resources.getString(R.string.finalize_booking_cancellation_message_title_1) + "</b><br>" +
                    resources.getString(R.string.finalize_booking_cancellation_message_1) + "<br><br><b>" +
                    resources.getString(R.string.finalize_booking_cancellation_message_title_2) + "</b><br>" +
                    resources.getString(R.string.finalize_booking_cancellation_message_2) + "<br>"
        }
        val dialog = MaterialAlertDialogBuilder(requireActivity())
            .setPositiveButton(positiveButtonTitle, null)
            .setNegativeButton(null, null)
            .setCancelable(false)
            .setView(
                GenericDialogView(
                    requireActivity(),
                    title,
                    message
                )
            )
            .show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Logs the tap, then opens the system calendar editor through an ACTION_EDIT intent with the
     * event MIME type. Begin and end times are passed in epoch milliseconds, and the event is
     * never all-day.
     */
    private fun addToCalendar() {
        val bookingResourceType = if (meetingRoom != null) BookingResourceType.MeetingRoom else BookingResourceType.DayOffice
        // The meeting-room id is converted to a string; a day-office id is already one. With
        // neither, "" is reported.
        val bookingId = booking?.bookingId?.toString() ?: dayOfficeBooking?.bookingId ?: ""
        Mixpanel.getInstance().clickAddToCalendar(bookingResourceType, bookingId, AddToCalendarLocation.Reservations)

        val formatter = DateUtils.getApiFormatWithHours(requireContext())

        var startDate = Date()
        var endDate = Date()
        try {
            // Meeting-room dates come from startDate/endDate; day-office dates come from
            // startTime/endTime, not the startDateString fields used for display.
            booking?.let {
                startDate = formatter.parse(it.startDate)
                endDate = formatter.parse(it.endDate)
            } ?: kotlin.run {
                dayOfficeBooking?.let {
                    startDate = formatter.parse(it.startTime)
                    endDate = formatter.parse(it.endTime)
                } ?: kotlin.run {
                    startDate = Date()
                    endDate = Date()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            startDate = Date()
            endDate = Date()
        }

        val intent = Intent(Intent.ACTION_EDIT).apply {
            type = "vnd.android.cursor.item/event"
            putExtra("beginTime", startDate.time)
            putExtra("allDay", false)
            putExtra("endTime", endDate.time)
            putExtra("title", getEventTitle())
            putExtra("eventLocation", getEventLocation())
        }
        startActivity(intent)
    }

    /**
     * Builds "type: place room". For a meeting room this is the booking_meeting_room label, the
     * centre's full address and the room name. For a day office it is the day_office label, the
     * centre name and a trailing space.
     */
    private fun getEventTitle(): String {
        var resourceType = ""
        if (booking != null) {
            resourceType = resources.getString(R.string.booking_meeting_room)
        } else if (dayOfficeBooking != null) {
            resourceType = resources.getString(R.string.day_office)
        }

        // When centre is set, its formatted full address is used as the title's place text, not
        // its name.
        val centreName = if (centre != null) {
            centre?.address?.formattedFullAddress
        } else {
            dayOfficeBooking?.centreCode?.let {
                TecDatabase.getInstance().getCentreByCentreCodeV2(it)?.centreName ?: ""
            } ?: ""
        }

        var meetingRoomName = ""
        meetingRoom?.let {
            meetingRoomName = AssetUtils.getMeetingRoomName(requireActivity(), it) ?: ""
        }

        return resourceType + ": " + centreName + " " + meetingRoomName
    }

    /**
     * Only day-office events get a location. For a meeting-room booking this returns "".
     */
    private fun getEventLocation(): String {
        var location = ""
        if (booking == null) {
            dayOfficeBooking?.let {
                it.centreCode?.let {
                    location = TecDatabase.getInstance().getCentreByCentreCodeV2(it)?.address?.formattedFullAddress ?: ""
                }
            }
        }

        return location
    }

    /**
     * The edit screen is launched from the host activity with
     * MainActivity.FINALIZE_BOOKING_REQUEST, so its result is delivered to the activity rather
     * than to this fragment's onActivityResult. If both bookings are set, two edit screens open.
     */
    private fun editBooking() {
        booking?.let {
            Mixpanel.getInstance().clickEditBooking(BookingResourceType.MeetingRoom, it.bookingId.toString(), it.status ?: "")

            val intent = Intent(requireActivity(), EditBookingActivity::class.java).apply {
                putExtra("EXTRA_BOOKING", booking)
            }
            activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
        }

        dayOfficeBooking?.let {
            Mixpanel.getInstance().clickEditBooking(BookingResourceType.DayOffice, it.bookingId ?: "", it.status ?: "")

            val intent = Intent(requireActivity(), EditBookingActivity::class.java).apply {
                putExtra("EXTRA_DAYOFFICE_BOOKING", dayOfficeBooking)
            }
            activity?.startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
        }
    }

    /**
     * True only strictly between start and end, so a booking is not ongoing at exactly its start
     * time. Both dates must be present; if either fails to parse, the booking is reported as not
     * ongoing.
     */
    private fun isBookingNow(): Boolean {
        val formatter = DateUtils.getApiFormatWithHours(requireActivity())

        var startDate: Date? = null
        var endDate: Date? = null
        try {
            // Only ParseException is caught here, unlike the NullPointerException catch used in
            // onViewCreated.
            startDate = formatter.parse(booking?.startDate)
            endDate = formatter.parse(booking?.endDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val now = Date()
        return (startDate != null && endDate != null && now.time > startDate.time && now.time < endDate.time)
    }

    /**
     * The synthetic view accessors imported at the top (bookingDetailContainer,
     * seatingListContainerLayout, pricingSchemeLayout and others) come from this same layout.
     */
    override fun getLayoutId() = R.layout.activity_upcoming_booking_details

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
