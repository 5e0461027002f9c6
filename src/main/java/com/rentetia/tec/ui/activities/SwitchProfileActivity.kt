/*
 * Lets the user choose which client profile is active. On creation it records the current client
 * id. Then, for every client id known to UserController, it fetches the client over the API, looks
 * up the client's centre in the local database, and adds a card to both a vertical list and a
 * paged card view. Choosing a profile writes the new id back into UserController. On leaving, the
 * result is RESULT_OK only when the active id differs from the one recorded at start.
 */
package com.rentetia.tec.ui.activities

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.ProfileCardItem
import com.rentetia.tec.ui.customviews.WrapContentViewpager
import com.rentetia.tec.ui.fragments.adapters.ProfileCardItemAdapter
import com.rentetia.tec.ui.fragments.adapters.ProfileCardPagerAdapter
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.viewmodel.UserViewModel

class SwitchProfileActivity : BaseActivity(), ProfileCardItemAdapter.ProfileCardItemAdapterListener {

    private val userViewModel: UserViewModel = TecApplication.injectUserViewModel()

    private lateinit var clientProfileRecyclerView: RecyclerView
    private lateinit var profileCardItemAdapter: ProfileCardItemAdapter

    /**
     * Read from the launch intent. It is passed negated to initToolbar, and when true a choice
     * from the list closes the screen at once.
     */
    private var isFirstLaunch = false

    /**
     * Captured once in onCreate, before any selection can change it. onBackPressed compares it
     * with the current id to pick the result code.
     */
    private lateinit var originalClientId: String

    private var userName: String? = ""
    private var mCardAdapter: ProfileCardPagerAdapter? = null
    /**
     * Replaced with an empty list on each currentUser emission, then filled in the order the
     * client responses arrive, not the order of the ids.
     */
    private var profileList = ArrayList<ProfileCardItem>()

    companion object {
        const val EXTRA_IS_FIRST_LAUNCH = "EXTRA_IS_FIRST_LAUNCH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_profile)

        intent?.let {
            isFirstLaunch = it.getBooleanExtra(EXTRA_IS_FIRST_LAUNCH, false)
        }

        originalClientId = UserController.instance.getClientId()

        initView()
    }

    private fun initView() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val title = resources.getString(R.string.settings_switch_profile)
        initToolbar(toolbar, title, isFirstLaunch.not())

        clientProfileRecyclerView = findViewById(R.id.switch_profile_recycler_view)
        val clientId = UserController.instance.getClientId()

        clientProfileRecyclerView.layoutManager = LinearLayoutManager(this)
        profileCardItemAdapter = ProfileCardItemAdapter(clientId, this@SwitchProfileActivity)
        clientProfileRecyclerView.adapter = profileCardItemAdapter

        mCardAdapter = ProfileCardPagerAdapter().apply {
            setCurrentClientId(clientId)
        }

        // A choice made in the pager commits the id and closes with RESULT_OK straight away. The
        // list only closes on first launch.
        mCardAdapter?.setListener(object : ProfileCardPagerAdapter.ProfileCardPagerAdapterListener {
            override fun onClientProfileUpdated(clientId: String) {
                UserController.instance.setClientId(clientId)
                mCardAdapter?.notifyDataSetChanged()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // Each emission starts over: userName is stored first so every card built later carries
        // it, the list is reset, and one fetch starts per client id.
        val disposable = userViewModel.currentUser.subscribe { user ->
            this.userName = user.user?.userName
            UserController.instance.allClientIds?.let { ids ->
                profileList = ArrayList()
                for (cid in ids) {
                    fetchClientProfile(cid!!)
                }
            }
        }
        subscribe(disposable)

        findViewById<WrapContentViewpager>(R.id.switch_profile_view_pager).adapter = mCardAdapter
    }

    private fun fetchClientProfile(clientId: String) {
        ApiController.getInstance().getClient(clientId, object : ApiCallback<Client?> {
            override fun success(response: Client?) {
                // The centre is looked up locally by the client's centre id in the current locale.
                // If no centre is found, the card gets null photo, name and address.
                val centre = TecDatabase.getInstance().getCentreByCentreId(response?.centreId!!, LocaleManager.getLocale(resources))
                val centreUrl = centre?.photoUrl
                val centreName = centre?.name
                val centreAddress = centre?.address?.formattedFullAddress

                val item = ProfileCardItem(centreUrl, clientId, centreName, centreAddress, userName, response?.name)
                mCardAdapter?.addCardItem(item)
                profileList.add(item)
                profileCardItemAdapter.setDatas(profileList)
                // The page dots show only once the pager holds two or more cards. They are linked
                // to the pager again after every add so the dot count follows the card count.
                findViewById<TabLayout>(R.id.switch_profile_dots).visibility = if (mCardAdapter?.count!! > 1) View.VISIBLE else View.INVISIBLE
                findViewById<TabLayout>(R.id.switch_profile_dots).setupWithViewPager(findViewById<WrapContentViewpager>(R.id.switch_profile_view_pager))
            }

            // A failed fetch for one client shows an error prompt while the other fetches go on. A
            // null error gives an empty message.
            override fun failure(apiError: ApiError?) {
                Log.d(javaClass.name, "getClient: $apiError")
                val bundle = Bundle()
                val title = resources.getString(R.string.error)
                val message = apiError?.getErrorMessage(this@SwitchProfileActivity) ?: ""
                bundle.putString("title", title)
                bundle.putString("message", message)
                showPrompt(title, message)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The result tells the caller whether the active client changed, for example A at start
        // and B now gives RESULT_OK.
        if (originalClientId != UserController.instance.getClientId()) {
            setResult(Activity.RESULT_OK)
        }
        else {
            setResult(Activity.RESULT_CANCELED)
        }

        super.onBackPressed()
    }

    override fun onProfileClick(profileCardItem: ProfileCardItem) {
        val clientId = profileCardItem.clientId
        UserController.instance.setClientId(clientId)

        profileCardItemAdapter.setSelectedProfileId(clientId)

        // On first launch, closing goes through onBackPressed so the result code reflects the new
        // id.
        if (isFirstLaunch) onBackPressed()
    }
}
