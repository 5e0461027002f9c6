/*
 * Shows the signed-in member's profile screen: personal details, company and centre details, the
 * signage display text, and a list of option rows that open other activities. onViewCreated wires
 * the header buttons and builds the option rows into profileOptionRowContainer, while initView
 * binds the text and image views and starts loading the user. User data comes from
 * UserController's cached user or from ApiController, and updateProfileInfo pushes it into the
 * views and into Mixpanel. fetchClientProfile loads the company record, caches it on
 * UserController and feeds updateUserClientInfo. Edit and signage screens report back through
 * onActivityResult, which starts fresh fetches.
 */
package com.rentetia.tec.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.OnboardingController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.LiteUserProfile
import com.rentetia.tec.model.User
import com.rentetia.tec.model.UserProfile
import com.rentetia.tec.ui.activities.DirectoryActivity
import com.rentetia.tec.ui.activities.DiscourseActivity
import com.rentetia.tec.ui.activities.EditProfileActivity
import com.rentetia.tec.ui.activities.HelpDeskActivity
import com.rentetia.tec.ui.activities.MainActivity
import com.rentetia.tec.ui.activities.MemberBenefitActivity
import com.rentetia.tec.ui.activities.MemberReferralActivity
import com.rentetia.tec.ui.activities.MyBusinessCardActivity
import com.rentetia.tec.ui.activities.MyEntitlementsActivity
import com.rentetia.tec.ui.activities.QRCodeActivity
import com.rentetia.tec.ui.activities.SettingsActivity
import com.rentetia.tec.ui.activities.ShareFeedbackActivity
import com.rentetia.tec.ui.activities.SignageDisplayActivity
import com.rentetia.tec.ui.activities.SwitchProfileActivity
import com.rentetia.tec.ui.activities.VipBenefitActivity
import com.rentetia.tec.ui.activities.VipRequestDirectMessageActivity
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.CommunitySearchView
import com.rentetia.tec.ui.customviews.CustomImageButton
import com.rentetia.tec.ui.customviews.CustomLinearLayout
import com.rentetia.tec.ui.customviews.HeaderTextView
import com.rentetia.tec.ui.customviews.ProfileRowComponentView
import com.rentetia.tec.ui.customviews.ProfileVipRowComponentView
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.LocaleManager

/**
 * Acts as its own CommunitySearchView listener, so the header's search bar, forum button and
 * notification button land in onSearchBarClick, onDiscourseButtonClick and
 * onNotificationButtonClick.
 */
class MyProfileFragment : MainFragment(), CommunitySearchView.CommunitySearchViewListener {

    /**
     * These lateinit views are assigned only in initView. Reading one before that throws
     * UninitializedPropertyAccessException, which is why showOnboardingQRCode checks isInitialized
     * first.
     */
    private lateinit var profileImageView: ImageView
    private lateinit var nameTextView: TextView
    private lateinit var jobTitleTextView: TextView
    private lateinit var vipMemberTextView: TextView

    private lateinit var companyNameTextView: TextView
    private lateinit var companyLocationTextView: TextView
    private lateinit var companyWebsiteTextView: TextView
    private lateinit var companyInfoTextView: TextView
    private lateinit var aboutMeTextView: TextView
    private lateinit var referAFriendLayout: LinearLayout
    private lateinit var referAFriendButton: CustomLinearLayout
    private lateinit var qrCodeImageButton: ImageView

    /**
     * Nullable because it is built in onViewCreated. updateProfileInfo reaches it with ?., so a
     * call made before the row exists changes nothing.
     */
    private var myBusinessCardRow: ProfileRowComponentView? = null
    /**
     * Stays empty until onViewCreated fills it with the two VIP rows. Until then the visibility
     * loop in updateProfileInfo has nothing to toggle.
     */
    private var vipRows: List<View> = emptyList()
    /**
     * Set by fetchClientProfile, from the response on success or from
     * UserController.currentClientInfo on failure. It is passed as an extra to
     * EditProfileActivity, so it can still be null if an edit screen opens before the first load
     * finishes.
     */
    private var clientProfile: Client? = null
    /**
     * Fixed URL sent to MyBusinessCardActivity as its "url" extra; it is the same for every user.
     */
    private val demoBusinessCardUrl = "https://test-vcard.example/DEMO_CARD_ID"
    /**
     * Id of the client last requested. It lets fetchClientProfile(false) skip the network call on
     * each onResume while the cached client stays the same.
     */
    private var currentClientId: String? = null

