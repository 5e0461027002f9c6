/*
 * Drives the app's main screen: a pager of section fragments with a tab bar, a bottom navigation
 * bar and a speed-dial menu of shortcuts. onCreate builds the section list from the user's booking
 * role, then runs a chain of callbacks: when the cached reference data is stale it downloads
 * centres, centre groups, countries, paged resources, event spaces and industries; then it loads
 * the virtual mailbox and ordering-store state, and ends in initMainFragment. initMainFragment
 * either opens the terms screen or profile switcher, or builds the tabs, bottom bar, speed dial
 * and pager and then handles any deep link. Door unlocking goes through an UnlockDoorManager
 * listener, and permission, Bluetooth and activity results re-enter the flow through
 * onActivityResult and onRequestPermissionsResult. While started, the activity is registered on
 * EventBus so a LogoutEvent clears local user data and returns to login.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import co.mobiwise.materialintro.view.MaterialIntroView

import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.event.BookingTabSelectEvent
import com.rentetia.tec.event.LogoutEvent
import com.rentetia.tec.event.RefreshBookingFilterEvent
import com.rentetia.tec.event.RefreshMoreSectionEvent
import com.rentetia.tec.event.RefreshToolbarEvent
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.interfaces.UnlockDoorListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.CentreGroup
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.DirectorySearchProfile
import com.rentetia.tec.model.EventSpace
import com.rentetia.tec.model.Industry
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.model.PromotionItem
import com.rentetia.tec.model.ServiceRequestItem
import com.rentetia.tec.model.User
import com.rentetia.tec.model.UserToken
import com.rentetia.tec.model.db.CentreV2
import com.rentetia.tec.model.db.CityV2
import com.rentetia.tec.model.db.Country
import com.rentetia.tec.model.db.CountryV2
import com.rentetia.tec.retrofit.response.AnytimeMailBoxResponse
import com.rentetia.tec.retrofit.response.FacilityResponse
import com.rentetia.tec.ui.customviews.CustomViewPager
import com.rentetia.tec.ui.customviews.GenericDialogView
import com.rentetia.tec.ui.customviews.RatingDialogView
import com.rentetia.tec.ui.customviews.fab.FabSpeedDialMenu
import com.rentetia.tec.ui.dialog.CreateBookingConfirmationDialog
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.dialog.SuccessDialog
import com.rentetia.tec.ui.fragments.BlankFragment
import com.rentetia.tec.ui.fragments.BookingMainFragment
import com.rentetia.tec.ui.fragments.BookingResourceBaseFragment
import com.rentetia.tec.ui.fragments.CommunityFragment
import com.rentetia.tec.ui.fragments.CommunityOldFragment
import com.rentetia.tec.ui.fragments.EventMainFragment
import com.rentetia.tec.ui.fragments.HomeFragment
import com.rentetia.tec.ui.fragments.MainFragment
import com.rentetia.tec.ui.fragments.MyProfileFragment
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.SharedPrefUtils
import com.rentetia.tec.utils.UnlockDoorManager
import com.rentetia.tec.viewmodel.CityViewModel
import com.rentetia.tec.viewmodel.CountryViewModel
import com.rentetia.tec.viewmodel.ResourcesViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.HttpException

class MainActivity : BaseActivity(), CommunityFragment.CommunityFragmentListener {

    /**
     * Request codes given to startActivityForResult, plus extra keys; onActivityResult branches on
     * only some of these codes.
     */
    companion object {
        const val SETTINGS_REQUEST = 0
        const val CHANGE_BUILDING_FROM_MAP_REQUEST = 5
        const val INFO_REQUEST = 7
        const val SWITCH_PROFILE_REQUEST_FIRST_TIME = 8
        const val SWITCH_PROFILE_REQUEST = 9
        const val NEW_BOOKING_REQUEST = 10
        const val EDIT_BOOKING_REQUEST = 11
        const val FINALIZE_BOOKING_REQUEST = 12
        const val ADD_TO_CALENDAR_REQUEST = 13
        const val MAP_VIEW_REQUEST = 14
        const val CLOSE_ON_BOARDING_GUIDE = 15
        const val PROMOTION_POPUP_SCREENS_REQUEST = 16
        const val MY_ENTITLEMENTS_REQUEST = 17
        const val NEW_COWORKING_BOOKING_REQUEST = 18
        const val MR_PACKAGES_SELECTION_REQUEST = 19
        const val DIRECTORY_PRIVACY_SETTINGS_REQUEST = 21
        const val PROMOTION_POPUP_GO_BOOKING_EVENT_SPACE = 1601
        const val PROMOTION_POPUP_GO_MEMBER_REFERRAL = 1602
        const val PROMOTION_POPUP_GO_COMMNUNITY_DIRECTORY = 1603
        const val PROMOTION_POPUP_XMAS_GREETING_2019 = 1604
        const val PROMOTION_POPUP_GO_ORDERING_STORE = 1605
        const val EXTRA_INTENT_DATA = "EXTRA_INTENT_DATA"
        const val EXTRA_IS_MULTIPLE_PROFILE = "EXTRA_IS_MULTIPLE_PROFILE"
    }

    private var TAG = MainActivity::class.java.simpleName
    /**
     * Private request code for the system Bluetooth-enable prompt; onActivityResult retries the
     * door unlock when it returns RESULT_OK.
     */
    private val REQUEST_CODE_BLUETOOTH : Int = 101
    private val RESOURCE_DATA_THRESHOLD : Int = 600 * 1000 // 10 minute

    private val EVENT_WEB_VIEW_TAG = "EventWebViewFragment"

    lateinit var bottomNav: BottomNavigationView
    /**
     * Read from EXTRA_IS_MULTIPLE_PROFILE. While true, initMainFragment opens the profile switcher
     * instead of building tabs and skips the deep-link QR check; a switch-profile result resets it
     * to false.
     */
    private var isMultipleProfileSelection = false

    /**
     * The [androidx.viewpager.widget.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * [androidx.fragment.app.FragmentStatePagerAdapter].
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter
    /**
     * Holds a tab position, not a TabSection index; getCurrentFragment converts it through
     * getRelativeTabIndex.
     */
    private var currentSectionIndex: Int = 0
    /**
     * Ordered list of sections present for this user; its positions are the pager positions, so
     * every position-to-section lookup goes through it.
     */
    private lateinit var tabSectionList: ArrayList<TabSection>

    /**
     * Set to true after a profile switch, a return from settings and a confirmed booking.
     */
    private var isReservationUpdated: Boolean = false

    /**
     * Each index equals the entry's ordinal; its position in tabSectionList is one lower for
     * the sections after BOOKING when BOOKING is left out. Bottom-nav
     * "profile" selects RESERVATION.
     */
    enum class TabSection(val index: Int, val sectionName: String) {
        COMMUNITY(0, "community"),
        BOOKING(1, "booking"),
        EVENTS(2, "events"),
        RESERVATION(3, "reservation"),
        MORE(4,"more")
    }

    /**
     * The view models are taken from the application object when the activity is constructed,
     * before onCreate runs.
     */
    private val cityViewModel: CityViewModel = TecApplication.injectCitiesViewModel()
    private val countryViewModel: CountryViewModel = TecApplication.injectCountriesViewModel()
    private val resourceViewModel: ResourcesViewModel = TecApplication.injectHotDesksViewModel()
    /**
     * Filled once in onCreate and read by the tab, bottom-bar and speed-dial builders, so they all
     * agree on whether BOOKING is present.
     */
    private var hasBookingRole: Boolean = false
    private lateinit var unlockDoorManager: UnlockDoorManager
    /**
     * Set by fetchVirtualMailBox before fetchStoreInfo runs, and read by initSpeedDial to decide
     * whether the virtual-mail shortcut appears.
     */
    private var hasVirtualMailBox = false

    /**
     * Assigned only in initMainFragment, on the first pass that finds the pager without an
     * adapter.
     */
    private lateinit var mHomeFragment: HomeFragment

    /**
     * These three are assigned together in one block of initMainFragment; onBackPressed checks
     * whether mBookingMainFragment is initialized as the sign that all of them are.
     */
    private lateinit var mBookingMainFragment: MainFragment
    private lateinit var mEventMainFragment: MainFragment
    private lateinit var mMyProfileFragment: MainFragment

    private lateinit var fab: com.rentetia.tec.ui.customviews.fab.FabSpeedDial
    private var popupDialog: MaterialIntroView? = null

    /**
     * Builds the section list before any data loading, because the pager adapter and every tab
     * lookup read tabSectionList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNav = findViewById(R.id.main_bottom_nav2)
        fab = findViewById<com.rentetia.tec.ui.customviews.fab.FabSpeedDial>(R.id.fab)

        // A missing extra leaves the flag false, since getBoolean on a Bundle returns false for an
        // absent key.
        if (intent.extras != null) {
            isMultipleProfileSelection = intent.extras?.getBoolean(EXTRA_IS_MULTIPLE_PROFILE) ?: false
        }

        Mixpanel.getInstance().setUserProfile()

        // Read before tabSectionList is built, because the BOOKING entry depends on it.
        hasBookingRole = UserController.getInstance().checkIfUserHasBookingRole()

        // Example: without the booking role the list is [COMMUNITY, EVENTS, RESERVATION, MORE], so
        // EVENTS sits at position 1 while its index is 2.
        tabSectionList = ArrayList<TabSection>()
        tabSectionList.add(TabSection.COMMUNITY)
        if (hasBookingRole) {
            tabSectionList.add(TabSection.BOOKING)
        }
        tabSectionList.add(TabSection.EVENTS)
        tabSectionList.add(TabSection.RESERVATION)
        tabSectionList.add(TabSection.MORE)

        // Both branches end in updateClientRelatedInfo: the sync chain calls it from its last
        // step, and the else branch calls it directly.
        if (isSyncResourceRequired()) {
            syncResources()
        } else {
            updateClientRelatedInfo()
        }

        // Sets up the navigation and speed-dial listeners and creates the UnlockDoorManager that
        // initSpeedDial and onOpenDoor use.
        addListener()

    }

    // Add Event Listener for Bottom Navigation
    private fun addListener() {
        // Each item moves the pager to the position that tabPositionOf finds for its section, with
        // smooth scrolling off.
        bottomNav.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_home -> {
                    Mixpanel.getInstance().clickHome(false)
                    findViewById<CustomViewPager>(R.id.container).setCurrentItem(tabPositionOf(TabSection.COMMUNITY),false)
                }
                R.id.action_bookings -> {
                    Mixpanel.getInstance().clickBookings()
                    findViewById<CustomViewPager>(R.id.container).setCurrentItem(tabPositionOf(TabSection.BOOKING),false)
                }
                R.id.action_events -> {
                    Mixpanel.getInstance().clickEvents()
                    findViewById<CustomViewPager>(R.id.container).setCurrentItem(tabPositionOf(TabSection.EVENTS),false)
                }
                // The profile item selects the RESERVATION section. The onboarding call is guarded
                // because mMyProfileFragment stays unassigned until initMainFragment has built the
                // pager.
                R.id.action_profile -> {
                    Mixpanel.getInstance().clickProfiles()
                    findViewById<CustomViewPager>(R.id.container).setCurrentItem(tabPositionOf(TabSection.RESERVATION),false)

                    // show profile onboarding screen
                    if (this::mMyProfileFragment.isInitialized) {
                        (mMyProfileFragment as MyProfileFragment).showOnboardingScreen()
                    }
                }
                else -> {
                    findViewById<CustomViewPager>(R.id.container).setCurrentItem(0,false)
                }
            }
            // Returning true marks the tapped item as selected in the BottomNavigationView.
            true
        }

        // Toggles the speed-dial menu; the close event is reported to analytics only when an open
        // menu is closed.
        fab.mainFab.setOnClickListener {
            if (fab.isOpeningMenu) {
                fab.closeMenu()
                Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.Close)
            } else {
                fab.openMenu()
            }
        }

        // The position parameter is compared against menu item ids, so each branch matches the
        // R.id given to that item in initSpeedDial.
        fab.addOnMenuItemClickListener { fabSpeedDial, fabView, position ->
            when (position) {
                R.id.speed_dial_book_room -> {
                    Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.BookRoom)
                    onSwitchToBookingTabAndNewBooking()
                }
                R.id.speed_dial_help_desk -> {
                    Log.d(javaClass.name, "openServiceRequest")
                    Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.HelpDesk)
                    openServiceRequest()
                }
                R.id.speed_dial_my_business_card -> {
                    Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.BusinessCard)
                    openMyBusinessCard()
                }
                R.id.speed_dial_open_door -> {
                    Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.UnlockDoor)
                    Mixpanel.getInstance().clickUnlockDoor(Mixpanel.UnlockDoorClickLocation.SpeedDial)
                    onOpenDoor()
                }
                R.id.speed_dial_qr_code_scanner -> {
                    Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.QRScanner)
                    openQRScanner()
                }
                R.id.speed_dial_virtual_mail -> {
                    Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.VirtualMail)
                    onOpenVirtualMailBox()
                }
                R.id.speed_dial_contact_vip_manager -> {
                    Mixpanel.getInstance()
                        .clickSpeedDial(Mixpanel.SpeedDialAction.ContactVipManager)
                    onOpenContactVipManagerActivity()
                }
                R.id.speed_dial_fnb -> {
                    Log.d(javaClass.name, "onOpenOrderingStore")
                    Mixpanel.getInstance().clickSpeedDial(Mixpanel.SpeedDialAction.FoodNBeverages)
                    onOpenOrderingStore()
                }
            }
        }

        // Created here so the manager exists before any speed-dial build or door-unlock request
        // reads it.
        initUnlockDoorManager()
    }

    /**
     * Uses MY_ENTITLEMENTS_REQUEST as its request code, so a RESULT_OK from the business-card
     * screen opens the coworking booking screen in onActivityResult.
     */
    private fun openMyBusinessCard() {
        var myBusinessCardIntent = Intent(this, MyBusinessCardActivity::class.java)
        startActivityForResult(myBusinessCardIntent, MY_ENTITLEMENTS_REQUEST)
    }

    private fun finishExecution() {
    }

    /**
     * Binds the manager to the current profile id; its listener turns each unlock outcome into a
     * progress change or a dialog.
     */
    private fun initUnlockDoorManager() {

        unlockDoorManager = UnlockDoorManager(this, UserController.getInstance().profileId, object :
            UnlockDoorListener {
            // A lock was found, so the blocking progress switches from the discovering text to the
            // opening text.
            override fun onDoorLockFound() {
                showProgress(false)
                showProgressInBlocking(getString(R.string.unlock_door_opening), "onPeripheralFound")
            }

            // Failure codes are routed by showOpenDoorErrorMessage, which picks the no-locks,
            // permission or access-denied dialog.
            override fun onFailure(code: Int, message: String?) {
                showProgress(false)
                finishExecution()
                showOpenDoorErrorMessage(code, message)
            }

            override fun onSuccess() {
                showProgress(false)
                showSuccessDialog()
                finishExecution()
            }

            // A null message becomes an empty string before it reaches the access-denied dialogs.
            override fun onError(message: String?) {
                showProgress(false)
                showDoorLockAccessDeniedMessage(message ?: "")
            }
        })
    }

    /**
     * Shows a blocking progress with the discovering text, then asks the manager to unlock for the
     * current profile; the listener callbacks each call showProgress(false).
     */
    private fun onOpenDoor() {
        var title = (getString(R.string.unlock_door_discovering))
        showProgressInBlocking(title, "onDoorOpening")
        unlockDoorManager.unlockDoor(UserController.getInstance().profileId)
    }

    /**
     * Users with more than one client profile are offered a switch to another profile; everyone
     * else gets a plain access-denied dialog.
     */
    private fun showDoorLockAccessDeniedMessage(errorMessage: String) {
        if (UserController.getInstance().checkIfUserHasMoreThanOneClientProfile()) {
            showDoorLockAccessDeniedAndSwitchProfileDialog(errorMessage)
        } else {
            showDoorLockAccessDeniedDialog(errorMessage)
        }
    }

    /**
     * Shown through the fragment manager, tagged with the activity's local class name.
     */
    private fun showSuccessDialog() {
        val dialog: SuccessDialog = SuccessDialog()
        dialog.show(supportFragmentManager, localClassName)
    }

    /**
     * Builds Home, optional Bookings, Events and the profile tab in that order; MORE has no tab,
     * so the tab count is one less than tabSectionList.size.
     */
    private fun initTabs() {
        // runs again after a profile switch: the tabs are built anew
        findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setIcon(R.drawable.nav_home).setText(R.string.tab_home))
        if (hasBookingRole) {
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setIcon(R.drawable.nav_bookings).setText(R.string.tab_bookings))
        }
        findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setIcon(R.drawable.nav_events).setText(R.string.tab_events))


        // With a picture URL, the profile tab is added only from Picasso's callback, using the
        // loaded image or a placeholder on error; without a URL the placeholder tab is added at
        // once.
        val user = UserController.getInstance().user
        val userProfileIcon = user?.pictureUrl

        val view = ImageView(this)
        if (!userProfileIcon.isNullOrEmpty()) {
            Picasso.with(this).load(userProfileIcon).into(view, object: com.squareup.picasso.Callback {
                override fun onSuccess() {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setIcon(view.drawable).setText(R.string.tab_my_profile))
                }
                override fun onError() {
                    findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setIcon(R.drawable.ic_profile_placeholder).setText(R.string.tab_my_profile))
                }
            })

        } else {
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setIcon(R.drawable.ic_profile_placeholder).setText(R.string.tab_my_profile))
        }

        findViewById<TabLayout>(R.id.tab_layout).tabGravity = TabLayout.GRAVITY_FILL

        // initTabs can run more than once, so old listeners are cleared first; otherwise each tab
        // selection would run every listener added so far.
        findViewById<TabLayout>(R.id.tab_layout).clearOnTabSelectedListeners()
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object:
            TabLayout.OnTabSelectedListener {
            // Records the tab position and moves the pager to the same position, which only works
            // because tabs and tabSectionList share the same order.
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentSectionIndex = tab.position
                findViewById<CustomViewPager>(R.id.container).setCurrentItem(tab.position)

                // Example: without the booking role, tab position 2 maps to RESERVATION (index 3),
                // so RefreshMoreSectionEvent is posted.
                if (getRelativeTabIndex(tab.position) == TabSection.BOOKING.index) {
                    EventBus.getDefault().post(RefreshBookingFilterEvent())
                }
                if (getRelativeTabIndex(tab.position) == TabSection.RESERVATION.index) {
                    EventBus.getDefault().post(RefreshMoreSectionEvent())
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // The rating prompt appears whenever tabs are built while the controller flag is set;
        // submitRating clears that flag.
        if (UserController.getInstance().isOrderingRatingRequired) {
            showOrderingRatingDialog()
        }

    }

    /**
     * The Bookings item is only hidden here, never made visible again, so a later pass with the
     * role keeps whatever visibility the item already has.
     */
    private fun initBottomNav() {
        Log.d(javaClass.name, "currentUserInfo photo: hasBookingRole: " + this.hasBookingRole + " " + bottomNav.menu.findItem(R.id.action_bookings).isVisible)
        if (!hasBookingRole) {
            bottomNav.menu.findItem(R.id.action_bookings).isVisible = false
        }
        Log.d(javaClass.name, "currentUserInfo photo: hasBookingRole: after: " + this.hasBookingRole + " " + bottomNav.menu.findItem(R.id.action_bookings).isVisible)

        val user = UserController.getInstance().user
        val userPhoto = user?.pictureUrl
        refreshMoreTabIcon(userPhoto)

        Mixpanel.getInstance().clickHome(true)
    }

    /**
     * Adds to the badge on the Events item instead of replacing its count; for example, calls with
     * 2 and then 3 show 5.
     */
    private fun updateBadgeNumber(addNumber: Int) {
        val newMessageId: Int = bottomNav.menu.findItem(R.id.action_events).itemId
        val badge: BadgeDrawable = bottomNav.getOrCreateBadge(newMessageId)
        badge.isVisible = true
        badge.number = badge.number + addNumber

    }

    /**
     * The first bottom-bar item keeps its badge object but hides it and clears its number; on any
     * other item the badge is removed entirely.
     */
    private fun clearAndHideBadge(menuItemId: Int) {
        if (bottomNav.menu.getItem(0).itemId == menuItemId) {
            bottomNav.getBadge(menuItemId)?.let { badge ->
                badge.isVisible = false
                badge.clearNumber()
            }

        } else {
            bottomNav.removeBadge(menuItemId)
        }
    }

    /**
     * Builds a new FabSpeedDialMenu from the user's roles and flags and assigns it to the fab,
     * replacing any earlier menu.
     */
    private fun initSpeedDial() {
        val menu = FabSpeedDialMenu(this)

        val user = UserController.getInstance().user
        // On the first start the user is not saved yet: the menu is built again once it is.
        if (user == null) ApiController.getInstance().getCurrentUser(object : ApiCallback<User> {
            override fun success(response: User?) { if (UserController.getInstance().user != null) initSpeedDial() }
            override fun failure(apiError: ApiError?) {}
        })
        if (user != null && user.isTecStaff_2) {
            menu.add(0,R.id.speed_dial_my_business_card, 1, R.string.share_business_card).setIcon(R.drawable.ic_business_card)
        }

        // The fourth argument of add is the order value; the virtual-mail item uses 0, so it sorts
        // ahead of the others.
        menu.add(0,R.id.speed_dial_qr_code_scanner, 1, R.string.speed_dial_qr_scanner).setIcon(R.drawable.speed_dial_qr_code)
        menu.add(0,R.id.speed_dial_help_desk, 2, R.string.speed_dial_help_desk).setIcon(R.drawable.speed_dial_help_desk)

        if (UserController.getInstance().isHomeCentreStoreExist()) {
            menu.add(0,R.id.speed_dial_fnb, 3, R.string.speed_dial_beverage_ordering).setIcon(R.drawable.ic_store)
        }

        if (hasBookingRole) {
            menu.add(0,R.id.speed_dial_book_room, 4, R.string.speed_dial_book_room).setIcon(R.drawable.speed_dial_bookings)
        }

        val userInfo = UserController.getInstance().user
        if (userInfo != null && userInfo.isVipMember()) {
            menu.add(1, R.id.speed_dial_contact_vip_manager, 5, R.string.speed_dial_contact_vip_manager).setIcon(R.drawable.ic_vip)
        }


        // Reads unlockDoorManager, so initUnlockDoorManager must already have run; the unlock item
        // appears only when the manager reports a valid mobile key for this profile.
        if (unlockDoorManager.hasValidMobileKey(UserController.getInstance().profileId)) {
            menu.add(0, R.id.speed_dial_open_door, 6, R.string.speed_dial_unlock_door)
                .setIcon(R.drawable.ic_key_unlock).setIconTintMode(PorterDuff.Mode.MULTIPLY)
        }

        if (hasVirtualMailBox) {
            menu.add(0, R.id.speed_dial_virtual_mail, 0, R.string.speed_dial_virtual_mail).setIcon(R.drawable.speed_dial_mail)
        }


        // The fab is given the finished menu before the loop below, because the loop styles mini
        // buttons by their position in that menu.
        fab.menu = menu

        // Group 1 items (VIP) get gold icons on a black background
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Items in group 1 (only the VIP contact item here) get a gold icon filter and a black
            // background tint on the mini button at the same index.
            if (item.groupId == 1) {

                fab.getMiniFab(i).setColorFilter(resources.getColor(R.color.font_gold))
                val csl = ColorStateList.valueOf(resources.getColor(R.color.black))
                fab.getMiniFab(i).backgroundTintList = csl
            }
        }
    }

    private fun openServiceRequest() {
        startActivity(Intent(this, ServiceRequestActivity::class.java))
    }

    /**
     * Sends the scanner flag and uses NEW_COWORKING_BOOKING_REQUEST as the request code, so a
     * RESULT_OK from the scanner opens the coworking booking screen.
     */
    private fun openQRScanner() {
        val intent = Intent(this, QRCodeActivity::class.java)
        intent.putExtra(QRCodeActivity.EXTRAS_IS_QR_CODE_SCANNER, true)
        startActivityForResult(intent, NEW_COWORKING_BOOKING_REQUEST)
    }

    /*
    Rating
     */

    private fun showOrderingRatingDialog() {
        // The positive button starts disabled and is enabled only while the rating view reports
        // that its input is filled.
        val positiveString = resources.getString(R.string.login_submit)

        val contentView =
            RatingDialogView(this)

        val alertDialog: AlertDialog = MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveString, null)
            .setNegativeButton(null, null)
            .setView(contentView)
            .show()
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        contentView.setListener(object : RatingDialogView.RatingDialogViewListener {
            override fun onInputChanged(isFilled: Boolean) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isFilled
            }
        })


        // Setting a click listener on the button after show() replaces the dialog's built-in
        // dismiss, so the rating is read and submitted first and the dialog is then dismissed by
        // hand.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener{

            val rating = contentView.getRating()
            val comment = contentView.getComment()
            submitRating(rating, comment)
            alertDialog.dismiss()
        }

    }

    /**
     * Clears the controller flag so later initTabs passes do not show the prompt again, then sends
     * the rating, and the comment or an empty string, to analytics.
     */
    private fun submitRating(rating: Int, comment: String?) {
        UserController.getInstance().isOrderingRatingRequired = false
        Mixpanel.getInstance().submittedOrderingFeedback(rating, comment ?: "")
    }


    /**
     * Stores the currency of the profile's country, then asks for ordering stores; both success
     * and failure continue to the onboarding check and initMainFragment.
     */
    private fun fetchStoreInfo() {
        showProgress(true)

        val clientProfile = UserController.getInstance().clientProfile
        // If the city is missing from the database, the country lookup uses id 0; a missing
        // country leaves the currency code as an empty string.
        clientProfile?.cityId?.let { cityId ->
            val city = TecDatabase.getInstance().getCityByCityId(cityId)
            val country = TecDatabase.getInstance().getCountryByCountryId(city?.countryId ?: 0)

            val currencyCode = country?.defaultCurrencyCode
            UserController.getInstance().currencyCode = currencyCode ?: ""
        }

        val clientProfileCentreId = clientProfile?.centreId

        ApiController.getInstance().getOrderingStores(object:
            ApiCallback<List<OrderingStore>> {
            override fun success(response: List<OrderingStore>?) {
                showProgress(false)

                var isExistFlag = !response.isNullOrEmpty()

                // Each store overwrites homeCentreStoreId, so after the loop it holds the id of
                // the last store in the response.
                response?.let { storeList ->
                    for (store in storeList) {
                        UserController.getInstance().homeCentreStoreId = store.id
                    }
                }

                // The store flag is set before RefreshToolbarEvent is posted, so subscribers that
                // refresh on that event can read the new value.
                UserController.getInstance().setHomeCentreStoreExist(isExistFlag)
                EventBus.getDefault().post(RefreshToolbarEvent())

                // The promotion or onboarding screens are started before initMainFragment builds
                // the main UI.
                showOnBoardingGuideIfNeeded()

                initMainFragment()
            }

            // On failure the store id and flag are cleared, so the speed-dial food and beverage
            // item is left out.
            override fun failure(apiError: ApiError?) {
                showProgress(false)

                UserController.getInstance().homeCentreStoreId = null
                UserController.getInstance().setHomeCentreStoreExist(false)
                EventBus.getDefault().post(RefreshToolbarEvent())

                showOnBoardingGuideIfNeeded()
                initMainFragment()
            }
        })
    }

    // Deep link check
    private fun performDeepLinkCheck(intentUri: Uri?) {
        // Inside run, intent is the activity's intent. Example: a VIEW link with path segments
        // [coworking, signin] is sent whole to processQRCode, while a link with only [coworking]
        // is ignored.
        intentUri?.run {
            if ((intent.action == Intent.ACTION_VIEW) &&
                (pathSegments.contains("coworking")) &&
                ((pathSegments.contains("signin")) || (pathSegments.contains("signout")))) {
                val text = toString()
                processQRCode(text)
            }
        }
    }

    /**
     * The last-login id is only logged. When a user id exists, the promotion screens take priority
     * and the new-feature popup is tried only if none were started.
     */
    private fun showOnBoardingGuideIfNeeded() {
        val defaultLastLoginUserId = SharedPrefUtils.getString("lastLoginUserId", "")
        val currentLoginUserId = UserController.getInstance().userId

        Log.d(javaClass.name, "ErrorInterceptor: event " + defaultLastLoginUserId + " vs " + currentLoginUserId)

        if (!currentLoginUserId.isNullOrEmpty()) {
            if (!showPromotionPopupScreens()) {
                showNewFeaturePopup()
            }
        }
    }

    private fun showNewFeaturePopup() {
    }

    /**
     * Maps a pager or tab position to a TabSection index. Positions outside tabSectionList throw
     * IndexOutOfBoundsException.
     */
    fun getRelativeTabIndex(index: Int): Int {
        return tabSectionList.get(index).index
    }

    /**
     * Returns -1 for a section missing from the list, such as BOOKING without the booking role;
     * initBottomNav hides that bottom-bar item.
     */
    private fun tabPositionOf(section: TabSection): Int {
        return tabSectionList.indexOf(section)
    }

    /**
     * Each handled request code calls the next step of its flow; codes not listed here only reach
     * the superclass and the debug log.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(javaClass.name, "onActivityResult: " + requestCode + "  , " + resultCode)
        // This branch returns early; on RESULT_OK it opens the privacy settings screen.
        if (requestCode == DIRECTORY_PRIVACY_SETTINGS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(Intent(this, PrivacySettingsActivity::class.java))
            }
            return
        }
         else if (requestCode == SWITCH_PROFILE_REQUEST
            || requestCode == SWITCH_PROFILE_REQUEST_FIRST_TIME) {
            // Profile switch results re-run the mailbox, store and main-fragment chain whatever
            // the result code, and clear the selection flag so initMainFragment builds tabs
            // instead of reopening the switcher.
            isReservationUpdated = true
            isMultipleProfileSelection = false

            updateClientRelatedInfo()

        } else if (requestCode == SETTINGS_REQUEST) {
            // The flag is set on any settings result, but client data is reloaded only on
            // RESULT_OK.
            isReservationUpdated = true

            if (resultCode == Activity.RESULT_OK) {
                updateClientRelatedInfo()
            }


        } else if (requestCode == INFO_REQUEST) {
            // Cancelling the terms screen closes the activity; any other result calls
            // initMainFragment, which checks the stored acknowledgement again and reopens the
            // terms screen while it is still false.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish()
            }
            else {
                initMainFragment()
            }


        } else if (requestCode == MY_ENTITLEMENTS_REQUEST) {
            // RESULT_OK from the business-card screen opens a coworking booking whose result comes
            // back as FINALIZE_BOOKING_REQUEST.
            if (resultCode == Activity.RESULT_OK) {
                var coworkingIntent = Intent(this, NewBookingActivity::class.java)
                coworkingIntent.putExtra(NewBookingActivity.EXTRAS_NEW_BOOKING_TAB_TYPE, BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE.name)
                startActivityForResult(coworkingIntent, FINALIZE_BOOKING_REQUEST)
            }
        } else if (requestCode == NEW_COWORKING_BOOKING_REQUEST) {
            // RESULT_OK from the QR scanner leads to the book-again coworking screen.
            if (resultCode == Activity.RESULT_OK) {
                openCoworkingBookingScreen()
            }
        } else if (requestCode == REQUEST_CODE_BLUETOOTH) {
            // After the user turns Bluetooth on, the unlock is tried again from the start.
            if (resultCode == Activity.RESULT_OK) {
                onOpenDoor()
            }
        }
    }

    /**
     * Opens the booking screen on the coworking tab with the book-again flag set; the scan success
     * dialog and the book-again prompt both reach it.
     */
    private fun openCoworkingBookingScreen() {
        var coworkingIntent = Intent(this, NewBookingActivity::class.java)
        coworkingIntent.putExtra(NewBookingActivity.EXTRAS_NEW_BOOKING_TAB_TYPE, BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE.name)
        coworkingIntent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, true)

        startActivityForResult(coworkingIntent, FINALIZE_BOOKING_REQUEST)
    }

    private fun updateClientRelatedInfo() {
        // Load Virtual Mail Box, then fetch store info
        fetchVirtualMailBox()
    }

    /**
     * Both branches call fetchStoreInfo, so a mailbox error only leaves the virtual-mail shortcut
     * out and does not stop the startup chain.
     */
    private fun fetchVirtualMailBox() {
        // Load Virtual Mail Box
        ApiController.getInstance().getAnytimeMailBox(object : ApiCallback<List<AnytimeMailBoxResponse>> {
            override fun success(response: List<AnytimeMailBoxResponse>?) {
                hasVirtualMailBox = !response.isNullOrEmpty()
                fetchStoreInfo()
            }

            override fun failure(apiError: ApiError?) {
                hasVirtualMailBox = false
                fetchStoreInfo()
            }
        })
    }

    private fun onOpenVirtualMailBox() {
        startActivity(Intent(this, VirtualMailActivity::class.java))
    }

    private fun onOpenContactVipManagerActivity() {
        startActivity(Intent(this, VipRequestDirectMessageActivity::class.java))
    }

    private fun onOpenOrderingStore() {
        startActivity(Intent(this, FnbOrderingActivity::class.java))
    }

    /**
     * Packs the booking details into the confirmation dialog's arguments under string keys and
     * marks reservations as updated.
     */
    private fun bookingConfirmed(clientRemarks: String?, bookingId: Int, resourceId: Int, isEditBooking: Boolean) {
        val bundle = Bundle()
        bundle.putString("text_request", clientRemarks)
        bundle.putInt("resourceId", resourceId)
        bundle.putInt("bookingId", bookingId)
        bundle.putBoolean("isEditBooking", isEditBooking)
        val dialog: CreateBookingConfirmationDialog = CreateBookingConfirmationDialog()
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "create_booking_ok_tag")

        isReservationUpdated = true
    }

    /**
     * Returns true without inflating anything, so no option items are added by this activity.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * The toolbar Up button is treated as Back; false is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    override fun onBackPressed() {
        // A screen pushed into the current tab goes back to the tab's list. popFragment keeps its
        // last entry, so a single pushed screen is removed here.
        val tab = if (this::mBookingMainFragment.isInitialized) getCurrentFragment() else null
        val stack = tab?.navigationStack
        // An empty or missing stack falls through to the normal back behaviour, which can leave
        // the activity.
        when (stack?.size ?: 0) {
            0 -> super.onBackPressed()
            1 -> tab!!.childFragmentManager.beginTransaction().remove(stack!!.pop()).commit()
            else -> tab!!.popFragment()
        }
    }

    /**
     * Maps the recorded tab position to its section; COMMUNITY and any other index yield a new
     * BlankFragment.
     */
    private fun getCurrentFragment(): MainFragment {
        return when (getRelativeTabIndex(currentSectionIndex)) {
            TabSection.BOOKING.index -> mBookingMainFragment
            TabSection.EVENTS.index -> mEventMainFragment
            TabSection.RESERVATION.index -> mMyProfileFragment
            else -> BlankFragment()
        }
    }


    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/maintabs.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * FragmentPagerAdapter keeps the fragment it gets for each position. The last position
         * (MORE) gets a BlankFragment.
         */
        override fun getItem(position: Int): Fragment {
            // Positions are turned into sections through tabSectionList, so the adapter shows the
            // same order as the tabs.
            return when (getRelativeTabIndex(position)) {
                TabSection.COMMUNITY.index -> mHomeFragment
                TabSection.BOOKING.index -> mBookingMainFragment
                TabSection.EVENTS.index -> mEventMainFragment
                TabSection.RESERVATION.index -> mMyProfileFragment
                else -> BlankFragment()
            }
        }

        /**
         * Includes MORE, so the pager has one more page than the tab bar has tabs.
         */
        override fun getCount(): Int {
            return tabSectionList.size
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    class PlaceholderFragment : androidx.fragment.app.Fragment() {

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // Shows the token read from shared preferences, wrapped in UserToken, in the section
            // label.
            val rootView = inflater.inflate(R.layout.fragment_main, container, false)
            val currentJwt = SharedPrefUtils.getString("Jwt", "")!!
            val jwt = UserToken(currentJwt)

            rootView.findViewById<TextView>(R.id.section_label).text = "jwt: " + jwt
            return rootView
        }

        companion object {
            /**
             * The fragment argument representing the section number for a fragment.
             */
            private const val ARG_SECTION_NUMBER = "section_number"

            /**
             * Returns a new instance of this fragment for the given section
             * number.
             */
            fun newInstance(sectionNumber: Int): PlaceholderFragment {
                // The section number goes into the arguments bundle, which the framework keeps
                // when it recreates the fragment.
                return PlaceholderFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_SECTION_NUMBER, sectionNumber)
                    }
                }
            }
        }
    }


    /*
        Init
     */
    private fun syncResources() {
        // Downloads the centre tree on an IO thread and saves it from the main thread; success and
        // error both continue to fetchCentreGroups, so the chain does not stop here.
        showProgress(true)
        val countryV2List = ArrayList<CountryV2>()
        val citiesV2List = ArrayList<CityV2>()
        val centreV2List = ArrayList<CentreV2>()

        ApiController.getInstance().getAllCentres()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Flattens country, city and centre into three lists, passing each child the codes
                // of its parents. Example: one country with two cities of three centres each gives
                // 1, 2 and 6 rows.
                for (country in it) {
                    val countryV2 = CountryV2(country)
                    countryV2List.add(countryV2)
                    country.cities?.let {
                        for (city in it) {
                            val cityV2 = CityV2(city, country.countryCode)
                            citiesV2List.add(cityV2)
                            city?.centres?.let {
                                for (centre in it) {
                                    val centreV2 = CentreV2(centre, city.cityCode, country.countryCode)
                                    centreV2List.add(centreV2)
                                }
                            }
                        }
                    }
                }

                // All three lists are saved in one call after the loop has finished.
                TecDatabase.getInstance().saveCentresV2List(countryV2List, citiesV2List, centreV2List)
                fetchCentreGroups()
            }, {
                fetchCentreGroups()
            })

    }

    /**
     * Step two of the sync: saves the groups (an empty list when the response is null) and goes on
     * to fetchCountries either way.
     */
    private fun fetchCentreGroups() {
        ApiController.getInstance().getCentreGroups(object: ApiCallback<List<CentreGroup>> {
            override fun success(response: List<CentreGroup>?) {
                // Get center groups
                Log.d(TAG, "CentreGroup: ${response?.size}")
                TecDatabase.getInstance().saveCentreGroupsList(response ?: emptyList())

                response?.let {
                    for (centreGroupItem in response) {
                        Log.d(TAG, "centreGroupItem: ${centreGroupItem.citySlug} ->  ${centreGroupItem.slug}  -> ${centreGroupItem}")
                    }
                }

                fetchCountries()
            }

            override fun failure(apiError: ApiError?) {
                fetchCountries()
            }
        })
    }

    /**
     * On success the sync goes on through cities and the paged resource loads; on error it shows a
     * dialog and jumps straight to initMainFragment, skipping the remaining steps.
     */
    private fun fetchCountries() {
        countryViewModel.getCountries()
            .subscribe({
                Log.d(javaClass.name, "isSyncResourceRequired: syncResources success")

                val clientProfile = UserController.getInstance().clientProfile
                val cityId = clientProfile?.cityId?.toInt()

                val countryMap = hashMapOf<Int?, Country>()
                for (country in it.countries) {
                    countryMap[country.countryId] = country
                }

                // The cities request is subscribed with an empty handler, and the chain continues
                // without waiting for it.
                cityViewModel.getCities()
                    .subscribe { }

                loadMeetingRoomResourcesFromAPI(1)
            }, {
                Log.d(javaClass.name, "isSyncResourceRequired: syncResources failure " + it)
                showProgress(false)

                val title = getString(R.string.error)

                // HTTP errors show the message parsed from the error body, an unknown host shows
                // the connection message, and anything else shows the generic server message.
                val detail = when(it) {
                    is HttpException -> {
                        val errorObject = ApiError(it.response()?.errorBody())

                        errorObject.getErrorMessage(this)
                    }
                    is UnknownHostException -> {
                        getString(R.string.connection_error)
                    }
                    else -> {
                        getString(R.string.api_error_500_message)
                    }
                }

                showGeneralDialog(title, detail)

                // Even sync error, still need proceed
                initMainFragment()

            })
    }


    /**
     * Can run more than once (after the terms screen, a profile switch or settings), so the pager
     * and fragments are created only when the pager has no adapter yet.
     */
    private fun initMainFragment() {
        // The QR deep-link check is skipped while a profile still has to be chosen, so the scan is
        // not submitted under a profile that is about to change.
        if (!isMultipleProfileSelection) {
            performDeepLinkCheck(intent?.data)
        }

        // hasAgreedTNC
        val isTncAcknowledged = SharedPrefUtils.getBoolean("hasAgreedTNC_2_3", false)
        // The acknowledgement flag is read from shared preferences; without it the terms screen
        // opens and everything below waits for its result.
        if (!isTncAcknowledged) {
            showTnc()
            return
        }

        if (isMultipleProfileSelection) {
            openSwitchProfile()
        }  else {
            // The tabs, bottom bar and speed dial are rebuilt on every pass, so they reflect the
            // current profile's role, stores and mailbox.
            initTabs()
            initBottomNav()
            initSpeedDial()

            // Deep links are handled inside this block, so they are opened only on the pass that
            // first creates the pager.
            if (findViewById<CustomViewPager>(R.id.container).getAdapter() == null) {
                mHomeFragment =  HomeFragment().newInstance("HomeFragment")

                mBookingMainFragment = BookingMainFragment().newInstance("BookingMainFragment") as MainFragment

                mEventMainFragment = EventMainFragment().newInstance("EventMainFragment") as MainFragment
                mMyProfileFragment = MyProfileFragment().newInstance("MyProfileFragment") as MainFragment


                mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

                // Disable the swiping of Pagers
                findViewById<CustomViewPager>(R.id.container).setPagingEnabled(false)

                findViewById<CustomViewPager>(R.id.container).adapter = mSectionsPagerAdapter

                // Keep all the pager views opening
                findViewById<CustomViewPager>(R.id.container).offscreenPageLimit = findViewById<TabLayout>(R.id.tab_layout).tabCount

                // Pager page changes update the selected tab, so tab selection and pager position
                // stay in step both ways.
                findViewById<CustomViewPager>(R.id.container).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tab_layout)))
                // deep links open once the sync chain has ended, so their screens find its data
                handleDeeplink(intent)
            }

            // Runs on every pass that reaches the tabs; the intro is keyed by user id in
            // showOnboardingSpeedDial.
            showOnboardingSpeedDial()
        }

    }

    /**
     * Requests one page and, in doOnNext, requests the next page or moves on to buildings.
     * Example: if pages 1 and 2 report hasNextPage and page 3 does not, pages 1 to 3 load and then
     * buildings start at page 1.
     */
    private fun loadMeetingRoomResourcesFromAPI(page: Int) {
        Log.d(javaClass.name, "Mapping users to UIData...  loadResourcesFromAPI " + page)
        resourceViewModel.getMeetingRooms(page).doOnNext {
                Log.d(javaClass.name, "Mapping users to UIData...  doOnNext resources" + " error: " + it.error + "  size: " + it.resources.items.size + " pageNumber " + page + " hasNextPage " + it.resources.hasNextPage + " ")
                if (it.resources.hasNextPage) {
                    loadMeetingRoomResourcesFromAPI(page + 1)
                } else {
                    Log.d(javaClass.name, "Mapping users to UIData...  END")
                    loadBuildingsFromAPI(1)
                }
        }
        .subscribe {
               Log.d(javaClass.name, "Mapping users to UIData...  subscribe " + page)
        }
    }


    /**
     * Same paging pattern as meeting rooms, except the next page is requested in the subscribe
     * callback; the last page moves on to centres.
     */
    private fun loadBuildingsFromAPI(page: Int) {
        Log.d(javaClass.name, "Mapping users to UIData...  loadBuildingsFromAPI " + page)
        resourceViewModel.getBuildings(page).doOnComplete {
            Log.d(javaClass.name, "Mapping users to UIData...  doOnComplete")
        }
        .subscribe {
            Log.d(javaClass.name, "ONCE Mapping users to UIData...  doOnNext centres" + " error: " + it.error + "  size: " + it.building.items.size + " / " + it.building.totalItemCount + " pageNumber " + page + " hasNextPage " + it.building.hasNextPage + " ")

            if (it.building.hasNextPage) {
                loadBuildingsFromAPI(page + 1)
            } else {
                loadCentresFromAPI(1)
            }
        }
    }

    /**
     * Pages through centres; once hasNextPage is false, the event space listing is loaded.
     */
    private fun loadCentresFromAPI(page: Int) {
        Log.d(javaClass.name, "Mapping users to UIData...  loadCentresFromAPI " + page)
        resourceViewModel.getCentres(page).doOnComplete {
            Log.d(javaClass.name, "Mapping users to UIData...  doOnComplete")
        }
            .subscribe {
                Log.d(javaClass.name, "ONCE Mapping users to UIData...  doOnNext centres" + " error: " + it.error + "  size: " + it.centres.items.size + " / " + it.centres.totalItemCount + " pageNumber " + page + " hasNextPage " + it.centres.hasNextPage + " ")

                if (it.centres.hasNextPage) {
                    loadCentresFromAPI(page + 1)
                } else {
                    // load Event Space
                    loadEventSpaceFromAPI()
                }
            }
    }

    /**
     * The listing result is only logged; both outcomes go on to industries.
     */
    private fun loadEventSpaceFromAPI() {
        ApiController.getInstance().getEventSpaceListing(object: ApiCallback<List<EventSpace>> {
           override fun success(response: List<EventSpace>?) {
               Log.d(javaClass.name, "getEventSpaceListing: " + response)

               loadIndustryFromAPI()
           }

           override fun failure(apiError: ApiError?) {
               Log.d(javaClass.name, "getEventSpaceListing: " + apiError)

               loadIndustryFromAPI()
           }
       })
    }

    /**
     * Last step of the sync. Only success saves the industries and records the sync time; both
     * outcomes stop the progress and continue to updateClientRelatedInfo.
     */
    private fun loadIndustryFromAPI() {
        ApiController.getInstance().getIndustries(object: ApiCallback<List<Industry>> {
            override fun success(response: List<Industry>?) {
                Log.d(javaClass.name, "getIndustryList: " + response)

                response?.let {
                    TecDatabase.getInstance().saveIndustryList(it)
                }

                // This stored time is what isSyncResourceRequired compares against; after a
                // failure the check still counts from the previous success.
                SharedPrefUtils.putLong("resourceLastSyncTime", Date().time)

                showProgress(false)
                updateClientRelatedInfo()
            }

            override fun failure(apiError: ApiError?) {
                Log.d(javaClass.name, "getIndustryList: " + apiError)

                showProgress(false)
                updateClientRelatedInfo()
            }
        })
    }


    /**
     * A sync is needed when the cached data is older than the threshold or when any of the four
     * cached tables is empty.
     */
    private fun isSyncResourceRequired(): Boolean {
        val staticResourceList = TecDatabase.getInstance().meetingRoomList ?: arrayListOf()
        val staticEventSpaceList = TecDatabase.getInstance().eventSpaceList ?: arrayListOf()
        val staticIndustryList = TecDatabase.getInstance().industryList ?: arrayListOf()

        val centreV2List = TecDatabase.getInstance().centreV2List ?: arrayListOf()

        val lastSyncTimeMillis = SharedPrefUtils.getLong("resourceLastSyncTime", 0L)
        // Example: a sync 700000 ms ago exceeds 600000, so a sync runs; 500000 ms does not. With
        // no stored time, the default 0 makes the difference the whole clock value, so a sync
        // runs.
        return (Date().time - lastSyncTimeMillis > RESOURCE_DATA_THRESHOLD)
                || (staticEventSpaceList.size == 0)
                || (staticResourceList.size == 0)
                || (staticIndustryList.size == 0)
                || (centreV2List.isEmpty())

    }

    /*
       Activity Swipe Callback
    */

    fun onSwitchToCommunityTab() {
        // Selecting the tab fires the tab listener, which moves the pager and posts any refresh
        // event.
        val tab = findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tabPositionOf(TabSection.COMMUNITY))
        tab?.select()
    }

    /**
     * -1 means no booking sub-tab is requested, so no BookingTabSelectEvent is posted.
     */
    fun onSwitchToBookingTab() {
        onSwitchToBookingTab(-1)
    }

    /**
     * Opens the booking screen directly without switching tabs; its result comes back as
     * FINALIZE_BOOKING_REQUEST.
     */
    private fun onSwitchToBookingTabAndNewBooking() {
        var intent = Intent(this, NewBookingActivity::class.java)
        startActivityForResult(intent, FINALIZE_BOOKING_REQUEST)

    }

    private fun onSwitchToBookingTab(position: Int) {
        val tab = findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tabPositionOf(TabSection.BOOKING))
        tab?.select()

        // Only non-negative positions are sent to the booking fragment through
        // BookingTabSelectEvent.
        if (position>= 0) {
            EventBus.getDefault().post(BookingTabSelectEvent(position))
        }
    }

    private fun onSwitchToReservationTab() {
        val tab = findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tabPositionOf(TabSection.RESERVATION))
        tab?.select()
    }

    fun onSwitchToEventTab() {
        val tab = findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tabPositionOf(TabSection.EVENTS))
        tab?.select()
    }

    private fun onSwitchToMoreTab() {
        // Uses the last position of tabSectionList; getTabAt returns null for a position past the
        // last tab, and the safe call then does nothing.
        val tab = findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(tabSectionList.size - 1)
        tab?.select()
    }

    fun refreshMoreTabIcon(userPhoto: String?) {

        val view = ImageView(this)
        if (!userPhoto.isNullOrEmpty()) {
            Picasso.with(this).load(userPhoto)
                .into(view, object: com.squareup.picasso.Callback {
                    override fun onSuccess() {
                    }

                    override fun onError() {
                    }
                })
        }
    }

    /**
     * Switches tabs first, so the tab behind the referral screen is already selected when the user
     * returns.
     */
    private fun openMemberReferral() {
        onSwitchToMoreTab()
        startActivity(Intent(this, MemberReferralActivity::class.java))
    }

    private fun openPrivacySettings() {
        onSwitchToMoreTab()
        startActivity(Intent(this, PrivacySettingsActivity::class.java))
    }

    /**
     * Callback from CommunityFragment; opens privacy settings the same way openMemberReferral
     * opens referrals.
     */
    override fun goToPrivacySettings() {
        openPrivacySettings()
    }

    /**
     * Marks the launch as first-time and uses SWITCH_PROFILE_REQUEST_FIRST_TIME, whose result
     * reloads client data in onActivityResult.
     */
    private fun openSwitchProfile() {
        val intent = Intent(this, SwitchProfileActivity::class.java)
        intent.putExtra("EXTRA_IS_FIRST_LAUNCH", true)
        startActivityForResult(intent, SWITCH_PROFILE_REQUEST_FIRST_TIME)
    }

    /**
     * Sends the raw code text to the server; success and failure both vibrate and then show a
     * dialog.
     */
    private fun processQRCode(qrCodeContent: String) {
        // Submit
        ApiController.getInstance().scanQRCode(qrCodeContent, object: ApiCallback<String> {
            override fun success(response: String?) {

                // Clearing the intent data stops a later initMainFragment pass from submitting the
                // same deep-link QR code again.
                intent?.data = null
                vibrate()
                showScanSucceedDialog(qrCodeContent)
            }

            override fun failure(apiError: ApiError?) {
                vibrate()
                val title = getString(R.string.error)
                val message = getString(R.string.qr_code_error_invalid_qr_code_scanned)
                showAlertMessage(title, message)
            }
        })
    }

    /**
     * Packs title and message into the GenericDialog arguments; both buttons only close it.
     */
    private fun showAlertMessage(title: String, message: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("message", message)
        val dialog = GenericDialog()
        dialog.arguments = bundle
        dialog.setCallback(object : GenericDialogListener {
            override fun ok() {
            }
            override fun cancel() {
            }
        })
        dialog.show(supportFragmentManager, localClassName)
    }

    /**
     * Vibrates for 500 ms, using VibrationEffect on API 26 and above and the older call below
     * that.
     */
    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            //deprecated in API 26
            vibrator.vibrate(500)
        }
    }

    /**
     * Confirming the success dialog offers a new booking only when the scanned text contains
     * "signout".
     */
    private fun showScanSucceedDialog(qrCodeContent: String) {
        val dialog: SuccessDialog = SuccessDialog()
        dialog.setCallback(object : GenericDialogListener {
            override fun cancel() {
            }
            override fun ok() {
                if (qrCodeContent.contains("signout")) {
                    showBookAgainMessage()
                }
            }
        })
        dialog.show(supportFragmentManager, localClassName)
    }

    /**
     * Example: code 410 shows the no-locks dialog with "410, message"; 403 shows the permission
     * dialog; 500 shows access denied, with the code as its text.
     */
    private fun showOpenDoorErrorMessage(errorCode: Int, message: String?) {
        when (errorCode) {
            410 -> showNoLocksFoundMessage(errorCode.toString() + ", " + message)
            403, 404, 405, 415, 416 -> showPermissionRequiredMessage(getString(R.string.unlock_door_require_bluetooth_permission_error_message))
            else -> showDoorLockAccessDeniedMessage(errorCode.toString())
        }
    }

    /**
     * When permissions are already granted, the missing piece is Bluetooth, so the system enable
     * prompt is shown; if the adapter is null or already on, nothing is shown.
     */
    private fun showPermissionRequiredMessage(message: String?) {
        if (unlockDoorManager.hasRequiredPermissions(this)) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_BLUETOOTH)
            }
        } else {
            val positiveString = resources.getString(R.string.my_profile_settings)
            val negativeString = resources.getString(R.string.button_cancel)
            val title = resources.getString(R.string.unlock_door_require_bluetooth_authurization)
            val content = message.toString()
            val customView = GenericDialogView(this, title, content)
            val builder = MaterialAlertDialogBuilder(this)
                .setPositiveButton(positiveString) { _, _ ->
                    val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A "package" URI with this app's package name opens the app's own details
                    // screen in system settings.
                    settingsIntent.data = Uri.fromParts("package", packageName, null)
                    startActivity(settingsIntent)
                }
                .setNegativeButton(negativeString) { _, _ -> }
                .setCancelable(false)
                .setView(customView)
            builder.show()
        }
    }

    /**
     * The retry button starts the whole unlock again, beginning with the discovering progress.
     */
    private fun showNoLocksFoundMessage(message: String) {
        val positiveString = resources.getString(R.string.unlock_door_try_again)
        val negativeString = resources.getString(R.string.button_cancel)
        val title = resources.getString(R.string.unlock_door_no_locks_found)
        val content = resources.getString(R.string.unlock_door_no_locks_found_error_message)
        val customView = GenericDialogView(this, title, content)
        val builder = MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveString) { _, _ ->
                onOpenDoor()
            }
            .setNegativeButton(negativeString) { _, _ -> }
            .setCancelable(false)
            .setView(customView)
        builder.show()
    }

    /**
     * The centre name comes from the current profile's centre in the local database, or an empty
     * string when the id or the row is missing.
     */
    private fun showDoorLockAccessDeniedAndSwitchProfileDialog(message: String) {
        val positiveString = resources.getString(R.string.unlock_door_switch_profile)
        val negativeString = resources.getString(R.string.button_cancel)
        val title = resources.getString(R.string.unlock_door_access_denied)
        val centreId = UserController.getInstance().clientProfile?.centreId
        val centreName = centreId?.let {
            TecDatabase.getInstance().getCentreByCentreId(it)?.centreName ?: ""
        } ?: ""
        val content = resources.getString(R.string.unlock_door_access_denied_error_message_switch_profile, centreName)
        val customView = GenericDialogView(this, title, content)
        val builder = MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveString) { _, _ ->
                openSwitchProfile()
            }
            .setNegativeButton(negativeString) { _, _ -> }
            .setCancelable(false)
            .setView(customView)
        builder.show()
    }

    /**
     * A single OK button and cancelable set to false mean the dialog closes only through that
     * button.
     */
    private fun showDoorLockAccessDeniedDialog(message: String) {
        val positiveString = resources.getString(R.string.button_ok)
        val title = resources.getString(R.string.unlock_door_access_denied)
        val content = resources.getString(R.string.unlock_door_access_denied_error_message)
        val customView = GenericDialogView(this, title, content)
        val builder = MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveString) { _, _ -> }
            .setCancelable(false)
            .setView(customView)
        builder.show()
    }

    /**
     * Both buttons record the choice and set performedSignoutActivity; only the positive one opens
     * the coworking booking screen.
     */
    internal fun showBookAgainMessage() {
        val positiveString = resources.getString(R.string.coworking_book_again)
        val negativeString = resources.getString(R.string.button_no)
        val content = resources.getString(R.string.coworking_book_again_message)
        val customView = GenericDialogView(this, null, content)
        MaterialAlertDialogBuilder(this)
            .setPositiveButton(positiveString) { _, _ ->
                Mixpanel.getInstance().clickOnBookAgainPopupDialog(true)
                UserController.getInstance().performedSignoutActivity = true
                openCoworkingBookingScreen()
            }
            .setNegativeButton(negativeString) { _, _ ->
                Mixpanel.getInstance().clickOnBookAgainPopupDialog(false)
                UserController.getInstance().performedSignoutActivity = true
            }
            .setCancelable(true)
            .setView(customView)
            .show()
    }

    /**
     * Public wrapper around showPrompt for callers outside this class.
     */
    fun showGeneralDialog(title: String, message: String) {
        showPrompt(title, message)
    }

    /**
     * Opens the terms page in launching mode; its result is handled as INFO_REQUEST, where cancel
     * finishes this activity.
     */
    private fun showTnc() {
        val tncIntent = Intent(this, InfoActivity::class.java)
        tncIntent.putExtra(InfoActivity.EXTRA_IS_LAUNCHING_MODE, true)
        tncIntent.putExtra("title", resources.getString(R.string.settings_terms_n_conditions))
        tncIntent.putExtra("url", "mytec-terms-and-conditions/")
        startActivityForResult(tncIntent, INFO_REQUEST)
    }

    /**
     * The progress is hidden first, then the unlock is retried only if every requested permission
     * was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode + " ," + permissions + " , " + grantResults.size)
        showProgress(false)

        // Example: results [GRANTED, DENIED] set the flag to false. An empty array leaves it true,
        // so onOpenDoor runs.
        var isAllGranted = true
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false
            }
        }

        if (isAllGranted) {
            onOpenDoor()
        } else {
            showPermissionRequiredMessage(getString(R.string.unlock_door_require_bluetooth_authurization_error_message))
        }
    }

    /**
     * Log out monitors
     */

    override fun onStart() {
        // Registered only between onStart and onStop, so LogoutEvent is delivered only while the
        // activity is started.
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the cleanup below can start
     * activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LogoutEvent) {
        Log.d(javaClass.name, "ErrorInterceptor: event")

        cleanLocalUserData()
    }

    /**
     * Clears web cookies, logs out the controller, removes three preference keys, then starts
     * login.
     */
    fun cleanLocalUserData() {

        CommunityOldFragment.clearCookies(this)

        UserController.getInstance().logout()

        SharedPrefUtils.remove("return_url")

        SharedPrefUtils.remove("first_time")

        SharedPrefUtils.remove("hasShowQRAuthenticatorPopup")

        val intent = Intent(this, LoginActivity::class.java)

        startActivity(intent)

        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity, so Back from login does not return here.
        finishAffinity()
    }

    /**
     * Sends the item's name separately along with the whole item.
     */
    internal fun startMemberDirectoryDetailsActivity(item: DirectorySearchItem) {
        val name = item.name

        val directoryDetailsIntent = Intent(this, MemberDirectoryDetailsActivity::class.java)
        directoryDetailsIntent.putExtra("EXTRA_DIRECTORY_ITEM_SEARCH_NAME", name)
        directoryDetailsIntent.putExtra("EXTRA_DIRECTORY_ITEM", item)
        startActivity(directoryDetailsIntent)
    }

    /**
     * The tab index picks the directory tab: 0 for members and 1 for companies in the deep-link
     * handlers below.
     */
    internal fun startDirectoryActivity(tabIndex: Int) {
        val directoryDetailsIntent = Intent(this, DirectoryActivity::class.java)
        directoryDetailsIntent.putExtra("EXTRA_DIRECTORY_TAB", tabIndex)
        startActivity(directoryDetailsIntent)
    }

    //
    //  DeepLink Handler
    //

    private fun handleDeeplink(intent: Intent?) {
        // Matches the URI text with contains, so a marker anywhere in the link selects its branch;
        // type records which branch ran and stays empty when none matched.
        AppUtils.log(intent?.data.toString())
        var type = ""

        intent?.data?.let { queryUri ->
            if (queryUri.toString().contains("://directory/members")) {
                type = "directory"
                openMemberDirectory(queryUri.lastPathSegment)
            } else if (queryUri.toString().contains("://directory/clients")) {
                type = "directory"
                openClientDirectory(queryUri.lastPathSegment)
            } else if (queryUri.toString().contains("://helpdesk")) {
                type = "helpdesk"
                openHelpDesk(queryUri.lastPathSegment)
            } else if (queryUri.toString().contains("://meetingroomBookingDetails")) {
                // This branch must come before the ://meetingroomBooking check, since that text is
                // contained in this one; in the other order, detail links would open the plain
                // booking screen.
                type = "meetingroomBookingDetails"
                if (!isIgnoreDeeplink()) {
                    openMeetingroomBookingDetails()
                }

            } else if (queryUri.toString().contains("://meetingroomBooking")) {
                type = "meetingroomBooking"
                val cityCode = queryUri.getQueryParameter("cityCode")
                val capacityStr = queryUri.getQueryParameter("capacity")
                val capacity = capacityStr?.toIntOrNull()
                val date = queryUri.getQueryParameter("date")
                val startTime = queryUri.getQueryParameter("startTime")
                val endTime = queryUri.getQueryParameter("endTime")
                val vcStr = queryUri.getQueryParameter("vc")
                // String.toBoolean is true only for "true" in any letter case, so vc=yes gives
                // false, and a missing vc gives null.
                val vc = vcStr?.toBoolean()

                if (!isIgnoreDeeplink()) {
                    openMeetingRoomBooking(cityCode, capacity, date, startTime, endTime, vc)
                }
            } else if (queryUri.toString().contains("://coworkingBooking")) {
                type = "coworkingBooking"
                // A non-numeric cityId such as "abc" becomes null through toIntOrNull.
                val cityId = queryUri.getQueryParameter("cityId")?.toIntOrNull()
                val date = queryUri.getQueryParameter("date")
                if (!isIgnoreDeeplink()) {
                    openCoWorkingBooking(cityId, date)
                }
            } else if (queryUri.toString().contains("://dayofficeBooking")) {
                type = "dayofficeBooking"
                val cityCode = queryUri.getQueryParameter("cityCode")
                val date = queryUri.getQueryParameter("date")
                val startTime = queryUri.getQueryParameter("startTime")
                val endTime = queryUri.getQueryParameter("endTime")

                if (!isIgnoreDeeplink()) {
                    openDayOfficeBooking(cityCode, date, startTime, endTime)
                }
            } else if (queryUri.toString().contains("://eventspaceBooking")) {
                type = "eventspaceBooking"
                val cityCode = queryUri.getQueryParameter("cityCode")
                if (!isIgnoreDeeplink()) {
                    openEventSpaceBooking(cityCode)
                }
            }

            else if (queryUri.toString().contains("://store/")) {
                type = "store"
                val pathSegments = queryUri.pathSegments

                val storeName = pathSegments.getOrNull(0)
                val storeCategoryName = pathSegments.getOrNull(1)
                val storeProductName = pathSegments.getOrNull(2)

                openStore(storeName, storeCategoryName, storeProductName)
            } else if (queryUri.toString().contains("://events/")) {
                type = "events"
                openEvent(queryUri.lastPathSegment)
            }

            // Every handled URI is logged to analytics with its type, including URIs that matched
            // no branch.
            Mixpanel.getInstance().deeplink(queryUri.toString(), type)
        }
    }

    /**
     * Returns false, so every deep-link branch that checks it opens its screen.
     */
    private fun isIgnoreDeeplink(): Boolean {
        return false
    }

    /**
     * Only the presence of roomCode is checked here; the booking screen receives the whole
     * deep-link URI as its data.
     */
    private fun openMeetingroomBookingDetails() {
        AppUtils.log("")
        intent?.run {
            val queryUri = data

            queryUri?.run {

                val roomCode = getQueryParameter("roomCode")

                val capacityStr = getQueryParameter("capacity")
                val capacity = capacityStr?.toIntOrNull()

                val date = getQueryParameter("date")
                val startTime = getQueryParameter("startTime")
                val endTime = getQueryParameter("endTime")
                val promoCode = getQueryParameter("promoCode")

                // The return inside the inline run blocks leaves the whole method, so no booking
                // screen opens without a room code.
                if (roomCode == null) {
                    showPrompt("Sorry", "The room ${roomCode} is not found")
                    return
                }

                val bookingIntent =
                    Intent(this@MainActivity, NewBookingActivity::class.java)
                bookingIntent.putExtra(
                    NewBookingActivity.EXTRAS_NEW_BOOKING_TAB_TYPE,
                    BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name
                )

                bookingIntent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, true)
                bookingIntent.putExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, true)
                bookingIntent.data = this@MainActivity.intent.data

                startActivityForResult(bookingIntent, FINALIZE_BOOKING_REQUEST)
            }
        }
    }

    /**
     * Maps each help-desk slug to a service item. A known slug opens a direct message with that
     * item's name as subject; null or unknown slugs open the full service list.
     */
    fun openHelpDesk(category: String?) {
        AppUtils.log(category)

        val deepLinkHelpDeskMap: HashMap<String, ServiceRequestItem> = hashMapOf()

        val request1Name = getString(R.string.service_business_concierge)
        val request1Description = getString(R.string.service_request_business_concierge)
        deepLinkHelpDeskMap["business-concierge"] =
            ServiceRequestItem(
                0,
                request1Name,
                request1Description,
                R.drawable.service_business_concierge_thumb
            )

        val request2Name = getString(R.string.service_professional_services)
        val request2Description = getString(R.string.service_request_professional_services)
        deepLinkHelpDeskMap["professional-services"] =
            ServiceRequestItem(
                1,
                request2Name,
                request2Description,
                R.drawable.service_professional_services_thumb
            )

        val request3Name = getString(R.string.service_building_safefy)
        val request3Description = getString(R.string.service_request_building_safety)
        deepLinkHelpDeskMap["building-safety"] =
            ServiceRequestItem(
                2,
                request3Name,
                request3Description,
                R.drawable.service_building_safety_thumb
            )

        val request4Name = getString(R.string.service_it_connectivity)
        val request4Description = getString(R.string.service_request_it_connectivity)
        deepLinkHelpDeskMap["it-and-connectivity"] =
            ServiceRequestItem(3, request4Name, request4Description, R.drawable.service_it_thumb)

        val request5Name = getString(R.string.service_office_supplies)
        val request5Description = getString(R.string.service_request_office_supply)
        deepLinkHelpDeskMap["office-supplies"] =
            ServiceRequestItem(
                4,
                request5Name,
                request5Description,
                R.drawable.service_office_supplies_thumb
            )

        val request6Name = getString(R.string.service_equipment_and_furniture)
        val request6Description = getString(R.string.service_request_equipment_n_furniture)
        deepLinkHelpDeskMap["equipment-and-furniture"] =
            ServiceRequestItem(
                5,
                request6Name,
                request6Description,
                R.drawable.service_equipment_thumb
            )

        val request7Name = getString(R.string.service_food_n_beverage_services)
        val request7Description = getString(R.string.service_request_food_n_beverage_service)
        deepLinkHelpDeskMap["food-and-beverage-services"] =
            ServiceRequestItem(6, request7Name, request7Description, R.drawable.service_fnb_thumb)

        val request8Name = getString(R.string.service_transport)
        val request8Description = getString(R.string.service_request_transport)

        deepLinkHelpDeskMap["transport"] =
            ServiceRequestItem(
                7,
                request8Name,
                request8Description,
                R.drawable.service_transport_thumb
            )

        // Example: "it-and-connectivity" uses the IT item's name as the subject, while "printing"
        // is not in the map and opens ServiceRequestActivity.
        if (deepLinkHelpDeskMap[category] != null) {
            val serviceRequestDirectMessageIntent = Intent(this, ServiceRequestDirectMessageActivity::class.java)
            val selectedServiceRequest = deepLinkHelpDeskMap[category]

            serviceRequestDirectMessageIntent.putExtra(
                "EXTRA_PREFILLED_SUBJECT",
                selectedServiceRequest?.serviceName
            )
            startActivity(serviceRequestDirectMessageIntent)

        } else {
            startActivity(Intent(this, ServiceRequestActivity::class.java))
        }
    }

    /**
     * A null id does nothing; otherwise the first profile with a non-empty name opens member
     * details, and no match or a failed request opens the member directory tab (0).
     */
    fun openMemberDirectory(userId: String?) {
        AppUtils.log(userId)
        if (userId != null) {
            ApiController.getInstance().getMemberDirectoryByProfileId(userId, object : ApiCallback<FacilityResponse<DirectorySearchProfile>> {
                override fun success(response: FacilityResponse<DirectorySearchProfile>?) {
                    showProgress(false)

                    var isNameExist = false

                    // break stops at the first named profile, so at most one details screen opens.
                    response?.items?.let { itemList ->
                        for (item in itemList) {
                            if (!item.name.isNullOrEmpty()) {
                                isNameExist = true
                                startMemberDirectoryDetailsActivity(DirectorySearchItem(item, null))
                                break
                            }
                        }
                    }

                    if (!isNameExist) {
                        startDirectoryActivity(0)
                    }
                }

                override fun failure(apiError: ApiError?) {
                    showProgress(false)

                    startDirectoryActivity(0)
                }
            })
        }
    }

    /**
     * Same pattern as openMemberDirectory for companies, falling back to directory tab 1. The id
     * may be null here, since it is passed on without a check.
     */
    fun openClientDirectory(clientId: String?) {
        AppUtils.log(clientId)

        ApiController.getInstance().getCompanyDirectoryByClientId(clientId, object : ApiCallback<FacilityResponse<DirectorySearchClient>> {
            override fun success(response: FacilityResponse<DirectorySearchClient>?) {
                showProgress(false)

                var isNameExist = false

                response?.items?.let { itemList ->
                    for (item in itemList) {
                        if (!item.name.isNullOrEmpty()) {
                            isNameExist = true
                            val directoryDetailsIntent = Intent(this@MainActivity, CompanyDirectoryDetailsActivity::class.java)
                            directoryDetailsIntent.putExtra("EXTRA_DIRECTORY_ITEM_SEARCH_NAME", item.name)
                            directoryDetailsIntent.putExtra("EXTRA_DIRECTORY_ITEM", item)
                            startActivity(directoryDetailsIntent)
                            break
                        }
                    }
                }

                if (!isNameExist) {
                    startDirectoryActivity(1)
                }
            }

            override fun failure(apiError: ApiError?) {
                showProgress(false)

                startDirectoryActivity(1)
            }
        })
    }

    /**
     * Looks the event up only in the local database; a null id or an event not stored locally
     * opens nothing.
     */
    fun openEvent(eventId: String?) {

        AppUtils.log("eventId: $eventId")
        eventId?.run {
            val event = TecDatabase.getInstance().getEventByEventId(eventId)


            event?.let {

                val intent = Intent (this@MainActivity, EventWebviewActivity::class.java)
                intent.putExtra(EventDetailsActivity.EXTRAS_EVENT, event)
                startActivity(intent)
            }
        }

        AppUtils.log(eventId)
    }

    /**
     * The parsed values are only logged; NewBookingActivity receives the meeting-room tab, the
     * book-again and deep-link flags, and the original URI as data.
     */
    fun openMeetingRoomBooking(cityCode: String?, capacity: Int?, date: String?, startTime: String?, endTime: String?, vc: Boolean?) {
        AppUtils.log("City Code: " + cityCode)
        AppUtils.log("Capacity: " + capacity)
        AppUtils.log("Date: " + date)
        AppUtils.log("Start Time: " + startTime)
        AppUtils.log("End Time: " + endTime)
        AppUtils.log("VC: " + vc)

        val bookingIntent =
            Intent(this@MainActivity, NewBookingActivity::class.java)
        bookingIntent.putExtra(
            NewBookingActivity.EXTRAS_NEW_BOOKING_TAB_TYPE,
            BookingResourceBaseFragment.BookingTabSection.MEETING_ROOM.name
        )

        bookingIntent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, true)
        bookingIntent.putExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, true)
        bookingIntent.data = this@MainActivity.intent.data

        startActivityForResult(bookingIntent, FINALIZE_BOOKING_REQUEST)
    }

    /**
     * Same as openMeetingRoomBooking but opens the coworking tab; the city id and date are only
     * logged.
     */
    fun openCoWorkingBooking(cityId: Int?, date: String?) {
        AppUtils.log("City ID: " + cityId)
        AppUtils.log("Date: " + date)

        val bookingIntent =
            Intent(this@MainActivity, NewBookingActivity::class.java)
        bookingIntent.putExtra(
            NewBookingActivity.EXTRAS_NEW_BOOKING_TAB_TYPE,
            BookingResourceBaseFragment.BookingTabSection.COWORKING_SPACE.name
        )

        bookingIntent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, true)
        bookingIntent.putExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, true)
        bookingIntent.data = this@MainActivity.intent.data

        startActivityForResult(bookingIntent, FINALIZE_BOOKING_REQUEST)
    }

    /**
     * Opens the day-office tab and forwards the original URI; the arguments are only logged.
     */
    fun openDayOfficeBooking(cityCode: String?, date: String?, startTime: String?, endTime: String?) {
        AppUtils.log("City Code: " + cityCode)
        AppUtils.log("Date: " + date)
        AppUtils.log("Start Time: " + startTime)
        AppUtils.log("End Time: " + endTime)

        val bookingIntent =
            Intent(this@MainActivity, NewBookingActivity::class.java)
        bookingIntent.putExtra(
            NewBookingActivity.EXTRAS_NEW_BOOKING_TAB_TYPE,
            BookingResourceBaseFragment.BookingTabSection.DAY_OFFICE.name
        )

        bookingIntent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, true)
        bookingIntent.putExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, true)
        bookingIntent.data = this@MainActivity.intent.data

        startActivityForResult(bookingIntent, FINALIZE_BOOKING_REQUEST)
    }

    /**
     * Opens the event-space tab and forwards the original URI; the city code is only logged.
     */
    fun openEventSpaceBooking(cityCode: String?) {
        AppUtils.log("City Code: " + cityCode)

        val bookingIntent =
            Intent(this@MainActivity, NewBookingActivity::class.java)
        bookingIntent.putExtra(
            NewBookingActivity.EXTRAS_NEW_BOOKING_TAB_TYPE,
            BookingResourceBaseFragment.BookingTabSection.EVENT_SPACE.name
        )

        bookingIntent.putExtra(NewBookingActivity.EXTRA_IS_BOOK_AGAIN, true)
        bookingIntent.putExtra(NewBookingActivity.EXTRAS_FROM_DEEPLINK, true)
        bookingIntent.data = this@MainActivity.intent.data

        startActivityForResult(bookingIntent, FINALIZE_BOOKING_REQUEST)
    }

    /**
     * Fetches the store list and opens the store whose id, as text, equals storeId; an unnamed or
     * missing store, a failed request or a null storeId opens the ordering screen with no store.
     */
    fun openStore(storeId: String?, categoryId: String?, productId: String?) {
        AppUtils.log("Store ID: " + storeId)
        AppUtils.log("Category ID: " + categoryId)
        AppUtils.log("Product ID: " + productId)

        storeId?.run {
            ApiController.getInstance().getOrderingStores(object : ApiCallback<List<OrderingStore>> {
                override fun success(response: List<OrderingStore>?) {
                    showProgress(false)

                    response?.let { itemList ->
                        val selectedStore = itemList.firstOrNull { it.id.toString() == storeId }
                        if ((selectedStore != null) && (!selectedStore.storeName.isNullOrEmpty())) {
                            openFnbOrderingActivity(selectedStore, categoryId, productId)
                        } else {
                            openFnbOrderingActivity()
                        }
                    }
                }

                override fun failure(apiError: ApiError?) {
                    showProgress(false)
                    openFnbOrderingActivity()
                }
            })
        } ?: kotlin.run {
            // Reached when storeId is null, skipping the network request.
            AppUtils.log("storeId == null")
            openFnbOrderingActivity()
        }
    }

    // Open FnbOrderingActivity
    internal fun openFnbOrderingActivity() {
        openFnbOrderingActivity(null)
    }

    private fun openFnbOrderingActivity(orderStore: OrderingStore?) {
        openFnbOrderingActivity(orderStore, null, null)
    }
    /**
     * Each extra is added only when its value is non-null, so the ordering screen gets only the
     * parts of the link that are present.
     */
    internal fun openFnbOrderingActivity(orderStore: OrderingStore?, categoryId: String?, productId: String?) {
        val fnbOrderingIntent = Intent(this, FnbOrderingActivity::class.java)
        orderStore?.let {
            fnbOrderingIntent.putExtra(FnbOrderingActivity.EXTRAS_STORE, orderStore)
        }

        categoryId?.let {
            fnbOrderingIntent.putExtra(FnbOrderingActivity.EXTRAS_CATEGORY_ID, categoryId)
        }

        productId?.let {
            fnbOrderingIntent.putExtra(FnbOrderingActivity.EXTRAS_PRODUCT_ID, productId)
        }

        startActivity(fnbOrderingIntent)
    }

    /**
     * Shows the circle intro on the main fab when the fab is present.
     */
    private fun showOnboardingSpeedDial() {
        Log.d(javaClass.name, "showSpeedDialGlobalNetwork test: ${fab} and ${bottomNav}")

        val mFabView: FloatingActionButton? = fab.mainFab

        mFabView?.run {

            val title = getString(R.string.tool_tips_home_speed_dial)
            // The intro key includes the user id, so each user who logs in on the device has a
            // separate key.
            val onboardingGuideConstant = "speed_dial_" + UserController.getInstance().userId

            AppUtils.showCircleIntro(this@MainActivity, mFabView, onboardingGuideConstant, "", title)

        }

    }

    /*
        Promotion popups
     */

    private fun showPromotionPopupScreens(): Boolean {
        // Collects unread popups into a list and launches PromotionPopupActivity with them;
        // returns true only when it launched, so the caller can skip the new-feature popup.
        val promotionPopupIdSet = SharedPrefUtils.getStringSet("readPromotionPopupId", emptySet()) ?: emptySet()
        val promotionPopupsList: ArrayList<PromotionItem> = arrayListOf()
        val currentDate = Date()
        val xmasGreetingExpiredDate = DateUtils.getGenericDate("2020-01-02T23:59:59")

        // Ordinary Merry Christmas Greeting Popup
        if (!promotionPopupIdSet.contains("xmas2019") && currentDate.before(xmasGreetingExpiredDate)) {
            // Each item's first argument is the list size at the time it is added, so the items
            // are numbered 0, 1, 2 in order; the greeting is added only before the cutoff parsed
            // above.
            promotionPopupsList.add(PromotionItem(promotionPopupsList.size, "xmas2019", "promotion_xmas_2019.jpg", "2020-01-02T23:59:59"))
        }

        // VIP Member greeting popup
        val userInfo = UserController.getInstance().user
        // A null user counts as not VIP, so the VIP greeting is skipped.
        if (userInfo?.isVipMember() ?: false) {
            if (!promotionPopupIdSet.contains("vip_greeting")) {
                promotionPopupsList.add(PromotionItem(promotionPopupsList.size, "vip_greeting", "promotion_vip_popup.jpg"))
            }
        }

        // Day Office popup
        if (!promotionPopupIdSet.contains("day_office")) {
            promotionPopupsList.add(PromotionItem(promotionPopupsList.size, "day_office", "promotion_day_office.png"))
        }

        // Example: a VIP user who has already read vip_greeting, after the cutoff, gets a list of
        // only day_office, numbered 0.
        if (promotionPopupsList.size > 0) {
            val intent = Intent(this, PromotionPopupActivity::class.java)
            intent.putParcelableArrayListExtra(PromotionPopupActivity.BUNDLE_PROMOTION_POPUP_ID_LIST, promotionPopupsList)

            startActivityForResult(intent, PROMOTION_POPUP_SCREENS_REQUEST)

            return true
        }

        return false
    }

}
