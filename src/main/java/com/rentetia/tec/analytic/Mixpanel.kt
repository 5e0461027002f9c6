/*
 * Sends app usage to Mixpanel. Each public method builds a JSONObject of properties from its
 * arguments and tracks one named event. Some methods also write first and last dates and counters
 * on the user's People profile. Every call goes through the private getInstance(), which needs the
 * Context stored by init(), so init() must run before any tracking call. The companion keeps one
 * shared Mixpanel object, created on first request. Content views keep state across two calls:
 * viewContentModuleStart registers super properties and starts a timer, and viewContentModuleEnd
 * later reads the timer and clears those properties.
 */
package com.rentetia.tec.analytic

import android.content.Context
import android.util.Log
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.ContentModuleItem
import com.rentetia.tec.ui.fragments.ReservationEventBaseFragment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * A Singleton helper to manage Mixpanel Track
 */
class Mixpanel {

    /**
     * Holds the promotion id constants and the lazily created shared instance. No method in this
     * class reads the promotion constants itself.
     */
    companion object {
        const val PROMOTION_DIRECTORY = "directory"
        const val PROMOTION_DAY_OFFICE = "day_office"
        const val PROMOTION_MEMBER_REFERRAL = "member_referral"
        const val PROMOTION_EVENT_SPACE_ENQUIRY = "event_space_enquiry"
        const val PROMOTION_VIP_GREERTING = "vip_greeting"
        const val PROMOTION_XMAS_2019 = "xmas2019"
        const val PROMOTION_ORDERING_STORE = "ordering_store"

        /**
         * Stays null until the first getInstance() call builds the object. Every later call
         * returns that same object.
         */
        private var sInstance: Mixpanel? = null
        /** The shared instance, as getInstance() gives it. */
        val instance: Mixpanel
            @JvmName("instanceProperty") get() = getInstance()
        fun getInstance(): Mixpanel {
            if (sInstance == null) {
                sInstance =
                    Mixpanel()
            }
            // The !! cannot throw here, since the branch above has just assigned the field if it
            // was null.
            return sInstance!!
        }
    }

    /**
     * Set only by init(). Reading it before then throws UninitializedPropertyAccessException, and
     * every tracking method would hit that through getInstance().
     */
    private lateinit var context: Context
    /**
     * Stores the Context that each later library call passes to MixpanelAPI. Calling init again
     * replaces the stored Context for all calls that follow.
     */
    fun init(context: Context) {
        this.context = context
    }

    /**
     * Inside this class this member shadows the companion's getInstance(), so each getInstance()
     * call below yields the MixpanelAPI client, not this wrapper. On every call it asks
     * MixpanelAPI for the client bound to the stored context and the fixed project token. A fresh
     * call per event therefore needs no cached field here.
     */
    private fun getInstance(): MixpanelAPI {
        return MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN")
    }

    /**
     * Called only by the no-argument signup(). When UserController has a user id, alias links that
     * id to the current distinct id. The People profile is then identified with the library's
     * distinct id, so profile writes made next in signup() go to that user. With no user id it
     * does nothing.
     */
    private fun initUserProfile() {
        if (null != UserController.getInstance().userId) {
            getInstance().alias(UserController.getInstance().userId, null)
            getInstance().people.identify(getInstance().distinctId)
        }
    }

    /**
     * Points both event tracking and People updates at the logged-in user id. With no user id
     * neither identity is changed, so later events keep whatever distinct id the library already
     * holds.
     */
    fun setUserProfile() {
        if (null != UserController.getInstance().userId) {
            val userId = UserController.getInstance().userId
            getInstance().identify(userId)
            getInstance().people.identify(userId)
        }
    }

    fun updateUserTncAgreement(
        isAgreed: Boolean
    ) {
        // setOnce keeps the first value ever stored for the key, so a later call with a different
        // flag does not replace an earlier answer.
        getInstance().people.setOnce("accepted_terms_conditions", isAgreed)
    }

    fun signup() {
        // sign_up is tracked before initUserProfile runs its alias and identify calls.
        getInstance().track("sign_up")
        initUserProfile()
        // sign_up_date is written with setOnce, so calling signup again keeps the first recorded
        // date. The value is the current time formatted as a UTC string.
        getInstance().people.setOnce(
            "sign_up_date",
            parseDateTimeFormat(
                Date()
            )
        )
    }

    /**
     * Unlike the no-argument overload, this one changes no identity. It tracks sign_up and
     * overwrites the profile fields listed below, on whatever user the library currently
     * identifies.
     */
    fun signup(
        firstName: String,
        lastName: String,
        email: String,
        location: String,
        centre: String,
        clientType: String,
        originCountry: String
    ) {
        getInstance().track("sign_up")
        val traits = JSONObject()
        // The backslash escapes Kotlin's string template, so the key starts with a literal dollar
        // sign, which Mixpanel reserves for its built-in profile fields.
        traits.put("\$first_name", firstName)
        traits.put("\$last_name", lastName)
        traits.put("\$email", email)
        traits.put("user_location", location)
        traits.put("user_centre", centre)
        traits.put("user_client_type", clientType)
        traits.put("user_origincountry", originCountry)
        // people.set overwrites any value these seven keys already hold on the profile.
        getInstance().people.set(traits)
    }

    fun login() {
        getInstance().track("login")

        val mixpanel = getInstance().people
        // One timestamp feeds both dates. first_login_date is written once and then kept,
        // last_login_date is replaced on every call, and number_logins rises by one per call.
        val currentDate = parseDateTimeFormat(
            Date()
        )
        mixpanel.setOnce("first_login_date", currentDate)
        mixpanel.set("last_login_date", currentDate)
        mixpanel.increment("number_logins", 1.0)
    }

    fun updateClientProfile(
        clientName: String, clientId: String, location: String, country: String,
        centre: String, industryId: Int, clientType: String, originCountry:String?
    ) {
        val traits = JSONObject()
        traits.put("user_client_name", clientName)
        traits.put("user_client_id", clientId)
        traits.put("user_country", country)
        traits.put("user_city", location)
        traits.put("user_centre", centre)
        traits.put("user_industryid", industryId)
        traits.put("user_client_type", clientType)
        // A null originCountry is sent as an empty string rather than leaving the key out, so it
        // overwrites any earlier stored value.
        traits.put("user_origin_country", originCountry ?: "")
        getInstance().people.set(traits)
    }

    /**
     * @param language zh-Hans, zh-Hant, en, ja, ko
     */
    fun updateUserLocale(language: String) {
        val traits = JSONObject()
        // Stores the readable language name rather than the raw code. For example, "ja" becomes
        // "japanese" and any unlisted code becomes "english".
        traits.put("user_language", getLanguageByLocale(language))
        getInstance().people.set(traits)
    }

    fun updateUserProfile() {
        // Reads the current user from UserController and does nothing when there is none.
        val user = UserController.getInstance().user
        if (null != user) {
            val firstName = user.firstName
            val lastName = user.lastName
            val email = user.email

            val traits = JSONObject()
            // Null names become empty strings, so both keys are still sent and clear any earlier
            // name. Email is passed as read: under JSONObject.put's rule that a null value removes
            // the key, a null email would leave $email out and keep the old value.
            traits.put("\$first_name", if(null == firstName) "" else firstName)
            traits.put("\$last_name", if(null == lastName) "" else lastName)
            traits.put("\$email", email)
            getInstance().people.set(traits)
        }
    }

    //region home actions

    enum class HomepageAction(val actionName: String) {
        /**
         * Each constant carries the event name that its tracker method sends. The string, not the
         * constant name, is what reaches Mixpanel, so editing a string changes the recorded event
         * name.
         */
        Discourse("home_discourse"),
        Notification("home_notifications"),
        HOME_CTA1("home_cta1"),
        HOME_CTA2("home_cta2"),
        Home("home"),
        Bookings("home_bookings"),
        Events("home_events"),
        Profile("home_profile"),
        SpeedDial("home_speed_dial"),
        HomeContentSelected("home_content_select"),
        HomeContentUrlClicked("home_content_click_url"),
        MemberBenefitsContentSelected("member_benefits_select"),
        MemberBenefitsContentUrlClicked("member_benefits_click_url"),
        HomeContentView("home_content_view"),
        MemberBenefitsContentView("member_benefits_view"),
        VipBenefitsContentView("vip_benefits_view"),
        VipBenefitsContentSelected("vip_benefits_select");
    }

    fun clickDiscourse() {
        getInstance().track(HomepageAction.Discourse.actionName)
    }

    fun clickNotification() {
        getInstance().track(HomepageAction.Notification.actionName)
    }

    fun clickMemberBenefits() {
        val traits = JSONObject()
        // The HOME_CTA1 and HOME_CTA2 events carry cta_name, which names the button that was
        // tapped.
        traits.put("cta_name", "member benefits")
        getInstance().track(HomepageAction.HOME_CTA1.actionName, traits)
    }

    fun clickVipBenefits() {
        val traits = JSONObject()
        traits.put("cta_name", "vip benefits")
        getInstance().track(HomepageAction.HOME_CTA2.actionName, traits)
    }

