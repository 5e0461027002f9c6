package com.rentetia.tec.model

/**
 * Model class holding an attendee.
 */
data class Attendee(
    var userId : String,
    var firstName : String,
    var lastName : String,
    var localName : String,
    var jobTitle : String,
    var pictureUrl : String
)
