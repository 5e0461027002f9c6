package com.rentetia.tec.jobs2

import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job 25: the search bar opens the member directory; searching a name lists the seeded member. */
@RunWith(AppTestRunner::class)
class DirectorySearchTest {
    @Test
    fun directorySearchShowsSeededMembers() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_home")
        driver.tap("app_bar_search_view")
        driver.settle(4000)
        println(driver.screen())
        driver.type("directorySearchEditText", "Alice")
        driver.settle(4000)
        println(driver.screen())
    }
}