    fun clickMemberDirectory() {
        val traits = JSONObject()
        // Sends the same HOME_CTA2 event as clickVipBenefits. Only the cta_name value tells the
        // two apart in the data.
        traits.put("cta_name", "member directory")
        getInstance().track(HomepageAction.HOME_CTA2.actionName, traits)
    }

    fun clickHome(isLaunch: Boolean) {
        val traits = JSONObject()
        // isLaunch goes out as view_on_launch, the same property that the booking, event,
        // directory and ordering selectors send.
        traits.put("view_on_launch", isLaunch)
        getInstance().track(HomepageAction.Home.actionName, traits)
    }

    fun clickBookings() {
        getInstance().track(HomepageAction.Bookings.actionName)
    }

    fun clickEvents() {
        getInstance().track(HomepageAction.Events.actionName)
    }

    fun clickProfiles() {
        getInstance().track(HomepageAction.Profile.actionName)
    }

    enum class SpeedDialAction(val actionName: String) {
        /**
         * Each actionName is sent as the speed_dial_type property of the single home_speed_dial
         * event. None of them becomes an event name of its own.
         */
        BusinessCard("eBusiness card"),
        QRScanner("qr scanner"),
        MoreServices("more services"),
        HelpDesk("help desk"),
        BookRoom("book room"),
        FoodNBeverages("foods and beverages"),
        VirtualMail("mymail"),
        UnlockDoor("unlock door"),
        ContactVipManager("vip request"),
        Close("close");
    }

    fun clickSpeedDial(speedDialType: SpeedDialAction) {
        val traits = JSONObject()
        traits.put("speed_dial_type", speedDialType.actionName)
        getInstance().track(HomepageAction.SpeedDial.actionName, traits)
    }

    /**
     * Registers the item's tag, city, country and title as super properties, so Mixpanel attaches
     * them to every event tracked afterwards, not only the view event. They stay attached until a
     * matching End call unregisters them. The method then starts a timer chosen by contentType. A
     * contentType that matches none of the three cases starts no timer but still leaves the four
     * super properties registered.
     */
    fun viewContentModuleStart(contentModuleItem: ContentModuleItem) {

        val traits = JSONObject()
        traits.put("content_tag", contentModuleItem.contentModuleTag)
        traits.put("content_city", contentModuleItem.contentModuleCity)
        traits.put("content_country", contentModuleItem.contentModuleCountry)
        traits.put("content_title", contentModuleItem.contentModuleName)

        getInstance().registerSuperProperties(traits)

        // contentType picks which view event gets timed. For example, "memberBenefit" starts the
        // member_benefits_view timer.
        when (contentModuleItem.contentType) {
            "homepageContentModule" ->
                viewHomeContentStart()
            "memberBenefit" ->
                viewMemberBenefitStart()
            "vipBenefit" ->
                viewVipBenefitStart()
        }
    }

    fun viewContentModuleEnd(contentModuleItem: ContentModuleItem) {
        // Must follow a viewContentModuleStart for the same content type. An unknown contentType
        // does nothing here, so the super properties set by Start keep riding on later events.
        when (contentModuleItem.contentType) {
            "homepageContentModule" ->
                viewHomeContentEnd()
            "memberBenefit" ->
                viewMemberBenefitEnd()
            "vipBenefit" ->
                viewVipBenefitEnd()
        }
    }

    private fun viewHomeContentStart() {
        // timeEvent starts a clock for this event name. The next track of the same name gets the
        // elapsed duration attached by the library.
        getInstance().timeEvent(HomepageAction.HomeContentView.actionName)
    }

    private fun viewHomeContentEnd() {
        // eventElapsedTime returns zero when no timer is running for this name. An End call
        // without a prior Start therefore tracks nothing but still clears the properties below.
        if (getInstance().eventElapsedTime(HomepageAction.HomeContentView.actionName) > 0.0) {
            getInstance().track(HomepageAction.HomeContentView.actionName)
        }
        // All four keys registered by viewContentModuleStart are removed whether or not the view
        // was tracked, so they stop appearing on unrelated later events.
        getInstance().unregisterSuperProperty("content_tag")
        getInstance().unregisterSuperProperty("content_city")
        getInstance().unregisterSuperProperty("content_country")
        getInstance().unregisterSuperProperty("content_title")
    }


    private fun viewMemberBenefitStart() {
        getInstance().timeEvent(HomepageAction.MemberBenefitsContentView.actionName)
    }

    private fun viewMemberBenefitEnd() {
        // Same rule as the home content path: track only while the member benefits timer is
        // running, then drop the four content super properties.
        if (getInstance().eventElapsedTime(HomepageAction.MemberBenefitsContentView.actionName) > 0.0) {
            getInstance().track(HomepageAction.MemberBenefitsContentView.actionName)
        }
        getInstance().unregisterSuperProperty("content_tag")
        getInstance().unregisterSuperProperty("content_city")
        getInstance().unregisterSuperProperty("content_country")
        getInstance().unregisterSuperProperty("content_title")
    }

    private fun viewVipBenefitStart() {
        getInstance().timeEvent(HomepageAction.VipBenefitsContentView.actionName)
    }

    private fun viewVipBenefitEnd() {
        // Same rule again, for the VIP benefits timer and its view event.
        if (getInstance().eventElapsedTime(HomepageAction.VipBenefitsContentView.actionName) > 0.0) {
            getInstance().track(HomepageAction.VipBenefitsContentView.actionName)
        }
        getInstance().unregisterSuperProperty("content_tag")
        getInstance().unregisterSuperProperty("content_city")
        getInstance().unregisterSuperProperty("content_country")
        getInstance().unregisterSuperProperty("content_title")
    }

    fun clickHomeContent(contentModuleItem: ContentModuleItem) {

        // Here the content fields are event properties for this one event only, unlike
        // viewContentModuleStart, which registers them for all later events.
        val traits = JSONObject()
        traits.put("content_tag", contentModuleItem.contentModuleTag)
        traits.put("content_city", contentModuleItem.contentModuleCity)
        traits.put("content_country", contentModuleItem.contentModuleCountry)
        traits.put("content_title", contentModuleItem.contentModuleName)

        getInstance().track(HomepageAction.HomeContentSelected.actionName, traits)
    }

    fun clickHomeContentUrl(contentModuleItem: ContentModuleItem, url: String) {
        val traits = JSONObject()
        traits.put("content_tag", contentModuleItem.contentModuleTag)
        traits.put("content_city", contentModuleItem.contentModuleCity)
        traits.put("content_country", contentModuleItem.contentModuleCountry)
        traits.put("content_title", contentModuleItem.contentModuleName)
        // content_url carries the tapped link alongside the four content fields.
        traits.put("content_url", url)
        getInstance().track(HomepageAction.HomeContentUrlClicked.actionName, traits)
    }

    fun clickMemberBenefitsContent(contentModuleItem: ContentModuleItem) {
        val traits = JSONObject()
        traits.put("content_tag", contentModuleItem.contentModuleTag)
        traits.put("content_city", contentModuleItem.contentModuleCity)
        traits.put("content_country", contentModuleItem.contentModuleCountry)
        traits.put("content_title", contentModuleItem.contentModuleName)
        getInstance().track(HomepageAction.MemberBenefitsContentSelected.actionName, traits)
    }

    fun clickVipBenefitsContent(contentModuleItem: ContentModuleItem) {
        val traits = JSONObject()
        traits.put("content_tag", contentModuleItem.contentModuleTag)
        traits.put("content_city", contentModuleItem.contentModuleCity)
        traits.put("content_country", contentModuleItem.contentModuleCountry)
        traits.put("content_title", contentModuleItem.contentModuleName)
        getInstance().track(HomepageAction.VipBenefitsContentSelected.actionName, traits)
    }

    fun clickMemberBenefitsContentUrl(contentModuleItem: ContentModuleItem, url: String) {
        val traits = JSONObject()
        traits.put("content_tag", contentModuleItem.contentModuleTag)
        traits.put("content_city", contentModuleItem.contentModuleCity)
        traits.put("content_country", contentModuleItem.contentModuleCountry)
        traits.put("content_title", contentModuleItem.contentModuleName)
        traits.put("content_url", url)
        getInstance().track(HomepageAction.MemberBenefitsContentUrlClicked.actionName, traits)
    }

    /**
     * locationName is sent as click_location on unlock_door and records where the unlock was
     * started.
     */
    enum class UnlockDoorClickLocation(val locationName: String) {
        Splash("splash"),
        SpeedDial("speed_dial")
    }

    fun clickUnlockDoor(clickLocation: UnlockDoorClickLocation) {
        val traits = JSONObject()
        traits.put("click_location", clickLocation.locationName)
        getInstance().track("unlock_door", traits)

        // One timestamp is used for the profile: first_unlock_date is kept once, last_unlock_date
        // is replaced, and door_unlocked rises by one per call.
        val date = parseDateTimeFormat(Date())
        val people = getInstance().people
        people.setOnce("first_unlock_date", date)
        people.set("last_unlock_date", date)
        people.increment("door_unlocked", 1.0)
    }

    fun clickUnlockDoorSuccess(duration: Long, isOneTimeSuccess: Boolean) {
        // The success path passes null error fields, and the failure path below passes a null
        // one_time_success. Both end in the shared builder.
        unlockDoorRepoinse(true, duration, null, null, isOneTimeSuccess)
    }

