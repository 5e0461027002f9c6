/*
 * Shows the details of one bookable resource received through intent extras: photos, name, centre
 * address, currency, guest capacity, amenity count and a button that leads on to
 * OldFinalizeBookingActivity. onCreate reads the extras and binds every view, then
 * loadResourceDetail fills those views from the resource and from its centre looked up in
 * TecDatabase. initPhotoSlider picks between the photo slider, a single Picasso image or no image,
 * depending on how many photo URLs the resource has. A non-null booking extra marks an edit, which
 * switches getBookingController to the edit controller and is forwarded along with the resource.
 * Results with codes 10 or 11 from the finalize screen are passed back to this activity's caller
 * before it closes.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.BookingHeaderController
import com.rentetia.tec.controllers.EditBookingHeaderController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.customviews.BarTitleTextView
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.dialog.AmenitiesDialog
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.NumberUtils

class OldResourceDetailActivity : BaseActivity() {

    /**
     * Created with the activity; used only to look up the centre's country so its default currency
     * code can be shown.
     */
    private val countryViewModel = TecApplication.injectCountriesViewModel()

    private lateinit var photoSlider: SliderLayout
    private lateinit var photoSliderIndicator: PagerIndicator
    private lateinit var photoImageView: ImageView
    private lateinit var imageProgressBar: ProgressBar
    private lateinit var resourceNameTextView: TextView
    private lateinit var resourcePriceTextView: TextView
    private lateinit var resourceCurrencyTextView: TextView
    private lateinit var resourceListPriceTextView: TextView
    private lateinit var resourceFloorTextView: TextView
    private lateinit var resourceAddressTextView: TextView
    private lateinit var guestsTextView: TextView
    private lateinit var amenitiesTextView: TextView
    private lateinit var scheduleNowButton: CustomButton
    private lateinit var titleTextView: BarTitleTextView

    /**
     * Defaults to true and is overwritten only when the resource extra is present; it alone
     * decides whether the schedule button is shown.
     */
    private var isAvailable: Boolean = true

    /**
     * Null means nothing is filled in and the schedule button is hidden; a non-null booking means
     * an existing booking is being edited.
     */
    private var resource: Resource? = null
    private var booking: Booking? = null

    companion object {
        /**
         * The same key is used to read the resource here and to pass it on to
         * OldFinalizeBookingActivity.
         */
        const val EXTRA_RESOURCE_DETAILS = "EXTRA_RESOURCE_DETAILS"
        const val EXTRA_IS_AVAILABLE = "EXTRA_IS_AVAILABLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_resource_details)

        // All three extras are read only when the resource extra exists; a missing availability
        // extra reads as false, since Bundle.getBoolean defaults to false.
        if (intent.hasExtra(EXTRA_RESOURCE_DETAILS)) {
            resource = intent.extras!!.getParcelable(EXTRA_RESOURCE_DETAILS) as Resource?
            booking = intent.extras!!.getParcelable("EXTRA_EDIT_BOOKING_RESOURCE") as Booking?
            isAvailable = intent.extras!!.getBoolean(EXTRA_IS_AVAILABLE)
        }

        // The toolbar's own title is hidden because the title is shown in titleTextView, set by
        // resource type in loadResourceDetail.
        setSupportActionBar(findViewById<View>(R.id.room_details_toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        this.titleTextView = findViewById(R.id.room_details_title)
        this.photoSlider = findViewById(R.id.product_detail_slider)
        this.photoSliderIndicator = findViewById(R.id.custom_indicator)
        this.photoImageView = findViewById(R.id.product_image)
        this.imageProgressBar = findViewById(R.id.image_progress_bar)
        this.resourceNameTextView = findViewById(R.id.room_details_name)
        this.resourceFloorTextView = findViewById(R.id.room_details_floor)
        this.resourceAddressTextView = findViewById(R.id.room_details_address)
        this.resourcePriceTextView = findViewById(R.id.room_details_price)
        this.resourceCurrencyTextView = findViewById(R.id.room_details_currency)
        this.resourceListPriceTextView = findViewById(R.id.room_details_list_price)
        this.guestsTextView = findViewById(R.id.room_details_guests)
        this.amenitiesTextView = findViewById(R.id.rooms_details_amenities)
        this.scheduleNowButton = findViewById(R.id.room_details_schedule_now)

        // Must run after every view is bound, because both of its branches write to these views.
        loadResourceDetail()
    }

    private fun loadResourceDetail() {

        if (resource != null) {

            // The local copy lets the click lambdas below capture it; after the !! on the centre
            // lookup it is smart-cast to non-null for the rest of the block.
            val resource = this.resource

            // Type id 4 selects the hot desk title; every other id, and a null one, selects the
            // room title.
            when (resource?.resourceTypeId) {
                4 -> this.titleTextView.text = getString(R.string.hot_desk_details_title)
                else -> this.titleTextView.text = getString(R.string.room_details_title)
            }

            // initPhotoSlider applies !! to photoUrls, so a resource without a photo list throws
            // here.
            this.initPhotoSlider()

            val tecDatabase = TecDatabase.getInstance()

            // The lookup may return null; the address line tolerates that through safe calls, but
            // the country lookup below applies !! to the centre.
            val centre = tecDatabase.getCentreByCentreId(resource!!.centreId)

            this.resourceNameTextView.text = AssetUtils.getResourcesName(this, resource)
            this.resourceFloorTextView.visibility = View.GONE

            this.resourceAddressTextView.text = centre?.address?.formattedFullAddress

            // Only a success handler is given, so the currency code arrives asynchronously;
            // updateResourcePricing later overwrites it with the pricing's own currency code.
            countryViewModel.getCountry(centre!!.countryId).subscribe({
                this.resourceCurrencyTextView.text = it.country.defaultCurrencyCode
            })

            // Reset the price text
            this.resourcePriceTextView.text = ""

            // The flag is OR'd onto the existing paint flags so the list price is drawn struck
            // through without losing other flags.
            this.resourceListPriceTextView.paintFlags = this.resourceListPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // Capacity both picks the plural form and fills the format argument, so a capacity of
            // 1 uses the singular form.
            val guestsText = this.resources.getQuantityString(R.plurals.guests, resource.capacity, resource.capacity)
            this.guestsTextView.text = guestsText

            val amenitiesList = resource.amenities
            val amenitiesFormat = resources.getString(R.string.amenities_format)
            // A null amenities list passes null as the count.
            this.amenitiesTextView.text = String.format(amenitiesFormat, amenitiesList?.size)

            // Opens AmenitiesDialog with the whole resource stored under the "amenities" key,
            // shown through the platform fragmentManager.
            this.amenitiesTextView.setOnClickListener {
                val fragment = AmenitiesDialog()

                val resourceType = AssetUtils.getResourcesTypeName(this, resource)
                val resourceName = AssetUtils.getResourcesName(this, resource)

                // The centre is looked up again at click time rather than reusing the one loaded
                // above.
                val centre = TecDatabase.getInstance().getCentreByCentreId(resource.centreId)

                if (centre != null) {
                    if(isEditingBooking()) {
                        val startDate = booking?.startDate
                    }
                }


                val bundle = Bundle()
                bundle.putParcelable("amenities", resource)
                val childFM = fragmentManager
                val transaction = childFM.beginTransaction()
                fragment.arguments = bundle
                fragment.show(transaction, "amenities_tag")

            }

            // The typeface stays null if the font asset cannot be loaded; the error is only
            // logged.
            var typeface: Typeface? = null

            try {
                typeface = Typeface.createFromAsset(assets, "fonts/Lato-Bold.ttf")
            } catch (e: Exception) {
                Log.e(this.javaClass.name, "Could not get typeface: " + e.message)
            }

            scheduleNowButton.visibility = if (isAvailable) View.VISIBLE else View.GONE
            scheduleNowButton.typeface = typeface

            scheduleNowButton.setSafeOnClickListener {
                val resourceType = AssetUtils.getResourcesTypeBaseName(this, resource)
                val resourceName = AssetUtils.getResourcesBaseName(this, resource)

                val centre = TecDatabase.getInstance().getCentreByCentreId(resource.centreId)
                val intent = Intent(this, OldFinalizeBookingActivity::class.java)
                // The resource and the possibly null booking are forwarded so the finalize screen
                // sees the same edit state; the request code lets onActivityResult recognise its
                // result.
                intent.putExtra(EXTRA_RESOURCE_DETAILS, this.resource)
                intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", this.booking)
                startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
            }

            this.fetchResourcePricings(resource.resourceId)
        } else {
            // Without a resource every other view keeps whatever its layout defines.
            scheduleNowButton.visibility = View.GONE
        }
    }

    /**
     * Reads the client id, the chosen start and end dates and the video-conference flag from
     * whichever header controller getBookingController returns, so the new or edit flow supplies
     * the dates.
     */
    private fun fetchResourcePricings(resourceId: Int) {

        val clientId = UserController.getInstance().getClientId()
        var duration = getBookingController().getDuration(this)

        val startDate = duration.start_date
        val endDate = duration.end_date
        val isVCBooking = getBookingController().isVCBooking

        val resourceTypeId = resource?.resourceTypeId
    }

    /**
     * Turns total prices into per-unit prices by dividing by the duration from DateUtils; for
     * example, a final price of 100 over a duration of 2 shows 50. A null pricing leaves the views
     * untouched.
     */
    private fun updateResourcePricing(resourcePricing: ResourcePricing?, startDateTime: String, endDateTime: String) {

        resourcePricing?.let { pricing ->
            val duration = DateUtils.getDurationInFloat(this, startDateTime, endDateTime)

            val finalPrice: Double? = pricing.finalPrice / duration.toDouble()
            val initialPrice: Double? = pricing.initialPrice / duration.toDouble()
            val currencyCode = pricing.currencyCode

            this.resourceCurrencyTextView.text = currencyCode
            this.resourcePriceTextView.text = NumberUtils.formatFloat(currencyCode, finalPrice)
            // The list price carries the currency code as a prefix, while the main price relies on
            // the separate currency view.
            this.resourceListPriceTextView.text = currencyCode + NumberUtils.formatFloat(currencyCode, initialPrice)

            // The struck-through list price appears only when the prices differ, e.g. an initial
            // price of 60 against a final 50 per unit.
            val isSignificantDiff = initialPrice != finalPrice

            this.resourceListPriceTextView.visibility = if (isSignificantDiff) View.VISIBLE else View.GONE
        }
    }


    /**
     * Sizes the photo area at two thirds of the screen width; a 1080 px wide display gives 720 px.
     */
    private fun initPhotoSlider() {

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val width = size.x
        val height = (width / 1.5f).toInt()

        var layoutParams: ViewGroup.LayoutParams = photoSlider.layoutParams as ViewGroup.LayoutParams
        layoutParams.height = height
        photoSlider.layoutParams = layoutParams
        // The slider and the single image share the same LayoutParams object, so both get that
        // height.
        photoImageView.layoutParams = layoutParams
        photoSlider.invalidate()
        // Auto-cycling is stopped so photos change only when the user swipes.
        photoSlider.stopAutoCycle()

        for (i in 0 until resource?.photoUrls!!.size) {
            val sliderView = DefaultSliderView(this)

            photoSlider.addSlider(sliderView)
            // Spaces are encoded as %20 so URLs containing spaces load.
            sliderView.image(resource?.photoUrls?.get(i)?.replace(" ", "%20"))
        }

        layoutParams = photoSliderIndicator.layoutParams
        // The indicator is 30 px shorter than the photo area, e.g. 690 px when the area is 720 px.
        layoutParams.height = height - 30
        photoSliderIndicator.layoutParams = layoutParams

        photoSlider.setCustomIndicator(photoSliderIndicator)

        if (resource?.photoUrls!!.size > 0) {
            photoSlider.currentPosition = 0
        }

        // Two or more photos use the slider; exactly one is loaded into photoImageView with
        // Picasso; none hides both.
        if (resource?.photoUrls!!.size > 1) {
            photoSlider.visibility = View.VISIBLE
            photoSliderIndicator.visibility = View.VISIBLE

            photoImageView.visibility = View.GONE
            imageProgressBar.visibility = View.GONE

        } else {
            photoSliderIndicator.visibility = View.GONE
            photoSlider.visibility = View.GONE

            if (resource?.photoUrls?.size!! > 0) {
                imageProgressBar.visibility = View.VISIBLE
                photoImageView.visibility = View.VISIBLE

                val cleanImgString = resource?.photoUrls!![0]?.replace(" ", "%20")

                Picasso.with(this)
                    .load(cleanImgString)
                    .into(photoImageView, object : Callback {
                    // The progress bar is hidden whether the image loads or fails, so it never
                    // stays spinning.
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

    fun isEditingBooking(): Boolean {
        return booking != null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result codes 10 or 11 from the finalize screen are passed back unchanged with their data
        // and this screen closes; any other result keeps it open.
        if (requestCode == MainActivity.FINALIZE_BOOKING_REQUEST && (resultCode == 10 || resultCode == 11)) {
            this.setResult(resultCode, data)
            this.finish()
        }
    }

    /**
     * The controller is chosen on every call, so it follows whether a booking extra was received.
     */
    private fun getBookingController() : BookingHeaderController {
        return if (isEditingBooking()) {
            EditBookingHeaderController.getInstance()
        } else {
            BookingHeaderController.getInstance()
        }
    }
}
