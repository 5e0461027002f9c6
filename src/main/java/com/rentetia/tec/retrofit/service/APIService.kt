/*
 * Declares the Retrofit endpoints for one backend: tokens, accounts, users, clients and profiles,
 * bookings for meeting rooms, hot desks, coworking and day offices, location lists, emails,
 * mailboxes, invoices and ordering. A Retrofit instance builds the implementation from these
 * annotations, so each method only describes a request. Nothing is sent until a returned Call is
 * executed or enqueued, or a returned Single is subscribed. Methods returning Single need an
 * RxJava 2 call adapter on that Retrofit instance, and they report a non-2xx reply as an error to
 * the subscriber rather than as a Response. Paths that start with a slash resolve from the host
 * root of the base URL, while the ordering paths resolve relative to it.
 */
package com.rentetia.tec.retrofit.service

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.rentetia.tec.model.AuthenticationModel
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.BusinessCard
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.CoworkingCentreAvailability
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.Invoice
import com.rentetia.tec.model.Language
import com.rentetia.tec.model.Menu
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.ResourceSchedule
import com.rentetia.tec.model.User
import com.rentetia.tec.model.UserAccount
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.model.db.Building
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.retrofit.request.DayOfficeBookingCreateRequest
import com.rentetia.tec.retrofit.request.DayOfficeBookingPricingRequest
import com.rentetia.tec.retrofit.request.DayOfficeBookingUpdateRequest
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
import com.rentetia.tec.retrofit.response.InstructionResponse
import com.rentetia.tec.retrofit.response.MeetingRoomPackageResponse
import com.rentetia.tec.retrofit.response.OrderingHistoryResponse
import com.rentetia.tec.retrofit.response.OrderingPlaceOrderResponse
import com.rentetia.tec.retrofit.response.SaltoMobileKeyResponse
import com.rentetia.tec.retrofit.response.UploadPhotoResponse

import io.reactivex.Single

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin method and parameter names can change freely, but the annotation strings are the wire
 * contract: query and path names are sent exactly as written, including their mixed casing.
 */
interface APIService {
    /**
     * Same endpoint as refreshTokenRx, but this form returns a Call that the caller runs itself,
     * and it exposes the HTTP Response so status codes can be inspected; the body is parsed as a
     * list of AuthenticationModel.
     */
    @POST("/api/v1/OAuth/token")
    fun refreshToken(@Body requestBody: JsonObject): Call<List<AuthenticationModel>>

    /**
     * Single form of refreshToken, for use inside Rx chains.
     */
    @POST("/api/v1/OAuth/token")
    fun refreshTokenRx(@Body requestBody: JsonObject): Single<List<AuthenticationModel>>

