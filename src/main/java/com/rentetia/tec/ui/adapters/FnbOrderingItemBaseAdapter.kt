/*
 * Provides a generic RecyclerView adapter base for shopping-cart style lists: it keeps a full
 * product list and a separate shown list, inflates each row from list_item_shopping_cart, and
 * counts items from the shown list. Subclasses supply onBindViewHolder and may replace setDataList
 * so that both lists are filled. The Filter swaps in a new shown list and then refreshes every
 * row. Row actions go to the FnbShoppingCartAdapterListener the caller passes in.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R

import java.util.ArrayList

abstract class FnbOrderingItemBaseAdapter<T>(
    private val context: Context,
    private val menuProductAdapterListener: FnbShoppingCartAdapterListener<T>
) :
    RecyclerView.Adapter<FnbOrderingItemBaseAdapter.MyViewHolder>(), Filterable {

    /**
     * Full source list that the filter reads from; an empty query restores the shown list to it.
     */
    protected var productList: List<T> = mutableListOf()
    /**
     * List actually shown: getItemCount and subclass binding index into it, so it must be assigned
     * before notifyDataSetChanged is called.
     */
    protected var productListFiltered: List<T> = mutableListOf()

    private var categoryIdSelected= 0

    /**
     * Replaces only the shown list and leaves productList as it was; subclasses override this to
     * set productList too.
     */
    open fun setDataList(productList: List<T>) {
        this.productListFiltered = productList
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's child views once per inflated row so binding does not repeat
     * findViewById; a missing id throws when the holder is built, because each field is non-null.
     */
    class MyViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val productMask: RelativeLayout = view.findViewById(R.id.productContainerMask)
        val productImageView: ImageView = view.findViewById(R.id.productImageView)
        val productNameTextView: TextView = view.findViewById(R.id.productNameTextView)
        val productInfoTextView: TextView = view.findViewById(R.id.productInfoTextView)
        val productPriceTextView: TextView = view.findViewById(R.id.productPriceTextView)
        val editButton: ImageButton = view.findViewById(com.tec.tec.R.id.editButton)
        val deleteButton: ImageButton = view.findViewById(com.tec.tec.R.id.deleteButton)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {

        // attachToRoot is false so the RecyclerView adds the row itself; the parent is passed only
        // so the row gets its layout params.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_shopping_cart, parent, false
        )

        // The cast assumes the layout root is a RelativeLayout; any other root type throws
        // ClassCastException here.
        return MyViewHolder(view as RelativeLayout)
    }

    /**
     * Builds a new Filter on each call; Android runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                // An empty query shows the whole productList again.
                if (charString.isEmpty()) {
                    productListFiltered = productList
                } else {
                    val filteredList = ArrayList<T>()
                    productList?.let {
                        for (productItem in it) {
                            filteredList.add(productItem)
                        }
                    }
                        productListFiltered = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = productListFiltered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Unchecked cast: values holds whatever performFiltering stored, which here is
                // always the shown list of T.
                filterResults.values?.let { productListFiltered = it as List<T> }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Counts only the shown list, so rows left out by the filter are never bound.
     */
    override fun getItemCount(): Int {
        return productListFiltered.size
    }

    /**
     * Listener for actions on ordering items
     */
    interface FnbShoppingCartAdapterListener<T> {
        fun onOrderingItemSelected(item: T)
        fun onEditOrderingItem(item: T)
        fun onDeleteOrderingItem(item: T)
    }
}
