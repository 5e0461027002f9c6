/*
 * Maps the repository's user stream into CurrentUser holders. On failure it emits one holder with
 * a null user and the Throwable, then completes.
 */
package com.rentetia.tec.viewmodel

import android.util.Log
import com.rentetia.tec.model.User
import com.rentetia.tec.repository.UserRepository
import com.rentetia.tec.viewmodel.data.CurrentUser
import io.reactivex.Flowable

class UserViewModel(private val userRepository: UserRepository) {
    /** getCurrentUser(), for callers that read it as a property. */
    val currentUser: Flowable<CurrentUser>
        /**
         * JvmName stops this getter from clashing with getCurrentUser() on the JVM. Each read
         * builds a new Flowable.
         */
        @JvmName("currentUserProperty") get() = getCurrentUser()
    fun getCurrentUser(): Flowable<CurrentUser> =
        userRepository.getUser()
            .map {
                Log.d(javaClass.name, "Mapping users to UIData...")
                CurrentUser(
                    user = it,
                    message = "Current User"
                )
            }
            .onErrorReturn {
                Log.d(javaClass.name, "An error occurred $it")
                CurrentUser(
                    user = null,
                    message = "An error occurred",
                    error = it
                )
            }

}
