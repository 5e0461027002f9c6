/*
 * Gives subclasses display values for the signed-in user. Each one is read fresh from
 * UserController or the local database on every access, falling back to "N/A" when there is no
 * user id or no stored record.
 */
package com.rentetia.tec.ui.activities

import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase

open class UserBaseActivity : BaseActivity() {

    protected val userName: String
        get() = UserController.instance.userId?.let {
            TecDatabase.getInstance().getUserByUserId(it)?.userName
        }?:"N/A"

    protected val userPhoneNumber: String?
        get() = null

    protected val userCompanyName: String
        get() = UserController.instance.currentClientInfo?.name?:"N/A"

    protected val userEmail: String
        get() = UserController.instance.userId?.let {
            TecDatabase.getInstance().getUserByUserId(it)?.userEmail
        }?:"N/A"

    protected val userCity: String
        get() = ""

    protected val userCountry: String
        get() = ""

}
