/*
 * Builds display labels, type names and icons for bookable resources and meeting rooms from a
 * resource's type id, code and name. The floor part of a resource label comes from splitting the
 * code on dashes. getResourcesBaseName and getResourcesTypeBaseName read strings in English
 * through getLocaleStringResource, while the other methods use the context's current resources.
 * The object holds no state, so its methods can be called in any order.
 */
package com.rentetia.tec.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import com.rentetia.tec.R
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.ui.fragments.adapters.view.ResourceItem
import java.util.Locale

object AssetUtils {

    fun getResourcesBaseName(context: Context, resource: Resource): String {
        val resourceTypeId = resource.resourceTypeId

        val floorAbbrev = getLocaleStringResource(
            Locale.ENGLISH,
            R.string.floor_ab,
            context
        )
        val roomPrefix =
            getLocaleStringResource(Locale.ENGLISH, R.string.room_pre, context)

        // Example: code "B-L3-12" splits into ["B","L3","12"] and the floor part is "3". A code
        // with one segment such as "12" is used whole, and a null code gives an empty floor part.
        // The replace removes every "L" in the second segment, not only a leading one.
        val code = resource.code?.split("-") ?: listOf()
        val floorPart = if (code.size > 1) {
            code[1].replace("L", "")
        } else {
            code.firstOrNull() ?: ""
        }

        // Type 4 is a desk, type 1 is a meeting room
        return when (resourceTypeId) {
            // Trace: a desk with code "B-L3-12" and name "D5" yields "3", then the English floor
            // abbreviation, then ", D5".
            4 -> {
                "$floorPart$floorAbbrev, ${resource.name}"
            }
            1 -> {
                "$floorPart$floorAbbrev, $roomPrefix ${resource.name}"
            }
            else -> {
                // Other type ids drop the floor and prefix, and a null name becomes an empty
                // string.
                resource.name ?: ""
            }
        }
    }

    fun getResourcesItemBaseName(context: Context, resource: ResourceItem): String {
        val floorAbbrev = getLocaleStringResource(
            Locale.ENGLISH,
            R.string.floor_ab,
            context
        )
        val roomPrefix =
            getLocaleStringResource(Locale.ENGLISH, R.string.room_pre, context)

        // The result comes only from the item's own getName.
        return (resource.getName(context))
    }

    fun getResourcesName(context: Context, resource: Resource): String {
        val resourceTypeId = resource.resourceTypeId

        // These follow the device's current locale, so labels here can differ from
        // getResourcesBaseName's English ones.
        val floorAbbrev = context.resources.getString(R.string.floor_ab)
        val roomPrefix = context.resources.getString(R.string.room_pre)

        val code = resource.code?.split("-") ?: listOf()
        // Unlike getResourcesBaseName, a code with no dash gives an empty floor part, so "12"
        // yields just the abbreviation before the comma.
        val floorPart = if (code.size > 1) {
            code[1].replace("L", "")
        } else {
            ""
        }

        return when (resourceTypeId) {
            4 -> "$floorPart$floorAbbrev, ${resource.name}"
            1 -> "$floorPart$floorAbbrev, $roomPrefix ${resource.name}"
            else -> resource.name ?: ""
        }
    }

    fun getMeetingRoomName(context: Context, meetingRoom: MeetingRoom): String {
        val floorAbbrev = context.resources.getString(R.string.floor_ab)
        val roomPrefix = context.resources.getString(R.string.room_pre)

        val floorPart = meetingRoom.floor
        val roomNamePart = meetingRoom.roomName

        return "$floorPart$floorAbbrev, $roomPrefix $roomNamePart"
    }

    fun getResourcesMeetingTypeName(context: Context): String {
        return context.resources.getString(R.string.booking_meeting_room)
    }

    fun getResourcesTypeName(context: Context, resource: Resource): String {
        // Any id other than 4, including unknown ids, is labelled as a meeting room here, while
        // getResourcesTypeIconRes returns null for unknown ids.
        return when (resource.resourceTypeId) {
            4 -> context.resources.getString(R.string.booking_hot_desk)
            else -> context.resources.getString(R.string.booking_meeting_room)
        }
    }

    fun getMeetingRoomTypeIconRes(context: Context): Drawable? {
        return context.resources.getDrawable(R.drawable.meeting_room)
    }

    fun getResourcesTypeIconRes(context: Context, resource: Resource): Drawable? {
        // Callers must handle a null icon for type ids other than 4 and 1.
        return when (resource.resourceTypeId) {
            4 -> context.resources.getDrawable(R.drawable.hot_desk)
            1 -> context.resources.getDrawable(R.drawable.meeting_room)
            else -> null
        }
    }

    fun getResourcesTypeBaseName(context: Context, resource: Resource): String {
        // For type ids other than 4 and 1 the English label is an empty string.
        return when (resource.resourceTypeId) {
            4 -> getLocaleStringResource(
                Locale.ENGLISH,
                R.string.booking_hot_desk,
                context
            )
            1 -> getLocaleStringResource(
                Locale.ENGLISH,
                R.string.booking_meeting_room,
                context
            )
            else -> {
                ""
            }
        }
    }

    fun getMeetingRoomBaseName(context: Context, meetingRoom: MeetingRoom): String? {
        return meetingRoom.roomName
    }

    fun getLocaleStringResource(
        requestedLocale: Locale,
        resourceId: Int,
        context: Context
    ): String {
        val result: String
        // The copy leaves the context's own configuration untouched. The derived context then
        // resolves resourceId under requestedLocale only.
        val config = Configuration(context.resources.configuration)
        config.setLocale(requestedLocale)
        result = context.createConfigurationContext(config).getText(resourceId).toString()
        return result
    }
}
