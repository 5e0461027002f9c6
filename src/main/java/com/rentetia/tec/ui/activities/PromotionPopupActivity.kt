/*
 * Shows promotion items from the launching intent as swipeable pages over a transparent window,
 * one PromotionPopupFragment per item, with tab dots beneath. The page-change listener records
 * each page scrolled or selected in readPromotionItemSet and, once per drag, sets
 * previousPromotionItem from the swipe direction. Closing the popup or tapping a promotion image
 * calls markPromotionPopupRead, which merges the recorded promotion ids into the set kept in
 * shared preferences.
 */
package com.rentetia.tec.ui.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.model.PromotionItem
import com.rentetia.tec.ui.fragments.PromotionPopupFragment
import com.rentetia.tec.ui.fragments.adapters.CustomFragmentPagerAdapter
import com.rentetia.tec.utils.SharedPrefUtils

class PromotionPopupActivity : AppCompatActivity(), PromotionPopupFragment.PromotionPopupFragmentListener {
    companion object {
        /**
         * Intent extra key under which the caller passes an ArrayList of parcelable PromotionItem.
         */
        var BUNDLE_PROMOTION_POPUP_ID_LIST = "BUNDLE_PROMOTION_POPUP_ID_LIST"
    }

    private lateinit var viewPager: ViewPager
    private lateinit var dotsLayout: TabLayout
    private lateinit var closeBtn: ImageButton
    private var promotionPopupList: ArrayList<PromotionItem> = ArrayList()
    private var previousPromotionItem: PromotionItem? = null
    /**
     * Holds the items the user has reached; as a HashSet, an item reported by many scroll
     * callbacks is kept once.
     */
    private val readPromotionItemSet = HashSet<PromotionItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion_popup)

        // Make sure the background is always transparent even if there are some default attribute set.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Missing extras give an empty list, which leaves the pager without pages.
        promotionPopupList = intent.extras?.getParcelableArrayList<PromotionItem>(BUNDLE_PROMOTION_POPUP_ID_LIST) ?: ArrayList<PromotionItem>()

        val adapter = CustomFragmentPagerAdapter(supportFragmentManager)
        for(promotionItem in promotionPopupList) {
            // Each fragment gets this activity as its listener, which routes image taps to
            // onPromotionImageClicked.
            val promotionPopupFragment = PromotionPopupFragment.newInstance(promotionItem, this)
            adapter.addFragment(promotionPopupFragment)
        }

        viewPager = findViewById(R.id.onboarding_viewpager)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var scrollStarted: Boolean = false
            private var checkDirection: Boolean = false
            private val thresholdOffset = 0.5f
            private val thresholdOffsetPixels = 1

            override fun onPageScrollStateChanged(state: Int) {
                // The first DRAGGING state arms a single direction check; any other state clears
                // scrollStarted so the next drag arms it again.
                if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollStarted = true
                    checkDirection = true
                } else {
                    scrollStarted = false
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                readPromotionItemSet.add(promotionPopupList[position])

                if (checkDirection) {
                    // An offset under 0.5 with more than 1 pixel moved counts as a right-to-left
                    // swipe; otherwise the next item is used, clamped to the last. With 3 items at
                    // position 2, the else branch keeps item 2, since 2 is not below 2.
                    if (thresholdOffset > positionOffset && positionOffsetPixels > thresholdOffsetPixels) {
                        // swipe from right to left
                        previousPromotionItem = promotionPopupList[position]
                    } else {
                        // swipe from left to right
                        previousPromotionItem = if (position < (promotionPopupList.size - 1)) {
                            promotionPopupList[position + 1]
                        } else {
                            promotionPopupList[position]
                        }
                    }
                    // Cleared so later scroll callbacks in the same drag do not overwrite the
                    // chosen item.
                    checkDirection = false
                }
            }

            override fun onPageSelected(position: Int) {
                readPromotionItemSet.add(promotionPopupList[position])
                viewPager.currentItem
                var promotionId = promotionPopupList[position].promotionId
                if (previousPromotionItem == null) {
                    val firstPromotionItem = promotionPopupList[0]
                }
            }

        })

        dotsLayout = findViewById(R.id.promotion_popup_dots)
        dotsLayout.setupWithViewPager(viewPager)
        dotsLayout.alpha = 0.7f
        // The dots appear only when there is more than one page.
        dotsLayout.visibility = if (adapter.getCount() > 1) View.VISIBLE else View.GONE

        closeBtn = findViewById(R.id.promotion_popup_close_button)
        closeBtn.setOnClickListener {
            val currentPageNumber = viewPager.currentItem
            val promotionId = promotionPopupList.getOrNull(currentPageNumber)?.promotionId

            // Read state is saved before finish() so the pages viewed are recorded.
            markPromotionPopupRead()
            finish()
        }

        var promotionId = promotionPopupList.getOrNull(0)?.promotionId
    }

    private fun markPromotionPopupRead() {
        val readPromotionIdList: MutableList<String> = ArrayList()
        // Starts from the ids stored earlier, so promotions read before stay marked.
        val existingDisplays = SharedPrefUtils.getStringSet("readPromotionPopupId", emptySet())
        if (null != existingDisplays) {
            readPromotionIdList.addAll(existingDisplays)
        }


        for (readPromotionItem in readPromotionItemSet) {
            // Items without a promotionId are skipped.
            readPromotionItem.promotionId?.let {
                readPromotionIdList.add(it)
            }
        }

        // toSet drops ids that were both stored before and newly read.
        SharedPrefUtils.putStringSet("readPromotionPopupId", readPromotionIdList.toSet())

        // This flag is set even when no page id was recorded.
        SharedPrefUtils.putBoolean("hasShowPromotionPopup", true)
    }

    /**
     * Records the pages read so far without closing the popup.
     */
    override fun onPromotionImageClicked(promotionItem: PromotionItem) {
        markPromotionPopupRead()

        viewPager.currentItem
    }
}
