/*
 * Describes a promotion by position index, id, file name, optional end date and optional centre
 * id, and is Parcelable so it can pass between Android components. Three value constructors fill
 * progressively more fields and leave the rest null. The parcel constructor and writeToParcel must
 * agree on field order: int, string, string, string, int.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class PromotionItem : Parcelable {
    val index: Int
    val promotionId: String?
    val fileName: String?
    val endDate: String?
    val centreId: Int?

    constructor(index: Int, promotionId: String, fileName: String) {
        this.index = index
        this.promotionId = promotionId
        this.fileName = fileName
        this.endDate = null
        this.centreId = null
    }

    constructor(index: Int, promotionId: String, fileName: String, endDate: String) {
        this.index = index
        this.promotionId = promotionId
        this.fileName = fileName
        this.endDate = endDate
        this.centreId = null
    }

    /**
     * The only constructor that accepts nulls, which is why the parcel constructor delegates here.
     */
    constructor(index: Int, promotionId: String?, fileName: String?, endDate: String?, centreId: Int?) {
        this.index = index
        this.promotionId = promotionId
        this.fileName = fileName
        this.endDate = endDate
        this.centreId = centreId
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(promotionId)
        parcel.writeString(fileName)
        parcel.writeString(endDate)
        // A null centreId is written as 0, so after a parcel round trip it comes back as 0, not
        // null.
        parcel.writeInt(centreId ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PromotionItem> {
        override fun createFromParcel(parcel: Parcel): PromotionItem {
            return PromotionItem(parcel)
        }

        override fun newArray(size: Int): Array<PromotionItem?> {
            return arrayOfNulls(size)
        }
    }
}
