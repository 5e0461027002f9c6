/*
 * Caches the app's users, places, bookable rooms and resources, event spaces, events, reservations
 * and industries in a local Realm database named tec.realm, and gives callers detached copies.
 * Building the object sets the process-wide default Realm configuration, and every method then
 * reaches the database through Realm.getDefaultInstance(), which returns the same cached instance
 * on one thread, so a beginTransaction and the later commitTransaction act on the same Realm.
 * Saves upsert rows by primary key. Some domain models (User, CentreGroup, EventSpace,
 * EventReservation, Industry) are converted to DB classes on save and wrapped back on read, while
 * the plain Realm classes are stored as they are. Reads run inside a begin/commit pair and return
 * unmanaged copies. Methods that combine lookups call the other lookups before opening their own
 * transaction, because Realm refuses a nested one.
 */
package com.rentetia.tec.db

import android.util.Log
import com.rentetia.tec.model.CentreGroup
import com.rentetia.tec.model.EventReservation
import com.rentetia.tec.model.EventSpace
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.User
import com.rentetia.tec.model.db.Building
import com.rentetia.tec.model.db.Centre
import com.rentetia.tec.model.db.CentreV2
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.CityV2
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.model.db.CountryV2
import com.rentetia.tec.model.db.DBCentreGroup
import com.rentetia.tec.model.db.DBEventReservation
import com.rentetia.tec.model.db.DBEventSpace
import com.rentetia.tec.model.db.DBIndustry
import com.rentetia.tec.model.db.DBUser
import com.rentetia.tec.model.db.Event
import com.rentetia.tec.model.db.GeneralAddress
import com.rentetia.tec.model.db.MeetingRoom
import com.rentetia.tec.model.db.Resource
import io.realm.Case
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import java.util.Locale

class TecDatabase {

    /**
     * Version handed to the configuration builder below; Realm compares it with the version
     * recorded in an existing tec.realm file when it opens that file.
     */
    private val SCHEMA_VERSION: Long = 14L
    private val realmConfiguration: RealmConfiguration

    init {
        // With deleteRealmIfMigrationNeeded, a stored schema that no longer matches can be dropped
        // so the file starts empty, and every cached table then has to be filled again by the save
        // methods. allowWritesOnUiThread lets the begin/commit pairs below run when called from
        // the main thread, which matters because even the read methods here open write
        // transactions.
        realmConfiguration = RealmConfiguration.Builder()
            .name("tec.realm")
            .schemaVersion(SCHEMA_VERSION)
            .deleteRealmIfMigrationNeeded()
            .migration(RealmMigrations())
            .allowWritesOnUiThread(true)
            .build()
        // getRealmInstance relies on this default, so a TecDatabase must exist (normally through
        // getInstance) before any method here asks for the default instance.
        Realm.setDefaultConfiguration(realmConfiguration)
    }

    /**
     * Repeated calls on one thread return the same cached Realm, which is why each method can call
     * this once to begin a transaction, again to query and copy, and again to commit, and still
     * work on a single instance.
     */
    fun getRealmInstance(): Realm {
        return Realm.getDefaultInstance()
    }

    fun saveUser(user: User) {
        // The User is converted to its DBUser form, and copyToRealmOrUpdate replaces any stored
        // row with the same primary key or inserts a new one. executeTransaction commits on
        // success and cancels the transaction if the block throws.
        getRealmInstance().executeTransaction { realm -> realm.copyToRealmOrUpdate(user.toDBUser()) }
    }

