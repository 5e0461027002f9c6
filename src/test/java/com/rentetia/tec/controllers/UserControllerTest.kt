/*
 * Checks what UserController reads from the token a real login stored: user id, roles, client ids,
 * the chosen client's profile, centre and city, and the language claim. A second test switches
 * client and then logs out, checking that profile, centre and city follow the client and that the
 * user is forgotten.
 */
package com.rentetia.tec.controllers

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.login
import com.rentetia.tec.model.UserToken
import com.rentetia.tec.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** UserController reading the token a real login stored (seeded alice: two client profiles, Admin + Booking). */
@RunWith(AppTestRunner::class)
class UserControllerTest {

    /**
     * One shared UserController instance, so each test starts from a fresh login.
     */
    private val users = UserController.instance

    @Before
    fun loginAsAlice() {
        // Logout first, so no profile or client chosen by an earlier test remains.
        users.logout()
        // Set before login so the test can see the token's claim replace it.
        users.setLanguage("fr")
        // A null error means the login succeeded; every test relies on the stored token.
        assertNull(login("alice@example.com", "Password1!").second)
    }

    @Test
    fun tokenClaimsOfTheFirstProfile() {
        assertEquals("u-alice", users.userId)
        assertTrue(users.roles!!.containsAll(listOf("Booking", "Admin")))
        assertTrue(users.checkIfUserHasBookingRole())
        assertTrue(users.isAdminUser)
        // The order matters: with no client chosen, the first id (c-acme) is expected as the
        // current client.
        assertEquals(listOf("c-acme", "c-globex"), users.allClientIds)
        assertTrue(users.checkIfUserHasMoreThanOneClientProfile())
        assertEquals("c-acme", users.getClientId())
        assertEquals("p-alice-1", users.profileId)
        assertEquals("HK-ONE", users.clientProfile?.centreCode)
        assertEquals(11, users.getCityId())
        // the token's Language claim replaced the language set before login
        assertEquals("en", UserToken(SharedPrefUtils.getString("Jwt", "")!!).getLanguage())
        assertEquals("en", users.getLanguage())
    }

    @Test
    fun choosingAnotherClientSwitchesProfileAndLogoutForgetsTheUser() {
        // Choosing c-globex is expected to switch profile, centre and city together to the second
        // profile.
        users.setClientId("c-globex")

        assertEquals("c-globex", users.getClientId())
        assertEquals("p-alice-2", users.profileId)
        assertEquals("SG-MBF", users.clientProfile?.centreCode)
        assertEquals(21, users.getCityId())

        users.logout()
        assertFalse(users.checkIfUserIsLogged())
        assertNull(users.userId)
        // After logout the client id is expected as "" rather than null.
        assertEquals("", users.getClientId())
    }
}
