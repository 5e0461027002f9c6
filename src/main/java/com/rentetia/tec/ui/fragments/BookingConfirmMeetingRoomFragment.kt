/*
 * Runs the meeting-room booking confirmation screen: it loads room availability, the user's
 * payment preference and pricing, shows pricing, package, promo-code and payment-method sections,
 * then creates, edits or pays for a booking. Every change of promo code, package filter or payment
 * method refetches pricing, and each response overwrites resourcePricing and the shown totals.
 * bookNow creates the booking, then either opens the acknowledgement screen directly or calls
 * makeOrder, which presents a Stripe payment sheet or a web payment dialog. The payment outcome
 * callbacks read latestBooking, so they depend on bookNow having succeeded first.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.rentetia.tec.AppConfig
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.DialogForResultCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.retrofit.response.BookingResponse
import com.rentetia.tec.ui.activities.BaseActivity
import com.rentetia.tec.ui.activities.BookingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MeetingRoomPackageSelectionActivity
import com.rentetia.tec.ui.activities.NewBookingActivity
import com.rentetia.tec.ui.activities.ResourceDetailActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.BookingDetailsPackageSectionView
import com.rentetia.tec.ui.customviews.BookingDetailsPaymentMethodsSectionView
import com.rentetia.tec.ui.customviews.BookingDetailsPricingView
import com.rentetia.tec.ui.customviews.BookingDetailsPromocodeSectionView
import com.rentetia.tec.ui.customviews.BookingDetailsRowInfoView
import com.rentetia.tec.ui.customviews.BookingDetailsSmallRowInfoView
import com.rentetia.tec.ui.customviews.CoworkingAvailabilityStatusBarView
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.GenericRadioDialogView
import com.rentetia.tec.ui.customviews.InputPromocodeDialogView
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.Constants
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Extends BookingConfirmFragment, whose inherited members (resourceItem, booking,
 * bookingController, centre, currencyCode, apiResponse, showProgress) are used throughout. It
 * implements DialogForResultCallback so the web payment dialog opened in makeOrder reports back
 * through onResultSuccess, onResultFailed and onResultNeutral.
 */
class BookingConfirmMeetingRoomFragment : BookingConfirmFragment(), DialogForResultCallback {

    /**
     * Latest pricing response. It stays null until a pricing request succeeds, and
     * constructPaymentMethodView returns early while it is null.
     */
    private var resourcePricing: ResourcePricing? = null
    /**
     * Promo code sent with pricing requests and with makeNewBooking; null means no code.
     * fetchResourcePricings clears it whenever it is given a non-empty package filter, and
     * resetPromoCode clears it after a code the server marks invalid.
     */
    private var promocode: String? = null
    /**
     * Package ids applied to the booking. The package selection result sets it, and it is rebuilt
     * from the pricing response whenever that response reports packages in use. It is sent with
     * applyPromoCode, getPricingsByResourceId and makeNewBooking.
     */
    private var packageFilter: List<String>? = null
    // 0: pay by company, 1: pay now
    private var selectedPaymenthodId: Int = Constants.PAY_BY_COMPANY
    /**
     * Availability entry whose roomCode matches this room. Its isWithinOfficeHour decides whether
     * pay now may be offered, and a null value counts as within office hours.
     */
    private var resourceAvailability: ResourceAvailability? = null
    /**
     * Created in constructPricingBreakdownView during onViewCreated. Pricing responses write to
     * it, so it must exist before any of them is handled.
     */
    private lateinit var pricingDetailsView: BookingDetailsPricingView
    /**
     * Replaced by a new instance and re-added to the layout on every constructPaymentMethodView
     * call. showPayByWhoDialog updates whichever instance is current.
     */
    private lateinit var paymentmethodSectionView: BookingDetailsPaymentMethodsSectionView
    /**
     * Package row created in constructPricingBreakdownView. fetchResourcePricings hides it when
     * the server offers no packages and sets its count from the pricing response.
     */
    private lateinit var packageSectionView: BookingDetailsPackageSectionView
    /**
     * Promo-code row. It is hidden while packages are in use, and it shows the applied code or
     * none.
     */
    private lateinit var promocodeSectionView: BookingDetailsPromocodeSectionView
    /**
     * Created in onCreate so its result callback is registered with the fragment early. makeOrder
     * presents it, and its outcome arrives in onPaymentSheetResult.
     */
    lateinit var paymentSheet: PaymentSheet
    /**
     * Booking returned by the last successful makeNewBooking. makeOrder's follow-ups, the payment
     * callbacks, showPaymentErrorDialog and deleteBooking all read it.
     */
    private lateinit var latestBooking: BookingResponse
    /**
     * Holds the pricing and availability subscriptions. Clearing it in onDestroyView disposes
     * them, so their handlers, which touch views, do not run once the view is gone.
     */
    private val pricingDisposables = CompositeDisposable()

    /**
     * Called on an existing instance, but it returns a fresh fragment. The new fragment carries
     * the message, the resource, the booking being edited (or null) and the book-again flag in its
     * arguments.
     */
    fun newInstance(msg: String, resourceItem: ResourceItem?, booking: Booking?, isBookAgain: Boolean): BookingConfirmMeetingRoomFragment {
        val f = BookingConfirmMeetingRoomFragment()
        val bundle = Bundle()
        bundle.putSerializable(BOOKING_FRAGMENT, msg)
        bundle.putParcelable("EXTRA_RESOURCE_ITEM", resourceItem)
        bundle.putParcelable("EXTRA_EDIT_BOOKING_RESOURCE", booking)
        bundle.putBoolean(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, isBookAgain)
        f.arguments = bundle
        return f
    }

