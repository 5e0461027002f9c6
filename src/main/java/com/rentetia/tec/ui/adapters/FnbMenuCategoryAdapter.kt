/*
 * Shows menu categories as circular images with names. setDataList builds a deduplicated,
 * rank-sorted list plus a filtered copy, and the search filter replaces only the filtered copy.
 * onBindViewHolder reads only the filtered copy, so getItemCount and positions always refer to it.
 * The selected category is held as an id rather than a position, so it survives filtering, and
 * setCategorySelected rebinds every row to move the highlight. Tapping an available category
 * reports it to the listener and then marks it selected.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.model.MenuCategoryItem
import com.rentetia.tec.utils.AppUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.TreeMap

class FnbMenuCategoryAdapter(private val context: Context, private val isStoreOperating : Boolean,
                             private val categoryAdapterListener: FnbMenuCategoryAdapterListener) : RecyclerView.Adapter<FnbMenuCategoryAdapter.MyViewHolder>(), Filterable {

    /**
     * Full deduplicated list in rank order. The filter always searches this list, never the
     * filtered copy.
     */
    private var categoryList: List<MenuCategoryItem> = arrayListOf()
    /**
     * What is currently displayed. It equals categoryList until a filter publishes a narrower
     * result.
     */
    private var categoryListFiltered: List<MenuCategoryItem> = arrayListOf()
    /**
     * Starts at 0, so a category whose id is 0 is drawn as selected before any tap or
     * setCategorySelected call.
     */
    var categoryIdSelected: Int = 0
        private set
    interface FnbMenuCategoryAdapterListener {
        fun onMenuCategoryItemSelected(category: MenuCategoryItem)
    }

    class MyViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val categoryBackground : CircleImageView = view.findViewById(R.id.category_container)
        val categoryOverlay : CircleImageView = view.findViewById(R.id.category_container_overlay)
        val categoryDisableOverlay: CircleImageView = view.findViewById(R.id.category_container_disable_overlay)
        val categoryName : TextView = view.findViewById(R.id.category_name)
    }

    /**
     * Replaces both lists without notifying the adapter, so new data appears only after something
     * triggers a redraw, such as setCategorySelected or a filter.
     */
    fun setDataList(categoryList: List<MenuCategoryItem>) {
        var dataList : ArrayList<MenuCategoryItem> = arrayListOf()
        var categoryMap = TreeMap<Int, MenuCategoryItem>()
        // Deduplicates by categoryId: a later entry replaces an earlier one only if it is
        // available. For id 5 arriving unavailable then available, the available copy is kept;
        // arriving available then unavailable, the first copy stays.
        for (currCategory in categoryList) {
            if ((categoryMap.keys.contains(currCategory.categoryId) && currCategory.isAvailable
                        || !categoryMap.keys.contains(currCategory.categoryId))) {
                categoryMap[currCategory.categoryId] = currCategory
            }
        }

        // The TreeMap yields entries in ascending categoryId and sortedBy is stable, so categories
        // with equal rank stay ordered by id.
        var sortedCategoryList = categoryMap.values.toList().sortedBy { it.rank() }

        this.categoryList = sortedCategoryList
        categoryListFiltered = sortedCategoryList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_menu_category, parent, false) as LinearLayout
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder : MyViewHolder, position: Int) {
        // Reads from the filtered list, because the positions RecyclerView passes in match
        // getItemCount.
        val mCategoryItem : MenuCategoryItem = categoryListFiltered[position]
        holder.categoryName.text = mCategoryItem.categoryName
        holder.categoryBackground.setOnClickListener {
            if (isCategoryEnabled(mCategoryItem)) {
                // The listener is told first; then the selection changes and every row is rebound
                // to show the new highlight.
                categoryAdapterListener.onMenuCategoryItemSelected(categoryListFiltered[position])
                setCategorySelected(categoryListFiltered[position].categoryId)
            }
        }
        // Picasso loads into the background view only when a URL is present; no placeholder is set
        // here.
        if (!mCategoryItem.photoUrl.isNullOrEmpty()) {
            Picasso.with(context).load(mCategoryItem.photoUrl)
                .into(holder.categoryBackground)
        }
        // Sets the view's selected state from the stored id, which is recomputed on every bind
        // after setCategorySelected.
        holder.categoryBackground.isSelected = isItemSelected(mCategoryItem)
        Log.d(this.javaClass.name, "isItemSelected: ${mCategoryItem.categoryId} -> ${isItemSelected(mCategoryItem)}")
        // Resize
        holder.categoryBackground.layoutParams.height = AppUtils.dpToPx(90F, context).toInt()
        holder.categoryBackground.layoutParams.width = AppUtils.dpToPx(90F, context).toInt()
        holder.categoryBackground.layoutParams.height = AppUtils.dpToPx(80F, context).toInt()
        holder.categoryBackground.layoutParams.width = AppUtils.dpToPx(80F, context).toInt()
        // The selected row's whole item animates to 1.2 times its size, and every other row
        // animates back to 1, so a previously selected row shrinks when another is chosen.
        if (isItemSelected(mCategoryItem)) {
            // Expand
            holder.categoryOverlay.alpha = 0.3F
            holder.itemView.animate().scaleX(1.2F)
            holder.itemView.animate().scaleY(1.2F)
        } else {
            // DeSelect
            holder.categoryOverlay.alpha = 0.3F
            holder.itemView.animate().scaleX(1F)
            holder.itemView.animate().scaleY(1F)
        }
        // Unavailable categories get a visible overlay and, through isCategoryEnabled, ignore
        // taps.
        holder.categoryDisableOverlay.visibility = if (isCategoryEnabled(mCategoryItem)) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return categoryListFiltered.size
    }

    /**
     * Enabled depends only on the item's isAvailable flag.
     */
    private fun isCategoryEnabled(categoryItem: MenuCategoryItem) : Boolean {
        return categoryItem.isAvailable
    }

    private fun isItemSelected(mCategoryItem: MenuCategoryItem) : Boolean {
        return mCategoryItem.categoryId == categoryIdSelected
    }

    fun setCategorySelected(categoryIdSelected: Int) {
        this.categoryIdSelected = categoryIdSelected
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query restores the full list. Otherwise names are matched
             * case-insensitively as substrings, so "dri" matches "Drinks", and a category with a
             * null name never matches.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                val resultList = if (charString.length == 0) {
                    categoryList
                } else {
                    val filteredList: ArrayList<MenuCategoryItem> = arrayListOf()
                    if (categoryList != null) {
                        for (category in categoryList) {
                            Log.d(this.javaClass.name, "mCitiesList: search: ${category.categoryName}" + "mCitiesList: ${charString}")
                            //Now check if the name contains the searched string
                            if (category.categoryName?.lowercase()?.contains(charString.lowercase()) == true
                                || category.categoryName?.contains(charSequence) == true
                                || category.categoryName?.contains(charSequence) == true
                            ) {
                                filteredList.add(category)
                            }
                        }
                    }
                    filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            /**
             * Only categoryListFiltered is swapped, while categoryList and the selected id are
             * untouched, so a selected category hidden by the filter is still highlighted when it
             * reappears.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                if (filterResults.values != null) {
                    categoryListFiltered = filterResults.values as List<MenuCategoryItem>
                }
                notifyDataSetChanged()
            }
        }
    }
}
