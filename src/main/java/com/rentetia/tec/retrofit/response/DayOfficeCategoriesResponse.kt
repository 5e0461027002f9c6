/*
 * Pairs a centre code with the day office categories offered there.
 */
package com.rentetia.tec.retrofit.response

data class DayOfficeCategoriesResponse(
    val centreCode: String,
    val categories: List<DayOfficeCategory>
)
