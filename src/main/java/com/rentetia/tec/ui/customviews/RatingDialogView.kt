/*
 * Holds the star rating and comment inputs shown inside a rating dialog, reusing the ordering
 * review layout. The host registers a RatingDialogViewListener to learn whether a rating is
 * present. When submitting, it reads the result through getRating and getComment.
 */
package com.rentetia.tec.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar

import com.rentetia.tec.R

class RatingDialogView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var ratingBarView: RatingBar
    private var ratingCommentEditText: EditText
    private var ratingDialogViewListener: RatingDialogViewListener? = null


    init {
        inflate(context, R.layout.activity_ordering_review_rating, this)

        ratingBarView = findViewById(com.tec.tec.R.id.ratingBarView)
        ratingCommentEditText = findViewById(R.id.ratingCommentEditText)
        // The dialog submits through its own positive button, so the layout's button is hidden.
        findViewById<View>(R.id.submitRatingButton).visibility = View.GONE

        initRatingBar()
        // No listener can be set yet, so this call reports nothing; the host first hears about
        // input on the next rating change.
        updateButtonStatus()
    }

    constructor(context: Context) : this(context, null)

    fun setListener(ratingDialogViewListener: RatingDialogViewListener) {
        this.ratingDialogViewListener = ratingDialogViewListener
    }

    private fun initRatingBar() {
        ratingBarView.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                updateButtonStatus()
                // updateButtonStatus has already run with the raw value; ratings of 1 or less,
                // including 0 and 0.5, are then reset to one star.
                if (rating <= 1) {
                    ratingBar.setRating(1.toFloat())
                }
            }
        })
    }

    interface RatingDialogViewListener {
        fun onInputChanged(isFilled: Boolean)
    }

    private fun updateButtonStatus() {
        if (ratingDialogViewListener != null) {
            ratingDialogViewListener!!.onInputChanged(ratingBarView.rating > 0)
        }
    }

    fun getComment() : String {
        return ratingCommentEditText.text.toString()
    }

    fun getRating() : Int {
        // toInt truncates, so 3.5 stars returns 3.
        return ratingBarView.rating.toInt()
    }
}
