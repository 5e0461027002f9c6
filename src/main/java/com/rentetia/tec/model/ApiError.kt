/*
 * Carries one error reported by the backend: its code string, message, request id and date, plus
 * an HTTP status code field, and turns it into user-facing text. An instance is filled in one of
 * three ways: directly, from an ERROR_CODE value, or by parsing a JSON object with the keys code,
 * message, requestId and date, taken from a raw string or an OkHttp response body. The errorCode
 * property maps the stored code string to an ERROR_CODE constant. getErrorMessage then switches on
 * that constant to pick a localized string resource from the given Context. Because errorCode is
 * worked out on each read, changing code later changes both errorCode and the resulting message.
 */
package com.rentetia.tec.model

import android.content.Context
import com.rentetia.tec.R
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * A plain class with no equals or hashCode override, so two instances holding the same field
 * values are not equal.
 */
class ApiError {

    /**
     * Raw error identifier as sent by the server. errorCode matches it against enum names exactly
     * and case-sensitively, so "invalidEmail" or " InvalidEmail" yields UnknownError.
     */
    var code: String? = null
    /**
     * Server text. Only the TextTooLong branch of getErrorMessage and toString read it.
     */
    var message: String? = null
    /**
     * Only stored and printed by toString; nothing in this class branches on it.
     */
    var requestId: String? = null
    /**
     * Kept as the raw string from the JSON; it is not parsed into a date type here.
     */
    var date: String? = null
    /**
     * No constructor assigns this, so it stays 0 until a caller sets it.
     */
    var statusCode: Int = 0

    /**
     * Each constant's name is the server code string it stands for, and the ERROR_CODE constructor
     * relies on this by storing the constant's name as code. UnknownError is the fallback for any
     * string errorCode cannot match.
     */
    enum class ERROR_CODE {
        InvalidPageSize,
        InvalidEmail,
        InvalidUsername,
        InvalidRefreshToken,
        InvalidTimeSlot,
        PricingNotFound,
        TextTooLong,
        MissingParameters,
        ModelBindingError,
        UnauthorizedAccess,
        IdentityNotVerified,
        AuthenticationFailure,
        RefreshTokenFailure,
        RevokeFailure,
        NotAccessibleToTecStaff,
        UserNotAssociatedToClient,
        NonAdminUser,
        LanguageNotEligible,
        PasswordResetTokenNotVerified,
        PasswordNotCompliant,
        IdenticalPasswords,
        OldPasswordMismatch,
        ProfileNotAssociatedToUser,
        NonEligibleToRegistration,
        UserNotImported,
        UserAlreadyExists,
        AccountAlreadyExists,
        UserShouldRegister,
        DisabledProfile,
        NonBookingUser,
        ResourceUnavailable,
        BookingNotEditable,
        CheckedOutBookingNotEditable,
        CancelledBookingNotEditable,
        PastBookingNotEditable,
        CombinedRoomBookingNotEditable,
        BookingTimePast,
        UnsupportedResourceType,
        /**
         * getErrorMessage maps this to the app's connection error text, so it can describe a local
         * failure built with ApiError(ERROR_CODE.NoNetworkConnection).
         */
        NoNetworkConnection,

        InvalidPrimaryUserId,
        InvalidClientId,
        InvalidIndustryId,
        InvalidLanguage,
        InvalidBillingUserId,
        InvalidMailForwardingUserId,
        InvalidWebsiteUrl,
        InvalidPrimaryAddress,
        InvalidBillingAddress,
        InvalidMailForwardingAddress,

        // Ordering
        ClientNotFound,
        StoreNotFound,
        StoreDisabled,
        StoreNotInSchedule,
        ProductNotInAnyEnabledMenu,
        ProductNotInAnyEnabledMenuSchedule,
        ProductsDisabled,
        ProductNotFound,
        ProductOptionsNotAvailable,
        ProductOptionsDisabled,
        ProductOptionsMissing,
        ProductCategoryDisabled,
        ProductSubOptionNotFound,
        ProductSubOptionDisabled,
        OrderWithNoProduct,
        OrderCreationFailed,

