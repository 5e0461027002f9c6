/*
 * Builds the Retrofit service proxies the app uses to reach its backends and keeps the stored Jwt
 * usable for them. The constructor creates every service once, each on an OkHttp client;
 * updateApiService, performPingTest and updateOrderingApiService later replace some of the var
 * services with new base URLs. Clients from getClientWithAuth attach the stored Jwt as a Bearer
 * header and a custom User-Agent; after a 401, or any failure once the stored expiry has passed,
 * they call refreshToken and retry. refreshToken posts the refresh token with HttpURLConnection
 * and saves the new tokens through SharedPrefUtils, and rejected refreshes end in logout, which
 * clears the tokens and posts a LogoutEvent. One shared instance is handed out by the companion's
 * getInstance.
 */
package com.rentetia.tec.retrofit

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.google.gson.GsonBuilder
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.event.LogoutEvent
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.service.APIService
import com.rentetia.tec.retrofit.service.AppConfigAPIService
import com.rentetia.tec.retrofit.service.CoworkingAPIService
import com.rentetia.tec.retrofit.service.EventSpaceAPIService
import com.rentetia.tec.retrofit.service.MEBookingAPIService
import com.rentetia.tec.retrofit.service.MytecOrderingAPIService
import com.rentetia.tec.retrofit.service.SalesForceAPIService
import com.rentetia.tec.retrofit.service.SocialAPIService
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The constructor is private, so instances come only from getInstance. ctxt is kept only through a
 * weak reference, which refreshToken uses for date formatting and getInstance replaces on each
 * call.
 */
class RestClient private constructor(ctxt: Context) {

    //The retrofit service.
    var apiService: APIService
    //The retrofit service.
    var socialApiService: SocialAPIService
    //The retrofit service for ordering API.
    var orderingApiService: APIService
    // The retrofit service for coworking API.
    var coworkingAPIService: CoworkingAPIService
    //The retrofit service for ME booking API.
    val meBookingApiService: MEBookingAPIService

    /**
     * updateApiService rebuilds this with the same MYTEC_ORDERING_BASE_URL the constructor uses,
     * so a rebuild gives it a new client but not a new host.
     */
    var mytecOrderingApiService: MytecOrderingAPIService

    //The error of the last refresh call on the current thread that did not get a response, if any.
    private val refreshFailure = ThreadLocal<Exception?>()
    //The context for current activity.
    @SuppressLint("StaticFieldLeak")
    private var wrContext: WeakReference<Context>
    //Whether the China network endpoint is preferred.
    var isChinaNetworkPreferred: Boolean = false
        /**
         * Only the health-check callbacks in performPingTest write this. Setting it does not
         * rebuild anything: updateApiService reads it, so the services pick up a new choice only
         * when updateApiService runs afterwards.
         */
        private set

    /**
     * refreshToken sets this true on entry and false in its finally block. In the expired-token
     * path of the auth interceptor it decides between refreshing on this thread and sleeping 1500
     * ms before retrying with whatever Jwt is stored by then.
     */
    var isTokenRefreshing: Boolean = false


    /**
     * The Salesforce service.
     */
    val salesForceApiService: SalesForceAPIService

    /**
     * Built once in init on client_NEW, which adds JSON headers but no Authorization, and never
     * rebuilt.
     */
    val appConfigApiService: AppConfigAPIService

    /**
     * Also built once on client_NEW with no Authorization header, and never rebuilt.
     */
    val eventSpacesApiService: EventSpaceAPIService

