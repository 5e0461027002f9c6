/*
 * Collects a rating and an optional comment for an order. The submit button stays disabled until
 * the bar holds a rating above zero. Submitting clears the user's rating-required flag, sends the
 * rating and comment to Mixpanel, and closes the screen.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatRatingBar
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.ui.customviews.CustomButton

class FnbOrderingRatingActivity : BaseActivity() {

    private lateinit var ratingBarView: AppCompatRatingBar
    private lateinit var ratingCommentEditText: EditText
    private lateinit var submitRatingButton: CustomButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ordering_review_rating)

        ratingBarView = findViewById(R.id.ratingBarView)
        ratingCommentEditText = findViewById(R.id.ratingCommentEditText)
        submitRatingButton = findViewById(R.id.submitRatingButton)

        initRatingBar()
        // Sets the button state before any user change, so a bar that starts at zero leaves submit
        // disabled.
        updateButtonStatus()
        submitRatingButton.setSafeOnClickListener { submitRating() }
    }

    private fun submitRating() {
        UserController.instance.isOrderingRatingRequired = false

        Mixpanel.instance.submittedOrderingFeedback(rating, comment)
        finish()
    }

    private fun updateButtonStatus() {
        submitRatingButton.isEnabled = ratingBarView.rating > 0
    }

    private val comment: String
        get() = ratingCommentEditText.text.toString()

    /**
     * Truncates the bar's float value, so a half-star rating of 3.5 is reported as 3.
     */
    private val rating: Int
        get() = ratingBarView.rating.toInt()

    private fun initRatingBar() {
        // updateButtonStatus reads the bar before the clamp below runs, so the check sees the
        // value the user just chose.
        ratingBarView.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            updateButtonStatus()
            // At least one star always stays selected
            if (rating <= 1F) {
                ratingBar.rating = 1F
            }
        }
    }
}
