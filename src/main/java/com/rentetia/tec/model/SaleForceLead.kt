/*
 * Builds a lead record from either an event-space enquiry or a member referral. Each constructor
 * splits the full name into first and last parts and copies the contact and interest fields
 * across. Computed getters then derive the reported country from the city. They also collapse two
 * product names into one label and add an extra notes block for those same products.
 */
package com.rentetia.tec.model

class SaleForceLead {
    var firstName = ""
    var lastName = ""
    var company = ""
    var phone: String? = null
    var email = ""
    var leadSource = ""
    var leadSourceOne: String? = null
    var leadSourceTwo: String? = null
    var leadSourceThree: String? = null

    // Some cities are reported under a different country than the one entered
    var interestedCountry = ""
        get() =
            when (interestedCity) {
                "Macau", "Hong Kong" -> "China"
                "Taipei" -> "Taiwan"
                else -> field
            }

    /**
     * The interestedCountry getter reads this city on every access, so a city of Taipei makes the
     * country read Taiwan whatever value was stored.
     */
    var interestedCity = ""
    var interestedService: String? = null
    var interestedProduct = ""
    var comments = ""
    var bypassValidation = true
    var isDebug = false
    var debugEmail = ""
    var organisationId = "YOUR_SALESFORCE_ORG_ID"

    /**
     * Both enterprise and private-workspace products read as "Serviced Office"; any other product
     * passes through unchanged.
     */
    val formattedProduct: String
        get() = when (interestedProduct) {
            "Enterprise Solutions", "Private Workspace (Serviced Office)" -> "Serviced Office"
            else -> interestedProduct
        }

    /**
     * Returns text only for the two products that formattedProduct collapses, so the exact product
     * name survives here. Any other product gives an empty string.
     */
    val additionalNotes: String
        get() = when (interestedProduct) {
            "Enterprise Solutions", "Private Workspace (Serviced Office)" -> {
                "\n---------------------------\n" +
                        "Additional Info\n" +
                        "Interested service: ${interestedProduct}\n" +
                        "Expected Move In: \n" +
                        "Number Of People: "
            }

            else -> ""
        }

    constructor (eventSpaceEnquiryItem: EventSpaceEnquiryItem) {
        //set the required fields, as well as the known ones straight off the enquiry item
        val trimName = eventSpaceEnquiryItem.fullName.trim()
        val splitName = trimName.split(" ")
        // Everything after the first word becomes the last name, so "Mary Ann Lee" gives "Mary"
        // and "Ann Lee". Trimming after the substring also handles doubled spaces: "Ann  Lee"
        // gives "Lee". A single word such as "Cher" leaves "[not provided]".
        var firstName = splitName[0].trim()
        var lastName = "[not provided]"
        if (splitName.size > 1) {
            lastName = trimName.substring(firstName.length, trimName.length).trim()
        }
        this.firstName = firstName
        this.lastName = lastName

        this.company = eventSpaceEnquiryItem.company ?: ""
        this.phone = eventSpaceEnquiryItem.phone
        this.email = eventSpaceEnquiryItem.email
        // The enquiry supplies its own lead source, and the three sub-source levels stay null on
        // this path.
        this.leadSource = eventSpaceEnquiryItem.leadSource
        this.interestedCountry = eventSpaceEnquiryItem.interestedCountry
        this.interestedCity = eventSpaceEnquiryItem.interestedCity
        this.interestedService = eventSpaceEnquiryItem.interestedService
        this.interestedProduct = eventSpaceEnquiryItem.interestedProduct
        this.comments = eventSpaceEnquiryItem.comments
        this.bypassValidation = true
        this.isDebug = false
        this.debugEmail = ""
    }

    constructor (memberReferralItem: MemberReferralItem) {
        //set the required fields, as well as the known ones straight off the referral item
        val trimName = memberReferralItem.fullName.trim()
        val splitName = trimName.split(" ")
        var firstName = splitName[0].trim()
        var lastName = "[not provided]"
        if (splitName.size > 1) {
            lastName = trimName.substring(firstName.length, trimName.length).trim()
        }
        this.firstName = firstName
        this.lastName = lastName

        this.company = memberReferralItem.company ?: ""
        this.phone = memberReferralItem.phone
        this.email = memberReferralItem.email
        // Referral leads get a fixed three-level source chain, with the referrer's name in the
        // last level. The interestedService field is not copied and stays null.
        this.leadSource = "Referral"
        this.leadSourceOne = "Existing Client"
        this.leadSourceTwo = "Mobile App"
        this.leadSourceThree = "Referred by ${memberReferralItem.referralByName}"
        this.interestedCountry = memberReferralItem.interestedCountry
        this.interestedCity = memberReferralItem.interestedCity
        this.interestedProduct = memberReferralItem.interestedProduct
        this.comments = memberReferralItem.comments
        this.bypassValidation = true
        this.isDebug = false
        this.debugEmail = ""
    }
}
