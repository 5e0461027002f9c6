/*
 * Abstract base fragment for the booking confirmation screen: it shows a resource's photos, name,
 * seats, location, video-conference flag, amenities, date, time and a duration-and-price line,
 * then hands the confirm tap to a subclass. Subclasses supply the resource text and the pricing
 * and booking calls through abstract hooks. initView binds the lateinit views. onViewCreated reads
 * the fragment arguments, fills the views, calls constructBookingInfo, shows a zero-price summary
 * and then calls fetchResourcePricings. updateResourcePricing and updateConfirmationTextView
 * redraw the price and total, and the shared string fields keep those texts for the summary
 * getters. Whether a booking argument is present picks edit mode, which picks the header
 * controller and the confirm action.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MyEntitlementsActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingConfirmationDialogView
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.CoworkingEntitlementView
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.HeaderTextView
import com.rentetia.tec.ui.fragments.adapters.AmenitiesAdapter
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.NumberUtils
import com.rentetia.tec.utils.SharedPrefUtils
import io.reactivex.disposables.Disposable
import java.text.ParseException
import java.util.Date

/**
 * Holds the shared views and the price and date text state; subclasses own the resource-specific
 * data and the network calls.
 */
abstract class BookingConfirmFragment : BaseFragment() {

    /**
     * Tag string kept here for subclasses to use.
     */
    protected val BOOKING_FRAGMENT = "BOOKING_FRAGMENT"

    /**
     * Bound in initView; being lateinit, reading any of these before initView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resourceSeatNumberRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourcePriceRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceLocationRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceIncludedVCRowView: BookingDetailsSmallRowInfoView
    private lateinit var resourceDateRowView: BookingDetailsRowInfoView
    private lateinit var resourceTimeRowView: BookingDetailsRowInfoView
    private lateinit var bookingConfirmReadPolicyButton: BoldTextView
    private lateinit var resourceAmenitiesRecyclerView: RecyclerView
    private lateinit var specialRequestsEditText: TextInputEditText
    private lateinit var amenitiesLayout: LinearLayout
    private lateinit var specialRequestLayout: LinearLayout

    /**
     * Read from the fragment arguments in onViewCreated; a non-null booking or dayOfficeBooking
     * switches the screen into edit mode.
     */
    protected var resourceItem: ResourceItem? = null
    protected var booking: Booking? = null
    protected var dayOfficeBooking: DayOfficeBooking? = null

    /**
     * Taken from the arguments with a default of false, for subclasses to act on.
     */
    protected var isBookAgain = false
    /**
     * Slot where subclasses can keep a pending request's subscription.
     */
    protected var apiResponse: Disposable? = null

    /**
     * Long-format text of the start date, set in onViewCreated and joined with bookingTime by
     * getBookingDateTime.
     */
    protected var bookingDate: String = ""

    /**
     * Start–end time range text, built from the upcoming_time_format string resource.
     */
    protected var bookingTime: String = ""

    /**
     * Pre-discount hourly rate text; updateResourcePricing sets it to null when the initial and
     * final hourly rates match, so the price row shows a single rate.
     */
    protected var originalHourRateStr: String? = ""

    /**
     * Discounted hourly rate text, written by updateResourcePricing.
     */
    protected var finalHourRateStr: String = ""

    /**
     * Currency plus formatted total, or empty when no currency is known; written by
     * updateConfirmationTextView and returned by getTotalPrice.
     */
    protected var totalPriceStr: String = ""

    /**
     * Currency code of the most recent pricing passed to updateResourcePricing.
     */
    protected var currencyCode: String? = null

    /**
     * Remarks passed in under the acknowledgment screen's remarks key, null when absent.
     */
    protected var bookingRemarks: String? = null

    protected var centreEntitlementHashMap: HashMap<String, List<Entitlement>> = HashMap()
    /**
     * Passed to CoworkingEntitlementView each time the entitlement dialog opens, so the dialog
     * shows whatever the list holds at the moment of the tap.
     */
    protected var entitlementItemList: ArrayList<EntitlementItem> = ArrayList()

