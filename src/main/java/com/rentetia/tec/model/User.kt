/*
 * Holds a user's profile fields and converts them to and from the DBUser storage type. The
 * secondary constructor reads a DBUser, and toDBUser writes one back with null text fields turned
 * into empty strings, so a round trip gives "" where null was. The derived members build a display
 * name, pick an email, and test the roles, the staff flag and the VIP level from the stored
 * strings.
 */
package com.rentetia.tec.model

import com.rentetia.tec.model.db.DBUser
import io.realm.RealmList

data class User(
    var userId: String,
    var email: String,
    var additionalEmail: String?,
    var salutation: String?,
    var firstName: String?,
    var lastName: String?,
    var localName: String?,
    var jobTitle: String?,
    var pictureUrl: String?,
    var description: String?,
    var accessibility: String?,
    var isTecStaff: String?,
    var vipLevel: String?,
    var roles: List<String>,
    var profiles: List<LiteUserProfile>
) {
    /**
     * Roles and profiles start empty, so isAdminUser and isBookingUser always return false for a
     * user built this way.
     */
    constructor(dbUser: DBUser) : this(
        dbUser.userId,
        dbUser.email,
        dbUser.additionalEmail,
        dbUser.salutation,
        dbUser.firstName,
        dbUser.lastName,
        dbUser.localName,
        dbUser.jobTitle,
        dbUser.pictureUrl,
        dbUser.description,
        dbUser.accessibility,
        dbUser.isTecStaff,
        dbUser.vipLevel,
        emptyList(),
        emptyList()
    )

    val userName: String
        get() {
            val builder = StringBuilder()
            // Joins whichever names are present with a space: first name "Ann" and no last name
            // gives "Ann " with a trailing space, and neither name gives an empty string.
            if (!firstName.isNullOrEmpty()) {
                builder.append(firstName)
                builder.append(" ")
            }

            if (!lastName.isNullOrEmpty()) {
                builder.append(lastName)
            }

            return builder.toString()
        }

    val userEmail: String
        get() {
            // Never null: falls back to additionalEmail, then to an empty string.
            return if (email.isNotEmpty()) {
                email
            } else if (additionalEmail.isNullOrEmpty()) {
                ""
            } else {
                additionalEmail.orEmpty()
            }
        }

    fun isAdminUser(): Boolean {
        return roles.any { it == "Admin" }
    }

    fun isBookingUser(): Boolean {
        return roles.any { it == "Booking" }
    }

    val isTecStaff_2: Boolean
        get() {
        // Only the exact lowercase string counts; "True" or null give false.
        return isTecStaff == "true"
    }

    fun isVipMember(): Boolean {
        return !vipLevel.isNullOrEmpty()
    }

    fun toDBUser(): DBUser {
        val dbUser = DBUser()
        dbUser.userId = userId
        dbUser.email = email
        dbUser.additionalEmail = additionalEmail ?: ""
        dbUser.salutation = salutation ?: ""
        dbUser.firstName = firstName ?: ""
        dbUser.lastName = lastName ?: ""
        dbUser.localName = localName ?: ""
        dbUser.jobTitle = jobTitle ?: ""
        dbUser.pictureUrl = pictureUrl ?: ""
        dbUser.description = description ?: ""
        dbUser.accessibility = accessibility ?: ""
        dbUser.isTecStaff = isTecStaff ?: ""
        dbUser.vipLevel = vipLevel ?: ""
        // Roles and profiles are written empty rather than copied from this user.
        dbUser.roles = ""
        dbUser.profiles = RealmList()
        return dbUser
    }
}
