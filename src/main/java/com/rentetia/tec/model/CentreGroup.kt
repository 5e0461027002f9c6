/*
 * Holds one centre group's details and moves them between three forms: the in-memory object, the
 * flat DBCentreGroup record, and an Android Parcel. toDBCentreGroup builds the record and the
 * DBCentreGroup constructor reads it back, while a separate constructor builds a group from a
 * single Centre. Localised name and address getters pick a Localizable field by exact Locale
 * match, then fall back to English and then to an empty string. Centre code lists are stored in
 * the record as comma-joined strings and split back on commas, so a code containing a comma would
 * come back as two codes. The parcel writer and the parcel constructor must keep the same field
 * order.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

import com.rentetia.tec.model.base.Localizable
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.DBCentreGroup

import io.realm.RealmList

import java.util.Locale

/**
 * Every field is nullable and has a default, so the no-argument this() call used by the parcel
 * constructor is valid; the four code lists default to empty lists rather than null.
 */
class CentreGroup(
    var id: String? = null,
    var amenities: Amenities? = null,
    var countryCode: String? = null,
    var centreCodesForVoCwCheckout: List<String>? = emptyList(),
    var centreHighlights: CentreHighLight? = null,
    var cityId: String? = null,
    var citySlug: String? = null,
    var currencyIsoCode: String? = null,
    var displayEmail: String? = null,
    var displayPhone: String? = null,
    var centreSchedule: CentreSchedule? = null,
    var isDeleted: Boolean? = null,
    var centreTrafficInfo: Localizable? = null,
    var displayAddress: Localizable? = null,
    var addressLevel: String? = null,
    var localizedName: Localizable? = null,
    var mapboxCoordinates: Coordinates? = null,
    var slug: String? = null,
    var netSizeSqFt: Double? = null,
    var noOfFloors: Double? = null,
    var noOfMeetingRoom: Double? = null,
    var status: String? = null,
    var tecTacCodeMappingForMtCore: List<String>? = emptyList(),
    var vrTourLink: String? = null,
    var zipCode: String? = null,
    var newCentreCodesForMtCore: List<String>? = emptyList(),
    var newCentreCodesForVoCwCheckout: List<String>? = emptyList(),
    var chinaCoordinates: Coordinates? = null,
    var displayAddressWithLevel: Localizable? = null,
    var netSizeSqM: Double? = null,
) : Parcelable {

    // Builds a public group from a single centre; the centre name becomes the slug
    constructor(
        centre: Centre,
        countryCode: String?,
        cityName: String?,
    ) : this(
        id = centre.centreId.toString(),
        countryCode = countryCode,
        centreCodesForVoCwCheckout = null,
        citySlug = cityName?.replace(" ", "-"),
        isDeleted = false,
        displayAddress = Localizable(centre.address?.formattedFullAddress, null, null, null, null),
        localizedName = Localizable(centre.name, centre.name, centre.name, centre.name, centre.name),
        mapboxCoordinates = Coordinates(
            centre.address?.latitude?.toDouble(),
            centre.address?.longitude?.toDouble()
        ),
        slug = centre.centreName.replace(" ", "-"),
        status = "Public",
        tecTacCodeMappingForMtCore = listOf(centre.code ?: ""),
        newCentreCodesForMtCore = listOf(centre.newCentreCode ?: ""),
        newCentreCodesForVoCwCheckout = null,
        chinaCoordinates = Coordinates(
            centre.address?.latitude?.toDouble(),
            centre.address?.longitude?.toDouble()
        ),
        displayAddressWithLevel = Localizable(centre.address?.formattedFullAddress, null, null, null, null),
    )

    /**
     * Holds only English and Traditional Chinese text, unlike Localizable's five languages; it is
     * written neither to the parcel nor to DBCentreGroup.
     */
    class CentreHighLight {
        var en: String? = null
        var zhHant: String? = null
    }

    /**
     * Not parcelled and not stored in DBCentreGroup, so a group rebuilt from either has amenities
     * set to null.
     */
    class Amenities {
        var access247: Boolean? = null
        var adjustableStandingDesks: Boolean? = null
    }

    /**
     * Holds one optional OperatingTime per weekday; like amenities, it is dropped by both the
     * parcel and the database round trip.
     */
    class CentreSchedule {
        var friday: OperatingTime? = null
        var monday: OperatingTime? = null
        var saturday: OperatingTime? = null
        var sunday: OperatingTime? = null
        var thursday: OperatingTime? = null
        var tuesday: OperatingTime? = null
        var wednesday: OperatingTime? = null
    }

    /**
     * Start and end are kept as raw strings; nothing here parses or validates them.
     */
    class OperatingTime {
        var end: String? = null
        var start: String? = null
    }

    /**
     * Parcelable so it can be nested in the CentreGroup parcel through writeParcelable; writeValue
     * writes a type tag before each Double, so a null latitude or longitude comes back as null.
     */
    class Coordinates : Parcelable {
        var latitude: Double? = null
        var longitude: Double? = null

        /**
         * Reads latitude and then longitude, the order writeToParcel writes them; a value that is
         * not a Double becomes null through the safe cast.
         */
        constructor(parcel: Parcel) {
            latitude = parcel.readValue(Double::class.java.classLoader) as? Double
            longitude = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        constructor(latitude: Double?, longitude: Double?) {
            this.latitude = latitude
            this.longitude = longitude
        }

        /**
         * Leaves both coordinates null.
         */
        constructor() {

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(latitude)
            parcel.writeValue(longitude)
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up this companion as the static CREATOR field when unparcelling; newArray
         * only allocates an array of nulls.
         */
        companion object CREATOR : Parcelable.Creator<Coordinates> {
            override fun createFromParcel(parcel: Parcel): Coordinates {
                return Coordinates(parcel)
            }

            override fun newArray(size: Int): Array<Coordinates?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Starts from all defaults and then reads fields in exactly the order writeToParcel writes
     * them; adding, moving or removing a field on one side only shifts every later read.
     * amenities, centreHighlights and centreSchedule are never written, so they stay null here.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        countryCode = parcel.readString()
        centreCodesForVoCwCheckout = parcel.createStringArrayList()
        cityId = parcel.readString()
        citySlug = parcel.readString()
        currencyIsoCode = parcel.readString()
        displayEmail = parcel.readString()
        displayPhone = parcel.readString()
        // writeValue of a Boolean carries a type tag, so a null isDeleted comes back as null
        // rather than false.
        isDeleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // readParcelable returns null where a null was written, so missing Localizable and
        // Coordinates values stay null after the round trip.
        centreTrafficInfo = parcel.readParcelable(Localizable::class.java.classLoader)
        displayAddress = parcel.readParcelable(Localizable::class.java.classLoader)
        addressLevel = parcel.readString()
        localizedName = parcel.readParcelable(Localizable::class.java.classLoader)
        mapboxCoordinates = parcel.readParcelable(Coordinates::class.java.classLoader)
        slug = parcel.readString()
        netSizeSqFt = parcel.readValue(Double::class.java.classLoader) as? Double
        noOfFloors = parcel.readValue(Double::class.java.classLoader) as? Double
        noOfMeetingRoom = parcel.readValue(Double::class.java.classLoader) as? Double
        status = parcel.readString()
        tecTacCodeMappingForMtCore = parcel.createStringArrayList()
        vrTourLink = parcel.readString()
        zipCode = parcel.readString()
        newCentreCodesForMtCore = parcel.createStringArrayList()
        newCentreCodesForVoCwCheckout = parcel.createStringArrayList()
        chinaCoordinates = parcel.readParcelable(Coordinates::class.java.classLoader)
        displayAddressWithLevel = parcel.readParcelable(Localizable::class.java.classLoader)
        netSizeSqM = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * On the JVM this getter is getDisplayName() with no arguments, so it does not clash with
     * getDisplayName(Locale); it is the English fallback used below.
     */
    val displayName: String
        get() = getDisplayName(Locale.ENGLISH)

    /**
     * Compares the locale with equals, so only the exact language and country pair of each
     * constant selects a translation. Locale.TRADITIONAL_CHINESE is zh_TW, so a zh_HK locale
     * reaches the else branch and gets English. A missing translation falls back to displayName,
     * which calls back with Locale.ENGLISH and ends in the else branch, so the calls cannot loop;
     * the result is never null and at worst empty.
     */
    fun getDisplayName(locale: Locale): String {
        return when {
            locale == Locale.TRADITIONAL_CHINESE -> localizedName?.zhHant ?: displayName
            locale == Locale.SIMPLIFIED_CHINESE -> localizedName?.zhHans ?: displayName
            locale == Locale.JAPANESE -> localizedName?.jp ?: displayName
            locale == Locale.KOREAN -> localizedName?.kr ?: displayName
            else -> localizedName?.en ?: ""
        }
    }

    /** getDisplayAddress_2(), for callers that read it as a property. */
    val displayAddress_2: String
        /**
         * The JvmName keeps this getter's JVM name apart from getDisplayAddress_2(), which would
         * otherwise have the same signature.
         */
        @JvmName("displayAddress_2Property") get() = getDisplayAddress_2()
    /**
     * Always returns the English address with level or an empty string, because
     * getDisplayAddress(ENGLISH) only reaches the else branch of getLocalisedDisplayAddress.
     */
    fun getDisplayAddress_2(): String {
        return getDisplayAddress(Locale.ENGLISH)
    }

    /**
     * Unlike getDisplayAddress, this gives no fallback: a missing translation or a null
     * displayAddressWithLevel returns null.
     */
    fun getLocalisedAddress(locale: Locale): String? {
        return when {
            locale == Locale.TRADITIONAL_CHINESE -> displayAddressWithLevel?.zhHant
            locale == Locale.SIMPLIFIED_CHINESE -> displayAddressWithLevel?.zhHans
            locale == Locale.JAPANESE -> displayAddressWithLevel?.jp
            locale == Locale.KOREAN -> displayAddressWithLevel?.kr
            else -> displayAddressWithLevel?.en
        }
    }

    /**
     * Example: for Locale.KOREAN with kr null, getLocalisedDisplayAddress already falls back to
     * English. The empty check here also catches a translation stored as an empty string and
     * replaces it with English.
     */
    fun getDisplayAddress(locale: Locale): String {
        val localisedDisplayAddress = getLocalisedDisplayAddress(locale)
        if (localisedDisplayAddress.isEmpty()) {
            return displayAddressWithLevel?.en ?: ""
        }
        return localisedDisplayAddress
    }

    /**
     * Only the else branch can return empty; the four translated branches fall back to the English
     * address through getDisplayAddress_2(), which never re-enters a translated branch.
     */
    private fun getLocalisedDisplayAddress(locale: Locale): String {
        return when {
            locale == Locale.TRADITIONAL_CHINESE -> displayAddressWithLevel?.zhHant ?: getDisplayAddress_2()
            locale == Locale.SIMPLIFIED_CHINESE -> displayAddressWithLevel?.zhHans ?: getDisplayAddress_2()
            locale == Locale.JAPANESE -> displayAddressWithLevel?.jp ?: getDisplayAddress_2()
            locale == Locale.KOREAN -> displayAddressWithLevel?.kr ?: getDisplayAddress_2()
            else ->  displayAddressWithLevel?.en ?: ""
        }
    }

    /**
     * Returns an empty string when slug is null, so callers get a non-null identifier that may be
     * blank.
     */
    val itemId: String
        get() = slug ?: ""

    /**
     * Takes the first new centre code. It is empty when the list is null or empty, and also when
     * the list came from splitting an empty stored string, which yields a single empty entry.
     */
    val centreCode: String
        get() = newCentreCodesForMtCore?.firstOrNull() ?: ""

    val centreCodeList: List<String>
        get() = newCentreCodesForMtCore ?: emptyList()

    /**
     * Produces the same comma-joined form that toDBCentreGroup stores; for example [A, B] gives
     * "A,B".
     */
    val centreCodeStringList: String
        get() = newCentreCodesForMtCore?.joinToString(",") ?: ""

    /**
     * Returns the English name only, with no locale fallback; it is empty when localizedName or
     * its en value is null.
     */
    val centreName: String
        get() = localizedName?.en ?: ""

    /**
     * Falls back to (0.0, 0.0) rather than null and never reads chinaCoordinates. A Coordinates
     * object with null latitude or longitude, as the DBCentreGroup constructor can produce, is
     * returned as it is.
     */
    fun getCoordinates(): Coordinates {
        return mapboxCoordinates ?: Coordinates(0.0, 0.0)
    }

    /**
     * Reads back the record that toDBCentreGroup writes. The per-language columns are passed by
     * position in en, Zh, Cn, Kr, Jp order, while toDBCentreGroup fills Zh, Cn, Kr and Jp from
     * zhHant, zhHans, kr and jp, so the pairing relies on Localizable taking its arguments in that
     * order. An empty stored code string splits into a one-element list holding an empty string.
     * amenities, centreHighlights, centreSchedule and centreTrafficInfo are not restored.
     */
    constructor(dbCentreGroup: DBCentreGroup) : this(
        id = dbCentreGroup.id,
        countryCode = dbCentreGroup.countryCode,
        centreCodesForVoCwCheckout = dbCentreGroup.centreCodesForVoCwCheckout,
        cityId = dbCentreGroup.cityId,
        citySlug = dbCentreGroup.citySlug,
        currencyIsoCode = dbCentreGroup.currencyIsoCode,
        displayEmail = dbCentreGroup.displayEmail,
        displayPhone = dbCentreGroup.displayPhone,
        isDeleted = dbCentreGroup.isDeleted,
        displayAddress = Localizable(
            dbCentreGroup.displayAddress,
            dbCentreGroup.displayAddressZh,
            dbCentreGroup.displayAddressCn,
            dbCentreGroup.displayAddressKr,
            dbCentreGroup.displayAddressJp
        ),
        addressLevel = dbCentreGroup.addressLevel,
        localizedName = Localizable(
            dbCentreGroup.localizedName,
            dbCentreGroup.localizedNameZh,
            dbCentreGroup.localizedNameCn,
            dbCentreGroup.localizedNameKr,
            dbCentreGroup.localizedNameJp
        ),
        mapboxCoordinates = Coordinates(dbCentreGroup.mapboxCoordinatesLat, dbCentreGroup.mapboxCoordinatesLng),
        slug = dbCentreGroup.slug,
        netSizeSqFt = dbCentreGroup.netSizeSqFt,
        noOfFloors = dbCentreGroup.noOfFloors,
        noOfMeetingRoom = dbCentreGroup.noOfMeetingRoom,
        status = dbCentreGroup.status,
        tecTacCodeMappingForMtCore = dbCentreGroup.tecTacCodeMappingForMtCore?.split(","),
        vrTourLink = dbCentreGroup.vrTourLink,
        zipCode = dbCentreGroup.zipCode,
        newCentreCodesForMtCore = dbCentreGroup.newCentreCodesForMtCore?.split(","),
        newCentreCodesForVoCwCheckout = dbCentreGroup.newCentreCodesForVoCwCheckout?.split(","),
        chinaCoordinates = Coordinates(dbCentreGroup.chinaCoordinatesLat, dbCentreGroup.chinaCoordinatesLng),
        displayAddressWithLevel = Localizable(
            dbCentreGroup.displayAddressWithLevel,
            dbCentreGroup.displayAddressWithLevelZh,
            dbCentreGroup.displayAddressWithLevelCn,
            dbCentreGroup.displayAddressWithLevelKr,
            dbCentreGroup.displayAddressWithLevelJp
        ),
        netSizeSqM = dbCentreGroup.netSizeSqM,
    )

    /**
     * Flattens the group into the database record. Each Localizable is spread into five columns,
     * each Coordinates into a latitude and a longitude column, and the three remaining code lists
     * into comma-joined strings, while centreCodesForVoCwCheckout goes into a RealmList instead. A
     * null id is stored as an empty string, and centreTrafficInfo, amenities, centreHighlights and
     * centreSchedule are not written.
     */
    fun toDBCentreGroup(): DBCentreGroup {
        val dbCentreGroup = DBCentreGroup()
        dbCentreGroup.id = id ?: ""
        dbCentreGroup.countryCode = countryCode
        // Copies element by element into a new RealmList; a null source list stores an empty
        // RealmList rather than null.
        val dbCentreCodesForVoCwCheckout = RealmList<String>()
        for (centreCode in centreCodesForVoCwCheckout ?: ArrayList()) {
            dbCentreCodesForVoCwCheckout.add(centreCode)
        }
        dbCentreGroup.centreCodesForVoCwCheckout = dbCentreCodesForVoCwCheckout
        dbCentreGroup.cityId = cityId
        dbCentreGroup.citySlug = citySlug
        dbCentreGroup.currencyIsoCode = currencyIsoCode
        dbCentreGroup.displayEmail = displayEmail
        dbCentreGroup.displayPhone = displayPhone
        dbCentreGroup.isDeleted = isDeleted
        dbCentreGroup.displayAddress = displayAddress?.en
        dbCentreGroup.displayAddressZh = displayAddress?.zhHant
        dbCentreGroup.displayAddressCn = displayAddress?.zhHans
        dbCentreGroup.displayAddressJp = displayAddress?.jp
        dbCentreGroup.displayAddressKr = displayAddress?.kr
        dbCentreGroup.addressLevel = addressLevel
        dbCentreGroup.localizedName = localizedName?.en
        dbCentreGroup.localizedNameZh = localizedName?.zhHant
        dbCentreGroup.localizedNameCn = localizedName?.zhHans
        dbCentreGroup.localizedNameJp = localizedName?.jp
        dbCentreGroup.localizedNameKr = localizedName?.kr
        dbCentreGroup.mapboxCoordinatesLat = mapboxCoordinates?.latitude
        dbCentreGroup.mapboxCoordinatesLng = mapboxCoordinates?.longitude
        dbCentreGroup.slug = slug
        dbCentreGroup.netSizeSqFt = netSizeSqFt
        dbCentreGroup.noOfFloors = noOfFloors
        dbCentreGroup.noOfMeetingRoom = noOfMeetingRoom
        dbCentreGroup.status = status
        // Comma-joined; no separator is added while the result is still empty
        val tecTacCodeMappingBuilder = StringBuilder()
        // Example: [A, B] gives "A,B", and a null or empty list gives "". An empty first code
        // leaves the builder empty, so no comma is added before the next code and ["", B] is
        // stored as "B".
        for (code in tecTacCodeMappingForMtCore ?: emptyList()) {
            if (tecTacCodeMappingBuilder.isNotEmpty()) {
                tecTacCodeMappingBuilder.append(",")
            }
            tecTacCodeMappingBuilder.append(code)
        }
        // A null list is stored as an empty string, which the DBCentreGroup constructor splits
        // back into a one-element list holding an empty string.
        dbCentreGroup.tecTacCodeMappingForMtCore = tecTacCodeMappingBuilder.toString()
        dbCentreGroup.vrTourLink = vrTourLink
        dbCentreGroup.zipCode = zipCode
        // Uses the same join as above, for the new MtCore codes that centreCode takes its first
        // entry from.
        val newCentreCodesForMtCoreBuilder = StringBuilder()
        for (code in newCentreCodesForMtCore ?: emptyList()) {
            if (newCentreCodesForMtCoreBuilder.isNotEmpty()) {
                newCentreCodesForMtCoreBuilder.append(",")
            }
            newCentreCodesForMtCoreBuilder.append(code)
        }
        dbCentreGroup.newCentreCodesForMtCore = newCentreCodesForMtCoreBuilder.toString()
        // Uses the same join again, so this list is stored as a string while
        // centreCodesForVoCwCheckout above is stored as a RealmList.
        val newCentreCodesForVoCwCheckoutBuilder = StringBuilder()
        for (code in newCentreCodesForVoCwCheckout ?: emptyList()) {
            if (newCentreCodesForVoCwCheckoutBuilder.isNotEmpty()) {
                newCentreCodesForVoCwCheckoutBuilder.append(",")
            }
            newCentreCodesForVoCwCheckoutBuilder.append(code)
        }
        dbCentreGroup.newCentreCodesForVoCwCheckout = newCentreCodesForVoCwCheckoutBuilder.toString()
        dbCentreGroup.chinaCoordinatesLat = chinaCoordinates?.latitude
        dbCentreGroup.chinaCoordinatesLng = chinaCoordinates?.longitude
        dbCentreGroup.displayAddressWithLevel = displayAddressWithLevel?.en
        dbCentreGroup.displayAddressWithLevelZh = displayAddressWithLevel?.zhHant
        dbCentreGroup.displayAddressWithLevelCn = displayAddressWithLevel?.zhHans
        dbCentreGroup.displayAddressWithLevelJp = displayAddressWithLevel?.jp
        dbCentreGroup.displayAddressWithLevelKr = displayAddressWithLevel?.kr
        dbCentreGroup.netSizeSqM = netSizeSqM
        return dbCentreGroup
    }

    /**
     * The field order here is the wire format that the parcel constructor reads. Lists are written
     * with writeStringList, so a null list is read back as null by createStringArrayList.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(countryCode)
        parcel.writeStringList(centreCodesForVoCwCheckout)
        parcel.writeString(cityId)
        parcel.writeString(citySlug)
        parcel.writeString(currencyIsoCode)
        parcel.writeString(displayEmail)
        parcel.writeString(displayPhone)
        parcel.writeValue(isDeleted)
        parcel.writeParcelable(centreTrafficInfo, flags)
        parcel.writeParcelable(displayAddress, flags)
        parcel.writeString(addressLevel)
        parcel.writeParcelable(localizedName, flags)
        parcel.writeParcelable(mapboxCoordinates, flags)
        parcel.writeString(slug)
        parcel.writeValue(netSizeSqFt)
        parcel.writeValue(noOfFloors)
        parcel.writeValue(noOfMeetingRoom)
        parcel.writeString(status)
        parcel.writeStringList(tecTacCodeMappingForMtCore)
        parcel.writeString(vrTourLink)
        parcel.writeString(zipCode)
        parcel.writeStringList(newCentreCodesForMtCore)
        parcel.writeStringList(newCentreCodesForVoCwCheckout)
        parcel.writeParcelable(chinaCoordinates, flags)
        parcel.writeParcelable(displayAddressWithLevel, flags)
        parcel.writeValue(netSizeSqM)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static field it needs to rebuild a CentreGroup from
     * a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CentreGroup> {
        override fun createFromParcel(parcel: Parcel): CentreGroup {
            return CentreGroup(parcel)
        }

        override fun newArray(size: Int): Array<CentreGroup?> {
            return arrayOfNulls(size)
        }
    }
}