    /**
     * Builds a new fragment and stores msg in its arguments under "MY_PROFILE_FRAGMENT"; the rest
     * of this class never reads that key.
     */
    fun newInstance(msg: String): MyProfileFragment {
        val myProfileFragment = MyProfileFragment()
        val args = Bundle()
        args.putSerializable("MY_PROFILE_FRAGMENT", msg)
        myProfileFragment.arguments = args
        return myProfileFragment
    }

    /**
     * Layout resource that the base class inflates for this screen.
     */
    override fun getLayoutId(): Int =
        R.layout.fragment_my_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView: View? = super.onCreateView(inflater, container, savedInstanceState)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment so the three header callbacks below receive the search view's
        // clicks.
        val communitySearchView = requireView().findViewById<CommunitySearchView>(R.id.communitySearchView)
        communitySearchView.setListener(this)

        // The switch-profile button appears only when UserController reports more than one client
        // profile for the user.
        val userMulticlientProfiles = UserController.getInstance().checkIfUserHasMoreThanOneClientProfile()
        val switchProfileButton = requireView().findViewById<BoldTextView>(R.id.myProfileSwitchProfileButton)
        switchProfileButton.visibility = if (userMulticlientProfiles) View.VISIBLE else View.GONE

        switchProfileButton.setSafeOnClickListener {
            val newActivity = Intent(requireActivity(), SwitchProfileActivity::class.java)
            // Started through the activity rather than the fragment, so the result goes to
            // MainActivity's onActivityResult and not to this fragment's. The same holds for every
            // other activity?.startActivityForResult call here.
            activity?.startActivityForResult(newActivity, MainActivity.SWITCH_PROFILE_REQUEST)
        }

        val signageButton = requireView().findViewById<CustomImageButton>(R.id.myProfileEditSignageDisplayButton)
        signageButton.setSafeOnClickListener {
            Mixpanel.getInstance().viewSignageDisplay()
            val newActivity = Intent(requireActivity(), SignageDisplayActivity::class.java)
            val userProfile = UserController.getInstance().userProfile
            // Both extras come from the cached userProfile that fetchUserProfile() sets, so they
            // are null if that request has not finished yet.
            newActivity.putExtra("signageDisplayType", userProfile?.signageDisplayType)
            newActivity.putExtra("signageDisplay", userProfile?.signageDisplay)

            // Started on the fragment itself, so the result comes back to the 5001 branch of
            // onActivityResult below.
            startActivityForResult(newActivity, 5001)
        }
        val editButton = requireView().findViewById<CustomImageButton>(R.id.myProfileEditPersonalProfileButton)
        editButton.setSafeOnClickListener {
            Mixpanel.getInstance().clickProfileEditPersonal()
            val newActivity = Intent(requireActivity(), EditProfileActivity::class.java)
            // The section extra picks which edit tab opens: MY_PROFILE here and COMPANY_PROFILE
            // for the company button.
            newActivity.putExtra(EditProfileActivity.EXTRAS_EDIT_PROFILE_SECTION, EditProfileActivity.EditProfileTabSection.MY_PROFILE.sectionName)
            newActivity.putExtra(EditProfileActivity.EXTRAS_EDIT_PROFILE_CLIENT_PROFILE, clientProfile)
            startActivityForResult(newActivity, EditProfileActivity.EDIT_PROFILE_REQUEST)
        }

