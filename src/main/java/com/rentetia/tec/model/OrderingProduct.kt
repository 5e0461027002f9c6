/*
 * Describes an orderable product as a tree of extras: each product holds extras, each extra holds
 * options, and each option holds priced sub-options. Every level implements Parcelable. It writes
 * its fields in a fixed order and reads them back in that same order through its Parcel
 * constructor, so the whole tree travels as one Parcel. Nested lists go out through
 * writeTypedList, which calls each element's writeToParcel, and come back through
 * createTypedArrayList with that element's CREATOR companion. The display getters turn a null name
 * or image into an empty string.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

class OrderingProduct(
    var id: Int,
    var name: String?,
    var price: Float,
    var description: String?,
    var image: String?,
    var categoryId: Int,
    var enabled: Boolean,
    var extras: List<ProductExtras>?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read. A null extras list comes back
     * as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readBoolean(),
        parcel.createTypedArrayList(ProductExtras)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeFloat(price)
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeInt(categoryId)
        // The flag is stored as 1 or 0, and readBoolean in the Parcel constructor turns it back
        // into true or false.
        parcel.writeByte(if (enabled) 1 else 0)
        parcel.writeTypedList(extras)
    }

    override fun toString(): String {
        return "OrderingProduct(id=$id, name='$name', price=$price, description='$description', image=$image, categoryId=$categoryId, enabled=$enabled, extras=$extras)"
    }

    /** getDisplayName(), for callers that read it as a property. */
    val displayName: String
        @JvmName("displayNameProperty") get() = getDisplayName()
    /**
     * A null name yields an empty string, so callers never receive null from here.
     */
    fun getDisplayName(): String = name ?: ""

    /** getProductPhotoUrl(), for callers that read it as a property. */
    val productPhotoUrl: String
        @JvmName("productPhotoUrlProperty") get() = getProductPhotoUrl()
    /**
     * A missing image gives an empty URL rather than null.
     */
    fun getProductPhotoUrl(): String = image ?: ""

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * One group of extras on a product. The no-argument constructor plus mutable fields let the
     * Parcel constructor fill each field after construction.
     */
    class ProductExtras() : Parcelable {
        var id: Int = 0

        var name: String? = null

        var description: String? = null

        var enabled: Boolean = true

        var options: List<ProductExtrasOption>? = null

        constructor(parcel: Parcel) : this() {
            // The id goes through writeValue and readValue, which store a type tag before the
            // value. The cast to Int holds only while writeToParcel keeps writing an Int this way.
            id = parcel.readValue(Int::class.java.classLoader) as Int
            name = parcel.readString()
            description = parcel.readString()
            // Any non-zero byte reads as enabled; writeToParcel writes only 1 or 0.
            enabled = parcel.readByte() != 0.toByte()
            options = parcel.createTypedArrayList(ProductExtrasOption)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(name)
            parcel.writeString(description)
            parcel.writeByte(if (enabled) 1 else 0)
            parcel.writeTypedList(options)
        }

        override fun toString(): String {
            return "ProductExtras(id=$id, name=$name, description=$description, enabled=$enabled, options=$options)"
        }

        // Valid when there are options and the first one has at least one sub-option.
        fun isValidExtras(): Boolean = !options.isNullOrEmpty() && !options?.get(0)?.subOptions.isNullOrEmpty()

        override fun describeContents(): Int {
            return 0
        }

        /**
         * One option within an extra, carrying a rank and its own list of sub-options.
         */
        open class ProductExtrasOption() : Parcelable {
            var id: Int = 0

            var name: String? = null

            var image: String? = null

            var rank: Int = 0

            var subOptions: List<ProductExtrasSubOption>? = null

            constructor(parcel: Parcel) : this() {
                id = parcel.readValue(Int::class.java.classLoader) as Int
                name = parcel.readString()
                image = parcel.readString()
                rank = parcel.readInt()
                // A null sub-option list stays null after the round trip, and an empty one comes
                // back as an empty list.
                subOptions = parcel.createTypedArrayList(ProductExtrasSubOption)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(id)
                parcel.writeString(name)
                parcel.writeString(image)
                parcel.writeInt(rank)
                parcel.writeTypedList(subOptions)
            }

            override fun toString(): String {
                return "ProductExtrasOption(id=$id, name=$name, image=$image, rank=$rank, subOptions=$subOptions)"
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * The leaf of the tree: a single choosable sub-option with its own price.
             */
            class ProductExtrasSubOption() : Parcelable {
                var id: Int = 0

                var price: Float = 0.0f

                var name: String? = null

                var image: String? = null

                var rank: Int = 0

                constructor(parcel: Parcel) : this() {
                    id = parcel.readValue(Int::class.java.classLoader) as Int
                    // Price is read as a boxed Float because writeToParcel writes it with
                    // writeValue. Reading it with readFloat would hit the stored type tag instead
                    // of the number.
                    price = parcel.readValue(Float::class.java.classLoader) as Float
                    name = parcel.readString()
                    image = parcel.readString()
                    rank = parcel.readInt()
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    // The write order (id, price, name, image, rank) must stay identical to the
                    // read order in the Parcel constructor.
                    with(dest) {
                        writeValue(id)
                        writeValue(price)
                        writeString(name)
                        writeString(image)
                        writeInt(rank)
                    }
                }

                override fun toString(): String {
                    return "ProductExtrasSubOption(id=$id, price=$price, name=$name, image=$image, rank=$rank)"
                }

                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * Naming the companion CREATOR gives the class the static CREATOR field that
                 * Parcel lookups need. The parent's createTypedArrayList(ProductExtrasSubOption)
                 * uses this object.
                 */
                companion object CREATOR : Parcelable.Creator<ProductExtrasSubOption> {
                    override fun createFromParcel(parcel: Parcel): ProductExtrasSubOption {
                        return ProductExtrasSubOption(parcel)
                    }

                    override fun newArray(size: Int): Array<ProductExtrasSubOption?> {
                        // Returns an array of nulls of the requested size for the caller to fill.
                        return arrayOfNulls(size)
                    }
                }
            }

            companion object CREATOR : Parcelable.Creator<ProductExtrasOption> {
                override fun createFromParcel(parcel: Parcel): ProductExtrasOption {
                    return ProductExtrasOption(parcel)
                }

                override fun newArray(size: Int): Array<ProductExtrasOption?> {
                    return arrayOfNulls(size)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<ProductExtras> {
            override fun createFromParcel(parcel: Parcel): ProductExtras {
                return ProductExtras(parcel)
            }

            override fun newArray(size: Int): Array<ProductExtras?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Rebuilds an OrderingProduct through the Parcel constructor, which must mirror writeToParcel
     * field for field.
     */
    companion object CREATOR : Parcelable.Creator<OrderingProduct> {
        override fun createFromParcel(parcel: Parcel): OrderingProduct {
            return OrderingProduct(parcel)
        }

        override fun newArray(size: Int): Array<OrderingProduct?> {
            return arrayOfNulls(size)
        }
    }
}
