/*
 * Sets up the app process: it initializes the analytics, image, map, Realm and API libraries, then
 * builds one repository and view-model pair for each data area and keeps them in static fields.
 * attachBaseContext runs first and prepares shared preferences before it applies the locale.
 * onCreate then creates ApiController and the database before the repositories, because each
 * repository takes both. The companion's inject functions hand out these shared instances. Calling
 * them before onCreate finishes throws, because the fields are lateinit.
 */
package com.rentetia.tec

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Log

import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.facebook.drawee.backends.pipeline.Fresco
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.repository.CityRepository
import com.rentetia.tec.repository.CountryRepository
import com.rentetia.tec.repository.EventRepository
import com.rentetia.tec.repository.ResourceRepository
import com.rentetia.tec.repository.UserRepository
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.SharedPrefUtils
import com.rentetia.tec.viewmodel.CityViewModel
import com.rentetia.tec.viewmodel.CountryViewModel
import com.rentetia.tec.viewmodel.EventViewModel
import com.rentetia.tec.viewmodel.ResourcesViewModel
import com.rentetia.tec.viewmodel.UserViewModel

import io.realm.Realm

class TecApplication : Application() {

    private val TAG = "App"


    /**
     * Process-wide holders. Each view model is created once and shared by every caller for the
     * life of the process.
     */
    companion object {
        private lateinit var eventRepository: EventRepository
        private lateinit var cityRepository: CityRepository
        private lateinit var appDatabase: TecDatabase
        private lateinit var eventListViewModel: EventViewModel
        private lateinit var citiesViewModel: CityViewModel
        private lateinit var resourceRepository: ResourceRepository
        private lateinit var resourcesViewModel: ResourcesViewModel
        private lateinit var userRepository: UserRepository
        private lateinit var userViewModel: UserViewModel
        private lateinit var countryRepository: CountryRepository
        private lateinit var countriesViewModel: CountryViewModel

        /**
         * The getter runs on every read, so it returns UserController's current code rather than a
         * value captured at startup.
         */
        private val currencyCode: String get() = UserController.getInstance().currencyCode
        /**
         * Assigned in onCreate and gives static access to the Application instance.
         */
        lateinit var APP: TecApplication


        fun injectEventViewModel() = eventListViewModel

        fun injectCitiesViewModel() = citiesViewModel

        fun injectCountriesViewModel() = countriesViewModel

        fun injectHotDesksViewModel() = resourcesViewModel

        fun injectUserViewModel() = userViewModel

        fun injectCurrencyCode() = currencyCode

    }


    /**
     * Runs before onCreate. SharedPrefUtils is initialized with the raw base context before
     * LocaleManager.setLocale wraps that context for the superclass.
     */
    override fun attachBaseContext(base: Context) {
        SharedPrefUtils.initialize(base)

        super.attachBaseContext(LocaleManager.setLocale(base))
        Log.d(TAG, "attachBaseContext")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the locale after a configuration change. The returned context is not used
        // here.
        LocaleManager.setLocale(this)


    }

    override fun onCreate() {
        super.onCreate()
        Mixpanel.getInstance().init(this)
        Fresco.initialize(this)
        APP = this

        // Must come before the repository constructors below, since each one receives this same
        // ApiController instance.
        ApiController.getInstance().initialize(this)
        SDKInitializer.initialize(this)
        SDKInitializer.setCoordType(CoordType.BD09LL);
        // Realm.init must run before any Realm.getDefaultInstance call, such as the one in
        // onTerminate.
        Realm.init(this)
        appDatabase = TecDatabase.getInstance()


        // Each repository is paired with its view model. They all share one ApiController and the
        // single database instance.
        eventRepository = EventRepository(ApiController.getInstance(), appDatabase)
        eventListViewModel = EventViewModel(eventRepository)

        cityRepository = CityRepository(ApiController.getInstance(), appDatabase)
        citiesViewModel = CityViewModel(cityRepository)

        countryRepository = CountryRepository(ApiController.getInstance(), appDatabase)
        countriesViewModel = CountryViewModel(countryRepository)

        resourceRepository = ResourceRepository(ApiController.getInstance(), appDatabase)
        resourcesViewModel = ResourcesViewModel(resourceRepository)

        userRepository = UserRepository(ApiController.getInstance(), appDatabase)
        userViewModel = UserViewModel(userRepository)
    }

    override fun onTerminate() {
        // Gets the default Realm instance and closes it.
        val realm = Realm.getDefaultInstance()

        realm.close()
        super.onTerminate()
    }

}