        // Booking
        NotAvailableForBooking,
        InvalidAdvancedBooking,
        DuplicateBooking,
        OngoingBooking,
        OngoingVisit,
        Overbooked,
        BookingIsSignedIn,
        BookingAlreadyCancelled,
        BookingAlreadyCompleted,
        PastBooking,
        NoMatchingDayOffices,
        OutOfOfficeHourBooking,
        OngoingBookingCannotRescheduleOutOfOfficeHour,
        InvalidMembers,
        OverlappedBooking,
        BookingPastEditablePeriod,

        /**
         * Also the result when code is null or empty, as it is after a failed parse or after
         * parsing a body with no code key.
         */
        UnknownError
    }

    /**
     * Recomputed from code on every read, with no caching. String literals and ERROR_CODE.X.name
     * branches compare the same way, because each name is the constant's identifier. For example,
     * code "Overbooked" reaches the Overbooked branch, while null or "Overbooked " falls to else
     * and gives UnknownError.
     */
    val errorCode: ERROR_CODE
        get() = when (code) {
            "InvalidPageSize" -> ERROR_CODE.InvalidPageSize
            "InvalidEmail" -> ERROR_CODE.InvalidEmail
            "InvalidUsername" -> ERROR_CODE.InvalidUsername
            "InvalidRefreshToken" -> ERROR_CODE.InvalidRefreshToken
            "InvalidTimeSlot" -> ERROR_CODE.InvalidTimeSlot
            "PricingNotFound" -> ERROR_CODE.PricingNotFound
            "TextTooLong" -> ERROR_CODE.TextTooLong
            "MissingParameters" -> ERROR_CODE.MissingParameters
            "ModelBindingError" -> ERROR_CODE.ModelBindingError
            "UnauthorizedAccess" -> ERROR_CODE.UnauthorizedAccess
            "IdentityNotVerified" -> ERROR_CODE.IdentityNotVerified
            "AuthenticationFailure" -> ERROR_CODE.AuthenticationFailure
            "RefreshTokenFailure" -> ERROR_CODE.RefreshTokenFailure
            "RevokeFailure" -> ERROR_CODE.RevokeFailure
            "NotAccessibleToTecStaff" -> ERROR_CODE.NotAccessibleToTecStaff
            "UserNotAssociatedToClient" -> ERROR_CODE.UserNotAssociatedToClient
            "NonAdminUser" -> ERROR_CODE.NonAdminUser
            "LanguageNotEligible" -> ERROR_CODE.LanguageNotEligible
            "PasswordResetTokenNotVerified" -> ERROR_CODE.PasswordResetTokenNotVerified
            "PasswordNotCompliant" -> ERROR_CODE.PasswordNotCompliant
            "IdenticalPasswords" -> ERROR_CODE.IdenticalPasswords
            "OldPasswordMismatch" -> ERROR_CODE.OldPasswordMismatch
            "ProfileNotAssociatedToUser" -> ERROR_CODE.ProfileNotAssociatedToUser
            ERROR_CODE.NonEligibleToRegistration.name-> ERROR_CODE.NonEligibleToRegistration
            "UserNotImported" -> ERROR_CODE.UserNotImported
            ERROR_CODE.UserAlreadyExists.name -> ERROR_CODE.UserAlreadyExists
            ERROR_CODE.AccountAlreadyExists.name -> ERROR_CODE.AccountAlreadyExists
            "UserShouldRegister" -> ERROR_CODE.UserShouldRegister
            "DisabledProfile" -> ERROR_CODE.DisabledProfile
            "NonBookingUser" -> ERROR_CODE.NonBookingUser
            "ResourceUnavailable" -> ERROR_CODE.ResourceUnavailable
            "BookingNotEditable" -> ERROR_CODE.BookingNotEditable
            "CheckedOutBookingNotEditable" -> ERROR_CODE.CheckedOutBookingNotEditable
            "CancelledBookingNotEditable" -> ERROR_CODE.CancelledBookingNotEditable
            "PastBookingNotEditable" -> ERROR_CODE.PastBookingNotEditable
            ERROR_CODE.CombinedRoomBookingNotEditable.name -> ERROR_CODE.CombinedRoomBookingNotEditable
            "BookingTimePast" -> ERROR_CODE.BookingTimePast
            "UnsupportedResourceType" -> ERROR_CODE.UnsupportedResourceType
            "NoNetworkConnection" -> ERROR_CODE.NoNetworkConnection

            ERROR_CODE.InvalidPrimaryUserId.name -> ERROR_CODE.InvalidPrimaryUserId
            ERROR_CODE.InvalidClientId.name -> ERROR_CODE.InvalidClientId
            ERROR_CODE.InvalidIndustryId.name -> ERROR_CODE.InvalidIndustryId
            ERROR_CODE.InvalidBillingUserId.name -> ERROR_CODE.InvalidBillingUserId
            ERROR_CODE.InvalidMailForwardingUserId.name -> ERROR_CODE.InvalidMailForwardingUserId
            ERROR_CODE.InvalidWebsiteUrl.name -> ERROR_CODE.InvalidWebsiteUrl
            ERROR_CODE.InvalidPrimaryAddress.name -> ERROR_CODE.InvalidPrimaryAddress
            ERROR_CODE.InvalidBillingAddress.name -> ERROR_CODE.InvalidBillingAddress
            ERROR_CODE.InvalidMailForwardingAddress.name -> ERROR_CODE.InvalidMailForwardingAddress

            //Ordering
            ERROR_CODE.ClientNotFound.name -> ERROR_CODE.ClientNotFound
            // ClientNotFound just above has no case in getErrorMessage, so it shows the generic
            // text with its code; the store and product codes from here on do have cases.
            ERROR_CODE.StoreNotFound.name -> ERROR_CODE.StoreNotFound
            ERROR_CODE.StoreDisabled.name -> ERROR_CODE.StoreDisabled
            ERROR_CODE.StoreNotInSchedule.name -> ERROR_CODE.StoreNotInSchedule
            ERROR_CODE.ProductNotInAnyEnabledMenu.name -> ERROR_CODE.ProductNotInAnyEnabledMenu
            ERROR_CODE.ProductNotInAnyEnabledMenuSchedule.name -> ERROR_CODE.ProductNotInAnyEnabledMenuSchedule
            ERROR_CODE.ProductsDisabled.name -> ERROR_CODE.ProductsDisabled
            ERROR_CODE.ProductNotFound.name -> ERROR_CODE.ProductNotFound
            ERROR_CODE.ProductOptionsNotAvailable.name -> ERROR_CODE.ProductOptionsNotAvailable
            ERROR_CODE.ProductOptionsDisabled.name -> ERROR_CODE.ProductOptionsDisabled
            ERROR_CODE.ProductOptionsMissing.name -> ERROR_CODE.ProductOptionsMissing
            ERROR_CODE.ProductCategoryDisabled.name -> ERROR_CODE.ProductCategoryDisabled
            ERROR_CODE.ProductSubOptionNotFound.name -> ERROR_CODE.ProductSubOptionNotFound
            ERROR_CODE.ProductSubOptionDisabled.name -> ERROR_CODE.ProductSubOptionDisabled
            ERROR_CODE.OrderWithNoProduct.name -> ERROR_CODE.OrderWithNoProduct
            ERROR_CODE.OrderCreationFailed.name -> ERROR_CODE.OrderCreationFailed

            // Booking
            ERROR_CODE.NotAvailableForBooking.name -> ERROR_CODE.NotAvailableForBooking
            ERROR_CODE.InvalidAdvancedBooking.name -> ERROR_CODE.InvalidAdvancedBooking
            ERROR_CODE.DuplicateBooking.name -> ERROR_CODE.DuplicateBooking
            ERROR_CODE.OngoingBooking.name -> ERROR_CODE.OngoingBooking
            ERROR_CODE.OngoingVisit.name -> ERROR_CODE.OngoingVisit
            ERROR_CODE.Overbooked.name -> ERROR_CODE.Overbooked
            ERROR_CODE.BookingIsSignedIn.name -> ERROR_CODE.BookingIsSignedIn
            ERROR_CODE.BookingAlreadyCancelled.name -> ERROR_CODE.BookingAlreadyCancelled
            ERROR_CODE.BookingAlreadyCompleted.name -> ERROR_CODE.BookingAlreadyCompleted
            ERROR_CODE.PastBooking.name -> ERROR_CODE.PastBooking
            ERROR_CODE.NoMatchingDayOffices.name -> ERROR_CODE.NoMatchingDayOffices
            ERROR_CODE.OutOfOfficeHourBooking.name -> ERROR_CODE.OutOfOfficeHourBooking
            ERROR_CODE.OngoingBookingCannotRescheduleOutOfOfficeHour.name -> ERROR_CODE.OngoingBookingCannotRescheduleOutOfOfficeHour
            ERROR_CODE.InvalidMembers.name -> ERROR_CODE.InvalidMembers
            ERROR_CODE.OverlappedBooking.name -> ERROR_CODE.OverlappedBooking
            ERROR_CODE.BookingPastEditablePeriod.name -> ERROR_CODE.BookingPastEditablePeriod

            else // Unknown Error
            -> ERROR_CODE.UnknownError
        }

