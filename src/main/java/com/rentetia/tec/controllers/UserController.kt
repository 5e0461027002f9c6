/*
 * Holds the signed-in user's session state. Most of it is read from the JWT stored in shared
 * preferences, and the rest is kept as separate preference entries. Client ids, profile ids,
 * profile id, user id and roles are parsed from the token on first read and cached in memory, so
 * they must be set back to null when the token changes, as logout does. The selected client is an
 * index into the token's client list. That index is stored in preferences and used by the client
 * id, profile id and client profile lookups. updateUserToken stores new tokens and then takes the
 * stored language from the JWT.
 */
package com.rentetia.tec.controllers

import android.content.Context
import android.util.Log
import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.AuthenticationModel
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.LiteUserProfile
import com.rentetia.tec.model.OldUser
import com.rentetia.tec.model.User
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.model.UserToken
import com.rentetia.tec.model.db.City
import com.rentetia.tec.utils.SharedPrefUtils
import java.util.HashMap
import java.util.TreeMap

class UserController private constructor() {

    companion object {
        private var sInstance: UserController? = null
        /** The shared instance, as getInstance() gives it. */
        val instance: UserController
            @JvmName("instanceProperty") get() = getInstance()

        fun getInstance(): UserController {
            if (sInstance == null)
                sInstance = UserController()

            return sInstance!!
        }

        fun getCurrentUserLanguagePosition(context: Context): Int {
            // Uses the stored language code to find its position in the language_url_sufix array.
            return getCurrentUserLanguagePosition(getInstance().getLanguage(), context)
        }

        fun getCurrentUserLanguagePosition(mCurrentLanguage: String?, context: Context): Int {
            val langUrlSufix: Array<String> = context.resources.getStringArray(R.array.language_url_sufix)
            // A null argument uses the stored language. For example, with the array [en, fr], "fr"
            // gives 1.
            val languageSufix: String? = mCurrentLanguage ?: getInstance().getLanguage()
            val languageIndex: Int = langUrlSufix.indexOf(languageSufix)
            // unknown languages fall back to the first entry
            return when {
                languageIndex != -1 -> languageIndex
                else -> 0
            }
        }
    }

    private val DEFAULT_CITY_ID = 35250
    private val ROLE_BOOKING = "Booking"
    private val ROLE_ADMIN = "Admin"

    /**
     * When clientId is empty, this returns the JWT's client id at the selected index, or "" if the
     * token has none there.
     */
    fun getClientId(): String {
        if (clientId.isNullOrEmpty()) {
            return UserToken(SharedPrefUtils.getString("Jwt", "")!!).getClientId(clientIdIndex) ?: ""
        }
        return ""
    }

    /**
     * Selects the client whose id equals value by saving its position as clientIdIndex. It also
     * clears profileId so the next read takes the profile for the new index. A value not in the
     * list leaves the index unchanged.
     */
    fun setClientId(value: String) {
        val clientIds = allClientIds

        val clientIdsWithIndex = HashMap<Int, String>()
        clientIds?.forEachIndexed { index, s ->
            clientIdsWithIndex[index] = s
            if (s == value) {
                clientIdIndex = index
                profileId = null
            }
        }
    }

    var allClientIds: List<String>? = null
        get() {
            // Cached after the first read; setting it to null makes the next read parse the
            // current JWT again.
            if (field == null)
                field = UserToken(SharedPrefUtils.getString("Jwt", "")!!).allClientIds

            return field
        }
    var allProfileIds: List<String>? = null
        get() {
            if (field == null)
                field = UserToken(SharedPrefUtils.getString("Jwt", "")!!).allProfile

            return field
        }

    var performedSignoutActivity: Boolean = false
    var userProfile: UserProfile? = null
    var profileId: String? = null
        get() {
            if (field == null)
                // The profile id is taken for the currently selected client index.
                field = UserToken(SharedPrefUtils.getString("Jwt", "")!!).getProfileId(clientIdIndex)

            return field
        }

    var userId: String? = null
        get() {
            if (field == null)
                field = UserToken(SharedPrefUtils.getString("Jwt", "")!!).userId

            return field
        }

    var roles: List<String>? = null
        get() {
            // Unlike the other cached values, an empty list is also parsed again.
            if (field.isNullOrEmpty())
                field = UserToken(SharedPrefUtils.getString("Jwt", "")!!).roles

            return field
        }

    private var clientId: String = ""

    var clientProfile: LiteUserProfile? = null
        get() {
            // This value is not cached: while the field is null, every read parses the token
            // again.
            if (field == null) {
                val clientProfileList =
                    UserToken(SharedPrefUtils.getString("Jwt", "")!!).getCurrentClientProfile(clientIdIndex)
                return clientProfileList
            }
            return field
        }

    var user: User? = null
        get() {
            // Whenever a user id is known, each read queries the database and the field is not
            // used.
            if (userId != null)
                return TecDatabase.getInstance().getUserByUserId(userId!!)

            return field
        }

    private var cityId: Int = 0
    /**
     * Kept in preferences, so the selected client survives restarts; it defaults to 0.
     */
    private var clientIdIndex: Int
        get() = SharedPrefUtils.getInt("clientIdIndex", 0)
        set(value) = SharedPrefUtils.putInt("clientIdIndex", value)

    var currentUser: OldUser? = null
        get() {
            if (field == null) {
                field = SharedPrefUtils.getObject("currentUser", OldUser::class.java)
            }
            return field
        }

    var currentUserInfo
        get() = SharedPrefUtils.getObject("user", User::class.java)
        set(value) {
            SharedPrefUtils.putObject("user", value)
        }

