/*
 * Shows one store's shopping cart as a full-screen dialog where the user reviews items, edits or
 * deletes them, picks who pays and places the order. Store, currency code and the menu's product
 * and category lists arrive through the arguments, and the cart rows are always re-read from
 * OrderingShoppingCartController by store id. After arguments are set, onCreateView binds the
 * views and calls refreshCarts, which every later edit or delete repeats. Placing an order goes
 * through ApiController. Success records a Mixpanel event and opens the acknowledgment screen;
 * product-related failures clear the cart and report back through
 * OrderingShoppingCartDialogListener.
 */
package com.rentetia.tec.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.OrderingShoppingCartController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.MenuCategoryItem
import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.model.OrderingHistoryItem
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.retrofit.response.OrderingPlaceOrderResponse
import com.rentetia.tec.ui.activities.BaseActivity
import com.rentetia.tec.ui.activities.FnbOrderingAcknowledgmentActivity
import com.rentetia.tec.ui.activities.FnbOrderingHistoryActivity
import com.rentetia.tec.ui.adapters.FnbOrderingItemBaseAdapter
import com.rentetia.tec.ui.adapters.FnbShoppingCartAdapter
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.fragments.FnbOrderingFragment
import com.rentetia.tec.ui.fragments.FnbOrderingMenuFragment
import com.rentetia.tec.ui.fragments.adapters.decoration.SimpleDividerItemDecoration
import com.rentetia.tec.utils.NumberUtils

/**
 * Serves as the cart adapter's listener, so edit and delete taps on a row come back into
 * onEditOrderingItem and onDeleteOrderingItem here.
 */
class OrderingShoppingCartDialog : ReloadedDialogFragment(), GenericDialogListener, FnbOrderingItemBaseAdapter.FnbShoppingCartAdapterListener<ShoppingCartItem> {

    /**
     * Keeps one listener; a later call replaces the earlier one, and with none set every callback
     * is skipped through the safe calls.
     */
    fun setListener(orderingShoppingCartDialogListener: OrderingShoppingCartDialogListener) {
        this.orderingShoppingCartDialogListener = orderingShoppingCartDialogListener
    }

    private var progress: GenericProgressDialog? = null

    private var orderingShoppingCartDialogListener: OrderingShoppingCartDialogListener? = null

    /**
     * Null when the arguments carry no store: getStoreId then yields an empty string and
     * isOrderAvailable yields false, so the order button stays disabled.
     */
    private var store: OrderingStore? = null
    /**
     * Falls back to "$" when the arguments have no currency code, and is used both as the price
     * prefix and as input to NumberUtils.formatFloat.
     */
    private var currencyCode: String = ""
    /**
     * Kept only to pass back into the product editor and to look up menu ids for analytics; null
     * lists just give empty menu ids and category names.
     */
    private var productItemList: ArrayList<MenuProductItem>? = null
    private var categoryItemList: ArrayList<MenuCategoryItem>? = null

