/*
 * Plain data holder for one day-office category at a centre, with room capacity and bookability
 * flags.
 */
package com.rentetia.tec.retrofit.response

data class DayOfficeCategory(
    val centreCode: String,
    val categoryName: String,
    val suggestedMinimumNumberOfPeople: Int,
    val capacityOfLargestRoom: Int,
    val imageUrl: String,
    val hasExternalView: Boolean,
    val isBookable: Boolean
)