    var currentClientInfo
        get() = SharedPrefUtils.getObject("clientInfo", Client::class.java)
        set(value) = SharedPrefUtils.putObject("clientInfo", value)

    var isTimeFormat24
        get() = SharedPrefUtils.getBoolean("is_24", false)
        set(value) = SharedPrefUtils.putBoolean("is_24", value)

    var currencyCode: String
        get() = SharedPrefUtils.getString("CURRENCY_CODE", "") ?: ""
        set(value) = SharedPrefUtils.putString("CURRENCY_CODE", value)

    var homeCentreStoreId: String? = null

    private var isHomeCentreStoreExist: Boolean = false

    fun getCityId(): Int {
        return clientProfile?.let {
            // DEFAULT_CITY_ID is used when there is no client profile or the profile has no city.
            return it.cityId ?: DEFAULT_CITY_ID
        } ?: DEFAULT_CITY_ID
    }

    fun setCityId(cityId: Int) {
        this.cityId = cityId
    }

    /**
     * Keyed by city id; getCityByCityId returns null for ids not in the map.
     */
    var citiesHashMap: TreeMap<Int, City> = TreeMap()

    /** getLanguage()/setLanguage(), for callers that use it as a property. */
    var language: String?
        @JvmName("languageProperty") get() = getLanguage()
        @JvmName("setLanguageProperty") set(value) = setLanguage(value)

    fun getLanguage(): String? {
        return SharedPrefUtils.getString("lang", "")
    }

    fun setLanguage(value: String?) {
        // A null value is stored as "en".
        SharedPrefUtils.putString("lang", value ?: "en")
    }

    fun getCityByCityId(cityId: Int): City? {
        return citiesHashMap[cityId]
    }

    private var isApiaryAcc: Boolean = false

    fun isApiaryAcc(): Boolean {
        return false
    }

    fun setHomeCentreStoreExist(isHomeCentreStoreExist: Boolean) {
        this.isHomeCentreStoreExist = isHomeCentreStoreExist
    }

    fun isHomeCentreStoreExist(): Boolean {
        return !this.homeCentreStoreId.isNullOrEmpty()
    }

    fun setApiaryAcc(isApiaryAcc: Boolean) {
        this.isApiaryAcc = isApiaryAcc
    }

    var completedOrderCount
        get() = SharedPrefUtils.getInt("COMPLETED_ORDER_COUNT", 0)
        set(value) = SharedPrefUtils.putInt("COMPLETED_ORDER_COUNT", value)

    var isOrderingRatingRequired
        get() = SharedPrefUtils.getBoolean("REQUIRE_ORDERING_RATING", false)
        set(value) = SharedPrefUtils.putBoolean("REQUIRE_ORDERING_RATING", value)

    fun updateRatingRequirement() {
        // The count is raised before it is checked, so the 5th order sets the flag. Here the flag
        // is only ever set; logout or the setter clear it.
        completedOrderCount += 1

        when {
            // first order, then every multiple of 5
            completedOrderCount == 1 || (completedOrderCount > 0 && completedOrderCount % 5 == 0) -> isOrderingRatingRequired = true
            else -> {}
        }
    }

    // true when the current user has more than one client profile
    fun checkIfUserHasMoreThanOneClientProfile(): Boolean {
        val clientIdList = allClientIds
        return !clientIdList.isNullOrEmpty() && clientIdList.size > 1
    }

    fun checkIfUserHasBookingRole(): Boolean {
        // Admin also counts as having booking access.
        if (roles?.contains(ROLE_BOOKING) == true || roles?.contains(ROLE_ADMIN) == true)
            return true
        return false
    }

    /** True when the token's roles include Admin. */
    val isAdminUser: Boolean
        get() = roles?.contains(ROLE_ADMIN) == true

    fun checkIfUserIsLogged(): Boolean {
        val jwt: String? = SharedPrefUtils.getString("Jwt", "")
        // Compares the stored JWT with "", which is what logout writes.
        return jwt != ""
    }

    fun logout() {
        // The stored tokens and expiry dates are blanked first, so any cached getter read after
        // this parses the empty token.
        SharedPrefUtils.putString("Jwt", "")
        SharedPrefUtils.putString("JwtExpiryDate", "")
        SharedPrefUtils.refreshToken = ""
        SharedPrefUtils.putString("RefreshTokenExpiryDate", "")
        SharedPrefUtils.remove("hasAgreedTNC_2_3")
        SharedPrefUtils.remove("SALTO_MOBILE_KEYS")
        currentClientInfo = null
        profileId = null
        userId = null
        setClientId("")
        // The cached token values are nulled so that a later login parses its own JWT.
        allClientIds = null
        allProfileIds = null
        userProfile = null
        clientIdIndex = 0
        roles = null
        completedOrderCount = 0
        isOrderingRatingRequired = false
    }

    fun updateUserToken(tokenList: List<AuthenticationModel>) {
        // Only the "Jwt" and "RefreshToken" types are stored; other types are only logged.
        tokenList.forEach {
            Log.d("refreshToken", "refreshToken: put: ${it.type}")
            when (it.type) {
                "Jwt" -> {
                    SharedPrefUtils.putString("Jwt", it.token)
                    SharedPrefUtils.putString("JwtExpiryDate", it.expiryDateUtc)
                }
                "RefreshToken" -> {
                    SharedPrefUtils.refreshToken = it.token
                    SharedPrefUtils.putString("RefreshTokenExpiryDate", it.expiryDateUtc)
                }
            }
        }

        // The language is read after the loop, so if the list has no Jwt entry it comes from the
        // JWT already stored.
        setLanguage(UserToken(SharedPrefUtils.getString("Jwt", "")!!).getLanguage())
    }
}
