/*
 * Loads a store's ordering menu and shows it as tabs: one Favourites tab plus one tab per named
 * category, each backed by its own FnbOrderingMenuFragment placed in ordering_container. onCreate
 * reads the store and operating flag from the arguments, and onViewCreated starts fetchStoreMenu.
 * When the request succeeds, the categories and products of every menu are flattened into two
 * lists. buildTabFragmentHashMap turns those lists into tabs and fragments, and configureTabLayout
 * installs them. tabHashMap and fragmentHashMap share the same string keys, and each tab's tag is
 * its key, so a selected tab can always find its fragment. initView must run before the menu
 * arrives, because buildTab and configureTabLayout use tabLayout.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Menu
import com.rentetia.tec.model.MenuCategoryItem
import com.rentetia.tec.model.MenuProductItem
import com.rentetia.tec.model.OrderingStore
import com.rentetia.tec.utils.AppUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap

class FnbOrderingFragment : BaseFragment(), FnbOrderingMenuFragment.FnbOrderingMenuFragmentListener {

    /**
     * Defaults to true until onCreate reads it from the arguments, and is passed unchanged to
     * every menu fragment.
     */
    private var isStoreOperating: Boolean = true
    private lateinit var store: OrderingStore
    private lateinit var tabLayout: TabLayout
    /**
     * Title of the tab keyed "0", read from resources in onCreate; it must be set before
     * buildTabFragmentHashMap runs.
     */
    private lateinit var FAVOURITE : String
    /**
     * Assigned only in the menu success callback, so configureTabLayout and the tab listener must
     * not run before the menu has loaded.
     */
    private lateinit var fragmentHashMap : HashMap<String, FnbOrderingMenuFragment>
    /**
     * Category id string to tab; "0" is the Favourites tab, and each tab's tag equals its key
     * here.
     */
    private val tabHashMap = hashMapOf<String, TabLayout.Tab>()

    companion object {
        val EXTRAS_STORE: String = "EXTRAS_STORE"
        val EXTRAS_IS_STORE_OPERATING: String = "EXTRAS_IS_STORE_OPERATING"
        val EXTRAS_CURRENCY_CODE: String = "EXTRAS_CURRENCY_CODE"
        val EXTRAS_EDIT: String = "EXTRAS_EDIT"
        val EXTRAS_CATEGORY_ID: String = "EXTRAS_CATEGORY_ID"
        val EXTRAS_CENTRE_ID: String = "EXTRAS_CENTRE_ID"
    }

    /**
     * Packs the store and flag into arguments that onCreate unpacks; an existing instance is
     * needed to call it.
     */
    fun newInstance(store: OrderingStore, isStoreOperating: Boolean): FnbOrderingFragment {
        val fragment = FnbOrderingFragment()
        val args = Bundle()
        args.putParcelable(EXTRAS_STORE, store)
        args.putBoolean(EXTRAS_IS_STORE_OPERATING, isStoreOperating)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FAVOURITE = resources.getString(R.string.ordering_favourites)
        if (arguments != null) {
            // The store is set only when arguments exist, so a fragment created without arguments
            // leaves it uninitialised and any later read throws.
            store = arguments?.getParcelable(EXTRAS_STORE) ?: OrderingStore()
            isStoreOperating = arguments!!.getBoolean(EXTRAS_IS_STORE_OPERATING)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fnb_ordering
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        tabLayout = view.findViewById(R.id.auto_tab_layout)
    }

    /**
     * Returns the selected tab's tag, which is a category id or "0" for Favourites, and null when
     * no tab is selected.
     */
    fun getCurrentTabCategoryId(): String? {
        val currentTabPosition = tabLayout.selectedTabPosition
        val currentTab = tabLayout.getTabAt(currentTabPosition)
        val categoryId = currentTab?.tag?.toString()
        return categoryId
    }
    fun getCurrentStoreId(): String? {
        val storeId = store.id;
        return storeId;
    }
    fun getCurrentTabInfo() {
        val currentTabPosition = tabLayout.selectedTabPosition
        val currentTab = tabLayout.getTabAt(currentTabPosition)
        val currentTabTitle = currentTab?.text
        val currentTabTag = currentTab?.tag
        println("Current Tab Position: $currentTabPosition")
        println("Current Tab Title: $currentTabTitle")
        println("Current Tab Tag: $currentTabTag")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fetchStoreMenu()
    }

    /**
     * Reading this before initView has run throws, since tabLayout is lateinit.
     */
    val tablayout get() = tabLayout

    private fun configureTabLayout() {
        // We need to remove the listener while changing tabs, cause we dont
        // want it to trigger when we are configuring the tabs
        tabLayout.removeOnTabSelectedListener(tabLayoutListener)

        // Change the tabMode to scrollable if the haspmap has more than 3 tabs
        // Set the tabMode to fixed if the hashmap has less than 4 tabs
        tabLayout.tabMode = if (tabHashMap.size >= 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED

        // Remove all the previous tabs
        tabLayout.removeAllTabs()

        // Add all the category tabs
        for ((tabId, _) in fragmentHashMap) {
            val tab = tabHashMap[tabId]
            tab?.let {
                tabLayout.addTab(it)
            }
        }
        // Set the listener
        tabLayout.addOnTabSelectedListener(tabLayoutListener)

        // Show the fragment of the first tab
        val favoriteTab = tabLayout.getTabAt(0)
        // The first tab added becomes selected while no listener is attached, so its fragment is
        // shown and logged here by hand; the true flag marks this as the automatic selection.
        if (favoriteTab != null) {
            val tabTag = favoriteTab.tag
            val fnbMenuFragment = fragmentHashMap[tabTag]
            if (fnbMenuFragment != null) {
                val fragmentManager = fragmentManager
                fragmentManager?.beginTransaction()?.replace(R.id.ordering_container, fnbMenuFragment)?.commit()
            }

            Mixpanel.getInstance().clickOrderingCategory(store.id ?: "", favoriteTab.text.toString(), true)
        }

        // This runs after the listener is re-added, so selecting the intent's category fires
        // onTabSelected and swaps in that category's fragment; an id with no tab leaves the first
        // tab shown.
        if (activity?.intent != null) {
            val intentCategoryId = activity?.intent?.getStringExtra(EXTRAS_CATEGORY_ID)
            AppUtils.log(intentCategoryId)
            intentCategoryId?.let {
                selectTabWithCategoryId(it)
            }
        }
    }

    /**
     * Does nothing when no tab was built for categoryId; the loop only logs the known keys.
     */
    fun selectTabWithCategoryId(categoryId: String) {
        AppUtils.log(tabHashMap.toString())
        for((key, _) in tabHashMap){
            AppUtils.log(key)
        }
        val tab = tabHashMap[categoryId]
        tab?.select()
    }

    // Listener for tab selecting
    var tabLayoutListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {}

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        // The tag is the string key that buildTab set, so it indexes fragmentHashMap directly;
        // false marks a selection made after setup.
        override fun onTabSelected(tab: TabLayout.Tab) {
            val tabTag = tab.tag
            val fnbMenuFragment = fragmentHashMap[tabTag]
            if (fnbMenuFragment != null) {
                val fragmentManager = fragmentManager
                fragmentManager?.beginTransaction()?.replace(R.id.ordering_container, fnbMenuFragment)?.commit()
            }

            Mixpanel.getInstance().clickOrderingCategory(store.id ?: "", tab.text.toString(), false)
        }
    }

    /**
     * Falls back to "$" when the centre or its country is not in the local database; a country
     * with no defaultCurrencyCode yields "" instead.
     */
    private fun getStoreCurrencyCode() : String {
        val centreId = store.centreId
        val centre = TecDatabase.getInstance()?.getCentreByCentreId(centreId)
        if (centre == null) {
            return "$"
        } else {
            val country = TecDatabase.getInstance()?.getCountryByCountryId(centre.countryId)
            return if (country == null) "$" else country.defaultCurrencyCode ?: ""
        }
    }

    /**
     * If store.id is null, no request is sent and only the check below hides the progress; an
     * empty id still sends the request, but the progress is hidden at once.
     */
    private fun fetchStoreMenu() {
        showProgress(true)

        store.id?.let { storeId ->

            ApiController.getInstance().getOrderingMenu(
                storeId,
                object : ApiCallback<List<Menu>> {
                    override fun success(response: List<Menu>?) {
                        showProgress(false)

                        val categoryList = ArrayList<MenuCategoryItem>()
                        val productList = ArrayList<MenuProductItem>()
                        response?.forEach { menu ->
                            val menuCategoriesIdHashMap = TreeMap<String, MenuCategoryItem>()
                            val menuCategoriesMap = TreeMap<String, Menu>()
                            menuCategoriesMap.put(menu.name, menu)

                            val menuStatus = menu.isOperating

                            // Categories from all menus go into one flat list, each marked with
                            // its own menu's operating flag; a null entry throws at the !! check.
                            menu.categories?.forEach { category ->
                                // Add categories and check status
                                val categoryItem = MenuCategoryItem(
                                    it = category!!,
                                    isMenuAvailable = menuStatus
                                )
                                menuCategoriesIdHashMap[category.id.toString()] = categoryItem
                                categoryList.add(categoryItem)
                            }

                            // Each product carries its menu's name as its menu id and that menu's
                            // operating flag.
                            menu.products?.forEach { product ->
                                productList.add(
                                    MenuProductItem(
                                        orderingProduct = product!!,
                                        _isMenuAvailable = menuStatus,
                                        _menuId = menu.name
                                    )
                                )
                            }
                        }

                        fragmentHashMap = buildTabFragmentHashMap(
                            categoryList = categoryList,
                            productList = productList
                        )

                        configureTabLayout()
                    }

                    // On failure no tabs or fragments are built, and fragmentHashMap stays
                    // unassigned.
                    override fun failure(error: ApiError?) {
                        showProgress(false)
                    }
                }
            )
        }
        if (store.id.isNullOrEmpty()) {
            showProgress(false)
        }
    }

    /**
     * Build a HashMap<TabId, FnbOrderingMenuFragment>. The Tab Id is typically the categoryId.
     */
    private fun buildTabFragmentHashMap(categoryList: ArrayList<MenuCategoryItem>,
                                            productList: ArrayList<MenuProductItem>
    ) : HashMap<String, FnbOrderingMenuFragment> {

        // Besides returning the fragments, this fills tabHashMap as a side effect, using the same
        // keys.
        val fragmentHashMap = hashMapOf<String, FnbOrderingMenuFragment>()

        // Add favorite tab & fragment
        // This is the fragment with tabId : 0.
        tabHashMap["0"] = buildTab(FAVOURITE, 0)
        // The Favourites fragment receives the full product and category lists rather than a
        // filtered subset.
        val favoritesFragment = FnbOrderingMenuFragment().newInstance(
            store,
            isStoreOperating,
            getStoreCurrencyCode(),
            FnbOrderingMenuFragment.MenuType.FAVOURITE,
            productList,
            categoryList,
            this
        )

        fragmentHashMap["0"] = favoritesFragment

        // Add category tab & fragment
        // This is the fragment typically with tabId:<categoryId>. The categoryId is
        // always the corresponding categoryId to the current fragment
        categoryList.forEach { categoryItem ->
            val filteredProductList = ArrayList<MenuProductItem>()

            // Example: for a category with id 5, only products whose categoryId is 5 are copied
            // into its list.
            productList.forEach { productItem ->
                if (productItem.categoryId == categoryItem.categoryId) {
                    filteredProductList.add(productItem)
                }
            }
            val categoryName = categoryItem.categoryName
            // A category with a null name gets neither a tab nor a fragment. When two menus share
            // a category id, the later entry replaces the earlier one in both maps.
            if (categoryName != null) {
                tabHashMap[categoryItem.categoryId.toString()] = buildTab(categoryName, categoryItem.categoryId)
                val categoryFragment = FnbOrderingMenuFragment().newInstance(
                    store,
                    isStoreOperating,
                    getStoreCurrencyCode(),
                    FnbOrderingMenuFragment.MenuType.GENERAL_MENU,
                    filteredProductList,
                    categoryList,
                    this
                )

                fragmentHashMap[categoryItem.categoryId.toString()] = categoryFragment
            }
        }

        return fragmentHashMap
    }

    /**
     * Build a tab for the tab layout
     */
    private fun buildTab(tabTitle: String, tabId: Int) :TabLayout.Tab {
        val tab = tabLayout.newTab().setText(tabTitle)
        tab.tag = tabId.toString()
        return tab
    }


    // Overriding the Interface Method
    override fun onStartOrdering() {
        // Clicks the tab at index 1, the first tab after index 0; with fewer than two tabs nothing
        // happens.
        val secondTab = tabLayout.getTabAt(1) // Index 1 corresponds to the second tab
        secondTab?.view?.performClick()
    }
}