    fun clickUnlockDoorFailure(duration: Long, errorCode: String?, errorMessage: String?) {
        unlockDoorRepoinse(false, duration, errorCode, errorMessage, null)
    }

    private fun unlockDoorRepoinse(
        success: Boolean,
        duration: Long,
        errorCode: String?,
        errorMessage: String?,
        isOneTimeSuccess: Boolean?
    ) {
        // error_code and error_message are added only when non-null. one_time_success is put
        // directly, and JSONObject.put drops a key whose value is null, so failure events carry no
        // one_time_success. duration is sent as the Long the caller measured.
        val traits = JSONObject()
        traits.put("unlock_success", success)
        errorCode?.let {
            traits.put("error_code", errorCode)
        }
        errorMessage?.let {
            traits.put("error_message", errorMessage)
        }
        traits.put("duration", duration)
        traits.put("one_time_success", isOneTimeSuccess)
        getInstance().track("unlock_door_response", traits)
    }

    fun showPromotionPopup(promotionId: String, index: Int) {
        // Only promo_id is sent; the index argument does not reach the event. The click and close
        // variants below work the same way.
        val traits = JSONObject()
        traits.put("promo_id", promotionId)
        getInstance().track("promo_impression", traits)
    }

    fun clickPromotionPopup(promotionId: String, index: Int) {
        val traits = JSONObject()
        traits.put("promo_id", promotionId)
        getInstance().track("promo_click", traits)
    }

    fun closePromotionPopup(promotionId: String, index: Int) {
        val traits = JSONObject()
        traits.put("promo_id", promotionId)
        getInstance().track("promo_close", traits)
    }

    fun swipePromotionPopup(
        promotionIdFrom: String,
        promotionId: String,
        indexFrom: Int,
        index: Int
    ) {
        // Records both ends of a swipe, from promotionIdFrom to promotionId. Neither index is
        // sent.
        val traits = JSONObject()
        traits.put("promo_id_to", promotionId)
        traits.put("promo_id_from", promotionIdFrom)
        getInstance().track("promo_swipe", traits)
    }

    //endregion

    //region book a space
    enum class BookingType(val bookingTypeName: String) {
        /**
         * bookingTypeName is sent as reservations_type by the reservation list, reservation select
         * and filter trackers.
         */
        Upcoming("upcoming"),
        Past("past"),
    }

    fun clickBookingType(bookingType: BookingType, isLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("reservations_type", bookingType.bookingTypeName)
        traits.put("view_on_launch", isLaunch)
        getInstance().track("booking_reservations_type_select", traits)
    }

    enum class BookingResourceType(val bookingResourceTypeName: String) {
        /**
         * bookingResourceTypeName is the resource_type value of every booking event. Several
         * trackers also branch on the constant to choose extra properties and profile counters.
         */
        MeetingRoom("meeting room"),
        HotDesk("hot desk"),
        EventSpace("event space"),
        Coworking("coworking space"),
        DayOffice("day office");
    }

    fun clickBooking(
        bookingType: BookingType,
        resourceType: BookingResourceType,
        bookingId: String
    ) {
        val traits = JSONObject()
        traits.put("reservations_type", bookingType.bookingTypeName)
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("booking_id", bookingId)
        getInstance().track("booking_reservations_select", traits)
    }

    fun clickBookingNew() {
        getInstance().track("booking_new")
    }