    /**
     * Rebuilds the api services with the China or the international URLs, depending on the preferred network.
     */
    internal fun updateApiService() {
        // The property is copied once, so all three URL choices below use the same value even if a
        // health-check callback changes the flag while the services are being built.
        val isChinaNetworkPreferred = this.isChinaNetworkPreferred
        // A lenient Gson accepts JSON that strict parsing would reject.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        // Each builder gets its own getClientWithAuth() client, so each has its own one-request
        // dispatcher. After a rebuild, requests on different services no longer queue behind each
        // other. The scalars converter is registered before Gson, so String bodies are handled as
        // plain text.
        val retrofit = Retrofit.Builder()
            .baseUrl(getBaseUrl(isChinaNetworkPreferred))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()
        val retrofitSocial = Retrofit.Builder()
            .baseUrl(getSocialBaseUrl(isChinaNetworkPreferred))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()
        val retrofitOrderingApi = Retrofit.Builder()
            .baseUrl(getOrderingBaseUrl(isChinaNetworkPreferred))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()
        // Coworking uses a fixed URL, so the network preference makes no difference to it.
        val retrofitCoworkingApi = Retrofit.Builder()
            .baseUrl(COWORKING_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()

        val retrofitMytecOrderingApi = Retrofit.Builder()
            .baseUrl(MYTEC_ORDERING_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()

        // These assignments replace the proxies. Code still holding an earlier proxy keeps its old
        // base URL and client. The val services (ME booking, Salesforce, app config, event spaces)
        // are not touched.
        apiService = retrofit.create<APIService>(APIService::class.java)
        socialApiService = retrofitSocial.create<SocialAPIService>(SocialAPIService::class.java)
        orderingApiService = retrofitOrderingApi.create<APIService>(APIService::class.java)
        coworkingAPIService = retrofitCoworkingApi.create<CoworkingAPIService>(CoworkingAPIService::class.java)
        mytecOrderingApiService = retrofitMytecOrderingApi.create<MytecOrderingAPIService>(MytecOrderingAPIService::class.java)
    }


    /**
     * Only delegates to performPingTest. The listener is notified once, after the first
     * health-check callback arrives.
     */
    fun determineApiEndPoint(restClientListener: RestClientListener?) {
        performPingTest(restClientListener)
    }

    /**
     * Points apiService at the China URL and starts a health check through ApiController, then
     * points it at the international URL and starts a second one. isUpdateSent lets only the first
     * callback to arrive act. Example: if the China success arrives first, the flag becomes true
     * and the listener fires; if the international success arrives first, the flag becomes false.
     * If either failure arrives first, the flag is left as it was and the listener still fires.
     * When this returns, apiService is the international proxy.
     */
    private fun performPingTest(restClientListener: RestClientListener?) {
        //To make sure to send the update only once.
        val isUpdateSent = Ref.BooleanRef()
        // Built for the two temporary apiService proxies below.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        apiService = Retrofit.Builder()
            .baseUrl(getBaseUrl(true))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()
            .create(APIService::class.java)

        // The China check. Its success is the only path in this class that sets
        // isChinaNetworkPreferred to true.
        ApiController.instance.healthCheck(object : ApiCallback<String> {

            override fun success(response: String?) {
                if (!isUpdateSent.element) {
                    isUpdateSent.element = true
                    this@RestClient.isChinaNetworkPreferred = true
                    restClientListener?.onApiEndPointUpdated()
                }
            }

            // A failure still ends the test and notifies the listener. Because isUpdateSent is
            // then set, a later success from the other check is ignored.
            override fun failure(apiError: ApiError?) {
                if (!isUpdateSent.element) {
                    isUpdateSent.element = true
                    restClientListener?.onApiEndPointUpdated()
                }
            }
        })

        // This apiService stays in place until updateApiService or another ping test replaces it.
        apiService = Retrofit.Builder()
            .baseUrl(getBaseUrl(false))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()
            .create(APIService::class.java)

        // The international check. Its success is recorded only if no callback from the China
        // check came first.
        ApiController.instance.healthCheck(object : ApiCallback<String> {
            override fun success(response: String?) {
                if (!isUpdateSent.element) {
                    isUpdateSent.element = true
                    this@RestClient.isChinaNetworkPreferred = false
                    restClientListener?.onApiEndPointUpdated()
                }
            }

            override fun failure(apiError: ApiError?) {
                if (!isUpdateSent.element) {
                    isUpdateSent.element = true
                    restClientListener?.onApiEndPointUpdated()
                }
            }
        })
    }

    /**
     * Replaces orderingApiService with a proxy on ORDERING_BASE_URL and a new auth client. This
     * discards a China ordering URL chosen earlier by updateApiService.
     */
    fun updateOrderingApiService(isApiary: Boolean) {
        var gson = GsonBuilder()
            .setLenient()
            .create()
        orderingApiService = Retrofit.Builder()
            .baseUrl(ORDERING_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClientWithAuth())
            .build()
            .create(APIService::class.java)
    }

    /**
     * Builds three kinds of client. clientOldApi comes from getClientWithAuth and carries the
     * Bearer token and refresh handling. client_NEW only adds JSON headers. clientSalesForce_NEW
     * only adds form-encoded headers. Every service property is assigned at the end of this block.
     */
    init {

        // Level NONE, so this logging interceptor records nothing.
        val loggingInterceptor_OLD = HttpLoggingInterceptor()
        loggingInterceptor_OLD.level = HttpLoggingInterceptor.Level.NONE
        var client:OkHttpClient = OkHttpClient.Builder()
            .build()

        // Kept weakly so the singleton does not hold an activity alive.
        wrContext = WeakReference<Context>(ctxt)


        // One client is shared by apiService, ME booking, social, ordering, coworking and Mytec.
        // Its single-request dispatcher therefore queues asynchronous calls across all six until
        // updateApiService gives some of them their own clients.
        val clientOldApi = getClientWithAuth()

        // header() replaces any existing value with that name, so these two headers override
        // whatever the service interface set. Used by app config, event spaces and the Rx
        // error-handling Retrofit.
        var client_NEW = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor_OLD)
            .addInterceptor(Interceptor { chain ->
                val original = chain.request()

                // Request customization: add request headers
                val requestBuilder = original.newBuilder()
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Accept", "text/plain")

                val request = requestBuilder.build()
                chain.proceed(request)
            })
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)

            .build()

        // Same as client_NEW except that Content-Type is form-encoded, for the Salesforce service.
        var clientSalesForce_NEW = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor_OLD)
            .addInterceptor(Interceptor { chain ->
                val original = chain.request()

                // Request customization: add request headers
                val requestBuilder = original.newBuilder()
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Accept", "text/plain")

                val request = requestBuilder.build()
                chain.proceed(request)
            })
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()

