/*
 * Rewrites the android entry in the server's appVersions store between launches and checks how the
 * launch screen reacts: first to the seeded data, then to an optional update, then to a forced
 * one. Back before each relaunch makes the app start anew and read the version data again.
 */
package com.rentetia.tec.jobs.account

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.host.AppDriver
import com.rentetia.tec.ui.activities.LaunchActivity
import com.rentetia.tec.ui.activities.LoginActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubserver.StubServer

/**
 * Job 1, the update check: once a newer version (2.17.0) is published, "Later" on the optional update goes on
 * through the endpoint choice to the login; once 2.17.0 is the minimum, Back does not close the forced update.
 */
@RunWith(AppTestRunner::class)
class UpdateCheckTest {
    private val server = StubServer.start()

    private fun publish(latest: String, minimum: String) {
        // A deep copy is edited and written back with replace, so the stored object is not changed
        // in place; !! fails at once if no android entry is seeded.
        val android = server.store().find("appVersions", "platform", "android")!!.deepCopy()
        android.addProperty("latestVersion", latest)
        android.addProperty("minimumVersion", minimum)
        server.store().replace("appVersions", "platform", "android", android)
    }

    @Test
    fun laterGoesOnAndBackKeepsTheForcedUpdate() {
        UserController.instance.logout()
        val driver = AppDriver()
        driver.launch()
        driver.settle(3000)
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        driver.back()

        publish("2.17.0", "2.10.0")
        driver.launch()
        driver.settle(2000)
        assertNotNull(driver.screen(), driver.find("Update available"))
        // The log size before Later marks the point after which a health request shows that the
        // app moved on to the endpoint check.
        val beforeLater = server.log.size
        driver.tap("Later")
        driver.settle(2000)
        assertTrue(server.log.drop(beforeLater).toString(), server.log.drop(beforeLater).any { it.startsWith("GET /health") })
        assertTrue(driver.screen(), driver.activity is LoginActivity)
        driver.back()

        publish("2.17.0", "2.17.0")
        driver.launch()
        driver.settle(2000)
        assertNotNull(driver.screen(), driver.find("Update required"))
        // Back on the forced dialog must leave that dialog showing, with the launch screen still
        // on top.
        driver.back()
        assertNotNull(driver.screen(), driver.find("Update required"))
        assertTrue(driver.screen(), driver.activity is LaunchActivity)
    }
}