        val companyEditButton = requireView().findViewById<CustomImageButton>(R.id.myProfileEditCompanyProfileButton)
        companyEditButton.setSafeOnClickListener {
            Mixpanel.getInstance().clickProfileEditCompany()
            val newActivity = Intent(requireActivity(), EditProfileActivity::class.java)
            newActivity.putExtra(EditProfileActivity.EXTRAS_EDIT_PROFILE_SECTION, EditProfileActivity.EditProfileTabSection.COMPANY_PROFILE.sectionName)
            newActivity.putExtra(EditProfileActivity.EXTRAS_EDIT_PROFILE_CLIENT_PROFILE, clientProfile)
            startActivityForResult(newActivity, EditProfileActivity.EDIT_PROFILE_REQUEST)
        }

        // Built as a field rather than a local so that updateProfileInfo can show or hide it
        // later.
        myBusinessCardRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.profile_business_card))
        myBusinessCardRow?.setListener {
            Mixpanel.getInstance().clickProfileEBusinessCard()
            val newActivity = Intent(requireActivity(), MyBusinessCardActivity::class.java)
            newActivity.putExtra("url", demoBusinessCardUrl)
            activity?.startActivityForResult(newActivity, MainActivity.MY_ENTITLEMENTS_REQUEST)
        }

        val entitlementsRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.entitlements_and_add_ons))
        entitlementsRow.setListener {
            Mixpanel.getInstance().clickProfileEntitlements()
            val newActivity = Intent(requireActivity(), MyEntitlementsActivity::class.java)
            activity?.startActivityForResult(newActivity, MainActivity.MY_ENTITLEMENTS_REQUEST)
        }

        // The VIP rows use ProfileVipRowComponentView and open their screens with plain
        // startActivity, so no result comes back.
        val vipBenefitsRow = ProfileVipRowComponentView(requireActivity(), resources.getString(R.string.home_vip_benefits))
        vipBenefitsRow.setListener {
            Mixpanel.getInstance().clickProfileVipBenefits()
            val newActivity = Intent(requireActivity(), VipBenefitActivity::class.java)
            activity?.startActivity(newActivity)
        }

        val contactVipManagerRow = ProfileVipRowComponentView(requireActivity(), resources.getString(R.string.speed_dial_contact_vip_manager))
        contactVipManagerRow.setListener {
            Mixpanel.getInstance().clickProfileContactVipManager()
            val newActivity = Intent(requireActivity(), VipRequestDirectMessageActivity::class.java)
            activity?.startActivity(newActivity)
        }

        val editProfileRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.my_profile_edit_profile))
        editProfileRow.setListener {
            Mixpanel.getInstance().clickProfileEdit()
            val newActivity = Intent(requireActivity(), EditProfileActivity::class.java)
            newActivity.putExtra(EditProfileActivity.EXTRAS_EDIT_PROFILE_CLIENT_PROFILE, clientProfile)
            startActivityForResult(newActivity, EditProfileActivity.EDIT_PROFILE_REQUEST)
        }

        val referAFriendRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.my_profile_refer_a_friend))
        referAFriendRow.setListener {
            Mixpanel.getInstance().clickProfileReferFriend()
            startActivity(Intent(requireActivity(), MemberReferralActivity::class.java))
        }

        val memberBenefitsRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.home_member_benefits))
        memberBenefitsRow.setListener {
            Mixpanel.getInstance().clickProfileMemberBenefits()
            startActivity(Intent(requireActivity(), MemberBenefitActivity::class.java))
        }

        val discourseRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.profile_community_forum))
        discourseRow.setListener {
            Mixpanel.getInstance().clickCommunityForum()
            startActivity(Intent(requireActivity(), DiscourseActivity::class.java))
        }

        val feedbackRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.share_your_feedback_feedback))
        feedbackRow.setListener {
            startActivity(Intent(requireActivity(), ShareFeedbackActivity::class.java))
        }

        val settingsRow = ProfileRowComponentView(requireActivity(), resources.getString(R.string.my_profile_settings))
        settingsRow.setListener {
            Mixpanel.getInstance().clickSettings()
            val newActivity = Intent(requireActivity(), SettingsActivity::class.java)
            activity?.startActivityForResult(newActivity, MainActivity.SETTINGS_REQUEST)
        }

        // Add spacer at end of list
        val spacerLayout = LinearLayout(requireContext())
        // 60dp converted to pixels by AppUtils.dpToPx; toInt() drops the fraction for the layout
        // height.
        val spacerHeight = AppUtils.dpToPx(60f, requireContext()).toInt()
        spacerLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spacerHeight)

        val profileOptionRowContainer = requireView().findViewById<LinearLayout>(R.id.profileOptionRowContainer)
        // Starts hidden; updateProfileInfo() shows it for staff.
        myBusinessCardRow?.visibility = View.GONE
        // The order of the addView calls sets the on-screen order: business card, the two VIP
        // rows, entitlements, refer a friend, member benefits, forum, feedback, settings, then the
        // spacer.
        profileOptionRowContainer.addView(myBusinessCardRow)
        // Start hidden; updateProfileInfo() shows them for VIP members.
        vipRows = listOf(vipBenefitsRow, contactVipManagerRow)
        // Each VIP row is hidden before it is added. It only becomes visible when
        // updateProfileInfo sees a VIP member.
        vipRows.forEach { it.visibility = View.GONE; profileOptionRowContainer.addView(it) }
        profileOptionRowContainer.addView(entitlementsRow)
        profileOptionRowContainer.addView(referAFriendRow)
        profileOptionRowContainer.addView(memberBenefitsRow)
        profileOptionRowContainer.addView(discourseRow)
        profileOptionRowContainer.addView(feedbackRow)
        profileOptionRowContainer.addView(settingsRow)

        // Added last, so the 60dp gap falls after the settings row.
        profileOptionRowContainer.addView(spacerLayout)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The cast through View throws if the id is missing from the layout or belongs to a
        // different view type.
        profileImageView = view.findViewById<View>(R.id.my_profile_image_view) as ImageView
        nameTextView = view.findViewById<View>(R.id.my_profile_name_text_view) as TextView
        jobTitleTextView = view.findViewById<View>(R.id.my_profile_title_text_view) as TextView
        vipMemberTextView = view.findViewById<View>(R.id.my_profile_vip_member_text_view) as TextView
        companyNameTextView = view.findViewById<View>(R.id.my_profile_company_name_text_view) as TextView
        companyLocationTextView = view.findViewById<View>(R.id.my_profile_location_text_view) as TextView
        companyWebsiteTextView = view.findViewById<View>(R.id.my_profile_company_website_text_view) as TextView
        companyInfoTextView = view.findViewById<View>(R.id.my_profile_company_info_text_view) as TextView
        aboutMeTextView = view.findViewById<View>(R.id.my_profile_about_me_text_view) as TextView
        referAFriendLayout = view.findViewById<View>(R.id.MyProfileReferFriendSection) as LinearLayout
        referAFriendButton = view.findViewById<View>(R.id.my_profile_member_referral_button) as CustomLinearLayout
        qrCodeImageButton = view.findViewById<View>(R.id.my_profile_qr_code_image_view) as ImageView

        // Loads the profile as soon as the views are bound, because updateProfileInfo writes into
        // the lateinit views assigned just above.
        fetchUserProfile()

        qrCodeImageButton.setOnClickListener {
            Mixpanel.getInstance().clickQRCode()
            openQRScanner()
        }
    }

    /**
     * Started through the activity with NEW_COWORKING_BOOKING_REQUEST, so MainActivity handles
     * whatever the QR screen returns.
     */
    private fun openQRScanner() {
        val newActivity = Intent(requireActivity(), QRCodeActivity::class.java)
        activity?.startActivityForResult(newActivity, MainActivity.NEW_COWORKING_BOOKING_REQUEST)
    }

    /**
     * First shows the cached user through fetchUserProfile(false). Then, when a userId exists, it
     * fetches every profile of that user and keeps the one whose profileId matches
     * UserController.profileId. With no userId, only the cached step runs.
     */
    private fun fetchUserProfile() {
        fetchUserProfile(false)
        UserController.getInstance().userId?.let {
            ApiController.getInstance().getUserProfileByUserId(it, object : ApiCallback<List<UserProfile>> {
                override fun success(response: List<UserProfile>?) {
                    // filter then firstOrNull. A null response or a list with no matching
                    // profileId sets userProfile to null, which clears the cached one.
                    UserController.getInstance().userProfile = response?.filter { it.profileId == UserController.getInstance().profileId }?.firstOrNull()
                    // The same profileId filter runs again to pull out the signage type and the
                    // custom value. The two always come from the same matching profile.
                    val displayType = response?.filter { it.profileId == UserController.getInstance().profileId }?.map { it.signageDisplayType }?.firstOrNull()
                    val displayCustomValue = response?.filter { it.profileId == UserController.getInstance().profileId }?.map { it.signageDisplay }?.firstOrNull()
                    // view?. skips the update when the fragment's view is gone by the time the
                    // callback runs.
                    view?.findViewById<RegularTextView>(R.id.my_profile_signage_display_text_view)?.text = getSignageDisplayValue(displayType, displayCustomValue)
                }

                override fun failure(apiError: ApiError?) {
                    TODO("Not yet implemented")
                }
            })
        }
    }

    /**
     * Type "0" gives the current client's name and "1" gives the user's name. Any other type, null
     * included, gives the custom value. A missing source becomes "". For example, type "2" with
     * custom "Desk 4" returns "Desk 4", and type "0" before any client has loaded returns "".
     */
    private fun getSignageDisplayValue(signageDisplayType: String?, customSignageDisplay: String?): String {
        when (signageDisplayType) {
            "0" -> {
                return UserController.getInstance().currentClientInfo?.name ?: ""
            }
            "1" -> {
                return UserController.getInstance().user?.userName ?: ""
            }
            else -> {
                return customSignageDisplay ?: ""
            }
        }
    }

    /**
     * When refresh is false and a user is cached, the screen updates at once with no request.
     * Otherwise getCurrentUser is called. A null response or a failure leaves the views unchanged.
     */
    private fun fetchUserProfile(refresh: Boolean) {
        val user = UserController.getInstance().user
        if (!refresh && user != null) {
            updateProfileInfo(user)
        } else {
            ApiController.getInstance().getCurrentUser(object : ApiCallback<User> {
                override fun success(response: User?) {
                    if (response != null) {
                        updateProfileInfo(response)
                    }
                }

                override fun failure(apiError: ApiError?) {
                }
            })
        }
    }

    /**
     * Needs initView to have run, since it writes into the lateinit views. onResume and both fetch
     * paths call it.
     */
    private fun updateProfileInfo(user: User) {
        // The business card row is shown only when isTecStaff_2 is true, and it is hidden again on
        // later calls when it is false.
        myBusinessCardRow?.visibility = if (user.isTecStaff_2) View.VISIBLE else View.GONE
        vipRows.forEach { it.visibility = if (user.isVipMember()) View.VISIBLE else View.GONE }
        val pictureURL = user.pictureUrl
        // The picture loads only for a non-empty URL; otherwise the previous image stays. The cast
        // below needs the host activity to be MainActivity, or it throws ClassCastException.
        if (!pictureURL.isNullOrEmpty()) {
            Picasso.with(requireActivity())
                    .load(pictureURL)
                    .into(profileImageView)
            (requireActivity() as MainActivity).refreshMoreTabIcon(pictureURL)
        }
        nameTextView.text = user.userName
        vipMemberTextView.text = getString(R.string.vip_worldwide_member)
        vipMemberTextView.visibility = if (user.isVipMember()) View.VISIBLE else View.GONE
        jobTitleTextView.text = user.jobTitle
        // A null description becomes "", so updateInfoTextView shows the grey no-information
        // placeholder.
        updateAboutMeText(user.description ?: "")

        Mixpanel.getInstance().updateUserProfile()
        // Falls back to "en" when UserController has no language.
        Mixpanel.getInstance().updateUserLocale(UserController.getInstance().getLanguage() ?: "en")
    }

    /**
     * Requests the client when the cached clientId differs from currentClientId or when refresh is
     * true. For example, stored "A" and cached "B" triggers a fetch, while stored "A" and cached
     * "A" without refresh skips it. A null clientId with refresh true stores "" and calls
     * getClient("").
     */
    private fun fetchClientProfile(refresh: Boolean) {
        val liteUserProfile: LiteUserProfile? = UserController.getInstance().clientProfile
        val liteUserClientId = liteUserProfile?.clientId
        if ((liteUserClientId != null && currentClientId != liteUserClientId) || refresh) {
            // The id is stored before the request completes. A failed fetch is therefore not
            // retried on the next onResume unless the client changes or refresh is passed.
            currentClientId = liteUserClientId ?: ""
            ApiController.getInstance().getClient(currentClientId!!, object : ApiCallback<Client> {
                override fun success(response: Client?) {
                    clientProfile = response
                    updateUserClientInfo()
                    // Cached so that getSignageDisplayValue's "0" branch and this method's failure
                    // fallback can read it later.
                    UserController.getInstance().currentClientInfo = clientProfile
                    clientProfile?.let {
                        val clientProfileName = it.name ?: ""
                        val clientProfileId = it.clientId ?: ""
                        // Centre, city and country are looked up in turn from the lite profile's
                        // centreId. Each missing level leaves its own name and all names after it
                        // as "".
                        val centre = liteUserProfile?.centreId?.let { centreId -> TecDatabase.getInstance().getCentreByCentreId(centreId) }
                        var centreName = ""
                        var cityName = ""
                        var countryName = ""
                        if (centre != null) {
                            centreName = centre.centreName
                            val city = TecDatabase.getInstance().getCityByCityId(centre.cityId)
                            if (city != null) {
                                cityName = city.name
                                val country = TecDatabase.getInstance().getCountryByCountryId(city.countryId)
                                countryName = country?.name ?: ""
                            }
                        }
                        val clientTypeId = it.industryId
                        val clientType = it.type ?: ""
                        val countryOfOrigin = it.countryOfOrigin
                        // Sends the client details to Mixpanel, with empty strings for any names
                        // the local database could not resolve.
                        Mixpanel.getInstance().updateClientProfile(
                                clientProfileName, clientProfileId,
                                cityName, countryName, centreName,
                                clientTypeId,
                                clientType, countryOfOrigin)
                    }
                }

                // Restores the saved client info but does not call updateUserClientInfo, so the
                // company views keep whatever they showed before.
                override fun failure(apiError: ApiError?) {
                    // Fall back to the last saved client info
                    clientProfile = UserController.getInstance().currentClientInfo
                }
            })
        }
    }

    private fun updateUserClientInfo() {
        // This lookup uses the client's own centreId and the current locale, unlike the Mixpanel
        // lookup above, which uses the lite profile's centreId.
        val centre = clientProfile?.centreId?.let { centreId -> TecDatabase.getInstance().getCentreByCentreId(centreId, LocaleManager.getLocale(resources)) }
        val centreUrl = centre?.photoUrl // String containing image URL
        val centreName = centre?.name // String containing a name
        val centreLocation: String? = centre?.address?.formattedFullAddress // String containing an address
        val companyWebsite = clientProfile?.websiteUrl
        val companyName = clientProfile?.name // String containing a company name
        val companyInfo = clientProfile?.description

        AppUtils.updateTextIfContentNotEmpty(companyNameTextView, companyName)
        // requireView() here needs the fragment's view to still exist when the getClient callback
        // runs.
        AppUtils.updateTextIfContentNotEmpty(requireView().findViewById<HeaderTextView>(R.id.myProfileCentreNameTextView), centreName)
        AppUtils.updateTextIfContentNotEmpty(companyLocationTextView, centreLocation)
        AppUtils.updateTextIfContentNotEmpty(companyWebsiteTextView, companyWebsite)
        updateCompanyInfoText(companyInfo)
    }

    private fun updateCompanyInfoText(companyDesc: String?) {
        updateInfoTextView(companyInfoTextView, companyDesc, R.string.my_profile_no_company_information)
    }

    private fun updateAboutMeText(info: String) {
        updateInfoTextView(aboutMeTextView, info, R.string.my_profile_no_member_information)
    }

    /**
     * Returns early when the fragment has no context, because resources cannot be read then. Null
     * or empty content is replaced by the emptyStringRes text in warm_grey; anything else is shown
     * in black. For example, "" shows the placeholder string in grey, and "Designer" shows
     * "Designer" in black.
     */
    private fun updateInfoTextView(textView: TextView, content: String?, emptyStringRes: Int) {
        if (context == null) return
        var updatedContent = content
        var textColour: Int = R.color.black
        if (updatedContent.isNullOrEmpty()) {
            updatedContent = resources.getString(emptyStringRes)
            textColour = R.color.warm_grey
        }
        textView.setTextColor(resources.getColor(textColour))
        textView.text = updatedContent
    }

    /**
     * Opens the directory through the activity, so MainActivity receives
     * DIRECTORY_PRIVACY_SETTINGS_REQUEST.
     */
    override fun onSearchBarClick() {
        activity?.let {
            it.startActivityForResult(Intent(it, DirectoryActivity::class.java), MainActivity.DIRECTORY_PRIVACY_SETTINGS_REQUEST)
        }
    }

    override fun onDiscourseButtonClick() {
        Mixpanel.getInstance().clickDiscourse()
        startActivity(Intent(requireActivity(), DiscourseActivity::class.java))
    }

    override fun onNotificationButtonClick() {
        startActivity(Intent(requireActivity(), HelpDeskActivity::class.java))
    }

    /**
     * On each resume the client is fetched only if it changed, and the user is redrawn from the
     * cache without a network call.
     */
    override fun onResume() {
        super.onResume()
        fetchClientProfile(false)
        val user = UserController.getInstance().user
        if (user != null) {
            updateProfileInfo(user)
        }
    }

    /**
     * Only requests started on the fragment itself arrive here, which in this class are
     * EDIT_PROFILE_REQUEST and 5001. Any other result code, or a cancelled edit, does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(javaClass.name, "onActivityResult $requestCode , $resultCode , $data")
        when (requestCode) {
            EditProfileActivity.EDIT_PROFILE_REQUEST -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // After a saved edit, both the user and the client are fetched again,
                        // bypassing the cache and the unchanged-client check.
                        fetchUserProfile(true)
                        fetchClientProfile(true) // get latest client details
                    }
                }
            }
            5001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Shows the returned value at once. The fetchUserProfile() call that follows
                    // then overwrites it with the server's value when its response arrives.
                    val value = data?.getStringExtra("signageDisplay")
                    requireView().findViewById<RegularTextView>(R.id.my_profile_signage_display_text_view).text = value
                    fetchUserProfile()
                }
            }
        }
    }

    /**
     * Skips the tooltip when initView has not run. post defers it until qrCodeImageButton has been
     * laid out. The key is "qr_code_" plus userId, so userId 42 gives "qr_code_42", and a null
     * userId gives "qr_code_null".
     */
    private fun showOnboardingQRCode() {
        if (::qrCodeImageButton.isInitialized) {
            qrCodeImageButton.post {
                val toolTipMessage = getString(R.string.tool_tips_me_qr_code)
                val identifierKey = "qr_code_" + UserController.getInstance().userId
                AppUtils.showCircleIntro(requireActivity(), qrCodeImageButton, identifierKey, "", toolTipMessage)
            }
        }
    }

    /**
     * Queues the QR tooltip first, then hands over to OnboardingController.
     */
    fun showOnboardingScreen() {
        showOnboardingQRCode()
        OnboardingController.getInstance().show()
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
    }
}
