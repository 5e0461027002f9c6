/*
 * Upgrades an existing Realm file step by step through its schema history, editing the dynamic
 * schema by class and field name rather than through model classes. Each if block handles one
 * stored version: it applies that version's changes and then increments the local oldVersion. The
 * next block then matches, so a file several versions behind passes through every later step, in
 * order, within one call. The blocks are plain ifs rather than else-ifs so that this chaining
 * works; reordering them or dropping an increment would skip later steps. newVersion is only
 * logged, and a stored version of 0 matches no block.
 */
package com.rentetia.tec.db

import android.util.Log
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import io.realm.RealmObjectSchema

class RealmMigrations : RealmMigration {
    /**
     * Realm calls this when the file's stored schema version is below the configured one, passing
     * both numbers.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // Kotlin parameters are read-only, so a local copy is needed for each block to advance the
        // version for the blocks below it.
        var oldVersion = oldVersion
        val schema = realm.schema
        Log.d(this.javaClass.name, "RealmMigrations: oldVersion: $oldVersion newVersion: $newVersion")
        if (oldVersion == 1L) {
            // The profile class is created first and kept in schema1 because DBUser's profiles
            // list below must reference an existing class.
            val schema1 = schema.create("DBLiteUserProfile")
                    .addField("profileId", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("clientId", String::class.java)
                    .addField("centreId", String::class.java)
                    .addField("cityId", String::class.java)
            // Only email is REQUIRED, so it cannot hold null; the other String fields stay
            // nullable.
            schema.create("DBUser")
                    .addField("userId", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("email", String::class.java, FieldAttribute.REQUIRED)
                    .addField("additionalEmail", String::class.java)
                    .addField("salutation", String::class.java)
                    .addField("firstName", String::class.java)
                    .addField("lastName", String::class.java)
                    .addField("localName", String::class.java)
                    .addField("jobTitle", String::class.java)
                    .addField("pictureUrl", String::class.java)
                    .addField("description", String::class.java)
                    .addField("accessibility", String::class.java)
                    .addField("isTecStaff", String::class.java)
                    .addField("roles", String::class.java)
                    .addRealmListField("profiles", schema1)
            oldVersion++
        }
        // Version 2 to 3 clears the required flag on these String fields so that they may hold
        // null.
        if (oldVersion == 2L) {
            Log.d(this.javaClass.name, "RealmMigrations: oldVersion: $oldVersion")

            // get returns null for an unknown class; !! turns that into an exception that stops
            // the migration, while the ?. chains used in later blocks simply skip their changes.
            val schema1 = schema.get("Centre")
            schema1!!.setRequired("code", false)
            schema1.setRequired("name", false)
            schema1.setRequired("localName", false)

            val schema5 = schema.get("Building")
            schema5!!.setRequired("name", false)

            val schema7 = schema.get("Event")
            schema7!!.setRequired("name", false)
                    .setRequired("reservationUrl", false)

            oldVersion++
        }
        if (oldVersion == 3L) {
            // The event-space class is keyed by an Int centreId, and photoUrls is a list of plain
            // Strings rather than of linked objects.
            schema.create("DBEventSpace")
                    .addField("centreId", Int::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("cityId", Int::class.java)
                    .addField("capacity", String::class.java)
                    .addField("eventSpaceDesc", String::class.java)
                    .addField("eventManagerEmail", String::class.java)
                    .addRealmListField("photoUrls", String::class.java)
            oldVersion++
        }
        if (oldVersion == 4L) {
            // The industry name is REQUIRED, so every row must carry a non-null name.
            schema.create("DBIndustry")
                    .addField("industryId", Int::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String::class.java, FieldAttribute.REQUIRED)
            oldVersion++
        }
        // Versions 5 to 8 each add one nullable String field to an existing class, one version per
        // block.
        if (oldVersion == 5L) {
            val schema1 = schema.get("Centre")
            schema1!!.addField("opsEmail", String::class.java)
            oldVersion++
        }
        if (oldVersion == 6L) {
            val schema1 = schema.get("Event")
            schema1!!.addField("categoryId", String::class.java)
            oldVersion++
        }
        if (oldVersion == 7L) {
            val schema1 = schema.get("DBEventSpace")
            schema1!!.addField("size", String::class.java)
            oldVersion++
        }
        if (oldVersion == 8L) {
            // The address and timeZone links look up GeneralAddress and TimeZone by name, so both
            // classes need to exist already; get returns null otherwise.
            schema.create("CentreV2")
                    .addField("centreCode", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("cityCode", String::class.java)
                    .addField("countryCode", String::class.java)
                    .addField("name", String::class.java)
                    .addField("localName", String::class.java)
                    .addRealmObjectField("address", schema.get("GeneralAddress"))
                    .addField("phoneNumber", String::class.java)
                    .addField("photoUrl", String::class.java)
                    .addField("opsEmail", String::class.java)
                    .addField("longitude", Float::class.java)
                    .addField("latitude", Float::class.java)

            schema.create("CityV2")
                    .addField("cityCode", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("countryCode", String::class.java)
                    .addField("name", String::class.java)
                    .addRealmObjectField("timeZone", schema.get("TimeZone"))

            schema.create("CountryV2")
                    .addField("countryCode", String::class.java, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String::class.java)
                    .addField("defaultCurrencyCode", String::class.java)
                    .addField("defaultLanguageCode", String::class.java)

            oldVersion++
        }
        // Version 9 to 10 moves DBEventSpace's primary key from the Int centreId to a new String
        // itemId.
        if (oldVersion == 9L) {
            val schema1 = schema.get("DBEventSpace")
            schema1?.addField("itemId", String::class.java)
                    ?.transform { obj -> obj.setString("itemId", obj.getInt("centreId").toString()) }
                    ?.removePrimaryKey()?.addPrimaryKey("itemId")
                    ?.addField("type", String::class.java)
                    ?.addField("level", Int::class.java)
                    ?.addField("centreAddress", String::class.java)
                    ?.addField("sequence", Int::class.java)

            oldVersion++
        }
        if (oldVersion == 10L) {
            val schema1 = schema.get("Centre")
            schema1!!.addField("newCentreCode", String::class.java)
            oldVersion++
        }
        if (oldVersion == 11L) {
            val schema1 = schema.get("Centre")
            // Boolean::class.java is the primitive boolean in Kotlin, so the field is non-null and
            // existing rows read false.
            schema1!!.addField("visibleToStaffOnly", Boolean::class.java)
            oldVersion++
        }

        if (oldVersion == 12L) {
            val schema1 = schema.get("DBUser")
            // ?. skips this change if DBUser is absent, yet oldVersion still advances past 12.
            schema1?.addField("vipLevel", String::class.java)
            oldVersion++
        }

        // Version 13 to 14 adds a field to Centre, creates the centre-group and meeting-room
        // classes, and extends user profiles.
        if (oldVersion == 13L) {
            val schema1 = schema.get("Centre")
            schema1!!.addField("centreGroupSlug", String::class.java)

            // The centre-group class is keyed by a String id.
            schema.create("DBCentreGroup")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("countryCode", String::class.java)
                .addField("cityId", String::class.java)
                .addField("citySlug", String::class.java)
                .addField("currencyIsoCode", String::class.java)
                .addField("displayEmail", String::class.java)
                .addField("displayPhone", String::class.java)
                .addField("isDeleted", Float::class.java)
                .addField("displayAddress", Float::class.java)
                .addField("displayAddressZh", Float::class.java)
                .addField("displayAddressCn", Float::class.java)
                .addField("displayAddressJp", Float::class.java)
                .addField("displayAddressKr", Float::class.java)
                .addField("addressLevel", Float::class.java)
                .addField("localizedName", Float::class.java)
                .addField("localizedNameZh", Float::class.java)
                .addField("localizedNameCn", Float::class.java)
                .addField("localizedNameJp", Float::class.java)
                .addField("localizedNameKr", Float::class.java)
                .addField("mapboxCoordinatesLat", Float::class.java)
                .addField("mapboxCoordinatesLng", Float::class.java)
                .addField("slug", Float::class.java)
                .addField("netSizeSqFt", Float::class.java)
                .addField("noOfFloors", Float::class.java)
                .addField("noOfMeetingRoom", Float::class.java)
                .addField("status", Float::class.java)
                .addField("tecTacCodeMappingForMtCore", Float::class.java)
                .addField("vrTourLink", Float::class.java)
                .addField("zipCode", Float::class.java)
                .addField("newCentreCodesForMtCore", String::class.java)
                .addField("newCentreCodesForVoCwCheckout", String::class.java)
                .addField("chinaCoordinatesLat", Double::class.java)
                .addField("chinaCoordinatesLng", Double::class.java)
                .addField("displayAddressWithLevel", String::class.java)
                .addField("displayAddressWithLevelZh", String::class.java)
                .addField("displayAddressWithLevelCn", String::class.java)
                .addField("displayAddressWithLevelJp", String::class.java)
                .addField("displayAddressWithLevelKr", String::class.java)
                .addField("netSizeSqM", Double::class.java)


            val schema4 = schema.get("DBLiteUserProfile")
            // Profiles gain centreCode and cityCode as Strings alongside their existing id fields;
            // this is skipped if the profile class is absent.
            schema4?.addField("centreCode", String::class.java)
                ?.addField("cityCode", String::class.java)

            // Meeting rooms are keyed by roomCode. capacity and the Boolean flags are primitives
            // and so cannot be null, while amenities and photoUrls are lists of plain Strings.
            schema.create("MeetingRoom")
                .addField("roomCode", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("centreCode", String::class.java)
                .addField("roomName", String::class.java)
                .addField("floor", String::class.java)
                .addField("capacity", Int::class.java)
                .addField("hasVideoConference", Boolean::class.java)
                .addRealmListField("amenities", String::class.java)
                .addRealmListField("photoUrls", String::class.java)
                .addField("isBookable", Boolean::class.java)
            oldVersion++
        }

        // No increment follows here, because no later block exists for it to chain into.
        if (oldVersion == 14L) {
            val schema1 = schema.get("MeetingRoom")
            schema1!!.addField("isFromNewObs", Boolean::class.java)
        }
    }
}
