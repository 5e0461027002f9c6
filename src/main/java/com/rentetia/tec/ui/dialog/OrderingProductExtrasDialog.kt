/*
 * A full-screen dialog that shows one menu product, lets the user pick extra options and a
 * quantity, and then adds the item to the shopping cart, updates an existing cart entry, or
 * toggles it as a favourite. setArguments copies the store, currency, product, edit flag and lists
 * into fields as soon as arguments are set, so they are ready before onCreateView. onCreateView
 * builds a ShoppingCartItem when none was passed, and updateProductInfo then fills the views and
 * adds one option view per enabled extra. The option and quantity views call back into
 * onExtrasUpdated and onQuantityChanged, which change the shared shoppingCartItem and
 * productQuantity and redraw the price. Each action button sends an analytics event, passes the
 * item to a controller, notifies whichever listener was set and dismisses.
 */
package com.rentetia.tec.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.android.material.appbar.MaterialToolbar
import com.qhutch.elevationimageview.ElevationImageView
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.OrderingFavouriteProductsController
import com.rentetia.tec.controllers.OrderingShoppingCartController
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.MenuCategoryItem
import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.model.OrderingProduct
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.ShoppingCartItem
import com.rentetia.tec.ui.customviews.OrderingExtraOptionView
import com.rentetia.tec.ui.customviews.OrderingQuantityInputView
import com.rentetia.tec.ui.fragments.FnbOrderingFragment
import com.rentetia.tec.ui.fragments.FnbOrderingMenuFragment
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.NumberUtils

import java.util.TreeMap

/**
 * Implements the option and quantity view listener interfaces so that the child views created in
 * updateProductInfo can report changes straight back to this dialog.
 */
