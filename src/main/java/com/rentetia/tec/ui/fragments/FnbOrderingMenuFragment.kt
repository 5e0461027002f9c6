/*
 * Shows one store's menu as a scrolling product list and keeps a floating cart button in step with
 * the shopping cart stored per store id. newInstance packs the store, currency, operating flag,
 * menu type and lists into arguments and sets the listener; onCreate unpacks them with defaults;
 * initView binds views, fills the adapter and wires the button. In FAVOURITE mode the products
 * come from the favourites controller instead of the passed list, and an empty cart turns the
 * button into a start-ordering action. Picking a product records analytics and opens the extras
 * dialog, and the callbacks of both dialogs re-run updateShoppingCart so the button matches the
 * cart controller.
 */
package com.rentetia.tec.ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.OrderingFavouriteProductsController
import com.rentetia.tec.controllers.OrderingShoppingCartController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.Menu
import com.rentetia.tec.model.MenuCategoryItem
import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.ui.adapters.FnbMenuCategoryAdapter
import com.rentetia.tec.ui.adapters.FnbMenuProductAdapter
import com.rentetia.tec.ui.dialog.OrderingProductExtrasDialog
import com.rentetia.tec.ui.dialog.OrderingShoppingCartDialog
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.NumberUtils
import java.util.TreeMap

/**
 * Registers itself as the listener of both adapters, so category taps and product taps from the
 * lists arrive in the override methods below.
 */
