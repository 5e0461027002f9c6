/*
 * Declares the Retrofit endpoints for events, event categories, users, clients and the member and
 * company directory searches. Most list calls share the SortBy, Order, PageSize and PageNumber
 * query names and wrap their results in FacilityResponse. getEvents returns an RxJava Observable.
 * The other methods return Call, which the caller must execute or enqueue. Null query values are
 * left out of the request URL.
 */
package com.rentetia.tec.retrofit.service

import com.rentetia.tec.model.Attendee
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.EventCategory
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.User
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.retrofit.response.FacilityResponse
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SocialAPIService {

    /**
     * StartDate is required and EndDate is optional. CategoryId is passed as a String while CityId
     * is an Int.
     */
    @GET("/api/v1/Events")
    fun getEvents(
            @Query("CityId") cityId: Int?,
            @Query("CategoryId") categoryId: String?,
            @Query("StartDate") fromDate: String,
            @Query("EndDate") toDate: String?,
            @Query("SortBy") sortBy: String,
            @Query("Order") order: String,
            @Query("PageSize") pageSize: Int,
            @Query("PageNumber") page: Int
    ): Observable<FacilityResponse<Event>>

    @GET("/api/v1/EventCategories")
    fun getEventCategories(): Call<List<EventCategory>>

    /**
     * userId is placed into the path as a String.
     */
    @GET("/api/v1/Users/{userId}")
    fun getUserByUserId(
            @Path("userId") userId: String
    ): Call<User>

    /**
     * Uses the fixed me path segment instead of taking a user id, so the user whose event
     * reservations are returned is not chosen by any parameter here.
     */
    @GET("/api/v1/Users/me/event_reservations")
    fun getUserRegisteredEvents(
            @Query("StartDate") fromDate: String?,
            @Query("EndDate") toDate: String?,
            @Query("SortBy") sortBy: String,
            @Query("Order") order: String,
            @Query("PageSize") pageSize: Int,
            @Query("PageNumber") page: Int
    ): Call<FacilityResponse<EventReservation>>

    /**
     * Each filter is nullable and is left off the URL when null, so passing all nulls searches
     * with only sorting and paging applied.
     */
    @GET("/api/v1/Search/profiles")
    fun getMemberDirectory(
            @Query("Name") name: String?,
            @Query("ProfileId") profileId: String?,
            @Query("ClientId") clientId: String?,
            @Query("CentreId") centreId: Int?,
            @Query("CityId") cityId: Int?,
            @Query("CountryId") countryId: Int?,
            @Query("SortBy") sort: String,
            @Query("Order") order: String,
            @Query("PageSize") pageSize: Int,
            @Query("PageNumber") page: Int
    ): Call<FacilityResponse<DirectorySearchProfile>>

    @GET("/api/v1/Clients/{clientId}")
    fun getClientByClientId(
            @Path("clientId") clientId: String
    ): Call<Client>

    /**
     * The value passed as nearCentreId is sent under the CountryId query name. searchName is sent
     * as Name.
     */
    @GET("/api/v1/Search/clients")
    fun getCompanyDirectory(
            @Query("Name") searchName: String?,
            @Query("ClientId") clientId: String?,
            @Query("IndustryId") industryId: Int?,
            @Query("CentreId") centreId: Int?,
            @Query("CityId") cityId: Int?,
            @Query("CountryId") nearCentreId: Int?,
            @Query("SortBy") sort: String,
            @Query("Order") order: String,
            @Query("PageSize") pageSize: Int,
            @Query("PageNumber") page: Int
    ): Call<FacilityResponse<DirectorySearchClient>>

    /**
     * eventId fills the EventId path segment.
     */
    @GET("/api/v1/Events/{EventId}")
    fun getEventByEventId(
            @Path("EventId") eventId: String
    ): Call<Event>

    /**
     * Pages the attendees of one event, using the same sort and paging query names as the list
     * calls above.
     */
    @GET("/api/v1/Events/{EventId}/attendees")
    fun getEventAttendeeInfoByEventId(
            @Path("EventId") eventId: String,
            @Query("SortBy") sortBy: String,
            @Query("Order") order: String,
            @Query("PageSize") pageSize: Int,
            @Query("PageNumber") pageNumber: Int
    ): Call<FacilityResponse<Attendee>>
}
