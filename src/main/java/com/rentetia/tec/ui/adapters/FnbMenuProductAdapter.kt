/*
 * Shows menu products with name, price in the given currency, image and an unavailable mask, and
 * narrows them to one category through its filter. Products from setDataList and setDatas are
 * merged into a TreeMap keyed by product id that is never cleared, so the list is the union of all
 * data passed so far, in ascending id order. The filter reads productList and hands its result to
 * the base adapter's setDatas, bypassing this class's merging override. Binding is delegated to
 * ProductItemViewHolder.update, and taps go straight to the listener.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rentetia.tec.R
import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.ui.fragments.adapters.BaseRecyclerAdapter
import com.rentetia.tec.ui.fragments.adapters.EventAdapter
import com.rentetia.tec.utils.NumberUtils
import java.util.TreeMap

class FnbMenuProductAdapter(private val context: Context, private val isStoreOperating : Boolean,
                            private val currencyCode: String, private val menuProductAdapterListener: FnbMenuProductAdapterListener) :
    BaseRecyclerAdapter<MenuProductItem>(), Filterable {

    private var productList: List<MenuProductItem> = arrayListOf()
    private var productListFiltered: List<MenuProductItem> = arrayListOf()
    /**
     * Persists across calls, so an id seen once remains for the adapter's lifetime, and only an
     * available product can replace an existing entry.
     */
    private var productTreeMap = TreeMap<Int, MenuProductItem>()

    interface FnbMenuProductAdapterListener {
        fun onMenuProductItemSelected(productItem: MenuProductItem)
    }

    class ProductItemViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        private val productMask: RelativeLayout = view.findViewById(R.id.productContainerMask)
        private val productImageView: ImageView = view.findViewById(R.id.productImageView)
        private val productNameTextView: TextView = view.findViewById(R.id.productNameTextView)
        private val productPriceTextView: TextView = view.findViewById(R.id.productPriceTextView)

        fun update(productItem: MenuProductItem, isStoreOperating: Boolean, currencyCode: String, menuProductAdapterListener: FnbMenuProductAdapterListener) {
            val context = itemView.context

            productNameTextView.text = productItem.displayName
            // Shows the currency code, a space, then the text from NumberUtils.formatFloat, which
            // is also given the code.
            productPriceTextView.text = currencyCode + " " + NumberUtils.formatFloat(currencyCode, productItem.price)

            // The default image is set first, so a recycled view shows it instead of the previous
            // product's photo when this product has no URL.
            productImageView.setImageResource(R.drawable.header_background)

            val photoUrl = productItem.photoUrl ?: ""
            if (photoUrl.isNotEmpty()) {
                Glide.with(context).load(photoUrl)
                    .placeholder(R.drawable.header_background)
                    .centerCrop()
                    .into(productImageView)
            }
            // The mask is shown only when the product cannot be ordered
            productMask.visibility = if (isProductAvailable(productItem) && isStoreOperating) View.GONE else View.VISIBLE
            // Set on every bind, replacing the listener from the row's previous product. It fires
            // whether or not the mask is shown.
            itemView.setOnClickListener { menuProductAdapterListener.onMenuProductItemSelected(productItem) }
        }

        private fun isProductAvailable(productItem: MenuProductItem): Boolean {
            // product available and its menu available
            return productItem.isAvailable && productItem.isMenuAvailable
        }
    }

    /**
     * Unlike setDatas, this updates only productList and productListFiltered and passes nothing to
     * the base adapter, so nothing new is displayed until the filter runs or setDatas is called.
     */
    fun setDataList(productList: List<MenuProductItem>) {
        for (currProduct in productList) {
            // An unseen id is added; a seen id is replaced only by an available product. For
            // example, id 7 arriving available then unavailable keeps the available one.
            if ((productTreeMap.keys.contains(currProduct.id) && currProduct.isAvailable
                || !productTreeMap.keys.contains(currProduct.id))) {
                productTreeMap[currProduct.id] = currProduct
            }
        }
        this.productList = ArrayList(productTreeMap.values)
        productListFiltered = this.productList
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                // A non-empty query is treated as a category id: a product passes when the decimal
                // text of its categoryId equals the query. Filtering with "12" keeps category 12
                // only, with no partial matches.
                val resultList = if (charString.isEmpty()) productList
                else {
                    val filteredList: ArrayList<MenuProductItem> = arrayListOf()
                    for (product in productList) {
                        if (product.categoryId.toString() == charSequence ) {
                            filteredList.add(product)
                        }
                    }
                    filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                if (filterResults.values != null) {
                    productListFiltered = filterResults.values as ArrayList<MenuProductItem>
                }
                // Calls the base implementation directly, because this class's setDatas would
                // re-merge productTreeMap and reset productListFiltered to every product, undoing
                // the filter.
                super@FnbMenuProductAdapter.setDatas(ArrayList(productListFiltered))
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 gets the footer layout and EventAdapter's footer holder; which positions
        // have that type is decided by BaseRecyclerAdapter.
        return if (viewType == 2) {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_footer, parent, false)
            EventAdapter.FooterViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_menu_product, parent, false) as RelativeLayout
            ProductItemViewHolder(view)
        }
    }

    override fun onBind(holder: RecyclerView.ViewHolder, position: Int, data: MenuProductItem) {
        // The item is read through getmData by position, and footer holders get no binding.
        val menuProductItem: MenuProductItem = getmData(position)
        if (holder is ProductItemViewHolder) {
            holder.update(menuProductItem, isStoreOperating, currencyCode, menuProductAdapterListener)
        }
    }

    /**
     * Null input adds nothing but still republishes the current merged list, which also clears any
     * active filter.
     */
    override fun setDatas(datas: ArrayList<MenuProductItem>?) {
        if (datas != null) {
            for (currProduct in datas) {
                if ((productTreeMap.keys.contains(currProduct.id) && currProduct.isAvailable
                            || !productTreeMap.keys.contains(currProduct.id))) {
                    productTreeMap[currProduct.id] = currProduct
                }
            }
        }
        productList = ArrayList(productTreeMap.values)
        productListFiltered = productList
        super.setDatas(ArrayList(productListFiltered))
    }
}
