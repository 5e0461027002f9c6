/*
 * Provides a RecyclerView adapter base that keeps keyed items in synchronized maps and shows only
 * a filtered subset as body rows. It can wrap those rows with an optional header at position 0 and
 * an optional footer at the last position. Subclasses supply item access, mutation and matching,
 * then call onDatasetUpdated with the full item counts from before and after their change.
 * onDatasetUpdated marks the data dirty and turns the count difference into insert, remove and
 * change notifications placed around the header and footer. Header and footer setters post their
 * work to the main looper and notify only the single row they affect.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

abstract class SearchableRecyclerViewAdapter<T>: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //region properties
    protected var _items: MutableMap<String, T> = Collections.synchronizedMap(HashMap<String, T>())
    /**
     * Visible subset; its size alone sets the number of body rows in getItemCount and
     * filteredItemsCount.
     */
    protected var _filteredItems: MutableMap<String, T> = Collections.synchronizedMap(HashMap<String, T>())

    protected var _itemsAsArray: MutableList<T>? = Collections.synchronizedList(ArrayList<T>())
    protected var _headerView: View? = null
    protected var _footerView: View? = null
    protected var _onItemClickListener: OnItemClickListener<T>? = null
    protected var _onItemLongClickListener: OnItemLongClickListener<T>? = null
    protected var _onItemCheckedChangeListener: OnItemCheckedChangeListener<T>? = null
    protected var _filterText: String? = null

    /**
     * Set to true on every onDatasetUpdated call; nothing in this class resets it.
     */
    protected var _dirty = AtomicBoolean(false)

    /**
     * Chooses whether onDatasetUpdated reports growth at the top of the body, just after any
     * header, or at the end of the body, before any footer.
     */
    protected var _insertFromTop: Boolean = true

    /**
     * Counts body items only, unlike itemCount, which also counts the header and footer rows.
     */
    val filteredItemsCount get() = _filteredItems.size
    //endregion

    //region public methods
    fun setInsertFromTop(fromTop: Boolean) {
        _insertFromTop = fromTop
    }

    abstract fun getItem(position: Int): T?

    fun getItem(key: String): T? {
        return _items[key]
    }

    abstract fun add(item: T)

    abstract fun addAll(items: List<T>?)

    abstract fun setItems(items: List<T>?)

    abstract fun replace(oldItem: T, newItem: T)

    abstract fun remove(item: T?)

    abstract fun filter(filterText: String?)

    fun clear() {
        // The count is read before clearing, so it includes the body rows. Example: a header, 5
        // items and a footer give 7 before and 2 after, and onDatasetUpdated takes its shrink
        // path.
        val beforeItemCount = itemCount
        _items.clear()
        _filteredItems.clear()
        onDatasetUpdated(beforeItemCount, itemCount)
    }

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        _onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener<T>) {
        _onItemLongClickListener = listener
    }

    fun setOnItemCheckChangedListener(listener: OnItemCheckedChangeListener<T>) {
        _onItemCheckedChangeListener = listener
    }

    // endregion

    // region helper methods

    protected abstract fun isMatch(item: T): Boolean

    fun setHeaderView(view: View?) {
        val handler = Handler(Looper.getMainLooper())
        // Compares the stored header with the new one on the main thread and notifies removal,
        // insertion or change at position 0. The same view, or null replacing null, notifies
        // nothing.
        handler.post {
            if (this._headerView != null && view == null) {
                this._headerView = view
                notifyItemRemoved(0)
            } else if (this._headerView == null && view != null) {
                this._headerView = view
                notifyItemInserted(0)
            } else if (this._headerView != null && view != null && this._headerView != view) {
                this._headerView = view
                notifyItemChanged(0)
            }
        }
    }

    fun hasHeader(): Boolean {
        return _headerView != null
    }

    fun setFooterView(view: View?) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (this._footerView != null && view == null) {
                // Read before the field is cleared, while itemCount still counts the footer, so
                // the index is the footer's own row.
                val index = itemCount - 1
                this._footerView = view
                notifyItemRemoved(index)
            } else if (this._footerView == null && view != null) {
                this._footerView = view
                // Once the field is set, itemCount includes the new footer, so itemCount - 1 is
                // its position.
                notifyItemInserted(itemCount - 1)
            } else if (this._footerView != null && view != null && this._footerView != view) {
                this._footerView = view
                notifyItemChanged(itemCount - 1)
            }
        }
    }

    fun hasFooter(): Boolean {
        return _footerView != null
    }

    /**
     * Both counts are full itemCount values that include the header and footer. Callers read
     * beforeItemCount before mutating the maps and afterItemCount after mutating them.
     */
    protected fun onDatasetUpdated(beforeItemCount: Int, afterItemCount: Int) {
        _dirty.set(true)

        if (beforeItemCount < afterItemCount) {

            if (_insertFromTop) {
                // Example with a header and no footer, growing from 4 to 6: 2 rows are inserted at
                // position 1. Offset then becomes 3 and remaining becomes 3, so rows 3 to 5, the
                // old items pushed down, are rebound.
                var offset = afterItemCount - beforeItemCount

                notifyItemRangeInserted(if (hasHeader()) 1 else 0, offset)

                var remaining = 0

                // insert from top
                if (hasHeader()) {
                    remaining = beforeItemCount - 1
                    ++offset
                } else {
                    remaining = beforeItemCount
                }

                if (hasFooter()) {
                    --remaining
                }

                if (remaining > 0) {
                    // refresh list
                    notifyItemRangeChanged(offset, remaining)
                }
            } else {
                // The insert start is beforeItemCount, one less when a footer is present. Existing
                // body rows are then refreshed from just after the header.
                notifyItemRangeInserted(if (hasFooter()) beforeItemCount - 1 else beforeItemCount, afterItemCount - beforeItemCount)

                var remaining = 0
                var adjustment = 0
                // insert from bottom
                if (hasHeader()) {
                    adjustment = 1
                    remaining = beforeItemCount - 1
                } else {
                    remaining = beforeItemCount
                }

                if (hasFooter()) {
                    --remaining
                }

                // Example with a footer and no header, growing from 4 to 5: 1 row is inserted at
                // position 3. Remaining is 3, so rows 0 to 2 are rebound.
                if (remaining > 0) {
                    // refresh list
                    notifyItemRangeChanged(adjustment, remaining)
                }
            }
        } else if (beforeItemCount > afterItemCount) {

            // refresh list and adjust view accordingly to reflect actual remaining, for example the footer
            val offset = beforeItemCount - afterItemCount
            var continued = 0
            var adjustment = 0

            // Removal is always reported directly after the header, whichever items actually went.
            // The surviving body rows are then rebound so they show the right content. Example
            // with a header and a footer, shrinking from 7 to 4: 3 rows are removed at position 1,
            // then rows 1 and 2 are changed.
            notifyItemRangeRemoved(if (hasHeader()) 1 else 0, offset)

            if (hasHeader()) {
                adjustment = 1
                continued = afterItemCount - 1
            } else {
                continued = afterItemCount
            }

            if (hasFooter()) {
                --continued
            }

            if (continued > 0) {
                // refresh list and adjust view accordingly to reflect actual remaining, for example the footer
                notifyItemRangeChanged(adjustment, continued)

            }
        } else {
            // With equal counts, every body row is rebound. Example with a header and a footer at
            // count 5: startIndex is 4, so the range changed is 3 rows starting at position 1.
            var startIndex = 0
            var baseProdDetailsOffset = 0
            baseProdDetailsOffset = if (hasHeader()) 1 else 0
            if (hasFooter()) {
                ++baseProdDetailsOffset
            }
            // Returns when the count equals the number of header and footer rows, which leaves no
            // body rows to refresh.
            if (afterItemCount >= baseProdDetailsOffset && afterItemCount == baseProdDetailsOffset) {
                // only header and footer remain, nothing to refresh
                return
            }

            if (hasHeader()) {
                startIndex = afterItemCount - 1
            } else {
                startIndex = afterItemCount
            }

            notifyItemRangeChanged(if (hasHeader()) 1 else 0, if (hasFooter()) startIndex - 1 else startIndex)
        }
    }

    // endregion

    // region overridden methods
    override fun getItemViewType(position: Int): Int {
        // The header is reported only for position 0 and the footer only for the last position;
        // every other position is Body.
        if (position == 0 && hasHeader()) {
            return ViewType.Header.value()
        } else if (position == (itemCount - 1) && hasFooter()) {
            return ViewType.Footer.value()
        }
        return ViewType.Body.value()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val type = ViewType.fromValue(viewType)
        var viewHolder: RecyclerView.ViewHolder? = null

        // Header and footer holders wrap the single stored view directly instead of inflating a
        // new one.
        when (type) {
            ViewType.Header -> viewHolder = HeaderViewHolder(_headerView)
            ViewType.Footer -> viewHolder = FooterViewHolder(_footerView)
            else -> {
                viewHolder = FooterViewHolder(null)
            }
        }

        return viewHolder!!
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Header and footer holders are marked non-recyclable on detach, so RecyclerView keeps
        // their single shared view out of its recycled pool.
        if (holder is HeaderViewHolder) {
            val headerHolder = holder as HeaderViewHolder
            headerHolder.setIsRecyclable(false)
        } else if (holder is FooterViewHolder) {
            val footerHolder = holder as FooterViewHolder
            footerHolder.setIsRecyclable(false)
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun getItemCount(): Int {
        // Example: 3 filtered items with both a header and a footer give 5.
        var base = _filteredItems.size

        if (hasHeader()) {
            ++base
        }

        if (hasFooter()) {
            ++base
        }

        return base
    }
    // endregion

    // region internal types
    interface OnItemClickListener<T> {
        fun onItemClick(item: T)
    }

    interface OnItemLongClickListener<T> {
        fun onItemLongClick(item: T)
    }

    interface OnViewClickListener<T> {
        fun onViewClick(view: View, item: T)
    }

    interface OnItemCheckedChangeListener<T> {
        fun onItemCheckChanged(item: T, checked: Boolean)
    }

    enum class Position {
        First,
        Middle,
        Last,
        FirstAndLast
    }

    /**
     * These integers are what getItemViewType returns and what onCreateViewHolder maps back
     * through fromValue.
     */
    enum class ViewType private constructor(private val _value: Int) {
        Header(0), Footer(1), Body(2);

        fun value(): Int {
            return _value
        }

        companion object {

            /**
             * Get ENUM type from int value, falling back to [Body] for unknown values.
             *
             * @param value ENUM value
             */
            fun fromValue(value: Int): ViewType {
                for (c in values()) {
                    if (c.value() == value) {
                        return c
                    }
                }
                return Body
            }
        }
    }

    private class FooterViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    private class HeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    // endregion
}