    /**
     * The availability request starts before the section views exist. Its result is delivered on
     * the main thread, so it can only be handled after this method returns and
     * constructPricingBreakdownView has built the views. constructPricingBreakdownView starts its
     * own pricing fetch, so a second request follows here, and whichever response arrives last
     * sets resourcePricing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resourceItem?.meetingRoom?.centreCode?.let {
            fetchResourceAvailabilitiesByCentreCode(it)
        }
        fetchUserProfile()
        constructPricingBreakdownView()
        fetchResourcePricings()
        pricingDetailsView.visibility = View.VISIBLE
        packageSectionView.visibility = View.VISIBLE
        promocodeSectionView.visibility = View.VISIBLE
    }

    /**
     * Builds the payment-method section. It waits for both availability and pricing, so it is
     * called from both response handlers and whichever arrives second actually builds it. Pay now
     * is offered only when finalPrice is above 0, payment is supported and the room is within
     * office hours, with null flags counting as true. Example: finalPrice 0.0 forces
     * pay-by-company and hides the edit button even if the profile chose pay now.
     */
    private fun constructPaymentMethodView() {
        val resourceAvailability = (this.resourceAvailability ?: return)
        val pricing = (this.resourcePricing ?: return)
        val isWithinOfficeHour = resourceAvailability.isWithinOfficeHour ?: true
        val isPaymentSupported = pricing.isPaymentSupported ?: true
        val isShowNow = isPaymentSupported && isWithinOfficeHour


        // Only this branch wires the row's click to the pay-by-who dialog. In the other branch the
        // listeners do nothing.
        if (pricing.finalPrice > 0.0 && isShowNow) {
            paymentmethodSectionView = BookingDetailsPaymentMethodsSectionView(context!!, object : BookingDetailsPaymentMethodsSectionView.BookingDetailsItemViewListener {
                override fun onItemClicked() {
                    showPayByWhoDialog()
                }

                override fun onCancelButtonClick() {
                }
            })

        } else {
            // Overrides any earlier choice so that the label, the shown total and a later bookNow
            // all use the only method that is offered.
            selectedPaymenthodId = Constants.PAY_BY_COMPANY
            paymentmethodSectionView = BookingDetailsPaymentMethodsSectionView(context!!, object : BookingDetailsPaymentMethodsSectionView.BookingDetailsItemViewListener {
                override fun onItemClicked() {
                }

                override fun onCancelButtonClick() {
                }
            })
            paymentmethodSectionView.setEditButtonVisible(View.GONE)
        }

        // The array is indexed by selectedPaymenthodId, so the id must be 0 or 1 and the entries
        // must stay in that order.
        val options = arrayOf(getString(R.string.settings_payment_setting_paybycompany), getString(R.string.settings_payment_setting_pay_now))
        requireView().findViewById<LinearLayout>(R.id.paymentMethodContainerLayout).visibility = View.VISIBLE
        // Removes the previous section instance before the new one is added, so repeated calls
        // leave exactly one row.
        requireView().findViewById<LinearLayout>(R.id.paymentMethodContainerLayout).removeAllViews()
        paymentmethodSectionView.setInfoTextView(options[selectedPaymenthodId])

        val layout = requireView().findViewById<LinearLayout>(R.id.paymentMethodContainerLayout)

        layout.addView(paymentmethodSectionView)

    }