    /**
     * Unpacks the bundle the moment it is assigned, so the fields are filled before onCreateView
     * runs; a null bundle leaves store and lists null and the currency at "$".
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        store = args?.getParcelable(FnbOrderingFragment.EXTRAS_STORE)
        currencyCode = args?.getString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE) ?: "$"
        productItemList = args?.getParcelableArrayList(FnbOrderingMenuFragment.EXTRAS_PRODUCT_LIST)
        categoryItemList = args?.getParcelableArrayList(FnbOrderingMenuFragment.EXTRAS_CATEGORY_LIST)
    }

    /**
     * Builds a titleless Dialog whose window fills the screen on a transparent background, keeps
     * the soft keyboard hidden on opening and uses the window animation from
     * R.style.BottomDialogTheme. Throws if the fragment is not attached to an activity.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog.window?.attributes?.windowAnimations = R.style.BottomDialogTheme
        return dialog
    }

    /**
     * All lateinit views and the adapter must be assigned before refreshCarts at the end, since it
     * reads every one of them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_review_order, container, false)
        orderRecyclerView = view.findViewById(R.id.orderRecyclerView)
        orderButton = view.findViewById(R.id.orderButton)
        paymentMethodRadioGroup = view.findViewById(R.id.paymentMethodRadioGroup)
        shoppingCartCloseButton = view.findViewById(R.id.shoppingCartCloseButton)
        shoppingCartItemListEmptyView = view.findViewById(R.id.shoppingCartItemListEmptyView)
        orderPriceTextView = view.findViewById(R.id.orderPriceTextView)
        orderTotalPriceTaxIncludedTextView = view.findViewById(R.id.orderTotalPriceTaxIncludedTextView)
        orderQuantityTextView = view.findViewById(R.id.orderQuantityTextView)

        infoToolbar = view.findViewById(com.tec.tec.R.id.info_toolbar)
        initToolbar(infoToolbar, resources.getString(R.string.ordering_order_summary), true)


        orderButton.setOnClickListener { placeOrder() }

        shoppingCartCloseButton.setOnClickListener { dismiss() }

        paymentMethodRadioGroup.setOnCheckedChangeListener { radioGroup, id ->

        }

        // Passing this as listener routes row edit and delete actions back into this dialog.
        cartAdapter = FnbShoppingCartAdapter(activity!!, this)
        val layoutManager = LinearLayoutManager(context)
        orderRecyclerView.setHasFixedSize(true)
        orderRecyclerView.layoutManager = layoutManager
        orderRecyclerView.addItemDecoration(SimpleDividerItemDecoration(activity!!, R.color.common_gray))
        orderRecyclerView.adapter = cartAdapter

        refreshCarts()
        return view
    }

    /**
     * Sends only the store id and the payment method index. The progress indicator is shown for
     * the call and hidden again in both the success and the failure callback.
     */
    private fun placeOrder() {
        showProgress(true)
        // Read once before the request, so the failure path resets the cart of the same store the
        // order was placed for.
        val storeId = getStoreId()
        ApiController.getInstance().placeOrder(storeId, getPaymentMethodIndex(), object : ApiCallback<OrderingPlaceOrderResponse> {
            override fun success(response: OrderingPlaceOrderResponse?) {
                showProgress(false)
                // A null response still leads to tracking and to the acknowledgment screen, with
                // an empty order number.
                val orderNumber = response?.orderNumber ?: ""
                trackPlaceOrderMixpanel(orderNumber)
                UserController.getInstance().updateRatingRequirement()
                showOrderSummary(orderNumber)
            }

            override fun failure(e: ApiError?) {
                showProgress(false)
                val message = Bundle()
                message.putString("title", getString(R.string.error))
                // StoreNotInSchedule shows the store's operating hours through a format string;
                // every other code uses the error's own message, and a null error leaves the
                // message null.
                val errorMessage = when (e?.errorCode) {
                    ApiError.ERROR_CODE.StoreNotInSchedule -> getString(R.string.ordering_store_business_hours, store?.storeOperatingHours ?: "")
                    else -> e?.getErrorMessage(activity!!)
                }
                message.putString("message", errorMessage)
                // Not cancellable, so the user has to tap OK, which is where the product-error
                // handling below runs.
                message.putBoolean("cancellable", false)
                val dialog = GenericDialog()
                dialog.arguments = message
                dialog.setCallback(object : GenericDialogListener {
                    override fun ok() {
                        when (e?.errorCode) {
                            // For any of these product availability codes, this dialog closes, the
                            // store's cart is reset and the listener is told a menu refresh is
                            // needed. Any other code leaves the cart and this dialog as they are.
                            ApiError.ERROR_CODE.ProductNotInAnyEnabledMenu,
                            ApiError.ERROR_CODE.ProductNotInAnyEnabledMenuSchedule,
                            ApiError.ERROR_CODE.ProductsDisabled,
                            ApiError.ERROR_CODE.ProductNotFound,
                            ApiError.ERROR_CODE.ProductOptionsNotAvailable,
                            ApiError.ERROR_CODE.ProductOptionsDisabled,
                            ApiError.ERROR_CODE.ProductOptionsMissing,
                            ApiError.ERROR_CODE.ProductCategoryDisabled,
                            ApiError.ERROR_CODE.ProductSubOptionNotFound,
                            ApiError.ERROR_CODE.ProductSubOptionDisabled -> {
                                dismiss()
                                OrderingShoppingCartController.getInstance().reset(storeId)
                                orderingShoppingCartDialogListener?.onOrderSubmittedFail(true)
                            }
                            else -> {

                            }
                        }
                    }

                    override fun cancel() {

                    }

                })
                // Shown only while the fragment still has an activity; otherwise the error is
                // silently dropped.
                activity?.supportFragmentManager?.let {
                    dialog.show(it, javaClass.name)
                }
            }
        })
    }

