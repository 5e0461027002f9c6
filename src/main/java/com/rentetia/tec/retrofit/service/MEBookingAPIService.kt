/*
 * Declares the Retrofit endpoints for meeting rooms and bookings: listing rooms, fetching pricing,
 * availability and day schedules, and creating, reading, updating and deleting bookings. Retrofit
 * generates the implementation. Each annotation fixes the HTTP verb and a path relative to the
 * client's base URL. Each parameter becomes a query value, a path segment or the request body.
 * Methods returning Single send the request when subscribed and emit one converted result or an
 * error. Methods returning Call leave it to the caller to execute or enqueue the request.
 */
package com.rentetia.tec.retrofit.service

import com.google.gson.JsonObject
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.CentreGroup
import com.rentetia.tec.model.ResourceAvailability
import com.rentetia.tec.model.ResourcePricing
import com.rentetia.tec.model.ResourceSchedule
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.retrofit.response.BookingResponse
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.retrofit.response.MeetingRoomPackageResponse
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MEBookingAPIService {

    @GET("/api/v1/MeetingRooms")
    fun getMeetingRoom(
            @Query("CityCode") cityCode: String?,
            @Query("CentreCode") centreCode: String?,
            @Query("Order") order: String,
            @Query("PageSize") pageSize: Int,
            @Query("PageNumber") pageNumber: Int
    ): Single<FacilityResponse<MeetingRoom>>

    @GET("/api/v1/CentreGroups")
    fun getCentreGroups(): Call<List<CentreGroup>>

    /**
     * Returns a list of prices over the date range. isPackageApplicable is non-null, so it is sent
     * on every call, while a null isVcBooking or excludedBookingId is left off the URL.
     */
    @GET("/api/v1/MeetingRooms/pricings")
    fun getMeetingRoomPricings(
            @Query("ProfileId") profileId: String,
            @Query("CityCode") cityCode: String?,
            @Query("CentreCode") centreCode: String?,
            @Query("IsVcBooking") isVcBooking: Boolean?,
            @Query("StartDate") startDate: String,
            @Query("EndDate") endDate: String,
            @Query("ExcludedBookingId") excludedBookingId: Int?,
            @Query("IsPackageApplicable") isPackageApplicable: Boolean
    ): Single<List<ResourcePricing>>

    /**
     * Takes the same city, centre, date and excluded-booking filters as the pricing list, but
     * returns availability entries instead of prices.
     */
    @GET("/api/v1/MeetingRooms/availabilities")
    fun getMeetingRoomAvailabilities(
            @Query("CityCode") cityCode: String?,
            @Query("CentreCode") centreCode: String?,
            @Query("StartDate") startDate: String,
            @Query("EndDate") endDate: String,
            @Query("ExcludedBookingId") excludedBookingId: Int?
    ): Single<List<ResourceAvailability>>

    /**
     * Inserts roomCode into the path and returns one ResourcePricing rather than a list. A null
     * promoCode or packageFilters is left off the query.
     */
    @GET("/api/v1/MeetingRooms/{roomCode}/pricings")
    fun getMeetingRoomPricingsByResourceId(
        @Path("roomCode") roomCode: String,
        @Query("ProfileId") profileId: String,
        @Query("IsVcBooking") isVcBooking: Boolean?,
        @Query("StartDate") startDate: String,
        @Query("EndDate") endDate: String,
        @Query("ExcludedBookingId") excludedBookingId: Int?,
        @Query("PromoCode") promoCode: String?,
        @Query("PackageFilters") packageFilters: String?
    ): Single<ResourcePricing>

    @GET("/api/v1/MeetingRooms/{roomCode}/schedule")
    fun getMeetingRoomSchedule(
            @Path("roomCode") roomCode: String,
            @Query("date") date: String
    ): Single<ResourceSchedule>

    /**
     * Sends the JsonObject body exactly as the caller built it, so the caller sets the field names
     * the server expects.
     */
    @POST("/api/v1/Bookings")
    fun makeBooking(
            @Body requestBody: JsonObject
    ): Single<BookingResponse>

    @GET("/api/v1/MeetingRoomPackages")
    fun getMyMeetingRoomPackages(
            @Query("profileId") profileId: String,
            @Query("date") date: String
    ): Call<MeetingRoomPackageResponse>

    @GET("/api/v1/Bookings")
    fun getAllBookings(
            @Query("ProfileId") profileId: String?,
            @Query("StartDate") startDate: String?,
            @Query("EndDate") endDate: String?,
            @Query("SortBy") sortBy: String,
            @Query("Order") order: String,
            @Query("PageSize") pageSize: Int,
            @Query("PageNumber") pageNumber: Int
    ): Call<FacilityResponse<Booking>>

    /**
     * The same bookingId path segment is used by the GET, DELETE and PUT methods that follow.
     */
    @GET("/api/v1/Bookings/{bookingId}")
    fun getBookingByBookingId(
            @Path("bookingId") bookingId: Int
    ): Single<Booking>

    /**
     * Converts the delete response body to a String and returns it as a Call, unlike the Single
     * used by the read and update methods.
     */
    @DELETE("/api/v1/Bookings/{bookingId}")
    fun deleteBookingByBookingId(
            @Path("bookingId") bookingId: Int
    ): Call<String>

    @PUT("/api/v1/Bookings/{bookingId}")
    fun updateBookingByBookingId(
            @Path("bookingId")bookingId: Int,
            @Body requestBody: JsonObject?
    ): Single<BookingResponse>
}
