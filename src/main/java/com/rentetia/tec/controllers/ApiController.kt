/*
 * Collects the app's network requests behind one lazily created singleton. Each public method
 * builds a Gson JsonObject or request object, or fills in fixed sort and paging values, then gets
 * a Retrofit service from RestClient using the Context stored by initialize. It then either
 * enqueues the call or returns the service's RxJava Single or Observable. Most callback-style
 * methods go through the private enqueue extension, which folds Retrofit's two callbacks into one
 * Result and then calls ApiCallback.success with the body or ApiCallback.failure with the error.
 * Identity comes from UserController (user id, profile id, roles), stored tokens from
 * SharedPrefUtils and the local user row from TecDatabase. initialize must run before any request,
 * because every method that sends one dereferences the weakly held Context with !!.
 */
package com.rentetia.tec.controllers

import android.content.Context
import android.net.Uri
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.Attendee
import com.rentetia.tec.model.AuthenticationModel
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.BusinessCard
import com.rentetia.tec.model.CentreGroup
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.ClientPart
import com.rentetia.tec.model.Contact
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.CoworkingCentreAvailability
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.EventCategory
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.EventSpace
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.Invoice
import com.rentetia.tec.model.Language
import com.rentetia.tec.model.Menu
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.ResourceSchedule
import com.rentetia.tec.model.SaleForceLead
import com.rentetia.tec.model.User
import com.rentetia.tec.model.UserAccount
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.model.db.Building
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.retrofit.RestClient
import com.rentetia.tec.retrofit.request.DayOfficeBookingCreateRequest
import com.rentetia.tec.retrofit.request.DayOfficeBookingPricingRequest
import com.rentetia.tec.retrofit.request.DayOfficeBookingUpdateRequest
import com.rentetia.tec.retrofit.request.Guest
import com.rentetia.tec.retrofit.request.Member
import com.rentetia.tec.retrofit.request.OrderingPlaceOrderRequest
import com.rentetia.tec.retrofit.response.AnytimeMailBoxResponse
import com.rentetia.tec.retrofit.response.AnytimeMailBoxSSOResponse
import com.rentetia.tec.retrofit.response.BookingResponse
import com.rentetia.tec.retrofit.response.BusinessDayResponse
import com.rentetia.tec.retrofit.response.CentreScheduleResponse
import com.rentetia.tec.retrofit.response.CountryCentresResponse
import com.rentetia.tec.retrofit.response.CreateCoworkingBookingResponse
import com.rentetia.tec.retrofit.response.CreateDayOfficeBookingResponse
import com.rentetia.tec.retrofit.response.CreateUserProfileResponse
import com.rentetia.tec.retrofit.response.DayOfficeBookingPricingResponse
import com.rentetia.tec.retrofit.response.DayOfficeCategoriesResponse
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.MeetingRoomOrderResponse
import com.rentetia.tec.retrofit.response.MeetingRoomPackageResponse
import com.rentetia.tec.retrofit.response.OrderingHistoryResponse
import com.rentetia.tec.retrofit.response.OrderingPlaceOrderResponse
import com.rentetia.tec.retrofit.response.Result
import com.rentetia.tec.retrofit.response.SaltoMobileKeyResponse
import com.rentetia.tec.retrofit.response.UploadPhotoResponse
import com.rentetia.tec.ui.activities.AddParticipantBaseActivity
import com.rentetia.tec.ui.activities.EditProfileActivity
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.pow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiController {

    companion object {
        /**
         * Holds the single ApiController. It stays null until the first getInstance call creates
         * it, and that same object is returned on every later call.
         */
        private var sInstance: ApiController? = null
        /** The shared instance, as getInstance() gives it. */
        val instance: ApiController
            /**
             * A Kotlin property named instance would compile to a JVM getter called getInstance(),
             * which clashes with the function below. The JvmName gives the getter a different JVM
             * name so both can exist.
             */
            @JvmName("instanceProperty") get() = getInstance()

        fun getInstance(): ApiController {
            // The object is created only on first use, so constructing it costs nothing until some
            // caller asks for it. initialize still has to be called separately to give it a
            // Context.
            if (sInstance == null) {
                sInstance = ApiController()
            }

            return sInstance!!
        }
    }

    /**
     * Held weakly so this long-lived singleton does not keep an Activity or other Context from
     * being collected. It is null until initialize runs. Every request reads it as
     * weContext?.get()!!, so a missing initialize call, or a Context that has since been
     * collected, throws a NullPointerException when the request is built, before anything reaches
     * the network.
     */
    private var weContext: WeakReference<Context>? = null
    /**
     * Base for the retry counts in the retryWhen chains. MAX_RETRY - 1 = 2 allows two
     * resubscriptions for the country and pricing calls, and MAX_RETRY - 2 = 1 allows one for
     * getCurrentUserRx.
     */
    private val MAX_RETRY: Long = 3

    fun initialize(context: Context) {
        // Must be called before any other method here. The Context is also read again later,
        // inside refreshTokenRx's success handler, so it has to outlive requests that are still in
        // flight.
        this.weContext = WeakReference(context)
    }

    // Wraps Retrofit's callback pair into a single result lambda
    private inline fun <reified T> Call<T>.enqueue(crossinline result: (Result<T>) -> Unit) {
        // Retrofit's Callback has two abstract methods, so a Kotlin lambda cannot be SAM-converted
        // to it. A call that passes a lambda therefore resolves to this extension, while a call
        // that passes a Callback object still reaches Retrofit's own enqueue. Both outcomes are
        // wrapped in a Result, and callers branch on result.isSuccess, reading either
        // result.response or result.error.
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                result(Result.success(call, response))
            }

            override fun onFailure(call: Call<T>, error: Throwable) {
                result(Result.failure(call, error))
            }
        })
    }

    /**
     * Fetches the mobile keys for profileId and passes the body, or the error, to the callback. A
     * null profileId is handed to the service unchanged; no local check stops the request.
     */
    fun getAccessMobileKeys(profileId: String?, callback: ApiCallback<List<SaltoMobileKeyResponse>>) {
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getMobileKeys(profileId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        // body() may be null and is forwarded as it is, so ApiCallback
                        // implementations have to accept a null success value. The same holds for
                        // every success call in this class.
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }

    }

    fun checkAppUpdate(callback: ApiCallback<String>) {
        // Sends the platform name "android" and a version string that is written directly into
        // this call rather than read from the build. The server therefore compares against that
        // literal, not against the installed app's version.
        RestClient.getInstance(weContext?.get()!!)
                .appConfigApiService
                .checkAppUpdate("android", "2.16.1")
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun healthCheck(callback: ApiCallback<String>) {
        // Start time in milliseconds, captured before the request so the callback can log the
        // round-trip time. For example, a start of 1000 and a callback at 1250 logs 250ms.
        val currentTime = Date().time
        val call = RestClient.getInstance(weContext?.get()!!)
                .apiService
                .healthCheck()
        // The Call is kept in a variable because the callback uses call.request() in its log line.
        // The timing therefore covers the time from building the request to receiving the
        // callback.
        call.enqueue { result ->
            Log.d(javaClass.name, "healthCheck: ${call.request()} ${Date().time - currentTime}ms")
            if (result.isSuccess) {
                callback.success(result.response?.body())
            } else {
                callback.failure(result.error)
            }
        }
    }

    fun getEventSpaceListing(callback: ApiCallback<List<EventSpace>>) {
        // Instead of using the Result wrapper, this hands the raw Retrofit callbacks to
        // EventSpaceListingCallback, which is constructed around the caller's ApiCallback.
        RestClient.getInstance(weContext?.get()!!)
                .eventSpacesApiService.getEventSpacesList()
                .enqueue(EventSpaceListingCallback(callback))
    }

    fun callWeb2Lead(salesForceLead: SaleForceLead, callback: ApiCallback<String>) {
        // Copies each lead field into the form call, in the order the service method declares its
        // parameters. The two Boolean flags are sent as integers: isDebug = true with
        // bypassValidation = false becomes 1 and 0.
        RestClient.getInstance(weContext?.get()!!)
                .salesForceApiService.webToLead(
                salesForceLead.organisationId,
                salesForceLead.firstName,
                salesForceLead.lastName,
                salesForceLead.company,
                salesForceLead.phone,
                salesForceLead.email,
                salesForceLead.leadSource,
                salesForceLead.interestedCountry,
                salesForceLead.interestedCity,
                salesForceLead.formattedProduct,
                salesForceLead.interestedService,
                salesForceLead.comments,
                salesForceLead.leadSourceOne,
                salesForceLead.leadSourceTwo,
                salesForceLead.leadSourceThree,
                if (salesForceLead.isDebug) 1 else 0,
                salesForceLead.debugEmail,
                if (salesForceLead.bypassValidation) 1 else 0
        ).enqueue { result ->
            if (result.isSuccess) {
                callback.success(result.response?.body())
            } else {
                callback.failure(result.error)
            }
        }
    }

    fun getInvoices(callback: ApiCallback<FacilityResponse<Invoice>>) {
        // The client id comes from UserController, not from an argument. The request is fixed to
        // page 1 with 50 invoices sorted by DueDate ascending, so invoices after the 50th are not
        // returned by this method.
        val clientId: String = UserController.getInstance().getClientId()

        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getInvoices(
                        clientId,
                        50,
                        1,
                        "DueDate",
                        "Asc"
                )
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getIndustries(callback: ApiCallback<List<Industry>>) {
        // Passes an empty string as the service's only argument and reports the list or the error.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getIndustries("")
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getLanguages(callback: ApiCallback<List<Language>>) {
        // Same shape as getIndustries: an empty string argument, with the language list passed to
        // the callback.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getLanguages("")
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // user account

    fun getCurrentUserAccount(callback: Callback<UserAccount>) {
        // Unlike most methods here, this passes the caller's Retrofit Callback straight to the
        // call. The caller therefore receives the raw Response and has to check its status itself.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getMyUserAccount()
                .enqueue(callback)
    }

    fun updateCurrentUserAccount(languageCode: String, callback: Callback<String>) {
        val requestBody = JsonObject()
        // The body holds only languageCode. The raw Callback receives the reply, as in
        // getCurrentUserAccount.
        requestBody.addProperty("languageCode", languageCode)

        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .updateMyUserAccount(requestBody)
                .enqueue(callback)
    }


    // user
    fun updateCurrentUserPassword(oldPassword: String, newPassword: String, callback: ApiCallback<String>) {
        // The old and new passwords go into one JSON body. Nothing is checked locally before
        // sending, such as whether the two are equal or empty.
        val requestBody = JsonObject()
        requestBody.addProperty("oldPassword", oldPassword)
        requestBody.addProperty("newPassword", newPassword)

        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .updatePassword(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getUserByUserId(userId: String, apiCallback: ApiCallback<User>) {
        // Reads the user through socialApiService, whereas getCurrentUser reads through apiService
        // with the signed-in user's id.
        RestClient.getInstance(weContext?.get()!!)
                .socialApiService
                .getUserByUserId(userId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        apiCallback.success(result.response?.body())
                    } else {
                        apiCallback.failure(result.error)
                    }
                }
    }

    fun getCurrentUser(apiCallback: ApiCallback<User>) {
        // The id is taken from UserController and may be null when nobody is signed in. It is
        // still passed to the service. The reply goes to CurrentUserCallback, built around
        // apiCallback, rather than through the Result wrapper.
        val userId = UserController.getInstance().userId
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getUserByUserId(userId)
                .enqueue(CurrentUserCallback(apiCallback))
    }


    /** getCurrentUserRx(), for callers that read it as a property. */
    val currentUserRx: Single<User>
        @JvmName("currentUserRxProperty") get() = getCurrentUserRx()
    fun getCurrentUserRx() : Single<User> {
        // Same lookup as getCurrentUser, but as a Single. The request runs on the io scheduler and
        // its result is delivered on the Android main thread. Nothing is sent until the Single is
        // subscribed.
        val userId = UserController.getInstance().userId
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getUserByUserIdRx(userId)
                .retryWhen { flowable: Flowable<Throwable?> ->
                    Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY errors: $flowable")
                    // retryWhen resubscribes each time this handler emits. Each error is zipped
                    // with Flowable.range(1, MAX_RETRY - 2); with MAX_RETRY = 3 that range yields
                    // only 1, so there is a single retry after a Flowable.timer of 1.0^1 = 1
                    // second. When the range runs out, the zip completes and no further retry is
                    // made. Because the base is 1.0, the delay would stay one second for any retry
                    // count.
                    flowable
                            .zipWith<Int, Int>(Flowable.range(1, (MAX_RETRY - 2).toInt()),
                                    BiFunction<Throwable?, Int, Int> { t1: Throwable?, t2: Int -> t2 })
                            .flatMap { retryCount -> // number of retries
                                Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY retryCount: $retryCount")
                                Flowable.timer(
                                        1.0.pow(retryCount.toDouble()).toLong(),
                                        TimeUnit.SECONDS
                                )
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUsersByClientId(clientId: String, apiCallback: ApiCallback<FacilityResponse<User>>) {
        // Queries users for clientId with fixed arguments: "Admin", sort FirstName, order Asc, 50
        // per page, page 1. Only that first page is ever requested here.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getUsers(
                        clientId,
                        "Admin",
                        "FirstName",
                        "Asc",
                        50,
                        1
                )
                .enqueue { result ->
                    if (result.isSuccess) {
                        apiCallback.success(result.response?.body())
                    } else {
                        apiCallback.failure(result.error)
                    }
                }
    }


    fun updateCurrentUser(callback: Callback<String>) {
        val userId = UserController.getInstance().userId
        // A signed-in user id and a matching local database row are both required. If either is
        // missing, the method returns before building a request and the callback is never called,
        // so a caller waiting on it gets no answer.
        val databaseUser = userId?.let { TecDatabase.getInstance().getUserByUserId(it) } ?: return
        val requestBody = JsonObject()
        // The body is rebuilt in full from the stored TecDatabase row, not from arguments. Edits
        // must therefore be saved to the database before calling this, or the request carries the
        // previously stored values.
        requestBody.addProperty("additionalEmail", databaseUser.additionalEmail)
        requestBody.addProperty("salutation", databaseUser.salutation)
        requestBody.addProperty("firstName", databaseUser.firstName)
        requestBody.addProperty("lastName", databaseUser.lastName)
        requestBody.addProperty("localName", databaseUser.localName)
        requestBody.addProperty("jobTitle", databaseUser.jobTitle)
        requestBody.addProperty("description", databaseUser.description)
        // Accessibility is always Public in this overload; only updateCurrentUser(isPrivacyPublic,
        // ...) can send Private.
        requestBody.addProperty("accessibility", "Public")

        // Roles are copied from UserController into a plain list so that Gson serializes them as a
        // JSON array. A null roles list produces an empty array rather than leaving the key out.
        val rolesList: ArrayList<String> = ArrayList()
        UserController.getInstance().roles?.forEach { rolesList.add(it) }
        val roles = Gson().toJsonTree(rolesList)
        requestBody.add("roles", roles)

        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .updateUserByUserId(userId, requestBody)
                .enqueue(callback)
    }

    fun updateCurrentUserProfile(
            firstName: String?,
            lastName: String?,
            jobTitle: String?,
            description: String?,
            apiCallback: ApiCallback<String>
    ) {
        // With no signed-in user id, the method returns without a request and without calling
        // apiCallback.
        val userId: String = UserController.getInstance().userId ?: return

        val requestBody = JsonObject()

        val clientParts = ArrayList<ClientPart<String>>()
        // Only non-null arguments become replace operations, each holding an operation, a path and
        // a value. For example, firstName "Ann" with the other three null gives one part,
        // ("replace", "/firstName", "Ann"). Passing all nulls sends an empty array.
        firstName?.let { clientParts.add(ClientPart("replace", "/firstName", it)) }
        lastName?.let { clientParts.add(ClientPart("replace", "/lastName", it)) }
        jobTitle?.let { clientParts.add(ClientPart("replace", "/jobTitle", it)) }
        description?.let { clientParts.add(ClientPart("replace", "/description", it)) }

        val listSerialized = JsonArray()
        for (clientPart in clientParts) {
            // A new Gson instance converts each part to a JsonElement, and the parts keep the
            // order built above.
            val serializedClientPart = Gson().toJsonTree(clientPart)
            listSerialized.add(serializedClientPart)
        }

        // Uses an explicit Callback instead of the Result wrapper. A reply with a non-2xx status
        // calls failure(null), so no error object is passed. Only a transport failure produces an
        // error, and that error is built through Result.failure.
        RestClient.getInstance(weContext?.get()!!).apiService.updateUserPartiallyByUserId(userId, listSerialized)
                .enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        if (response.isSuccessful) {
                            apiCallback.success(response.body())
                        } else {
                            apiCallback.failure(null)
                        }
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                        apiCallback.failure(Result.failure(call, t).error)
                    }
                })
    }

    fun updateCurrentUser(isPrivacyPublic: Boolean, apiCallback: ApiCallback<String>) {
        val userId = UserController.getInstance().userId
        if (userId != null) {
            // The same body as updateCurrentUser(callback), except that accessibility follows
            // isPrivacyPublic. As there, a missing user id or stored row means no request and no
            // callback.
            val databaseUser = TecDatabase.getInstance().getUserByUserId(userId)
            val requestBody = JsonObject()

            if (databaseUser != null) {
                requestBody.addProperty("additionalEmail", databaseUser.additionalEmail)
                requestBody.addProperty("salutation", databaseUser.salutation)
                requestBody.addProperty("firstName", databaseUser.firstName)
                requestBody.addProperty("lastName", databaseUser.lastName)
                requestBody.addProperty("localName", databaseUser.localName)
                requestBody.addProperty("jobTitle", databaseUser.jobTitle)
                requestBody.addProperty("description", databaseUser.description)
                // For example, isPrivacyPublic = false sends "Private"; the other fields are
                // copied from the stored row.
                requestBody.addProperty("accessibility", if(isPrivacyPublic) "Public" else "Private")

                val rolesList: ArrayList<String> = ArrayList()
                val userRoles: List<String>? = UserController.getInstance().roles
                userRoles
                        ?.forEach { rolesList.add(it) }
                // A null roles list again becomes an empty JSON array, so the key is always
                // present.
                val roles = Gson().toJsonTree(rolesList)
                requestBody.add("roles", roles)

                RestClient.getInstance(weContext?.get()!!)
                        .apiService
                        .updateUserByUserId(userId, requestBody)
                        .enqueue { result ->
                            if (result.isSuccess) {
                                apiCallback.success(result.response?.body())
                            } else {
                                apiCallback.failure(result.error)
                            }
                        }
            }
        }
    }

    // client

    fun getClient(clientId: String, callback: Callback<Client>) {
        // Passes the raw Retrofit Callback through, as in getCurrentUserAccount; the caller
        // handles the status code.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getClientByClientId(clientId)
                .enqueue(callback)
    }


    fun getClient(clientId: String, apiCallback: ApiCallback<Client>) {
        // The same request as the Callback overload, reported through ApiCallback using the Result
        // wrapper.
        val call = RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getClientByClientId(clientId)
        call.enqueue { result ->
            if (result.isSuccess) {
                apiCallback.success(result.response?.body())
            } else {
                apiCallback.failure(result.error)
            }
        }
    }

    fun updateClient(client: Client, apiCallback: ApiCallback<String>) {
        // Optional fields are added only when non-null, so keys for null values are simply absent
        // from the body. industryId has no null-safe call and is always written.
        val requestBody = JsonObject()
        client.localName?.run { requestBody.addProperty("localName", this) }
        client.preferredLanguageCode?.run { requestBody.addProperty("preferredLanguageCode", this) }
        client.industryId.run { requestBody.addProperty("industryId", this) }
        client.countryOfOrigin?.run { requestBody.addProperty("countryOfOrigin", this) }
        client.description?.run { requestBody.addProperty("description", this) }
        client.accessibility?.run { requestBody.addProperty("accessibility", this) }
        client.websiteUrl?.run { requestBody.addProperty("websiteUrl", this) }
        client.companyContactEmail?.run { requestBody.addProperty("companyContactEmail", this) }

        client.primaryUserId?.run { requestBody.addProperty("primaryUserId", this) }
        client.billingUserId?.run { requestBody.addProperty("billingUserId", this) }
        // The property mailforwardingUserId is written under the key mailForwardingUserId.
        client.mailforwardingUserId?.run { requestBody.addProperty("mailForwardingUserId", this) }
        // Address objects are serialized whole by Gson, so their JSON keys follow the address
        // class's own fields. updateClientPartially instead builds capitalised Street, City,
        // ZipCode, State and Country keys by hand.
        client.primaryAddress?.run { requestBody.add("primaryAddress", Gson().toJsonTree(this)) }
        client.billingAddress?.run { requestBody.add("billingAddress", Gson().toJsonTree(this)) }
        client.mailForwardingAddress?.run { requestBody.add("mailForwardingAddress", Gson().toJsonTree(this)) }

        // A null clientId becomes an empty string in the service argument; the request is still
        // sent.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .updateClientByClientId(client.clientId ?: "", requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        apiCallback.success(result.response?.body())
                    } else {
                        apiCallback.failure(result.error)
                    }
                }
    }

    fun updateClientPartially(oldClient: Client, updatedClient: Client, apiCallback: ApiCallback<String>) {
        // Compares the old and updated Client field by field and collects one add operation for
        // each changed value. A field is included only when it differs and the new value is
        // non-null, so setting a field to null never produces an operation. For example,
        // websiteUrl "a" changed to "b" adds ("add", "/websiteUrl", "b"), while a change from "a"
        // to null adds nothing.
        val clientParts = ArrayList<ClientPart<String>>()
        val clientJsonObjectParts = ArrayList<ClientPart<JsonObject>>()


        if (oldClient.localName != updatedClient.localName && updatedClient.localName != null) clientParts.add(ClientPart("add", "/localName", updatedClient.localName!!))
        if (oldClient.preferredLanguageCode != updatedClient.preferredLanguageCode && updatedClient.preferredLanguageCode != null) clientParts.add(ClientPart("add", "/preferredLanguageCode", updatedClient.preferredLanguageCode!!))
        // industryId has no null guard and is sent as text: a change to 12 adds the value "12".
        if (oldClient.industryId != updatedClient.industryId) clientParts.add(ClientPart("add", "/industryId", updatedClient.industryId.toString()))
        if (oldClient.countryOfOrigin != updatedClient.countryOfOrigin && updatedClient.countryOfOrigin != null) clientParts.add(ClientPart("add", "/countryOfOrigin", updatedClient.countryOfOrigin!!))
        if (oldClient.websiteUrl != updatedClient.websiteUrl && updatedClient.websiteUrl != null) clientParts.add(ClientPart("add", "/websiteUrl", updatedClient.websiteUrl!!))
        if (oldClient.description != updatedClient.description && updatedClient.description != null) clientParts.add(ClientPart("add", "/description", updatedClient.description!!))
        if (oldClient.primaryUserId != updatedClient.primaryUserId && updatedClient.primaryUserId != null) clientParts.add(ClientPart("add", "/primaryUserId", updatedClient.primaryUserId!!))
        if (oldClient.companyContactEmail != updatedClient.companyContactEmail && updatedClient.companyContactEmail != null) clientParts.add(ClientPart("add", "/companyContactEmail", updatedClient.companyContactEmail!!))
        if (oldClient.billingUserId != updatedClient.billingUserId && updatedClient.billingUserId != null) clientParts.add(ClientPart("add", "/billingUserId", updatedClient.billingUserId!!))
        if (oldClient.mailforwardingUserId != updatedClient.mailforwardingUserId && updatedClient.mailforwardingUserId != null) clientParts.add(ClientPart("add", "/mailforwardingUserId", updatedClient.mailforwardingUserId!!))

        // The primary address is compared only when the old client has one. If the old address is
        // null, no primaryAddress operation is built, even when the updated client now has an
        // address.
        val isAddressChange = oldClient.primaryAddress != null && oldClient.primaryAddress!!.isAddressNotEqual(updatedClient.primaryAddress)
        if (isAddressChange && updatedClient.primaryAddress != null) {
            val addressObj = JsonObject()
            // Missing address fields are sent as empty strings, so the object always carries all
            // five keys.
            addressObj.addProperty("Street", updatedClient.primaryAddress?.street ?: "")
            addressObj.addProperty("City", updatedClient.primaryAddress?.city ?: "")
            addressObj.addProperty("ZipCode", updatedClient.primaryAddress?.zipCode ?: "")
            addressObj.addProperty("State", updatedClient.primaryAddress?.state ?: "")
            addressObj.addProperty("Country", updatedClient.primaryAddress?.country?: "")

            clientJsonObjectParts.add(ClientPart("add", "/primaryAddress", addressObj))
        }

        // Inside run, isAddressNotEqual is called on the old billing address. As with the primary
        // address, nothing is sent when the old billing address is null.
        oldClient.billingAddress?.run {
            if (isAddressNotEqual(updatedClient.billingAddress) && updatedClient.billingAddress != null) {
                val addressObj = JsonObject()
                addressObj.addProperty("Street", updatedClient.billingAddress?.street ?: "")
                addressObj.addProperty("City", updatedClient.billingAddress?.city ?: "")
                addressObj.addProperty("ZipCode", updatedClient.billingAddress?.zipCode ?: "")
                addressObj.addProperty("State", updatedClient.billingAddress?.state ?: "")
                addressObj.addProperty("Country", updatedClient.billingAddress?.country?: "")

                clientJsonObjectParts.add(ClientPart("add", "/billingAddress", addressObj))
            }
        }
        // The same comparison for the mail-forwarding address, which is also skipped when the old
        // value is null.
        oldClient.mailForwardingAddress?.run {
            if (isAddressNotEqual(updatedClient.mailForwardingAddress) && updatedClient.mailForwardingAddress != null) {
                val addressObj = JsonObject()
                addressObj.addProperty("Street", updatedClient.mailForwardingAddress?.street ?: "")
                addressObj.addProperty("City", updatedClient.mailForwardingAddress?.city ?: "")
                addressObj.addProperty("ZipCode", updatedClient.mailForwardingAddress?.zipCode ?: "")
                addressObj.addProperty("State", updatedClient.mailForwardingAddress?.state ?: "")
                addressObj.addProperty("Country", updatedClient.mailForwardingAddress?.country?: "")

                clientJsonObjectParts.add(ClientPart("add", "/mailForwardingAddress", addressObj))
            }
        }

        // clientId!! throws if updatedClient has no id. The string parts and the address parts go
        // out together in one request.
        updateClientPartially(updatedClient.clientId!!, clientParts, clientJsonObjectParts, apiCallback)
    }

    fun updateClientPartially(clientId: String, isPublic: Boolean, apiCallback: ApiCallback<String>) {
        // Sends a single replace operation on /Accessibility. For example, isPublic = false gives
        // ("replace", "/Accessibility", "Private").
        updateClientPartially(
                clientId,
                ClientPart("replace", "/Accessibility",
                        if (isPublic) "Public" else "Private"
                ),
                apiCallback
        )
    }

    private fun updateClientPartially(clientId: String, clientPart: ClientPart<String>, apiCallback: ApiCallback<String>) {
        // Wraps one string part in a list and passes null for the object parts, so the shared
        // sender skips that loop.
        val clientParts = ArrayList<ClientPart<String>>()
        clientParts.add(clientPart)
        updateClientPartially(clientId, clientParts, null, apiCallback)
    }

    private fun updateClientPartially(clientId: String,
                                      clientParts: List<ClientPart<String>>,
                                      clientJsonObjectParts: List<ClientPart<JsonObject>>?,
                                      apiCallback: ApiCallback<String>) {

        // String parts are serialized first and object parts after them, so the array holds all
        // scalar operations followed by all address operations. An empty clientParts list together
        // with a null object list sends an empty array.
        val listSerialized = JsonArray()
        for (clientPart in clientParts) {
            val serializedClientPart = Gson().toJsonTree(clientPart)
            listSerialized.add(serializedClientPart)
        }
        if (clientJsonObjectParts != null) {
            for (clientPart in clientJsonObjectParts) {
                val serializedClientPart = Gson().toJsonTree(clientPart)
                listSerialized.add(serializedClientPart)
            }
        }

        RestClient.getInstance(weContext?.get()!!).apiService.updateClientPartiallyByClientId(clientId, listSerialized)
                .enqueue { result ->
                    if (result.isSuccess) {
                        apiCallback.success(result.response?.body())
                    } else {
                        apiCallback.failure(result.error)
                    }
                }
    }

    // Social - client

    fun getDirectoryClient(clientId: String, apiCallback: ApiCallback<Client>) {
        // Reads the client through socialApiService, unlike getClient, which uses apiService.
        val call = RestClient.getInstance(weContext?.get()!!)
                .socialApiService
                .getClientByClientId(clientId)
        call.enqueue { result ->
            if (result.isSuccess) {
                apiCallback.success(result.response?.body())
            } else {
                apiCallback.failure(result.error)
            }
        }
    }


    // sign up / verification

    fun createUser(email: String,
                   languageCode: String,
                   password: String,
                   verificationCode: String,
                   callback: ApiCallback<String>) {
        // The sign-up body combines the caller's email, language, password and verification code
        // with the app's fixed client id and client secret fields.
        val requestBody = JsonObject()
        requestBody.addProperty("email", email)
        requestBody.addProperty("languageCode", languageCode)
        requestBody.addProperty("password", password)
        requestBody.addProperty("verificationCode", verificationCode)
        // The same pair of client fields also appears in verifyEmailAddress, forgotPassword, the
        // refresh calls and makeMeetingRoomOrder, so all of these have to change together.
        requestBody.addProperty("clientId", "YOUR_CLIENT_ID")
        requestBody.addProperty("clientSecret", "YOUR_CLIENT_SECRET")

        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .createUser(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun deleteUser(reason: String, password: String, callback: ApiCallback<String>) {
        val requestBody = JsonObject()
        requestBody.addProperty("reason", reason)
        requestBody.addProperty("password", password)
        // The stored refresh token is included with the reason and password in the deletion
        // request.
        requestBody.addProperty("refreshToken", SharedPrefUtils.refreshToken)

        RestClient.getInstance(weContext?.get()!!).apiService
                .deleteUser(requestBody).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun uploadProfilePhoto(encodedImage: String, apiCallback: ApiCallback<UploadPhotoResponse>) {
        // Convenience overload for the signed-in user's own picture; no client id is needed.
        uploadProfilePhoto(encodedImage, null, EditProfileActivity.EditProfileTabSection.MY_PROFILE, apiCallback)
    }

    fun uploadProfilePhoto(encodedImage: String, clientId: String, apiCallback: ApiCallback<UploadPhotoResponse>) {
        // Convenience overload for a company picture, which needs the client id.
        uploadProfilePhoto(encodedImage, clientId, EditProfileActivity.EditProfileTabSection.COMPANY_PROFILE, apiCallback)
    }


    fun uploadProfilePhoto(encodedImage: String,
                           clientId: String?,
                           editProfileTabSection: EditProfileActivity.EditProfileTabSection,
                           apiCallback: ApiCallback<UploadPhotoResponse>) {
        val requestBody = JsonObject()
        // encodedImage is placed in content unchanged, so any encoding has to be done by the
        // caller.
        requestBody.addProperty("content", encodedImage)

        // The tab section picks the endpoint. MY_PROFILE updates the signed-in user's picture and
        // ignores clientId; COMPANY_PROFILE updates the client picture and sends "" when clientId
        // is null. This when is used as an expression, so adding a value to EditProfileTabSection
        // fails to compile until a branch is added here.
        val call = when (editProfileTabSection) {
            EditProfileActivity.EditProfileTabSection.MY_PROFILE -> {
                RestClient.getInstance(weContext?.get()!!)
                        .apiService
                        .updateMyUserPicture(requestBody)
            }
            EditProfileActivity.EditProfileTabSection.COMPANY_PROFILE -> {
                RestClient.getInstance(weContext?.get()!!)
                        .apiService
                        .updateClientProfilePicture(clientId ?: "", requestBody)
            }
        }
        call.enqueue { result ->
            if (result.isSuccess) {
                apiCallback.success(result.response?.body())
            } else {
                apiCallback.failure(result.error)
            }
        }
    }

    fun verifyEmailAddress(email: String, callback: ApiCallback<String>) {
        // Sends the email together with the app's client fields; the reply body is passed on as a
        // String.
        val requestBody = JsonObject()
        requestBody.addProperty("email", email)
        requestBody.addProperty("clientId", "YOUR_CLIENT_ID")
        requestBody.addProperty("clientSecret", "YOUR_CLIENT_SECRET")

        RestClient.getInstance(weContext?.get()!!).apiService
                .verifyEmailAddress(requestBody).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }


    // email

    fun sendServiceRequestEmail(
            profileId: String,
            subject: String,
            message: String,
            callback: ApiCallback<String>
    ) {
        // Each email method from here on builds a flat JSON body from its arguments and reports
        // the body or the error. They differ only in endpoint and field names, and none of them
        // checks for empty arguments before sending.
        val requestBody = JsonObject()
        requestBody.addProperty("profileId", profileId)
        requestBody.addProperty("subject", subject)
        requestBody.addProperty("message", message)

        RestClient.getInstance(weContext?.get()!!).apiService
                .sendEmailServiceRequest(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun sendToVipManagerEmail(profileId: String, subject: String, message: String, callback: ApiCallback<String>) {
        // Same fields as sendServiceRequestEmail, sent to the contactVipManager endpoint.
        val requestBody = JsonObject()
        requestBody.addProperty("profileId", profileId)
        requestBody.addProperty("subject", subject)
        requestBody.addProperty("message", message)

        RestClient.getInstance(weContext?.get()!!).apiService
                .contactVipManager(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun sendFeedbackEmail(rating: Int, service: String, feedback: String, isAnonymous: Boolean, callback: ApiCallback<String>) {
        val requestBody = JsonObject()
        // rating and isAnonymous are added as a JSON number and a JSON boolean, not as strings.
        requestBody.addProperty("rating", rating)
        requestBody.addProperty("service", service)
        requestBody.addProperty("feedback", feedback)
        requestBody.addProperty("isAnonymous", isAnonymous)

        RestClient.getInstance(weContext?.get()!!).apiService
                .sendEmailFeedback(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // event space enquiry
    fun sendEventSpaceEnquiryEmail(
            profileId: String,
            eventSpaceId: String,
            date: String,
            startTime: String,
            endTime: String,
            numOfAttendees: String,
            isRequiredFNB: Boolean,
            specialRequests: String,
            callback: ApiCallback<String>
    ) {
        // numOfAttendees is sent as a JSON string because the parameter is a String, while
        // isRequiredFNB is a JSON boolean.
        val requestBody = JsonObject()
        requestBody.addProperty("profileId", profileId)
        requestBody.addProperty("eventSpaceId", eventSpaceId)
        requestBody.addProperty("date", date)
        requestBody.addProperty("startTime", startTime)
        requestBody.addProperty("endTime", endTime)
        requestBody.addProperty("numOfAttendees", numOfAttendees)
        requestBody.addProperty("isRequiredFNB", isRequiredFNB)
        requestBody.addProperty("specialRequests", specialRequests)

        RestClient.getInstance(weContext?.get()!!).apiService
                .sendEmailEventSpaceEnquiry(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }


    fun sendMemberReferralEmail(profileId: String, email: String, referralName: String, callback: ApiCallback<String>) {
        // The referral body holds the sender's profileId and the referred person's email and name.
        val requestBody = JsonObject()
        requestBody.addProperty("profileId", profileId)
        requestBody.addProperty("email", email)
        requestBody.addProperty("referralName", referralName)

        RestClient.getInstance(weContext?.get()!!).apiService
                .sendEmailMemberReferral(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun sendMessageToTECMemberEmail(
            profileId: String,
            recipientProfileId: String,
            subject: String,
            message: String,
            callback: ApiCallback<String>
    ) {
        val requestBody = JsonObject()
        // Addresses one member through recipientProfileId; the company variant below uses clientId
        // instead.
        requestBody.addProperty("profileId", profileId)
        requestBody.addProperty("recipientProfileId", recipientProfileId)
        requestBody.addProperty("subject", subject)
        requestBody.addProperty("message", message)

        RestClient.getInstance(weContext?.get()!!).apiService
                .sendEmailMemberDirectory(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun sendMessageToTECCompanyEmail(
            profileId: String,
            clientId: String,
            subject: String,
            message: String,
            callback: ApiCallback<String>
    ) {
        val requestBody = JsonObject()
        // Same shape as sendMessageToTECMemberEmail, with clientId in place of recipientProfileId.
        requestBody.addProperty("profileId", profileId)
        requestBody.addProperty("clientId", clientId)
        requestBody.addProperty("subject", subject)
        requestBody.addProperty("message", message)

        RestClient.getInstance(weContext?.get()!!).apiService
                .sendEmailCompanyDirectory(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // token

    fun refreshToken(email: String, password: String): Single<List<AuthenticationModel>> {
        // Signs in with the password grant, using the email as username. observeOn(main) comes
        // before doOnSuccess, so the tokens are handed to UserController.updateUserToken on the
        // main thread before the subscriber receives them.
        val requestBody = JsonObject()
        requestBody.addProperty("grantType", "Password")
        requestBody.addProperty("clientId", "YOUR_CLIENT_ID")
        requestBody.addProperty("clientSecret", "YOUR_CLIENT_SECRET")
        requestBody.addProperty("username", email)
        requestBody.addProperty("password", password)

        return RestClient.getInstance(weContext?.get()!!).apiService
                .refreshTokenRx(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    UserController.getInstance().updateUserToken(it)
                }
    }

    fun refreshToken(callback: ApiCallback<List<AuthenticationModel>>) {
        // Exchanges the refresh token stored in SharedPrefUtils for new tokens. Unlike
        // refreshTokenRx, this path does not save the returned tokens itself; they go only to the
        // callback.
        val refreshToken: String? = SharedPrefUtils.refreshToken
        val requestBody = JsonObject()
        requestBody.addProperty("grantType", "refreshToken")
        requestBody.addProperty("clientId", "YOUR_CLIENT_ID")
        requestBody.addProperty("clientSecret", "YOUR_CLIENT_SECRET")
        requestBody.addProperty("refreshToken", refreshToken)

        RestClient.getInstance(weContext?.get()!!).apiService
                .refreshToken(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun refreshTokenRx(): Single<List<AuthenticationModel>> {
        // Rx form of the refresh-token grant. It runs on io and delivers on main; nothing is sent
        // until it is subscribed.
        val refreshToken: String? = SharedPrefUtils.refreshToken
        val requestBody = JsonObject()
        requestBody.addProperty("grantType", "refreshToken")
        requestBody.addProperty("clientId", "YOUR_CLIENT_ID")
        requestBody.addProperty("clientSecret", "YOUR_CLIENT_SECRET")
        requestBody.addProperty("refreshToken", refreshToken)

        return RestClient.getInstance(weContext?.get()!!).apiService
                .refreshTokenRx(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {

                    // Tokens are saved first. The time of this refresh is then written to shared
                    // preferences under last_time_refresh_token, using the API date-with-hours
                    // format.
                    UserController.getInstance().updateUserToken(it)

                    val currentDate: Date = Date()
                    // The Context is read again here, when the reply arrives rather than when the
                    // request was made. If it has been collected by then, the !! throws inside
                    // doOnSuccess and the Single fails instead of succeeding.
                    val sdf2 = DateUtils.getApiFormatWithHours(weContext?.get()!!)
                    val formattedDateWithHour = sdf2.format(currentDate)
                    SharedPrefUtils.putString("last_time_refresh_token", formattedDateWithHour)

                    Log.d(javaClass.name, "ErrorInterceptor: <<<<<<<REFRESH TOKEN>>>>>> " + " doOnSuccess")
                }
    }

    fun revokeToken(callback: ApiCallback<String>) {
        val requestBody = JsonObject()
        // Only the stored refresh token is sent; the caller is told the outcome through the
        // callback.
        requestBody.addProperty("refreshToken", SharedPrefUtils.refreshToken)

        RestClient.getInstance(weContext?.get()!!).apiService
                .revokeToken(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun scanQRCode(qrCode: String, callback: ApiCallback<String>) {

        // The email comes from the stored user row. It falls back to an empty string when there is
        // no signed-in user, no row, or no email in the row.
        val userId: String? = UserController.getInstance().userId
        val email: String = if (userId != null) {
            val databaseUser = TecDatabase.getInstance().getUserByUserId(userId)
            if (databaseUser != null) {
                databaseUser.email ?: ""
            } else {
                ""
            }
        } else {
            ""
        }
        val refreshToken: String? = SharedPrefUtils.refreshToken

        val requestBody = JsonObject()

        if (qrCode.startsWith("tec://") && !qrCode.contains("/coworking/signin") && !qrCode.contains("/coworking/signout")) {
            Mixpanel.getInstance().scanQRCodeType(Mixpanel.QRCodeScanType.BookRoom)

            requestBody.addProperty("username", email)
            requestBody.addProperty("refreshToken", refreshToken)
            val parser = qrCode.split("/")
            val encryptedText = parser[parser.lastIndex]

            RestClient.getInstance(weContext?.get()!!).apiService
                    .scanQRCode(encryptedText, requestBody)
                    .enqueue { result ->
                        if (result.isSuccess) {
                            callback.success(result.response?.body())
                        } else {
                            callback.failure(result.error)
                        }
                    }
        } else if (qrCode.contains("/coworking/signin") ||
                qrCode.contains("/coworking/signout")
        ) {
            // Only the query string and the path text are used, so any scheme or host is accepted.
            val uri = Uri.parse(qrCode)

            val queryParams = HashMap<String, String>()
            // Each query name is renamed by getCowokringSignInKey, and the first value of each
            // name is taken. When two spellings map to the same key, such as centreCode and
            // centrecode, whichever is stored last overwrites the other.
            for (queryName in uri.queryParameterNames) {
                queryName?.let {
                    uri.getQueryParameter(queryName)?.let { queryValue ->
                        queryParams.put(getCowokringSignInKey(queryName), queryValue)
                    }
                }
            }
            // The body says where the sign-in or sign-out came from, using a different field name
            // for each direction.
            val isSignIn = qrCode.contains("/coworking/signin")
            if (isSignIn) {
                requestBody.addProperty("signInSource", "MyTEC Android")
            } else {
                requestBody.addProperty("signOutSource", "MyTEC Android")
            }
            requestBody.addProperty("profileId", UserController.getInstance().profileId)
            // For example, the query centrecode=C1&corehubconnectionid=42&seat=5 gives centreCode
            // C1, connectionId 42 and metadata {seat: 5}. A key missing from the query becomes a
            // JSON null in these fields.
            requestBody.addProperty("centreCode", queryParams["centreCode"])
            requestBody.addProperty("connectionId", queryParams["connectionId"])

            // Removing the two keys keeps them out of metadata, so they are not sent twice.
            queryParams.remove("centreCode")
            queryParams.remove("connectionId")

            // remaining query parameters are passed through as metadata
            val metadataJsonObject = JsonObject()
            for ((key, value) in queryParams.entries) {
                metadataJsonObject.addProperty(key, value)
            }

            requestBody.add("metadata", metadataJsonObject)
            Log.d(javaClass.name, "requestBody: $requestBody")

            // Records the scan type with the analytics tracker, then picks the sign-in or sign-out
            // endpoint on coworkingAPIService.
            val call = if (isSignIn) {
                Mixpanel.getInstance().scanQRCodeType(Mixpanel.QRCodeScanType.SignIn)
                RestClient.getInstance(weContext?.get()!!).coworkingAPIService.signIn(requestBody)
            } else {
                Mixpanel.getInstance().scanQRCodeType(Mixpanel.QRCodeScanType.SignOut)
                RestClient.getInstance(weContext?.get()!!).coworkingAPIService.signOut(requestBody)
            }
            call.enqueue { result ->
                if (result.isSuccess) {
                    callback.success(result.response?.body())
                } else {
                    callback.failure(result.error)
                }
            }

        } else {
            callback.failure(null)
        }
    }

    /**
     * Maps only the exact spellings listed. Other capitalisations, such as CentreCode, pass
     * through unchanged, which puts them in metadata and leaves the centreCode field null.
     */
    private fun getCowokringSignInKey(paramName: String): String {
        return when (paramName) {
            "coreHubConnectionId", "corehubconnectionid" -> "connectionId"
            "centreCode", "centrecode" -> "centreCode"
            else -> paramName
        }
    }

    fun forgotPassword(email: String, callback: ApiCallback<String>) {
        // Sends the email with the app's client fields; no sign-in is involved.
        val requestBody = JsonObject()
        requestBody.addProperty("email", email)
        requestBody.addProperty("clientId", "YOUR_CLIENT_ID")
        requestBody.addProperty("clientSecret", "YOUR_CLIENT_SECRET")

        RestClient.getInstance(weContext?.get()!!).apiService
                .forgotPassword(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }


    // centres

    fun getAllRegisteredCentres(): Single<FacilityResponse<Centre>> {
        // Returns the first page, up to 50 centres sorted by Name ascending. Use the pageNumber
        // overload to load further pages. No scheduler is set here.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getCentres(
                        "Name",
                        "Asc", 50, 1
                )
    }

    fun getAllRegisteredCentres(pageNumber: Int): Single<FacilityResponse<Centre>> {
        // Same sort and page size, for the given page; the page numbers themselves are the
        // caller's choice.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getCentres(
                        "Name",
                        "Asc",
                        50, pageNumber
                )
    }

    fun getAllCentres(): Single<List<CountryCentresResponse>> {
        // Unpaged request that returns centres grouped by country.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getCentres()
    }

    fun getAllRegisteredCentres(callback: ApiCallback<FacilityResponse<Centre>>) {
    }

    fun getCentreSchedule(centreId: Int, callback: ApiCallback<CentreScheduleResponse>) {
        // Looks up the schedule by numeric centre id and reports the body or error.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getCentreSchedule(
                        centreId
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    //     City
    fun getAllRegisteredCities(): Single<FacilityResponse<City>> {
        // Only the first page is fetched: up to 50 cities sorted by Name ascending.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getCities(
                        "Name",
                        "Asc",
                        50,
                        1
                )

    }

//     Country

    fun getAllCountries(): Single<FacilityResponse<Country>> {
        // First page of up to 50 countries sorted by Name ascending. It retries on failure and
        // runs on io, delivering on main.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getCountries(
                        "Name",
                        "Asc",
                        50,
                        1
                )
                .retryWhen { flowable: Flowable<Throwable?> ->
                    Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY errors: $flowable")
                    // Allows up to two resubscriptions: errors are paired with 1 and then 2,
                    // giving waits of 2^1 = 2 s and 2^2 = 4 s. After that the zip completes and no
                    // further retry is made.
                    flowable
                            .zipWith<Int, Int>(Flowable.range(1, (MAX_RETRY - 1).toInt()),
                                    BiFunction<Throwable?, Int, Int> { t1: Throwable?, t2: Int -> t2 })
                            .flatMap { retryCount -> // number of retries
                                Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY retryCount: $retryCount")
                                Flowable.timer(
                                        2.0.pow(retryCount.toDouble()).toLong(),
                                        TimeUnit.SECONDS
                                )
                            }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

//     Buildings
    fun getAllRegisteredBuildings(pageNumber: Int): Single<FacilityResponse<Building>> {
        // Buildings for the given page, up to 50 per page, sorted by Name ascending.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getBuildings(
                        "Name",
                        "Asc",
                        50,
                        pageNumber
                )
    }

    // hot desk resources
    fun getAllHotDeskByCenterId(centerId: Int): Single<FacilityResponse<Resource>> {
        // The four public hot-desk entry points fill in either the city id or the centre id and
        // leave the other null. The forms without a page number ask for page 1.
        return getAllHotDesk(null, centerId)
    }

    fun getAllHotDeskByCenterId(centerId: Int, pageNumber: Int): Single<FacilityResponse<Resource>> {
        return getAllHotDesk(null, centerId, pageNumber)
    }

    fun getAllHotDeskByCityId(cityId: Int?): Single<FacilityResponse<Resource>> {
        return getAllHotDesk(cityId, null)
    }

    fun getAllHotDeskByCityId(cityId: Int?, pageNumber: Int): Single<FacilityResponse<Resource>> {
        return getAllHotDesk(cityId, null, pageNumber)
    }

    private fun getAllHotDesk(cityId: Int?, centerId: Int?): Single<FacilityResponse<Resource>> {
        return getAllHotDesk(cityId, centerId, 1)
    }

    private fun getAllHotDesk(cityId: Int?, centerId: Int?, pageNumber: Int): Single<FacilityResponse<Resource>> {
        // Sorted by CentreId ascending, 50 per page. getAllHotDeskByCityId(null) sends both ids as
        // null.
        Log.d(javaClass.name, "Mapping users to UIData...  pageNUMBER $pageNumber")
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getHotDesks(
                        cityId,
                        centerId,
                        "CentreId",
                        "Asc",
                        50,
                        pageNumber
                )
    }

    // meeting room resources

    fun getAllMeetingRoomByCenterId(centerCode: String): Single<FacilityResponse<MeetingRoom>> {
        // Meeting rooms are looked up by centre or city code through meBookingApiService. The
        // forms without a page number ask for page 1.
        return getAllMeetingRooms(null, centerCode)
    }

    fun getAllMeetingRoomByCenterId(centreCode: String?, pageNumber: Int): Single<FacilityResponse<MeetingRoom>> {
        return getAllMeetingRooms(null, centreCode, pageNumber)
    }

    fun getAllMeetingRoomByCityId(cityCode: String?): Single<FacilityResponse<MeetingRoom>> {
        return getAllMeetingRooms(cityCode, null)
    }

    fun getAllMeetingRoomByCityId(cityCode: String?, pageNumber: Int): Single<FacilityResponse<MeetingRoom>> {
        return getAllMeetingRooms(cityCode, null, pageNumber)
    }

    private fun getAllMeetingRooms(cityCode: String?, centreCode: String?): Single<FacilityResponse<MeetingRoom>> {
        return getAllMeetingRooms(cityCode, centreCode, 1)
    }

    private fun getAllMeetingRooms(cityCode: String?, centreCode: String?, pageNumber: Int): Single<FacilityResponse<MeetingRoom>> {
        // Sends only an order of "Asc" with no sort field, and 50 rooms per page.
        return RestClient.getInstance(weContext?.get()!!)
                .meBookingApiService
                .getMeetingRoom(
                        cityCode,
                        centreCode,
                        "Asc",
                        50,
                        pageNumber)
    }

    /**
     * The date string is passed through unchanged, so its format is set by the caller.
     */
    fun getMeetingRoomSchedule(roomCode: String, date: String): Single<ResourceSchedule> {
        return RestClient.getInstance(weContext?.get()!!)
                .meBookingApiService
                .getMeetingRoomSchedule(
                        roomCode,
                        date)
    }

    fun getMeetingRoomAvailabilitiesByCityId(cityCode: String?,
                                             startDate: String,
                                             endDate: String): Single<List<ResourceAvailability>> {
        // City-level availability with no excluded booking.
        return getMeetingRoomAvailabilities(
                cityCode,
                null,
                startDate,
                endDate,
                null)
    }

    fun getMeetingRoomAvailabilitiesByCityId(cityCode: String?,
                                             startDate: String,
                                             endDate: String,
                                             excludedBookingId: Int?): Single<List<ResourceAvailability>> {
        // Same as the three-argument form, but forwards excludedBookingId unchanged.
        return getMeetingRoomAvailabilities(
                cityCode,
                null,
                startDate,
                endDate,
                excludedBookingId)
    }

    fun getMeetingRoomAvailabilities(cityCode: String?,
                                     centreCode: String?,
                                     startDate: String,
                                     endDate: String,
                                     excludedBookingId: Int?): Single<List<ResourceAvailability>> {
        // Either code may be null. The city helpers pass a null centreCode.
        return RestClient.getInstance(weContext?.get()!!)
                .meBookingApiService
                .getMeetingRoomAvailabilities(
                        cityCode,
                        centreCode,
                        startDate,
                        endDate,
                        excludedBookingId)
    }

    fun getHotDeskSchedule(resourceId: Int, date: String): Single<ResourceSchedule> {
        // Hot-desk schedule lookup by numeric resource id and date string, returned as a Single.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getHotDeskSchedule(
                        resourceId,
                        date)
    }
    fun getHotDeskAvailabilitiesByCityId(cityId: Int?,
                                         startDate: String,
                                         endDate: String): Single<List<ResourceAvailability>> {
        // City-level hot-desk availability with a null centre id and no excluded booking.
        return getHotDeskAvailabilities(
                cityId,
                null,
                startDate,
                endDate,
                null)
    }

    fun getHotDeskAvailabilitiesByCityId(cityId: Int?,
                                         startDate: String,
                                         endDate: String,
                                         excludedBookingId: Int?): Single<List<ResourceAvailability>> {
        return getHotDeskAvailabilities(
                cityId,
                null,
                startDate,
                endDate,
                excludedBookingId)
    }

    private fun getHotDeskAvailabilities(cityId: Int?,
                                         centerId: Int?,
                                         startDate: String,
                                         endDate: String,
                                         excludedBookingId: Int?
    ): Single<List<ResourceAvailability>> {
        // Passes every argument through unchanged to apiService; nothing is retried and no
        // scheduler is set.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getHotDeskAvailabilities(
                        cityId,
                        centerId,
                        startDate,
                        endDate,
                        excludedBookingId
                )
    }

//     Meeting Room
    fun getMeetingRoomPricingsByResourceId(profileId: String,
                                           roomCode: String,
                                           isVcBooking: Boolean,
                                           startDate: String,
                                           endDate: String,
                                           promoCode: String?,
                                           packageFilter : List<String>?): Single<ResourcePricing> {
        // Joins the filter with commas, adding the separator only after the first item. For
        // example, ["P1", "P2"] becomes "P1,P2" and ["P1"] becomes "P1".
        var packageFilterStr: String? = null
        val startDateGraph: Int? = null
        val sb = StringBuilder()

        packageFilter?.forEach {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }

            sb.append(it)
        }

        // null means no filter, an empty string means an empty filter
        packageFilterStr = if (packageFilter != null) {
            if (packageFilter.isNotEmpty()) sb.toString() else ""
        } else {
            null
        }

        return RestClient.getInstance(weContext?.get()!!)
                .meBookingApiService
                .getMeetingRoomPricingsByResourceId(
                        roomCode,
                        profileId,
                        isVcBooking,
                        startDate,
                        endDate,
                    startDateGraph,
                    promoCode,
                    packageFilterStr
                )
    }

    fun getMeetingRoomPricingsByCityId(profileId: String,
                                       cityCode: String?,
                                       isVcBooking: Boolean,
                                       startDate: String,
                                       endDate: String,
                                       excludedBookingId: Int?,
                                       isPackageApplicable: Boolean): Single<List<ResourcePricing>> {
        // Uses the city code only; centreCode is passed as null.
        return getMeetingRoomPricings(profileId,
                cityCode,
                null,
                isVcBooking,
                startDate,
                endDate,
                excludedBookingId,
                isPackageApplicable)
    }

    private fun getMeetingRoomPricings(profileId: String,
                                       cityCode: String?,
                                       centreCode: String?,
                                       isVcBooking: Boolean,
                                       startDate: String,
                                       endDate: String,
                                       excludedBookingId: Int?,
                                       isPackageApplicable: Boolean): Single<List<ResourcePricing>> {
        return RestClient.getInstance(weContext?.get()!!)
                .meBookingApiService.getMeetingRoomPricings(
                        profileId,
                        cityCode,
                        centreCode,
                        isVcBooking,
                        startDate,
                        endDate,
                        excludedBookingId,
                        isPackageApplicable).retryWhen { flowable: Flowable<Throwable?> ->
                                    Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY errors: $flowable")
                                    // Two retries at most: errors are paired with 1 and 2, giving
                                    // waits of 3^1 = 3 s and 3^2 = 9 s. No subscribeOn or
                                    // observeOn is applied here, so the caller chooses the
                                    // threads.
                                    flowable
                                            .zipWith<Int, Int>(Flowable.range(1, (MAX_RETRY - 1).toInt()),
                                                    BiFunction<Throwable?, Int, Int> { t1: Throwable?, t2: Int -> t2 })
                                            .flatMap { retryCount -> // number of retries
                                                Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY retryCount: $retryCount")
                                                Flowable.timer(
                                                        3.0.pow(retryCount.toDouble()).toLong(),
                                                        TimeUnit.SECONDS
                                                )
                                            }
                        }

    }

//     Hot Desk
    fun getHotDesksPricingsByResourceId(clientId: String,
                                        resourceId: Int,
                                        startDate: String,
                                        endDate: String): Single<ResourcePricing> {
        // Passes resourceId and clientId with fixed null, null and false arguments, and a null
        // final argument. It retries with the same 3 s and 9 s waits as getMeetingRoomPricings.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService.getHotDeskPricingsByResourceId(
                resourceId,
                clientId,
                null,
                null,
                false,
                startDate,
                endDate,
                null).retryWhen { flowable: Flowable<Throwable?> ->
            Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY errors: $flowable")
            flowable
                    .zipWith<Int, Int>(Flowable.range(1, (MAX_RETRY - 1).toInt()),
                            BiFunction<Throwable?, Int, Int> { t1: Throwable?, t2: Int -> t2 })
                    .flatMap { retryCount -> // number of retries
                        Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY retryCount: $retryCount")
                        Flowable.timer(
                                3.0.pow(retryCount.toDouble()).toLong(),
                                TimeUnit.SECONDS
                        )
                    }
        }
    }

    fun getHotDesksPricingsByCityId(clientId: String,
                                    cityId: Int?,
                                    startDate: String,
                                    endDate: String,
                                    excludedBookingId: Int?): Single<List<ResourcePricing>> {
        // City-level hot-desk pricing with null centre and resource ids and isVcBooking false.
        return getHotDesksPricings(
                clientId,
                cityId,
                null,
                null,
                false,
                startDate,
                endDate,
                excludedBookingId)
    }

    private fun getHotDesksPricings(clientId: String,
                                    cityId: Int?,
                                    centerId: Int?,
                                    resourceId: Int?,
                                    isVcBooking: Boolean,
                                    startDate: String,
                                    endDate: String,
                                    excludedBookingId: Int?): Single<List<ResourcePricing>> {
        // resourceId is accepted but is not among the values handed to getHotDeskPricings. The
        // retry schedule is again 3 s and then 9 s.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService.getHotDeskPricings(
                        clientId,
                        cityId,
                        centerId,
                        isVcBooking,
                        startDate,
                        endDate,
                        excludedBookingId
                ).retryWhen { flowable: Flowable<Throwable?> ->
                    Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY errors: $flowable")
                    flowable
                            .zipWith<Int, Int>(Flowable.range(1, (MAX_RETRY - 1).toInt()),
                                    BiFunction<Throwable?, Int, Int> { t1: Throwable?, t2: Int -> t2 })
                            .flatMap { retryCount -> // number of retries
                                Log.d(javaClass.name, "ErrorInterceptor: refreshToken: put: RETRY retryCount: $retryCount")
                                Flowable.timer(
                                        3.0.pow(retryCount.toDouble()).toLong(),
                                        TimeUnit.SECONDS
                                )
                            }
                }
    }

    // user profile

    fun getUserProfile(userId: String, callback: Callback<List<UserProfile>>) {
        // Raw Callback form; the ApiCallback form below sends the same request.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getUserProfile(userId)
                .enqueue(callback)
    }

    fun getUserProfileByUserId(userId: String, callback: ApiCallback<List<UserProfile>>) {
        // The same profile request reported through ApiCallback, with the list body or the error.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getUserProfile(userId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }

    }

    fun createUserProfile(clientId: String,
                          userId: String,
                          phoneNumber: String,
                          mobileNumber: String,
                          faxNumber: String,
                          callback: ApiCallback<CreateUserProfileResponse>) {
        val requestBody = JsonObject()
        // All five values are sent as given, including empty strings for unused numbers.
        requestBody.addProperty("clientId", clientId)
        requestBody.addProperty("userId", userId)
        requestBody.addProperty("phoneNumber", phoneNumber)
        requestBody.addProperty("mobileNumber", mobileNumber)
        requestBody.addProperty("faxNumber", faxNumber)

        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .createUserProfile(requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun updateUserProfile(profileId: String, phoneNumber: String?, mobileNumber: String?, faxNumber: String?, signageDisplayType: String?, signageDisplay: String?, paymentBy: String?, callback: Callback<String>) {
        val requestBody = JsonObject()

        // Only non-null values are written, so null arguments leave their keys out. signageDisplay
        // is sent under the key customSignageDisplay.
        phoneNumber?.run { requestBody.addProperty("phoneNumber", this) }
        mobileNumber?.run { requestBody.addProperty("mobileNumber", this) }
        faxNumber?.run { requestBody.addProperty("faxNumber", this) }
        signageDisplayType?.run { requestBody.addProperty("signageDisplayType", this) }
        signageDisplay?.run { requestBody.addProperty("customSignageDisplay", this) }
        paymentBy?.run { requestBody.addProperty("paymentBy", this) }

        RestClient.getInstance(weContext?.get()!!).apiService.updateUserProfile(profileId, requestBody).enqueue(callback)
    }

    fun updateUserProfile(profileId: String, callback: Callback<String>) {
        // Sends the deleteUserProfile request for profileId and passes the raw Callback through.
        RestClient.getInstance(weContext?.get()!!).apiService.deleteUserProfile(profileId).enqueue(callback)
    }

    // events
    fun getAllEvents(cityId: Int, categoryId: String?, startDate: String, endDate: String?): Observable<FacilityResponse<Event>> {

        // A cityId of zero or less means no city filter and is sent as null; a null or empty
        // categoryId also becomes null. For example, cityId 0 with categoryId "" sends neither
        // filter. The result is the first 50 events by StartDate ascending.
        val cityIdQuery = if (cityId > 0) cityId else null
        val categoryIdQuery = if (categoryId.isNullOrEmpty()) null else categoryId

        return RestClient.getInstance(weContext?.get()!!)
                .socialApiService
                .getEvents(
                        cityId = cityIdQuery,
                        categoryId = categoryIdQuery,
                        fromDate = startDate,
                        toDate = endDate,
                        sortBy = "StartDate",
                        order = "Asc",
                        pageSize = 50,
                        page = 1
                )
    }

    fun getEventCategories(callback: ApiCallback<List<EventCategory>>) {

        // Category list from socialApiService, reported through the callback.
        RestClient.getInstance(weContext?.get()!!)
                .socialApiService
                .getEventCategories()
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getEventDetails(eventId: String, callback: ApiCallback<Event>) {
        // Event detail by id from socialApiService.
        RestClient.getInstance(weContext?.get()!!)
                .socialApiService
                .getEventByEventId(eventId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getEventAttendeesInfo(eventId: String, callback: ApiCallback<FacilityResponse<Attendee>>) {
        // First 50 attendees by FirstName ascending; later pages are not requested.
        RestClient.getInstance(weContext?.get()!!)
                .socialApiService
                .getEventAttendeeInfoByEventId(
                        eventId,
                        "FirstName",
                        "Asc",
                        50,
                        1
                )
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // bookings

    private fun getAllBookings(profileId: String?, startDate: String?, endDate: String?, pageNumber: Int, sortBy: String, order: String, callback: ApiCallback<FacilityResponse<Booking>>) {
        // Shared by the upcoming and past lists, which differ only in the date bounds and sort
        // order. 50 bookings per page.
        val ps = 50 // Page Size
        RestClient.getInstance(weContext?.get()!!)
                .meBookingApiService
                .getAllBookings(
                        profileId,
                        startDate,
                        endDate,
                        sortBy,
                        order,
                        ps,
                        pageNumber
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getUpcomingBookings(context: Context, profileId: String, callback: ApiCallback<FacilityResponse<Booking>>) {
        getUpcomingBookings(context, profileId, 1, callback)
    }

    fun getUpcomingBookings(context: Context, profileId: String, pageNumber: Int, callback: ApiCallback<FacilityResponse<Booking>>) {
        // Upcoming bookings start at the current date-time with an empty end bound and are sorted
        // by StartDate ascending, so the soonest booking comes first.
        val fromDate = DateUtils.getCurrentDateTime(context)
        val toDate = ""
        val sort = "StartDate"
        val order = "Asc"
        getAllBookings(
                profileId,
                fromDate,
                toDate,
                pageNumber,
                sort,
                order,
                callback
        )
    }

    fun getPastBookings(context: Context, profileId: String, callback: ApiCallback<FacilityResponse<Booking>>) {
        getPastBookings(context, profileId, 1, callback)
    }

    fun getPastBookings(context: Context, profileId: String, pageNumber: Int, callback: ApiCallback<FacilityResponse<Booking>>) {
        // Past bookings reverse the bounds: an empty start, now as the end, and Desc order so the
        // most recent booking comes first.
        val fromDate = ""
        val toDate = DateUtils.getCurrentDateTime(context)
        val sort = "StartDate"
        val order = "Desc"
        getAllBookings(
                profileId,
                fromDate,
                toDate,
                pageNumber,
                sort,
                order,
                callback
        )
    }


    fun makeNewBooking(roomCode: String,
                       startDate: String,
                       endDate: String,
                       isVcBooking: Boolean,
                       numberOfGuests: Int,
                       clientRemarks: String?,
                       promoCode : String?,
                       packageFilter : List<String>?,
                       pricingMechanism:String?,
                       paymentBy: Int?): Single<BookingResponse> {
        // profileId is null when nobody is signed in; it is still written into the body.
        val profileId: String? = UserController.getInstance().profileId
        val bookingRequestBody = JsonObject()
        bookingRequestBody.addProperty("roomCode", roomCode)
        bookingRequestBody.addProperty("startDate", startDate)
        bookingRequestBody.addProperty("endDate", endDate)
        bookingRequestBody.addProperty("profileId", profileId)
        bookingRequestBody.addProperty("clientRemarks", clientRemarks)
        bookingRequestBody.addProperty("isVcBooking", isVcBooking)
        bookingRequestBody.addProperty("numberOfGuests", numberOfGuests)
        bookingRequestBody.addProperty("promoCode", promoCode)
        val packageFilterJsonArray = JsonArray()
        packageFilter?.forEach {
            packageFilterJsonArray.add(it)
        }
        // A null packageFilter leaves the key out, while an empty list sends an empty array [].
        if (packageFilter != null) {
            bookingRequestBody.add("packageFilter", packageFilterJsonArray)
        }

        if (pricingMechanism != null) {
            // pricingMechanism and paymentBy are added only when non-null, unlike promoCode and
            // clientRemarks, which are always written.
            bookingRequestBody.addProperty("pricingMechanism", pricingMechanism)
        }

        if (paymentBy != null) {
            bookingRequestBody.addProperty("paymentBy", paymentBy)
        }


        // The Single is returned without retry or schedulers, so the caller subscribes and chooses
        // threads.
        return RestClient.getInstance(weContext?.get()!!).meBookingApiService.makeBooking(bookingRequestBody)
    }

    fun makeNewBooking(
            roomCode: String,
            startDate: String,
            endDate: String,
            isVcBooking: Boolean,
            numberOfGuests: Int,
            clientRemarks: String?
    ): Single<BookingResponse> {
        // Short form: no promo code, no package filter, pricing mechanism "regular" and no
        // paymentBy.
        return makeNewBooking(
                roomCode,
                startDate,
                endDate,
                isVcBooking,
                numberOfGuests,
                clientRemarks,
                null,
                null,
                "regular",
                null
        )
    }

    fun makeMeetingRoomOrder(bookingId: Int, errorUrl: String): Single<MeetingRoomOrderResponse> {
        val requestBody = JsonObject()
        // bookingId is sent as a string, e.g. 501 becomes "501", alongside errorUrl and the app's
        // client fields.
        requestBody.addProperty("bookingId", bookingId.toString())
        requestBody.addProperty("errorUrl", errorUrl)
        requestBody.addProperty("clientId", "YOUR_CLIENT_ID")
        requestBody.addProperty("clientSecret", "YOUR_CLIENT_SECRET")

        return RestClient.getInstance(weContext?.get()!!).mytecOrderingApiService.makeMeetingRoomOrder(requestBody)
    }

    fun getBookingByBookingId(bookingId: Int): Single<Booking> {
        // Plain lookup through meBookingApiService, returned as a Single.
        return RestClient.getInstance(weContext?.get()!!).meBookingApiService.getBookingByBookingId(bookingId)
    }

    fun updateBookingClientRemarks(bookingId: Int, roomCode: String, clientRemarks: String?): Single<BookingResponse> {
        // Keeps the start and end dates currently held by BookingHeaderController and changes only
        // the remarks. That controller must hold this booking's times when this is called, or the
        // booking's times change as well.
        return updateBooking(bookingId,
                roomCode,
                BookingHeaderController.getInstance().currentMeetingLength.start_date,
                BookingHeaderController.getInstance().currentMeetingLength.end_date,
                clientRemarks)
    }

    fun updateBookingTimeslot(bookingId: Int, roomCode: String, startDate: String?, endDate: String?, clientRemarks: String?): Single<BookingResponse> {
        // Forwards to updateBooking with no pricing mechanism.
        return updateBooking(bookingId,
                roomCode,
                startDate,
                endDate,
                clientRemarks)
    }

    fun updateBooking(bookingId: Int,
                      roomCode: String,
                      startDate: String?,
                      endDate: String?,
                      clientRemarks: String?,
                      pricingMechanism: String?): Single<BookingResponse> {
        val bookingRequestBody = JsonObject()
        bookingRequestBody.addProperty("roomCode", roomCode)
        // Null or empty dates are left out, so a remarks-only change can skip them.
        if (!startDate.isNullOrEmpty()) {
            bookingRequestBody.addProperty("startDate", startDate)
        }
        if (!endDate.isNullOrEmpty()) {
            bookingRequestBody.addProperty("endDate", endDate)
        }
        if (pricingMechanism != null) {
            bookingRequestBody.addProperty("pricingMechanism", pricingMechanism)
        }
        // Remarks are always sent; null becomes an empty string.
        bookingRequestBody.addProperty("clientRemarks", clientRemarks ?: "")
        return RestClient.getInstance(weContext?.get()!!).meBookingApiService.updateBookingByBookingId(bookingId, bookingRequestBody)
    }

    fun updateBooking(bookingId: Int,
                      roomCode: String,
                      startDate: String?,
                      endDate: String?,
                      clientRemarks: String?): Single<BookingResponse> {
        return updateBooking(bookingId,
                roomCode,
                startDate,
                endDate,
                clientRemarks,
                null)
    }

    fun updateBookingStatus(bookingId: Int, status: Int): Single<BookingResponse> {
        val bookingRequestBody = JsonObject()
        // The body carries only the status number; no room or dates are sent.
        bookingRequestBody.addProperty("status", status)

        return RestClient.getInstance(weContext?.get()!!).meBookingApiService.updateBookingByBookingId(bookingId, bookingRequestBody)
    }

    fun extendBooking(bookingId: Int,
                      roomCode: String,
                      startDate: String?,
                      endDate: String?,
                      clientRemarks: String?,
                      pricingMechanism: String?): Single<BookingResponse> {
        // Extending is the same update with a pricingMechanism, which is added only when non-null.
        return updateBooking(bookingId,
                roomCode,
                startDate,
                endDate,
                clientRemarks,
                pricingMechanism)
    }


    fun createEmailInvitation(bookingId: String, emailList: List<Contact>, callback: ApiCallback<String>) {
        val emailRequestBody = JsonObject()
        val emailJsonArray = JsonArray()
        // Only each contact's email goes into attendees, in list order. An empty list sends an
        // empty array.
        emailList.forEach { emailJsonArray.add(it.email) }
        emailRequestBody.add("attendees", emailJsonArray)

        RestClient.getInstance(weContext?.get()!!).apiService
                .createEmailInvitationByBookingId(bookingId, emailRequestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun deleteBooking(bookingId: Int, callback: ApiCallback<String>) {
        // Delete by numeric booking id through meBookingApiService.
        RestClient.getInstance(weContext?.get()!!).meBookingApiService.deleteBookingByBookingId(bookingId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // event registration

    private fun getUserRegisteredEvent(startDate: String?, endDate: String?, callback: ApiCallback<FacilityResponse<EventReservation>>) {
        // Fetches the first 50 reservations by StartDate ascending within the bounds given. The
        // raw response goes to UserRegisteredEventCallback, built around callback.
        RestClient.getInstance(weContext?.get()!!).socialApiService
                .getUserRegisteredEvents(
                        fromDate = startDate,
                        toDate = endDate,
                        sortBy = "StartDate",
                        order = "Asc",
                        pageSize = 50,
                        page = 1
                ).enqueue(UserRegisteredEventCallback(callback))
    }

    fun getUpcomingUserRegisteredEvents(context: Context,
                                        callback: ApiCallback<FacilityResponse<EventReservation>>) {
        // Upcoming means from the current date-time with no end bound.
        val fromDate = DateUtils.getCurrentDateTime(context)
        val toDate: String? = null

        getUserRegisteredEvent(fromDate, toDate, callback)
    }

    fun getPastUserRegisteredEvents(context: Context,
                                    callback: ApiCallback<FacilityResponse<EventReservation>>) {
        // Past means no start bound, up to the current date-time.
        val fromDate: String? = null
        val toDate = DateUtils.getCurrentDateTime(context)

        getUserRegisteredEvent(fromDate, toDate, callback)
    }

    // member directory

    private fun getMemberDirectory(searchName: String?, profileId: String?, clientId: String?, cityId: Int, centreId: Int, isAscOrder: Boolean, pageNumber: Int, callback: ApiCallback<FacilityResponse<DirectorySearchProfile>>) {
        // A cityId of zero or less becomes null. For example, cityId 0 with centreId 5 sends
        // neither the city nor the centre, while cityId 3 with centreId 5 sends both.
        val searchCityId = if (cityId > 0) cityId else null
        // a centre filter only applies together with a city
        val searchCentreId = if (searchCityId != null && centreId > 0) centreId else null
        val sortOrder = if (isAscOrder) "Asc" else "Desc"

        RestClient.getInstance(weContext?.get()!!).socialApiService
                .getMemberDirectory(
                        searchName,
                        profileId,
                        clientId,
                        searchCentreId,
                        searchCityId,
                        null,
                        sort = "FirstName",
                        order = sortOrder,
                        pageSize = 50,
                        page = pageNumber
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getMemberDirectory(searchName: String?, cityId: Int, centreId: Int, isAscOrder: Boolean, callback: ApiCallback<FacilityResponse<DirectorySearchProfile>>) {
        // Forwards page 0, whereas the profile-id lookup below passes page 1.
        getMemberDirectory(searchName, null, null, cityId, centreId, isAscOrder, 0, callback)
    }

    fun getMemberDirectory(searchName: String?, cityId: Int, centreId: Int, isAscOrder: Boolean, pageNumber: Int, callback: ApiCallback<FacilityResponse<DirectorySearchProfile>>) {
        getMemberDirectory(searchName, null, null, cityId, centreId, isAscOrder, pageNumber, callback)
    }

    fun getMemberDirectoryByClientId(searchName: String?, clientId: String?, isAscOrder: Boolean, pageNumber: Int, callback: ApiCallback<FacilityResponse<DirectorySearchProfile>>) {
        // Lookup by client only: city and centre 0 become null, so there is no location filter.
        getMemberDirectory(searchName, null, clientId, 0, 0, isAscOrder, pageNumber, callback)
    }

    fun getMemberDirectoryByProfileId(profileId: String?, callback: ApiCallback<FacilityResponse<DirectorySearchProfile>>) {
        // Single profile lookup: no name, client or location filter, ascending order, page 1.
        getMemberDirectory(null, profileId, null, 0, 0, true, 1, callback)
    }

    // company directory

    fun getCompanyDirectoryByClientId(clientId: String?, callback: ApiCallback<FacilityResponse<DirectorySearchClient>>) {
        // Only clientId is set; every other filter is null, giving the first 50 companies by Name.
        RestClient.getInstance(weContext?.get()!!).socialApiService
                .getCompanyDirectory(
                        searchName = null,
                        clientId = clientId,
                        industryId = null,
                        centreId = null,
                        cityId = null,
                        nearCentreId = null,
                        sort = "Name",
                        order = "Asc",
                        pageSize = 50,
                        page = 1
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getCompanyDirectory(searchName: String?, industryId: Int, cityId: Int, centreId: Int, isAscOrder: Boolean, pageNumber: Int, callback: ApiCallback<FacilityResponse<DirectorySearchClient>>) {
        // For example, industryId 0, cityId 3 and centreId 7 give industry null, city 3 and centre
        // 7. With cityId 0, the centre is dropped too.
        val searchCityId = if (cityId > 0) cityId else null
        val searchCentreId = if (searchCityId != null && centreId > 0) centreId else null
        val searchIndustryId = if (industryId > 0) industryId else null
        val sortOrder = if (isAscOrder) "Asc" else "Desc"

        RestClient.getInstance(weContext?.get()!!).socialApiService
                .getCompanyDirectory(
                        searchName,
                        clientId = null,
                        industryId = searchIndustryId,
                        centreId = searchCentreId,
                        cityId = searchCityId,
                        nearCentreId = null,
                        sort = "Name",
                        order = sortOrder,
                        pageSize = 50,
                        page = pageNumber
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getCompanyDirectory(searchName: String?, industryId: Int, cityId: Int, centreId: Int, isAscOrder: Boolean, callback: ApiCallback<FacilityResponse<DirectorySearchClient>>) {
        // Forwards page 0, as getMemberDirectory without a page number does.
        getCompanyDirectory(searchName, industryId, cityId, centreId, isAscOrder, 0, callback)
    }

    // cafe ordering

    private fun getOrderingPath(): String {
        // Ordering endpoints use no prefix for accounts where isApiaryAcc() is true, and "/api/v1"
        // for all others.
        return if (UserController.getInstance().isApiaryAcc()) "" else "/api/v1"
    }

    fun getOrderingStores(callback: ApiCallback<List<OrderingStore>>) {
        getOrderingStores(null, callback)
    }

    fun getOrderingStores(centreId: Int?, callback: ApiCallback<List<OrderingStore>>) {
        Log.d(javaClass.name, "getOrderingStores: ${UserController.getInstance().user?.email}")
        // Before each stores or menu request, RestClient's ordering service is updated with
        // whether the signed-in user's email equals one fixed address; a null user counts as no
        // match. placeOrder and getOrderingHistory skip this step and use orderingApiService as
        // they find it.
        RestClient.getInstance(weContext?.get()!!).also {
            it.updateOrderingApiService(UserController.getInstance().user?.email == "test-user@mail.example")
        }.orderingApiService
                .getOrderingStores(getOrderingPath(), centreId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getOrderingMenu(storeId: String, callback: ApiCallback<List<Menu>>) {
        // Same ordering-service update as getOrderingStores, then a menu lookup for storeId.
        RestClient.getInstance(weContext?.get()!!).also {
            it.updateOrderingApiService(UserController.getInstance().user?.email == "test-user@mail.example")
        }.orderingApiService
                .getOrderingMenu(getOrderingPath(), storeId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun placeOrder(storeId: String, paymentMethod: Int, callback: ApiCallback<OrderingPlaceOrderResponse>) {
        // An empty string stands in for the profile id when nobody is signed in.
        val profileId = UserController.getInstance().profileId ?: ""
        val shoppingCart = OrderingShoppingCartController.getInstance().getShoppingCart(storeId)
        // When no cart exists for storeId, nothing is sent and the callback is never called.
        if (shoppingCart != null) {
            val requestBody = OrderingPlaceOrderRequest(
                    profileId,
                    paymentMethod,
                    shoppingCart
            )
            RestClient.getInstance(weContext?.get()!!).orderingApiService
                    .placeOrder(getOrderingPath(), requestBody)
                    .enqueue(object : Callback<OrderingPlaceOrderResponse> {
                        // As in updateCurrentUserProfile, a non-2xx reply calls failure(null), and
                        // only a transport error passes an error built through Result.failure.
                        override fun onResponse(call: Call<OrderingPlaceOrderResponse>, response: Response<OrderingPlaceOrderResponse>) {
                            if (response.isSuccessful) {
                                callback.success(response.body())
                            } else {
                                callback.failure(null)
                            }
                        }

                        override fun onFailure(call: Call<OrderingPlaceOrderResponse>, t: Throwable) {
                            callback.failure(Result.failure(call, t).error)
                        }
                    })
        }
    }

    fun getOrderingHistory(callback: ApiCallback<OrderingHistoryResponse>) {
        // Uses the same path prefix rule as the other ordering calls.
        RestClient.getInstance(weContext?.get()!!).orderingApiService
                .getOrderingHistory(getOrderingPath())
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // anytime mailbox

    fun getAnytimeMailBox(callback: ApiCallback<List<AnytimeMailBoxResponse>>) {
        // Mailbox list for the signed-in session; no arguments are sent.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getAnytimeMailBox()
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getAnytimeMailBoxSSO(profileId: String, callback: ApiCallback<AnytimeMailBoxSSOResponse>) {
        // Mailbox sign-on details for profileId, reported through the callback.
        RestClient.getInstance(weContext?.get()!!)
                .apiService
                .getAnytimeMailBoxSSO(profileId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // coworking

    fun getCoworkingCentreAvailabilities(date: String, cityId: Int): Single<List<CoworkingCentreAvailability>> {
        // Availability by date string and numeric city id, returned as an unscheduled Single.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService.getCoworkingCentreAvailability(date, cityId)
    }

    fun createCoworkingBooking(date: String, centreCode: String): Single<CreateCoworkingBookingResponse> {
        // A null profileId is written into the body as a JSON null.
        val profileId = UserController.getInstance().profileId
        val requestBody = JsonObject()
        requestBody.addProperty("date", date)
        requestBody.addProperty("profileId", profileId)
        requestBody.addProperty("centreCode", centreCode)

        return RestClient.getInstance(weContext?.get()!!).apiService.createCoworkingBooking(requestBody)
    }

    private fun getAllCoworkingBookings(date: String, type: String, pageNumber: Int, callback: ApiCallback<FacilityResponse<CoworkingBooking>>) {
        // Uses an empty string when nobody is signed in. Requests 50 bookings per page with the
        // "Default" sort, ascending.
        val profileId: String = UserController.getInstance().profileId ?: ""
        RestClient.getInstance(weContext?.get()!!).apiService
                .getAllCoworkingBookings(
                        profileId,
                        date,
                        type,
                        sort = "Default",
                        order = "Asc",
                        pageSize = 50,
                        page = pageNumber
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getUpcomingCoworkingBookings(context: Context, callback: ApiCallback<FacilityResponse<CoworkingBooking>>) {
        getUpcomingCoworkingBookings(context, 1, callback)
    }

    fun getUpcomingCoworkingBookings(context: Context, pageNumber: Int, callback: ApiCallback<FacilityResponse<CoworkingBooking>>) {
        // Uses the current date without time, from DateUtils.getCurrentDate, together with the
        // type "upcoming". The past list uses the same date with "past".
        val date = DateUtils.getCurrentDate(context)

        getAllCoworkingBookings(date, "upcoming", pageNumber, callback)
    }

    fun getPastCoworkingBookings(context: Context, callback: ApiCallback<FacilityResponse<CoworkingBooking>>) {
        getPastCoworkingBookings(context, 1, callback)
    }

    fun getPastCoworkingBookings(context: Context, pageNumber: Int, callback: ApiCallback<FacilityResponse<CoworkingBooking>>) {
        val date = DateUtils.getCurrentDate(context)

        getAllCoworkingBookings(date, "past", pageNumber, callback)
    }

    fun deleteCoworkingBooking(bookingId: String, callback: ApiCallback<String>) {
        // The signed-in profile id, or "", is sent along with the booking id.
        val profileId: String = UserController.getInstance().profileId ?: ""

        RestClient.getInstance(weContext?.get()!!).apiService
                .deleteCoworkingBooking(bookingId, profileId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // entitlements

    fun getMyEntitlements(profileId: String, from: String, callback: ApiCallback<List<Entitlement>>) {
        // Leaves the end date open by passing null for to.
        getMyEntitlements(profileId, from, null, callback)
    }

    fun getMyEntitlements(profileId: String, from: String, to: String?, callback: ApiCallback<List<Entitlement>>) {
        RestClient.getInstance(weContext?.get()!!)
                .apiService.getMyEntitlements(profileId, from, to)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // meeting room packages
    fun getMyMeetingRoomPackages(profileId: String, date: String, callback: ApiCallback<MeetingRoomPackageResponse>) {
        // Package lookup by profile and date through meBookingApiService.
        RestClient.getInstance(weContext?.get()!!).meBookingApiService
                .getMyMeetingRoomPackages(profileId, date)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

//     Day office booking
    fun getDayOfficeCategories(cityCode: String,
                               startTime: String,
                               endTime: String,
                               numberOfPeople: Int,
                               requireOnlyExternal: Boolean,
                               excludeBookingId: String?): Single<List<DayOfficeCategoriesResponse>> {
        // All six values are passed through unchanged; excludeBookingId may be null.
        return RestClient.getInstance(weContext?.get()!!)
                .apiService.getDayOfficeCategories(cityCode,
                                                   startTime,
                                                   endTime,
                                                   numberOfPeople,
                                                   requireOnlyExternal,
                                                   excludeBookingId)
    }


    fun getBusinessDays(cityCode: String): Single<List<BusinessDayResponse>> {
        // Always asks for 2 business days.
        return getBusinessDays(cityCode, 2)
    }

    private fun getBusinessDays(cityCode: String, count: Int): Single<List<BusinessDayResponse>> {
        return RestClient.getInstance(weContext?.get()!!)
                .apiService.getBusinessDays(cityCode, count)
    }

    fun createDayOfficeBooking(centreCode: String,
                               categoryName: String,
                               startTime: String,
                               endTime: String,
                               participantList: List<BookingParticipant>,
                               specialInstructions: String?,
                               requestExternalView: Boolean?): Single<CreateDayOfficeBookingResponse> {

        // Participants are split by comparing their type string with the enum names TEC_MEMBER and
        // GUEST; any other type is dropped. Members keep their userId and guests do not, and a
        // null first or last name becomes an empty string.
        var boolTypeMember : String = AddParticipantBaseActivity.ParticipantType.TEC_MEMBER.name
        var boolTypeGuest : String = AddParticipantBaseActivity.ParticipantType.GUEST.name

        val members: MutableList<Member> = mutableListOf()
        val guests: MutableList<Guest> = mutableListOf()

        participantList.forEach {
            if (it.type == boolTypeMember) {
                // type == tec member
                members.add(Member(it.userId, it.firstName ?: "", it.lastName ?: "", it.userEmail))
            } else if (it.type == boolTypeGuest) {
                // type == guest
                guests.add(Guest(it.firstName ?: "", it.lastName ?: "", it.userEmail))
            }

        }
        // The signed-in profile id, or "", is placed ahead of the other arguments, which selects
        // the overload that takes profileId first.
        val profileId = UserController.getInstance().profileId

        return createDayOfficeBooking(profileId ?: "", centreCode, categoryName, startTime, endTime, members, guests, specialInstructions, requestExternalView)
    }

    private fun createDayOfficeBooking(centreCode: String,
                                       categoryName: String,
                                       startTime: String,
                                       endTime: String,
                                       members: List<Member>,
                                       guests: List<Guest>,
                                       specialInstructions: String?,
                                       requestExternalView: Boolean?): Single<CreateDayOfficeBookingResponse> {
        // Reads the profile id itself and forwards it to the overload that takes it as the first
        // argument.
        val profileId = UserController.getInstance().profileId
        return createDayOfficeBooking(profileId ?: "", centreCode, categoryName, startTime, endTime, members, guests, specialInstructions, requestExternalView)
    }

    private fun createDayOfficeBooking(profileId: String,
                                       centreCode: String,
                                       categoryName: String,
                                       startTime: String,
                                       endTime: String,
                                       members: List<Member>,
                                       guests: List<Guest>,
                                       specialInstructions: String?,
                                       requestExternalView: Boolean?): Single<CreateDayOfficeBookingResponse> {
        val requestBody = DayOfficeBookingCreateRequest()
        requestBody.profileId = profileId
        requestBody.centreCode = centreCode
        requestBody.startTime = startTime
        requestBody.endTime = endTime
        requestBody.members = members
        requestBody.guests = guests
        requestBody.specialInstructions = specialInstructions
        requestBody.categoryName = categoryName
        // A null requestExternalView is sent as false.
        requestBody.isRequireExternalView = requestExternalView ?: false

        return RestClient.getInstance(weContext?.get()!!).apiService.createDayOfficeBooking(requestBody)

    }

    fun getDayOfficeBookingPricing(centreCode: String,
                                       startTime: String,
                                       endTime: String,
                                       participantList: List<BookingParticipant>,
                                       excludedBookingId: String?): Single<DayOfficeBookingPricingResponse> {

        // Same participant split as createDayOfficeBooking, applied before asking for a price.
        var boolTypeMember : String = AddParticipantBaseActivity.ParticipantType.TEC_MEMBER.name
        var boolTypeGuest : String = AddParticipantBaseActivity.ParticipantType.GUEST.name

        val members: MutableList<Member> = mutableListOf()
        val guests: MutableList<Guest> = mutableListOf()

        participantList.forEach {
            if (it.type == boolTypeMember) {
                // type == tec member
                members.add(Member(it.userId, it.firstName ?: "", it.lastName ?: "", it.userEmail))
            } else if (it.type == boolTypeGuest) {
                // type == guest
                guests.add(Guest(it.firstName ?: "", it.lastName ?: "", it.userEmail))
            }

        }
        val profileId = UserController.getInstance().profileId

        // The profile id falls back to "" when nobody is signed in.
        return getDayOfficeBookingPricing(profileId ?: "", centreCode, startTime, endTime, members, guests, excludedBookingId)
    }


    private fun getDayOfficeBookingPricing(
            profileId: String,
           centreCode: String,
           startTime: String,
           endTime: String,
           members: List<Member>,
           guests: List<Guest>,
           excludedBookingId: String? = null): Single<DayOfficeBookingPricingResponse> {
        val requestBody = DayOfficeBookingPricingRequest()
        requestBody.profileId = profileId
        requestBody.centreCode = centreCode
        requestBody.startTime = startTime
        requestBody.endTime = endTime
        requestBody.members = members
        requestBody.guests = guests
        // excludedBookingId is copied as given, including null.
        requestBody.excludeBookingId = excludedBookingId

        return RestClient.getInstance(weContext?.get()!!).apiService.getDayOfficeBookingPricing(requestBody)
    }

    fun getUpcomingDayOfficeBookings(context: Context, callback: ApiCallback<FacilityResponse<DayOfficeBooking>>) {
        getUpcomingDayOfficeBookings(context, 1, callback)
    }

    fun getUpcomingDayOfficeBookings(context: Context, pageNumber: Int, callback: ApiCallback<FacilityResponse<DayOfficeBooking>>) {
        // Sends the signed-in profile id, or "", with the type "upcoming" and the requested page.
        val profileId: String = UserController.getInstance().profileId ?: ""
        val date = DateUtils.getCurrentDate(context)

        getAllDayOfficeBookings(profileId, "upcoming", pageNumber, callback)
    }

    fun getPastDayOfficeBookings(context: Context, callback: ApiCallback<FacilityResponse<DayOfficeBooking>>) {
        getPastDayOfficeBookings(context, 1, callback)
    }

    fun getPastDayOfficeBookings(context: Context, pageNumber: Int, callback: ApiCallback<FacilityResponse<DayOfficeBooking>>) {
        // Same as the upcoming list but with the type "past".
        val profileId: String = UserController.getInstance().profileId ?: ""
        val date = DateUtils.getCurrentDate(context)

        getAllDayOfficeBookings(profileId, "past", pageNumber, callback)
    }

    private fun getAllDayOfficeBookings(profileId: String, type: String, pageNumber: Int, callback: ApiCallback<FacilityResponse<DayOfficeBooking>>) {
        // 50 bookings per page with the "Default" sort, ascending.
        RestClient.getInstance(weContext?.get()!!).apiService
                .getDayOfficeBooking(
                        type = type,
                        profileId = profileId,
                        sort = "Default",
                        order = "Asc",
                        pageSize = 50,
                        page = pageNumber
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getDayOfficeBookingDetails(dayOfficeBookingId: String, callback: ApiCallback<DayOfficeBooking>) {
        // An empty string stands in for the profile id when nobody is signed in.
        val profileId: String = UserController.getInstance().profileId ?: ""
        getDayOfficeBookingDetails(profileId, dayOfficeBookingId, callback)
    }

    private fun getDayOfficeBookingDetails(profileId: String, dayOfficeBookingId: String, callback: ApiCallback<DayOfficeBooking>) {
        RestClient.getInstance(weContext?.get()!!).apiService
                .getDayOfficeBookingDetails(
                        dayOfficeBookingId = dayOfficeBookingId,
                        profileId = profileId
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun getDayOfficeBookingMembers(callback: ApiCallback<List<Member>>) {
        // Members are listed for the signed-in profile, or for "" when nobody is signed in.
        val profileId: String = UserController.getInstance().profileId ?: ""
        getDayOfficeBookingMembers(profileId, callback)
    }

    private fun getDayOfficeBookingMembers(profileId: String, callback: ApiCallback<List<Member>>) {
        RestClient.getInstance(weContext?.get()!!).apiService
                .getDayOfficeBookingMembers(
                        profileId = profileId
                ).enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun updateDayOfficeBooking(bookingId: String,
                               centreCode: String,
                               categoryName: String,
                               startTime: String,
                               endTime: String,
                               participantList: List<BookingParticipant>,
                               specialInstructions: String?,
                               requestExternalView: Boolean?, callback: ApiCallback<String>) {

        // Same type-based split into members and guests as in createDayOfficeBooking.
        var boolTypeMember : String = AddParticipantBaseActivity.ParticipantType.TEC_MEMBER.name
        var boolTypeGuest : String = AddParticipantBaseActivity.ParticipantType.GUEST.name

        val members: MutableList<Member> = mutableListOf()
        val guests: MutableList<Guest> = mutableListOf()

        participantList.forEach {
            if (it.type == boolTypeMember) {
                // type == tec member
                members.add(Member(it.userId, it.firstName ?: "", it.lastName ?: "", it.userEmail))
            } else if (it.type == boolTypeGuest) {
                // type == guest
                guests.add(Guest(it.firstName ?: "", it.lastName ?: "", it.userEmail))
            }
        }

        updateDayOfficeBooking(bookingId, centreCode, categoryName, startTime, endTime, members, guests, specialInstructions, requestExternalView, callback)
    }

    private fun updateDayOfficeBooking(bookingId: String,
                                       centreCode: String,
                                       categoryName: String,
                                       startTime: String,
                                       endTime: String,
                                       members: List<Member>,
                                       guests: List<Guest>,
                                       specialInstructions: String?,
                                       requestExternalView: Boolean?,
                                       callback: ApiCallback<String>) {
        val requestBody = DayOfficeBookingUpdateRequest()
        val profileId = UserController.getInstance().profileId

        // The profile id falls back to ""; a null requestExternalView becomes false, as when
        // creating a booking.
        requestBody.profileId = profileId ?: ""
        requestBody.centreCode = centreCode
        requestBody.startTime = startTime
        requestBody.endTime = endTime
        requestBody.members = members
        requestBody.guests = guests
        requestBody.specialInstructions = specialInstructions
        requestBody.categoryName = categoryName
        requestBody.isRequireExternalView = requestExternalView ?: false

        RestClient.getInstance(weContext?.get()!!).apiService.updateDayOfficeBooking(bookingId, requestBody)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    fun deleteDayOfficeBooking(bookingId: String, callback: ApiCallback<String>) {

        // The signed-in profile id, or "", is sent with the booking id.
        val profileId: String = UserController.getInstance().profileId ?: ""

        RestClient.getInstance(weContext?.get()!!).apiService
                .deleteDayOfficeBooking(bookingId, profileId)
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // business card

    fun getBusinessCard(callback: ApiCallback<BusinessCard>) {
        // The language argument is always "en", whatever the user's language setting.
        val profileId: String = UserController.getInstance().profileId ?: ""

        RestClient.getInstance(weContext?.get()!!).apiService
                .getBusinessCard(profileId, "en")
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

    // centre groups

    fun getCentreGroups(callback: ApiCallback<List<CentreGroup>>) {
        // Centre group list through meBookingApiService, reported through the callback.
        RestClient.getInstance(weContext?.get()!!).meBookingApiService
                .getCentreGroups()
                .enqueue { result ->
                    if (result.isSuccess) {
                        callback.success(result.response?.body())
                    } else {
                        callback.failure(result.error)
                    }
                }
    }

}