    /**
     * After OK, pricing is refetched with the current package filter because the shown total
     * depends on the method: pay-by-company shows finalPrice and pay now shows
     * taxIncludedFinalPrice. Cancel discards the radio choice.
     */
    private fun showPayByWhoDialog() {
        val confirmButton = resources.getString(R.string.button_ok)
        val cancelButton = resources.getString(R.string.button_cancel)
        val title = resources.getString(R.string.ordering_payment_method)
        val options = arrayOf(getString(R.string.settings_payment_setting_paybycompany), getString(R.string.settings_payment_setting_pay_now))

        // The radio index is held while the dialog is open and written to selectedPaymenthodId
        // only when OK is pressed.
        val confirmationView = GenericRadioDialogView(activity as Context, title, null, options)

        val confirmationAlertDialog =
            MaterialAlertDialogBuilder(activity as Context).setPositiveButton(confirmButton, null).setNegativeButton(cancelButton, null).setCancelable(false).setView(confirmationView).show()
        // Preselects the current method. The value the change listener receives is stored as the
        // method id and later used as an index into options.
        confirmationView.setDefaultChecked(selectedPaymenthodId)
        var checkedPaymentMethodId = selectedPaymenthodId
        confirmationView.setOnCheckedChangeListener { radioGroup, i ->
            checkedPaymentMethodId = i
            Log.d("TAG", i.toString())
        }

        // The button was created with a null listener and is given its own click handler after
        // show(). The dialog therefore closes only through the explicit dismiss below.
        confirmationAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            selectedPaymenthodId = checkedPaymentMethodId
            Log.d("TAG", selectedPaymenthodId.toString())
            paymentmethodSectionView.setInfoTextView(options[selectedPaymenthodId])
            fetchResourcePricings(packageFilter)
            confirmationAlertDialog.dismiss()
        }
    }

    /**
     * Creates the pricing breakdown, package and promo-code views and appends them to
     * pricingSchemeLayout in that order. These lateinit fields must exist before any pricing
     * response is handled. It finishes by fetching pricing and then applying a promo code from a
     * launching link, if one is present.
     */
    private fun constructPricingBreakdownView() {
        pricingDetailsView = BookingDetailsPricingView(context!!, object : BookingDetailsPricingView.BookingDetailsPricingViewListener {
            override fun onNotesClicked() {
                showPricingNotesDialog()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.pricingSchemeLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.pricingSchemeLayout).addView(pricingDetailsView)

        packageSectionView = BookingDetailsPackageSectionView(context!!, object : BookingDetailsPackageSectionView.BookingDetailsItemViewListener {
            override fun onNotesClicked() {
                showPricingNotesDialog()
            }

            // Sends the city and centre names to analytics before opening package selection. A
            // missing centre code, centre or city falls back to an empty string, and a missing
            // cityId falls back to 0 for the lookup.
            override fun onItemClicked() {
                val centreCode = resourceItem?.centreCode
                val centre = TecDatabase.getInstance().getCentreByNewCentreCode(centreCode ?: "")
                val city = TecDatabase.getInstance().getCityByCityId(centre?.cityId ?: 0)
                val centreName = (centre?.centreName ?: "")
                val cityName = city?.name ?: ""
                Mixpanel.getInstance().viewMRPackages(cityName, centreName)
                showPackageSelectionDialog()
            }
        })

        promocodeSectionView = BookingDetailsPromocodeSectionView(context!!, object : BookingDetailsPromocodeSectionView.BookingDetailsItemViewListener {
            override fun onItemClicked() {
                val centreCode = resourceItem?.centreCode
                val centre = TecDatabase.getInstance().getCentreByNewCentreCode(centreCode ?: "")
                val city = TecDatabase.getInstance().getCityByCityId(centre?.cityId ?: 0)
                val centreName = (centre?.centreName ?: "")
                val cityName = city?.name ?: ""
                Mixpanel.getInstance().inputPromocode(cityName, centreName)

                showInputPromocodeDialog()
            }

            // Clears the code and refetches with a null package filter. The new request therefore
            // carries neither a promo code nor packages.
            override fun onCancelButtonClick() {
                Mixpanel.getInstance().removePromocode()
                resetPromoCode()
                fetchResourcePricings()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.pricingSchemeLayout).addView(packageSectionView)
        requireView().findViewById<LinearLayout>(R.id.pricingSchemeLayout).addView(promocodeSectionView)
        //check promo code
        fetchResourcePricings()
        // Runs right after the fetch above starts, so its own pricing request overlaps that one
        // and the last response to arrive sets resourcePricing.
        checkIntentData()
    }

    /**
     * Applies a promoCode query parameter from the activity's launch URI, the same parameter
     * createDeepLink writes. A code whose pricing response does not mark isPromoCodeValid as true
     * is cleared. The error callback is empty because applyPromoCode already shows the error
     * prompt itself.
     */
    private fun checkIntentData() {
        if (requireActivity().intent?.data != null) {
            val code = requireActivity().intent.data?.getQueryParameter("promoCode")
            AppUtils.log("XXX $code")
            code?.let {
                applyPromoCode(code,{
                    var isValid = resourcePricing?.isPromoCodeValid == true
                    if (isValid) {
                        promocodeSectionView.updatePromoCode(promocode)
                    } else {
                        resetPromoCode()
                    }
                },{

                })
            }

        }


    }

    /**
     * Clears only the stored code and the section label. It does not refetch, so callers refetch
     * when the price must change.
     */
    private fun resetPromoCode() {
        promocode = null
        promocodeSectionView.updatePromoCode(promocode)
    }

    /**
     * Shared by the pricing breakdown and the package row. It shows the packages usage notes with
     * a single OK button that dismisses the dialog.
     */
    private fun showPricingNotesDialog() {
        val confirmButton = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.booking_packages)
        val message = resources.getString(R.string.booking_packages_usage_notes)

        val confirmationView = GenericDialogView(activity as Context, title, message)

        val confirmationAlertDialog =
            MaterialAlertDialogBuilder(activity as Context).setPositiveButton(confirmButton, null).setNegativeButton(null, null).setCancelable(false).setView(confirmationView).show()
        confirmationAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            confirmationAlertDialog.dismiss()
        }
    }

    /**
     * Requests pricing for the selected time range, VC flag, current promo code and the given
     * filter, then refreshes totals, breakdown, package and promo rows and the payment section.
     * The parameter shadows the packageFilter field, so a null argument sends no packages even
     * when the field holds some.
     */
    fun fetchResourcePricings(packageFilter: List<String>?) {
        val userId = UserController.getInstance().profileId.orEmpty()
        val duration = bookingController.getDuration(activity as Context)
        val startDate = duration.start_date
        val endDate = duration.end_date
        val isVCBooking = bookingController.isVCBooking

        // A null list and an empty list both count as no filter here; only a filter with at least
        // one id clears the promo code.
        if ((packageFilter?.size ?: 0) > 0) {
            resetPromoCode()
        }
        Log.d("fetchResourcePricings", "fetchResourcePricings: packageFilter: ${packageFilter}")
        showProgress(true)

        // Without a resource id no request is made.
        resourceItem?.id?.let { resourceId ->
            pricingDisposables.add(ApiController.getInstance().getMeetingRoomPricingsByResourceId(userId, resourceId, isVCBooking, startDate, endDate, promocode, packageFilter).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showProgress(false)
                    // A null body leaves the previous pricing and all views unchanged.
                    it?.let {
                        resourcePricing = it
                        val currencyCode = resourcePricing?.currencyCode.orEmpty()
                        // Example: a finalPrice of 100 and a taxIncludedFinalPrice of 110 show 100
                        // for pay-by-company and 110 for pay now. A missing value shows 0.0.
                        val totalPrice = (if (selectedPaymenthodId == Constants.PAY_BY_COMPANY) {
                            resourcePricing?.finalPrice
                        } else {
                            resourcePricing?.taxIncludedFinalPrice
                        }) ?: 0.0
                        updateConfirmationTextView(currencyCode, totalPrice)
                        updateResourcePricing(
                            it, startDate, endDate
                        )

                        resourcePricing?.let {
                            // Tells the breakdown which method is active before the prices are
                            // set, so it can present them for that method.
                            pricingDetailsView.setPayByWho(selectedPaymenthodId == Constants.PAY_BY_COMPANY)
                            pricingDetailsView.setPricing(it, getDurationStr())
                        }
                        Log.d("selectedItemList", "selectedItemList: out of: ${resourcePricing?.pricingMechanism?.count { it.packageId != null }}/ ${resourcePricing?.pricingMechanism?.size}")
                        val packageCount = resourcePricing?.availablePackages?.size ?: 0
                        // Counts pricing entries that carry a package id. Example: three entries,
                        // two with package ids, shows 2 on the package row.
                        val selectedItemCount = resourcePricing?.pricingMechanism?.count { it.packageId != null } ?: 0
                        packageSectionView.updatePackagesCount(selectedItemCount)
                        // The package row is shown only when the server offers at least one
                        // package.
                        packageSectionView.visibility = if (packageCount > 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        promocodeSectionView.visibility = if (selectedItemCount > 0) {
                            // While packages are in use, the promo row is hidden and the field,
                            // not the shadowing parameter, is overwritten with the ids in use. A
                            // later bookNow or getPricingsByResourceId then sends those ids. A
                            // null id would become an empty string, but the filter above excludes
                            // null ids.
                            this@BookingConfirmMeetingRoomFragment.packageFilter = resourcePricing?.pricingMechanism?.filter { it.packageId != null }?.map { it.packageId ?: "" }
                            View.GONE
                        } else {
                            View.VISIBLE
                        }

                        // Rebuilds the payment section now that pricing is known. It still returns
                        // early until availability has arrived.
                        constructPaymentMethodView()
                    }

                }, {
                    // On failure, the message comes from the error body for HTTP errors, a
                    // connection message for an unknown host, and a generic server message
                    // otherwise. The host must be a ResourceDetailActivity, because the cast
                    // throws for any other activity.
                    showProgress(false)
                    val title = getString(R.string.error)

                    val message = when (it) {
                        is HttpException -> {
                            ApiError(it.response()?.errorBody()).getErrorMessage(activity as Context)
                        }
                        is UnknownHostException -> getString(R.string.connection_error)
                        else -> getString(R.string.api_error_500_message)
                    }
                    (activity as ResourceDetailActivity).showPrompt(title, message)
                    // After any pricing failure the confirm button is disabled; the next
                    // successful response does not re-enable it here.
                    requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
                }))
        }
    }

    /**
     * Formats the current booking duration for the pricing breakdown, reading the range from
     * bookingController each time.
     */
    private fun getDurationStr(): String {
        val duration = bookingController.getDuration(activity as Context)
        return DateUtils.getFormattedDuration(activity as Context, duration.start_date, duration.end_date)
    }

    /**
     * Base-class hook. It always fetches with a null package filter, which leaves the stored promo
     * code in place.
     */
    override fun fetchResourcePricings() {
        fetchResourcePricings(null)
    }

    /**
     * Asks the server to start payment for a booking and follows the response's nextAction. A
     * redirect URL opens the web payment dialog, whose outcomes return through the
     * DialogForResultCallback methods. Otherwise the stripe block supplies the client secret, the
     * callback URL and the payment account used to configure the payment sheet. The second
     * argument is a fixed URL template containing a placeholder token.
     */
    fun makeOrder(bookingId: Int) {
        apiResponse = (ApiController.getInstance().makeMeetingRoomOrder(bookingId, "https://www.example.com/apierror?orderId=%REFERENCE_NO%").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                showProgress(false)
                // Redirect takes precedence: the stripe fields are read only when there is no
                // redirect URL.
                var redirectionUrl = it.nextAction?.getAsJsonObject("redirect")?.get("redirectionUrl")?.asString
                if (redirectionUrl == null) {
                    val clientSecret = it.nextAction?.getAsJsonObject("stripe")?.get("clientSecret")?.asString
                    val completeCallbackUrl = it.nextAction?.getAsJsonObject("stripe")?.get("completeCallbackUrl")?.asString
                    val paymentAccountId = it.nextAction?.getAsJsonObject("stripe")?.get("paymentAccountId")?.asString
                    val deepLink = activity?.let { AppUtils.getDeepLinkScheme(it) }
                    var publishKey =""
                    var country_code =""
                    var acc_name = ""
                    var gp = false
                    // AppConfig.merchant is looked up by paymentAccountId. An unknown or null
                    // account leaves publishKey, country_code and acc_name as empty strings and gp
                    // false, so Google Pay is not configured.
                    var mid = AppConfig.merchant[paymentAccountId]
                    if(mid!=null) {
                         publishKey = (mid?.get("key") as String)
                         val acc_key = (mid?.get("id") as String)
                         country_code = (mid?.get("country_code") as String)
                         acc_name = mid?.get("acc_name") as String
                         gp = (mid?.get("googlepay") as Boolean)
                    }

                    // The merchant display name comes from acc_name, and delayed payment methods
                    // are allowed on the sheet.
                    val configurationBuilder = PaymentSheet.Configuration.Builder(acc_name)
                    configurationBuilder.allowsDelayedPaymentMethods(true)
                    if (gp == true) {
                        // Google Pay uses the environment from AppConfig and the merchant's
                        // country code.
                        val googlePayConfig = PaymentSheet.GooglePayConfiguration(AppConfig.STRIPE_ENV, country_code)
                        configurationBuilder.googlePay(googlePayConfig)
                    }

                     // Sets the publishable key before the sheet is presented. Because it is set
                     // for each order, each order can use a different merchant account.
                     activity?.let { ctx ->  PaymentConfiguration.init(ctx, publishKey)}

                    // With no client secret nothing is presented, so no payment sheet result
                    // follows.
                    if (clientSecret != null) {
                        paymentSheet.presentWithPaymentIntent(
                            clientSecret, configurationBuilder.build()
                        )
                    }

                } else {
                    Log.d("TAG", redirectionUrl)

                    // Passes this fragment as the callback, which routes the web payment outcome
                    // to onResultSuccess, onResultFailed or onResultNeutral.
                    val dialogHelper = PaymentWebDialogFragment.Builder().callback(this).title("PaymentWebDialogFragment").url(redirectionUrl).build()
                    dialogHelper.show(childFragmentManager, "PaymentWebDialogFragment")
                }
                // On either payment path, the confirm button is disabled once the order call
                // succeeds. On error it stays enabled.
                apiResponse = (null)
                requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
            }, {
                showProgress(false)
                val title = getString(R.string.error)

                val message = when (it) {
                    is HttpException -> {
                        ApiError(it.response()?.errorBody()).getErrorMessage(activity as Context)
                    }
                    is UnknownHostException -> getString(R.string.connection_error)
                    else -> getString(R.string.api_error_500_message)
                }
                (activity as ResourceDetailActivity).showPrompt(title, message)
                apiResponse = (null)
            }))


    }


    /**
     * Sends the booking-confirm analytics event and builds the intent for the acknowledgement
     * screen; callers add the payment status extra and start it. The guest count is
     * currentGuestCount + 1, so a stored 0 reports 1 guest. centreId here is a Boolean: whether
     * the user's current client centre equals the booking's centre. The !! on meetingRoom throws
     * if the resource has no meeting room.
     */
    fun buildBookingAcknowledgement(it: BookingResponse): Intent {
        val duration = bookingController.getDuration(activity as Context)
        val startDate = duration.start_date
        val meetingRoomName = AssetUtils.getMeetingRoomName(activity as Context, resourceItem?.meetingRoom!!)
        val centreCity = TecDatabase.getInstance().getCityByCityId(centre?.cityId ?: 0)
        val centreId = (UserController.getInstance().currentClientInfo?.centreId == centre?.centreId)
        val resourceId = resourceItem?.id
        val endDate = duration.end_date
        val isVCBooking = bookingController.isVCBooking
        val guestCount = (bookingController.currentGuestCount + 1)
        val remarks = requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).text.toString()
        // The analytics city and centre come from the meeting room's newCentreCode, looked up
        // separately from the inherited centre.
        val bookedCentre = TecDatabase.getInstance().getCentreByNewCentreCode(resourceItem?.meetingRoom?.newCentreCode ?: "")
        val cityName = TecDatabase.getInstance().getCityByCityId(bookedCentre?.cityId ?: 0)?.name ?: ""
        val centreName = bookedCentre?.centreName ?: ""

        Mixpanel.getInstance().clickBookingConfirm(
            Mixpanel.BookingResourceType.MeetingRoom,
            meetingRoomName,
            cityName,
            centreName,
            it.bookingId.toString(),
            startDate,
            endDate,
            guestCount,
            isVCBooking,
            centreId,
            currencyCode.orEmpty(),
            it.finalPrice.toString(),
            false,
            resourcePricing?.bestPricingStrategyName ?: "",
            when (selectedPaymenthodId) {
                // Analytics records pay-by-company as pay later and every other method id as pay
                // now.
                Constants.PAY_BY_COMPANY -> "pay later"
                else -> "pay now"
            },


            )

        var intent = Intent(activity, BookingAcknowledgmentActivity::class.java)
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ID, it.bookingId.toString())
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_STATUS, it.status)
        intent.putExtra("EXTRA_RESOURCE_ITEM", resourceItem)
        intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", booking)
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_IS_INCLUDED_VC, isVCBooking)
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ORIGINAL_HOUR_RATE, originalHourRateStr)
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_FINAL_HOUR_RATE, finalHourRateStr)
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS, remarks)
        // Copies the duration and total exactly as the confirm footer currently displays them.
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_DURATION_AND_TOTAL_PRICE, requireView().findViewById<BoldTextView>(R.id.bookingDurationAndPriceTextView).text.toString())
        return intent
    }

    /**
     * Used after a payment flow, where the caller decides the payment status, for example FAIL
     * after a deleted booking.
     */
    fun bookingAcknowledgementWithOrder(it: BookingResponse, paymentStatus: String) {
        val intent = buildBookingAcknowledgement(it)
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_IS_PAYMENT_SUCCESS, paymentStatus)
        startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
    }

    /**
     * Used when no payment was taken. The status is SUCCESS_WITH_COMPANY_PAY for pay-by-company
     * and SUCCESS otherwise.
     */
    fun bookingAcknowledgement(it: BookingResponse) {
        val intent = buildBookingAcknowledgement(it)
        val paymentStatus = if (selectedPaymenthodId == Constants.PAY_BY_COMPANY) BookingAcknowledgmentActivity.SUCCESS_WITH_COMPANY_PAY else BookingAcknowledgmentActivity.SUCCESS
        intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_IS_PAYMENT_SUCCESS, paymentStatus)
        startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)
    }

    /**
     * Creates the booking with the time range, VC flag, guest count, remarks, promo code, package
     * filter, best pricing strategy name and method id. On success it checks office hours again
     * and forces pay-by-company outside them. Payment starts only for a positive final price,
     * within office hours, with PAY_BY_YOURSELF selected. Example: a booking priced 0.0 with pay
     * now selected skips makeOrder and opens the acknowledgement with SUCCESS.
     */
    override fun bookNow() {
        if (resourceItem != null) {
            val duration = bookingController.getDuration(activity as Context)
            val startDate = duration.start_date

            showProgress(true)
            // A missing resource id is sent as an empty string; the outer check only guarantees
            // that resourceItem exists.
            val resourceId = resourceItem?.id.orEmpty()
            val endDate = duration.end_date
            val isVCBooking = bookingController.isVCBooking
            val guestCount = (bookingController.currentGuestCount + 1)
            val remarks = requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).text.toString()
            apiResponse = (ApiController.getInstance().makeNewBooking(
                resourceId, startDate, endDate, isVCBooking,
                guestCount, remarks, promocode, packageFilter, resourcePricing?.bestPricingStrategyName,selectedPaymenthodId
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                showProgress(false)
                // Stored before branching because makeOrder's follow-ups, the payment callbacks
                // and deleteBooking read it later.
                latestBooking = it
                val isWithinOfficeHour = resourceAvailability?.isWithinOfficeHour ?: true
                if (!isWithinOfficeHour)
                    selectedPaymenthodId = Constants.PAY_BY_COMPANY
                //make order
                if (latestBooking.finalPrice > 0.0 && isWithinOfficeHour && selectedPaymenthodId == Constants.PAY_BY_YOURSELF) {
                    makeOrder(latestBooking.bookingId)
                } else {
                    bookingAcknowledgement(latestBooking)
                }
                apiResponse = (null)
                // Once a booking exists the confirm button is disabled. On error it stays enabled,
                // so the user can try again.
                requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
            }, {
                showProgress(false)
                val title = getString(R.string.error)

                val message = when (it) {
                    is HttpException -> {
                        ApiError(it.response()?.errorBody()).getErrorMessage(activity as Context)
                    }
                    is UnknownHostException -> getString(R.string.connection_error)
                    else -> getString(R.string.api_error_500_message)
                }
                (activity as ResourceDetailActivity).showPrompt(title, message)
                apiResponse = (null)
            }))
        } else {
            // With no resource there is nothing to book, so only a generic error prompt is shown.
            val title = getString(R.string.error)
            val message = getString(R.string.api_error_500_message)

            (activity as ResourceDetailActivity).showPrompt(title, message)
        }
    }

    /**
     * Edits an existing booking's time range, remarks and pricing strategy. No payment is taken,
     * and analytics always records pay later with the edit flag set. It needs both booking and
     * resourceItem to send the request.
     */
    override fun updateBooking() {
        showProgress(true)
        if (booking != null && resourceItem != null) {
            val bookingId = booking!!.bookingId
            val resourceId = resourceItem?.id
            val duration = bookingController.getDuration(activity as Context)
            val startDate = duration.start_date
            val endDate = duration.end_date
            val remark = requireView().findViewById<TextInputEditText>(R.id.specialRequestsEditText).text.toString()

            resourceId?.let {
                apiResponse = (ApiController.getInstance().updateBooking(
                    bookingId, resourceId, startDate, endDate, remark, resourcePricing?.bestPricingStrategyName
                ).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showProgress(false)

                    // The !! on meetingRoom throws if the resource has no meeting room.
                    val meetingRoomName = AssetUtils.getMeetingRoomName(activity as Context, resourceItem?.meetingRoom!!)
                    val city = TecDatabase.getInstance().getCityByCityId(centre?.cityId ?: 0)
                    val isSameCentre = (UserController.getInstance().currentClientInfo?.centreId == centre?.centreId)

                    Mixpanel.getInstance().clickBookingConfirm(
                        Mixpanel.BookingResourceType.MeetingRoom,
                        meetingRoomName,
                        city?.name ?: "",
                        centre?.centreName ?: "",
                        bookingId.toString(),
                        startDate,
                        endDate,
                        (bookingController.currentGuestCount + 1),
                        bookingController.isVCBooking,
                        isSameCentre,
                        currencyCode.orEmpty(),
                        getTotalPrice().replace(currencyCode.orEmpty(),"").trim().toString(),
                        true,
                        resourcePricing?.bestPricingStrategyName ?: "",
                        "pay later"
                    )


                    // Unlike buildBookingAcknowledgement, this intent carries no VC flag and no
                    // payment status extra.
                    val intent = Intent(activity, BookingAcknowledgmentActivity::class.java)
                    intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ID, booking?.bookingId.toString())
                    intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_STATUS, it.status)
                    intent.putExtra("EXTRA_RESOURCE_ITEM", resourceItem)
                    intent.putExtra("EXTRA_EDIT_BOOKING_RESOURCE", booking)
                    intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_ORIGINAL_HOUR_RATE, originalHourRateStr)
                    intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_FINAL_HOUR_RATE, finalHourRateStr)
                    intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_REMARKS, remark)
                    intent.putExtra(BookingAcknowledgmentActivity.EXTRAS_BOOKING_DURATION_AND_TOTAL_PRICE, requireView().findViewById<BoldTextView>(R.id.bookingDurationAndPriceTextView).text.toString())
                    startActivityForResult(intent, MainActivity.FINALIZE_BOOKING_REQUEST)

                    apiResponse = (null)
                    requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
                }, {
                    showProgress(false)
                    val title = getString(R.string.error)

                    val message = when (it) {
                        is HttpException -> {
                            ApiError(it.response()?.errorBody()).getErrorMessage(activity as Context)
                        }
                        is UnknownHostException -> getString(R.string.connection_error)
                        else -> getString(R.string.api_error_500_message)
                    }
                    (activity as ResourceDetailActivity).showPrompt(title, message)
                }))
            }


        }
    }

    /**
     * The !! on meetingRoom throws if the resource has no meeting room.
     */
    override fun getResourceName(): String {
        return AssetUtils.getMeetingRoomName(activity as Context, resourceItem?.meetingRoom!!)
    }

    /**
     * Requires a non-null newCentreCode, because the !! throws otherwise. It returns the centre
     * group's address for the locale of the current resources, or an empty string when no group
     * matches.
     */
    override fun getLocation(): String {

        return TecDatabase.getInstance().getCentreGroupByNewCentreCode(resourceItem?.meetingRoom?.newCentreCode!!)?.getDisplayAddress(LocaleManager.getLocale(resources))
            ?: ""

    }

    /**
     * An empty list is returned when the room or its amenities are missing.
     */
    override fun getAmenities(): List<String> {
        return resourceItem?.meetingRoom?.amenities?.toList() ?: emptyList<String>()
    }

    /**
     * An unknown capacity is shown as 0 seats.
     */
    override fun getSeatNumber(): String {
        return resources.getString(R.string.booking_num_of_seats_meeting_room, (resourceItem?.capacity ?: 0).toString())
    }

    override fun getAmenitiesTitleText(): String {
        return resources.getString(R.string.booking_amenities)
    }

    /**
     * Shows the rows a meeting room needs (price, remarks, time, policy and footer) and hides the
     * coworking availability bar.
     */
    override fun constructBookingInfo() {
        requireView().findViewById<BoldTextView>(R.id.resourceDateTimeRowView).text = resources.getString(R.string.booking_date_n_time)
        requireView().findViewById<BookingDetailsSmallRowInfoView>(R.id.resourcePriceRowView).visibility = View.VISIBLE//price
        requireView().findViewById<LinearLayout>(R.id.specialRequestLayout).visibility = View.VISIBLE//remarks
        requireView().findViewById<CoworkingAvailabilityStatusBarView>(R.id.resourceAvailabilityStatusBar).visibility = View.GONE//coworking status bar
        requireView().findViewById<BookingDetailsRowInfoView>(R.id.resourceTimeRowView).visibility = View.VISIBLE//time
        requireView().findViewById<LinearLayout>(R.id.bookingConfirmReadPolicyLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.meetingRoomConfirmationFooterLayout).visibility = View.VISIBLE
    }

    /**
     * Base-class pricing hook. It sends the current promo code and package filter, updates only
     * the shared rows through updateResourcePricing, and only logs errors. It does not touch
     * resourcePricing or the section views.
     */
    override fun getPricingsByResourceId(
        profileId: String, roomCode: String, isVCBooking: Boolean, startDate: String, endDate: String
    ) {
        ApiController.getInstance().getMeetingRoomPricingsByResourceId(profileId, roomCode, isVCBooking, startDate, endDate, promocode, packageFilter).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                updateResourcePricing(
                    it, startDate, endDate
                )
            }, {
                Log.d(this::class.java.name, it.toString())
            })
    }


    /**
     * Opens package selection with the offered packages and the ids already applied; the choice
     * returns to onActivityResult under MR_PACKAGES_SELECTION_REQUEST. Applied ids come from the
     * pricing response when it exists, where entries without a package contribute null. Otherwise
     * they come from packageFilter, then an empty list.
     */
    private fun showPackageSelectionDialog() {
        val intent = Intent(activity, MeetingRoomPackageSelectionActivity::class.java)
        intent.putParcelableArrayListExtra(
            "available_packages", ArrayList(resourcePricing?.availablePackages ?: emptyList())
        )
        intent.putStringArrayListExtra(
            "package_filter", ArrayList(resourcePricing?.pricingMechanism?.map { it.packageId } ?: packageFilter ?: emptyList())

        )
        startActivityForResult(intent, MainActivity.MR_PACKAGES_SELECTION_REQUEST)
    }

    /**
     * Rejects a null or empty code without sending a request. Otherwise it logs the attempt and
     * applies the code. A response whose isPromoCodeValid is false or null counts as invalid and
     * clears the code. A request failure passes its message on to onError.
     */
    private fun onPromodeCodePressed(promocode: String?, onSuccess: (String?) -> Unit, onError: (String) -> Unit) {
        if (promocode.isNullOrEmpty()) {
            onError("InvalidPromoCodeError")
        } else {
            Mixpanel.getInstance().applyPromocode(promocode)
            applyPromoCode(promocode, {
                var isValid = resourcePricing?.isPromoCodeValid == true
                if (isValid) {
                    promocodeSectionView.updatePromoCode(promocode)
                    onSuccess(null)
                } else {
                    resetPromoCode()
                    onError("InvalidPromoCodeError")
                }
            }, {
                onError(it)
            })
        }
    }

    /**
     * The dialog stays open on an invalid code and shows an inline error; it closes only on
     * success. alertDialog is assigned after show() so the success lambda can dismiss it.
     */
    private fun showInputPromocodeDialog() {
        val confirmButton = resources.getString(R.string.button_apply)
        val cancelButton = resources.getString(R.string.button_cancel)

        val confirmationView = InputPromocodeDialogView(context!!, null)

        var alertDialog: AlertDialog? = null
        val builder = MaterialAlertDialogBuilder(context as Context)
        val confirmationAlertDialog = builder.setPositiveButton(confirmButton, null).setNegativeButton(cancelButton, null).setView(confirmationView).show()
        alertDialog = confirmationAlertDialog

        // Replacing the positive button's click after show() stops the dialog from closing
        // automatically before the code is checked.
        confirmationAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // Stored before validation; a rejected code is cleared again (resetPromoCode).
            promocode = confirmationView.getPromodeCode()
            onPromodeCodePressed(promocode, {
                //onSuccess
                alertDialog?.dismiss()
            }, {
                //onError
                confirmationView.showInvalidPromoCodeError()
            })

        }

        confirmationAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
    }

    /**
     * Stores the code, then requests pricing with it and the current package filter. On success it
     * shows the code, resets the package count to 0 and updates the totals and breakdown, but not
     * the row visibility or the payment section the way fetchResourcePricings does. It calls
     * onSuccess even for a null body, so callers judge validity from resourcePricing. On error it
     * prompts, disables the confirm button and calls onError.
     */
    private fun applyPromoCode(promocode: String, onSuccess: (ResourcePricing?) -> Unit, onError: (String) -> Unit) {
        this.promocode = promocode
        val userId = UserController.getInstance().profileId.orEmpty()
        val duration = bookingController.getDuration(activity as Context)
        val startDate = duration.start_date
        val endDate = duration.end_date
        val isVCBooking = bookingController.isVCBooking
        showProgress(true)

        resourceItem?.id?.let { resourceId ->
            pricingDisposables.add(ApiController.getInstance().getMeetingRoomPricingsByResourceId(userId, resourceId, isVCBooking, startDate, endDate, promocode, packageFilter).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showProgress(false)
                    // The code is shown before its validity is known. Callers clear it with
                    // resetPromoCode when the response rejects it.
                    promocodeSectionView.updatePromoCode(promocode)
                    packageSectionView.updatePackagesCount(0)


                    it?.let {
                        resourcePricing = it
                        val currencyCode = resourcePricing?.currencyCode.orEmpty()
                        // Same rule as in fetchResourcePricings: finalPrice for pay-by-company,
                        // taxIncludedFinalPrice otherwise, and 0.0 when the value is missing.
                        val totalPrice = (if (selectedPaymenthodId == Constants.PAY_BY_COMPANY) {
                            resourcePricing?.finalPrice
                        } else {
                            resourcePricing?.taxIncludedFinalPrice
                        }) ?: 0.0
                        updateConfirmationTextView(currencyCode, totalPrice)

                        updateResourcePricing(
                            it, startDate, endDate
                        )
                        resourcePricing?.let {
                            pricingDetailsView.setPricing(it, getDurationStr())
                        }
                    }
                    onSuccess(it)
                }, {
                    showProgress(false)
                    val title = getString(R.string.error)

                    val message = when (it) {
                        is HttpException -> {
                            ApiError(it.response()?.errorBody()).getErrorMessage(activity as Context)
                        }
                        is UnknownHostException -> getString(R.string.connection_error)
                        else -> getString(R.string.api_error_500_message)
                    }
                    (activity as ResourceDetailActivity).showPrompt(title, message)
                    requireView().findViewById<BoldTextView>(R.id.bookingConfirmButton).isEnabled = false
                    onError(message)
                }))
        }
    }

    /**
     * Fetches every meeting-room availability for the centre and time range, keeps the first entry
     * whose roomCode equals this room's roomCode, and forces pay-by-company when that room is
     * outside office hours. A null office-hour flag counts as inside. constructPaymentMethodView
     * runs even without a match, and then returns early while resourceAvailability is still null.
     */
    fun fetchResourceAvailabilitiesByCentreCode(centreCode: String) {
        val duration = bookingController.getDuration(activity as Context)
        val startDate = duration.start_date
        val endDate = duration.end_date
        pricingDisposables.add(ApiController.getInstance().getMeetingRoomAvailabilities(
            null, centreCode, startDate, endDate,null
        ).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe({
            for (availability in it) {

                Log.d("TAG", "resourceItem?.meetingRoom?.roomCode ${resourceItem?.meetingRoom?.roomCode}")
                Log.d("TAG", "resourceAvailability.roomCode ${availability.roomCode}")
                if (availability.roomCode == resourceItem?.meetingRoom?.roomCode) {
                    resourceAvailability = availability
                    val isWithinOfficeHour = availability.isWithinOfficeHour ?: true
                        if (!isWithinOfficeHour)
                            selectedPaymenthodId = Constants.PAY_BY_COMPANY
                    break
                }

            }
            constructPaymentMethodView()

        }, {
            showProgress(false)
            // Checks the activity before calling getString, because the response may arrive after
            // the fragment has detached. The as? cast means a host that is not a BaseActivity gets
            // no prompt.
            if (activity != null) {

                val title = getString(R.string.error)

                val message = when (it) {
                    is HttpException -> {
                        ApiError(it.response()?.errorBody()).getErrorMessage(activity as Context)
                    }
                    is UnknownHostException -> getString(R.string.connection_error)
                    else -> getString(R.string.api_error_500_message)
                }
                (activity as? BaseActivity)?.showPrompt(title, message)
            }
        }))
    }

    /**
     * Loads the user's profiles and takes paymentBy from the one whose profileId matches the
     * current profile. That value is parsed with toInt, so it must be a numeric method id. If no
     * profile matches or paymentBy is null, the current method stays. When the value differs, the
     * payment section is rebuilt, and pricing is refetched if already loaded so the total matches.
     */
    private fun fetchUserProfile() {
        val userId = UserController.getInstance().userId
        userId?.let {
            ApiController.getInstance().getUserProfileByUserId(it, object : ApiCallback<List<UserProfile>> {

                override fun success(response: List<UserProfile>?) {
                    // The response may arrive after the fragment is detached, and getString below
                    // needs it attached.
                    if (!isAdded) return
                    var selectedProfile = response?.filter { it.profileId == UserController.getInstance().profileId }?.map { it.paymentBy }?.firstOrNull() ?: return
                    if (selectedPaymenthodId != selectedProfile!!.toInt()) {
                        val options = arrayOf(getString(R.string.settings_payment_setting_paybycompany), getString(R.string.settings_payment_setting_pay_now))
                        selectedPaymenthodId = selectedProfile!!.toInt()
                        // If pay now is not allowed, this rebuild forces pay-by-company again,
                        // provided availability and pricing are both loaded.
                        constructPaymentMethodView()
                        resourcePricing?.let { fetchResourcePricings(packageFilter) }
                    }
                }

                override fun failure(apiError: ApiError?) {
                    TODO("Not yet implemented")
                }
            })
        }
    }

    /**
     * The payment sheet is built here with this fragment and a callback that forwards every result
     * to onPaymentSheetResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        this.paymentSheet = PaymentSheet(this) { paymentSheetResult: PaymentSheetResult ->
            this.onPaymentSheetResult(paymentSheetResult)
        }
    }

    override fun onDestroyView() {
        // Disposes the pending subscriptions before the view is destroyed, so their handlers no
        // longer reach views through requireView or the section fields.
        pricingDisposables.clear()
        super.onDestroyView()
    }

    /**
     * Adds a share action only when the current user exists and has the isTecStaff_2 flag set.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val user = UserController.getInstance().user
        if (user != null && user.isTecStaff_2) {
            menu.add(0, R.id.action_share, 0, "Share")?.setIcon(R.drawable.ic_share)
                ?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false
        when (item.itemId) {
            // Shares a link built by createDeepLink. The link is built twice, once for the log and
            // once for sharing, and both builds read the same state.
            R.id.action_share -> {
                result = true
                AppUtils.log(createDeepLink().toString())
                activity?.let { AppUtils.shareNow(it, createDeepLink().toString()) }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        return result
    }

    /**
     * Builds a link with the app's deep-link scheme and the meetingroomBookingDetails authority.
     * Its query holds roomCode (set to the resource id), capacity (guests + 1), the date as
     * yyyyMMdd, start and end as HH:mm, and the promo code if one is set. checkIntentData reads
     * that promoCode parameter back. Example: a start stored as ...T09:30:00 becomes
     * startTime=09:30.
     */
    fun createDeepLink(): Uri {
        val promocode = this.promocode
        val roomId = resourceItem?.id ?: ""
        val capacity = (bookingController.currentGuestCount + 1)
        val date = bookingController.currentDate
        val startTime = bookingController.currentMeetingLength.start_date
        val endTime = bookingController.currentMeetingLength.end_date

        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date)
        // parse throws if the stored time does not match yyyy-MM-dd'T'HH:mm:ss. A null start or
        // end simply omits that query parameter.
        val startTimeStr = startTime?.let {
            var outputstartTime: Date? = null
            val inputFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            outputstartTime = inputFormatter.parse(it)
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(outputstartTime)
        }
        val endTimeStr = endTime?.let {
            var outputstartTime: Date? = null
            val inputFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            outputstartTime = inputFormatter.parse(it)
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(outputstartTime)
        }


        val builder = Uri.Builder()
        builder.scheme(context?.let { AppUtils.getDeepLinkScheme(it) })
        builder.authority("meetingroomBookingDetails")
        builder.appendQueryParameter("roomCode", roomId)
        builder.appendQueryParameter("capacity", capacity.toString())
        builder.appendQueryParameter("date", dateStr)
        startTimeStr?.let { builder.appendQueryParameter("startTime", startTimeStr) }
        endTimeStr?.let { builder.appendQueryParameter("endTime", endTimeStr) }
        promocode?.let { builder.appendQueryParameter("promoCode", promocode) }
        return builder.build()
    }

    /**
     * Deletes the latest booking; deleteBooking then shows the failed acknowledgement in every
     * case.
     */
    private fun deleteBookingAndFailScreen() {
        deleteBooking()
    }

    /**
     * Confirm passes status 1 to updateBookingStatus for the latest booking and opens the
     * acknowledgement as company-paid. Discard deletes the booking and opens it as failed. Neither
     * handler dismisses the dialog.
     */
    private fun showPaymentErrorDialog() {
        val confirmButton = resources.getString(R.string.button_confirm)
        val cancelButton = resources.getString(R.string.button_discard)

        val title = getString(R.string.booking_payment_failure_title)
        val body = getString(R.string.booking_payment_failure_message)
        val confirmationView = GenericDialogView(activity as Context, title, body)
        val confirmationAlertDialog =
            MaterialAlertDialogBuilder(activity as Context).setPositiveButton(confirmButton, null).setNegativeButton(cancelButton, null).setCancelable(false).setView(confirmationView).show()

        confirmationAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            ApiController.getInstance().updateBookingStatus(latestBooking.bookingId, 1)
            var isSuccess = BookingAcknowledgmentActivity.SUCCESS_WITH_COMPANY_PAY
            bookingAcknowledgementWithOrder(latestBooking, isSuccess)

            Mixpanel.getInstance().paymentFailedSelect("confirm")
        }

        confirmationAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            deleteBooking()

            Mixpanel.getInstance().paymentFailedSelect("discard")
        }

    }

    /**
     * Whether or not the delete call succeeds, the status is blanked and the acknowledgement opens
     * with FAIL, so the delete result does not change what the user sees.
     */
    private fun deleteBooking() {

        ApiController.getInstance().deleteBooking(latestBooking.bookingId, object : ApiCallback<String> {
            override fun success(response: String?) {
                latestBooking.status = ""
                bookingAcknowledgementWithOrder(latestBooking, BookingAcknowledgmentActivity.FAIL)
            }

            override fun failure(apiError: ApiError?) {
                latestBooking.status = ""
                bookingAcknowledgementWithOrder(latestBooking, BookingAcknowledgmentActivity.FAIL)
            }

        })
    }

    /**
     * Only a successful package selection is handled. The returned ids replace packageFilter,
     * becoming null if the extra is missing, and pricing is refetched, which clears any promo code
     * when the list is non-empty. A cancelled selection leaves the filter unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(
            javaClass.name, "onActivityResult:@Frag  " + requestCode + " , " + resultCode + " , " + data
        )
        if (requestCode == MainActivity.MR_PACKAGES_SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {
            packageFilter = data?.getStringArrayListExtra("selected_packages")
            fetchResourcePricings(packageFilter)
        }
    }

    /**
     * Cancelled and failed payments both delete the booking and show the failed acknowledgement. A
     * completed payment blanks the status and shows success.
     */
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        if (paymentSheetResult is PaymentSheetResult.Canceled) {
            print("Canceled")
            deleteBookingAndFailScreen()
        } else if (paymentSheetResult is PaymentSheetResult.Failed) {
            print("Error: ${(paymentSheetResult as PaymentSheetResult.Failed).error}")
            deleteBookingAndFailScreen()
        } else if (paymentSheetResult is PaymentSheetResult.Completed) {
            print("Completed")

            latestBooking.status = ""
            bookingAcknowledgementWithOrder(latestBooking, BookingAcknowledgmentActivity.SUCCESS)
        }
    }

    /**
     * Web payment success. Only a Uri item is acted on: its transaction id is logged, and the
     * acknowledgement opens with SUCCESS.
     */
    override fun onResultSuccess(item: Any?) {
        if (item is Uri) {
            val uri: Uri = item
            val transactionId: String? = uri.getQueryParameter("transaction_id")
            val orderId: String? = uri.getQueryParameter("order_id")
            Log.d("TAG", "onResultSuccess Transaction ID: $transactionId")
            // Payment successful
            latestBooking.status = ""
            bookingAcknowledgementWithOrder(latestBooking, BookingAcknowledgmentActivity.SUCCESS)
        }
    }

    /**
     * Web payment failure. For a Uri item, the booking is deleted and the failed acknowledgement
     * is shown.
     */
    override fun onResultFailed(item: Any?) {
        if (item is Uri) {
            val uri: Uri = item
            val transactionId: String? = uri.getQueryParameter("transaction_id")
            val orderId: String? = uri.getQueryParameter("order_id")
            Log.d("TAG", "onResultFailed Transaction ID: $transactionId")
            // Payment failed
            deleteBookingAndFailScreen()
        }
    }

    /**
     * Neutral web payment outcome. It logs the transaction id and neither opens a screen nor
     * deletes the booking.
     */
    override fun onResultNeutral(item: Any?) {
        if (item is Uri) {
            val uri: Uri = item
            val transactionId: String? = uri.getQueryParameter("transaction_id")
            val orderId: String? = uri.getQueryParameter("order_id")
            val message: String? = uri.getQueryParameter("message")
            Log.d("TAG", "onResultNeutral Transaction ID: $transactionId")
        }
    }
}
