/*
 * Wraps one bookable item (meeting room, hot desk, coworking centre, day office or event space) in
 * a single type that callers can read uniformly and pass between components as a Parcelable. Each
 * constructor stores the model it receives and sets resourceItemType. Every getter then switches
 * on that type to choose which stored model, fixed value or database lookup supplies its result.
 * Centre names, codes and cities are looked up at call time through TecDatabase.getInstance(), so
 * results depend on what the local database holds when the getter runs.
 */
package com.rentetia.tec.ui.fragments.adapters.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.R
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.CoworkingCentreAvailability
import com.rentetia.tec.model.DayOfficeAvailability
import com.rentetia.tec.model.DayOfficeBookingPricing
import com.rentetia.tec.model.EventSpace
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.utils.AssetUtils
import java.util.Locale

class ResourceItem() : Parcelable {
    /**
     * Set by every secondary constructor and by the parcel constructor. The bare primary
     * constructor leaves it unset, so any getter called on such an instance throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resourceItemType: ResourceItemType
    var meetingRoom: MeetingRoom? = null
    var resource: Resource? = null
    var coworkingCentreAvailability: CoworkingCentreAvailability? = null
    var dayOfficeAvailability: DayOfficeAvailability? = null
    var centre: Centre? = null

    /**
     * Only stored, parcelled and replaced through setPricingDetails or a constructor; none of the
     * getters here read it.
     */
    var dayOfficePricing : DayOfficeBookingPricing? = null
    var eventSpace : EventSpace? = null

