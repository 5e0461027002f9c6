/*
 * Submits lead details as a URL-encoded form to a web-to-lead servlet path. Each @Field becomes
 * one name=value pair in the form body, and Retrofit leaves out pairs whose value is null. The
 * opaque field names are sent exactly as written. There are two overloads of webToLead, and
 * callers pick one by the argument list. Both read the response as a plain String through a Call
 * that the caller must run.
 */
package com.rentetia.tec.retrofit.service

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SalesForceAPIService {

    /**
     * firstName, lastName, email, leadSource, debug, debugEmail and isBypassValidation are
     * non-null, so these pairs are present in every submission.
     */
    @FormUrlEncoded
    @POST("/servlet/servlet.WebToLead")
    fun webToLead(
        @Field("oid") oId: String?,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("company") company: String?,
        @Field("phone") phone: String?,
        @Field("email") email: String,
        @Field("lead_source") leadSource: String,
        @Field("00N90000003gh5e") interestedCountry: String?,
        @Field("00N90000003gh5a") interestedCity: String?,
        @Field("00N90000003ggrg") interestedProduct: String?,
        @Field("00N90000003hGMD") interestedService: String?,
        @Field("00N90000003hH7z") enquiryNotes: String?,
        @Field("00N90000003gjYi") leadSourceOne: String?,
        @Field("00N6F00000EDfGh") leadSourceTwo: String?,
        @Field("00N6F00000EDfGm") leadSourceThree: String?,
        @Field("debug") debug: Int,
        @Field("debugEmail") debugEmail: String,
        @Field("00N6F00000XRBa0") isBypassValidation: Int
    ): Call<String>

    /**
     * Differs from the first overload in two ways: company is non-null, and isBypassValidationOld
     * is sent alongside isBypassValidation, both as ints.
     */
    @FormUrlEncoded
    @POST("/servlet/servlet.WebToLead")
    fun webToLead(
        @Field("oid") oId: String?,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("company") company: String,
        @Field("phone") phone: String?,
        @Field("email") email: String,
        @Field("lead_source") leadSource: String,
        @Field("00N90000003gh5e") interestedCountry: String?,
        @Field("00N90000003gh5a") interestedCity: String?,
        @Field("00N90000003ggrg") interestedProduct: String?,
        @Field("00N90000003hGMD") interestedService: String?,
        @Field("00N90000003hH7z") enquiryNotes: String?,
        @Field("00N90000003gjYi") leadSourceOne: String?,
        @Field("00N6F00000EDfGh") leadSourceTwo: String?,
        @Field("00N6F00000EDfGm") leadSourceThree: String?,
        @Field("debug") debug: Int,
        @Field("debugEmail") debugEmail: String,
        @Field("00N0k000003WBPX") isBypassValidationOld: Int,
        @Field("00N6F00000XRBa0") isBypassValidation: Int
    ): Call<String>
}
