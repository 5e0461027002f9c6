/*
 * Describes one service entry by index, id, name, description and thumbnail value, and can be
 * rebuilt from a Parcel. Three constructors fill the same read-only fields: one takes every value,
 * one reads a Parcel, and one reuses the index as the service id.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A simple model providing a service's data.
 *
 */
class ServiceRequestItem : Parcelable {

    val index: Int
    val serviceId: Int
    val serviceName: String?
    val serviceDescription: String?
    val serviceThumbnailRes: Int

    constructor(index: Int, serviceId: Int, serviceName: String?, serviceDescription: String?, serviceThumbnailRes: Int) {
        this.index = index
        this.serviceId = serviceId
        this.serviceName = serviceName
        this.serviceDescription = serviceDescription
        this.serviceThumbnailRes = serviceThumbnailRes
    }

    /**
     * The order is int, int, string, string, int. It must match the reads in the Parcel
     * constructor, or values shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(serviceId)
        parcel.writeString(serviceName)
        parcel.writeString(serviceDescription)
        parcel.writeInt(serviceThumbnailRes)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This reads the values back in the order writeToParcel wrote them.
     */
    constructor(parcel: Parcel) {
        index = parcel.readInt()
        serviceId = parcel.readInt()
        serviceName = parcel.readString()
        serviceDescription = parcel.readString()
        serviceThumbnailRes = parcel.readInt()
    }

    /**
     * Creates an item whose service id is the same as its index.
     */
    constructor(index: Int, serviceName: String, serviceDescription: String?, serviceThumbnailRes: Int) {
        // An item created with index 3 by this constructor has serviceId 3.
        this.index = index
        this.serviceId = index
        this.serviceName = serviceName
        this.serviceDescription = serviceDescription
        this.serviceThumbnailRes = serviceThumbnailRes
    }

    /**
     * Android calls this to turn Parcel data back into instances.
     */
    companion object CREATOR : Parcelable.Creator<ServiceRequestItem> {
        override fun createFromParcel(parcel: Parcel): ServiceRequestItem {
            return ServiceRequestItem(parcel)
        }

        override fun newArray(size: Int): Array<ServiceRequestItem?> {
            return arrayOfNulls(size)
        }
    }
}
