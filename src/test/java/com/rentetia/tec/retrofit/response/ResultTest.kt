/*
 * Checks how Result turns server answers and call failures into success or ApiError. Two tests go
 * through ApiController and StubServer; the other two build a Response or a throwable by hand and
 * pass it, with a healthCheck call, straight to Result.success or Result.failure. Answer records
 * which ApiCallback method ran and releases its latch, so awaitOnMain can return.
 */
package com.rentetia.tec.retrofit.response

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.awaitOnMain
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.retrofit.RestClient
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch

/** How Result maps the server's answers and errors, through ApiController's enqueue path where it can be reached. */
@RunWith(AppTestRunner::class)
class ResultTest {

    /**
     * Each callback stores its argument before counting down, so the fields are set when the await
     * returns.
     */
    private class Answer : ApiCallback<String> {
        val done = CountDownLatch(1)
        var body: String? = null
        var error: ApiError? = null
        /**
         * failed tells a failure apart from a success whose body is null.
         */
        var failed = false
        override fun success(response: String?) { body = response; done.countDown() }
        override fun failure(apiError: ApiError?) { error = apiError; failed = true; done.countDown() }
    }

    @Test
    fun a2xxAnswerReachesSuccessWithItsBody() {
        val answer = Answer()
        ApiController.instance.healthCheck(answer)
        awaitOnMain(answer.done)

        assertFalse(answer.failed)
        assertEquals("Healthy", answer.body)
    }

    @Test
    fun aNon2xxAnswerReachesFailureWithTheServersErrorBody() {
        UserController.instance.logout() // no refresh token stored: the server refuses to revoke it
        val answer = Answer()
        // The server's refusal arrives as an ApiError with the RevokeFailure code and the server's
        // own message.
        ApiController.instance.revokeToken(answer)
        awaitOnMain(answer.done)

        assertTrue(answer.failed)
        assertEquals(ApiError.ERROR_CODE.RevokeFailure, answer.error?.errorCode)
        assertEquals("The refresh token is invalid or already revoked", answer.error?.message)
    }

    @Test
    fun anUnreadableErrorBodyKeepsTheStatusCode() {
        val call = RestClient.getInstance(RuntimeEnvironment.getApplication()).apiService.healthCheck()
        // An empty text body holds no readable error JSON, so only the status can survive.
        val response = Response.error<String>(503, ResponseBody.create(MediaType.parse("text/plain"), ""))

        // A non-2xx response passed to Result.success still gives a failed Result: 503 becomes the
        // error's statusCode and code stays null.
        val result = Result.success(call, response)

        assertFalse(result.isSuccess)
        assertEquals(503, result.error?.statusCode)
        assertNull(result.error?.code)
    }

    @Test
    fun anUnknownHostIsNoNetworkAndOtherThrowablesAnUnknownError() {
        val call = RestClient.getInstance(RuntimeEnvironment.getApplication()).apiService.healthCheck()

        // UnknownHostException maps to NoNetworkConnection; any other throwable, such as the
        // IOException here, maps to UnknownError.
        val offline = Result.failure(call, UnknownHostException("api.officehub.example"))
        val other = Result.failure(call, IOException("reset"))

        assertFalse(offline.isSuccess)
        assertEquals(ApiError.ERROR_CODE.NoNetworkConnection, offline.error?.errorCode)
        assertEquals(ApiError.ERROR_CODE.UnknownError, other.error?.errorCode)
    }
}