class FnbOrderingMenuFragment : BaseFragment(), FnbMenuCategoryAdapter.FnbMenuCategoryAdapterListener,
    FnbMenuProductAdapter.FnbMenuProductAdapterListener {

    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var productRecyclerView: RecyclerView
    private lateinit var productAdapter: FnbMenuProductAdapter
    private lateinit var menuShoppingCartButton: RelativeLayout
    private lateinit var shoppingCartBottomBar: RelativeLayout
    private lateinit var shoppingCartItemCountTextView: TextView
    private lateinit var emptyPlaceholderLayout: RelativeLayout
    private lateinit var cartFab: ExtendedFloatingActionButton

    /**
     * Assigned only in newInstance, so the fragment must be built through it before the button can
     * call onStartOrdering.
     */
    private lateinit var orderingMenuFragmentListener: FnbOrderingMenuFragmentListener

    private var store: OrderingStore? = null
    private var productList: ArrayList<MenuProductItem> = ArrayList()
    private var categoryList: ArrayList<MenuCategoryItem> = ArrayList()
    /**
     * Replaced in onCreate, which uses "$" when the argument is absent; it prefixes every price
     * string on the cart button.
     */
    private var currencyCode: String = ""
    private var isStoreOperating: Boolean = true
    private var menuType: MenuType = MenuType.GENERAL_MENU

    private val menuTreeMap = TreeMap<String, Menu>()
    /**
     * Maps categoryId to its category so product analytics can report a category name; with a
     * duplicate id, the later category in the list wins.
     */
    private val categoryTreeMap = TreeMap<Int, MenuCategoryItem>()

    /**
     * FAVOURITE takes the product list from the favourites controller and lets the cart button
     * start ordering; GENERAL_MENU shows the list passed in the arguments.
     */
    enum class MenuType {
        FAVOURITE, GENERAL_MENU
    }

    /**
     * Keys shared with the two dialogs; EXTRAS_PRODUCT_ID is also read as a String extra from the
     * hosting activity's intent.
     */
    companion object {
        val EXTRAS_PRODUCT_LIST = "EXTRAS_PRODUCT_LIST"
        val EXTRAS_CATEGORY_LIST = "EXTRAS_CATEGORY_LIST"
        val EXTRAS_PRODUCT_ID = "EXTRAS_PRODUCT_ID"
        val EXTRAS_PRODUCT = "EXTRAS_PRODUCT"
        val EXTRAS_MENU_TYPE = "EXTRAS_MENU_TYPE"
    }

    /**
     * Declared as a member rather than in the companion object, so it is called on an existing
     * instance and returns a new, separately configured fragment.
     */
    fun newInstance(
        store: OrderingStore, isStoreOperating: Boolean, currencyCode: String,
        menuType: MenuType, productList: ArrayList<MenuProductItem>,
        categoryList: ArrayList<MenuCategoryItem>,
        orderingMenuFragmentListener: FnbOrderingMenuFragmentListener
    ): FnbOrderingMenuFragment {
        val fragment = FnbOrderingMenuFragment()
        val bundle = Bundle()
        bundle.putString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE, currencyCode)
        bundle.putParcelable(FnbOrderingFragment.EXTRAS_STORE, store)
        bundle.putBoolean(FnbOrderingFragment.EXTRAS_IS_STORE_OPERATING, isStoreOperating)
        bundle.putParcelableArrayList(EXTRAS_PRODUCT_LIST, productList)
        bundle.putParcelableArrayList(EXTRAS_CATEGORY_LIST, categoryList)
        bundle.putSerializable(EXTRAS_MENU_TYPE, menuType)
        // Unlike the other values, the listener is set directly on the instance rather than
        // carried in the arguments bundle.
        fragment.arguments = bundle
        fragment.orderingMenuFragmentListener = orderingMenuFragmentListener
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = arguments?.getParcelable(FnbOrderingFragment.EXTRAS_STORE)
        // The safe cast falls back to GENERAL_MENU when the value is missing or is not a MenuType.
        menuType = arguments?.getSerializable(EXTRAS_MENU_TYPE) as? MenuType ?: MenuType.GENERAL_MENU
        currencyCode = arguments?.getString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE) ?: "$"
        // Bundle.getBoolean returns false for a missing key, so the true default applies only when
        // there are no arguments at all.
        isStoreOperating = arguments?.getBoolean(FnbOrderingFragment.EXTRAS_IS_STORE_OPERATING) ?: true
        productList = arguments?.getParcelableArrayList<MenuProductItem>(EXTRAS_PRODUCT_LIST) ?: arrayListOf()
        categoryList = arguments?.getParcelableArrayList<MenuCategoryItem>(EXTRAS_CATEGORY_LIST)
            ?: arrayListOf()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fnb_ordering_menu
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        categoryRecyclerView =
            view.findViewById(R.id.menu_category_horizontal_recyclerView)
        productRecyclerView =
            view.findViewById(R.id.menu_product_list_recyclerView)
        menuShoppingCartButton = view.findViewById(R.id.menuShoppingCartButton)
        shoppingCartBottomBar = view.findViewById(R.id.orderBottomBar)
        shoppingCartItemCountTextView = view.findViewById(R.id.shoppingCartItemCountTextView)
        emptyPlaceholderLayout = view.findViewById(R.id.menuEmptyPlaceholderLayout)
        cartFab = view.findViewById(R.id.fabCart)

        // Builds the id lookup once per view creation; the same map is reused on later product
        // selections.
        for (category in categoryList){
            categoryTreeMap[category.categoryId] = category
        }

        // Refresh the product list
        val productList = if (menuType == MenuType.FAVOURITE) {
            OrderingFavouriteProductsController.getInstance().getProductItemList(getStoreId())
        } else {
            this.productList
        }
        refreshProductList(productList, currencyCode)


        // refreshProductList has already updated the cart button; this second call repeats the
        // same controller reads.
        updateShoppingCart()
        cartFab.setOnClickListener {
            // User must click Start Ordering if the shopping cart is empty
            if (menuType == MenuType.FAVOURITE) {
                val shoppingCartItemList =
                    OrderingShoppingCartController.getInstance().getShoppingCartItemList(getStoreId())
                // A null or empty cart on the favourite menu hands control to the host instead of
                // opening the review dialog.
                if (shoppingCartItemList == null || shoppingCartItemList.isEmpty()) {
                    orderingMenuFragmentListener.onStartOrdering()
                    return@setOnClickListener
                }
            }
            Mixpanel.getInstance().clickViewCart()
            showReviewOrderDialog()
        }

        // Select the product whose id was passed in the activity intent
        AppUtils.log("FnbOrderingMenuFragment FnbOrderingMenuFragment")
        // The intent extra is parsed with toInt and compared with each displayed product id; every
        // match goes through onMenuProductItemSelected, so the extras dialog opens only when its
        // availability check passes.
        if(requireActivity().getIntent() != null) {
            var productId = requireActivity().intent?.getStringExtra(EXTRAS_PRODUCT_ID)
            AppUtils.log("productId $productId")
            if(productId != null) {
                productList.forEach {
                    if(it.id == productId.toInt()){
                        AppUtils.log("it.id == productId.toInt(")
                        onMenuProductItemSelected(it)
                    }else{
                        AppUtils.log("product id "+it.id)
                    }
                }
            }
        }
    }

    /**
     * Key for both controllers; when there is no store it falls back to an empty id.
     */
    private fun getStoreId(): String {
        return store?.id ?: ""
    }

    /**
     * Each call builds a new adapter, so a category filter applied earlier is dropped when the
     * favourites list is rebuilt.
     */
    private fun refreshProductList(productList: List<MenuProductItem>, currencyCode: String) {
        productAdapter = FnbMenuProductAdapter(activity as Context, isStoreOperating, currencyCode, this)

        // add empty footer
        val footerView = layoutInflater.inflate(R.layout.list_item_footer, null, true)
        productAdapter.setFooterView(footerView)

        val layoutManager = LinearLayoutManager(context)
        productRecyclerView.setHasFixedSize(true)
        productRecyclerView.layoutManager = layoutManager
        productRecyclerView.adapter = productAdapter
        // Hands the adapter its own ArrayList copy, so later changes to the caller's list do not
        // reach the adapter.
        productAdapter.setDatas(ArrayList(productList))

        // The placeholder covers the case of no products, for example a favourite menu with no
        // saved favourites.
        val isEmpty: Boolean = productList.isEmpty()
        emptyPlaceholderLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
        updateShoppingCart()
    }

    /**
     * Filters by the category id as text, so category 12 filters with "12"; isLaunch is only
     * forwarded to analytics, and the one caller here passes false.
     */
    private fun onCategoryChanged(category: MenuCategoryItem, isLaunch: Boolean) {
        Mixpanel.getInstance().clickOrderingCategory(
            store?.id ?: "", category.categoryName ?: "", isLaunch
        )
        productAdapter.getFilter().filter(category.categoryId.toString())
    }

    override fun onMenuCategoryItemSelected(category: MenuCategoryItem) {
        onCategoryChanged(category, false)

    }

    /**
     * Joins the menuId of every entry in the full product list that shares the selected id; a
     * product with id 7 listed under menus 3 and 5 gives "3, 5".
     */
    override fun onMenuProductItemSelected(productItem: MenuProductItem) {
        val productName = productItem.name
        val menuCodes = StringBuilder()
        for (one in productList) {
            if (one.id == productItem.id) {
                val menuId = one.menuId
                if (menuCodes.isNotEmpty()) {
                    menuCodes.append(", ")
                }
                menuCodes.append(menuId)
            }
        }
        val storeName = store?.id ?: ""
        val category = categoryTreeMap[productItem.categoryId]?.categoryName ?: ""
        val currency = UserController.getInstance().currencyCode
        val price = productItem.price
        val isAvailable = productItem.isAvailable
        // The store id is sent in the store-name position of the analytics call, and the flag
        // marks selections made from the favourite menu.
        Mixpanel.getInstance().selectOrderingProduct(
            storeName, productName ?: "", menuCodes.toString(), category,
            menuType == MenuType.FAVOURITE
        )
        // The dialog opens only if the product, its menu and the store are all available;
        // otherwise the selection is only recorded in analytics.
        if (productItem.isAvailable && productItem.isMenuAvailable && isStoreOperating) {
            showProductExtrasDialog(productItem)
        }
    }

    /**
     * Hides the bottom bar and then sets the floating button to one of three states: start
     * ordering, item count with total, or hidden.
     */
    private fun updateShoppingCart() {
        shoppingCartBottomBar.visibility = View.GONE
        val shoppingCartItemList =
            OrderingShoppingCartController.getInstance().getShoppingCartItemList(getStoreId())
        // Favourite menu without favourites shows the start ordering button
        when (menuType) {
            MenuType.FAVOURITE -> {
                val favouriteList =
                    OrderingFavouriteProductsController.getInstance()
                        .getProductItemList(getStoreId())
                // With no favourites the button reads start ordering and the method returns before
                // the cart total is read.
                if (favouriteList == null || favouriteList.isEmpty()) {
                    cartFab.visibility = View.VISIBLE
                    cartFab.text = resources.getString(R.string.ordering_start_ordering)
                    return
                }
            }
            else -> {}
        }
        val totalPrice =
            OrderingShoppingCartController.getInstance().getTotalPrice(getStoreId())
        val priceString =
            currencyCode + " " + NumberUtils.formatFloat(currencyCode, totalPrice.toDouble())

        if (shoppingCartItemList != null && !shoppingCartItemList.isEmpty()) {
            cartFab.visibility = View.VISIBLE
            // The displayed count is capped as text but the plural form uses the real size; 120
            // items shows "99+" with the quantity form for 120, then "| " and the currency code, a
            // space and the formatted total.
            val numOfItems = if (shoppingCartItemList.size > 99) {
                "99+"
            } else {
                shoppingCartItemList.size.toString()
            }
            cartFab.text =
                resources.getQuantityString(
                    R.plurals.ordering_num_of_items,
                    shoppingCartItemList.size,
                    numOfItems
                ) + "| " + priceString
        } else {
            cartFab.visibility = View.GONE
        }
    }

    /**
     * Sends the dialog the store, currency, product and both full lists.
     */
    private fun showProductExtrasDialog(productItem: MenuProductItem) {
        val bundle = Bundle()
        bundle.putParcelable(FnbOrderingFragment.EXTRAS_STORE, store)
        bundle.putString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE, currencyCode)
        bundle.putInt(EXTRAS_PRODUCT_ID, productItem.id)
        bundle.putParcelable(EXTRAS_PRODUCT, productItem)
        // On the favourite menu the saved favourite entry for this product is also passed, under
        // the key "shoppingCartItem".
        if (menuType == MenuType.FAVOURITE) {
            bundle.putParcelable(
                "shoppingCartItem",
                OrderingFavouriteProductsController.getInstance()
                    .getFavouriteItem(getStoreId(), productItem.id)
            )
        }
        bundle.putParcelableArrayList(EXTRAS_PRODUCT_LIST, productList)
        bundle.putParcelableArrayList(EXTRAS_CATEGORY_LIST, categoryList)
        val dialog = OrderingProductExtrasDialog()
        // Every cart change reported by the dialog refreshes the button; checkout also opens the
        // review dialog after the refresh.
        dialog.setListener(object : OrderingProductExtrasDialog.OrderingProductExtrasDialogListener {
            override fun onItemAddedToCart() {
                updateShoppingCart()
            }

            override fun checkout() {
                updateShoppingCart()
                showReviewOrderDialog()
            }

            // Only the favourite menu is rebuilt when favourites change, so a removed favourite
            // disappears from the list at once.
            override fun onFavouriteProductsUpdated() {
                when (menuType) {
                    MenuType.FAVOURITE -> {
                        val favouriteList =
                            OrderingFavouriteProductsController.getInstance()
                                .getProductItemList(getStoreId())
                        refreshProductList(favouriteList, currencyCode)
                    }
                    else -> {}
                }
            }
        })
        dialog.arguments = bundle
        // If the fragment is detached and has no activity, the method returns without showing the
        // dialog.
        dialog.show(activity?.supportFragmentManager ?: return, "ProductExtras")
    }

    /**
     * Opens the cart review with the same store, currency and lists; deleting an item or
     * dismissing refreshes the button, and the submit callbacks take no action here.
     */
    private fun showReviewOrderDialog() {
        val bundle = Bundle()
        bundle.putString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE, currencyCode)
        bundle.putParcelable(FnbOrderingFragment.EXTRAS_STORE, store)
        bundle.putParcelableArrayList(EXTRAS_PRODUCT_LIST, productList)
        bundle.putParcelableArrayList(EXTRAS_CATEGORY_LIST, categoryList)
        val dialog = OrderingShoppingCartDialog()
        dialog.setListener(object : OrderingShoppingCartDialog.OrderingShoppingCartDialogListener {
            override fun onOrderSubmitted() {

            }

            override fun onDeleteItem(item: ShoppingCartItem) {
                updateShoppingCart()
            }

            override fun onDismissDialog() {
                updateShoppingCart()
            }

            override fun onOrderSubmittedFail(isMenuRefreshRequired: Boolean) {

            }
        })
        dialog.arguments = bundle
        dialog.show(activity?.supportFragmentManager ?: return, "ReviewOrder")
    }

    /**
     * Re-reads the cart controller each time the fragment resumes so the button shows its current
     * contents.
     */
    override fun onResume() {
        super.onResume()
        updateShoppingCart()
        Log.d(javaClass.name, "onResume: menu page")
    }

    /**
     * Implemented by the host, which is asked to start ordering when the favourite menu's button
     * is pressed with an empty cart.
     */
    interface FnbOrderingMenuFragmentListener {
        fun onStartOrdering()
    }
}