    /**
     * Default arguments make this the no-argument constructor too. statusCode is not a parameter
     * and stays 0.
     */
    constructor(code: String? = null, message: String? = null, requestId: String? = null, date: String? = null) {
        this.date = date
        this.requestId = requestId
        this.message = message
        this.code = code
    }

    /**
     * Stores the constant's name as code. For example, NoNetworkConnection gives code
     * "NoNetworkConnection", errorCode maps back to NoNetworkConnection, and getErrorMessage
     * returns the connection_error text.
     */
    constructor(errorCode: ERROR_CODE) : this(errorCode.name, null, null, null)

    /**
     * An IOException from reading the body is declared and passed to the caller, while JSON errors
     * are caught and dropped.
     */
    @Throws(IOException::class)
    constructor(response: ResponseBody?) {
        try {
            // string() reads the whole body, so the body cannot be read again afterwards. A null
            // body becomes "", which JSONObject rejects with a JSONException. That leaves all four
            // fields null and errorCode UnknownError, and a non-JSON body ends the same way.
            val jsonObject = JSONObject(response?.string() ?: "")
            // optString returns "" for a missing key, so a JSON object without code leaves code ""
            // rather than null. Both map to UnknownError, and the generic message then gets "" as
            // its argument.
            this.code = jsonObject.optString("code")
            this.message = jsonObject.optString("message")
            this.requestId = jsonObject.optString("requestId")
            this.date = jsonObject.optString("date")
        } catch (e: JSONException) {
        }
    }