    fun getUsersList(): ArrayList<User> {
        // Read pattern used throughout: the query runs inside begin/commit, and copyFromRealm
        // detaches the results into unmanaged objects, so the returned list stays usable after the
        // commit and edits to it are not written back.
        getRealmInstance().beginTransaction()
        val users = getRealmInstance().where(DBUser::class.java).findAll()
        val arrayList = ArrayList<User>()
        // Each detached DBUser is wrapped in the User model before it is returned.
        getRealmInstance().copyFromRealm(users).forEach { u ->
            arrayList.add(User(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getUserByUserId(userId: String): User? {
        getRealmInstance().beginTransaction()
        // Returns null when no row has this userId; otherwise the first match is wrapped in a User
        // before the commit.
        val u = getRealmInstance().where(DBUser::class.java)
            .equalTo("userId", userId)
            .findFirst()
        val user = u?.let {
            User(it)
        }
        getRealmInstance().commitTransaction()
        return user
    }

    fun deleteAllCities() {
        // Removes every City row; callers pair this with saveCitiesList when the stored set has to
        // match the new one exactly.
        getRealmInstance().executeTransaction { realm ->
            realm.delete(City::class.java)
        }
    }

    fun saveCitiesList(citiesList: List<City>) {
        getRealmInstance().executeTransaction { realm ->
            for (c in citiesList) {
                // This upsert by primary key never removes cities that are missing from the list,
                // so on its own it only adds or overwrites.
                realm.copyToRealmOrUpdate(c)
            }
        }
    }

    /** getCitiesList(), for callers that read it as a property. */
    val citiesList: ArrayList<City>
        /**
         * The JvmName keeps this property getter from taking the JVM name getCitiesList, which the
         * function below already uses; the same renaming is applied to each list property in this
         * class.
         */
        @JvmName("citiesListProperty") get() = getCitiesList()
    fun getCitiesList(): ArrayList<City> {
        getRealmInstance().beginTransaction()
        val cities = getRealmInstance().where(City::class.java).findAll()
        val arrayList = ArrayList<City>()
        getRealmInstance().copyFromRealm(cities).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getCityByCityId(cityId: Int): City? {
        getRealmInstance().beginTransaction()
        // cityId is matched exactly and only the first match is kept; the copy is detached before
        // the commit.
        val u = getRealmInstance().where(City::class.java)
            .equalTo("cityId", cityId)
            .findFirst()
        val city = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return city
    }

    fun getCityByCityCode(cityCode: String): City? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(City::class.java)
            .equalTo("code", cityCode)
            .findFirst()
        val city = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return city
    }

    fun getCityByCitySlug(citySlug: String): City? {
        getRealmInstance().beginTransaction()
        // The slug is reduced to a bare name before a case-insensitive match on name: "dubai-city"
        // loses "-city" to give "dubai", which matches a stored name "Dubai". Any remaining
        // hyphens are removed entirely, not turned into spaces.
        val updatedCitySlug = citySlug.replace("-city", "").replace("-", "")
        val u = getRealmInstance().where(City::class.java)
            .equalTo("name", updatedCitySlug, Case.INSENSITIVE)
            .findFirst()
        val city = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return city
    }

    private fun deleteAllCentresV2() {
        // All three V2 tables are cleared in one transaction; the only caller is
        // saveCentresV2List.
        getRealmInstance().executeTransaction { realm ->
            realm.delete(CentreV2::class.java)
            realm.delete(CityV2::class.java)
            realm.delete(CountryV2::class.java)
        }
    }

    //V2 centres, cities and countries
    /** getCitiesListV2(), for callers that read it as a property. */
    val citiesListV2: ArrayList<CityV2>
        @JvmName("citiesListV2Property") get() = getCitiesListV2()
    fun getCitiesListV2(): ArrayList<CityV2> {
        getRealmInstance().beginTransaction()
        val cities = getRealmInstance().where(CityV2::class.java).findAll()
        val arrayList = ArrayList<CityV2>()
        getRealmInstance().copyFromRealm(cities).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun saveCentresV2List(
        countryList: List<CountryV2>,
        cityList: List<CityV2>,
        centreList: List<CentreV2>
    ) {
        // The clearing commits in its own transaction before the inserts begin, so between the two
        // the V2 tables are empty, and if the insert block throws they stay empty.
        deleteAllCentresV2()
        // Countries, then cities, then centres are upserted inside one transaction, so all three
        // lists land together or not at all.
        getRealmInstance().executeTransaction { realm ->
            for (c in countryList) {
                realm.copyToRealmOrUpdate(c)
            }
            for (c in cityList) {
                realm.copyToRealmOrUpdate(c)
            }
            for (c in centreList) {
                realm.copyToRealmOrUpdate(c)
            }
        }
    }

    /** getCentreV2List(), for callers that read it as a property. */
    val centreV2List: List<CentreV2>
        @JvmName("centreV2ListProperty") get() = getCentreV2List()
    fun getCentreV2List(): List<CentreV2> {
        getRealmInstance().beginTransaction()
        val cities = getRealmInstance().where(CentreV2::class.java).findAll()
        val arrayList = ArrayList<CentreV2>()
        getRealmInstance().copyFromRealm(cities).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getCentreV2ByCityCode(cityCode: String): List<CentreV2> {
        getRealmInstance().beginTransaction()
        // cityCode must match exactly; every CentreV2 carrying that code is returned, in Realm's
        // result order.
        val cities = getRealmInstance().where(CentreV2::class.java)
            .equalTo("cityCode", cityCode)
            .findAll()
        val arrayList = ArrayList<CentreV2>()
        getRealmInstance().copyFromRealm(cities).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getCentreByCentreCodeV2(centreCode: String): CentreV2? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(CentreV2::class.java)
            .equalTo("centreCode", centreCode)
            .findFirst()
        val centre = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return centre
    }

    fun getCityByCityCodeV2(cityCode: String): CityV2? {
        getRealmInstance().beginTransaction()
        // Takes the first CityV2 whose cityCode matches, detached from Realm; null when there is
        // none.
        val u = getRealmInstance().where(CityV2::class.java)
            .equalTo("cityCode", cityCode)
            .findFirst()
        val centre = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return centre
    }

    fun getCountryByCountryCodeV2(countryCode: String): CountryV2? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(CountryV2::class.java)
            .equalTo("countryCode", countryCode)
            .findFirst()
        val country = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return country
    }

    //Centres
    fun deleteAllCentres() {
        // Removes every Centre row; saveCentresList only upserts, so this is the step that drops
        // centres no longer supplied.
        getRealmInstance().executeTransaction { realm ->
            realm.delete(Centre::class.java)
        }
    }

    fun saveCentresList(centreList: List<Centre>) {
        getRealmInstance().executeTransaction { realm ->
            for (c in centreList) {
                realm.copyToRealmOrUpdate(c)
            }
        }
    }

    /** getCentresList(), for callers that read it as a property. */
    val centresList: ArrayList<Centre>
        @JvmName("centresListProperty") get() = getCentresList()
    fun getCentresList(): ArrayList<Centre> {
        getRealmInstance().beginTransaction()
        val centres = getRealmInstance().where(Centre::class.java).findAll()
        val arrayList = ArrayList<Centre>()
        getRealmInstance().copyFromRealm(centres).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    @JvmOverloads
    fun getCentreByCentreId(centreId: Int, locale: Locale = Locale.ENGLISH): Centre? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(Centre::class.java)
            .equalTo("centreId", centreId)
            .findFirst()

        val centre = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        // The commit has to come before getActiveCentreGroupByNewCentreCode, which opens its own
        // transaction; beginning a second one on the same Realm would throw.
        getRealmInstance().commitTransaction()
        if (centre?.newCentreCode != null) {
            val centreGroup = getActiveCentreGroupByNewCentreCode(centre.newCentreCode!!)
            // The stored name is replaced only when the group's display name for this locale is
            // neither null nor blank; otherwise the centre keeps the name read from the table.
            if (centreGroup?.getDisplayName(locale).isNullOrBlank().not()) {
                centre?.name = centreGroup?.getDisplayName(locale)
            }

            // The street always comes from displayAddress_2. A localised address is filled only
            // for a non-English locale: Locale.ENGLISH leaves localized null, while a French
            // locale asks the group for its localised address. Coordinates become strings, or null
            // when the group has none.
            val address = GeneralAddress().apply {
                this.street = centreGroup?.displayAddress_2
                this.localized =
                    if (locale != Locale.ENGLISH) centreGroup?.getLocalisedAddress(locale) else null
                this.latitude = centreGroup?.mapboxCoordinates?.latitude?.toString()
                this.longitude = centreGroup?.mapboxCoordinates?.longitude?.toString()
            }
            // Keep the stored address unless the group provides one
            if (centreGroup?.displayAddress_2.isNullOrBlank().not()) {
                // Only the detached copy changes; the Centre row in the database keeps its own
                // address.
                centre?.address = address
            }
        }
        return centre
    }

    fun getCentreByCentreCode(centreCode: String): Centre? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(Centre::class.java)
            .equalTo("code", centreCode)
            .findFirst()
        val centre = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return centre
    }

    fun getCentreByNewCentreCode(centreCode: String): Centre? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(Centre::class.java)
            .equalTo("newCentreCode", centreCode)
            .findFirst()
        val centre = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return centre
    }

    fun deleteAllCentreGroups() {
        getRealmInstance().executeTransaction { realm ->
            realm.delete(DBCentreGroup::class.java)
        }
    }

    fun saveCentreGroupsList(centreGroupList: List<CentreGroup>) {
        // Each CentreGroup model is converted to its DB form before the upsert by primary key.
        getRealmInstance().executeTransaction { realm ->
            for (c in centreGroupList) {
                realm.copyToRealmOrUpdate(c.toDBCentreGroup())
            }
        }
    }

    fun getCentreGroupsList(): ArrayList<CentreGroup> {
        getRealmInstance().beginTransaction()
        val centreGroups = getRealmInstance().where(DBCentreGroup::class.java).findAll()
        val arrayList = ArrayList<CentreGroup>()
        getRealmInstance().copyFromRealm(centreGroups).forEach { u ->
            arrayList.add(CentreGroup(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getCentreGroupByCity(cityName: String): List<CentreGroup> {
        getRealmInstance().beginTransaction()
        // The city name is lowercased and its spaces become hyphens, and both slug forms are
        // accepted: "New York" matches citySlug "new-york" or "new-york-city".
        val updatedCity = cityName.lowercase(Locale.ROOT).replace(" ", "-")
        val centreGroups = getRealmInstance().where(DBCentreGroup::class.java)
            .equalTo("citySlug", updatedCity)
            .or()
            .equalTo("citySlug", "$updatedCity-city")
            .findAll()

        val arrayList = ArrayList<CentreGroup>()
        getRealmInstance().copyFromRealm(centreGroups).forEach { u ->
            arrayList.add(CentreGroup(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    /**
     * Same city slug match as getCentreGroupByCity, ANDed with a status of Public, Internal or
     * Private; the groups keep the two OR chains apart so neither status nor slug alternatives
     * leak into the other condition.
     */
    private fun getActiveCentreGroupByCity(cityName: String): List<CentreGroup> {
        getRealmInstance().beginTransaction()
        val updatedCity = cityName.lowercase(Locale.ROOT).replace(" ", "-")
        val centreGroups = getRealmInstance().where(DBCentreGroup::class.java)
            .beginGroup()
            .equalTo("citySlug", updatedCity)
            .or()
            .equalTo("citySlug", "$updatedCity-city")
            .endGroup()
            .and()
            .beginGroup()
            .equalTo("status", "Public")
            .or()
            .equalTo("status", "Internal")
            .or()
            .equalTo("status", "Private")
            .endGroup()
            .findAll()

        val arrayList = ArrayList<CentreGroup>()
        getRealmInstance().copyFromRealm(centreGroups).forEach { u ->
            arrayList.add(CentreGroup(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getCentreGroupBySlug(centreSlug: String): CentreGroup? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(DBCentreGroup::class.java)
            .equalTo("slug", centreSlug)
            .findFirst()
        val centreGroup = u?.let {
            CentreGroup(it)
        }
        getRealmInstance().commitTransaction()
        return centreGroup
    }

    fun getCentreGroupByNewCentreCode(newCentreCode: String): CentreGroup? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(DBCentreGroup::class.java)
            .contains("newCentreCodesForMtCore", newCentreCode)
            .findFirst()
        val centreGroup = u?.let {
            CentreGroup(it)
        }
        getRealmInstance().commitTransaction()
        return centreGroup
    }

    fun getCentreGroupByOldCentreCode(centreCode: String): CentreGroup? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(DBCentreGroup::class.java)
            .contains("tecTacCodeMappingForMtCore", centreCode)
            .findFirst()
        val centreGroup = u?.let {
            CentreGroup(it)
        }
        getRealmInstance().commitTransaction()
        return centreGroup
    }

    fun getActiveCentreGroupByNewCentreCode(newCentreCode: String): CentreGroup? {
        getRealmInstance().beginTransaction()
        // Same substring match as getCentreGroupByNewCentreCode, further restricted to groups
        // whose status is Public, Internal or Private.
        val u = getRealmInstance().where(DBCentreGroup::class.java)
            .contains("newCentreCodesForMtCore", newCentreCode)
            .and()
            .beginGroup()
            .equalTo("status", "Public")
            .or()
            .equalTo("status", "Internal")
            .or()
            .equalTo("status", "Private")
            .endGroup()
            .findFirst()
        val centreGroup = u?.let {
            CentreGroup(it)
        }
        getRealmInstance().commitTransaction()
        return centreGroup
    }

    @JvmOverloads
    fun getCentresByCityId(cityId: Int, locale: Locale = Locale.ENGLISH): ArrayList<Centre> {
        //getting city by id to get city name
        val cityPost = getCityByCityId(cityId) ?: return arrayListOf()

        //getting all TEC Centers based on city name.
        val cityName = cityPost.name ?: ""

        val centerGroupList = getActiveCentreGroupByCity(cityName)

        getRealmInstance().beginTransaction()

        //getting all centers based on city id.
        val centres = getRealmInstance().where(Centre::class.java)
            .equalTo("cityId", cityId)
            .equalTo("isActive", true)
            .findAll()

        //prepare Map to get active and inactive centers based on city name.
        val centreCodeList = LinkedHashMap<String, CentreGroup>()
        // Maps each centre code of each active group to that group; when two groups list the same
        // code, the group that comes later in the list wins the entry.
        centerGroupList.forEach { centerGroup ->
            centerGroup.centreCodeList?.forEach { centerCode ->
                centreCodeList[centerCode] = centerGroup
            }
        }

        val arrayList = ArrayList<Centre>()
        getRealmInstance().copyFromRealm(centres).forEach { u ->
            //Filter out only active centers base on status and data base on city name.
            val containsActiveAndInActiveTecCenter =
                centreCodeList.values.any { it.centreCodeStringList?.contains(u.newCentreCode.toString(), ignoreCase = true) == true }

            if (containsActiveAndInActiveTecCenter && u.isActive) {
                //get centre group by centre code.
                val centreGroup = centreCodeList[u.newCentreCode]
                u.name = centreGroup?.getDisplayName(locale).toString()
                u.address = GeneralAddress().apply {
                    this.street = centreGroup?.displayAddress_2
                    // As in getCentreByCentreId, Locale.ENGLISH leaves localized null; any other
                    // locale takes the group's display address for that locale.
                    this.localized = if (locale != Locale.ENGLISH) {
                        centreGroup?.getDisplayAddress(locale)
                    } else null
                    this.latitude = centreGroup?.mapboxCoordinates?.latitude?.toString()
                    this.longitude = centreGroup?.mapboxCoordinates?.longitude?.toString()
                }
                u.centreGroupSlug = centreGroup?.slug

                //check the slug code is already exists. If not exists add to centres list.
                if (arrayList.map { it.centreGroupSlug }.contains(centreGroup?.slug).not()) {
                    arrayList.add(u)
                }
            }
        }
        // The commit follows the copy and the edits, and the edits change only the detached
        // centres, never the stored rows.
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun deleteAllBuildings() {
        getRealmInstance().executeTransaction { realm ->
            realm.delete(Building::class.java)
        }
    }

    fun saveBuildingsList(buildingList: List<Building>) {
        getRealmInstance().executeTransaction { realm ->
            for (b in buildingList) {
                // Upserts each building by primary key; rows missing from the list stay until
                // deleteAllBuildings runs.
                realm.copyToRealmOrUpdate(b)
            }
        }
    }

    /** getBuildingList(), for callers that read it as a property. */
    val buildingList: ArrayList<Building>
        @JvmName("buildingListProperty") get() = getBuildingList()
    fun getBuildingList(): ArrayList<Building> {
        getRealmInstance().beginTransaction()
        val building = getRealmInstance().where(Building::class.java).findAll()
        val arrayList = ArrayList<Building>()
        getRealmInstance().copyFromRealm(building).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getBuildingByBuildingId(buildingId: Int): Building? {
        getRealmInstance().beginTransaction()
        // Takes the first Building with this buildingId and detaches it; null when there is none.
        val u = getRealmInstance().where(Building::class.java)
            .equalTo("buildingId", buildingId)
            .findFirst()
        val building = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return building
    }

    //Function to get EventSpace List
    fun saveEventSpaceList(eventSpaceList: List<EventSpace>) {
        getRealmInstance().executeTransaction { realm ->
            realm.delete(DBEventSpace::class.java)
            eventSpaceList.forEach { eventSpace ->
                val dbEventSpace = eventSpace.toDBEventSpace()
                realm.copyToRealmOrUpdate(dbEventSpace)
            }
        }
    }

    /** getEventSpaceList(), for callers that read it as a property. */
    val eventSpaceList: ArrayList<EventSpace>
        @JvmName("eventSpaceListProperty") get() = getEventSpaceList()
    fun getEventSpaceList(): ArrayList<EventSpace> {
        getRealmInstance().beginTransaction()
        val eventSpace = getRealmInstance().where(DBEventSpace::class.java).findAll()
        val arrayList = ArrayList<EventSpace>()
        getRealmInstance().copyFromRealm(eventSpace).forEach { u ->
            arrayList.add(EventSpace(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    /** getEventSpaceCentreList(), for callers that read it as a property. */
    val eventSpaceCentreList: ArrayList<EventSpace>
        @JvmName("eventSpaceCentreListProperty") get() = getEventSpaceCentreList()
    fun getEventSpaceCentreList(): ArrayList<EventSpace> {
        getRealmInstance().beginTransaction()
        val eventSpace =
            getRealmInstance().where(DBEventSpace::class.java).distinct("cityId").findAll()
        val arrayList = ArrayList<EventSpace>()
        getRealmInstance().copyFromRealm(eventSpace).forEach { u ->
            arrayList.add(EventSpace(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getEventSpaceByCityId(cityId: Int): ArrayList<EventSpace> {
        getRealmInstance().beginTransaction()
        // Every event space whose cityId matches, each wrapped in the EventSpace model.
        val centres = getRealmInstance().where(DBEventSpace::class.java)
            .equalTo("cityId", cityId)
            .findAll()
        val arrayList = ArrayList<EventSpace>()
        getRealmInstance().copyFromRealm(centres).forEach { u ->
            arrayList.add(EventSpace(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getEventSpaceByCentreId(centerId: Int): EventSpace? {
        getRealmInstance().beginTransaction()
        // Returns the first event space for this centre, or null; further event spaces for the
        // same centre are not returned.
        val u = getRealmInstance().where(DBEventSpace::class.java)
            .equalTo("centreId", centerId)
            .findFirst()
        val eventSpace = u?.let {
            EventSpace(it)
        }
        getRealmInstance().commitTransaction()
        return eventSpace
    }

    fun getEventSpaceByEventSpaceId(eventSpaceId: String): EventSpace? {
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(DBEventSpace::class.java)
            .equalTo("itemId", eventSpaceId)
            .findFirst()
        val eventSpace = u?.let {
            EventSpace(it)
        }
        getRealmInstance().commitTransaction()
        return eventSpace
    }

    fun saveMeetingRoomList(meetingRoomList: List<MeetingRoom>) {
        getRealmInstance().executeTransaction { realm ->
            for (m in meetingRoomList) {
                realm.copyToRealmOrUpdate(m)
            }
        }
    }

    /** getMeetingRoomList(), for callers that read it as a property. */
    val meetingRoomList: ArrayList<MeetingRoom>
        @JvmName("meetingRoomListProperty") get() = getMeetingRoomList()
    fun getMeetingRoomList(): ArrayList<MeetingRoom> {
        getRealmInstance().beginTransaction()
        val meeting = getRealmInstance().where(MeetingRoom::class.java).findAll()
        // map { it } copies the detached rooms into a list that toCollection turns into an
        // ArrayList; also runs the commit after that list is built and still returns the list.
        return getRealmInstance().copyFromRealm(meeting).map { it }
            .toCollection(arrayListOf())
            .also { getRealmInstance().commitTransaction() }
    }

    fun getMeetingRoomByCentreCode(
        centreCode: String,
        isVCBooking: Boolean
    ): ArrayList<MeetingRoom> {
        // Only bookable rooms at the centre are returned, sorted by roomName; a video-conference
        // booking also requires hasVideoConference.
        getRealmInstance().beginTransaction()
        val meeting: RealmResults<MeetingRoom>
        if (isVCBooking) {
            meeting = getRealmInstance().where(MeetingRoom::class.java)
                .equalTo("centreCode", centreCode)
                .equalTo("hasVideoConference", true)
                .equalTo("isBookable", true)
                .sort("roomName")
                .findAll()
        } else {
            meeting = getRealmInstance().where(MeetingRoom::class.java)
                .equalTo("centreCode", centreCode)
                .equalTo("isBookable", true)
                .sort("roomName")
                .findAll()
        }

        val arrayList = ArrayList<MeetingRoom>()
        getRealmInstance().copyFromRealm(meeting).forEach { u ->
            arrayList.add(u)
        }

        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getMeetingRoomByRoomCode(roomCode: String): MeetingRoom? {
        getRealmInstance().beginTransaction()
        val m = getRealmInstance().where(MeetingRoom::class.java)
            .equalTo("roomCode", roomCode)
            .findFirst()
        val meetingRoom = m?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return meetingRoom
    }

    fun deleteAllMeetingRooms() {
        getRealmInstance().executeTransaction {
            // Removes every MeetingRoom row in one transaction.
            it.delete(MeetingRoom::class.java)
        }
    }

    fun deleteAllResources() {
        getRealmInstance().executeTransaction { realm ->
            realm.delete(Resource::class.java)
        }
    }

    /**
     * Stores Resource rows by upserting each by primary key; deleteAllResources is the step that
     * clears them.
     */
    fun saveHotDesksList(resourceList: List<Resource>) {
        getRealmInstance().executeTransaction { realm ->
            for (r in resourceList) {
                realm.copyToRealmOrUpdate(r)
            }
        }
    }

    /** getResourcesList(), for callers that read it as a property. */
    val resourcesList: ArrayList<Resource>
        @JvmName("resourcesListProperty") get() = getResourcesList()
    fun getResourcesList(): ArrayList<Resource> {
        getRealmInstance().beginTransaction()
        val resources = getRealmInstance().where(Resource::class.java).findAll()
        return getRealmInstance().copyFromRealm(resources).map { it }
            .toCollection(arrayListOf())
            .also { getRealmInstance().commitTransaction() }
    }

    fun getResourceByResourceId(resourceId: Int): Resource? {
        // Takes the first Resource with this resourceId and detaches it; null when there is none.
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(Resource::class.java)
            .equalTo("resourceId", resourceId)
            .findFirst()
        val resource = u?.let {
            getRealmInstance().copyFromRealm(it)
        }
        getRealmInstance().commitTransaction()
        return resource
    }

    @JvmOverloads
    fun getResourcesByCentreId(
        centreId: Int,
        resourceTypeId: Int,
        isVCBooking: Boolean = false
    ): ArrayList<Resource> {
        // Filters by centre and resource type, sorted by name, with no bookable condition;
        // isVCBooking defaults to false, and @JvmOverloads gives Java callers the two-argument
        // form.
        getRealmInstance().beginTransaction()
        val resources: RealmResults<Resource>
        if (isVCBooking) {
            resources = getRealmInstance().where(Resource::class.java)
                .equalTo("centreId", centreId)
                .equalTo("resourceTypeId", resourceTypeId)
                .equalTo("hasVideoConference", true)
                .sort("name")
                .findAll()
        } else {
            resources = getRealmInstance().where(Resource::class.java)
                .equalTo("centreId", centreId)
                .equalTo("resourceTypeId", resourceTypeId)
                .sort("name")
                .findAll()
        }

        return getRealmInstance().copyFromRealm(resources).map { it }
            .toCollection(arrayListOf())
            .also { getRealmInstance().commitTransaction() }
    }

    fun getResourcesByCentreCode(
        centreCode: String,
        resourceTypeId: Int,
        isVCBooking: Boolean
    ): ArrayList<Resource> {
        // The centre code is first resolved to a centreId through the Centre table; that lookup
        // commits its own transaction before this method opens one.
        val centreId = getCentreByCentreCode(centreCode)?.centreId

        Log.d("getResources", "getResourcesByCentreCode: $centreCode -> $centreId")

        // An unknown centre code returns an empty list without opening a transaction; otherwise
        // the query matches getResourcesByCentreId.
        if (centreId != null) {
            getRealmInstance().beginTransaction()

            val resources: RealmResults<Resource>

            if (isVCBooking) {
                resources = getRealmInstance().where(Resource::class.java)
                    .equalTo("centreId", centreId)
                    .equalTo("resourceTypeId", resourceTypeId)
                    .equalTo("hasVideoConference", true)
                    .sort("name")
                    .findAll()
            } else {
                resources = getRealmInstance().where(Resource::class.java)
                    .equalTo("centreId", centreId)
                    .equalTo("resourceTypeId", resourceTypeId)
                    .sort("name")
                    .findAll()
            }

            return getRealmInstance().copyFromRealm(resources).map { it }
                .toCollection(arrayListOf())
                .also { getRealmInstance().commitTransaction() }
        } else return arrayListOf()
    }

    //Functions to get countries details
    fun deleteAllCountries() {
        // Removes every Country row; saveCountriesList upserts and removes nothing.
        getRealmInstance().executeTransaction { realm ->
            realm.delete(Country::class.java)
        }
    }

    fun saveCountriesList(countriesList: List<Country>) {
        getRealmInstance().executeTransaction { realm ->
            for (c in countriesList) {
                realm.copyToRealmOrUpdate(c)
            }
        }
    }

    /** getCountriesList(), for callers that read it as a property. */
    val countriesList: ArrayList<Country>
        @JvmName("countriesListProperty") get() = getCountriesList()
    fun getCountriesList(): ArrayList<Country> {
        getRealmInstance().beginTransaction()
        val country = getRealmInstance().where(Country::class.java).findAll()
        val arrayList = ArrayList<Country>()
        getRealmInstance().copyFromRealm(country).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getCountryByCountryId(countryId: Int): Country {
        Log.d(javaClass.name, " currentCity: currencyCode: $countryId")
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(Country::class.java)
            .equalTo("countryId", countryId)
            .findFirst()
        // Never returns null: when no country has this id, a newly constructed Country is returned
        // instead.
        val country = u?.let {
            getRealmInstance().copyFromRealm(it)
        } ?: Country()
        getRealmInstance().commitTransaction()
        return country
    }

    fun getCountryByCountryCode(countryCode: String): Country {
        Log.d(javaClass.name, " currentCity: currencyCode: $countryCode")
        getRealmInstance().beginTransaction()
        val u = getRealmInstance().where(Country::class.java)
            .equalTo("code", countryCode)
            .findFirst()
        // Same fallback as getCountryByCountryId: an unmatched code gives a new Country rather
        // than null.
        val country = u?.let {
            getRealmInstance().copyFromRealm(it)
        } ?: Country()
        getRealmInstance().commitTransaction()
        return country
    }

    //Function to get events
    fun saveEventsList(eventList: List<Event>) {
        // Upserts each event by primary key; no event rows are removed here.
        getRealmInstance().executeTransaction { realm ->
            for (b in eventList) {
                realm.copyToRealmOrUpdate(b)
            }
        }
    }

    private fun getEventList(): ArrayList<Event> {
        getRealmInstance().beginTransaction()
        val event = getRealmInstance().where(Event::class.java).findAll()
        val arrayList = ArrayList<Event>()
        getRealmInstance().copyFromRealm(event).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    private fun getEventListById(cityId: Int): ArrayList<Event> {
        getRealmInstance().beginTransaction()
        val events = getRealmInstance().where(Event::class.java)
            .equalTo("cityId", cityId)
            .findAll()
        val arrayList = ArrayList<Event>()
        getRealmInstance().copyFromRealm(events).forEach { u ->
            arrayList.add(u)
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getEventList(cityId: Int): ArrayList<Event> {
        // A positive cityId filters events by city; zero or a negative id returns every stored
        // event.
        return if (cityId > 0) {
            getEventListById(cityId)
        } else {
            getEventList()
        }
    }

    fun getEventByEventId(eventId: String): Event? {
        getRealmInstance().beginTransaction()
        val event =
            getRealmInstance().where(Event::class.java).equalTo("eventId", eventId).findFirst()
        getRealmInstance().commitTransaction()
        return event
    }

    fun getEventsByEventId(eventId: String): List<Event> {
        val list = ArrayList<Event>()
        getRealmInstance().beginTransaction()
        // Every event sharing this eventId is returned as a detached copy; an unknown id gives an
        // empty list.
        val results: RealmResults<Event> = getRealmInstance().where(Event::class.java)
            .equalTo("eventId", eventId)
            .findAll()
        getRealmInstance().copyFromRealm(results).forEach { list.add(it) }
        getRealmInstance().commitTransaction()
        return list
    }

    //Functions to get event reservation list
    fun saveEventReservationList(eventReservationList: List<EventReservation>) {
        getRealmInstance().executeTransaction { realm ->
            eventReservationList.forEach { eventReservation ->
                val dbEventReservation = eventReservation.toDBEventreservation()
                realm.copyToRealmOrUpdate(dbEventReservation)
            }
        }
    }

    fun getEventReservationList(): ArrayList<EventReservation> {
        getRealmInstance().beginTransaction()
        val eventReservationList = getRealmInstance().where(DBEventReservation::class.java).findAll()
        val arrayList = ArrayList<EventReservation>()
        getRealmInstance().copyFromRealm(eventReservationList).forEach { u ->
            arrayList.add(EventReservation(u))
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    fun getEventReservationListByEventId(eventId: String): ArrayList<EventReservation> {
        getRealmInstance().beginTransaction()
        // Loads every reservation and filters in memory by the nested event's eventId;
        // reservations with no event are never included.
        val eventReservationList =
            getRealmInstance().where(DBEventReservation::class.java).findAll()
        val arrayList = ArrayList<EventReservation>()
        getRealmInstance().copyFromRealm(eventReservationList).forEach { u ->
            if (u.event != null &&  u.event?.eventId == eventId) {
                arrayList.add(EventReservation(u))
            }
        }
        getRealmInstance().commitTransaction()
        return arrayList
    }

    /**
     * Save IndustryList to the local database
     */
    fun saveIndustryList(industryList: List<Industry>) {
        getRealmInstance().executeTransaction { realm ->
            industryList.forEach { industry ->
                realm.copyToRealmOrUpdate(industry.toDBIndustry())
            }
        }
    }

    /** getIndustryList(), for callers that read it as a property. */
    val industryList: ArrayList<Industry>
        @JvmName("industryListProperty") get() = getIndustryList()
    /**
     * To get the industryList from the local database
     */
    fun getIndustryList(): ArrayList<Industry> {
        getRealmInstance().beginTransaction()
        // Results are sorted by name ascending, and each row is detached on its own with
        // copyFromRealm before it is wrapped in Industry.
        return getRealmInstance().where(DBIndustry::class.java).findAll().sort("name")
            .map {
                Industry(getRealmInstance().copyFromRealm(it))
            }.toCollection(arrayListOf())
            .also { getRealmInstance().commitTransaction() }
    }

    /**
     * To get the industry by industry id from local database
     */
    fun getIndustryByIndustryId(industryId: Int): Industry? {
        getRealmInstance().beginTransaction()
        // Returns null when no industry has this id; otherwise the first match is detached and
        // wrapped.
        val industry = getRealmInstance().where(DBIndustry::class.java)
            .equalTo("industryId", industryId).findFirst()?.let {
                Industry(getRealmInstance().copyFromRealm(it))
            }

        getRealmInstance().commitTransaction()
        return industry
    }

    /**
     * Keeps the single shared TecDatabase; its first creation also installs the default Realm
     * configuration that every method depends on.
     */
    companion object {
        private var sInstance: TecDatabase? = null
        /** The shared instance, as getInstance() gives it. */
        val instance: TecDatabase
            /**
             * The JvmName keeps this getter apart from the getInstance() function below, which
             * already holds that JVM name.
             */
            @JvmName("instanceProperty") get() = getInstance()

        fun getInstance(): TecDatabase {
            // The instance is created on the first request and reused by every later call.
            if (sInstance == null) {
                sInstance = TecDatabase()
            }
            return sInstance!!
        }
    }
}
