/*
 * Keeps the participant list of a booking being edited in the shared preferences' edit-booking
 * slot, built once by getInstance. loadParticipantList fills participantCollection from that slot,
 * and updateItemList writes changes back to it.
 */
package com.rentetia.tec.controllers

import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.ParticipantListCollection
import com.rentetia.tec.utils.SharedPrefUtils

class EditBookingParticipantListController : BookingParticipantListController() {
    companion object {
        private var instance: EditBookingParticipantListController? = null

        fun getInstance(): EditBookingParticipantListController {
            if (instance == null)
                instance = EditBookingParticipantListController()
            return instance!!
        }
    }

    override fun loadParticipantList() {
        // Uses the participant list stored for the edited booking, or an empty one
        participantCollection = SharedPrefUtils.getEditBookingParticipantListCollection()
                ?: ParticipantListCollection()
    }

    /**
     * The collection is updated first and the whole collection is then saved, so the stored copy
     * matches what later loads read.
     */
    override fun updateItemList(itemList: List<BookingParticipant>) {
        participantCollection.updateParticipantList(itemList)
        SharedPrefUtils.saveEditBookingParticipantListCollection(participantCollection)
    }

}
