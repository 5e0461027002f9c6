/*
 * Describes a bookable event space at a centre, converts it to and from DBEventSpace, and builds
 * localized display text from it. Converting to the storage form replaces missing text fields with
 * empty strings and a missing itemId with the centre id, so a round trip does not bring the nulls
 * back. getDisplayName and getEventSpaceCapacity read strings through the Context they are given.
 * The other getters return raw fields or empty-string defaults.
 */
package com.rentetia.tec.model

import android.content.Context
import com.rentetia.tec.R
import com.rentetia.tec.model.db.DBEventSpace
import io.realm.RealmList
import java.util.Locale

data class EventSpace(val itemId: String?,
                      val centreId: Int,
                      val cityId: Int,
                      val level: Int?,
                      val sequence: Int?,
                      val type: String?,
                      val capacity: String? = null,
                      val size: String? = null,
                      val centreAddress: String? = null,
                      val eventSpaceDesc: String? = null,
                      val eventManagerEmail: String? = null,
                      val photoUrls: List<String>? = ArrayList()) {
    /**
     * photoUrls is copied into a plain Kotlin List, so the model does not hold the RealmList, and
     * a null list stays null.
     */
    constructor(dbEventSpace: DBEventSpace) : this(
            dbEventSpace.itemId,
            dbEventSpace.centreId,
            dbEventSpace.cityId,
            dbEventSpace.level,
            dbEventSpace.sequence,
            dbEventSpace.type,
            dbEventSpace.capacity,
            dbEventSpace.size,
            dbEventSpace.centreAddress,
            dbEventSpace.eventSpaceDesc,
            dbEventSpace.eventManagerEmail,
            dbEventSpace.photoUrls?.toList())

    fun toDBEventSpace(): DBEventSpace {
        val dbEventSpace = DBEventSpace()
        // For example, a null itemId with centreId 12 stores the key "12".
        dbEventSpace.itemId = itemId ?: centreId.toString()
        dbEventSpace.centreId = centreId
        dbEventSpace.cityId = cityId
        dbEventSpace.level = level
        dbEventSpace.sequence = sequence
        dbEventSpace.type = type
        dbEventSpace.capacity = capacity ?: ""
        dbEventSpace.size = size ?: ""
        dbEventSpace.centreAddress = centreAddress ?: ""
        dbEventSpace.eventSpaceDesc = eventSpaceDesc ?: ""
        dbEventSpace.eventManagerEmail = eventManagerEmail ?: ""
        // When photoUrls is null, the field on the new storage object is not assigned here.
        photoUrls?.let { urls ->
            dbEventSpace.photoUrls = RealmList<String>().apply {
                urls.forEach {
                    this.add(it)
                }
            }
        }
        return dbEventSpace
    }

    fun getDisplayName(context: Context): String {
        val floor = getEventSpaceFloor()
        val type = getEventSpaceType()

        val stringBuilder = StringBuilder()
        // The type is lowercased with the English locale, so "Auditorium" matches. A null or
        // unknown type falls back to the generic event space string.
        stringBuilder.append(context.resources.getString(when (type?.toLowerCase(Locale.ENGLISH)) {
            "auditorium" -> R.string.booking_auditorium
            "function room" -> R.string.booking_function_room
            "outdoor area" -> R.string.booking_outdoor_area
            else -> R.string.booking_event_space
        }))
        // For example, level 3 appends ", 3" followed by the floor abbreviation. A null level adds
        // nothing, but level 0 is still shown.
        if (floor != null) {
            stringBuilder.append(", " + floor + context.resources.getString(R.string.floor_ab))
        }

        return stringBuilder.toString()
    }

    fun getEventSpaceEmail() = eventManagerEmail ?: ""
    fun getEventSpaceAddress() = centreAddress
    /**
     * "seated" and "standing" are replaced in any letter case, so "200 Seated" gets the localized
     * seated word. A null capacity gives an empty string.
     */
    fun getEventSpaceCapacity(context: Context) =
        capacity?.replace("seated", context.getString(R.string.event_space_seated), true)
                ?.replace("standing", context.getString(R.string.event_space_standing), true) ?: ""

    fun getEventSpaceSize() = size ?: ""
    fun getEventSpaceType() = type
    fun getEventSpaceFloor() = level
    /**
     * A null or empty list gives an empty string. Otherwise the first URL is the cover.
     */
    fun getCoverPhotoUrl() = if (photoUrls.isNullOrEmpty()) "" else photoUrls[0]

}
