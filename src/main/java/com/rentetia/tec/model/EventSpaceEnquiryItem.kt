/*
 * Holds one event space enquiry in mutable fields; phone alone may be null, and the last three
 * fields come prefilled.
 */
package com.rentetia.tec.model

data class EventSpaceEnquiryItem (
    var fullName: String = "",
    var company: String = "",
    var phone: String? = null,
    var email: String = "",
    var interestedCountry: String = "",
    var interestedCity: String = "",
    var comments: String = "",
    var leadSource: String = "Mobile",
    var interestedService: String = "Event Space",
    var interestedProduct: String = "Conference"
) {

}
