/*
 * Represents one product as shown in a menu, copying id, category, name, price and photo from an
 * OrderingProduct and keeping that product for image, price, enabled flag and extras lookups. It
 * travels between Android components as a Parcelable, with writeToParcel and the Parcel
 * constructor using the same field order and CREATOR rebuilding instances. Availability combines
 * the product's enabled flag with the menu-level flag given at construction.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

open class MenuProductItem: Parcelable {

    open val id: Int
    val categoryId: Int
    val name: String?
    val price: Double
    val photoUrl:String?
    private val product: OrderingProduct?
    val isMenuAvailable: Boolean
    val menuId: String?

    constructor(id: Int, categoryId: Int, name: String?, price: Double, photoUrl: String?,
                orderingProduct: OrderingProduct?, isMenuAvailable: Boolean, menuId: String?) {
        this.id = id
        this.categoryId = categoryId
        this.name = name
        this.price = price
        this.photoUrl = photoUrl
        this.product = orderingProduct
        this.isMenuAvailable = isMenuAvailable
        this.menuId = menuId
    }

    /**
     * Both shorter constructors mark the item as available on the menu and delegate to the
     * three-argument form.
     */
    constructor(orderingProduct: OrderingProduct): this(orderingProduct,true,"")
    constructor(orderingProduct: OrderingProduct, menuId: String): this(orderingProduct,true,menuId)

    constructor(orderingProduct: OrderingProduct, _isMenuAvailable: Boolean, _menuId:String){
        this.id = orderingProduct.id
        this.categoryId = orderingProduct.categoryId
        this.name = orderingProduct.name
        // Going through the string form keeps the decimal the Float prints as, so 12.3f becomes
        // 12.3 rather than the 12.300000190734863 that direct widening would give.
        this.price = orderingProduct.price.toString().toDouble()
        this.photoUrl = orderingProduct.productPhotoUrl
        this.product = orderingProduct
        this.isMenuAvailable = _isMenuAvailable
        this.menuId = _menuId
    }

    /**
     * for Parcel
     */
    constructor(`in`: Parcel) {
        // Fields must be read in exactly the order writeToParcel writes them; isMenuAvailable is
        // rebuilt from an int and is true only for 1.
        this.id = `in`.readInt()
        this.categoryId = `in`.readInt()
        this.name = `in`.readString()
        this.price = `in`.readDouble()
        this.photoUrl = `in`.readString()
        this.product = `in`.readParcelable(OrderingProduct::class.java.classLoader)
        this.isMenuAvailable = `in`.readInt()==1
        this.menuId = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeInt(this.categoryId)
        dest.writeString(this.name)
        dest.writeDouble(this.price)
        dest.writeString(this.photoUrl)
        dest.writeParcelable(this.product, flags)
        dest.writeInt(if(this.isMenuAvailable) 1 else 0)
        dest.writeString(this.menuId)
    }

    override fun describeContents(): Int {
        return 0
    }


    /** getDisplayName(), for callers that read it as a property. */
    val displayName: String
        @JvmName("displayNameProperty") get() = getDisplayName()
    fun getDisplayName(): String {
        return if (name == null) "" else name
    }

    /** getProductPhotoUrl(), for callers that read it as a property. */
    val productPhotoUrl: String
        @JvmName("productPhotoUrlProperty") get() = getProductPhotoUrl()
    fun getProductPhotoUrl(): String {
        return product?.image ?: ""
    }

    /**
     * Reads the product's own Float price, not the price field, and returns 0 when there is no
     * product.
     */
    fun getProductPrice(): Float {
        return if (product == null) 0f else product.price
    }

    private fun isEnable(): Boolean {
        return product?.enabled ?: false
    }

    /** getProductExtraList(), for callers that read it as a property. */
    val productExtraList: List<OrderingProduct.ProductExtras>
        @JvmName("productExtraListProperty") get() = getProductExtraList()
    fun getProductExtraList(): List<OrderingProduct.ProductExtras> {
        return product?.extras ?: emptyList()
    }

    fun getProduct(): OrderingProduct? {
        return product
    }

    /**
     * True only when a product exists and is enabled and the menu flag is set; a missing product
     * makes it false.
     */
    val isAvailable: Boolean get() {
        return isEnable() && isMenuAvailable
    }

    override fun toString(): String {
        return "MenuProductItem(id=$id, categoryId=$categoryId, name='$name', price=$price, photoUrl=$photoUrl, orderingProduct=$product)"
    }

    companion object CREATOR : Parcelable.Creator<MenuProductItem> {
        override fun createFromParcel(parcel: Parcel): MenuProductItem {
            return MenuProductItem(parcel)
        }

        override fun newArray(size: Int): Array<MenuProductItem?> {
            return arrayOfNulls(size)
        }
    }


}