    fun clickBookingResourceType(
        resourceType: BookingResourceType,
        isLaunch: Boolean
    ) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("view_on_launch", isLaunch)
        getInstance().track("booking_resource_type_select", traits)
    }

    fun clickBookingReset(resourceType: BookingResourceType, isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("booking_is_modifying", isModifying)
        getInstance().track("booking_reset_selection", traits)
    }

    fun clickBookingMap(
        resourceType: BookingResourceType,
        city: String,
        centre: String,
        isModifying: Boolean
    ) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        traits.put("booking_is_modifying", isModifying)
        getInstance().track("booking_map", traits)
    }

    fun clickBookingMapChangeCentre(fromCentre: String, toCentre: String) {
        val traits = JSONObject()
        traits.put("from_centre", fromCentre)
        traits.put("to_centre", toCentre)
        getInstance().track("booking_map_change_centre", traits)
    }

    fun clickBookingResource(
        resourceType: BookingResourceType, resourceName: String, city: String, centre: String,
        isResourceAvailable: Boolean, centreAvailability: String?, numOfAttendee: Int?,
        eventSpaceType: String?, hasWindows: Boolean?, isModifying: Boolean
    ) {
        // The extra properties depend on the resource. Rooms and desks send name, availability and
        // the modifying flag. Event spaces send only the space type. Coworking sends centre
        // availability with booking_is_modifying fixed at false. Day offices send name, attendees,
        // window flag and modifying flag. City and centre follow for every type. A null nullable
        // argument drops its key; for example, a null eventSpaceType leaves event_space_type out.
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        // The when is exhaustive over BookingResourceType, so adding a constant to that enum
        // requires a new branch here before this compiles.
        when (resourceType) {
            BookingResourceType.MeetingRoom, BookingResourceType.HotDesk -> {
                traits.put("resource_name", resourceName)
                traits.put("resource_is_available", isResourceAvailable)
                traits.put("booking_is_modifying", isModifying)
            }

            BookingResourceType.EventSpace -> {
                traits.put("event_space_type", eventSpaceType)
            }

            BookingResourceType.Coworking -> {
                traits.put("resource_centre_availability", centreAvailability)
                traits.put("booking_is_modifying", false)
            }

            BookingResourceType.DayOffice -> {
                traits.put("resource_name", resourceName)
                traits.put("booking_attendees", numOfAttendee)
                traits.put("booking_has_window", hasWindows)
                traits.put("booking_is_modifying", isModifying)
            }
        }
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        getInstance().track("booking_resource_select", traits)
    }

    fun clickBookingReadPolicy(resourceType: BookingResourceType, isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("isModifying", isModifying)
        getInstance().track("booking_policy", traits)
    }

    /**
     * Passes null for the coworking and day office arguments and hands everything else to the
     * private overload, which does the parsing, the event and the profile counters. bookingStart
     * and bookingEnd must match yyyy-MM-dd'T'HH:mm:ss.
     */
    fun clickBookingConfirm(
        resourceType: BookingResourceType,
        resourceName: String,
        city: String,
        centre: String,
        bookingId: String,
        bookingStart: String,
        bookingEnd: String,
        bookingAttendees: Int,
        bookingIsVC: Boolean,
        bookingIsHomeCentre: Boolean,
        bookingCurrency: String,
        bookingPrice: String,
        isModifying: Boolean,
        pricingMechanism: String,
        paymentMethod: String
    ) {
        clickBookingConfirm(
            resourceType,
            resourceName,
            city,
            centre,
            bookingId,
            bookingStart,
            bookingEnd,
            bookingAttendees,
            bookingIsVC,
            bookingIsHomeCentre,
            bookingCurrency,
            bookingPrice,
            null,
            null,
            null,
            null,
            isModifying,
            pricingMechanism,
            paymentMethod
        )
    }

    /**
     * bookingDate is declared nullable but must be non-null: the private overload unwraps it with
     * !! and throws NullPointerException otherwise. No end time is passed, and isModifying is
     * fixed to false.
     */
    fun clickCoworkingBookingConfirm(
        city: String,
        centre: String,
        bookingId: String,
        bookingDate: String?,
        bookingIsHomeCentre: Boolean,
        centreAvailability: String?,
        isEntitlement: Boolean?,
        isFromBookAgain: Boolean
    ) {
        clickBookingConfirm(
            BookingResourceType.Coworking,
            null,
            city,
            centre,
            bookingId,
            bookingDate,
            null,
            null,
            null,
            bookingIsHomeCentre,
            null,
            null,
            centreAvailability,
            isEntitlement,
            null,
            isFromBookAgain,
            false,
            null,
            null
        )
    }

    /**
     * Passes the single booking date as the start with no end, and null for the room-only price,
     * currency and payment arguments.
     */
    fun clickDayOfficeBookingConfirm(
        resourceName: String,
        city: String,
        centre: String,
        bookingId: String,
        bookingDate: String,
        bookingAttendees: Int,
        bookingIsHomeCentre: Boolean,
        hasWindows: Boolean?,
        isModifying: Boolean
    ) {
        clickBookingConfirm(
            BookingResourceType.DayOffice,
            resourceName,
            city,
            centre,
            bookingId,
            bookingDate,
            null,
            bookingAttendees,
            null,
            bookingIsHomeCentre,
            null,
            null,
            null,
            null,
            hasWindows,
            null,
            isModifying,
            null,
            null
        )
    }

    /**
     * Converts the start, and the end if one is given, from the device's local time into UTC
     * strings. It then builds booking_confirm with properties chosen by resource type, tracks it,
     * and updates the People profile. Event spaces fall into both else branches, so they get only
     * the shared properties and touch no counters.
     */
    private fun clickBookingConfirm(
        resourceType: BookingResourceType, resourceName: String?, city: String,
        centre: String, bookingId: String, bookingStart: String?, bookingEnd: String?,
        bookingAttendees: Int?, bookingIsVC: Boolean?, bookingIsHomeCentre: Boolean,
        bookingCurrency: String?, bookingPrice: String?,
        centreAvailability: String?, isEntitlement: Boolean?, hasWindows: Boolean?,
        isFromBookAgain: Boolean?, isModifying: Boolean, pricingMechanism: String?,
        paymentMethod: String?
    ) {
        // The parse uses the device's default zone. On a UTC+8 device a start of 09:00:00 is sent
        // as 01:00:00 on the same day. Coworking starts are first cut to local midnight by
        // parseDateTimeZeroFormat, while other types keep their time. Text in another format
        // throws ParseException before anything is tracked.
        val startDate = if (resourceType == BookingResourceType.Coworking) {
            parseDateTimeZeroFormat(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(bookingStart!!)
            )
        } else {
            parseDateTimeFormat(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(bookingStart!!)
            )
        }
        var endDate: String? = startDate // consider workspace booking, which only has start datetime
        // A given bookingEnd is converted the same way as a non-coworking start. When bookingEnd
        // is null, endDate stays equal to startDate.
        bookingEnd?.let {
            endDate = parseDateTimeFormat(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(bookingEnd)
            ) ?: startDate
        }

        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        when (resourceType) {
            BookingResourceType.MeetingRoom, BookingResourceType.HotDesk -> {
                traits.put("resource_name", resourceName)
                traits.put("booking_start", startDate)
                traits.put("booking_end", endDate)
                traits.put("booking_attendees", bookingAttendees)
                traits.put("booking_is_vc", bookingIsVC)
                traits.put("booking_currency", bookingCurrency)
                traits.put("booking_price", bookingPrice)
                traits.put("booking_is_modifying", isModifying)
                traits.put("booking_pricing_mechanism", pricingMechanism)
                traits.put("booking_payment_method", paymentMethod)
            }

            // Coworking reports its start as booking_date rather than booking_start and never
            // sends an end.
            BookingResourceType.Coworking -> {
                traits.put("booking_date", startDate)
                traits.put("resource_centre_availability", centreAvailability)
                traits.put("booking_is_entitlement", isEntitlement)
                traits.put("sign_out_book_again", isFromBookAgain)
            }

            // Day office also reports its date as booking_date. Its attendees and window flag come
            // from clickDayOfficeBookingConfirm.
            BookingResourceType.DayOffice -> {
                traits.put("resource_name", resourceName)
                traits.put("booking_has_window", hasWindows)
                traits.put("booking_date", startDate)
                traits.put("booking_attendees", bookingAttendees)
                traits.put("booking_is_modifying", isModifying)
            }

            else -> {}
        }
        // These four properties are added to every booking_confirm, whatever the resource type.
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        traits.put("booking_id", bookingId)
        traits.put("booking_is_home_centre", bookingIsHomeCentre)
        getInstance().track("booking_confirm", traits)

        // first_* keeps the start of the earliest confirmed booking and last_* is overwritten with
        // this one, so both hold booking starts, not the current time. Rooms, desks and day
        // offices count modifications apart from new bookings: a modified meeting room adds one to
        // rooms_modified and leaves rooms_booked alone. Coworking always counts toward
        // coworking_space_booked.
        val mixpanel = getInstance().people
        when (resourceType) {
            BookingResourceType.MeetingRoom -> {
                mixpanel.setOnce("first_room", startDate)
                mixpanel.set("last_room", startDate)
                mixpanel.increment(if (isModifying) "rooms_modified" else "rooms_booked", 1.0)
            }
            BookingResourceType.HotDesk -> {
                mixpanel.setOnce("first_desk", startDate)
                mixpanel.set("last_desk", startDate)
                mixpanel.increment(if (isModifying) "desks_modified" else "desks_booked", 1.0)
            }
            BookingResourceType.Coworking -> {
                mixpanel.setOnce("first_coworking_space", startDate)
                mixpanel.set("last_coworking_space", startDate)
                mixpanel.increment("coworking_space_booked", 1.0)
            }
            BookingResourceType.DayOffice -> {
                mixpanel.setOnce("first_day_office", startDate)
                mixpanel.set("last_day_office", startDate)
                mixpanel.increment(if (isModifying) "day_office_modified" else "day_office_booked", 1.0)
            }
            else -> {}
        }
    }

    /**
     * Parses both times with one local-zone formatter and resends them as UTC strings. A malformed
     * time throws ParseException before anything is tracked. Every call adds one to
     * bookings_extended on the profile.
     */
    fun clickBookingExtend(
        resourceType: BookingResourceType, resourceName: String, city: String, centre: String,
        bookingId: Int, bookingStart: String, bookingEnd: String, bookingIsVC: Boolean,
        bookingIsHomeCentre: Boolean
    ) {
        val format = "yyyy-MM-dd'T'HH:mm:ss"
        val sdf = SimpleDateFormat(format)
        val startDate = parseDateTimeFormat(
            sdf.parse(bookingStart)
        )
        val endDate = parseDateTimeFormat(
            sdf.parse(bookingEnd)
        )
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("resource_name", resourceName)
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        traits.put("booking_id", bookingId)
        traits.put("booking_start", startDate)
        traits.put("booking_end", endDate)
        traits.put("booking_is_vc", bookingIsVC)
        traits.put("booking_is_home_centre", bookingIsHomeCentre)
        getInstance().track("booking_extend", traits)

        getInstance().people.increment("bookings_extended", 1.0)
    }

    enum class AddToCalendarLocation(val locationName: String) {
        Confirmation("confirmation"),
        Reservations("reservations")
    }

    fun clickAddToCalendar(
        resourceType: BookingResourceType, bookingId: String,
        addToCalendarLocation: AddToCalendarLocation
    ) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("booking_id", bookingId)
        // locationName records whether the calendar button was used on the confirmation screen or
        // in the reservations list.
        traits.put("click_location", addToCalendarLocation.locationName)
        getInstance().track("booking_reservations_calendar", traits)
    }

    fun clickSeeMyBookings(resourceType: BookingResourceType, bookingId: String) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("booking_id", bookingId)
        getInstance().track("booking_confirmation_reservations", traits)
    }

    /**
     * The edit and delete trackers below take bookingStatus as a plain String, not as this enum.
     */
    enum class BookingStatus(val statusName: String) {
        Confirmed("confirmed"),
        Tentative("tentative")
    }

    fun clickEditBooking(
        resourceType: BookingResourceType,
        bookingId: String,
        bookingStatus: String
    ) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("booking_id", bookingId)
        traits.put("booking_status", bookingStatus)
        getInstance().track("booking_reservations_modify", traits)
    }

    fun clickDeleteBooking(
        resourceType: BookingResourceType,
        bookingId: String,
        bookingStatus: String
    ) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("booking_id", bookingId)
        traits.put("booking_status", bookingStatus)
        getInstance().track("booking_reservations_delete_select", traits)

        // Deleting lowers the matching *_booked counter by one. The *_modified counters are not
        // touched, and event spaces have no counter.
        val people = getInstance().people
        when (resourceType) {
            BookingResourceType.MeetingRoom -> people.increment("rooms_booked", -1.0)
            BookingResourceType.HotDesk -> people.increment("desks_booked", -1.0)
            BookingResourceType.Coworking -> people.increment("coworking_space_booked", -1.0)
            BookingResourceType.DayOffice -> people.increment("day_office_booked", -1.0)
            else -> {}
        }
    }

    /**
     * Both Dates are formatted to UTC right away. event_space_type is added only when a type is
     * given.
     */
    fun clickSubmitEventSpaceEnquiry(
        city: String, centre: String, eventSpaceType: String?, mStartTime: Date, mEndTime: Date,
        attendees: String, isRequireFnb: Boolean
    ) {
        val startTime = parseDateTimeFormat(mStartTime)
        val endTime = parseDateTimeFormat(mEndTime)

        val traits = JSONObject()
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        eventSpaceType?.let {
            traits.put("event_space_type", eventSpaceType)
        }
        traits.put("booking_start", startTime)
        traits.put("booking_end", endTime)
        traits.put("booking_attendees", attendees)
        traits.put("booking_f&b", isRequireFnb)
        getInstance().track("booking_event_space_submit", traits)

        // The first and last submission dates on the profile hold the requested event start, not
        // the moment the enquiry was sent.
        val people = getInstance().people
        people.increment("event_space_enquiries", 1.0)
        people.setOnce("first_event_space_submission", startTime)
        people.set("last_event_space_submission", startTime)
    }

    fun clickMapDirection(
        resourceType: BookingResourceType,
        city: String,
        centre: String,
        isModifying: Boolean
    ) {
        val traits = JSONObject()
        traits.put("resource_type", resourceType.bookingResourceTypeName)
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        traits.put("booking_is_modifying", isModifying)
        getInstance().track("booking_map_directions", traits)
    }
    //endregion

    //region directory
    enum class DirectoryType(val typeName: String) {
        /**
         * typeName is sent as directory_type on every directory event.
         */
        Members("members"),
        Companies("companies"),
    }

    fun clickDirectoryType(directoryType: DirectoryType, isLaunch: Boolean, isAccessible: Boolean) {
        val traits = JSONObject()
        traits.put("directory_type", directoryType.typeName)
        traits.put("view_on_launch", isLaunch)
        // directory_companies_accessible is added only for the Companies tab. For Members,
        // isAccessible is not sent.
        if (directoryType == DirectoryType.Companies) {
            traits.put("directory_companies_accessible", isAccessible)
        }
        getInstance().track("directory_type_select", traits)
    }

    fun clickDirectorySearch(directoryType: DirectoryType, query: String) {
        val traits = JSONObject()
        traits.put("directory_type", directoryType.typeName)
        traits.put("search_query", query)
        getInstance().track("directory_search", traits)
    }

    fun clickDirectoryFilter(directoryType: DirectoryType) {
        val traits = JSONObject()
        traits.put("directory_type", directoryType.typeName)
        getInstance().track("directory_filter", traits)
    }

    fun directoryPeopleFilterDismissed(
        filterSort: String, filterCity: String, filterCentre: String?
    ) {
        // The member filter has no industry choice, so null is passed and filter_industry is left
        // out.
        directoryFilterDismissed(
            DirectoryType.Members, filterSort, null, filterCity, filterCentre
        )
    }

    fun directoryCompanyFilterDismissed(
        filterSort: String, filterIndustry: String?, filterCity: String, filterCentre: String?
    ) {
        directoryFilterDismissed(
            DirectoryType.Companies, filterSort, filterIndustry, filterCity, filterCentre
        )
    }

    private fun directoryFilterDismissed(
        directoryType: DirectoryType, filterSort: String, filterIndustry: String?, filterCity: String,
        filterCentre: String?
    ) {
        // filter_industry and filter_centre are added only when non-null. Sort and city are always
        // sent.
        val traits = JSONObject()
        traits.put("directory_type", directoryType.typeName)
        traits.put("filter_sort", filterSort)
        filterIndustry?.let {
            traits.put("filter_industry", filterIndustry)
        }
        traits.put("filter_city", filterCity)
        filterCentre?.let {
            traits.put("filter_centre", filterCentre)
        }
        getInstance().track("directory_filter_select", traits)
    }

    private fun viewDirectoryProfile(
        directoryType: DirectoryType,
        searchResult: String?,
        isSearchedInCompany: Boolean?
    ) {
        // searchResult and isSearchedInCompany are optional and added only when non-null. Each
        // view also adds one to the profile counter for its directory type.
        val traits = JSONObject()
        traits.put("directory_type", directoryType.typeName)
        searchResult?.let {
            traits.put("directory_search_result", searchResult)
        }
        isSearchedInCompany?.let {
            traits.put("directory_search_in_company", isSearchedInCompany)
        }
        getInstance().track("directory_view_profile", traits)

        val people = getInstance().people
        when (directoryType) {
            DirectoryType.Members -> people.increment("members_profiles_viewed", 1.0)
            DirectoryType.Companies -> people.increment("companies_profiles_viewed", 1.0)
        }
    }

    fun viewDirectoryMemberProfile(searchResult: String?, isSearchedInCompany: Boolean?) {
        viewDirectoryProfile(DirectoryType.Members, searchResult, isSearchedInCompany)
    }

    fun viewDirectoryCompanyProfile(searchResult: String) {
        // Company profile views always send directory_search_in_company as false.
        viewDirectoryProfile(DirectoryType.Companies, searchResult, false)
    }

    fun clickCompanyViewMembers(searchResult: String) {
        val traits = JSONObject()
        traits.put("directory_search_result", searchResult)
        getInstance().track("directory_companies_view_members", traits)
    }

    fun clickCompanyUrl(searchResult: String) {
        val traits = JSONObject()
        traits.put("directory_search_result", searchResult)
        getInstance().track("directory_companies_url", traits)
    }

    fun clickDirectoryStartMessage(directoryType: DirectoryType, searchResult: String) {
        val traits = JSONObject()
        traits.put("directory_type", directoryType.typeName)
        traits.put("directory_search_result", searchResult)
        getInstance().track("directory_start_message", traits)
    }

    fun clickDirectorySendMessage(directoryType: DirectoryType, searchResult: String) {
        // The timestamp is taken before tracking and feeds both message dates. Which sent-message
        // counter rises depends on the directory type.
        val currentDateTime = parseDateTimeFormat(
            Date()
        )
        val traits = JSONObject()
        traits.put("directory_type", directoryType.typeName)
        traits.put("directory_search_result", searchResult)
        getInstance().track("directory_send_message", traits)

        val people = getInstance().people
        people.setOnce("first_message", currentDateTime)
        people.set("last_message", currentDateTime)
        when (directoryType) {
            DirectoryType.Members -> people.increment("members_messages_sent", 1.0)
            DirectoryType.Companies -> people.increment("companies_messages_sent", 1.0)
        }
    }
    //endregion

    //region events
    enum class EventType(val typeName: String) {
        /**
         * typeName is sent as events_type by the tab and details trackers.
         */
        Upcoming("upcoming"),
        Attending("attending")
    }

    fun clickEventType(eventType: EventType, isLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("events_type", eventType.typeName)
        traits.put("view_on_launch", isLaunch)
        getInstance().track("events_type_select", traits)
    }

    fun clickEventFilter() {
        getInstance().track("events_filter")
    }

    fun dismissEventFilter(eventCategory: String, eventCity: String) {
        val traits = JSONObject()
        traits.put("filter_events_category", eventCategory)
        traits.put("filter_city", eventCity)
        getInstance().track("events_filter_select", traits)
    }

    fun viewEventDetails(
        eventType: EventType,
        eventName: String,
        eventDate: String,
        eventCity: String
    ) {
        // eventDate is parsed in the device's local zone and sent as UTC. On a UTC+8 device,
        // 19:00:00 becomes 11:00:00 on the same day. An unparseable date throws ParseException
        // before anything is tracked.
        val eventDatetime = parseDateTimeFormat(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(eventDate)
        )
        val traits = JSONObject()
        traits.put("events_type", eventType.typeName)
        traits.put("events_name", eventName)
        traits.put("events_date", eventDatetime)
        traits.put("events_city", eventCity)
        getInstance().track("events_details", traits)
    }

    fun clickEventRSVP(
        eventName: String,
        eventDate: String,
        capacityLeft: Int,
        eventCity: String,
        eventCategory: String
    ) {
        // Holds the event's own date converted to UTC, not the current time, so first_event and
        // last_event on the profile are event dates. events_rsvped counts every RSVP call.
        val currentDatetime = parseDateTimeFormat(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(eventDate)
        )
        val traits = JSONObject()
        traits.put("events_name", eventName)
        traits.put("events_date", currentDatetime)
        traits.put("events_capacity_left", capacityLeft)
        traits.put("events_city", eventCity)
        traits.put("events_category", eventCategory)
        getInstance().track("events_rsvp", traits)

        val people = getInstance().people
        people.setOnce("first_event", currentDatetime)
        people.set("last_event", currentDatetime)
        people.increment("events_rsvped", 1.0)
    }

    fun errorReportInEvent(
        failingUrl: String,
        landingUrl: String,
        errorMessage: String,
        lastRefreshToken: String
    ) {
        val traits = JSONObject()
        traits.put("events_error_failing_url", failingUrl)
        traits.put("events_error_landing_url", landingUrl)
        traits.put("events_error_message", errorMessage)
        traits.put("last_refresh_token", lastRefreshToken)
        getInstance().track("events_error", traits)
    }
    //endregion

    //region more services
    fun clickService(serviceName: String) {
        val traits = JSONObject()
        traits.put("service_name", serviceName)
        getInstance().track("services_select", traits)
    }

    fun clickServiceRequestEnquiry(serviceName: String) {
        // One timestamp serves both dates: first_service_request is kept once,
        // last_service_request is replaced, and service_requests rises by one.
        val currentDateTime = parseDateTimeFormat(
            Date()
        )
        val traits = JSONObject()
        traits.put("service_name", serviceName)
        getInstance().track("services_request_submit", traits)

        val people = getInstance().people
        people.setOnce("first_service_request", currentDateTime)
        people.set("last_service_request", currentDateTime)
        people.increment("service_requests", 1.0)
    }
    //endregion

    //region submit vip request
    fun submitVipRequest(subject: String) {
        // Same pattern as service requests: first_vip_request is kept once, last_vip_request is
        // replaced, and vip_requests counts each submission.
        val currentDateTime = parseDateTimeFormat(
            Date()
        )
        val traits = JSONObject()
        traits.put("subject", subject)
        getInstance().track("vip_request_submit", traits)

        val people = getInstance().people
        people.setOnce("first_vip_request", currentDateTime)
        people.set("last_vip_request", currentDateTime)
        people.increment("vip_requests", 1.0)
    }
    //endregion

    //region setting page
    fun clickSettings() {
        getInstance().track("profile_settings")
    }

    fun clickProfileEdit() {
        getInstance().track("profile_edit")
    }

    fun clickProfileReferFriend() {
        getInstance().track("profile_refer_friend")
    }

    fun clickProfileMemberBenefits() {
        getInstance().track("profile_member_benefits")
    }

    fun clickProfileVipBenefits() {
        getInstance().track("profile_vip_benefits")
    }

    fun clickProfileContactVipManager() {
        getInstance().track("profile_contact_vip_manager")
    }

    fun clickMemberBenefitFilter() {
        getInstance().track("member_benefits_filter")
    }

    fun updateMemberBenefitFilter(category: String?, city: String) {
        val traits = JSONObject()
        // A null category is sent as "Show all"; otherwise the category string is sent unchanged.
        traits.put(
            "filter_benefits_category ",
            if (category == null) "Show all" else category
        )
        traits.put("filter_city ", city)
        getInstance().track("member_benefits_filter_select", traits)
    }

    fun changedPassword() {
        getInstance().track("settings_change_password")
    }

    /**
     * @param language zh-Hans, zh-Hant, en, ja, ko
     */
    fun changedLanguage(language: String) {

        val traits = JSONObject()
        // The raw code goes only to the debug log; Mixpanel receives the readable name.
        Log.d(this::class.java.name, "changedLanguage: $language")
        val languageName: String = getLanguageByLocale(language)
        traits.put("language", languageName)
        getInstance().track("settings_change_language", traits)
        // Also writes user_language on the People profile, so one call both records the change
        // event and updates the profile.
        updateUserLocale(language)
    }

    /**
     * @param locale zh-Hans, zh-Hant, en, ja, ko
     */
    private fun getLanguageByLocale(locale: String): String {
        // Accepts both hyphen and underscore forms for Chinese: "zh_TW" and "zh-Hant" both give
        // "chinese traditional". Any code not listed, such as "fr", falls back to "english".
        return when (locale) {
            "en" -> {
                "english"
            }
            "ja" -> {
                "japanese"
            }

            "ko" -> {
                "korean"
            }
            "zh-Hans", "zh_CN" -> {
                "chinese simplified"
            }

            "zh_TW", "zh-Hant" -> {
                "chinese traditional"
            }
            else -> {
                "english"
            }
        }
    }

    fun switchedProfile(isProfileChanged: Boolean) {
        val traits = JSONObject()
        traits.put("profile_changed ", isProfileChanged)
        getInstance().track("settings_switch_profile", traits)
    }

    fun changePersonalPrivacy(isPublic: Boolean) {
        val traits = JSONObject()
        // The boolean is sent as the word "public" or "private".
        traits.put("personal_privacy_type ", if (isPublic) "public" else "private")
        getInstance().track("settings_privacy", traits)
    }

    fun changeCompanyPrivacy(isPublic: Boolean) {
        val traits = JSONObject()
        // Shares the settings_privacy event name with changePersonalPrivacy. Only the property
        // name marks this as a company change.
        traits.put("company_privacy_type  ", if (isPublic) "public" else "private")
        getInstance().track("settings_privacy", traits)
    }

    fun viewTerms() {

        getInstance().track("settings_terms_conditions")
    }

    fun viewPrivacyPolicy() {
        getInstance().track("settings_privacy_policy")
    }

    fun logout() {
        // The event is tracked before reset, so it is recorded under the current identity. reset
        // clears the distinct id and super properties, so anything tracked after it goes to a
        // fresh anonymous id.
        getInstance().track("settings_logout")
        getInstance().reset()
    }

    fun debug() {
        getInstance().track("settings_debug")
    }
    //endregion

    //region my profile

    enum class MyProfileType(val typeName: String) {
        Profile("profile"),
        Company("company")
    }

    fun clickProfileType(profileType: MyProfileType, isLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("profile_type ", profileType.typeName)
        traits.put("view_on_launch ", isLaunch)
        getInstance().track("profile_edit_type_select", traits)
    }

    fun clickEditProfileSave(profileType: MyProfileType, amendedFileds: String) {
        // Personal and company edits keep separate first, last and count fields on the profile.
        // amendedFileds is sent as a single string.
        val currentDatetime = parseDateTimeFormat(
            Date()
        )
        val traits = JSONObject()
        traits.put("profile_type ", profileType.typeName)
        traits.put("profile_field ", amendedFileds)
        getInstance().track("profile_edit_save_changes", traits)

        val people = getInstance().people
        when (profileType) {
            MyProfileType.Profile -> {
                people.setOnce("personal_profile_first_change", currentDatetime)
                people.set("personal_profile_last_change", currentDatetime)
                people.increment("personal_profile_changes", 1.0)
            }
            MyProfileType.Company -> {
                people.setOnce("company_profile_first_change", currentDatetime)
                people.set("company_profile_last_change", currentDatetime)
                people.increment("company_profile_changes", 1.0)
            }
        }
    }

    fun clickProfilePhotoChange(profileType: MyProfileType) {
        // Only the tap is tracked here. The photo counters on the profile are changed only by
        // changedProfilePhoto.
        parseDateTimeFormat(Date())
        val traits = JSONObject()
        traits.put("profile_type ", profileType.typeName)
        getInstance().track("profile_edit_change_photo", traits)
    }

    fun changedProfilePhoto(profileType: MyProfileType) {
        val currentDatetime = parseDateTimeFormat(
            Date()
        )
        val traits = JSONObject()
        traits.put("profile_type ", profileType.typeName)
        getInstance().track("profile_edit_save_photo", traits)

        // Mirrors clickEditProfileSave, using photo fields instead of profile-change fields.
        val people = getInstance().people
        when (profileType) {
            MyProfileType.Profile -> {
                people.setOnce("personal_photo_first_change", currentDatetime)
                people.set("personal_photo_last_change", currentDatetime)
                people.increment("personal_photo_changes", 1.0)
            }
            MyProfileType.Company -> {
                people.setOnce("company_photo_first_change", currentDatetime)
                people.set("company_photo_last_change", currentDatetime)
                people.increment("company_photo_changes", 1.0)
            }
        }
    }

    //endregion

    fun clickReferFriendSubmit(city: String, service: String) {
        val traits = JSONObject()
        traits.put("interested_city", city)
        traits.put("interested_service", service)
        getInstance().track("more_refer_submit", traits)

        // Each submission adds one to referrals. The first and last dates each come from a
        // separate clock read.
        val people = getInstance().people
        people.setOnce("first_referral", parseDateTimeFormat(Date()))
        people.set("last_referral", parseDateTimeFormat(Date()))
        people.increment("referrals", 1.0)
    }

    //region QR authentication
    fun clickQRCode() {
        getInstance().track("profile_qr_authenticator")
    }

    enum class QRCodeType(val typeName: String) {
        Show("show"),
        Scan("scan")
    }

    fun clickQRCodeType(qrCodeType: QRCodeType) {
        // Shorthand that reports the type as not shown on launch.
        clickQRCodeType(qrCodeType, false)
    }

    fun clickQRCodeType(qrCodeType: QRCodeType, isLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("qr_authenticator_type ", qrCodeType.typeName)
        traits.put("view_on_launch", isLaunch)
        getInstance().track("profile_qr_authenticator_type_select", traits)
    }

    enum class QRCodeScanType(val typeName: String) {
        /**
         * typeName is sent as the scan type of profile_qr_authenticator_scan.
         */
        SignIn("centre sign in"),
        SignOut("centre sign out"),
        BookRoom("book room")
    }

    fun scanQRCodeType(qrCodeScanType: QRCodeScanType) {
        val traits = JSONObject()
        traits.put("qr_scan_type ", qrCodeScanType.typeName)
        getInstance().track("profile_qr_authenticator_scan", traits)
    }
    //endregion

    //region tableau
    fun clickCommunityForum() {
        getInstance().track("profile_community_forum")
    }
    //endregion

    //region delete account
    fun clickAccountDeletion() {
        getInstance().track("account_settings_delete_account")
    }

    fun clickForgotPasswordWhenDeleteAccount() {
        getInstance().track("delete_account_forget_password")
    }

    fun confirmAccountDeletion(reason: String) {
        val traits = JSONObject()
        traits.put("delete_account_reason", reason)
        getInstance().track("delete_account_submit", traits)
    }

    //endregion

    //region ordering
    fun viewOrderingMenu(isLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("view_on_launch", isLaunch)
        getInstance().track("ordering_menu", traits)
    }

    fun viewOrderingStoreFilter(isLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("view_on_launch", isLaunch)
        getInstance().track("ordering_filter", traits)
    }

    fun applyOrderingStoreFilter(city: String, centre: String, isHomeCentre: Boolean) {
        val traits = JSONObject()
        traits.put("filter_location", city)
        traits.put("filter_centre", centre)
        traits.put("ordering_is_home_centre", isHomeCentre)
        getInstance().track("ordering_filter_select", traits)
    }

    fun viewOrderingMenu() {
        // The no-argument form reports the menu as viewed on launch.
        viewOrderingMenu(true)
    }

    fun viewOrderingHistory() {
        getInstance().track("ordering_history")
    }

    fun clickOrderingCategory(storeId: String, categoryName: String, isLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("ordering_store", storeId)
        traits.put("product_category", categoryName)
        traits.put("view_on_launch", isLaunch)
        getInstance().track("ordering_category_select", traits)
    }

    fun selectOrderingProduct(
        storeId: String, productName: String, menuName: String, categoryName: String,
        isFavourite: Boolean
    ) {
        val traits = JSONObject()
        traits.put("ordering_store", storeId)
        traits.put("product_name", productName)
        traits.put("product_menu", menuName)
        traits.put("product_category", categoryName)
        traits.put("order_from_favorites", isFavourite)
        // isFavourite is sent as order_from_favorites, marking a product opened from the
        // favourites list.
        getInstance().track("ordering_product_select", traits)
    }

    fun clickViewCart() {
        getInstance().track("ordering_view_cart")
    }

    fun clickAddProductToCart(
        storeId: String, productName: String,
        menuName: String, categoryName: String, quantity: Int, isModifying: Boolean
    ) {
        val traits = JSONObject()
        traits.put("ordering_store", storeId)
        traits.put("product_name", productName)
        traits.put("product_menu", menuName)
        traits.put("product_category", categoryName)
        traits.put("product_quantity", quantity)
        traits.put("product_is_modifying", isModifying)
        getInstance().track("ordering_product_add_cart", traits)
    }

    fun clickAddProductToFavourites(
        storeId: String, productName: String, menuName: String, categoryName: String,
        isAdded: Boolean, isModifying: Boolean
    ) {
        val traits = JSONObject()
        traits.put("ordering_store", storeId)
        traits.put("product_name", productName)
        traits.put("product_menu", menuName)
        traits.put("product_category", categoryName)
        traits.put("product_add_favorite", isAdded)
        traits.put("product_is_modifying", isModifying)
        getInstance().track("ordering_product_add_favorites", traits)
    }

    fun clickProductEdit(storeId: String, productName: String, menuName: String, categoryName: String) {
        val traits = JSONObject()
        traits.put("ordering_store", storeId)
        traits.put("product_name", productName)
        traits.put("product_menu", menuName)
        traits.put("product_category", categoryName)
        getInstance().track("ordering_product_modify", traits)
    }

    fun clickProductDelete(storeId: String, productName: String, menuName: String, categoryName: String) {
        val traits = JSONObject()
        traits.put("ordering_store", storeId)
        traits.put("product_name", productName)
        traits.put("product_menu", menuName)
        traits.put("product_category", categoryName)
        getInstance().track("ordering_product_delete", traits)
    }

    fun clickSeeHistoryAfterOrdered(orderId: String) {
        val traits = JSONObject()
        traits.put("order_id", orderId)
        getInstance().track("ordering_confirmation_see_history", traits)
    }

    fun submittedOrderingFeedback(rating: Int, notes: String) {
        val traits = JSONObject()
        traits.put("feedback_rating", rating)
        traits.put("feedback_note", notes)
        getInstance().track("ordering_feedback_submit", traits)
    }

    fun orderingPlaceOrder(
        storeId: String, orderId: String, orderPayment: String, orderNumOfProducts: Int,
        currency: String, totalAmount: Double, orderList: String, isHomeCentre: Boolean
    ) {

        // order_time is the moment this method runs, formatted in UTC.
        val currentDateTime = parseDateTimeFormat(
            Date()
        )
        val traits = JSONObject()
        traits.put("ordering_store", storeId)
        traits.put("order_id", orderId)
        traits.put("order_time", currentDateTime)
        traits.put("order_payment_option", orderPayment)
        traits.put("order_number_products", orderNumOfProducts)
        traits.put("order_currency", currency)
        traits.put("order_total", totalAmount)
        traits.put("order_list", orderList)
        traits.put("ordering_is_home_centre", isHomeCentre)
        getInstance().track("ordering_pay", traits)

        // Counts the order, then adds totalAmount to a per-currency total whose key is order_total
        // followed by the lower-cased code with no separator. Currency "HKD" with 120.5 adds 120.5
        // to order_totalhkd. toLowerCase uses the default locale.
        val people = getInstance().people
        people.increment("orders", 1.0)
        people.increment("order_total" + currency.toLowerCase(), totalAmount)
    }

    fun seeOrderHistoryFromConfirmation(orderId: String) {
        // Sends the same event and property as clickSeeHistoryAfterOrdered.
        val traits = JSONObject()
        traits.put("order_id", orderId)
        getInstance().track("ordering_confirmation_see_history", traits)
    }
    //endregion

    fun apiErrorResponse(
        endpoint: String, apiMethod: String, parameters: String?, httpCode: Int,
        errorCode: String?, errorMessage: String?, requestId: String?
    ) {
        // Unlike most trackers here, null optional fields become empty strings rather than dropped
        // keys, so every api_error event carries all seven properties.
        val traits = JSONObject()
        traits.put("api_endpoint", endpoint)
        traits.put("api_method", apiMethod)
        traits.put("api_parameters", if (parameters == null) "" else parameters)
        traits.put("api_http_code", httpCode)
        traits.put("api_error_code", if (errorCode == null) "" else errorCode)
        traits.put("api_error_message", if (errorMessage == null) "" else errorMessage)
        traits.put("api_request_id", if (requestId == null) "" else requestId)
        getInstance().track("api_error", traits)
    }

    /**
     * Builds a new formatter on each call, so no formatter object is shared between calls. It pins
     * the formatter to UTC and formats the instant, so a Date taken at 09:00 on a UTC+8 device
     * comes out as 01:00:00 on the same day. The string is logged, then formatted again for the
     * return value.
     */
    private fun parseDateTimeFormat(dateTime: Date): String {
        val format: DateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()
        )
        format.timeZone = TimeZone.getTimeZone("UTC")

        Log.d(
            this::class.java.name,
            "parseDateTimeFormat: ${format.format(dateTime)}" + " locale:  ${Locale.getDefault()}"
        )
        return format.format(dateTime)
    }

    /**
     * Same pattern and zone, but first sets the Date's hours, minutes and seconds to zero through
     * the deprecated setters. These work in the device's default zone and change the passed Date
     * in place. The result is local midnight shown in UTC: on a UTC+8 device it reads 16:00:00 on
     * the previous day.
     */
    private fun parseDateTimeZeroFormat(dateTime: Date): String {
        val format: DateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()
        )
        format.timeZone = TimeZone.getTimeZone("UTC")
        dateTime.hours = 0
        dateTime.minutes = 0
        dateTime.seconds = 0
        return format.format(dateTime)
    }

    //region Privacy
    fun acceptTnc() {
        // Records the agreement as an event, then sets the profile flag with setOnce, so an
        // earlier stored value is kept.
        getInstance().track("user_accept_terms_conditions")

        getInstance().people.setOnce("accepted_terms_conditions", true)
    }