    /**
     * Closes the cart, then opens the acknowledgment screen with the store and the order number
     * the server returned.
     */
    private fun showOrderSummary(orderNumber: String) {
        dismiss()
        val intent = Intent(activity, FnbOrderingAcknowledgmentActivity::class.java)
        intent.putExtra(FnbOrderingHistoryActivity.EXTRAS_ORDERING_STORE, store)
        intent.putExtra(FnbOrderingAcknowledgmentActivity.EXTRAS_ORDER_NUMBER, orderNumber)
        startActivity(intent)
    }


    /**
     * Uses shoppingCartItemList as cached by the last refreshCarts for the item count and names,
     * but reads the total price fresh from the controller.
     */
    private fun trackPlaceOrderMixpanel(orderNumber: String) {
        // all tracking details
        val items = shoppingCartItemList.size
        val currency = currencyCode
        val price = OrderingShoppingCartController.getInstance().getTotalPrice(getStoreId())

        var name = ""
        // Joins each item as its display name plus the first sub-option of every selected option,
        // separated by " | ". For example, Latte with Small and Oat followed by Tea gives "Latte +
        // Small + Oat | Tea".
        for (item in shoppingCartItemList) {
            val n = item.displayName
            var o = ""
            item.selectedOptionList?.forEach { selectedList ->
                val subOption = selectedList.subOptions?.get(0)?.name ?: ""
                o += " + $subOption"
            }
            if (name.isEmpty())
                name += "$n$o"
            else
                name += " | $n$o"
        }

        val product = name
        val organization = UserController.getInstance().currentClientInfo?.name
        val organizationId = UserController.getInstance().currentClientInfo?.clientId
        val outlet = store?.id ?: ""
        // The last argument is true only when the store's centre id equals the user profile's
        // centre id.
        Mixpanel.getInstance().orderingPlaceOrder(outlet, orderNumber, getPaymentMethodName(), items, currency, price, product, store?.centreId == UserController.getInstance().clientProfile?.centreId)
    }

    private fun getPaymentMethodIndex() = getPaymentMethod().index

    private fun getPaymentMethodName() = getPaymentMethod().name

    /**
     * Starts from Member, so a group with no checked button or an unknown id still yields Member;
     * only the company button gives Company.
     */
    private fun getPaymentMethod(): OrderingHistoryItem.PaymentMethod {
        var paymentMethod = OrderingHistoryItem.PaymentMethod.Member
        when (paymentMethodRadioGroup.checkedRadioButtonId) {
            R.id.paymentMethodRadioGroupCompany -> paymentMethod = OrderingHistoryItem.PaymentMethod.Company
            R.id.paymentMethodRadioGroupMyself -> paymentMethod = OrderingHistoryItem.PaymentMethod.Member
        }

        return paymentMethod
    }

    /**
     * Snapshot of the controller's cart for this store, replaced on each refreshCarts and read by
     * the analytics code.
     */
    private var shoppingCartItemList: List<ShoppingCartItem> = emptyList()

    private fun getShoppingCartItemList(): List<ShoppingCartItem> {
        return OrderingShoppingCartController.getInstance().getShoppingCartItemList(getStoreId())
    }