class OrderingProductExtrasDialog : DialogFragment(), GenericDialogListener, OrderingExtraOptionView.OrderingExtraOptionViewListener,
    OrderingQuantityInputView.OrderingQuantityInputViewListener {

    private lateinit var backButton: ElevationImageView
    private lateinit var productNameTextView: TextView
    private lateinit var share_button: ImageView
    private lateinit var productExtrasCloseButton: ImageButton
    private lateinit var productImageView: ImageView
    private lateinit var productPriceTextView: TextView
    private lateinit var productBuyNowButton: Button
    private lateinit var productAddToCartButton: Button
    private lateinit var productUpdateButton: Button
    private lateinit var productExtrasOptionContainer: LinearLayout
    private lateinit var productQuantityInputContainer: LinearLayout
    private lateinit var productFavouriteButton: ImageButton

    private var productItem: MenuProductItem? = null
    private var productItemList: ArrayList<MenuProductItem>? = null
    private var categoryItemList: ArrayList<MenuCategoryItem>? = null
    /**
     * The item being configured: option callbacks edit it, and the cart and favourite controllers
     * receive it. It is non-null after onCreateView.
     */
    private var shoppingCartItem: ShoppingCartItem? = null
    private var store: OrderingStore? = null
    /**
     * Chooses between update mode (Update button only) and add mode (Add button plus quantity
     * input) in updateProductInfo.
     */
    private var isEditingShoppingItem = false
    /**
     * Starts at 1 and is changed only by the quantity input view, which exists only in add mode,
     * so in edit mode the price always shows one unit.
     */
    private var productQuantity = 1
    /**
     * Used only in the share link; the local productId values in the click handlers hold the
     * product name instead.
     */
    private var productId = 0
    private var currencyCode = ""

    private var progress: GenericProgressDialog? = null
    private var orderingProductExtrasDialogListener: OrderingProductExtrasDialogListener? = null
    private var orderingProductExtrasUpdateDialogListener: OrderingProductExtrasUpdateDialogListener? = null

    /**
     * Update-button events go to this listener; checkout, add and favourite events go to the other
     * overload's listener.
     */
    fun setListener(listener: OrderingProductExtrasUpdateDialogListener) {
        orderingProductExtrasUpdateDialogListener = listener
    }

    fun setListener(listener: OrderingProductExtrasDialogListener) {
        orderingProductExtrasDialogListener = listener
    }

    interface OrderingProductExtrasDialogListener {
        fun checkout()
        fun onItemAddedToCart()
        fun onFavouriteProductsUpdated()
    }

    interface OrderingProductExtrasUpdateDialogListener {
        fun onItemUpdateInCart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // override this function so that we can customize the dialog e.g. fullscreen, no title bar
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Placeholder content; DialogFragment later sets the view returned by onCreateView as the
        // dialog's content.
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // A transparent window background, together with the MATCH_PARENT layout on the next line,
        // lets the inflated layout fill the whole screen with its own background.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        dialog.window?.attributes?.windowAnimations = R.style.BottomDialogTheme

        return dialog
    }

    /**
     * Wires every view and click handler. It must run after setArguments, because the fields it
     * reads come from the arguments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_ordering_product, container, false)

        backButton = view.findViewById(com.tec.tec.R.id.back_button)
        productImageView = view.findViewById(R.id.productImageView)
        productNameTextView = view.findViewById(R.id.productNameTextView)
        share_button = view.findViewById(R.id.share_button)
        // Builds "<scheme>://store/<storeId>/<categoryId>/<productId>". For example, store "12",
        // category 3 and product 45 give "<scheme>://store/12/3/45".
        share_button.setOnClickListener {
            val id = store?.id
            val categoryId = productItem?.categoryId
            val shareUrl = "${context?.let { AppUtils.getDeepLinkScheme(it) }}://store/$id/$categoryId/$productId"
            context?.let { AppUtils.shareNow(it, shareUrl) }
        }

        productExtrasCloseButton = view.findViewById(R.id.productExtrasCloseButton)
        productPriceTextView = view.findViewById(R.id.productPriceTextView)
        productBuyNowButton = view.findViewById(R.id.productBuyNowButton)
        productAddToCartButton = view.findViewById(R.id.productAddToCartButton)
        productUpdateButton = view.findViewById(R.id.productUpdateButton)
        productExtrasOptionContainer = view.findViewById(R.id.product_extras_options_container)
        productQuantityInputContainer = view.findViewById(R.id.product_quantity_input_container)
        productFavouriteButton = view.findViewById(R.id.productFavouriteButton)

        backButton.setElevationDp(12f)
        backButton.isTranslucent = true
        backButton.setOnClickListener {
            dismiss()
        }

        // In add mode no cart item arrives in the arguments, so one is built from the product with
        // its extras reset. This has to happen before updateProductInfo, which reads it.
        if (shoppingCartItem == null) {
            shoppingCartItem = ShoppingCartItem(productItem?.getProduct(), currencyCode)
            shoppingCartItem!!.resetExtras()
        }

        updateProductInfo()

        // Maps a category id to its category so the click handlers can look up the category name
        // for analytics. A duplicate id keeps the last item in the list.
        val categoryIdToCategoryItemMap = TreeMap<Int, MenuCategoryItem>()
        if (categoryItemList != null) {
            categoryItemList!!.forEach { item -> categoryIdToCategoryItemMap[item.categoryId] = item }
        }

        // updateProductInfo hides this button in both modes. When it is pressed, the item is added
        // before checkout so that the listener sees it in the cart.
        productBuyNowButton.setOnClickListener {
            addItemToCart()
            orderingProductExtrasDialogListener?.checkout()
            dismiss()
        }

        productAddToCartButton.setOnClickListener {
            // Every entry in productItemList with the same id as this product adds its menuId to
            // the string, joined by ", ". For example, entries with menu ids 2 and 5 give "2, 5",
            // and no match gives "".
            val productId = productItem?.name ?: ""
            var menuIds = StringBuilder()
            productItemList?.forEach { item ->
                if (item.id == productItem?.id) {
                    val menu = item.menuId
                    if (menuIds.isNotEmpty()) {
                        menuIds.append(", ")
                    }
                    menuIds.append(menu)
                }
            }
            val storeId = store?.id ?: ""
            val menuId = menuIds.toString()
            val categoryId = categoryIdToCategoryItemMap[productItem?.categoryId]?.categoryName ?: ""

            // The last argument is false here and true in the update handler; otherwise both
            // handlers send the same values.
            Mixpanel.getInstance().clickAddProductToCart(storeId, productId, menuId, categoryId, productQuantity ?: 0, false)
            // The cart is changed before the listener is told, so onItemAddedToCart sees the new
            // item.
            addItemToCart()
            orderingProductExtrasDialogListener?.onItemAddedToCart()
            dismiss()
        }

        productUpdateButton.setOnClickListener {
            val productId = productItem?.name ?: ""
            var menuIds = StringBuilder()
            productItemList?.forEach { item ->
                if (item.id == productItem?.id) {
                    val menu = item.menuId
                    if (menuIds.isNotEmpty()) {
                        menuIds.append(", ")
                    }
                    menuIds.append(menu)
                }
            }
            val storeId = store?.id ?: ""
            val menuId = menuIds.toString()
            val categoryId = categoryIdToCategoryItemMap[productItem?.categoryId]?.categoryName ?: ""

            Mixpanel.getInstance().clickAddProductToCart(storeId, productId, menuId, categoryId, productQuantity ?: 0, true)
            // Replaces the existing entry through updateItem instead of adding productQuantity
            // copies.
            updateItemInCart()
            orderingProductExtrasUpdateDialogListener?.onItemUpdateInCart()
            dismiss()
        }

        productExtrasCloseButton.setOnClickListener {
            dismiss()
        }

        productFavouriteButton.setOnClickListener {
            // The selected state is flipped first, and the new state decides between adding and
            // removing. A toast is shown only when a favourite is added. The non-null assertion
            // relies on onCreateView having set shoppingCartItem.
            productFavouriteButton.isSelected = !productFavouriteButton.isSelected
            val addToFavourites = productFavouriteButton.isSelected

            if (addToFavourites) {
                Toast.makeText(activity, getResources().getString(R.string.ordering_added_to_favourites), Toast.LENGTH_SHORT).show()
                OrderingFavouriteProductsController.getInstance().addOrUpdateItem(getStoreId(), shoppingCartItem!!)
            } else {
                OrderingFavouriteProductsController.getInstance().removeItem(getStoreId(), shoppingCartItem!!)
            }

            val categoryName = categoryIdToCategoryItemMap[productItem?.categoryId]?.categoryName ?: ""
            addToFavouriteMixpanel(addToFavourites, categoryName)

            orderingProductExtrasDialogListener?.onFavouriteProductsUpdated()
        }

        return view
    }

    /**
     * Builds the same comma-joined menu id string as the cart handlers, then records the favourite
     * toggle with a fixed false final argument.
     */
    private fun addToFavouriteMixpanel(isAddToFavourites: Boolean, categoryName: String) {
        val productId = productItem?.name ?: ""
        var menuIds = StringBuilder()
        productItemList?.forEach { item ->
            if (item.id == productItem?.id) {
                if (menuIds.isNotEmpty()) {
                    menuIds.append(", ")
                }
                menuIds.append(item.menuId)
            }
        }
        val storeId = store?.id ?: ""
        val menuId = menuIds.toString()

        Mixpanel.getInstance().clickAddProductToFavourites(storeId, productId, menuId, categoryName, isAddToFavourites == true, false)
    }

    /**
     * Returns the display name followed by " + <first sub-option name>" for each selected option,
     * e.g. "Latte + Large + Oat". A missing sub-option name adds " + " with nothing after it.
     */
    private fun getProductDetails(): String {
        var name = ""
        var options = StringBuilder()
        shoppingCartItem?.let { item ->
            name += item.displayName ?: ""
            item.selectedOptionList?.forEach { option ->
                val sub = option.subOptions?.get(0)?.name ?: ""
                options.append(" + $sub")
            }
        }
        return name + options
    }

    private fun updateItemInCart() {
        if (shoppingCartItem != null) {
            OrderingShoppingCartController.getInstance().updateItem(getStoreId(), shoppingCartItem!!)
        }
    }

    /**
     * Adds the same item once for each unit of quantity. A quantity of 3 makes three addItem
     * calls, and 0 makes none.
     */
    private fun addItemToCart() {
        if (shoppingCartItem != null) {
            for (i in 0 until productQuantity) {
                OrderingShoppingCartController.getInstance().addItem(getStoreId(), shoppingCartItem!!)
            }
        }
    }

    /**
     * Falls back to an empty string when no store was passed, and the cart and favourite
     * controllers receive that value.
     */
    private fun getStoreId(): String {
        return store?.id ?: ""
    }

    private fun updateProductInfo() {
        this.productNameTextView.text = shoppingCartItem?.displayName

        // Sizes the image to the full screen width with a 4:5 height. For example, a width of 1080
        // gives a height of 864.
        val params = productImageView.getLayoutParams()
        var displayMetricsMe = DisplayMetrics()
        activity?.getWindowManager()?.getDefaultDisplay()?.getMetrics(displayMetricsMe)
        var originalHeight = displayMetricsMe.heightPixels

        params.width = (displayMetricsMe.widthPixels)
        params.height = (displayMetricsMe.widthPixels) * 4 / 5

        productImageView.setLayoutParams(params)

        // Loads the photo with Picasso when a URL is present; otherwise it shows the default
        // header drawable.
        if (!shoppingCartItem?.productPhotoUrl.isNullOrEmpty()) {
            val picasso: Picasso = Picasso.with(activity)
            picasso.load(shoppingCartItem?.productPhotoUrl).into(this.productImageView)
        } else {
            productImageView.setImageResource(R.drawable.header_background)
        }

        updatePrice()

        if (this.shoppingCartItem != null) {
            // Iterates over a copy of the cart item's extras list, not the list itself.
            val productExtras: MutableList<OrderingProduct.ProductExtras> = ArrayList()
            productExtras.addAll(this.shoppingCartItem!!.productExtraList)
            for (productExtra in productExtras) {
                if (productExtra.enabled) {
                    // Extras that are disabled or have no options get no view.
                    if (!productExtra.options.isNullOrEmpty()) {
                        // The first option's id, or 0, is used to look up the current selection,
                        // so an edited cart item opens with its saved choice shown.
                        val id = productExtra.options?.get(0)?.id ?: 0
                        val selectedExtrasOption = shoppingCartItem?.getSelectedSubOption(id)
                        val productExtraOptionView = OrderingExtraOptionView(requireContext(), currencyCode, productExtra, selectedExtrasOption, this)
                        productExtrasOptionContainer.addView(productExtraOptionView)
                    }
                }
            }
        }

        // Only add mode gets a quantity input, and the Buy Now button is hidden in both branches.
        // This runs once from onCreateView; a second call would add the option and quantity views
        // again.
        if (!isEditingShoppingItem) {
            productUpdateButton.visibility = View.GONE
            productAddToCartButton.visibility = View.VISIBLE
            productBuyNowButton.visibility = View.GONE
            productQuantityInputContainer.addView(OrderingQuantityInputView(requireContext(), productQuantity, this))
        } else {
            productUpdateButton.visibility = View.VISIBLE
            productAddToCartButton.visibility = View.GONE
            productBuyNowButton.visibility = View.GONE
        }

        val storeId = getStoreId()
        // The favourite state is read from the controller, keyed by store id and product id (0
        // when missing).
        productFavouriteButton.isSelected = OrderingFavouriteProductsController.getInstance().isFavouriteProduct(storeId, shoppingCartItem?.productId ?: 0)
    }

    /**
     * Total = quantity × unit price. For example, currency "SGD", quantity 2 and unit 4.5 give
     * "SGD " + formatFloat("SGD", 9.0), which is inserted into the total-price string resource.
     */
    private fun updatePrice() {
        val priceText = currencyCode + " " + NumberUtils.formatFloat(currencyCode, productQuantity * getUnitPrice())
        productPriceTextView.text = getResources().getString(R.string.ordering_total_price_with_currency, priceText)
    }

    private fun getUnitPrice(): Double {
        return shoppingCartItem?.getUnitPrice() ?: 0.0
    }

    /**
     * Called by the quantity input view; only the price text is refreshed.
     */
    override fun onQuantityChanged(quantity: Int) {
        this.productQuantity = quantity
        updatePrice()
    }

    /**
     * Stores the selection on the cart item before recomputing the price, because getUnitPrice
     * reads it from that item.
     */
    override fun onExtrasUpdated(selectedExtrasOptionItem: OrderingProduct.ProductExtras.ProductExtrasOption) {
        val name = selectedExtrasOptionItem.name
        val sub = selectedExtrasOptionItem.subOptions?.get(0)?.name ?: ""
        shoppingCartItem?.setExtrasOption(selectedExtrasOptionItem)
        updatePrice()
    }

    /**
     * Empty GenericDialogListener implementations; this dialog takes no action on cancel or ok.
     */
    override fun cancel() {
    }

    override fun ok() {
    }

    // Builds a new dialog with its arguments already set
    fun newInstance(store: OrderingStore, currencyCode: String, productId: Int, productItem: MenuProductItem?): OrderingProductExtrasDialog {
        val orderingProductExtrasDialogFragment = OrderingProductExtrasDialog()
        val args = Bundle()
        args.putParcelable(FnbOrderingFragment.EXTRAS_STORE, store)
        args.putString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE, currencyCode)
        args.putInt(FnbOrderingMenuFragment.EXTRAS_PRODUCT_ID, productId)
        args.putParcelable(FnbOrderingMenuFragment.EXTRAS_PRODUCT, productItem)
        orderingProductExtrasDialogFragment.arguments = args
        return orderingProductExtrasDialogFragment
    }


    /**
     * Sets the toolbar title style and text; when showNavigation is true, the back icon dismisses
     * the dialog.
     */
    protected fun initToolbar(toolbar: MaterialToolbar, title: String, showNavigation: Boolean) {
        toolbar.setTitleTextAppearance(activity, R.style.TitleBarTextAppearance)
        toolbar.title = SpannableString(title)

        if (showNavigation) {
            toolbar.setNavigationIcon(R.drawable.back_navy)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }
    }

    /**
     * Parses the arguments as soon as they are assigned, not in onCreate, so the fields are ready
     * for onCreateView. A missing currency code becomes "$".
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)

        if (args != null) {
            this.store = args.getParcelable(FnbOrderingFragment.EXTRAS_STORE)
            this.currencyCode = args.getString(FnbOrderingFragment.EXTRAS_CURRENCY_CODE) ?: "$"
            this.productId = args.getInt(FnbOrderingMenuFragment.EXTRAS_PRODUCT_ID)
            this.productItem = args.getParcelable(FnbOrderingMenuFragment.EXTRAS_PRODUCT)
            this.isEditingShoppingItem = args.getBoolean(FnbOrderingFragment.EXTRAS_EDIT)
            this.productItemList = args.getParcelableArrayList(FnbOrderingMenuFragment.EXTRAS_PRODUCT_LIST)
            this.categoryItemList = args.getParcelableArrayList(FnbOrderingMenuFragment.EXTRAS_CATEGORY_LIST)

            // When a cart item is present, a new ShoppingCartItem is built from it, and
            // onCreateView then skips creating a fresh one.
            val tempShoppingCartItem: ShoppingCartItem? = args.getParcelable("shoppingCartItem")
            if (tempShoppingCartItem != null) {
                this.shoppingCartItem = ShoppingCartItem(tempShoppingCartItem)
            }
        }
    }
}