//endregion

//region Meeting room Entitlement
    fun viewMeetingRoomEntitlementsFromList(city: String, centre: String) {
        // The last argument names where the view was opened: "new booking" for the list, "centre
        // detail" for the details screen. The other three wrappers follow the same scheme.
        viewEntitlements("meeting room", city, centre, "new booking")
    }

    fun viewMeetingRoomEntitlementsFromDetails(city: String, centre: String) {
        viewEntitlements("meeting room", city, centre, "centre detail")
    }
//endregion

//region Coworking Space Entitlement
    fun viewCoworkingSpaceEntitlementsFromList(city: String, centre: String) {
        viewEntitlements("coworking space", city, centre, "new booking")
    }

    fun viewCoworkingSpaceEntitlementsFromDetails(city: String, centre: String) {
        viewEntitlements("coworking space", city, centre, "centre detail")
    }
//endregion

    private fun viewEntitlements(
        type: String,
        city: String,
        centre: String,
        clickLocation: String
    ) {
        // Sends a fixed resource type string with the city, centre and opening screen as
        // booking_view_entitlements.
        val traits = JSONObject()
        traits.put("resource_type", type)
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        traits.put("click_location", clickLocation)
        getInstance().track("booking_view_entitlements", traits)
    }

//region Meeting room Entitlement
    fun viewAllMeetingRoomEntitlementsFromList(city: String, centre: String) {
        viewAllEntitlements("meeting room", city, centre, "new booking")
    }

    fun viewAllMeetingRoomEntitlementsFromDetails(city: String, centre: String) {
        viewAllEntitlements("meeting room", city, centre, "centre detail")
    }

    //endregion

