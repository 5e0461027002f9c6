/*
 * Loads the current user from the API and saves each successful result to the database before it
 * reaches the subscriber. The Flowable from getUser emits that one user.
 */
package com.rentetia.tec.repository

import android.util.Log

import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.User

import io.reactivex.Flowable
import io.reactivex.Single

class UserRepository (private val userApi: ApiController, val database: TecDatabase){

    fun getUser(): Flowable<User> {
        return Single.concatArray(getUserFromApi())
    }
    private fun getUserFromApi(): Single<User> {
        return userApi.currentUserRx.doOnSuccess({
            // The template prints the whole User through its toString.
            Log.d(javaClass.name, "Dispatching $it user from API...")
            storeUserInDb(it)
        })
    }

    private fun storeUserInDb(user: User) {
        database.saveUser(user)
    }

}