        val gson = GsonBuilder()
            .setLenient()
            .create()
        // The only Retrofit on the Salesforce client.
        val retrofitSalesForce = Retrofit.Builder()
            .baseUrl(SALESFORCE_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientSalesForce_NEW)
            .build()

        val retrofitAppConfigAPIService = Retrofit.Builder()
            .baseUrl(APP_CONFIG_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client_NEW)
            .build()

        val retrofitEventSpaces = Retrofit.Builder()
            .baseUrl(EVENT_SPACE_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client_NEW)
            .build()

        // apiService starts on the international BASE_URL. The China URL is used only after
        // updateApiService runs with the preference set.
        val retrofitOldApi = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientOldApi)
            .build()

        val retrofitMEBookingApi = Retrofit.Builder()
            .baseUrl(ME_BOOKING_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientOldApi)
            .build()

        val retrofitSocialApi = Retrofit.Builder()
            .baseUrl(SOCIAL_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientOldApi)
            .build()


        val retrofitOrderingApi = Retrofit.Builder()
            .baseUrl(if(UserController.instance.isApiaryAcc())ORDERING_BASE_URL else ORDERING_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientOldApi)
            .build()

        val retrofitCoworkingApi = Retrofit.Builder()
            .baseUrl(COWORKING_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientOldApi)
            .build()

        //Rx
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
            .client(client_NEW)
            .build()

        // Uses the shared auth client, like the other per-host services built here.
        val retrofitMytecAPi = Retrofit.Builder()
            .baseUrl(MYTEC_ORDERING_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(clientOldApi)
            .build()

        // The four vals are assigned only here. The five vars assigned after them may be replaced
        // later by updateApiService or performPingTest.
        salesForceApiService = retrofitSalesForce.create<SalesForceAPIService>(SalesForceAPIService::class.java)
        appConfigApiService = retrofitAppConfigAPIService.create<AppConfigAPIService>(AppConfigAPIService::class.java)
        eventSpacesApiService = retrofitEventSpaces.create<EventSpaceAPIService>(EventSpaceAPIService::class.java)
        apiService = retrofitOldApi.create<APIService>(APIService::class.java)
        socialApiService = retrofitSocialApi.create<SocialAPIService>(SocialAPIService::class.java)
        orderingApiService = retrofitOrderingApi.create<APIService>(APIService::class.java)
        coworkingAPIService = retrofitCoworkingApi.create<CoworkingAPIService>(CoworkingAPIService::class.java)
        meBookingApiService = retrofitMEBookingApi.create<MEBookingAPIService>(MEBookingAPIService::class.java)
        mytecOrderingApiService = retrofitMytecAPi.create<MytecOrderingAPIService>(MytecOrderingAPIService::class.java)
    }

    /**
     * Returns a new client on each call, with its own dispatcher, logging and auth interceptor.
     * The interceptor sends the request with the stored Jwt. If the stored expiry has not passed,
     * a 401 triggers one refresh and one retry. Once it has passed, any unsuccessful response
     * leads to a refresh, or to a wait for one already in progress, and then a retry. The caller
     * always receives the last response produced.
     */
    private fun getClientWithAuth(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        // set your desired log level
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE


        //making requests one by one
        val dispatcher = Dispatcher()
        // At most one asynchronous call runs at a time on this client; others wait in the
        // dispatcher's queue.
        dispatcher.maxRequests = 1
        return OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val sentJwt = SharedPrefUtils.getString("Jwt", "")
                // sentJwt is kept unchanged so that, after a 401, it can be compared with the
                // stored value to detect a refresh made by another request.
                var bearer: String? = sentJwt

                // A blank Jwt stays "", so the Authorization header is sent empty rather than as
                // "Bearer ".
                if (bearer != "") {
                    bearer = "Bearer ${bearer!!}"
                }

                // Check whether the Jwt has expired or not.
                var response: Response? = null
                // A missing or empty stored expiry counts as not expired (see hasTokenExpired), so
                // that case takes this branch.
                if (!hasTokenExpired()) {
                    val original = chain.request()
                    // Request customization: add request headers
                    val requestBuilder = original.newBuilder()
                        .header("Content-Type", "application/json; charset=UTF-8")
                        .header("Accept", "text/plain")
                    val request = requestBuilder.header("Authorization", bearer!!)
                        .header("User-Agent", customUserAgent).build()
                    response = chain.proceed(request)
                    // Failed responses, including the 401 that leads to a refresh, are reported to
                    // Mixpanel before any retry.
                    trackApiResponse(original, response)
                    // Inside the lock on this RestClient, if the stored Jwt no longer equals
                    // sentJwt, another request has already refreshed and the stored token is
                    // reused; otherwise refreshToken runs. Example: two calls sent with token A
                    // both get 401. The first to take the lock refreshes to B; the second sees B ≠
                    // A and retries without refreshing. If refreshToken returns false, the 401 is
                    // returned unchanged.
                    if (isAuthenticationFailed(response)) {
                        // One refresh at a time; if the Jwt was replaced meanwhile, the stored one is used.
                        if (synchronized(this) { SharedPrefUtils.getString("Jwt", "") != sentJwt || refreshToken() }) {
                            // get again updated bearer
                            bearer = SharedPrefUtils.getString("Jwt", "")
                            // The token is read again, so the retry uses what the refresh or the
                            // other thread stored.
                            if (bearer != "") {
                                bearer = "Bearer $bearer"
                            }
                            // retry with new token
                            val request1 =
                                original.newBuilder().header("Content-Type", "application/json; charset=UTF-8")
                                    .header("Accept", "text/plain")
                                    .header("Authorization", bearer)
                                    .header("User-Agent", customUserAgent)
                                    .build()
                            // The retry's response is returned whatever its code; a second 401
                            // does not start another refresh.
                            response = chain.proceed(request1)
                        }

                    }
                } else {
                    // Expired-token path: the request is still sent with the old token first.
                    val original = chain.request()
                    // Request customization: add request headers
                    val requestBuilder = original.newBuilder()
                        .header("Content-Type", "application/json; charset=UTF-8")
                        .header("Accept", "text/plain")
                    val request = requestBuilder.header("Authorization", bearer!!)
                        .header("User-Agent", customUserAgent).build()
                    response = chain.proceed(request)
                    // if request failed.
                    if (!response!!.isSuccessful) {
                        // If no refresh is running, this thread refreshes and retries. Otherwise
                        // it sleeps 1500 ms and retries with whatever Jwt is stored after the
                        // wait, whether or not the other refresh has finished.
                        if (!isTokenRefreshing) {
                            // get again updated bearer
                            if (refreshToken()) {
                                // The failed response is closed to release its connection before
                                // the chain is called again.
                                response.close()
                                response = retryRequest(chain, customUserAgent)
                            } else {
                                // track api error response
                                trackApiResponse(original, response)
                                // refreshFailure is null only when the refresh got an HTTP
                                // response, such as a non-200 code or a 400/401 that already
                                // logged out. In that case the user is logged out. If the refresh
                                // threw before getting a response, the session is kept and the
                                // failed response is returned.
                                if (refreshFailure.get() == null) logout()
                            }
                        } else {
                            //Wait while refreshToken finish refreshing
                            Thread.sleep(1500)
                            response.close()
                            response = retryRequest(chain, customUserAgent)
                        }
                    }
                }
                // Every branch above assigns response, so it is non-null here.
                response!!
            })
            .dispatcher(dispatcher)
            .build()
    }

    /**
     * Only 401 counts as an authentication failure; a 403, for example, is returned without a
     * refresh.
     */
    private fun isAuthenticationFailed(originalResponse: Response): Boolean {
        return originalResponse.code() == 401
    }

    /**
     * Only unsuccessful responses are reported. peekBody copies up to Long.MAX_VALUE bytes without
     * consuming the body, so the caller can still read it. Errors whose parsed code is
     * "StoreNotFound" are not sent to Mixpanel.
     */
    private fun trackApiResponse(originalRequest: Request, originalResponse: Response) {
        if (!originalResponse.isSuccessful) {
            val requestUrl = originalRequest.url().toString()
            val httpMethod = originalRequest.method()
            val requestBody = extractRequestBodyString(originalRequest)
            val code = originalResponse.code()

            val responseBody = originalResponse.peekBody(java.lang.Long.MAX_VALUE).string()
            val apiError = ApiError(responseBody)
            val apiErrorCode = apiError.code
            val apiErrorMessage = apiError.message
            val apiErrorRequestId = apiError.requestId
            if (apiErrorCode != "StoreNotFound") {
                Mixpanel.getInstance().apiErrorResponse(
                    requestUrl
                    , httpMethod
                    , requestBody
                    , code
                    , apiErrorCode
                    , apiErrorMessage
                    , apiErrorRequestId
                )
            }
        }

    }

    /**
     * Removes top-level credential keys before the body is reported. Example:
     * {"email":"a","password":"x"} becomes {"email":"a"}. A body that is not a JSON object, such
     * as an array, plain text or empty, throws JSONException and is returned unfiltered. Any other
     * Throwable yields "". Keys nested inside other objects are kept.
     */
    private fun extractRequestBodyString(originalRequest: Request): String {
        // trying to avoid sensitive info
        var fullRequestString = stringifyRequestBody(originalRequest)
        try {
            val jsonObj = JSONObject(fullRequestString)
            jsonObj.remove("clientId") // for refresh token request
            jsonObj.remove("clientSecret") // for refresh token request
            jsonObj.remove("password")  // for login request
            jsonObj.remove("oldPassword")  // for change password request
            jsonObj.remove("newPassword")  // for change password request
            fullRequestString = jsonObj.toString()
        } catch (e: JSONException) {
            // returns full request string
        } catch (e: Throwable) {
            fullRequestString = ""
        } finally {
            return fullRequestString
        }
    }

    /**
     * Copies the body into an okio Buffer and reads it as UTF-8. A request without a body gives an
     * empty string, and an IOException gives the fixed text below.
     */
    private fun stringifyRequestBody(request: Request): String {

        try {
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            if (copy.body() != null) {
                copy.body()!!.writeTo(buffer)
            }
            return buffer.readUtf8()
        } catch (e: IOException) {
            return "did not work"
        }

    }

    /**
     * The Jwt is read again here, so the retry carries whatever refreshToken stored, possibly from
     * another thread.
     */
    @Throws(IOException::class)
    private fun retryRequest(chain: Interceptor.Chain, customUserAgent: String): Response {
        // A blank Jwt is sent as an empty Authorization header, as on the first attempt.
        var bearer = SharedPrefUtils.getString("Jwt", "")
        if (bearer != "") {
            bearer = "Bearer $bearer"
        }
        // retry the request
        val original = chain.request()
        val requestBuilder1 = original.newBuilder()
            .header("Content-Type", "application/json; charset=UTF-8")
            .header("Accept", "text/plain")
        val request1 = requestBuilder1.header("Authorization", bearer)
            .header("User-Agent", customUserAgent)
            .build()
        // The headers match the first attempt, except that Authorization uses the token stored
        // now.
        return chain.proceed(request1)
    }

    /**
     * Sets the context.
     *
     * @param context
     */
    private fun setContext(context: Context) {
        // Called by getInstance on each call after the first, so the most recent caller's context
        // is the one held.
        wrContext = WeakReference(context)
    }

    /**
     * Returns true only when the current UTC time, formatted and parsed by
     * DateUtils.getGenericDate, is strictly after the stored JwtExpiryDate. An absent or empty
     * expiry returns false, so a token without a stored expiry is never treated as expired.
     */
    private fun hasTokenExpired(): Boolean {
        val jwtExpiryDate = SharedPrefUtils.getString("JwtExpiryDate", "")

        if (jwtExpiryDate.isNullOrEmpty()) {
            return false
        }

        // Current time is formatted in UTC so that it is compared on the same basis as
        // expiryDateUtc saved by refreshToken.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val utcTime = c.timeInMillis

        val currentDate = DateUtils.getGenericDate(sdf.format(c.time) ?: sdf.format(Date()))
        val tokenExpiryDate =
            DateUtils.getGenericDate(SharedPrefUtils.getString("JwtExpiryDate", "") ?: sdf.format(Date()))

        // If the current date cannot be parsed, the result is false.
        return currentDate?.after(tokenExpiryDate) ?: false
    }

    /**
     * Refreshes the token.
     */
    fun refreshToken(): Boolean {
        // Called from the auth interceptor, where a 401 refresh runs inside the lock on this
        // RestClient. Returns true only for a 200 response with a body, after storing the tokens
        // it contains. Returns false for any other code or exception.
        isTokenRefreshing = true
        // Cleared per thread, so the interceptor reads only this call's outcome.
        refreshFailure.set(null)

        val token = SharedPrefUtils.refreshToken

        val refreshTokenPOJO = JSONObject()
        try {
            refreshTokenPOJO.put("grantType", "refreshToken")
            refreshTokenPOJO.put("clientId", "YOUR_CLIENT_ID")
            refreshTokenPOJO.put("clientSecret", "YOUR_CLIENT_SECRET")
            refreshTokenPOJO.put("refreshToken", token)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The request body is the JSON object above, with grantType, clientId, clientSecret and
        // refreshToken.
        val data = refreshTokenPOJO.toString()
        var `is`: InputStream? = null
        val len = 2048
        var responseCode = 0

        var output: String? = null
        try {
            // The token endpoint is always under BASE_URL.
            val url = URL(BASE_URL + "/api/v1/OAuth/token")

            val conn = url.openConnection() as HttpURLConnection
            // 10 s read and 15 s connect timeouts, shorter than the 60 s used by the OkHttp
            // clients, so a stalled refresh gives up sooner than an ordinary call.
            conn.readTimeout = 10000 /* milliseconds */
            conn.connectTimeout = 15000 /* milliseconds */
            conn.requestMethod = "POST"
            conn.doInput = true
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            conn.setRequestProperty("Accept", "text/plain")
            conn.setRequestProperty("User-Agent", customUserAgent)

            // The current Jwt is sent as Authorization even though it may be the one that just
            // failed.
            var bearer = SharedPrefUtils.getString("Jwt", "")
            if (bearer != "") {
                bearer = "Bearer $bearer"
            }
            conn.setRequestProperty("Authorization", bearer)

            val out = conn.outputStream
            val writer = BufferedWriter(
                OutputStreamWriter(out, "UTF-8")
            )
            writer.write(data)
            writer.flush()
            writer.close()
            out.close()

            // Getting the output stream has already connected, so this call does nothing further.
            conn.connect()
            responseCode = conn.responseCode
            // A rejected refresh token logs out at once. responseCode is then not 200, so the
            // method returns false with refreshFailure still null, and the expired-path caller's
            // own logout finds the Jwt already empty and does nothing.
            if (responseCode == 400 || responseCode == 401) {
                logout()
            } else {
                // For other codes of 400 and up, getInputStream throws an IOException. That
                // exception is stored in refreshFailure, and the method returns false.
                `is` = conn.inputStream
                // convert inputstream to string
                output = convertInputStreamToString(`is`, len)
            }
        } catch (e: Exception) {
            // Any failure, including one before a response code arrives (which leaves responseCode
            // at 0), is recorded here and makes the method return false.
            refreshFailure.set(e)
        } finally {
            if (`is` != null) {
                `is`!!.close()
            }
            // Reset in finally, so a refresh that throws does not leave other requests sleeping
            // and retrying as though one were still running.
            isTokenRefreshing = false
        }

        // Only 200 with a body counts; for example, 201 or 204 returns false. The body is expected
        // to be a JSON array of {type, token, expiryDateUtc} objects, and items of other types are
        // ignored. If the JSON is malformed, the error is printed, any items stored before it stay
        // stored, and true is still returned.
        if (responseCode == 200 && output != null) {
            try {
                val jArray = JSONArray(output)
                val length = jArray.length()
                for (i in 0 until length) {
                    val item = jArray.get(i) as JSONObject

                    val type = item.optString("type")
                    val refreshedToken = item.optString("token")
                    val expiryDate = item.optString("expiryDateUtc")

                    // Saving the Jwt here is what makes the interceptor's comparison with sentJwt
                    // see a change on other threads.
                    if (type == "Jwt") {
                        SharedPrefUtils.putString("Jwt", refreshedToken)
                        SharedPrefUtils.putString("JwtExpiryDate", expiryDate)
                    } else if (type == "RefreshToken") {
                        SharedPrefUtils.refreshToken = refreshedToken
                        SharedPrefUtils.putString("RefreshTokenExpiryDate", expiryDate)
                    }
                }

                //Setting the current token refresh time
                val currentDate = Date()
                // Uses the application context when the weak reference has been cleared.
                val refreshLastTime = (wrContext
                    .get() ?: TecApplication.APP) as Context
                // Saves the refresh time in the API format with hours.
                SharedPrefUtils.putString(
                    "last_time_refresh_token",
                    DateUtils.getApiFormatWithHours(refreshLastTime).format(currentDate)
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return true
        }
        return false
    }

    /**
     * Recomputed on every access, so each request and refresh queries the WebView default user
     * agent. The result is the application name, a fixed version and build text, the Android
     * release in parentheses, then the WebView user agent.
     */
    private val customUserAgent: String
        get() {
            val defaultUserAgent =
                WebSettings.getDefaultUserAgent(TecApplication.APP)
            return (AppUtils.getApplicationName(TecApplication.APP)
                    + "/2.16.1 (com.tec.tec; build:2342; Android "
                    + Build.VERSION.RELEASE + ") " + defaultUserAgent)
        }

    // Reads an InputStream and converts it to a String.
    @Throws(IOException::class)
    private fun convertInputStreamToString(stream: InputStream, length: Int): String {
        // Copies the stream one byte at a time and decodes the bytes with the platform default
        // charset. The caller closes the stream.
        var read: Int = 0
        val bufferedStream = BufferedInputStream(stream);
        val outputStream: ByteArrayOutputStream = ByteArrayOutputStream();
        read = bufferedStream.read();
        while (read != -1) {
            outputStream.write(read);
            read = bufferedStream.read();
        }
        return outputStream.toString();
    }

    /**
     * Acts only while a Jwt is stored, so repeated calls post a single LogoutEvent until a new Jwt
     * is saved. Clears the Jwt, the last refresh time and the refresh token, then hands over to
     * UserController.
     */
    private fun logout() {
        val jwt = SharedPrefUtils.getString("Jwt", "")
        if (!jwt.isNullOrEmpty()) {

            SharedPrefUtils.putString("Jwt", "")
            SharedPrefUtils.putString("last_time_refresh_token", "")
            SharedPrefUtils.refreshToken = ""
            UserController.instance.logout()
            EventBus.getDefault().post(LogoutEvent())
        }
    }

    /**
     * Get the Base URl depending on weather the network is china or not.
     * @param IsChinaNetwork True to use China network URL or otherwise international URL.
     * @return The Base Url depending on country location.
     */
    private fun getBaseUrl(IsChinaNetwork: Boolean): String {
        // Used by updateApiService and, with a fixed argument, by performPingTest.
        return if (IsChinaNetwork) BASE_URL_CHINA else BASE_URL
    }

    /**
     * Get the Ordering base URL depending on weather the network is china or not.
     * @param isChinaNetwork True to use China network URL or otherwise International URL.
     * @return The ordering base URL depending on country location.
     */
    private fun getOrderingBaseUrl(isChinaNetwork: Boolean): String {
        return if (isChinaNetwork) ORDERING_BASE_URL_CHINA else ORDERING_BASE_URL
    }

    /**
     * Social URL chosen the same way as the base and ordering URLs.
     */
    private fun getSocialBaseUrl(isChinaNetwork: Boolean): String {
        return if (isChinaNetwork) SOCIAL_BASE_URL_CHINA else SOCIAL_BASE_URL
    }


    /**
     * Notified once per ping test, on whichever health-check callback arrives first, success or
     * failure.
     */
    interface RestClientListener {
        /**
         * Callback when the API endpoint is updated or failed.
         */
        fun onApiEndPointUpdated()
    }


    companion object {

        /**
         * Each URL goes through server() once, when the companion is initialised, so setting
         * tec.server.url after that has no effect. When the property is set, every host, China and
         * international alike, maps to the same server.
         */
        private val BASE_URL = server("https://api.officehub.example")
        private val BASE_URL_CHINA = server("https://api.cn.officehub.example")
        private val SALESFORCE_BASE_URL = server("https://webto.salesforce.com")
        private val APP_CONFIG_BASE_URL = server("https://mobile-appupdate.officehub.example")
        private val EVENT_SPACE_BASE_URL = server("https://eventspace.officehub.example")
        private val ME_BOOKING_BASE_URL = server("https://me-booking-api.officehub.example")
        private val SOCIAL_BASE_URL = server("https://social-api.officehub.example")
        private val SOCIAL_BASE_URL_CHINA = server("https://social-api.cn.officehub.example")
        private val ORDERING_BASE_URL = server("https://ordering-api.officehub.example")
        private val ORDERING_BASE_URL_CHINA = server("https://ordering-api.cn.officehub.example")
        private val COWORKING_BASE_URL = server("https://coworking-signin-api.officehub.example")
        private val MYTEC_ORDERING_BASE_URL = server("https://member-ordering.officehub.example")

        /**
         * With the system property tec.server.url set (e.g. "http://127.0.0.1:8080"), its value
         * replaces the scheme, host and port of the URL; unset, the URL is returned unchanged.
         */
        private fun server(url: String): String =
            System.getProperty("tec.server.url")?.let { url.replace(Regex("^https?://[^/]+"), it.trimEnd('/')) } ?: url

        /**
         * Created on the first getInstance call and kept for the life of the process.
         */
        private var instance: RestClient? = null

        /**
         * Replaced on each getInstance call.
         */
        private var restClientListener: RestClientListener? = null

        /**
         * Passes null, so this overload also clears any stored listener.
         */
        fun getInstance(context: Context): RestClient {
            return getInstance(context, null)
        }

        /**
         * Only the first call constructs the client, so the services built in init do not depend
         * on later callers. Later calls just replace the weak context. Either way the listener is
         * overwritten with the argument.
         */
        fun getInstance(context: Context, restClientListener: RestClientListener?): RestClient {
            if (instance == null)
                instance = RestClient(context)
            else
                instance!!.setContext(context)

            Companion.restClientListener = restClientListener

            return instance as RestClient
        }
    }
}
