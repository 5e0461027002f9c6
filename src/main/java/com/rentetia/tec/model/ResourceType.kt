/*
 * Groups integer resource type codes as compile-time constants; the values are not contiguous.
 */
package com.rentetia.tec.model

object ResourceType {

    const val MEETING_ROOM_TYPE = 1

    const val HOT_DESK_TYPE = 4

    const val COWORKING_TYPE = 7

    const val DAY_OFFICE_TYPE = 8

}