    constructor(jsonObjectString: String) {
        // Same parsing and the same swallowed JSONException as the ResponseBody constructor, but
        // no stream is read, so no IOException can arise. A malformed string leaves every field
        // null.
        try {
            val jsonObject = JSONObject(jsonObjectString)
            this.code = jsonObject.optString("code")
            this.message = jsonObject.optString("message")
            this.requestId = jsonObject.optString("requestId")
            this.date = jsonObject.optString("date")
        } catch (e: JSONException) {
        }
    }

    /**
     * Returns localized text for the current errorCode, which is read once at the top of the when.
     * Codes with no specific resource use api_generic_error formatted with the raw code, or with
     * "" when code is null. That includes UnknownError, so an unrecognized server string such as
     * "Foo" is still passed into the text.
     */
    fun getErrorMessage(context: Context): String {
        return when(errorCode) {
            ERROR_CODE.InvalidPageSize -> context.resources.getString(R.string.api_generic_error, code ?: "")
            ERROR_CODE.InvalidEmail -> context.resources.getString(R.string.api_error_invalid_email)
            ERROR_CODE.InvalidUsername -> context.resources.getString(R.string.api_error_invalid_username)
            ERROR_CODE.InvalidRefreshToken -> context.resources.getString(R.string.api_generic_error, code ?: "")
            ERROR_CODE.InvalidTimeSlot -> context.resources.getString(R.string.api_error_invalid_time_slot)
            ERROR_CODE.PricingNotFound -> context.resources.getString(R.string.api_generic_error, code ?: "")
            // Uses the first space-separated word of message as the format argument: "Description
            // too long" gives "Description". A null message gives "". An empty message, or one
            // that starts with a space, splits so that its first element is "", so it also gives
            // "".
            ERROR_CODE.TextTooLong -> {
                message?.let {
                    val text = it.split(" ")[0]
                    context.resources.getString(R.string.api_error_text_too_long, text)
                } ?: run {
                    context.resources.getString(R.string.api_error_text_too_long, "")
                }
            }
            ERROR_CODE.MissingParameters -> context.resources.getString(R.string.api_generic_error, code ?: "")
            ERROR_CODE.ModelBindingError -> context.resources.getString(R.string.api_generic_error, code ?: "")
            ERROR_CODE.UnauthorizedAccess -> context.resources.getString(R.string.api_error_unauthorized_access)
            ERROR_CODE.IdentityNotVerified -> context.resources.getString(R.string.api_error_identity_not_verified)
            ERROR_CODE.AuthenticationFailure -> context.resources.getString(R.string.api_error_authentication_failure)
            ERROR_CODE.NotAccessibleToTecStaff -> context.resources.getString(R.string.api_error_not_accessible_to_tec_staff)
            ERROR_CODE.NonAdminUser -> context.resources.getString(R.string.api_error_non_admin_user)
            ERROR_CODE.LanguageNotEligible -> context.resources.getString(R.string.api_generic_error, code ?: "")
            ERROR_CODE.PasswordNotCompliant -> context.resources.getString(R.string.api_error_password_not_compliant)
            ERROR_CODE.IdenticalPasswords -> context.resources.getString(R.string.api_error_identical_passwords)
            ERROR_CODE.OldPasswordMismatch -> context.resources.getString(R.string.api_error_old_password_mismatch)
            ERROR_CODE.NonEligibleToRegistration -> context.resources.getString(R.string.api_generic_error, code ?: "")
            ERROR_CODE.DisabledProfile -> context.resources.getString(R.string.api_error_disabled_profile)
            ERROR_CODE.NonBookingUser -> context.resources.getString(R.string.api_error_non_booking_user)
            ERROR_CODE.ResourceUnavailable -> context.resources.getString(R.string.api_error_resource_unavailable)
            ERROR_CODE.BookingNotEditable -> context.resources.getString(R.string.api_error_booking_not_editable)
            ERROR_CODE.CheckedOutBookingNotEditable -> context.resources.getString(R.string.api_error_checked_out_booking_not_editable)
            ERROR_CODE.CancelledBookingNotEditable -> context.resources.getString(R.string.api_error_cancelled_booking_not_editable)
            // Unlike the other booking branches, this appends the code in brackets to the
            // cannot-delete text, giving "<text> [CombinedRoomBookingNotEditable]". code must
            // equal that name to reach this branch.
            ERROR_CODE.CombinedRoomBookingNotEditable -> "${context.resources.getString(R.string.api_error_cannot_delete_booking)} [$code]"
            ERROR_CODE.PastBookingNotEditable -> context.resources.getString(R.string.api_error_past_booking_not_editable)
            ERROR_CODE.BookingTimePast -> context.resources.getString(R.string.api_error_booking_time_past)
            // Same resource as the generic branches but without a format argument, so the code is
            // not passed in.
            ERROR_CODE.UnsupportedResourceType -> context.resources.getString(R.string.api_generic_error)
            ERROR_CODE.NoNetworkConnection -> context.resources.getString(R.string.connection_error)

            // The only account-field Invalid code with its own text; InvalidClientId,
            // InvalidBillingAddress and the other Invalid codes fall to the else branch.
            ERROR_CODE.InvalidPrimaryUserId -> context.resources.getString(R.string.change_company_privacy_provide_mandatory_information)

            //Ordering
            ERROR_CODE.StoreNotFound,
            ERROR_CODE.StoreDisabled -> context.resources.getString(R.string.api_error_ordering_store_unavailable)
            // All ten product-level ordering failures share one text, so the specific product
            // problem is not shown to the user.
            ERROR_CODE.ProductNotInAnyEnabledMenu,
            ERROR_CODE.ProductNotInAnyEnabledMenuSchedule,
            ERROR_CODE.ProductsDisabled,
            ERROR_CODE.ProductNotFound,
            ERROR_CODE.ProductOptionsNotAvailable,
            ERROR_CODE.ProductOptionsDisabled,
            ERROR_CODE.ProductOptionsMissing,
            ERROR_CODE.ProductCategoryDisabled,
            ERROR_CODE.ProductSubOptionNotFound,
            ERROR_CODE.ProductSubOptionDisabled -> context.resources.getString(R.string.api_error_ordering_invalid_priduct_error)
            // Gets a business-hours text instead of the store-unavailable text used by
            // StoreNotFound and StoreDisabled.
            ERROR_CODE.StoreNotInSchedule -> context.resources.getString(R.string.ordering_store_business_hours)
            ERROR_CODE.OrderWithNoProduct,
            ERROR_CODE.OrderCreationFailed -> context.resources.getString(R.string.api_error_ordering_generic_error)

            //Booking
            ERROR_CODE.NotAvailableForBooking,
            ERROR_CODE.InvalidAdvancedBooking -> context.resources.getString(R.string.api_error_not_available_for_booking)
            ERROR_CODE.DuplicateBooking -> context.resources.getString(R.string.api_error_duplicated_booking)
            ERROR_CODE.OngoingBooking,
            ERROR_CODE.OngoingVisit -> context.resources.getString(R.string.api_error_ongoing_booking_exists)
            ERROR_CODE.Overbooked -> context.resources.getString(R.string.api_error_overbooked)
            // Four different states produce the same cannot-delete text, which
            // CombinedRoomBookingNotEditable also uses with its code appended.
            ERROR_CODE.BookingIsSignedIn,
            ERROR_CODE.BookingAlreadyCancelled,
            ERROR_CODE.BookingAlreadyCompleted,
            ERROR_CODE.PastBooking -> context.resources.getString(R.string.api_error_cannot_delete_booking)
            ERROR_CODE.NoMatchingDayOffices -> context.resources.getString(R.string.api_error_day_office_not_available)
            ERROR_CODE.OutOfOfficeHourBooking -> context.resources.getString(R.string.api_error_booking_outside_opening_hours_generic)
            ERROR_CODE.OngoingBookingCannotRescheduleOutOfOfficeHour -> context.resources.getString(R.string.booking_extend_error_out_of_operating_hours)
            ERROR_CODE.OverlappedBooking -> context.resources.getString(R.string.api_error_duplicated_booking_same_time)
            // The else branch that follows covers every constant without a case, such as
            // InvalidMembers, UserAlreadyExists, AccountAlreadyExists, UserShouldRegister,
            // UserNotImported, RefreshTokenFailure, RevokeFailure and UnknownError.
            ERROR_CODE.BookingPastEditablePeriod -> context.resources.getString(R.string.api_error_outside_editable_period)

            else ->  context.resources.getString(R.string.api_generic_error, code ?: "")
        }
    }

    /**
     * Lists all five fields, including statusCode, which neither errorCode nor getErrorMessage
     * reads.
     */
    override fun toString(): String {
        return "ApiError(code=$code, message=$message, requestId=$requestId, date=$date, statusCode=$statusCode)"
    }


}
