/*
 * Hosts a tabbed screen for editing the user's personal profile and, when a client profile is
 * passed in, a company profile. onCreate reads the client and section extras, then after a short
 * delay builds the tab fragments from the cached user. Each fragment saves on its own and reports
 * success or failure back through the listener callbacks, which set RESULT_OK and show a toast or
 * an error prompt. A photo change launches the crop activity, and onActivityResult base64-encodes
 * the cropped image and uploads it for the section in currentTabSection. Back and the toolbar up
 * arrow first check every fragment for unsaved changes.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.widget.Toast
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.User
import com.rentetia.tec.retrofit.response.UploadPhotoResponse
import com.rentetia.tec.ui.activities.EditProfileActivity.EditProfileTabSection.COMPANY_PROFILE
import com.rentetia.tec.ui.activities.EditProfileActivity.EditProfileTabSection.MY_PROFILE
import com.rentetia.tec.ui.customviews.CustomViewPager
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.fragments.EditProfileBaseFragment
import com.rentetia.tec.ui.fragments.EditProfileCompanyProfileFragment
import com.rentetia.tec.ui.fragments.EditProfileMyProfileFragment
import com.rentetia.tec.ui.fragments.adapters.EditProfilePagerAdapter
import com.rentetia.tec.utils.AppUtils

class EditProfileActivity : BaseActivity(), EditProfileBaseFragment.EditProfileListener {

    companion object {
        /**
         * Request code a caller can use to open this screen for a result; RESULT_OK is set after
         * any successful save or photo upload.
         */
        val EDIT_PROFILE_REQUEST = 4001
        val EXTRAS_EDIT_PROFILE_CLIENT_PROFILE = "EXTRAS_EDIT_PROFILE_CLIENT_PROFILE"
        /**
         * The value is matched against EditProfileTabSection.sectionName, so a missing or unknown
         * string leaves the default MY_PROFILE tab.
         */
        val EXTRAS_EDIT_PROFILE_SECTION = "EXTRAS_EDIT_PROFILE_SECTION"
    }

    private lateinit var tabLayout: TabLayout
    private lateinit var viewpager: CustomViewPager


    private lateinit var myProfileFragment: EditProfileMyProfileFragment
    /**
     * Stays null when no client profile was passed, so every use goes through a safe call.
     */
    private var companyProfileFragment: EditProfileCompanyProfileFragment? = null

    /**
     * Order matters: the personal fragment is added first and the company fragment second,
     * matching tab positions and EditProfileTabSection.index.
     */
    private val fragmentList = ArrayList<EditProfileBaseFragment>()

    /**
     * Set by onProfilesUpdated when a save for the matching section succeeds.
     */
    private var hasCompanyProfileUpdated: Boolean = false
    private var hasPersonalProfileUpdated: Boolean = false


    private var currentUser: User? = null
    private var clientProfile: Client? = null

    /**
     * Selects the first page shown and decides which upload call updatePhoto makes.
     */
    private var currentTabSection: EditProfileTabSection = EditProfileTabSection.MY_PROFILE

    /**
     * index must equal the tab and pager position; sectionName is compared against the intent
     * extra.
     */
    enum class EditProfileTabSection(val index: Int, val sectionName: String) {
        MY_PROFILE(0, "My Profile"),
        COMPANY_PROFILE(1, "Company Profile"),
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // When this is null, initTab builds only the personal tab.
        clientProfile = intent.getParcelableExtra(EXTRAS_EDIT_PROFILE_CLIENT_PROFILE)

        val section = intent.getStringExtra(EXTRAS_EDIT_PROFILE_SECTION)

        // For example, the extra "Company Profile" selects COMPANY_PROFILE, and initTab later
        // opens page index 1.
        if (section == EditProfileTabSection.MY_PROFILE.sectionName) currentTabSection = EditProfileTabSection.MY_PROFILE
        else if (section == EditProfileTabSection.COMPANY_PROFILE.sectionName) currentTabSection = EditProfileTabSection.COMPANY_PROFILE

        findViewById<MaterialToolbar>(R.id.info_toolbar).run {
            initToolbar(this, resources.getString(R.string.my_profile_edit_profile))
            setSupportActionBar(this)
        }

        tabLayout = findViewById(R.id.editProfileTabLayout)
        viewpager = findViewById(R.id.editProfileViewPager)

        // The spinner shows for 100 ms, then the tabs are built on the main thread that owns this
        // Handler.
        showProgress(true)
        Handler().postDelayed({
            showProgress(false)
            fetchUserProfile()
        }, 100)


    }

    /**
     * Builds the fragments and the pager adapter and wires the tabs to the pager; it must run only
     * once, because each call appends to fragmentList.
     */
    private fun initTab(user: User) {
        myProfileFragment = EditProfileMyProfileFragment().newInstance(user, this) as EditProfileMyProfileFragment
        fragmentList.add(myProfileFragment)

        Log.d(javaClass.name, "clientProfile: ${clientProfile}")

        // The company fragment exists only with a client profile, so fragmentList holds either one
        // or two entries.
        clientProfile?.let {
            run {
                companyProfileFragment = EditProfileCompanyProfileFragment().newInstance(user, it, this)
                fragmentList.add(companyProfileFragment!!)
            }
        }

        val adapter = EditProfilePagerAdapter(supportFragmentManager, fragmentList, user, this)

        viewpager.run {
            this.adapter = adapter
            setPagingEnabled(false)
            // Keeps the tab indicator following the pager; the tab listener below drives the pager
            // the other way.
            addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        }

        // The initial page view is logged with true; later tab selections log with false.
        Mixpanel.getInstance().clickProfileType(Mixpanel.MyProfileType.Profile, true)

        tabLayout.apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Positions other than 0 and 1 leave currentTabSection unchanged.
                    when (tab.position) {
                        0 -> currentTabSection = EditProfileTabSection.MY_PROFILE
                        1 -> currentTabSection = EditProfileTabSection.COMPANY_PROFILE
                    }

                    when (currentTabSection) {
                        MY_PROFILE -> Mixpanel.getInstance().clickProfileType(Mixpanel.MyProfileType.Profile, false)
                        COMPANY_PROFILE -> Mixpanel.getInstance().clickProfileType(Mixpanel.MyProfileType.Company, false)
                    }

                    viewpager.currentItem = tab.position
                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

            })
        }

        // Opens the page requested by the section extra, defaulting to index 0.
        viewpager.currentItem = currentTabSection.index

    }

    /**
     * With no cached user the tabs are never built, so myProfileFragment stays uninitialized;
     * onBackPressed guards against that.
     */
    private fun fetchUserProfile() {
        UserController.getInstance().user?.let {
            initTab(it)
        }
    }

    /**
     * Sets RESULT_OK so the caller still receives a success result if the user leaves without
     * another save.
     */
    private fun onProfilesUpdated(section: EditProfileTabSection) {
        when (section) {
            MY_PROFILE -> hasPersonalProfileUpdated = true
            COMPANY_PROFILE -> hasCompanyProfileUpdated = true
        }

        setResult(Activity.RESULT_OK)

        Toast.makeText(this, resources.getString(R.string.edit_profile_your_settings_were_successfully_updated), Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }

    /**
     * Falls back to the generic error text when apiError is null or yields no message.
     */
    private fun showErrorMessage(apiError: ApiError?) {
        showPrompt(getString(R.string.error), apiError?.getErrorMessage(this) ?: getString(R.string.api_generic_error))
    }

    override fun onUpdatePersonalProfileSuccess() {
        onProfilesUpdated(MY_PROFILE)

    }

    override fun onUpdatePersonalProfileFailed(apiError: ApiError?) {
        showErrorMessage(apiError)
    }

    override fun onUpdateCompanyProfileSuccess() {
        onProfilesUpdated(COMPANY_PROFILE)
    }

    override fun onUpdateCompanyProfileFailed(apiError: ApiError?) {
        showErrorMessage(apiError)
    }

    /**
     * The section argument is not used; the upload target is read from currentTabSection when the
     * crop result arrives. The crop is a 1:1 oval with no source URI, requested at 240x240.
     */
    override fun onUpdateProfilePhoto(editProfileTabSection: EditProfileTabSection) {
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropMenuCropButtonTitle(resources.getString(R.string.my_profile_save))
                .setAllowFlipping(false)
                .setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.OVAL)
                .setActivityMenuIconColor(resources.getColor(R.color.main_blue))
                .setRequestedSize(240, 240)
                .start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only crop results are handled here; other request codes go only to super.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)

            when (resultCode) {
                RESULT_OK -> {
                    // Decodes the cropped file from its content URI; if encodeTobase64 returns
                    // null, nothing is uploaded.
                    val bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(result.uri));
                    AppUtils.encodeTobase64(bitmap)?.let {
                        updatePhoto(it)
                    }
                }
                // A crop error shows a toast; a cancelled crop matches neither branch and does
                // nothing.
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    Toast.makeText(this, "Cropping failed: " + result.error, Toast.LENGTH_LONG).show()
                }
            }

        }
    }

    /**
     * Shows the spinner; every path below must hide it again, in both the success and failure
     * callbacks.
     */
    private fun updatePhoto(encodedImage: String) {
        showProgress(true)

        when (currentTabSection) {
            MY_PROFILE -> {
                ApiController.getInstance().uploadProfilePhoto(encodedImage, object : ApiCallback<UploadPhotoResponse> {
                    override fun success(response: UploadPhotoResponse?) {
                        showProgress(false)

                        // Without a pictureUrl, neither the result nor the fragment is updated,
                        // but the analytics event is still sent.
                        response?.pictureUrl?.let {
                            setResult(Activity.RESULT_OK)
                            myProfileFragment.updateProfilePhoto(it)
                        }

                        Mixpanel.getInstance().changedProfilePhoto(Mixpanel.MyProfileType.Profile)
                    }

                    override fun failure(apiError: ApiError?) {
                        showProgress(false)
                        showErrorMessage(apiError)
                    }
                })
            }
            COMPANY_PROFILE -> {
                // With no clientId no request is made, so the spinner is hidden here or it would
                // stay visible.
                if (clientProfile?.clientId == null) showProgress(false)
                clientProfile?.clientId?.let {
                    run {
                        ApiController.getInstance().uploadProfilePhoto(encodedImage, it, object : ApiCallback<UploadPhotoResponse> {
                            override fun success(response: UploadPhotoResponse?) {
                                showProgress(false)

                                // This it shadows the outer clientId and refers to the returned
                                // picture URL.
                                response?.pictureUrl?.let {
                                    setResult(Activity.RESULT_OK)
                                    companyProfileFragment?.updateProfilePhoto(it)
                                }

                                Mixpanel.getInstance().changedProfilePhoto(Mixpanel.MyProfileType.Company)
                            }

                            override fun failure(apiError: ApiError?) {
                                showProgress(false)
                                showErrorMessage(apiError)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Shows a discard-or-cancel prompt; only Discard closes the screen.
     */
    private fun showUnsavedChangeDialog() {
        val dialogTitle = resources.getString(R.string.edit_profile_unsaved_changes)
        val dialogMessage = resources.getString(R.string.edit_profile_you_are_leaving_without_saving)

        val buttonDiscard = resources.getString(R.string.button_discard)
        val buttonCancel = resources.getString(R.string.button_cancel)

        val dialogView = GenericDialogView(this, dialogTitle, dialogMessage)

        val materialDialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(buttonDiscard, null)
            .setNegativeButton(buttonCancel, null)
            .setView(dialogView)
            .show()

        // The listener is attached after show() so Discard can dismiss and then finish; Cancel
        // keeps its default behaviour of just dismissing.
        materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            materialDialog.dismiss()
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow goes through onBackPressed, so the unsaved-change check applies
            // there too.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The isInitialized check covers the case where no cached user existed and initTab never ran.
     */
    override fun onBackPressed() {
        // If the user made changes on any of the profiles we show the unsaved changes alert
        if ((::myProfileFragment.isInitialized && myProfileFragment.hasUnsavedChanges()) || companyProfileFragment?.hasUnsavedChanges() == true) {
            showUnsavedChangeDialog()
        } else {
            super.onBackPressed()
        }
    }
}
