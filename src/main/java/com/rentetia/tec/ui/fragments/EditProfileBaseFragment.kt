/*
 * Base class for profile-editing fragments. Subclasses supply the concrete fragment, the API
 * fetch, media picking, saving and save-button logic, while this class binds the shared photo
 * views. Once the view exists, both photo image views open the media picker, and then the
 * subclass's fetchApiProfileInfo runs. Any text field given textChangeWatcher calls
 * updateSaveButtonStatus after each edit. Callbacks to the host go through EditProfileListener,
 * which a fragment only has when it is created with the two-argument newInstance.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.User
import com.rentetia.tec.ui.activities.EditProfileActivity

abstract class EditProfileBaseFragment : BaseFragment() {
    protected lateinit var profileImageView: ImageView
    protected lateinit var profileEditImageButton: ImageView

    protected var editProfileListener: EditProfileListener? = null
    protected var user: User? = null

    /**
     * Builds a new fragment via getEditProfileFragment and sets the fields on that fragment, not
     * on the receiver; they are held only in memory, not in arguments.
     */
    fun newInstance(user: User, editProfileListener: EditProfileListener): EditProfileBaseFragment {
        val fragment = getEditProfileFragment()
        fragment.editProfileListener = editProfileListener
        fragment.user = user
        return fragment
    }

    /**
     * Same as above, but editProfileListener stays null.
     */
    fun newInstance(user: User): EditProfileBaseFragment {
        val fragment = getEditProfileFragment()

        fragment.user = user

        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        profileImageView =
            view.findViewById<ImageView>(R.id.my_profile_image_view) as ImageView
        profileEditImageButton =
            view.findViewById<ImageView>(R.id.my_profile_qr_code_image_view) as ImageView

        profileImageView.setOnClickListener { openMediaPicker() }
        profileEditImageButton.setOnClickListener { openMediaPicker() }

        // Called last, after both views are bound and clickable, so the subclass can fill them in.
        fetchApiProfileInfo()
    }

    abstract fun getEditProfileFragment(): EditProfileBaseFragment

    abstract fun fetchApiProfileInfo()

    abstract fun openMediaPicker()

    abstract fun saveProfileInfo()

    abstract fun updateProfilePhoto(updateProfilePhoto: String)

    protected fun updateTextInputLayout(textInputLayout: TextInputLayout, content: String) {
        textInputLayout.editText?.setText(content)
    }

    protected fun isAdminUser(): Boolean {
        return UserController.getInstance().isAdminUser
    }

    protected fun isTecStaff(): Boolean {
        // A null user gives false.
        return user?.isTecStaff_2 ?: false
    }

    abstract fun updateSaveButtonStatus()

    abstract fun hasUnsavedChanges(): Boolean

    protected var textChangeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        // Runs after each edit in any field this watcher is added to, so the subclass can refresh
        // the save button.
        override fun afterTextChanged(editable: Editable) {
            updateSaveButtonStatus()
        }
    }

    interface EditProfileListener {
        fun onUpdateProfilePhoto(editProfileTabSection: EditProfileActivity.EditProfileTabSection)
        fun onUpdatePersonalProfileSuccess()
        fun onUpdatePersonalProfileFailed(apiError: ApiError?)
        fun onUpdateCompanyProfileSuccess()
        fun onUpdateCompanyProfileFailed(apiError: ApiError?)
    }
}
