/*
 * Test helpers that wait for asynchronous answers while pumping Robolectric's paused main looper,
 * and run a full login through ApiController with its result captured.
 */
package com.rentetia.tec

import android.os.Looper
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.model.AuthenticationModel
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Waits for an answer that arrives on an OkHttp thread or on the main looper (RxAndroid's mainThread),
 * running the paused main looper in between. Fails the test after [seconds].
 */
fun awaitOnMain(latch: CountDownLatch, seconds: Long = 20) {
    // A deadline on the wall clock, since the Robolectric looper's clock only moves when idled.
    val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        // Short waits keep the main looper running: an answer posted to the main thread would
        // otherwise never count the latch down.
        if (latch.await(20, TimeUnit.MILLISECONDS)) {
            // Idled once more, so work posted after the answer runs before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle()
            return
        }
    }
    fail("no answer within $seconds s")
}

/** Logs in as the login screen does (ApiController's password grant) and returns the token list or the error. */
fun login(email: String, password: String): Pair<List<AuthenticationModel>?, Throwable?> {
    // Counted down by either the success or the error callback, so one answer of either kind ends
    // the wait.
    val done = CountDownLatch(1)
    var tokens: List<AuthenticationModel>? = null
    var error: Throwable? = null
    val subscription = ApiController.instance.refreshToken(email, password)
        .subscribe({ tokens = it; done.countDown() }, { error = it; done.countDown() })
    awaitOnMain(done)
    // Disposed once answered, so no later emission reaches the test.
    subscription.dispose()
    return Pair(tokens, error)
}