    @POST("/api/v1/OAuth/revoke")
    fun revokeToken(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Accounts/forget_password")
    fun forgotPassword(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Accounts/reset_password")
    fun resetPassword(@Body requestBody: JsonObject): Call<String>

    @PUT("/api/v1/Accounts/update_password")
    fun updatePassword(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/BusinessCard")
    fun getBusinessCard(
        @Query("ProfileId") profileId: String,
        @Query("LanguageCode") languageCode: String
    ): Call<BusinessCard>

    @GET("/api/v1/Accounts/me")
    fun getMyUserAccount(): Call<UserAccount>

    @PUT("/api/v1/Accounts/me")
    fun updateMyUserAccount(@Body requestBody: JsonObject): Call<String>

    /**
     * The caller builds the JsonObject body, and the reply is read only as a String.
     */
    @POST("/api/v1/Users")
    fun createUser(@Body requestBody: JsonObject): Call<String>

    /**
     * userId is nullable in the signature, but Retrofit rejects a null path value with
     * IllegalArgumentException when the request is built, so callers must supply one.
     */
    @PUT("/api/v1/Users/{userId}")
    fun updateUserByUserId(
        @Path("userId") userId: String?,
        @Body requestBody: JsonObject
    ): Call<String>

    /**
     * The partial update takes a JsonArray body, unlike the JsonObject sent by the PUT above.
     */
    @PATCH("/api/v1/Users/{userId}")
    fun updateUserPartiallyByUserId(
        @Path("userId") userId: String,
        @Body requestBody: JsonArray
    ): Call<String>

    @DELETE("/api/v1/Profiles/{profileId}")
    fun deleteUserProfile(@Path("profileId") profileId: String): Call<String>

    /**
     * Differs from getAllBookings only by the Status filter. Every parameter is non-null, so all
     * of them appear in the query string, and the result comes back in the FacilityResponse
     * wrapper shared by the paged calls.
     */
    @GET("/api/v1/Bookings")
    fun getBookings(
        @Query("ProfileId") profileId: String,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("Status") status: String,
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Call<FacilityResponse<Booking>>

    /**
     * Same endpoint as getBookings, but with no Status parameter in the query.
     */
    @GET("/api/v1/Bookings")
    fun getAllBookings(
        @Query("ProfileId") profileId: String,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Call<FacilityResponse<Booking>>

    /**
     * Reading, creating and updating a single booking are Rx-based, while deleteBookingByBookingId
     * stays a Call.
     */
    @GET("/api/v1/Bookings/{bookingId}")
    fun getBookingByBookingId(@Path("bookingId") bookingId: Int): Single<Booking>

    @POST("/api/v1/Bookings")
    fun makeBooking(@Body requestBody: JsonObject): Single<BookingResponse>

    /**
     * The update reuses BookingResponse, the same response type as makeBooking, so one parsing
     * path can handle both replies.
     */
    @PUT("/api/v1/Bookings/{bookingId}")
    fun updateBookingByBookingId(
        @Path("bookingId") bookingId: Int,
        @Body requestBody: JsonObject
    ): Single<BookingResponse>

    @DELETE("/api/v1/Bookings/{bookingId}")
    fun deleteBookingByBookingId(@Path("bookingId") bookingId: Int): Call<String>

    /**
     * The four location lists (buildings, cities, centres and countries) share one paging shape:
     * SortBy, Order, PageSize and PageNumber are each required, and the result comes back in
     * FacilityResponse.
     */
    @GET("/api/v1/Buildings")
    fun getBuildings(
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Single<FacilityResponse<Building>>

    @GET("/api/v1/Cities")
    fun getCities(
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Single<FacilityResponse<City>>

    @GET("/api/v1/Centres")
    fun getCentres(
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Single<FacilityResponse<Centre>>

    /**
     * An overload of getCentres on the v2 path that takes no parameters and returns a plain list
     * of CountryCentresResponse instead of a paged wrapper; the compiler picks the version by
     * argument count.
     */
    @GET("/api/v2/Centres")
    fun getCentres(): Single<List<CountryCentresResponse>>

    @GET("/api/v1/Countries")
    fun getCountries(
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Single<FacilityResponse<Country>>

    @GET("/api/v1/Clients/{clientId}")
    fun getClientByClientId(@Path("clientId") clientId: String): Call<Client>

    @PUT("/api/v1/Clients/{clientId}")
    fun updateClientByClientId(
        @Path("clientId") userId: String,
        @Body requestBody: JsonObject
    ): Call<String>

    @PATCH("/api/v1/Clients/{clientId}")
    fun updateClientPartiallyByClientId(
        @Path("clientId") clientId: String,
        @Body requestBody: JsonArray
    ): Call<String>

    /**
     * Picture uploads send a JsonObject body rather than multipart, and the reply is parsed as
     * UploadPhotoResponse.
     */
    @POST("/api/v1/Clients/{clientId}/picture")
    fun updateClientProfilePicture(
        @Path("clientId") clientId: String,
        @Body requestBody: JsonObject
    ): Call<UploadPhotoResponse>

    @POST("/api/v1/Users/me/picture")
    fun updateMyUserPicture(@Body requestBody: JsonObject): Call<UploadPhotoResponse>

    /**
     * The Call and Single variants hit the same GET; as with updateUserByUserId, a null userId
     * fails when the request is built.
     */
    @GET("/api/v1/Users/{userId}")
    fun getUserByUserId(@Path("userId") userId: String?): Call<User>

    @GET("/api/v1/Users/{userId}")
    fun getUserByUserIdRx(@Path("userId") userId: String?): Single<User>

    /**
     * These query names mix lower camel case with PageNumber, and since they are sent verbatim,
     * changing the case changes the request.
     */
    @GET("/api/v1/Users")
    fun getUsers(
        @Query("clientId") clientId: String,
        @Query("role") role: String,
        @Query("sortBy") sortBy: String,
        @Query("order") order: String,
        @Query("pageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Call<FacilityResponse<User>>

    @GET("/api/v1/Profiles")
    fun getUserProfile(@Query("userId") userId: String): Call<List<UserProfile>>

    /**
     * Creating a profile parses a typed CreateUserProfileResponse, while the update and delete
     * calls read only a String.
     */
    @POST("/api/v1/Profiles")
    fun createUserProfile(@Body requestBody: JsonObject): Call<CreateUserProfileResponse>

    @PUT("/api/v1/Profiles/{profileId}")
    fun updateUserProfile(
        @Path("profileId") profileId: String,
        @Body requestBody: JsonObject
    ): Call<String>

    /**
     * Unlike the PATCH calls for users and clients, this one sends a JsonObject body.
     */
    @PATCH("/api/v1/Profiles/{profileId}")
    fun updateUserProfilePartially(
        @Path("profileId") profileId: String,
        @Body requestBody: JsonObject
    ): Call<String>

    // DELETE with a request body needs the generic HTTP annotation
    @HTTP(method = "DELETE", path = "/api/v2/Users/me", hasBody = true)
    fun deleteUser(@Body requestBody: JsonObject): Call<String>

    /**
     * The verification request is built by the caller as a JsonObject and posted without any path
     * or query values.
     */
    @POST("/api/v1/Verifications")
    fun verifyEmailAddress(@Body requestBody: JsonObject): Call<String>

    /**
     * A nullable query value is left out of the URL when it is null. For example, cityId = null
     * and centreId = 12 produce CentreId=12 followed by StartDate and EndDate, with no CityId or
     * ExcludedBookingId entries.
     */
    @GET("/api/v1/HotDesks/availabilities")
    fun getHotDeskAvailabilities(
        @Query("CityId") cityId: Int?,
        @Query("CentreId") centreId: Int?,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ExcludedBookingId") excludedBookingId: Int?
    ): Single<List<ResourceAvailability>>

    /**
     * IsVcBooking is nullable as well: null drops it, while true or false is sent as that text.
     * ClientId, StartDate and EndDate are always present.
     */
    @GET("/api/v1/HotDesks/pricings")
    fun getHotDeskPricings(
        @Query("ClientId") clientId: String,
        @Query("CityId") cityId: Int?,
        @Query("CentreId") centreId: Int?,
        @Query("IsVcBooking") isVcBooking: Boolean?,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ExcludedBookingId") excludedBookingId: Int?
    ): Single<List<ResourcePricing>>

    /**
     * Takes the same filters as getHotDeskPricings, but is scoped to one resourceId in the path
     * and returns a single ResourcePricing instead of a list.
     */
    @GET("/api/v1/HotDesks/{resourceId}/pricings")
    fun getHotDeskPricingsByResourceId(
        @Path("resourceId") resourceId: Int,
        @Query("ClientId") clientId: String,
        @Query("CityId") cityId: Int?,
        @Query("CentreId") centreId: Int?,
        @Query("IsVcBooking") isVcBooking: Boolean?,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ExcludedBookingId") excludedBookingId: Int?
    ): Single<ResourcePricing>

    /**
     * The schedule calls for hot desks and meeting rooms use a lowercase date query name, unlike
     * the capitalised StartDate of the availability calls.
     */
    @GET("/api/v1/HotDesks/{resourceId}/schedule")
    fun getHotDeskSchedule(
        @Path("resourceId") resourceId: Int,
        @Query("date") date: String
    ): Single<ResourceSchedule>

    @GET("/api/v1/HotDesks")
    fun getHotDesks(
        @Query("CityId") cityId: Int?,
        @Query("CentreId") centreId: Int?,
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Single<FacilityResponse<Resource>>

    /**
     * This call identifies the location by CityCode and CentreCode strings, whereas the hot desk
     * calls use integer CityId and CentreId; it sends Order but no SortBy.
     */
    @GET("/api/v1/MeetingRooms")
    fun getMeetingRoom(
        @Query("CityCode") cityCode: String,
        @Query("CentreCode") centreCode: String,
        @Query("Order") order: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int
    ): Single<FacilityResponse<MeetingRoom>>

    @GET("/api/v1/MeetingRooms/availabilities")
    fun getMeetingRoomAvailabilities(
        @Query("CityCode") cityCode: String,
        @Query("CentreCode") centreCode: String,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ExcludedBookingId") excludedBookingId: Int?
    ): Single<List<ResourceAvailability>>

    /**
     * IsPackageApplicable is a non-null Boolean, so it is always sent, while IsVcBooking and
     * ExcludedBookingId drop out when they are null.
     */
    @GET("/api/v1/MeetingRooms/pricings")
    fun getMeetingRoomPricings(
        @Query("ProfileId") profileId: String,
        @Query("CityCode") cityCode: String,
        @Query("CentreCode") centreCode: String,
        @Query("IsVcBooking") isVcBooking: Boolean?,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ExcludedBookingId") excludedBookingId: Int?,
        @Query("IsPackageApplicable") isPackageApplicable: Boolean
    ): Single<List<ResourcePricing>>

    /**
     * The path placeholder is roomCode. PromoCode and PackageFilters are non-null, so they always
     * appear in the query, and callers must pass a value for each.
     */
    @GET("/api/v1/MeetingRooms/{roomCode}/pricings")
    fun getMeetingRoomPricingsByResourceId(
        @Path("roomCode") roomCode: String,
        @Query("ProfileId") profileId: String,
        @Query("IsVcBooking") isVcBooking: Boolean?,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ExcludedBookingId") excludedBookingId: Int?,
        @Query("PromoCode") promoCode: String,
        @Query("PackageFilters") packageFilters: String
    ): Single<ResourcePricing>

    @GET("/api/v1/MeetingRooms/{roomCode}/schedule")
    fun getMeetingRoomSchedule(
        @Path("roomCode") roomCode: String,
        @Query("date") date: String
    ): Single<ResourceSchedule>

    /**
     * Coworking bookings are created through Rx but listed and deleted through Call.
     */
    @POST("/api/v1/CoworkingBookings")
    fun createCoworkingBooking(@Body requestBody: JsonObject): Single<CreateCoworkingBookingResponse>

    @GET("/api/v1/CoworkingCentreAvailabilities")
    fun getCoworkingCentreAvailability(
        @Query("date") date: String,
        @Query("cityId") cityId: Int?
    ): Single<List<CoworkingCentreAvailability>>

    /**
     * The query names here are lower camel case; the Kotlin sort value binds to sortBy and page
     * binds to pageNumber.
     */
    @GET("/api/v1/CoworkingBookings")
    fun getAllCoworkingBookings(
        @Query("profileId") profileId: String,
        @Query("date") date: String,
        @Query("type") type: String,
        @Query("sortBy") sort: String,
        @Query("order") order: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageNumber") page: Int
    ): Call<FacilityResponse<CoworkingBooking>>

    /**
     * profileId is sent as a query parameter next to the booking id in the path, and no body is
     * sent.
     */
    @DELETE("/api/v1/CoworkingBookings/{coworkingBookingId}")
    fun deleteCoworkingBooking(
        @Path("coworkingBookingId") coworkingBookingId: String,
        @Query("profileId") profileId: String
    ): Call<String>

    /**
     * to is nullable and is omitted when null, which leaves only profileId and from in the query.
     */
    @GET("/api/v1/coworkingentitlements")
    fun getMyEntitlements(
        @Query("profileId") profileId: String,
        @Query("from") from: String,
        @Query("to") to: String?
    ): Call<List<Entitlement>>

    /**
     * Type and ProfileId are capitalised while the paging names are lower camel case, and all of
     * them are sent verbatim.
     */
    @GET("/api/v1/DayOfficeBookings")
    fun getDayOfficeBooking(
        @Query("Type") type: String,
        @Query("ProfileId") profileId: String,
        @Query("sortBy") sort: String,
        @Query("order") order: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageNumber") page: Int
    ): Call<FacilityResponse<DayOfficeBooking>>

    @DELETE("/api/v1/DayOfficeBookings/{dayOfficeBookingId}")
    fun deleteDayOfficeBooking(
        @Path("dayOfficeBookingId") dayOfficeBookingId: String,
        @Query("profileId") profileId: String
    ): Call<String>

    @GET("/api/v1/DayOfficeBookings/{dayOfficeBookingId}")
    fun getDayOfficeBookingDetails(
        @Path("dayOfficeBookingId") dayOfficeBookingId: String,
        @Query("profileId") profileId: String
    ): Call<DayOfficeBooking>

    @GET("/api/v1/DayOfficeBookings/members")
    fun getDayOfficeBookingMembers(@Query("ProfileId") profileId: String): Call<List<Member>>

    /**
     * The body is a typed request object serialised by the Retrofit instance's converter, rather
     * than a hand-built JsonObject as in most POSTs here.
     */
    @POST("/api/v1/DayOfficeBookings")
    fun createDayOfficeBooking(
        @Body dayOfficeBookingCreateRequest: DayOfficeBookingCreateRequest
    ): Single<CreateDayOfficeBookingResponse>

    @PUT("/api/v1/DayOfficeBookings/{dayOfficeBookingId}")
    fun updateDayOfficeBooking(
        @Path("dayOfficeBookingId") dayOfficeBookingId: String,
        @Body dayOfficeBookingUpdateRequest: DayOfficeBookingUpdateRequest
    ): Call<String>

    /**
     * The query name here is ExcludeBookingId, while the availability calls use ExcludedBookingId.
     * It is omitted when null, whereas NumberOfPeople and RequireOnlyExternal are always sent.
     */
    @GET("/api/v1/DayOfficeCategories")
    fun getDayOfficeCategories(
        @Query("CityCode") cityCode: String,
        @Query("StartTime") startTime: String,
        @Query("EndTime") endTime: String,
        @Query("NumberOfPeople") numberOfPeople: Int,
        @Query("RequireOnlyExternal") requireOnlyExternal: Boolean,
        @Query("ExcludeBookingId") excludeBookingId: String?,
    ): Single<List<DayOfficeCategoriesResponse>>

    /**
     * Pricing is requested with a POST whose body is a typed DayOfficeBookingPricingRequest, and
     * the reply is a single DayOfficeBookingPricingResponse.
     */
    @POST("/api/v1/DayOfficeBookingPricing")
    fun getDayOfficeBookingPricing(
        @Body dayOfficeBookingPricingRequest: DayOfficeBookingPricingRequest
    ): Single<DayOfficeBookingPricingResponse>

    /**
     * SortBy is an Int here and is sent as its toString text, while other calls pass it as a
     * String; the result wraps lists inside FacilityResponse.
     */
    @GET("/api/v1/Instructions")
    fun getInstructions(
        @Query("ClientId") clientId: String,
        @Query("Type") type: String,
        @Query("SortBy") sortBy: Int,
        @Query("Order") order: String
    ): Call<FacilityResponse<List<InstructionResponse>>>

    @POST("/api/v1/Bookings/{bookingId}/invite")
    fun createEmailInvitationByBookingId(
        @Path("bookingId") bookingId: String,
        @Body requestBody: JsonObject
    ): Call<String>

    /**
     * profileId may be null, in which case the request goes out with no query string at all.
     */
    @GET("/api/v1/SaltoMobileKeys")
    fun getMobileKeys(@Query("profileId") profileId: String?): Call<List<SaltoMobileKeyResponse>>

    /**
     * The scanned code becomes a path segment. Because encoded is not set, Retrofit escapes
     * characters such as / and ?, so the code cannot change the route.
     */
    @POST("/api/v1/oauth/qr/{qrCode}")
    fun scanQRCode(
        @Path("qrCode") qrCode: String,
        @Body requestBody: JsonObject
    ): Call<String>

    @GET("/api/v1/MeetingRoomPackages")
    fun getMyMeetingRoomPackages(
        @Query("profileId") profileId: String,
        @Query("date") date: String
    ): Call<MeetingRoomPackageResponse>

    /**
     * Count is required and is sent as an integer alongside CityCode.
     */
    @GET("/api/v1/BusinessDays")
    fun getBusinessDays(
        @Query("CityCode") cityCode: String,
        @Query("Count") count: Int
    ): Single<List<BusinessDayResponse>>

    /**
     * Both lookups pass free text as query and parse a plain list rather than a paged wrapper.
     */
    @GET("/api/v1/Languages")
    fun getLanguages(@Query("query") query: String): Call<List<Language>>

    @GET("/api/v1/Industries")
    fun getIndustries(@Query("query") query: String): Call<List<Industry>>

    /**
     * Takes no parameters; the per-profile SSO call below puts the profile id in the path, before
     * /sso.
     */
    @GET("/api/v1/AnytimeMailboxes")
    fun getAnytimeMailBox(): Call<List<AnytimeMailBoxResponse>>

    @GET("/api/v1/AnytimeMailboxes/{profileId}/sso")
    fun getAnytimeMailBoxSSO(@Path("profileId") profileId: String): Call<AnytimeMailBoxSSOResponse>

    /**
     * Uses the same paging and sort names as the location lists, with their order rearranged and
     * ClientId added first.
     */
    @GET("/api/v1/Invoices")
    fun getInvoices(
        @Query("ClientId") clientId: String,
        @Query("PageSize") pageSize: Int,
        @Query("PageNumber") pageNumber: Int,
        @Query("SortBy") sortBy: String,
        @Query("Order") order: String
    ): Call<FacilityResponse<Invoice>>

    /**
     * centreId is an Int path segment rendered with its toString.
     */
    @GET("/api/v1/Centres/{centreId}/schedules")
    fun getCentreSchedule(@Path("centreId") centreId: Int): Call<CentreScheduleResponse>

    /**
     * The email calls all POST a caller-built JsonObject under /api/v1/Emails and read the reply
     * as a String; only the final path segment differs between them.
     */
    @POST("/api/v1/Emails/contactvipmanager")
    fun contactVipManager(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Emails/memberdirectory")
    fun sendEmailMemberDirectory(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Emails/companydirectory")
    fun sendEmailCompanyDirectory(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Emails/eventspaceenquiry")
    fun sendEmailEventSpaceEnquiry(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Emails/feedback")
    fun sendEmailFeedback(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Emails/memberreferral")
    fun sendEmailMemberReferral(@Body requestBody: JsonObject): Call<String>

    @POST("/api/v1/Emails/servicerequest")
    fun sendEmailServiceRequest(@Body requestBody: JsonObject): Call<String>

    /**
     * The ordering calls take a caller-supplied path prefix with encoded = true, so its slashes
     * survive: path "ordering/v2" yields ordering/v2/stores rather than ordering%2Fv2/stores. With
     * no leading slash in the template, the URL resolves relative to the base URL unless the
     * prefix itself starts with a slash. centreId is dropped when null.
     */
    @GET("{path}/stores")
    fun getOrderingStores(@Path(value = "path", encoded = true) path: String, @Query("centreId") centreId: Int?): Call<List<OrderingStore>>

    /**
     * storeId is an ordinary path value and is escaped, unlike the prefix before it.
     */
    @GET("{path}/stores/{storeId}/menus")
    fun getOrderingMenu(@Path(value = "path", encoded = true) path: String, @Path("storeId") storeId: String): Call<List<Menu>>

    @GET("{path}/orders")
    fun getOrderingHistory(@Path(value = "path", encoded = true) path: String): Call<OrderingHistoryResponse>

    /**
     * Placing an order POSTs to the same {path}/orders URL that getOrderingHistory reads.
     */
    @POST("{path}/orders")
    fun placeOrder(@Path(value = "path", encoded = true) path: String, @Body placeOrderRequest: OrderingPlaceOrderRequest): Call<OrderingPlaceOrderResponse>

    /**
     * /health sits at the host root, outside the /api prefix.
     */
    @GET("/health")
    fun healthCheck(): Call<String>
}
