/*
 * Generic page of items with paging counts and flags; items is a var, so the list can be replaced
 * after construction.
 */
package com.rentetia.tec.retrofit.response

data class FacilityResponse<T>(
    var items: List<T>,
    val pageCount: Int,
    val totalItemCount: Int,
    val pageNumber: Int,
    val pageSize: Int,
    val hasPreviousPage: Boolean,
    val hasNextPage: Boolean,
    val isFirstPage: Boolean,
    val isLastPage: Boolean
) {
    // Wraps a bare item list without paging information
    constructor(items: List<T>) : this(items, 0, 0, 0, 0, false, false, false, false)

}