//region Coworking Space Entitlement
    fun viewAllCoworkingSpaceEntitlementsFromList(city: String, centre: String) {
        viewAllEntitlements("coworking space", city, centre, "new booking")
    }

    fun viewAllCoworkingSpaceEntitlementsFromDetails(city: String, centre: String) {
        viewAllEntitlements("coworking space", city, centre, "centre detail")
    }
//endregion

    private fun viewAllEntitlements(
        type: String,
        city: String,
        centre: String,
        clickLocation: String
    ) {
        // Same four properties as viewEntitlements, sent under the separate
        // booking_view_all_entitlements event.
        val traits = JSONObject()
        traits.put("resource_type", type)
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        traits.put("click_location", clickLocation)
        getInstance().track("booking_view_all_entitlements", traits)
    }

//region Profile Entitlement
    fun clickProfileEntitlements() {
        getInstance().track("profile_entitlements")
    }

    fun clickProfileEditPersonal() {
        getInstance().track("profile_edit_personal")
    }

    fun clickProfileEditCompany() {
        getInstance().track("profile_edit_company")
    }
//endregion

//region proflie entitlement
    fun selectProfileMeetingRoomEntitlement(viewOnLaunch: Boolean) {
        selectProfileEntitlementType("meeting room", viewOnLaunch)
    }

    fun selectProfileCoworkingEntitlement(viewOnLaunch: Boolean) {
        // This sends "coworking" as the type, a different string from the "coworking space" sent
        // by the booking entitlement events.
        selectProfileEntitlementType("coworking", viewOnLaunch)
    }

    private fun selectProfileEntitlementType(entitlementType: String, viewOnLaunch: Boolean) {
        val traits = JSONObject()
        traits.put("entitlements_type", entitlementType)
        traits.put("view_on_launch", viewOnLaunch)
        getInstance().track("profile_entitlements_type_select", traits)
    }
