/*
 * Wraps one private SharedPreferences file and a CipherStorage behind a singleton that must be
 * initialized before any other call. Primitive values pass straight through to the preferences.
 * Objects and lists are turned into JSON text with Gson, kept as strings under fixed keys, and
 * parsed back with a TypeToken so generic element types survive. The refresh token alone lives in
 * the cipher storage, and reading it first moves any copy still left in the plain preferences.
 * Every write uses apply, so the in-memory value changes at once while the disk write happens
 * later.
 */
package com.rentetia.tec.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.github.leonardoxh.keystore.CipherStorage
import com.github.leonardoxh.keystore.CipherStorageFactory
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.model.ParticipantListCollection
import com.rentetia.tec.model.SaltoMobileKeyItem
import com.rentetia.tec.model.ShoppingCartCollection

object SharedPrefUtils {
    private const val PREFS_NAME = "settings"
    private const val PREFS_ORDERING = "ordering"

    /**
     * Null until initialize runs. Every accessor dereferences it with !!, so any call made before
     * initialize throws a NullPointerException. The private setter lets only this object assign
     * it.
     */
    var sharedPreferences: SharedPreferences? = null
        private set
    /**
     * Set in the same branch as sharedPreferences, so the null check on the preferences also
     * guards this lateinit. Reading refreshToken before initialize fails with an
     * uninitialized-property exception.
     */
    private lateinit var cipherStorage: CipherStorage
    fun initialize(context: Context) {
        // Later calls are ignored, even with a different context, so the first caller fixes which
        // context both stores are built from.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            cipherStorage = CipherStorageFactory.newInstance(context)
        }
    }

    fun getString(key: String, defaultValue: String): String? {
        // Returns defaultValue when the key is absent. If a value of another type is stored under
        // the same key, the platform call throws ClassCastException.
        return sharedPreferences!!.getString(key,defaultValue)
    }

    fun putString(key: String, value: String) {
        val settingsEditor = sharedPreferences!!.edit()
        settingsEditor.putString(key, value)
        // apply updates the in-memory map immediately, so a following getString sees the new value
        // even before the disk write finishes.
        settingsEditor.apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences!!.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        val settingsEditor = sharedPreferences!!.edit()
        settingsEditor.putBoolean(key, value)
        settingsEditor.apply()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sharedPreferences!!.getInt(key, defaultValue)
    }

    fun putInt(key: String, value: Int) {
        val settingsEditor = sharedPreferences!!.edit()
        settingsEditor.putInt(key, value)
        settingsEditor.apply()
    }

    fun putFloat(key: String, value: Float) {
        val settingsEditor = sharedPreferences!!.edit()
        settingsEditor.putFloat(key, value)
        settingsEditor.apply()
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return sharedPreferences!!.getFloat(key, defaultValue)
    }
    fun putLong(key: String, value: Long) {
        val settingsEditor = sharedPreferences!!.edit()
        settingsEditor.putLong(key, value)
        settingsEditor.apply()
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return sharedPreferences!!.getLong(key, defaultValue)
    }

    fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? {
        return sharedPreferences!!.getStringSet(key, defaultValue)
    }

    fun putStringSet(key: String, value: Set<String>) {
        val settingsEditor = sharedPreferences!!.edit()
        settingsEditor.putStringSet(key, value)
        settingsEditor.apply()
    }

    /**
     * Any value Gson can serialize is stored as its JSON string, and a null keyValue is written as
     * the text null. Serialization failures are only printed, which leaves the previous value
     * under keyName untouched.
     */
    fun putObject(keyName: String, keyValue: Any?) {
        try {
            val g = Gson()
            val json = g.toJson(keyValue)
            putString(keyName, json)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: Error) {
            e.printStackTrace()
        }
    }


    /**
     * Reads back what putObject stored and parses it as the class given in keyValue. Malformed
     * JSON or a type mismatch is caught and gives null, the same result as a stored null, so
     * callers cannot tell the two apart.
     */
    fun <T> getObject(keyName: String, keyValue: Class<T>): T? {

        try {
            val json = getString(keyName, "")
            val g = Gson()
            return g.fromJson(json, keyValue)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        } catch (e: Error) {
            return null
        }
    }

    const val SALTO_MOBILE_KEYS = "SALTO_MOBILE_KEYS"
    fun saveMobileKeys(mobileKeys: List<SaltoMobileKeyItem>?){
        val editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        val gson = Gson()
        Log.d(SharedPrefUtils::class.java.name, "itemList: before ${mobileKeys?.size}")
        // The TypeToken carries the full List<SaltoMobileKeyItem> type, so getMobileKeys can
        // rebuild typed elements instead of generic maps. A null list is written as the JSON text
        // null.
        val json: String = gson.toJson(mobileKeys, object : TypeToken<List<SaltoMobileKeyItem>>() {}.type)
        Log.d(SharedPrefUtils::class.java.name, "itemList: after ${json.length}")
        editor.putString(SALTO_MOBILE_KEYS, json)
        editor.apply()
    }

    fun getMobileKeys(): List<SaltoMobileKeyItem>{
        // Checking contains first lets an absent key return an empty list without parsing
        // anything.
        if (sharedPreferences!!.contains(SALTO_MOBILE_KEYS)) {
            val json: String? = sharedPreferences!!.getString(SALTO_MOBILE_KEYS, null)
            val gson = Gson()
            val mobileKeys: List<SaltoMobileKeyItem> = gson.fromJson(json, object : TypeToken<List<SaltoMobileKeyItem>>() {}.type)
            Log.d(SharedPrefUtils::class.java.name, "itemList: get: ${mobileKeys.size}")
            return mobileKeys
        } else {
            return emptyList()
        }
    }

    const val ORDERING_MENU_ITEM_LIST = "ORDERING_MENU_ITEM_LIST"
    fun saveMenuItemList(menuItemList: List<MenuProductItem>?){
        val editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        val gson = Gson()
        Log.d(SharedPrefUtils::class.java.name, "itemList: before ${menuItemList}")
        val json: String = gson.toJson(menuItemList, object : TypeToken<List<MenuProductItem>>() {}.type)
        Log.d(SharedPrefUtils::class.java.name, "itemList: after ${json}")
        editor.putString(ORDERING_MENU_ITEM_LIST, json)
        editor.apply()
    }

    /**
     * Unlike getMobileKeys, an absent key here gives null rather than an empty list, so callers
     * must handle null.
     */
    fun getMenuItemList(): List<MenuProductItem>?{
        if (sharedPreferences!!.contains(ORDERING_MENU_ITEM_LIST)) {
            val json: String? = sharedPreferences!!.getString(ORDERING_MENU_ITEM_LIST, null)
            val gson = Gson()
            val menuProductItems: List<MenuProductItem> = gson.fromJson(json, object : TypeToken<List<MenuProductItem>>() {}.type)
            return menuProductItems
        } else {
            return null
        }
    }

    const val ORDERING_SHOPPING_CART_COLLECTION = "ORDERING_SHOPPING_CART_COLLECTION"
    /**
     * Stores the cart under its own key. The favourites save below uses the same
     * ShoppingCartCollection type under a separate key, so the two never overwrite each other.
     */
    fun saveShoppingCartCollection(shoppingCartCollection: ShoppingCartCollection?){
        val editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        val json: String = Gson().toJson(shoppingCartCollection, object : TypeToken<ShoppingCartCollection?>() {}.type)
        editor.putString(ORDERING_SHOPPING_CART_COLLECTION, json)
        editor.apply()
    }

    fun getShoppingCartCollection(): ShoppingCartCollection?{
        if (sharedPreferences!!.contains(ORDERING_SHOPPING_CART_COLLECTION)) {
            val json: String? = sharedPreferences!!.getString(ORDERING_SHOPPING_CART_COLLECTION, null)
            return Gson().fromJson(json, object : TypeToken<ShoppingCartCollection?>() {}.type)
        }; return null
    }

    const val EDIT_BOOKING_PARTICIPANT_LIST_COLLECTION = "EDIT_BOOKING_PARTICIPANT_LIST_COLLECTION"
    /**
     * Kept under a key separate from PARTICIPANT_LIST_COLLECTION, so the edit-booking list and the
     * plain participant list can be held at the same time without clobbering each other.
     */
    fun saveEditBookingParticipantListCollection(participantListCollection: ParticipantListCollection?){
        val editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        val json: String = Gson().toJson(participantListCollection, object : TypeToken<ParticipantListCollection?>() {}.type)
        editor.putString(EDIT_BOOKING_PARTICIPANT_LIST_COLLECTION, json)
        editor.apply()
    }

    fun getEditBookingParticipantListCollection(): ParticipantListCollection?{
        if (sharedPreferences!!.contains(EDIT_BOOKING_PARTICIPANT_LIST_COLLECTION)) {
            val json: String? = sharedPreferences!!.getString(EDIT_BOOKING_PARTICIPANT_LIST_COLLECTION, null)
            return Gson().fromJson(json, object : TypeToken<ParticipantListCollection?>() {}.type)
        }; return null
    }

    const val PARTICIPANT_LIST_COLLECTION = "PARTICIPANT_LIST_COLLECTION"
    fun saveParticipantListCollection(participantListCollection: ParticipantListCollection?){
        val editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        val json: String = Gson().toJson(participantListCollection, object : TypeToken<ParticipantListCollection?>() {}.type)
        editor.putString(PARTICIPANT_LIST_COLLECTION, json)
        editor.apply()
    }

    fun getParticipantListCollection(): ParticipantListCollection?{
        if (sharedPreferences!!.contains(PARTICIPANT_LIST_COLLECTION)) {
            val json: String? = sharedPreferences!!.getString(PARTICIPANT_LIST_COLLECTION, null)
            val participantListCollection: ParticipantListCollection = Gson().fromJson(json, object : TypeToken<ParticipantListCollection?>() {}.type)
            return participantListCollection
        }; return null
    }

    const val ORDERING_FAVOURITE_PRODUCT_COLLECTION = "ORDERING_FAVOURITE_PRODUCT_COLLECTION"
    fun saveFavouriteProductCollection(shoppingCartCollection: ShoppingCartCollection?){
        val editor: SharedPreferences.Editor = sharedPreferences!!.edit()
        val json: String = Gson().toJson(shoppingCartCollection, object : TypeToken<ShoppingCartCollection?>() {}.type)
        editor.putString(ORDERING_FAVOURITE_PRODUCT_COLLECTION, json)
        editor.apply()
    }

    fun getFavouriteProductCollection(): ShoppingCartCollection?{
        if (sharedPreferences!!.contains(ORDERING_FAVOURITE_PRODUCT_COLLECTION)) {
            val json: String? = sharedPreferences!!.getString(ORDERING_FAVOURITE_PRODUCT_COLLECTION, null)
            return Gson().fromJson(json, object : TypeToken<ShoppingCartCollection?>() {}.type)
        }; return null
    }

    const val REFRESH_TOKEN = "RefreshToken"
    var refreshToken: String
        get() {
            // A token still kept in plain preferences is moved into the cipher storage
            val token = getString(REFRESH_TOKEN, "")
            // A non-empty plain token is written through the setter below into the cipher storage
            // and then deleted from the preferences. This branch therefore runs at most once for
            // each plain value found.
            if (!token.isNullOrEmpty()) {
                refreshToken = token
                remove(REFRESH_TOKEN)
            }
            // A null result from decrypt becomes the empty string, the same value the setter
            // treats as meaning no token.
            return cipherStorage.decrypt(REFRESH_TOKEN) ?: ""
        }
        set(refreshToken) {
            // An empty string removes the stored entry instead of encrypting it, so assigning an
            // empty string deletes the token.
            if (refreshToken.isEmpty()) {
                cipherStorage.removeKey(REFRESH_TOKEN)
            } else {
                cipherStorage.encrypt(REFRESH_TOKEN, refreshToken)
            }
        }


    /**
     * Removes the key only from the plain preferences. The encrypted refresh token is cleared by
     * assigning an empty string to refreshToken instead.
     */
    fun remove(key: String) {
        val editor = sharedPreferences!!.edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * Reports true even when the stored value is the text null, written by saving a null object.
     */
    fun contains(key: String): Boolean {
        return sharedPreferences!!.contains(key)
    }

    class Exclude : ExclusionStrategy {
        override fun shouldSkipClass(arg0: Class<*>?): Boolean {
            return false
        }

        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.getAnnotation(SerializedName::class.java) == null
        }
    }

    /**
     * Key names used with the generic accessors above. Changing one of these strings leaves data
     * saved under the old name unread, because lookups go by the exact key text.
     */
    const val TIME_FORMAT_24 = "is_24"
    const val JWT_TOKEN = "Jwt"
    const val JWT_TOKEN_EXPIRY_DATE = "JwtExpiryDate"
    const val REFRESH_TOKEN_EXPIRY_DATE = "RefreshTokenExpiryDate"
    const val LANG = "lang"
    const val CLIENT_INFO = "clientInfo"
    const val CLIENT_ID_INDEX = "clientIdIndex"
    const val HAS_AGREED_TNC = "hasAgreedTNC_2_3"
    const val HAS_SHOW_ORDERING_POP_UP = "HAS_SHOW_ORDERING_POP_UP"
    const val HAS_SHOW_PROMOTION_POP_UP = "hasShowPromotionPopup"
    const val HAS_SHOW_QR_AUTHENTICATOR_POP_UP = "hasShowQRAuthenticatorPopup"
    const val READ_PROMOTION_POPUP_ID = "readPromotionPopupId"
    const val USER = "user"
    const val LAST_LOGIN_USER_ID = "lastLoginUserId"
    const val CURRENCY_CODE = "CURRENCY_CODE"
    const val COMPLETED_ORDER_COUNT = "COMPLETED_ORDER_COUNT"
    const val RESOURCE_LAST_SYNC_TIME = "resourceLastSyncTime"
    const val REQUIRE_ORDERING_RATING = "REQUIRE_ORDERING_RATING"
}
