/*
 * Renders a list of order-history entries as cards, each showing an order number, creation date, a
 * coloured status label, the total price and a nested list of that order's products. setDataList
 * replaces both the full and the displayed list and redraws. Binding, positions and item count all
 * read only productListFiltered. Each bind builds a fresh FnbOrderingHistoryItemAdapter with empty
 * callbacks and hands it the order's product list. The Filter rebuilds the displayed list from
 * productList and publishes it back before redrawing.
 */
package com.rentetia.tec.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.model.OrderingHistoryItem
import com.rentetia.tec.model.OrderingHistoryProduct
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.ui.fragments.adapters.decoration.SimpleDividerItemDecoration
import com.rentetia.tec.utils.DateUtils

import java.util.ArrayList
import java.util.Date

/**
 * currencyCode is not used for the order total here; it is passed on to every nested item adapter
 * built in onBindViewHolder.
 */
open class FnbOrderingHistoryAdapter(private val context: Context,
                                private val currencyCode: String,
                                private val orderingHistoryAdapter: OrderingHistoryAdapterListener) : RecyclerView.Adapter<FnbOrderingHistoryAdapter.MyViewHolder>(), Filterable {

    /**
     * Reassigned on every bind, so it only refers to the nested adapter of the most recently bound
     * card.
     */
    private lateinit var itemAdapter: FnbOrderingHistoryItemAdapter
    /**
     * productList is the full source; productListFiltered is what is displayed. Both start empty,
     * so getItemCount returns 0 until setDataList is called.
     */
    private var productList: List<OrderingHistoryItem> = ArrayList()
    private var productListFiltered: List<OrderingHistoryItem> = ArrayList()

    /**
     * Both fields point to the same list, so any earlier filtering is discarded. The whole data
     * set is swapped, which is why the full notifyDataSetChanged is used rather than per-item
     * notifications.
     */
    fun setDataList(productList: List<OrderingHistoryItem>) {
        this.productList = productList
        this.productListFiltered = productList

        notifyDataSetChanged()
    }

    /**
     * Views are looked up once per inflated card. A missing id gives null from findViewById, and
     * the non-null cast then fails when the holder is constructed.
     */
    class MyViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
        val orderingHistoryHeaderLayout = view.findViewById(R.id.orderingHistoryHeaderLayout) as LinearLayout
        val orderingHistoryNameTextView = view.findViewById(R.id.orderingHistoryNameTextView) as TextView
        val orderingHistoryDateTimeTextView = view.findViewById(R.id.orderingHistoryDateTimeTextView) as TextView
        val orderingHistoryStatusLayout = view.findViewById(R.id.orderingHistoryStatusLayout) as LinearLayout
        val orderingHistoryStatusTextView = view.findViewById(R.id.orderingHistoryStatusTextView) as TextView
        val orderingHistoryRecyclerView = view.findViewById(R.id.orderingHistoryRecyclerView) as RecyclerView
        val orderingHistoryFooterLayout = view.findViewById(R.id.orderingHistoryFooterLayout) as LinearLayout
        val orderingHistoryTotalPriceTextView = view.findViewById(R.id.orderingHistoryTotalPriceTextView) as TextView
        val orderTotalPriceTaxIncludedTextView = view.findViewById(R.id.orderTotalPriceTaxIncludedTextView) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself. The cast requires
        // the layout's root to be a CardView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_history, parent, false) as CardView
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // position indexes the displayed list, not productList.
        val product: OrderingHistoryItem = productListFiltered[position]

        val resources = context.resources
        // For displayName "1042", the argument passed to the format string is "#1042".
        holder.orderingHistoryNameTextView.text = resources.getString(R.string.ordering_history_order_number, ("#" + product.displayName))

        // When getGenericDate yields null, the current time is shown instead of the order's date.
        val orderingDate = DateUtils.getGenericDate(product.createDate) ?: Date()
        holder.orderingHistoryDateTimeTextView.text = DateUtils.parseOrderingHistoryDateFormat(context, orderingDate)

        val orderStatus = product.status

        // displayPrice is inserted as-is into the resource string, with no currency formatting in
        // this method.
        var orderAmountText = context.resources.getString(R.string.ordering_total_price_with_currency, product.displayPrice)
        holder.orderingHistoryTotalPriceTextView.text = orderAmountText

        val priceIncludedTax = product.isPriceIncludedTax
        // The tax-included note is visible only when isPriceIncludedTax is true.
        holder.orderTotalPriceTaxIncludedTextView.visibility = if (!priceIncludedTax) View.GONE else View.VISIBLE

        var statusText: String = this.getStatusText(orderStatus)

        // The status label always has white text on a background colour chosen by status.
        holder.orderingHistoryStatusTextView.setTextColor(context.resources.getColor(R.color.white))
        holder.orderingHistoryStatusTextView.setBackgroundColor(getOrderStatusColor(orderStatus))
        holder.orderingHistoryStatusTextView.text = statusText

        // The nested list is configured on every bind. setHasFixedSize tells RecyclerView that
        // changes to its content do not change its size.
        holder.orderingHistoryRecyclerView.setHasFixedSize(true)
        holder.orderingHistoryRecyclerView.addItemDecoration(SimpleDividerItemDecoration(context, R.color.white_two))
        holder.orderingHistoryRecyclerView.layoutManager = LinearLayoutManager(context)

        // A new item adapter is created per bind. Its delete, edit and select callbacks are empty,
        // so taps on product rows have no effect in this history view.
        itemAdapter = FnbOrderingHistoryItemAdapter(context, currencyCode, object : FnbOrderingItemBaseAdapter.FnbShoppingCartAdapterListener<OrderingHistoryProduct> {
            override fun onDeleteOrderingItem(item: OrderingHistoryProduct) {


            }

            override fun onEditOrderingItem(item: OrderingHistoryProduct) {

            }

            override fun onOrderingItemSelected(item: OrderingHistoryProduct) {
            }

        })

        holder.orderingHistoryRecyclerView.adapter = itemAdapter


        // The order's products are supplied after the adapter is attached to the nested list.
        itemAdapter.setDataList(product.productList)
    }

    /**
     * The when has no else branch and covers all five statuses shown. A new OrderStatus value
     * therefore fails to compile until it is mapped here.
     */
    private fun getStatusText(orderStatus: OrderingHistoryItem.OrderStatus): String {
        return when (orderStatus) {
            OrderingHistoryItem.OrderStatus.Pending -> {
                context.resources.getString(R.string.ordering_status_pending)
            }
            OrderingHistoryItem.OrderStatus.Received -> {
                context.resources.getString(R.string.ordering_status_received)
            }
            OrderingHistoryItem.OrderStatus.ReadyForCollection -> {
                context.resources.getString(R.string.ordering_status_ready)
            }
            OrderingHistoryItem.OrderStatus.Cancelled -> {
                context.resources.getString(R.string.ordering_status_cancelled)
            }
            OrderingHistoryItem.OrderStatus.Collected -> {
                context.resources.getString(R.string.ordering_status_collected)
            }
        }
    }

    /**
     * Maps the status to a colour resource, then resolves it to a colour int. Collected uses
     * order_status_completed.
     */
    private fun getOrderStatusColor(orderStatus: OrderingHistoryItem.OrderStatus): Int {
        val colorId :Int = when (orderStatus) {
            OrderingHistoryItem.OrderStatus.Pending -> {
                R.color.order_status_pending
            }
            OrderingHistoryItem.OrderStatus.Received -> {
                R.color.order_status_received
            }
            OrderingHistoryItem.OrderStatus.ReadyForCollection -> {
                R.color.order_status_ready
            }
            OrderingHistoryItem.OrderStatus.Cancelled -> {
                R.color.order_status_cancelled
            }
            OrderingHistoryItem.OrderStatus.Collected -> {
                R.color.order_status_completed
            }
        }
        return context.resources.getColor(colorId)
    }


    interface OrderingHistoryAdapterListener {
        fun onOrderCancel(item: ShoppingCartItem)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * The query text never changes which rows are kept, so the result always holds every
             * row of productList. An empty query reuses the same list reference, while a non-empty
             * one produces a new ArrayList copy. productListFiltered is also assigned here
             * directly, before publishResults runs.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                if (charString.isEmpty()) {
                    productListFiltered = productList
                } else {
                    // Every row is kept; no matching against the query is done
                    val filteredList = ArrayList<OrderingHistoryItem>()
                    for (row in productList) {
                        filteredList.add(row)
                    }

                    productListFiltered = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = productListFiltered
                return filterResults
            }

            /**
             * When values is non-null, the displayed list is replaced with the filter's output.
             * The adapter then redraws all rows.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                if (filterResults.values != null) {
                    productListFiltered = filterResults.values as ArrayList<OrderingHistoryItem>
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The count follows the displayed list, so it matches the indexes used in onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return productListFiltered.size
    }
}