    /**
     * Recomputes everything on screen from the controller. It shows the list or the empty view,
     * enables ordering, sets the plural row count from the adapter and updates the total. It is
     * called at creation, after the product editor reports an update and after a deletion.
     */
    private fun refreshCarts() {
        shoppingCartItemList = getShoppingCartItemList()
        cartAdapter.setDataList(shoppingCartItemList)
        orderRecyclerView.visibility = if (shoppingCartItemList.isNotEmpty()) View.VISIBLE else View.GONE
        shoppingCartItemListEmptyView.visibility = if (shoppingCartItemList.isEmpty()) View.VISIBLE else View.GONE
        orderButton.isEnabled = isOrderAvailable()
        orderQuantityTextView.text = resources.getQuantityString(R.plurals.num_of_items, cartAdapter.itemCount, cartAdapter.itemCount)
        updateTotalPrice()
    }

    /**
     * Elvis binds tighter than &&, so this reads as (isOperating, or false when the store is null)
     * and at least one adapter row.
     */
    private fun isOrderAvailable(): Boolean {
        return store?.isOperating ?: false && cartAdapter.itemCount > 0
    }

    private fun getStoreId(): String {
        return store?.id ?: ""
    }

    /**
     * Opens the product editor in edit mode with the cart item, its product wrapped as a
     * MenuProductItem when present, and the same product and category lists. When that editor
     * reports an update, this cart is refreshed.
     */
    private fun showProductExtrasDialog(shoppingCartItem: ShoppingCartItem) {
        val message = Bundle()
        message.putParcelable(FnbOrderingFragment.EXTRAS_STORE, store)
        message.putString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE, currencyCode)
        message.putInt(FnbOrderingMenuFragment.EXTRAS_PRODUCT_ID, shoppingCartItem.productId)
        shoppingCartItem.product?.let { message.putParcelable(FnbOrderingMenuFragment.EXTRAS_PRODUCT, MenuProductItem(it)) }
        message.putParcelable("shoppingCartItem", shoppingCartItem)
        message.putBoolean(FnbOrderingFragment.EXTRAS_EDIT, true)
        message.putParcelableArrayList(FnbOrderingMenuFragment.EXTRAS_PRODUCT_LIST, productItemList)
        message.putParcelableArrayList(FnbOrderingMenuFragment.EXTRAS_CATEGORY_LIST, categoryItemList)
        val dialog = OrderingProductExtrasDialog()
        dialog.setListener(object : OrderingProductExtrasDialog.OrderingProductExtrasUpdateDialogListener {
            override fun onItemUpdateInCart() {
                refreshCarts()
            }
        })
        dialog.arguments = message
        activity?.supportFragmentManager?.let {
            dialog.show(it, "ProductExtras")
        }
    }

    /**
     * Price text is the currency code, a space, then the total formatted by NumberUtils for that
     * currency. The tax label says included unless isTaxIncludedInPrice is explicitly false, so a
     * null store or a null flag counts as included.
     */
    private fun updateTotalPrice() {
        val totalPrice = OrderingShoppingCartController.getInstance().getTotalPrice(getStoreId())
        val priceText = "$currencyCode ${NumberUtils.formatFloat(currencyCode, totalPrice)}"
        orderPriceTextView.text = getString(R.string.ordering_total_price_with_currency, priceText)
        orderTotalPriceTaxIncludedTextView.text = resources.getString(if (store?.isTaxIncludedInPrice != false) R.string.ordering_tax_included else R.string.ordering_tax_excluded)
    }

    override fun onOrderingItemSelected(shoppingCartItem: ShoppingCartItem) {
        TODO("not implemented")
    }

    /**
     * Gathers analytics details before opening the editor. Menu ids of every product entry
     * matching the item's product id are joined with ", ", so product 7 listed under menus A and B
     * gives "A, B".
     */
    override fun onEditOrderingItem(item: ShoppingCartItem) {
        var name = item.displayName
        var menus = ""
        productItemList?.forEach {
            if (it.id == item.productId) {
                val list = it.menuId
                menus += if (menus.isNotEmpty())
                    ", $list"
                else
                    list
            }
        }

        val outlet = store?.id ?: ""
        val itemName = name
        val menuId = menus
        // Keyed by category id, so a later category with the same id replaces an earlier one; a
        // missing id gives an empty category name.
        var iMap = sortedMapOf<Int, MenuCategoryItem>()
        categoryItemList?.forEach {
            iMap[it.categoryId] = it
        }
        val categoryName = iMap[item.categoryId]?.categoryName ?: ""
        Mixpanel.getInstance().clickProductEdit(outlet, itemName, menuId, categoryName)
        showProductExtrasDialog(item)
    }

    /**
     * The positive listener is attached after show(), so a tap on Delete closes the confirmation
     * first and then deletes; Cancel and back just close it.
     */
    private fun showConfirmDeleteItemDialog(item: ShoppingCartItem) {
        val title = resources.getString(R.string.booking_delete)
        val buttonText = resources.getString(R.string.button_cancel)
        val message = resources.getString(R.string.ordering_delete_item_message)
        val dialogView = GenericDialogView(activity!!, null, message)

        val dialog = MaterialAlertDialogBuilder(activity!!)
                .setPositiveButton(title, null)
                .setNegativeButton(buttonText, null)
                .setCancelable(true)
                .setView(dialogView)
                .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            dialog.dismiss()
            deleteItem(item)
        }
    }

    /**
     * Records the same outlet, name, menu ids and category as an edit, then removes the item from
     * the controller's cart and redraws from it.
     */
    private fun deleteItem(item: ShoppingCartItem) {
        var name = item.displayName
        val outlet = store?.id ?: ""
        var menus = ""
        productItemList?.forEach {
            if (it.id == item.productId) {
                val list = it.menuId
                menus += if (menus.isNotEmpty())
                    ", $list"
                else
                    list
            }
        }
        val itemName = name
        val menuId = menus
        var iMap = sortedMapOf<Int, MenuCategoryItem>()
        categoryItemList?.forEach {
            iMap[it.categoryId] = it
        }
        val categoryName = iMap[item.categoryId]?.categoryName ?: ""
        Mixpanel.getInstance().clickProductDelete(outlet, itemName, menuId, categoryName)
        OrderingShoppingCartController.getInstance().removeItem(getStoreId(), item)
        refreshCarts()
    }

    /**
     * Deletion always goes through the confirmation dialog first, never straight to deleteItem.
     */
    override fun onDeleteOrderingItem(item: ShoppingCartItem) {
        showConfirmDeleteItemDialog(item)
    }

    override fun cancel() {

    }

    override fun ok() {

    }

    /**
     * The listener hears about every dismissal, whether by the close button, the toolbar back
     * button, a successful order or a product error.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        orderingShoppingCartDialogListener?.onDismissDialog()
    }

    /**
     * Only a BaseActivity host has a progress indicator; under any other activity this does
     * nothing.
     */
    fun showProgress(isShow: Boolean) {
        val activity = activity
        if (activity is BaseActivity) {
            activity.showProgress(isShow)
        }
    }

    private lateinit var cartAdapter: FnbShoppingCartAdapter
    private lateinit var orderRecyclerView: RecyclerView
    private lateinit var orderButton: Button
    private lateinit var orderPriceTextView: TextView
    private lateinit var orderTotalPriceTaxIncludedTextView: TextView
    private lateinit var orderQuantityTextView: TextView
    private lateinit var paymentMethodRadioGroup: RadioGroup
    private lateinit var shoppingCartCloseButton: ImageButton
    private lateinit var shoppingCartItemListEmptyView: RelativeLayout
    private lateinit var infoToolbar: MaterialToolbar

    /**
     * With a back button, tapping it dismisses this dialog, the same as the close button.
     */
    protected fun initToolbar(toolbar: MaterialToolbar, title: String, hasBackButton: Boolean) {
        toolbar.setTitleTextAppearance(activity, R.style.TitleBarTextAppearance)
        toolbar.title = SpannableString(title)
        if (hasBackButton) {
            toolbar.setNavigationIcon(R.drawable.back_navy)
            toolbar.setNavigationOnClickListener { dismiss() }
        }
    }

    /**
     * Callbacks to the screen that opened the cart; this class passes true to onOrderSubmittedFail
     * after a product error resets the cart, and calls onDismissDialog on each dismissal.
     */
    interface OrderingShoppingCartDialogListener {
        fun onDeleteItem(item: ShoppingCartItem)
        fun onOrderSubmitted()
        fun onOrderSubmittedFail(isMenuRefreshRequired: Boolean)
        fun onDismissDialog()
    }
}