//endregion

    fun clickOnNewBookingFromProfileEntitlements() {
        getInstance().track("profile_entitlements_booking_new")
    }

//region e-businesss card
    fun clickProfileEBusinessCard() {
        getInstance().track("profile_ebusiness_card")
    }

    fun shareEBusinessCard() {
        getInstance().track("profile_ebusiness_card_shared")

        // Each share adds one to ebusiness_card_shared. The first share date is kept, and the last
        // one is replaced by this call's time.
        val people = getInstance().people
        val currentDatetime = parseDateTimeFormat(Date())
        people.setOnce("first_ebusiness_card_shared", currentDatetime)
        people.set("last_ebusiness_card_shared", currentDatetime)
        people.increment("ebusiness_card_shared", 1.0)
    }
//endregion

    fun clickOnBookAgainPopupDialog(bookAgain: Boolean){
        val traits = JSONObject()
        traits.put("book_again", bookAgain)
        getInstance().track("booking_sign_out_book_again", traits)
    }

    fun submitFeedback(rating: Float, topic: String, note: String, isAnonymous: Boolean) {
        val traits = JSONObject()
        // Anonymous feedback hides its content: the rating is sent as 0 and the note as an empty
        // string. The topic and the anonymous flag are always sent.
        traits.put("feedback_rating", if (!isAnonymous) rating else 0)
        traits.put("feedback_topic", topic)
        traits.put("feedback_note", if (isAnonymous) "" else note )
        traits.put("feedback_anonymous", isAnonymous)
        getInstance().track("feedback_submit", traits)
    }

    enum class AttendeeType(val typeName: String) {
        /**
         * typeName is sent as attendee_type on the manual add and remove events.
         */
        TECMember("TEC member"),
        Guest("guest"),
    }

    fun addTECMemberManually(attendeeType: AttendeeType, isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("attendee_type", attendeeType.typeName)
        traits.put("is_modifying", isModifying)
        getInstance().track("day_office_manual_add_attendee", traits)
    }

    private fun removeDayOfficeAttendee(
        attendeeType: AttendeeType,
        isModifying: Boolean,
        screen: String
    ) {
        // screen records where the removal happened. The two public wrappers below fix it to "add
        // attendee" or "day office detail".
        val traits = JSONObject()
        traits.put("attendee_type", attendeeType.typeName)
        traits.put("is_modifying", isModifying)
        traits.put("screen", screen)
        getInstance().track("day_office_remove_attendee", traits)
    }

    fun removeDayOfficeAttendeeFromAddAttendeeScreen(
        attendeeType: AttendeeType, isModifying: Boolean) {
        removeDayOfficeAttendee(attendeeType, isModifying, "add attendee")
    }

    fun removeDayOfficeAttendeeFromDetailScreen(
        attendeeType: AttendeeType, isModifying: Boolean) {
        removeDayOfficeAttendee(attendeeType, isModifying, "day office detail")
    }

    /**
     * Sends the member-picker flags and the resulting total. addGuest below sends the same keys
     * without the search flag.
     */
    fun addTECMember(isSearch: Boolean, isAdditional: Boolean, isRemove: Boolean, total: Int, isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("add_member_search", isSearch)
        traits.put("add_member_information", isAdditional)
        traits.put("add_member_remove", isRemove)
        traits.put("add_member_total", total)
        traits.put("is_modifying", isModifying)
        getInstance().track("day_office_add_member", traits)
    }

    fun addGuest(isAdditional: Boolean, isRemove: Boolean, total: Int, isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("add_member_information", isAdditional)
        traits.put("add_member_remove", isRemove)
        traits.put("add_member_total", total)
        traits.put("is_modifying", isModifying)
        getInstance().track("day_office_add_guest", traits)
    }

    fun addGuestBack(isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("is_modifying", isModifying)
        getInstance().track("day_office_add_guest_back", traits)
    }

    fun addMemberBack(isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("is_modifying", isModifying)
        getInstance().track("day_office_add_member_back", traits)
    }

    fun viewDayOfficeEntitlement() {
        getInstance().track("day_office_view_entitlement")
    }

    fun viewPricingBreakdown(isShown: Boolean, isReserved: Boolean) {
        val traits = JSONObject()
        traits.put("price_detail_show", isShown)
        traits.put("is_reserved", isReserved)
        getInstance().track("day_office_price_detail_show", traits)
    }

    fun attendeeUpdate(numOfAttendee: Int, isReserved: Boolean) {
        val traits = JSONObject()
        traits.put("attendee_value", numOfAttendee)
        // isReserved is sent under the is_modifying key.
        traits.put("is_modifying", isReserved)
        getInstance().track("day_office_attendee_update", traits)
    }

    fun discardChanges(isUnsaved: Boolean, isModifying: Boolean) {
        val traits = JSONObject()
        traits.put("is_unsaved", isUnsaved)
        traits.put("is_modifying", isModifying)
        getInstance().track("day_office_unsaved_change", traits)
    }

    fun selectReservationFilterType(bookingType: BookingType, bookingProductType: ReservationEventBaseFragment.BOOKING_PRODUCT_TYPE, isLaunch: Boolean) {

        val traits = JSONObject()
        traits.put("reservations_type", bookingType.bookingTypeName)
        // The when needs no else because it covers every BOOKING_PRODUCT_TYPE constant. Adding a
        // constant to that enum stops this from compiling until it has a label here.
        val productType = when (bookingProductType) {
            ReservationEventBaseFragment.BOOKING_PRODUCT_TYPE.ALL_SERVICES -> "all services"
            ReservationEventBaseFragment.BOOKING_PRODUCT_TYPE.MEETING_ROOM -> "meeting room"
            ReservationEventBaseFragment.BOOKING_PRODUCT_TYPE.COWORKING -> "coworking space"
            ReservationEventBaseFragment.BOOKING_PRODUCT_TYPE.DAY_OFFICE -> "day office"
        }
        traits.put("filter_type", productType)
        traits.put("view_on_launch", isLaunch)
        getInstance().track("booking_reservations_filter_type_select", traits)
    }

    fun debugMessage(errorMessage: String) {
        val traits = JSONObject()
        traits.put("error", errorMessage)
        getInstance().track("debug_message", traits)
    }

    fun viewMRPackages(city: String, centre: String) {
        val traits = JSONObject()
        // resource_type is fixed to "meeting room", since only a city and centre are passed.
        // inputPromocode below does the same.
        traits.put("resource_type", "meeting room")
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        getInstance().track("booking_view_packages", traits)
    }

    fun inputPromocode(city: String, centre: String) {
        val traits = JSONObject()
        traits.put("resource_type", "meeting room")
        traits.put("resource_city", city)
        traits.put("resource_centre", centre)
        getInstance().track("booking_input_promo_code", traits)
    }

    fun applyPromocode(promocode: String) {
        val traits = JSONObject()
        traits.put("promo_code", promocode)
        getInstance().track("booking_apply_promo_code", traits)
    }

    fun removePromocode() {
        getInstance().track("booking_remove_promo_code")
    }

    //region signage display
    fun viewSignageDisplay() {
        getInstance().track("profile_signage_display")
    }

    fun updateSignageDisplay(type: String, displayText: String) {
        val traits = JSONObject()
        traits.put("type", type)
        traits.put("displayText", displayText)
        getInstance().track("profile_signage_display_update", traits)

        // Each update adds one to signage_display_updated. The first date is kept, and the last
        // one is replaced by this call's time.
        val people = getInstance().people
        val currentDatetime = parseDateTimeFormat(Date())
        people.setOnce("first_signage_display_updated", currentDatetime)
        people.set("last_signage_display_updated", currentDatetime)
        people.increment("signage_display_updated", 1.0)
    }
    //endregion

//region deep link
    fun deeplink(uri: String, host: String) {
        val traits = JSONObject()
        traits.put("deep_link_uri", uri)
        traits.put("deep_link_host", host)
        getInstance().track("deep_link", traits)

        // Each handled link adds one to deep_link_visited on the profile.
        getInstance().people.increment("deep_link_visited", 1.0)
    }
//endregion

    fun changePaymentMethod(paymentMethod: String) {
        val traits = JSONObject()
        traits.put("payment_method", paymentMethod)
        getInstance().track("booking_edit_payment_method", traits)
    }

    fun paymentFailedSelect(action: String) {
        val traits = JSONObject()
        traits.put("action", action)
        getInstance().track("booking_reservations_payment_failed_select", traits)
    }

    fun updateDefaultPaymentMethod(paymentMethod: String) {
        val traits = JSONObject()
        traits.put("default_payment_method", paymentMethod)
        getInstance().track("profile_update_payment_method", traits)
        // Also stores the method on the People profile, so it is both a property of this one event
        // and a lasting profile field.
        getInstance().people.set("default_payment_method", paymentMethod)
    }
}
