package com.rentetia.tec.jobs2

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RatingBar
import com.rentetia.tec.AppTestRunner
import com.rentetia.tec.ui.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** Job 46: Profile, Feedback: a rated, categorised comment is sent; the app thanks the member and closes the form. */
@RunWith(AppTestRunner::class)
class FeedbackTest {
    private fun edits(view: View, out: MutableList<EditText>) {
        if (view is EditText) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) edits(view.getChildAt(i), out)
    }

    @Test
    fun feedbackIsSent() {
        val driver = startLoggedIn("bob@example.com", "Secret2!x")
        driver.tap("action_profile")
        driver.tap("Feedback")
        assertTrue(driver.screen(), driver.activity is ShareFeedbackActivity)
        assertTrue(!driver.find("submitButton")!!.isEnabled)

        // four stars
        (driver.find("ratingBarView") as RatingBar).rating = 4f
        // the service drop-down: open it and pick the first category
        val fields = ArrayList<EditText>().also { edits(driver.find("feedbackFormContainer")!!, it) }
        val service = fields.first { it is AutoCompleteTextView } as AutoCompleteTextView
        service.performClick()
        service.showDropDown()
        driver.settle(300)
        service.listSelection = 0
        service.performCompletion()
        driver.settle(300)
        assertEquals(driver.screen(), "MyTEC", service.text.toString())
        // the comment
        fields.first { it !is AutoCompleteTextView }.setText("The coffee bar is great.")
        driver.settle(300)
        assertTrue(driver.screen(), driver.find("submitButton")!!.isEnabled)

        driver.tap("submitButton")
        driver.settle(3000)
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.screen(), driver.activity is MainActivity)
    }
}
