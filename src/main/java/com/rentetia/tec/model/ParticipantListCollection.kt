/*
 * Keeps a replaceable list of BookingParticipant entries that can be passed as a Parcelable and
 * read back either whole or filtered by participant type.
 */
package com.rentetia.tec.model

import android.os.Parcel
import android.os.Parcelable
import com.rentetia.tec.ui.activities.AddParticipantBaseActivity

class ParticipantListCollection (private var itemList : List<BookingParticipant>? = null) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(BookingParticipant.CREATOR)) {
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(itemList)
    }

    fun updateParticipantList(itemList: List<BookingParticipant>){
        this.itemList = itemList
    }

    /**
     * With a null type the whole list is returned; otherwise only entries whose type string equals
     * the enum constant's name are kept, so a constant named X keeps entries with type "X"; a null
     * list yields a new empty ArrayList either way.
     */
    fun getParticipantList(participantType: AddParticipantBaseActivity.ParticipantType?): List<BookingParticipant>{
        return participantType?.let {
            itemList?.filter { it.type == participantType.name } ?: ArrayList()
        } ?: itemList ?: ArrayList()
    }

    fun isEmpty(): Boolean{
        return (itemList?.isEmpty() ?: true)
    }

    /**
     * After reset, isEmpty() returns true and getParticipantList() returns an empty list.
     */
    fun reset(){
        itemList = null
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParticipantListCollection> {
        override fun createFromParcel(parcel: Parcel): ParticipantListCollection {
            return ParticipantListCollection(parcel)
        }

        override fun newArray(size: Int): Array<ParticipantListCollection?> {
            return arrayOfNulls(size)
        }
    }
}