    protected var centre: Centre? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_resource_details
    }

    /**
     * Resource-specific text hooks, each read once while onViewCreated fills the header rows.
     */
    abstract fun getResourceName(): String
    abstract fun getLocation(): String
    /**
     * A null or empty result hides the whole amenities section.
     */
    abstract fun getAmenities(): List<String>?
    abstract fun getAmenitiesTitleText(): String
    abstract fun getSeatNumber(): String
    /**
     * Called last in setup, after the zero-price summary has been drawn.
     */
    abstract fun fetchResourcePricings()
    /**
     * Called before any price is shown, after the date and time fields are set.
     */
    abstract fun constructBookingInfo()
    /**
     * Receives the profile id, room code, video-conference flag and the API-format start and end
     * strings of the booking duration.
     */
    abstract fun getPricingsByResourceId(
        profileId: String,
        roomCode: String,
        isVCBooking: Boolean,
        startDate: String,
        endDate: String
    )
    /**
     * The confirm button calls bookNow when creating a booking and updateBooking when editing one.
     */
    abstract fun bookNow()
    abstract fun updateBooking()

    /**
     * Binds every lateinit view field from the inflated layout.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        resourceSeatNumberRowView = view.findViewById(R.id.resourceSeatNumberRowView)
        resourcePriceRowView = view.findViewById(R.id.resourcePriceRowView)
        resourceLocationRowView = view.findViewById(R.id.resourceLocationRowView)
        resourceIncludedVCRowView = view.findViewById(R.id.resourceIncludedVCRowView)
        resourceDateRowView = view.findViewById(R.id.resourceDateRowView)
        resourceTimeRowView = view.findViewById(R.id.resourceTimeRowView)
        bookingConfirmReadPolicyButton = view.findViewById(R.id.bookingConfirmReadPolicyButton)
        resourceAmenitiesRecyclerView = view.findViewById(R.id.resourceAmenitiesRecyclerView)
        specialRequestsEditText = view.findViewById(R.id.specialRequestsEditText)
        amenitiesLayout = view.findViewById(R.id.amenitiesLayout)
        specialRequestLayout = view.findViewById(R.id.specialRequestLayout)
    }

    /**
     * Order matters: the arguments must be read before initPhotoSlider uses resourceItem, and the
     * date and time fields must be set before constructBookingInfo and the price calls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments leave these null (and isBookAgain false), which also means create mode
        // rather than edit mode.
        resourceItem = arguments?.getParcelable<ResourceItem>("EXTRA_RESOURCE_ITEM")
        booking = arguments?.getParcelable<Booking>("EXTRA_EDIT_BOOKING_RESOURCE")
        dayOfficeBooking = arguments?.getParcelable<DayOfficeBooking>("EXTRA_EDIT_DAY_OFFICE_BOOKING_RESOURCE")
        isBookAgain = arguments?.getBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN) ?: false
        bookingRemarks = arguments?.getString(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS)

        // Sizes the photo area and picks slider, single image or nothing, based on how many photo
        // URLs the resource has.
        initPhotoSlider()

        requireView().findViewById<HeaderTextView>(R.id.resourceNameTextView).text = getResourceName()
        resourceSeatNumberRowView.setValue(R.drawable.ic_person_small, getSeatNumber())
        // The price row starts blank and is filled later by updateResourcePricing.
        resourcePriceRowView.setValue(R.drawable.ic_dollars_small, "")
        resourceLocationRowView.setValue(R.drawable.ic_location_small, getLocation())
        resourceIncludedVCRowView.setValue(R.drawable.ic_video_conference_small, resources.getString(R.string.includes_video_conference))
        // Read from the controller for the current mode, so an edited booking uses the edit
        // controller's flag.
        val isVCBooking = getBookingController().isVCBooking
        resourceIncludedVCRowView.visibility = if (isVCBooking) View.VISIBLE else View.GONE

        // attach data to 2 grid list
        val gridLayoutManager = GridLayoutManager(activity, 2)
        // Amenities are shown in a two-column grid that does not scroll on its own.
        resourceAmenitiesRecyclerView.setHasFixedSize(true)
        resourceAmenitiesRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        resourceAmenitiesRecyclerView.layoutManager = gridLayoutManager
        val amenitiesList = getAmenities()
        // The section appears only when there is at least one amenity; the list is copied into an
        // ArrayList for the adapter.
        if (amenitiesList != null && amenitiesList.isNotEmpty()) {
            requireView().findViewById<BoldTextView>(R.id.amenitiesTitleTextView).text = getAmenitiesTitleText()
            val adapter = AmenitiesAdapter()
            adapter.setDataList(ArrayList(amenitiesList))
            resourceAmenitiesRecyclerView.adapter = adapter
            amenitiesLayout.visibility = View.VISIBLE
        } else {
            amenitiesLayout.visibility = View.GONE
        }

        // parse date
        val duration = getBookingController().getDuration(requireActivity())
        val bookingDateTimeFormat = DateUtils.getApiFormatWithHours(requireActivity())
        var startDate: Date? = null
        var endDate: Date? = null
        try {
            startDate = bookingDateTimeFormat.parse(duration.start_date)
            endDate = bookingDateTimeFormat.parse(duration.end_date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Stored preference choosing 24-hour times; defaults to 12-hour.
        val is24 = SharedPrefUtils.getBoolean("is_24", false)
        val startTimeStr = DateUtils.getHourString(requireActivity(), startDate, is24)
        val endTimeStr = DateUtils.getHourString(requireActivity(), endDate, is24)

        bookingDate = DateUtils.getGeneralLongFormat(requireActivity()).format(startDate) ?: ""
        resourceDateRowView.setValue(R.drawable.ic_date, bookingDate)

        // Start time goes into the first placeholder and end time into the second; with a pattern
        // like "%1$s - %2$s", 9:00 AM and 11:00 AM would give "9:00 AM - 11:00 AM".
        val formatStr = resources.getString(R.string.upcoming_time_format)
        val formattedTime = String.format(formatStr, startTimeStr, endTimeStr)
        bookingTime = formattedTime
        resourceTimeRowView.setValue(R.drawable.ic_time, bookingTime)

        // prepare booking info
        constructBookingInfo()

        // A null currency becomes empty, so the first summary shows only the duration with no
        // price.
        val currentCurrency = getBookingController().currentCurrency ?: ""
        updateConfirmationTextView(currentCurrency, 0.0)  // display at the first time entrance
        fetchResourcePricings()

        val bookingConfirmButton = requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton)
        // The label reads as an update when editing and as a confirm when creating.
        val resourceText = if (isEditingBooking()) resources.getString(R.string.ordering_update) else resources.getString(R.string.button_confirm)
        bookingConfirmButton.text = resourceText

        addListener()
    }

    /**
     * Wires the three tappable views; all the handlers read the current resourceItem and mode when
     * tapped, not when wired.
     */
    private fun addListener() {
        requireView().findViewById<BoldTextView>(R.id.resourceViewEntitlement).setSafeOnClickListener {
            // A tap does nothing when the resource has no centre code.
            val centerCode = resourceItem?.centreCode
            if (centerCode != null) {
                showEntitlementsDialog(centerCode)
            }
        }

        bookingConfirmReadPolicyButton.setSafeOnClickListener {
            // Logs a read-policy event tagged with the resource type; other types log nothing but
            // still open the policy dialog.
            when (resourceItem?.resourceType) {
                ResourceItem.ResourceItemType.MEETING_ROOM -> {
                    Mixpanel.instance.clickBookingReadPolicy(Mixpanel.BookingResourceType.MeetingRoom, isEditingBooking())
                }
                ResourceItem.ResourceItemType.HOT_DESK -> {
                    Mixpanel.instance.clickBookingReadPolicy(Mixpanel.BookingResourceType.HotDesk, isEditingBooking())
                }
                ResourceItem.ResourceItemType.COWORKING -> {
                    Mixpanel.instance.clickBookingReadPolicy(Mixpanel.BookingResourceType.Coworking, isEditingBooking())
                }
                ResourceItem.ResourceItemType.DAY_OFFICE -> {
                    Mixpanel.instance.clickBookingReadPolicy(Mixpanel.BookingResourceType.DayOffice, isEditingBooking())
                }
                else -> { }
            }
            showBookingPolicyDialog()
        }

        // The mode is checked at tap time, picking updateBooking for edits and bookNow otherwise.
        requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).setSafeOnClickListener {
            if (isEditingBooking()) {
                updateBooking()
            } else {
                bookNow()
            }
        }
    }

    /**
     * Looks up the centre and its city in the local database only to name them in analytics; a
     * missing centre or city gives empty strings.
     */
    private fun showEntitlementsDialog(centerCode: String) {
        val centre = TecDatabase.instance.getCentreByCentreCode(centerCode)
        val centreName = centre?.centreName ?: ""

        var cityName = ""
        if (centre != null) {
            val cityId = centre.cityId
            val city = TecDatabase.instance.getCityByCityId(cityId)
            if (city != null) {
                cityName = city.name ?: ""
            }
        }

        Mixpanel.instance.viewCoworkingSpaceEntitlementsFromDetails(cityName, centreName)

        val buttonOK = resources.getString(R.string.button_ok)
        val buttonViewAllEntitlements = resources.getString(R.string.view_all_entitlements)

        // The neutral button starts MyEntitlementsActivity through the host activity, so its
        // result goes to the activity's onActivityResult rather than this fragment's.
        val entitlementsView = CoworkingEntitlementView(requireActivity(), centerCode, entitlementItemList)
        val dialog = MaterialAlertDialogBuilder(requireActivity())
                .setPositiveButton(buttonOK) { _, _ -> }
                .setNeutralButton(buttonViewAllEntitlements) { _, _ ->
                    Mixpanel.instance.viewAllCoworkingSpaceEntitlementsFromDetails(cityName, centreName)

                    val intent = Intent(activity, MyEntitlementsActivity::class.java)
                    activity?.startActivityForResult(intent, MainActivity.MY_ENTITLEMENTS_REQUEST)
                }
                .setView(entitlementsView)
        dialog.show()
    }

    /**
     * Builds a pricing request from the user's profile id (empty when absent), the current
     * controller's duration strings and its video-conference flag.
     */
    private fun fetchResourcePricings(roomCode: String) {
        val profileId = UserController.instance.profileId ?: ""
        val duration = getBookingController().getDuration(requireContext())
        val startDate = duration.start_date
        val endDate = duration.end_date
        getPricingsByResourceId(profileId, roomCode, getBookingController().isVCBooking, startDate, endDate)
    }

    /**
     * Turns a total pricing into per-hour texts by dividing both prices by the booking length in
     * hours; for example finalPrice 300 and initialPrice 400 over 2.0 hours give 150 and 200,
     * which differ, so both rates are shown. Equal prices give a null original rate. It returns
     * early once the fragment is detached.
     */
    protected fun updateResourcePricing(resourcePricing: ResourcePricing, startDate: String, endDate: String) {
        if (context == null) return
        val context = requireContext()
        val durationInHours = DateUtils.getDurationInFloat(context, startDate, endDate)
        val finalHourRate: Double? = resourcePricing.finalPrice / durationInHours
        val originalHourRate: Double? = resourcePricing.initialPrice / durationInHours
        currencyCode = resourcePricing.currencyCode

        // Each text has the form currency, space, formatted number, space, per-hour label.
        originalHourRateStr = if (originalHourRate != finalHourRate) {
            currencyCode +
                    " " +
                    NumberUtils.formatFloat(currencyCode, originalHourRate) +
                    " " +
                    resources.getString(R.string.booking_per_hour)
        } else {
            null
        }
        finalHourRateStr = currencyCode +
                " " +
                NumberUtils.formatFloat(currencyCode, finalHourRate) +
                " " +
                resources.getString(R.string.booking_per_hour)
        resourcePriceRowView.updateValue(finalHourRateStr, originalHourRateStr)
    }

    /**
     * Sizes the photo area to a 3:2 ratio of the display width, so a 1080-pixel-wide display gives
     * a height of 720, and fills the slider with one slide per photo URL.
     */
    private fun initPhotoSlider() {
        // calculate height based on 1.5 aspect ratio
        val display = activity?.windowManager?.defaultDisplay
        val size = Point()
        if (display != null) {
            display.getSize(size)
        }
        val width = size.x
        val height = width / 1.5f
        val layoutParams = requireView().findViewById<SliderLayout>(R.id.photoSlider).layoutParams
        layoutParams.height = height.toInt()
        // The slider and the single-image view share the same layout params object, so both get
        // the computed height.
        requireView().findViewById<SliderLayout>(R.id.photoSlider).layoutParams = layoutParams
        requireView().findViewById<ImageView>(R.id.photoImageView).layoutParams = layoutParams
        requireView().findViewById<SliderLayout>(R.id.photoSlider).invalidate()
        // Auto-cycling is stopped, so slides change only when swiped.
        requireView().findViewById<SliderLayout>(R.id.photoSlider).stopAutoCycle()

        val photoUrlList = resourceItem?.photoUrlList
        if (photoUrlList != null) {
            for (i in photoUrlList.indices) {
                val textSliderView = DefaultSliderView(requireActivity())
                requireView().findViewById<SliderLayout>(R.id.photoSlider).addSlider(textSliderView)
                var photoUrl: String? = photoUrlList[i]
                // Spaces in URLs are replaced with %20 before loading.
                photoUrl = photoUrl?.replace(" ", "%20")
                textSliderView.image(photoUrl)
            }
        }

        // Custom Indicator
        val indicatorLayoutParams = requireView().findViewById<PagerIndicator>(R.id.photoSliderIndicator).layoutParams
        // The indicator is 30 pixels shorter than the slider, for example 690 when the slider is
        // 720.
        indicatorLayoutParams.height = height.toInt() - 30
        requireView().findViewById<PagerIndicator>(R.id.photoSliderIndicator).layoutParams = indicatorLayoutParams
        requireView().findViewById<SliderLayout>(R.id.photoSlider).setCustomIndicator(requireView().findViewById(R.id.photoSliderIndicator))

        if (photoUrlList!!.isNotEmpty()) {
            requireView().findViewById<SliderLayout>(R.id.photoSlider).setCurrentPosition(0)
        }

        // More than one photo shows the slider and indicator. Exactly one photo loads into the
        // single image view. No photos hide the whole image area.
        if (photoUrlList.size > 1) {
            requireView().findViewById<SliderLayout>(R.id.photoSlider).visibility = View.VISIBLE
            requireView().findViewById<PagerIndicator>(R.id.photoSliderIndicator).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.photoImageView).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.imageProgressBar).visibility = View.GONE
        } else {
            requireView().findViewById<PagerIndicator>(R.id.photoSliderIndicator).visibility = View.GONE
            requireView().findViewById<SliderLayout>(R.id.photoSlider).visibility = View.GONE
            if (photoUrlList.isNotEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.imageProgressBar).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.photoImageView).visibility = View.VISIBLE
                var photoUrl: String? = photoUrlList[0]
                photoUrl = photoUrl?.replace(" ", "%20")

                // A blank URL falls back to a bundled drawable instead of a network load.
                if (!photoUrl.isNullOrEmpty()) {
                    Picasso.with(requireActivity())
                            .load(photoUrl)
                            .into(requireView().findViewById<ImageView>(R.id.photoImageView), object : Callback {
                                // Uses the nullable view because the load can finish after the
                                // fragment's view has been destroyed.
                                override fun onSuccess() {
                                    view?.findViewById<ProgressBar>(R.id.imageProgressBar)?.visibility = View.GONE
                                }

                                // The spinner is also hidden on failure, so it never keeps
                                // spinning.
                                override fun onError() {
                                    view?.findViewById<ProgressBar>(R.id.imageProgressBar)?.visibility = View.GONE
                                }
                            })
                } else {
                    requireView().findViewById<ProgressBar>(R.id.imageProgressBar).visibility = View.GONE
                    val defaultImgView = requireView().findViewById<ImageView>(R.id.photoImageView)
                    defaultImgView.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.art))
                }
            } else {
                requireView().findViewById<ProgressBar>(R.id.imageProgressBar).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.photoImageView).visibility = View.GONE
            }
        }
    }

    /**
     * Writes the summary line as duration and price, stores the price text in totalPriceStr and
     * enables the confirm button. It does nothing while no activity is attached.
     */
    protected fun updateConfirmationTextView(currency: String, totalPrice: Double) {
        if (activity == null) return
        val duration = getBookingController().getDuration(requireActivity())

        val durationStr: String =
            if (resourceItem?.resourceType == ResourceItem.ResourceItemType.DAY_OFFICE) {
                resources.getString(R.string.booking_total)
            } else {
                DateUtils.getFormattedDuration(requireActivity(), duration.start_date, duration.end_date)
            }

        // The currency is joined to the number with no space: "USD" and a formatted 120 become
        // something like "USD120.00". An empty currency gives an empty price and a summary of only
        // the duration.
        val totalPriceStr = if (currency.isEmpty()) "" else currency + NumberUtils.formatFloat(currency, totalPrice)
        val durationAndPriceStr = if (totalPriceStr.isEmpty()) durationStr else "$durationStr | $totalPriceStr"
        this.totalPriceStr = totalPriceStr

        requireView().findViewById<BoldTextView>(R.id.bookingDurationAndPriceTextView).setText(durationAndPriceStr)

        requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).setEnabled(true)
    }

    /**
     * Shows the cancellation and rescheduling policy in a dialog that cannot be dismissed by
     * tapping outside it. Day offices use one resource string; other types use two bold-titled
     * sections joined with HTML line breaks.
     */
    private fun showBookingPolicyDialog() {
        val confirm = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.booking_cancellation_n_rescheduling_policies)
        val policyText: String =
            if (resourceItem?.resourceType == ResourceItem.ResourceItemType.DAY_OFFICE) {
                resources.getString(R.string.day_office_cancellation_policy_message)
            } else {
                "<b>" + resources.getString(R.string.finalize_booking_cancellation_message_title_1) + "</b><br>" + resources.getString(R.string.finalize_booking_cancellation_message_1) + "<br><br><b>" + resources.getString(R.string.finalize_booking_cancellation_message_title_2) + "</b><br>" + resources.getString(R.string.finalize_booking_cancellation_message_2) + "<br>"
            }

        val cancellationPolicyDialogView = GenericDialogView(requireActivity(), title, policyText)
        val dialog = MaterialAlertDialogBuilder(requireActivity())
                .setPositiveButton(confirm, null)
                .setNegativeButton(null, null)
                .setCancelable(false)
                .setView(cancellationPolicyDialogView)
                .show()
        // The positive button gets an explicit listener that dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v -> dialog.dismiss() }
    }

    /**
     * Date and time on separate lines, with a trailing newline.
     */
    private fun getBookingDateTime(): String {
        return bookingDate + "\n" + bookingTime + "\n"
    }

    /**
     * Looks the centre up by id in the current locale; a missing id is looked up as 0, and an
     * unknown centre gives an empty name.
     */
    private fun getBookingCentre(): String {
        val centreId = resourceItem?.centreId ?: 0
        val centre = TecDatabase.instance.getCentreByCentreId(centreId, LocaleManager.getLocale(resources))
        return centre?.centreName ?: ""
    }

    private fun getOriginalHourRate(): String? {
        return originalHourRateStr
    }

    private fun getFinalHourRate(): String {
        return finalHourRateStr
    }

    protected fun getTotalPrice(): String {
        return totalPriceStr
    }

    /**
     * Gathers the date and time, centre, hourly rates and total into a
     * BookingConfirmationDialogView with confirm and cancel buttons.
     */
    private fun showConfirmBookingDialog() {
        val confirm = resources.getString(R.string.button_confirm)
        val cancel = resources.getString(R.string.button_cancel)

        val bookingDateTime = getBookingDateTime()
        val bookingCentre = getBookingCentre()
        val originalHourRate = getOriginalHourRate()
        val finalHourRate = getFinalHourRate()
        val totalPrice = getTotalPrice()

        val confirmationDialogView = BookingConfirmationDialogView(requireActivity(), bookingDateTime, bookingCentre, originalHourRate, finalHourRate, totalPrice)
        val dialog = MaterialAlertDialogBuilder(requireContext())
                .setPositiveButton(confirm, null)
                .setNegativeButton(cancel, null)
                .setView(confirmationDialogView)
                .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v -> }
    }

    /**
     * True when either kind of booking being edited was passed in the arguments.
     */
    fun isEditingBooking(): Boolean {
        return booking != null || dayOfficeBooking != null
    }

    /**
     * Parses the controller's start string; if it cannot be parsed, the current time is returned
     * instead.
     */
    protected fun getStartDate(): Date {
        val duration = getBookingController().getDuration(requireActivity())
        val bookingDateTimeFormat = DateUtils.getApiFormatWithHours(requireActivity())
        var startDate: Date? = null
        var endDate: Date? = null
        try {
            startDate = bookingDateTimeFormat.parse(duration.start_date)
            endDate = bookingDateTimeFormat.parse(duration.end_date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return startDate ?: Date()
    }

    /**
     * JvmName renames the property's JVM getter so it does not clash with the explicit
     * getBookingController function below.
     */
    protected val bookingController: BookingHeaderController
        @JvmName("bookingController") get() = getBookingController()

    /**
     * The mode is checked on every call, so the returned singleton always matches
     * isEditingBooking.
     */
    protected fun getBookingController(): BookingHeaderController {
        return if (isEditingBooking()) {
            EditBookingHeaderController.instance
        } else {
            BookingHeaderController.instance
        }
    }

    /**
     * On the finalize-booking request code, the host activity is set to RESULT_OK and finished
     * whatever result code came back; other request codes are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(javaClass.name, "onActivityResult:  $requestCode , $resultCode , $data")

        when (requestCode) {
            MainActivity.FINALIZE_BOOKING_REQUEST -> {
                val intent = Intent()
                val specialRequests = specialRequestsEditText.text.toString()
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
    }
}
