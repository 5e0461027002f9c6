/*
 * Runs the password grant against the stub server with the seeded user and checks what the app
 * keeps: both tokens stored in shared preferences on success, and on a wrong password an HTTP 400
 * whose body ApiError reads as an authentication failure.
 */
package com.rentetia.tec.controllers

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.login
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException

/** Login as the login screen runs it: ApiController's password grant against the stand-in server. */
@RunWith(AppTestRunner::class)
class ApiControllerLoginTest {

    /**
     * Clears tokens an earlier test stored, which would make checkIfUserIsLogged true on its own.
     */
    @Before
    fun loggedOut() {
        UserController.instance.logout()
    }

    @Test
    fun seededUserLogsInAndTheTokensAreStored() {
        val (tokens, error) = login("alice@example.com", "Password1!")

        assertNull(error)
        // single fails when there is no token of the type or when there are several.
        val jwt = tokens!!.single { it.type == "Jwt" }
        val refresh = tokens.single { it.type == "RefreshToken" }
        // A JWT has three dot-separated parts: header, payload and signature.
        assertEquals(3, jwt.token.split(".").size)
        // The "" default makes a missing key fail the comparison.
        assertEquals(jwt.token, SharedPrefUtils.getString("Jwt", ""))
        assertEquals(jwt.expiryDateUtc, SharedPrefUtils.getString("JwtExpiryDate", ""))
        assertEquals(refresh.token, SharedPrefUtils.refreshToken)
        assertTrue(UserController.instance.checkIfUserIsLogged())
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersError() {
        val (tokens, error) = login("alice@example.com", "wrong-password")

        assertNull(tokens)
        // The message shows what came back instead when the check fails.
        assertTrue("got $error", error is HttpException)
        assertEquals(400, (error as HttpException).code())
        // what LoginActivity shows: the error body read by ApiError
        val apiError = ApiError(error.response()?.errorBody())
        // The server's error body must name AuthenticationFailure, which LoginActivity reads the
        // same way.
        assertEquals(ApiError.ERROR_CODE.AuthenticationFailure, apiError.errorCode)
        assertNotNull(apiError.message)
        // A refused login stores nothing that would count as logged in.
        assertFalse(UserController.instance.checkIfUserIsLogged())
    }
}
