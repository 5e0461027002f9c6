package com.rentetia.tec.viewmodel

import android.util.Log
import com.rentetia.tec.model.User
import com.rentetia.tec.repository.UserRepository
import com.rentetia.tec.viewmodel.data.CurrentUser
import io.reactivex.Flowable

class UserViewModel(private val userRepository: UserRepository) {
    fun getCurrentUser(): Flowable<CurrentUser> =
        userRepository.getUser()
            .map {
                Log.d(javaClass.name, "Mapping users to UIData...")
                CurrentUser(
                    currentUser = it,
                    message = "Current User"
                )
            }
            .onErrorReturn {
                // On failure currentUser is null rather than a placeholder, so read error or
                // null-check before use; the stream completes after this item.
                Log.d(javaClass.name, "An error occurred $it")
                CurrentUser(
                    currentUser = null,
                    message = "An error occurred",
                    error = it
                )
            }

}
