/*
 * Holds one cart line: an ordering product, a currency code, an id and the product extras options
 * chosen for it. The chosen options live in selectedOptionList. setExtrasOption, resetExtras and
 * getSelectedSubOption each rebuild an id-keyed LinkedHashMap from that list before using it, so
 * the list is the state that persists and gets parcelled. Prices and label strings are worked out
 * on each read from the product and the chosen sub-options. Each property getter calls a get
 * method of the same name, and @JvmName keeps their JVM signatures apart.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.utils.NumberUtils

class ShoppingCartItem(
    private var itemId: Long,
    private val currencyCode: String?,
    private val orderingProduct: OrderingProduct?,
    var selectedOptionList: List<OrderingProduct.ProductExtras.ProductExtrasOption>?
) : Parcelable {

    /**
     * Starts a fresh item with id 0 and no options selected.
     */
    constructor(orderingProduct: OrderingProduct?, currencyCode: String):
            this(0, currencyCode, orderingProduct, ArrayList())

    /**
     * Copies product, currency and options from another item under a new id; a null source gives
     * currency "$", no product and an empty option list.
     */
    constructor(itemId: Long, shoppingCartItem: ShoppingCartItem?):
            this(
                itemId,
                shoppingCartItem?.currencyCode ?: "$",
                shoppingCartItem?.orderingProduct,
                shoppingCartItem?.selectedOptionList ?: arrayListOf())

    /**
     * Keeps the source's id, or 0 when the source is null.
     */
    constructor(shoppingCartItem: ShoppingCartItem?): this(shoppingCartItem?.itemId ?: 0, shoppingCartItem)

    /**
     * Runs before the map initializer below, so its lasting effect is on selectedOptionList:
     * options collapse by id into a new list, each id keeping its first position and its last
     * value. The map is then reset to empty; every method that reads it rebuilds it first.
     */
    init {
        selectedOptionList?.forEach { setExtrasOption(it) }
    }

    private var productExtraOptionHashMap = LinkedHashMap<Int, OrderingProduct.ProductExtras.ProductExtrasOption>()

    /**
     * Reads the fields in the exact order writeToParcel writes them, so changing either side alone
     * misaligns the stream.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readParcelable(OrderingProduct::class.java.classLoader),
        parcel.createTypedArrayList(OrderingProduct.ProductExtras.ProductExtrasOption)
    )

    /**
     * Replaces or adds one option by id: with [A(1), B(2)], selecting B'(2) gives [A, B'] with B'
     * in B's place, while a new id 3 would be appended.
     */
    fun setExtrasOption(selectedOption:OrderingProduct.ProductExtras.ProductExtrasOption) {
        productExtraOptionHashMap = LinkedHashMap()
        selectedOptionList?.forEach {
            productExtraOptionHashMap[it.id] = it
        }
        productExtraOptionHashMap[selectedOption.id] = selectedOption
        selectedOptionList = ArrayList(productExtraOptionHashMap.values)
    }

    // Rebuilds the selection from the product's extras, defaulting each option to its first sub-option
    fun resetExtras() {
        productExtraOptionHashMap = LinkedHashMap()
        val orderingProductExtraList = ArrayList<OrderingProduct.ProductExtras>()
        orderingProduct?.extras?.let { orderingProductExtraList.addAll(it) }

        orderingProductExtraList.forEach { productExtras ->
            productExtras.options?.forEach { productExtraOption ->

                val firstSubOption = OrderingProduct.ProductExtras.ProductExtrasOption()
                firstSubOption.id = productExtraOption.id
                firstSubOption.name = productExtraOption.name
                firstSubOption.image = productExtraOption.image
                firstSubOption.rank = productExtraOption.rank

                var productExtraOptionList: ArrayList<OrderingProduct.ProductExtras.ProductExtrasOption.ProductExtrasSubOption>? = ArrayList()

                // An option without sub-options gets null rather than an empty list, so price sums
                // add nothing for it.
                if (productExtraOption.subOptions.isNullOrEmpty()) {
                    productExtraOptionList = null
                }else {
                    if (productExtraOption.subOptions != null) {
                        val firstSubOptionChild = productExtraOption.subOptions?.get(0)
                        if (firstSubOptionChild != null && productExtraOptionList != null) {
                            productExtraOptionList.add(firstSubOptionChild)
                        }
                    }
                }
                firstSubOption.subOptions = productExtraOptionList
                // A later option with the same id overwrites the earlier value but keeps its
                // position.
                productExtraOptionHashMap[firstSubOption.id] = firstSubOption
            }
        }
        selectedOptionList = ArrayList(productExtraOptionHashMap.values)
    }

    /** getSelectedProductExtras(), for callers that read it as a property. */
    val selectedProductExtras: List<String>
        @JvmName("selectedProductExtrasProperty") get() = getSelectedProductExtras()
    /**
     * Example: an option Size with sub-options Large priced 1.5 and Cheese priced 0 gives "Size:
     * Large(+1.5) | Cheese"; only positive prices are shown, and an option with no sub-options
     * gives "Size: ".
     */
    fun getSelectedProductExtras(): List<String> {
        val extraOptionList = ArrayList<String>()
        selectedOptionList?.forEach { mainOption ->

            val subOptionObject = StringBuilder()
            mainOption.subOptions?.forEachIndexed { index, subOption ->
                subOptionObject.append(if (index > 0) " | " else "").append(subOption.name)
                    .append(if (subOption.price > 0.0f) "(+${subOption.price})" else "")
            }
            extraOptionList.add(""+mainOption.name+": "+ subOptionObject)
        }
        return extraOptionList
    }

    /** getUnitPrice(), for callers that read it as a property. */
    val unitPrice: Double
        @JvmName("unitPriceProperty") get() = getUnitPrice()
    /**
     * Adds every selected sub-option price to the product price: product 5.0 plus sub-options 1.5
     * and 0.5 gives 7.0.
     */
    fun getUnitPrice():Double {
        var price = 0.0
        var subOptionPrice = 0.0
        selectedOptionList?.forEach { mainOption ->
            mainOption.subOptions?.forEach { subOption ->
                subOptionPrice += subOption.price.toDouble()
            }
        }
        // Going through the Float's string form keeps 1.1f as 1.1 rather than 1.100000023841858; a
        // missing product gives the string "null", which does not parse, so 0.0 is added.
        price += orderingProduct?.price.toString().toDoubleOrNull() ?: 0.0
        price += subOptionPrice
        return price
    }

    /** getDisplayPrice(), for callers that read it as a property. */
    val displayPrice: String
        @JvmName("displayPriceProperty") get() = getDisplayPrice()
    fun getDisplayPrice():String{
        return "${currencyCode} ${NumberUtils.formatFloat(currencyCode, getUnitPrice())}"
    }

    /**
     * Rebuilds the map from the current list, so the lookup sees any direct assignment to
     * selectedOptionList; returns null when no selected option has that id.
     */
    fun getSelectedSubOption(optionId:Int):OrderingProduct.ProductExtras.ProductExtrasOption?{
        productExtraOptionHashMap = LinkedHashMap()
        selectedOptionList?.forEach {
            productExtraOptionHashMap[it.id] = it
        }
        return (productExtraOptionHashMap[optionId])
    }

    fun updateId(itemId:Long){
        this.itemId = itemId
    }

    /** getId(), for callers that read it as a property. */
    val id: Long
        @JvmName("idProperty") get() = getId()
    fun getId(): Long{
        return itemId
    }

    /** getProductId(), for callers that read it as a property. */
    val productId: Int
        @JvmName("productIdProperty") get() = getProductId()
    fun getProductId(): Int {
        return orderingProduct?.id ?: 0
    }

    /** getDisplayName(), for callers that read it as a property. */
    val displayName: String
        @JvmName("displayNameProperty") get() = getDisplayName()
    fun getDisplayName(): String {
        return orderingProduct?.name ?: ""
    }

    /** getProductPhotoUrl(), for callers that read it as a property. */
    val productPhotoUrl: String
        @JvmName("productPhotoUrlProperty") get() = getProductPhotoUrl()
    fun getProductPhotoUrl(): String {
        return orderingProduct?.image ?: ""
    }

    /**
     * Returns the bare product price as a Float, without sub-options, unlike getUnitPrice.
     */
    fun getProductPrice(): Float {
        return orderingProduct?.price ?: 0.0f
    }

    /** getProductExtraList(), for callers that read it as a property. */
    val productExtraList: List<OrderingProduct.ProductExtras>
        @JvmName("productExtraListProperty") get() = getProductExtraList()
    fun getProductExtraList(): List<OrderingProduct.ProductExtras> {
        return orderingProduct?.extras ?: emptyList()
    }

    /**
     * An item with no product counts as unavailable.
     */
    val isAvailable: Boolean get() {
        return orderingProduct?.enabled ?: false
    }

    /** getProduct(), for callers that read it as a property. */
    val product: OrderingProduct?
        @JvmName("productProperty") get() = getProduct()
    fun getProduct(): OrderingProduct? {
        return orderingProduct
    }

    /** getCategoryId(), for callers that read it as a property. */
    val categoryId: Int
        @JvmName("categoryIdProperty") get() = getCategoryId()
    fun getCategoryId(): Int {
        return orderingProduct?.categoryId ?: 0
    }

    fun getCurrencyCode(): String {
        return currencyCode ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(itemId)
        parcel.writeString(currencyCode)
        parcel.writeParcelable(orderingProduct, flags)
        // A null list is written as a null marker, and createTypedArrayList reads it back as null.
        parcel.writeTypedList(selectedOptionList)
    }

    /**
     * No file descriptors are parcelled, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android uses to rebuild
     * parcelled items; newArray returns nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<ShoppingCartItem> {
        override fun createFromParcel(parcel: Parcel): ShoppingCartItem {
            return ShoppingCartItem(parcel)
        }

        override fun newArray(size: Int): Array<ShoppingCartItem?> {
            return arrayOfNulls(size)
        }
    }
}
