/*
 * Supplies an array adapter for User objects, showing each user's userName and an empty string for
 * a null user or null name.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context

import com.rentetia.tec.model.User

class EditProfileUserArrayAdapter(context: Context,
                                                resource: Int,
                                                objects: MutableList<User>)
    : BaseArrayAdapter<User>(context, resource, objects){

    override fun getDisplayValue(value: User?): String = value?.userName ?: ""
}
