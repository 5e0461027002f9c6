/*
 * Sizes each child of a linear RecyclerView so that mItemsPerPage items fill the visible span
 * along the scroll axis, or, unless isWholeItem is set, leave half of one more item peeking in.
 * Layout params pass through setProperItemSize whenever the parent creates them. checkLayoutParams
 * rejects params whose width differs from the current item size, which makes RecyclerView rebuild
 * them through generateLayoutParams.
 */
package com.rentetia.tec.ui.adapters.layoutManager

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PeekingLinearLayoutManager(
    context: Context?,
    orientation: Int,
    reverseLayout: Boolean,
    var mItemsPerPage: Int,
    isWholeItem: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    val isWholeItem: Boolean

    init {
        this.isWholeItem = isWholeItem
    }

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        return super.checkLayoutParams(lp) && lp.width == itemSize
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return setProperItemSize(super.generateDefaultLayoutParams())
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        return setProperItemSize(super.generateLayoutParams(lp))
    }

    private fun setProperItemSize(lp: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        if (orientation == HORIZONTAL) {
            lp.width = itemSize
        } else {
            lp.height = itemSize
        }
        return lp
    }

    // Unless whole items are requested, half of an extra item is left visible.
    private val itemSize: Int
        private get() {
            // Recomputed on every access from the current width or height, so a new mItemsPerPage
            // takes effect the next time params are checked.
            val size = if (orientation == HORIZONTAL) width else height
            return if (isWholeItem) {
                Math.round(size.toFloat() / mItemsPerPage)
            } else {
                // Example: a 1000 px wide horizontal list with mItemsPerPage 3 gives round(1000 /
                // 3.5) = 286 px items, while with isWholeItem it gives round(1000 / 3) = 333 px.
                Math.round(size / (mItemsPerPage + 0.5f))
            }
        }

    val itemsPerPage: Int
        get() = mItemsPerPage
}
