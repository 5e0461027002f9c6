/*
 * Edit-profile tab for the user's first name, last name, job title, about-me text and profile
 * photo. initView binds the input views and save button; fetchApiProfileInfo fills the inputs from
 * the inherited user and then attaches the shared text watcher. The save button's enabled state
 * serves as the dirty flag: updateSaveButtonStatus enables it only when all three compulsory
 * fields are non-empty, and hasUnsavedChanges reads it back. Saving logs which fields changed,
 * sends the update, then re-fetches the current user before clearing that flag.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.User
import com.rentetia.tec.ui.activities.EditProfileActivity
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.customviews.EditProfileTextInputView

class EditProfileMyProfileFragment : EditProfileBaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_edit_profile_my_profile

    //views
    private lateinit var editProfileFirstNameInputView:EditProfileTextInputView
    private lateinit var editProfileLastNameInputView:EditProfileTextInputView
    private lateinit var editProfileJobTitleInputView:EditProfileTextInputView
    private lateinit var editProfileAboutMeInputView:EditProfileTextInputView

    lateinit var editProfileSaveButton:CustomButton



    /**
     * Builds a comma-separated list of the labels whose input differs from the stored user. For
     * example, if only first name and job title changed, the four calls return "first name", "",
     * ", job title", "", giving "first name, job title".
     */
    private fun getAmendedFields(): String {
        var returnValue = ""

        val stringBuilder = StringBuilder()

        stringBuilder.append( appendSBString(stringBuilder, user?.firstName, getFirstName(), "first name"))
        stringBuilder.append( appendSBString(stringBuilder, user?.lastName, getLastName(), "last name"))
        stringBuilder.append(appendSBString(stringBuilder, user?.jobTitle, getJobTitle(), "job title"))
        stringBuilder.append(appendSBString(stringBuilder, user?.description, getDesc(), "about me"))

        returnValue =  stringBuilder.toString()

        return returnValue
    }

    // Returns the label (comma-prefixed if something was already listed) when the value changed, otherwise ""
    private fun appendSBString(sb: StringBuilder, oldValue: String?, newValue: String?, labelName: String): String {
        var returnValue = ""

        // Plain string equality, so a null stored value differs from any non-null field text. The
        // builder is only read here, and the caller appends the result. The call order in
        // getAmendedFields therefore decides where commas go.
        return if (oldValue != newValue) {
            returnValue = labelName
            if (sb.isNotEmpty()) {
                returnValue = ", " + labelName
            }

            returnValue

        } else
            returnValue

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        editProfileFirstNameInputView = view.findViewById(R.id.editProfileFirstNameInputView)
        editProfileLastNameInputView = view.findViewById(R.id.editProfileLastNameInputView)
        editProfileJobTitleInputView = view.findViewById(R.id.editProfileJobTitleInputView)
        editProfileAboutMeInputView = view.findViewById(R.id.editProfileAboutMeInputView)
        editProfileSaveButton = view.findViewById(R.id.editProfileSaveButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts disabled so that hasUnsavedChanges reports false until an edit re-enables the
        // button.
        editProfileSaveButton.isEnabled = false
        profileImageView.setOnClickListener {
            editProfileListener?.onUpdateProfilePhoto(EditProfileActivity.EditProfileTabSection.MY_PROFILE)
        }

        // The analytics event is sent before the request and regardless of its outcome.
        // getAmendedFields must run first, while user still holds the pre-save values.
        editProfileSaveButton.setSafeOnClickListener {
            //Tracking My Profile save with the fields that were changed
            Mixpanel.getInstance().clickEditProfileSave(Mixpanel.MyProfileType.Profile, getAmendedFields())
            updatePersonalProfile()
        }


    }


    override fun fetchApiProfileInfo() {
        // Falls back to the photo held by UserController when this fragment's user has none.
        val imageUrl = user?.pictureUrl ?: UserController.getInstance().user?.pictureUrl
        val firstName = user?.firstName ?: ""
        val lastName = user?.lastName ?: ""
        val jobTitle = user?.jobTitle ?: ""
        val aboutMe = user?.description ?: ""

        if(!imageUrl.isNullOrEmpty()) {
            Picasso.with(activity).load(imageUrl).into(profileImageView)
        }

        Log.d(this::class.java.name,"isEditable: "+user)
        Log.d(this::class.java.name,"isEditable: ${isAdminUser()} and ${isTecStaff()}")

        // Only staff status matters here: staff get read-only fields, while admin status is logged
        // but unused.
        val isEditable = !isTecStaff()

        //populate data from api info
        editProfileFirstNameInputView.setEditable(isEditable).setTitleValue(R.string.my_profile_first_name,firstName,lines = 1,isCompulsory = true)
        editProfileLastNameInputView.setEditable(isEditable).setTitleValue(R.string.my_profile_last_name,lastName,lines=1,isCompulsory = true)
        editProfileJobTitleInputView.setEditable(isEditable).setTitleValue(R.string.my_profile_job_title,jobTitle,lines=1,isCompulsory = true)
        editProfileAboutMeInputView.setEditable(isEditable).setTitleValue(R.string.edit_profile_my_profile_about_me,aboutMe,lines=4)

        editProfileFirstNameInputView.addTextWatcher(textChangeWatcher)
        editProfileLastNameInputView.addTextWatcher(textChangeWatcher)
        editProfileJobTitleInputView.addTextWatcher(textChangeWatcher)
        editProfileAboutMeInputView.addTextWatcher(textChangeWatcher)
    }

    override fun getEditProfileFragment(): EditProfileBaseFragment = EditProfileMyProfileFragment()

    override fun updateProfilePhoto(photoUrl:String) {
        Picasso.with(activity).load(photoUrl).into(profileImageView)
    }

    override fun updateSaveButtonStatus() {
        // && short-circuits, so once a field is empty the later fields are not checked and
        // showCompulsoryFieldError is not called on them. About me is not compulsory.
        val isVisible = checkCompulsoryFieldValid(editProfileFirstNameInputView) && checkCompulsoryFieldValid(editProfileLastNameInputView) && checkCompulsoryFieldValid(editProfileJobTitleInputView)
        editProfileSaveButton.isEnabled = isVisible
    }

    /**
     * Unlike the photo tap set in onViewCreated, this path also records a photo-change analytics
     * event.
     */
    override fun openMediaPicker() {
        //Since the user clicked on change photo its a Tracking event
        Mixpanel.getInstance().clickProfilePhotoChange(Mixpanel.MyProfileType.Profile)
        editProfileListener?.onUpdateProfilePhoto(EditProfileActivity.EditProfileTabSection.MY_PROFILE)
    }

    override fun saveProfileInfo() {
    }

    /**
     * Stays true after a failed save, because only the successful re-fetch disables the button.
     */
    override fun hasUnsavedChanges(): Boolean = editProfileSaveButton.isEnabled

    /**
     * TextUtils.isEmpty is true for null or zero length, so whitespace-only text counts as filled.
     */
    private fun checkCompulsoryFieldValid(inputField: EditProfileTextInputView): Boolean {
        inputField.showCompulsoryFieldError()
        val value = inputField.value

        return !TextUtils.isEmpty(value)
    }

    private fun getFirstName() = editProfileFirstNameInputView.value
    private fun getLastName() = editProfileLastNameInputView.value
    private fun getJobTitle() = editProfileJobTitleInputView.value
    private fun getDesc() = editProfileAboutMeInputView.value

    /**
     * Two chained requests: the update, then a fresh fetch of the current user. A failure in
     * either step goes to onUpdatePersonalProfileFailed and leaves the save button enabled, so the
     * user can retry.
     */
    private fun updatePersonalProfile() {
        showProgress(true)
        ApiController.getInstance().updateCurrentUserProfile(getFirstName(),getLastName(),getJobTitle(),getDesc(), object : ApiCallback<String> {
            override fun success(response: String?) {
                showProgress(false)
                // Re-fetching replaces user with the server's copy. Later getAmendedFields
                // comparisons then measure against what was actually saved.
                ApiController.getInstance().getCurrentUser(object : ApiCallback<User> {
                    override fun success(response: User?) {
                        showProgress(false)
                        editProfileSaveButton.isEnabled = false
                        user = response
                        editProfileListener?.onUpdatePersonalProfileSuccess()
                    }

                    override fun failure(apiError: ApiError?) {
                        showProgress(false)
                        editProfileListener?.onUpdatePersonalProfileFailed(apiError)
                    }
                })
            }

            override fun failure(apiError: ApiError?) {
                showProgress(false)
                editProfileListener?.onUpdatePersonalProfileFailed(apiError)
            }
        })
    }
}
