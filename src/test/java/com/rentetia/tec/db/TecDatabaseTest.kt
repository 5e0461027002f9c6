/*
 * Checks TecDatabase's city and resource storage: saving and reading back by list, id and code,
 * replacing rows saved again under the same id, emptying a table, and reading a centre's resources
 * filtered by type and video conference, sorted by name. Each test starts from empty city and
 * resource tables.
 */
package com.rentetia.tec.db

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.model.db.City
import com.rentetia.tec.model.db.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** TecDatabase (as TecApplication sets it up) over the in-memory Realm stand-in. */
@RunWith(AppTestRunner::class)
class TecDatabaseTest {

    /**
     * The same database instance for every test, so the tables must be emptied before each one.
     */
    private val db = TecDatabase.getInstance()

    /**
     * Both tables are cleared, so rows saved by one test never show in another.
     */
    @Before
    fun empty() {
        db.deleteAllCities()
        db.deleteAllResources()
    }

    /**
     * Builds an active city of country 1 with the given id, code and name.
     */
    private fun city(id: Int, code: String, name: String) =
        City(id, name).apply { this.code = code; countryId = 1; isActive = true }

    @Test
    fun savedCitiesAreReadBackByListIdAndCode() {
        db.saveCitiesList(listOf(city(11, "HKG", "Hong Kong"), city(21, "SIN", "Singapore")))

        // Saved order and name order agree here, so either order passes.
        assertEquals(listOf("Hong Kong", "Singapore"), db.getCitiesList().map { it.name })
        assertEquals("SIN", db.getCityByCityId(21)?.code)
        assertEquals(11, db.getCityByCityCode("HKG")?.cityId)
        // An unknown id gives null, not an exception.
        assertNull(db.getCityByCityId(99))
    }

    @Test
    fun savingTheSameKeyReplacesTheRowAndDeleteAllEmptiesTheTable() {
        db.saveCitiesList(listOf(city(11, "HKG", "Hong Kong"), city(21, "SIN", "Singapore")))

        // Saving id 11 again replaces its row; city 21, absent from this list, is expected to
        // stay, so the count stays 2.
        db.saveCitiesList(listOf(city(11, "HKG", "Hong Kong Island")))

        val cities = db.getCitiesList()
        assertEquals(2, cities.size)
        assertEquals(listOf("Hong Kong Island"), cities.filter { it.cityId == 11 }.map { it.name })

        db.deleteAllCities()
        assertTrue(db.getCitiesList().isEmpty())
        assertNull(db.getCityByCityCode("HKG"))
    }

    @Test
    fun resourcesOfACentreAreFilteredByTypeAndVideoConferenceAndSortedByName() {
        // Desks are resource type 4 and the room is type 1; each code is "R" plus the id.
        fun desk(id: Int, centreId: Int, type: Int, name: String, vc: Boolean) = Resource().apply {
            resourceId = id; this.centreId = centreId; resourceTypeId = type; this.name = name
            code = "R$id"; hasVideoConference = vc
        }
        db.saveHotDesksList(listOf(
            desk(1, 101, 4, "Desk C", false),
            desk(2, 101, 4, "Desk A", true),
            desk(3, 101, 1, "Room B", true),
            desk(4, 201, 4, "Desk B", true)
        ))

        // Centre 101 and type 4 keep desks 1 and 2, sorted to A then C; the room (type 1) and desk
        // 4 (centre 201) drop out.
        assertEquals(listOf("Desk A", "Desk C"), db.getResourcesByCentreId(101, 4).map { it.name })
        // true also keeps only resources with video conference: desk 2 alone.
        assertEquals(listOf("Desk A"), db.getResourcesByCentreId(101, 4, true).map { it.name })
        // Lookup by id finds a resource whatever its type.
        assertEquals("Room B", db.getResourceByResourceId(3)?.name)
    }
}
