/*
 * Subscribes to the cities view model that TecApplication builds. Checks that it emits the
 * database's list first, then the server's list, and that the server's cities are then saved with
 * their ids and time zone. The cities table is emptied beforehand, so the first emission is known
 * to be empty.
 */
package com.rentetia.tec.repository

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.TecApplication
import com.rentetia.tec.awaitOnMain
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.login
import com.rentetia.tec.viewmodel.data.CitiesList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.CountDownLatch

/** CityRepository as TecApplication wires it (behind the cities view model): the stored list, then the server's, saved. */
@RunWith(AppTestRunner::class)
class CityRepositoryTest {

    @Test
    fun citiesComeFromTheServerIntoTheDatabase() {
        UserController.instance.logout()
        // login returns an error as its second value, which must be null for the session the
        // repository uses.
        assertNull(login("alice@example.com", "Password1!").second)
        val db = TecDatabase.getInstance()
        // Emptying the table fixes the first emission as an empty list.
        db.deleteAllCities()

        val emitted = ArrayList<CitiesList>()
        val done = CountDownLatch(1)
        val subscription = TecApplication.injectCitiesViewModel().getCities()
            .subscribe({ emitted.add(it) }, { done.countDown() }, { done.countDown() })
        awaitOnMain(done)
        subscription.dispose()

        // Exactly two emissions: the emptied database's list, then the server's.
        assertEquals(2, emitted.size)
        assertEquals(emptyList<String>(), emitted[0].cities.map { it.name })
        assertNull(emitted[1].error)
        assertEquals(listOf("Hong Kong", "Singapore"), emitted[1].cities.map { it.name })
        // what the server seeded is now stored
        assertEquals(listOf("Hong Kong", "Singapore"), db.getCitiesList().map { it.name })
        // The city code SIN must resolve after the save, with cityId 21, countryId 2 and a time
        // zone filled from the server.
        val singapore = db.getCityByCityCode("SIN")!!
        assertEquals(21, singapore.cityId)
        assertEquals(2, singapore.countryId)
        assertEquals("Singapore Standard Time", singapore.timeZone?.standardName)
    }
}
