/*
 * Wraps an ordering category as an entry in a menu category list and makes it Parcelable so it can
 * be passed between Android components. The secondary constructors use the category id as both
 * index and categoryId. The parcel constructor must read the six fields in the same order that
 * writeToParcel writes them.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class MenuCategoryItem(
        val index: Int,
        val categoryId: Int,
        val categoryName: String?,
        val photoUrl: String?,
        val orderingCategory: OrderingCategory?,
        val isMenuAvailable: Boolean
): Parcelable {

    /**
     * The menu is taken as available unless the caller says otherwise.
     */
    constructor(it: OrderingCategory): this(it.id, it.id, it.name, it.images, it, true)

    constructor(it: OrderingCategory, isMenuAvailable: Boolean): this(it.id, it.id, it.name, it.images, it, isMenuAvailable)

    val isAvailable: Boolean get() {
        return orderingCategory != null && orderingCategory.enabled && isMenuAvailable
    }

    /**
     * With no category, the rank is 0.0.
     */
    fun rank(): Double {
        return orderingCategory?.rank ?: 0.0
    }

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(OrderingCategory::class.java.classLoader),
            parcel.readInt() != 0) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(photoUrl)
        parcel.writeParcelable(orderingCategory, flags)
        // The flag is stored as 1 or 0 and is read back as any non-zero value meaning true.
        parcel.writeInt(if (isMenuAvailable) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds items from a parcel through this CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<MenuCategoryItem> {
        override fun createFromParcel(parcel: Parcel): MenuCategoryItem {
            return MenuCategoryItem(parcel)
        }

        override fun newArray(size: Int): Array<MenuCategoryItem?> {
            return arrayOfNulls(size)
        }
    }

}
