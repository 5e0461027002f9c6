package com.rentetia.tec.controllers

import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.model.ParticipantListCollection
import com.rentetia.tec.ui.activities.AddParticipantBaseActivity
import com.rentetia.tec.utils.SharedPrefUtils

import java.util.Date

/**
 * This BookingParticipantListController will hold the list of participants
 *
 * by default when the booking has just initialized, it will first get list of participant from shared preference
 * if it has nothing -> create a blank list
 *
 * if you need to update the list, you need to call @updateItemList()
 * and it will store it back to shared preference
 *
 */
open class BookingParticipantListController {

    /**
     * Replaced wholesale by loadParticipantList, and an absent saved collection becomes an empty
     * one.
     */
    protected var participantCollection: ParticipantListCollection = ParticipantListCollection()


    init {
        loadParticipantList()
    }

    open fun loadParticipantList() {
        val collection = SharedPrefUtils.getParticipantListCollection()

        this.participantCollection = if (collection !== null) {
            collection
        } else {
            ParticipantListCollection()
        }
    }

    private var creationDate: Date? = null
    private var updatedDate: Date? = null

    /**
     * Each update writes the whole collection back to shared preferences, so the saved copy
     * follows the latest list.
     */
    open fun updateItemList(itemList: List<BookingParticipant>) {
        this.participantCollection.updateParticipantList(itemList)
        SharedPrefUtils.saveParticipantListCollection(this.participantCollection)
    }

    /**
     * Clears the in-memory collection only. Nothing is saved, so a later loadParticipantList
     * brings the stored list back.
     */
    fun resetAll() {
        this.participantCollection.reset()
    }

    fun getParticipantList(participantType: AddParticipantBaseActivity.ParticipantType): List<BookingParticipant> {
        return participantCollection.getParticipantList(participantType)
    }

    fun getParticipantList(): List<BookingParticipant> {
        return participantCollection.getParticipantList(null)
    }

    companion object {

        private var sInstance: BookingParticipantListController? = null
        val instance: BookingParticipantListController
            @JvmName("instanceProperty") get () {
                if (sInstance == null) {
                    sInstance = BookingParticipantListController()
                }
                return sInstance!!
            }

        fun getInstance(): BookingParticipantListController {
            return instance
        }

    }


}