    // Property forms of the get...() functions below, for callers that read them as properties.
    val id: String?
        @JvmName("idProperty") get() = getId()
    val eventSpaceId: String?
        @JvmName("eventSpaceIdProperty") get() = getEventSpaceId()
    val photoUrl: String?
        @JvmName("photoUrlProperty") get() = getPhotoUrl()
    val photoUrlList: List<String>?
        @JvmName("photoUrlListProperty") get() = getPhotoUrlList()
    val capacity: Int
        @JvmName("capacityProperty") get() = getCapacity()
    val resourceType: ResourceItemType
        @JvmName("resourceTypeProperty") get() = getResourceType()
    val centreId: Int
        @JvmName("centreIdProperty") get() = getCentreId()
    val centreName: String
        @JvmName("centreNameProperty") get() = getCentreName()
    val centreCode: String?
        @JvmName("centreCodeProperty") get() = getCentreCode()
    val cityName: String
        @JvmName("cityNameProperty") get() = getCityName()
    val coworkingCentreStatus: CoworkingCentreStatus
        @JvmName("coworkingCentreStatusProperty") get() = getCoworkingCentreStatus()

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side without the
     * other makes every later field read the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        (parcel.readSerializable() as ResourceItemType).run {
            resourceItemType = this
        }
        // Passing each class's own loader lets the parcel find that type's CREATOR; a null written
        // on the other side comes back as null.
        meetingRoom = parcel.readParcelable(MeetingRoom::class.java.classLoader)
        resource = parcel.readParcelable(Resource::class.java.classLoader)
        coworkingCentreAvailability = parcel.readParcelable(CoworkingCentreAvailability::class.java.classLoader)
        dayOfficeAvailability = parcel.readParcelable(DayOfficeAvailability::class.java.classLoader)
        centre = parcel.readParcelable(Centre::class.java.classLoader)
        dayOfficePricing = parcel.readParcelable(DayOfficeBookingPricing::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Enums go through Java serialization, which records the constant by name, so renaming a
        // ResourceItemType constant breaks reading existing parcels while reordering does not.
        parcel.writeSerializable(resourceItemType)
        parcel.writeParcelable(meetingRoom, flags)
        parcel.writeParcelable(resource, flags)
        parcel.writeParcelable(coworkingCentreAvailability, flags)
        parcel.writeParcelable(dayOfficeAvailability, flags)
        parcel.writeParcelable(centre, flags)
        parcel.writeParcelable(dayOfficePricing, flags)
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only meetingRoom is set and resource stays null, so getters that read resource for
     * MEETING_ROOM (display name, name, centre id) return their empty or 0 fallbacks for items
     * built this way.
     */
    constructor(meetingRoom: MeetingRoom) : this() {
        this.meetingRoom = meetingRoom
        this.resourceItemType = ResourceItemType.MEETING_ROOM
    }

    constructor(resource: Resource) : this() {
        // Only the Resource is stored and meetingRoom stays null, so for a resource mapped to
        // MEETING_ROOM, getId and getPhotoUrl read the null meetingRoom and return null.
        this.resource = resource
        // Raw resource type ids; unknown ids fall back to a meeting room
        resourceItemType = when (resource.resourceTypeId) {
            1 -> {
                ResourceItemType.MEETING_ROOM
            }

            4 -> {
                ResourceItemType.HOT_DESK
            }

            7 -> {
                ResourceItemType.COWORKING
            }

            8 -> {
                ResourceItemType.DAY_OFFICE
            }

            else -> {
                ResourceItemType.MEETING_ROOM
            }
        }
    }

    /**
     * eventSpace may be null; getPhotoUrl then falls back to the centre's photo, and the id comes
     * from the centre either way.
     */
    constructor(eventSpace: EventSpace?, centre: Centre) : this() {
        this.eventSpace = eventSpace
        this.centre = centre
        this.resourceItemType = ResourceItemType.EVENT_SPACE
    }

    constructor(coworkingCentreAvailability: CoworkingCentreAvailability?, centre: Centre) : this() {
        this.coworkingCentreAvailability = coworkingCentreAvailability
        this.centre = centre
        this.resourceItemType = ResourceItemType.COWORKING
    }

    /**
     * The flag's value is never read; passing it only selects this overload, which tags coworking
     * data as DAY_OFFICE. DAY_OFFICE getters read dayOfficeAvailability, which stays null here, so
     * they return their null, empty or 0 fallbacks.
     */
    constructor(coworkingCentreAvailability: CoworkingCentreAvailability?, centre: Centre, dummyDayOfficeFlag : Boolean) : this() {
        this.coworkingCentreAvailability = coworkingCentreAvailability
        this.centre = centre
        this.resourceItemType = ResourceItemType.DAY_OFFICE
    }

    constructor(dayOfficeAvailability: DayOfficeAvailability?, centre: Centre) : this() {
        this.dayOfficeAvailability = dayOfficeAvailability
        this.centre = centre
        this.resourceItemType = ResourceItemType.DAY_OFFICE
    }

    /**
     * Same as the two-argument day-office constructor, with pricing set in the same step instead
     * of through a later setPricingDetails call.
     */
    constructor(dayOfficeAvailability: DayOfficeAvailability?, centre: Centre, dayOfficeBookingPricing: DayOfficeBookingPricing)
            : this() {
        this.dayOfficeAvailability = dayOfficeAvailability
        this.centre = centre
        this.resourceItemType = ResourceItemType.DAY_OFFICE
        this.dayOfficePricing = dayOfficeBookingPricing
    }


    /**
     * Replaces any pricing already held.
     */
    fun setPricingDetails(dayOfficeBookingPricing: DayOfficeBookingPricing){
        this.dayOfficePricing = dayOfficeBookingPricing
    }

    /**
     * COWORKING and DAY_OFFICE items have no id here and return null. For HOT_DESK and
     * EVENT_SPACE, the nullable value goes through toString(), so a missing resource or centre
     * yields the text "null" rather than a null.
     */
    fun getId(): String? {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                meetingRoom?.roomCode
            }
            ResourceItemType.HOT_DESK -> {
                resource?.resourceId.toString()
            }
            ResourceItemType.COWORKING -> {
                null
            }
            ResourceItemType.DAY_OFFICE -> {
                null
            }
            ResourceItemType.EVENT_SPACE -> {
                centre?.centreId.toString()
            }
        }
    }

    /**
     * Non-null only for EVENT_SPACE items built with a non-null eventSpace.
     */
    fun getEventSpaceId() : String? {
        return when(resourceItemType) {
            ResourceItemType.EVENT_SPACE -> {
                eventSpace?.itemId
            }
            else -> {
                null
            }
        }
    }

    /**
     * An empty string stands in for any missing model; meeting rooms and hot desks both take their
     * label from the Resource via AssetUtils.
     */
    fun getDisplayName(context: Context): String {
        return when (resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                resource?.let { AssetUtils.getResourcesName(context, it) } ?: ""
            }

            ResourceItemType.HOT_DESK -> {
                resource?.let { AssetUtils.getResourcesName(context, it) } ?: ""
            }
            ResourceItemType.COWORKING -> {
                coworkingCentreAvailability?.centreName ?: ""
            }
            ResourceItemType.DAY_OFFICE -> {
                dayOfficeAvailability?.getCategoryName(context) ?: ""
            }
            ResourceItemType.EVENT_SPACE -> {
                eventSpace?.getDisplayName(context) ?: ""
            }
        }
    }

    /**
     * Differs from getDisplayName: rooms and desks use the type base name, day offices the raw
     * category instead of the context-resolved one, and event spaces a fixed untranslated label.
     */
    fun getName(context: Context): String {
        return when (resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                resource?.let { AssetUtils.getResourcesTypeBaseName(context, it) } ?: ""
            }

            ResourceItemType.HOT_DESK -> {
                resource?.let { AssetUtils.getResourcesTypeBaseName(context, it) } ?: ""
            }
            ResourceItemType.COWORKING -> {
                coworkingCentreAvailability?.centreName ?: ""
            }
            ResourceItemType.DAY_OFFICE -> {
                dayOfficeAvailability?.category ?: ""
            }
            ResourceItemType.EVENT_SPACE -> {
                "Event Space"
            }
        }
    }

    /**
     * Room and desk lists give their first URL, or null when the list is empty; event spaces
     * prefer the space's cover photo and fall back to the centre photo.
     */
    fun getPhotoUrl(): String? {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                meetingRoom?.photoUrls?.run {
                    if(this.isNotEmpty()) this.first() else null
                }
            }
            ResourceItemType.HOT_DESK -> {
                resource?.photoUrls?.run {
                    if(this.isNotEmpty()) this[0] else null
                }
            }
            ResourceItemType.COWORKING -> {
                coworkingCentreAvailability?.photoUrl
            }
            ResourceItemType.DAY_OFFICE -> {
                dayOfficeAvailability?.photoUrl
            }
            ResourceItemType.EVENT_SPACE -> {
                (eventSpace?.getCoverPhotoUrl() ?: centre?.photoUrl)
            }
        }
    }

    /**
     * HOT_DESK returns a new ArrayList filled from the resource's URLs, so changes to the result
     * do not touch the resource's list; an empty or missing list becomes emptyList().
     */
    fun getPhotoUrlList(): List<String>? {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                meetingRoom?.photoUrls
            }
            ResourceItemType.HOT_DESK -> {
                resource?.photoUrls?.run {
                    if(this.isNotEmpty()) {
                        ArrayList<String>().also {
                            resource?.photoUrls?.forEach {photoUrl ->
                                it.add(photoUrl)
                            }
                        }
                    } else emptyList()
                } ?: emptyList()
            }
            // These branches always return a one-element list. A missing photo gives a list
            // holding "" rather than an empty list, and EVENT_SPACE uses only the centre photo,
            // not the event space's cover.
            ResourceItemType.COWORKING -> {
                listOf(coworkingCentreAvailability?.photoUrl ?: "")
            }
            ResourceItemType.DAY_OFFICE -> {
                listOf(dayOfficeAvailability?.photoUrl ?: "")
            }
            ResourceItemType.EVENT_SPACE -> {
                listOf(centre?.photoUrl ?: "")
            }

        }
    }

    /**
     * Fixed values apply where no model carries a capacity: 1 for coworking and day office, 0 for
     * event spaces. Rooms and desks give 0 when their model is missing.
     */
    fun getCapacity(): Int {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                meetingRoom?.capacity ?: 0
            }
            ResourceItemType.HOT_DESK -> {
                resource?.capacity ?: 0
            }
            ResourceItemType.COWORKING -> {
                1
            }
            ResourceItemType.DAY_OFFICE -> {
                1
            }
            ResourceItemType.EVENT_SPACE -> {
                0
            }

        }
    }

    /**
     * Rooms, desks and coworking share one formatted string resource; when the capacity is
     * missing, the empty text is passed as the format argument instead of a number.
     */
    fun getSeatNumber(context: Context): String {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                 context.resources.getString(R.string.booking_num_of_seats_meeting_room, meetingRoom?.capacity ?: "")
            }
            ResourceItemType.HOT_DESK -> {
                context.resources.getString(R.string.booking_num_of_seats_meeting_room, resource?.capacity ?: "")
            }
            ResourceItemType.COWORKING -> {
                context.resources.getString(R.string.booking_num_of_seats_meeting_room, resource?.capacity ?: "")
            }
            ResourceItemType.DAY_OFFICE -> {
                dayOfficeAvailability?.getCategorySeatDesc(context) ?: ""
            }
            ResourceItemType.EVENT_SPACE -> {
               (eventSpace?.getEventSpaceCapacity(context) ?: "")
            }
        }
    }

    fun getResourceType(): ResourceItemType {
        return resourceItemType
    }

    /**
     * Returns 0 whenever no id is found. COWORKING runs a database lookup by centre code on each
     * call. DAY_OFFICE always returns 0, so centre and city lookups for day offices go through
     * getCentreCode instead.
     */
    fun getCentreId(): Int {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                resource?.centreId ?: 0
            }
            ResourceItemType.HOT_DESK -> {
                resource?.centreId ?: 0
            }
            ResourceItemType.COWORKING -> {
                coworkingCentreAvailability?.centreCode?.run {
                    val centre = TecDatabase.getInstance()?.getCentreByCentreCode(this)
                    centre?.centreId
                } ?: 0
            }
            ResourceItemType.DAY_OFFICE -> {
                0
            }
            ResourceItemType.EVENT_SPACE -> {
                centre?.centreId ?: 0
            }
        }
    }

    /**
     * Uses Locale.ENGLISH for callers without a locale, including the centreName property.
     */
    fun getCentreName(): String {
        return getCentreName(Locale.ENGLISH)
    }

    /**
     * The locale only reaches the id-based lookups. The coworking and day-office branches search
     * by centre code and ignore it, with day offices using the V2 lookup. An id of 0 from
     * getCentreId is still passed to the database.
     */
    fun getCentreName(locale: Locale): String {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                val centre = TecDatabase.getInstance()?.getCentreByCentreId(getCentreId(), locale)
                centre?.centreName ?: ""
            }
            ResourceItemType.HOT_DESK -> {
                val centre = TecDatabase.getInstance()?.getCentreByCentreId(getCentreId(), locale)
                centre?.centreName ?: ""
            }
            ResourceItemType.COWORKING -> {
                getCentreCode()?.let {
                    TecDatabase.getInstance()?.getCentreByCentreCode(it)?.centreName
                } ?: ""
            }
            ResourceItemType.DAY_OFFICE -> {
                getCentreCode()?.let {
                    TecDatabase.getInstance()?.getCentreByCentreCodeV2(it)?.centreName
                } ?: ""
            }
            ResourceItemType.EVENT_SPACE -> {
                val centre = TecDatabase.getInstance()?.getCentreByCentreId(getCentreId(), locale)
                centre?.centreName ?: ""
            }
        }
    }

    /**
     * Rooms, desks and event spaces take the stored centre's id and read the code back from the
     * database, so they return null when centre is unset or the lookup finds nothing.
     * Availability-based types carry the code directly.
     */
    fun getCentreCode(): String? {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                centre?.run {
                    TecDatabase.getInstance()?.getCentreByCentreId(centreId)?.centreCode
                }
            }
            ResourceItemType.HOT_DESK -> {
                centre?.run {
                    TecDatabase.getInstance()?.getCentreByCentreId(centreId)?.centreCode
                }
            }
            ResourceItemType.COWORKING -> {
                coworkingCentreAvailability?.centreCode
            }
            ResourceItemType.DAY_OFFICE -> {
                dayOfficeAvailability?.centreCode
            }
            ResourceItemType.EVENT_SPACE -> {
                centre?.run {
                    TecDatabase.getInstance()?.getCentreByCentreId(centreId)?.centreCode
                }
            }
        }
    }

    /**
     * Id-based types resolve centre id to centre, then city id to city name, costing two database
     * reads per call. DAY_OFFICE goes from centre code to centre (V2), then city code to city
     * (V2). A missing result at any step yields "".
     */
    fun getCityName(): String {
        return when(resourceItemType) {
            ResourceItemType.MEETING_ROOM -> {
                TecDatabase.getInstance()?.getCentreByCentreId(getCentreId())?.let {
                    TecDatabase.getInstance()?.getCityByCityId(it.cityId)?.name
                } ?: ""
            }
            ResourceItemType.HOT_DESK -> {
                TecDatabase.getInstance()?.getCentreByCentreId(getCentreId())?.let {
                    TecDatabase.getInstance()?.getCityByCityId(it.cityId)?.name
                } ?: ""
            }
            ResourceItemType.COWORKING -> {
                TecDatabase.getInstance()?.getCentreByCentreId(getCentreId())?.let {
                    TecDatabase.getInstance()?.getCityByCityId(it.cityId)?.name
                } ?: ""
            }
            ResourceItemType.DAY_OFFICE -> {
                getCentreCode()?.let {
                    TecDatabase.getInstance()?.getCentreByCentreCodeV2(it)?.cityCode
                }?.let { cityCode ->
                    TecDatabase.getInstance()?.getCityByCityCodeV2(cityCode)
                }?.name ?: ""
            }
            ResourceItemType.EVENT_SPACE -> {
                TecDatabase.getInstance()?.getCentreByCentreId(getCentreId())?.let {
                    TecDatabase.getInstance()?.getCityByCityId(it.cityId)?.name
                } ?: ""
            }
        }
    }

    /**
     * Only COWORKING items report a real status; every other type, and a coworking item without
     * availability data, reports UNAVAILABLE.
     */
    fun getCoworkingCentreStatus() : CoworkingCentreStatus {
        return when(resourceItemType) {
            ResourceItemType.COWORKING -> {
                coworkingCentreAvailability?.coworkingCentreStatus ?: CoworkingCentreStatus.UNAVAILABLE
            }
            else -> {
                CoworkingCentreStatus.UNAVAILABLE
            }
        }

    }

    /**
     * Naming the companion CREATOR gives ResourceItem the static CREATOR field that Android reads
     * when recreating instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ResourceItem> {
        override fun createFromParcel(parcel: Parcel): ResourceItem {
            return ResourceItem(parcel)
        }

        /**
         * Slots start as null and are filled when a typed array is read from a parcel.
         */
        override fun newArray(size: Int): Array<ResourceItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Written to parcels by name through writeSerializable, so the constant names are part of the
     * parcel format.
     */
    enum class ResourceItemType {
        MEETING_ROOM, HOT_DESK, COWORKING, DAY_OFFICE, EVENT_SPACE
    }

    /**
     * UNAVAILABLE doubles as the fallback in getCoworkingCentreStatus whenever no real status
     * exists.
     */
    enum class CoworkingCentreStatus {
        AVAILABLE, WALKIN_ONLY, UNAVAILABLE
    }

}
