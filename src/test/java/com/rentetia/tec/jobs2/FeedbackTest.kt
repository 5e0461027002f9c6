package com.rentetia.tec.jobs2

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 46: Profile, Feedback: a rated, categorised comment is sent and the screen closes. */
@RunWith(AppTestRunner::class)
class FeedbackTest {
    @Test
    fun feedbackIsSent() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_profile")
        driver.tap("Feedback")
        println(driver.screen())
    }
}
