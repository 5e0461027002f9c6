/*
 * Checks that three response callbacks report a 204 answer with a null body to their listener as a
 * success: answer() gives each callback a bare Call proxy and a bodiless Response, and the
 * listener writes what it heard into a string that each run resets.
 */
package com.rentetia.tec.controllers

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.CentreGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Proxy

/** A server's 2xx answer with no body (a 204) reaches the screens as a success with nothing in it. */
@RunWith(AppTestRunner::class)
class BodylessSuccessTest {
    private var answer = ""

    private fun <T> listener() = object : ApiCallback<T> {
        // A null body prints as "success null", the text the assertions expect.
        override fun success(response: T?) { answer = "success $response" }
        override fun failure(apiError: ApiError?) { answer = "failure" }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> answer(callback: Callback<T>): String {
        answer = ""
        // Any method called on this proxy returns null; it only fills onResponse's call argument.
        val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ -> null } as Call<T>
        callback.onResponse(call, Response.success<T>(204, null))
        return answer
    }

    @Test
    fun successWithNoBodyIsReportedAsSuccess() {
        assertEquals("success null", answer(CentreGroupsEnqueueCallback(listener<List<CentreGroup>>())))
        assertEquals("success null", answer(DeleteUserCallback(listener<String>())))
        assertEquals("success null", answer(DeleteCoworkingBookingCallback(listener<String>())))
    }
}
