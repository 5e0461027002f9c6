/*
 * Immutable content entry with an index, a content type and eight optional text fields, which can
 * be built from a Contentful CDAResource or rebuilt from an Android Parcel. The resource
 * constructor asks the ContentfulLoader singleton for each field in turn. The parcel constructor
 * and writeToParcel must keep the same field order, which CREATOR relies on when the framework
 * unparcels an item.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable

import com.contentful.java.cda.CDAResource
import com.rentetia.tec.controllers.ContentfulLoader

class ContentModuleItem constructor(val index: Int,
                                    val contentType: String?,
                                    val contentModuleTag: String?,
                                    val contentModuleCountry: String?,
                                    val contentModuleCity: String?,
                                    val contentModuleName: String?,
                                    val contentModuleShortDescription: String?,
                                    val contentModuleDescription: String?,
                                    val contentModuleSurveyUrl: String?,
                                    val contentModuleThumbnail: String?): Parcelable {

    /**
     * Index is set to 0 for every item made this way, so callers that need a position must use the
     * primary constructor; each text field comes from a separate getter call on the loader with
     * the same resource.
     */
    constructor(contentType: String, cdaResource: CDAResource) : this(
            0, contentType,
            ContentfulLoader.getInstance().getTag(cdaResource),
            ContentfulLoader.getInstance().getCountry(cdaResource),
            ContentfulLoader.getInstance().getCity(cdaResource),
            ContentfulLoader.getInstance().getTitle(cdaResource),
            ContentfulLoader.getInstance().getShortDescription(cdaResource),
            ContentfulLoader.getInstance().getLongDescription(cdaResource),
            ContentfulLoader.getInstance().getSurveyUrl(cdaResource),
            ContentfulLoader.getInstance().getImageUrl(cdaResource))

    /**
     * Reads one int and then nine nullable strings in exactly the order writeToParcel writes them;
     * a parcel carries no field names, so swapping two lines would silently move values between
     * fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(contentType)
        parcel.writeString(contentModuleTag)
        parcel.writeString(contentModuleCountry)
        parcel.writeString(contentModuleCity)
        parcel.writeString(contentModuleName)
        parcel.writeString(contentModuleShortDescription)
        parcel.writeString(contentModuleDescription)
        parcel.writeString(contentModuleSurveyUrl)
        parcel.writeString(contentModuleThumbnail)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it as the Parcelable creator; newArray only
     * allocates a null-filled array for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<ContentModuleItem> {
        override fun createFromParcel(parcel: Parcel): ContentModuleItem {
            return ContentModuleItem(parcel)
        }

        override fun newArray(size: Int): Array<ContentModuleItem?> {
            return arrayOfNulls(size)
        }
    }
}
