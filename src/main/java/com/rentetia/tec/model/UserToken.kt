/*
 * Decodes a JWT's payload once, when the object is built, and keeps it as a JSONObject. Every
 * getter re-reads that stored object on each call. The profile getters all go through profiles(),
 * so an index means the same profile in every one of them.
 */
package com.rentetia.tec.model

import android.util.Base64
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the claims of the stored JWT (the "Jwt" preference). Only the payload, the middle of the
 * three dot-separated parts, is decoded; the signature is not checked here. An empty or malformed
 * token gives null for every claim.
 *
 * Claims: UserId, Roles (array), Language, Profiles (array of objects in the shape
 * LiteUserProfile(JSONObject) reads: ProfileId, ClientId, CentreId, CentreCode, CityId, CityCode).
 */
class UserToken(private val jwt: String) {

    private val payload: JSONObject? = decodePayload(jwt)

    /**
     * optString gives "" for a missing claim and takeIf turns that into null, so a missing claim
     * and an empty one look the same.
     */
    val userId: String?
        get() = payload?.optString("UserId")?.takeIf { it.isNotEmpty() }

    /**
     * Each entry goes through optString, so the list length always equals the JSON array length.
     */
    val roles: List<String>?
        get() = payload?.optJSONArray("Roles")?.let { array -> List(array.length()) { array.optString(it) } }

    /** One entry per client profile, in token order; index i matches getClientId(i). */
    val allClientIds: List<String>?
        get() = profiles()?.map { it.optString("ClientId") }

    val allProfile: List<String>?
        get() = profiles()?.map { it.optString("ProfileId") }

    /**
     * An index outside the profile list gives null rather than throwing; a profile without
     * ClientId gives an empty string, not null.
     */
    fun getClientId(index: Int): String? {
        return profiles()?.getOrNull(index)?.optString("ClientId")
    }

    fun getProfileId(index: Int): String? {
        return profiles()?.getOrNull(index)?.optString("ProfileId")
    }

    fun getCurrentClientProfile(index: Int): LiteUserProfile? {
        return profiles()?.getOrNull(index)?.let { LiteUserProfile(it) }
    }

    fun getLanguage(): String? {
        return payload?.optString("Language")?.takeIf { it.isNotEmpty() }
    }

    private fun profiles(): List<JSONObject>? {
        val array: JSONArray = payload?.optJSONArray("Profiles") ?: return null
        // A non-object entry becomes an empty JSONObject instead of being dropped, so positions
        // stay aligned with the token's array.
        return List(array.length()) { array.optJSONObject(it) ?: JSONObject() }
    }

    override fun toString(): String {
        return "UserToken(userId=$userId, roles=$roles, clientIds=$allClientIds, profiles=$allProfile, language=${getLanguage()})"
    }

    companion object {
        private fun decodePayload(jwt: String): JSONObject? {
            val parts = jwt.split(".")
            // A token with no dot, or with nothing between the first two dots, has no payload; for
            // "a.b.c" the payload part is "b".
            if (parts.size < 2 || parts[1].isEmpty()) return null
            return try {
                val bytes = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                JSONObject(String(bytes, Charsets.UTF_8))
            } catch (e: IllegalArgumentException) {
                null
            } catch (e: JSONException) {
                null
            }
        }
    }
}
