/*
 * Shows a read-only list of facts about the device, the app build, the API hosts and the resource
 * locales inside a plain white dialog. onCreateDialog supplies an untitled window holding a
 * placeholder layout. onCreateView then inflates the real layout, fills a
 * DeviceSettingsListAdapter with one DeviceSpec name-value row per fact in a fixed order, and
 * binds the adapter to the list. The activity stored by onAttach is needed for the resolution,
 * location, version and top-level resource rows, so onAttach must have run before onCreateView.
 * The close button is the only control, and it just dismisses the dialog.
 */
package com.rentetia.tec.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.DeviceSpec
import com.rentetia.tec.retrofit.RestClient
import com.rentetia.tec.ui.fragments.adapters.DeviceSettingsListAdapter
import com.rentetia.tec.utils.AppUtils
import com.rentetia.tec.utils.LocaleManager

class DeviceSettingsDialog : ReloadedDialogFragment(), View.OnClickListener {

    /**
     * Set in onAttach and read with !! in onCreateView, which the fragment lifecycle calls after
     * attach.
     */
    private var attachedActivity: Activity? = null

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)

    }

    /**
     * Builds an untitled, white, wrap-content dialog around an empty RelativeLayout; the
     * DialogFragment then puts the view returned by onCreateView inside this window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val relativeLayout = RelativeLayout(activity)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val oDialog = Dialog(activity!!)

        oDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        oDialog.setContentView(relativeLayout)
        oDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        oDialog.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        return oDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_device_settings, container, false)

        val btnClose: ImageButton = view.findViewById(R.id.device_settings_close)
        btnClose.setOnClickListener(this)

        val listDeviceSettings: ListView = view.findViewById(R.id.device_settings_list)
        // Rows appear in the list in the same order they are added below.
        val adapter = DeviceSettingsListAdapter(activity!!, R.layout.device_settings_list_item)

        var item = DeviceSpec().apply {
            name = "Android OS Version:"
            value = AppUtils.getVersionName()
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Device Name:"
            value = AppUtils.getDeviceName()
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Screen Resolution:"
            value = AppUtils.getResolution(attachedActivity!!)
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Core API Base URL:"
            // Each host row reads the China network flag from RestClient again and picks the -cn
            // host when it is true, otherwise the default host.
            value = if (RestClient.getInstance(context!!).isChinaNetworkPreferred) {
                "https://api.workplace-cn.example"
            } else {
                "https://api.workplace.example"
            }
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Social Core API Base URL:"
            value = if (RestClient.getInstance(context!!).isChinaNetworkPreferred) {
                "https://social-api.workplace-cn.example"
            } else {
                "https://social-api.workplace.example"
            }
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Location Access Granted:"
            value = AppUtils.isLocationAccesGranted(attachedActivity!!).toString()
        }
        adapter.add(item)


        // The country row is added only when the user's city and that city's country both exist in
        // the database. countryId is asserted non-null, so a stored city without one throws here.
        // The row shows the country's name.
        val cityId = UserController.getInstance().getCityId()
        val city = TecDatabase.getInstance().getCityByCityId(cityId)
        if (city != null) {
            val countryByCountryId = TecDatabase.getInstance().getCountryByCountryId(city.countryId!!)
            if (countryByCountryId != null) {
                item = DeviceSpec().apply {
                    name = "Current Country Code:"
                    value = countryByCountryId.name
                }
                adapter.add(item)
            }
        }

        val version = try {
            // Flags 0 asks for basic package info. If attachedActivity is null, let yields null
            // and toString() turns it into the text null instead of throwing.
            attachedActivity?.packageName?.let { TecApplication.APP.packageManager.getPackageInfo(it, 0).versionName }.toString()
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            nameNotFoundException.printStackTrace()
            ""
        }
        item = DeviceSpec().apply {
            name = "App Version"
            value = "$version (2342)"
        }
        adapter.add(item)

        // Resources built by the package manager for this app, as opposed to the application and
        // fragment resources used in the rows after it.
        val topLevelLang = getTopLevelResources(attachedActivity!!)
        item = DeviceSpec().apply {
            name = "Top Level Language"
            value = getInfo(topLevelLang)
        }
        adapter.add(item)

        val appLang = TecApplication.APP.resources
        item = DeviceSpec().apply {
            name = "Application Language"
            value = getInfo(appLang)
        }
        adapter.add(item)

        val appActivityLang = TecApplication.APP.resources
        item = DeviceSpec().apply {
            name = "Main Activity Language"
            value = getInfo(appActivityLang)
        }
        adapter.add(item)

        // The fragment's own resources, taken from its host context.
        val lang = resources
        item = DeviceSpec().apply {
            name = "Device Settings Language"
            value = getInfo(lang)
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Community URL"
            value = "https://community.workplace.example/"
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Ordering URL"
            // Apiary accounts show the literal word Apiary instead of a host; other accounts
            // follow the same China flag choice as the rows above.
            value = if (UserController.getInstance().isApiaryAcc()) {
                "Apiary"
            } else {
                if (RestClient.getInstance(context!!).isChinaNetworkPreferred) {
                    "https://ordering-api.workplace-cn.example"
                } else {
                    "https://ordering-api.workplace.example"
                }
            }
        }
        adapter.add(item)

        item = DeviceSpec().apply {
            name = "Coworking URL"
            value = if (RestClient.getInstance(context!!).isChinaNetworkPreferred) {
                "https://coworking-signin-api.workplace-cn.example"
            } else {
                "https://coworking-signin-api.workplace.example"
            }
        }
        adapter.add(item)

        listDeviceSettings.adapter = adapter

        return view
    }

    /**
     * Joins the AppUtils.hexString value for res with the locale's language code; for example, a
     * language of en gives that hex string followed by " - en".
     */
    private fun getInfo(res: Resources): String {
        val locale = LocaleManager.getLocale(res)
        return AppUtils.hexString(res) + " - %s".format(locale.language)
    }

    /**
     * Asks the package manager for the resources of this activity's own application. A
     * NameNotFoundException is rethrown as an unchecked RuntimeException, so a failure propagates
     * out of onCreateView instead of returning a fallback.
     */
    private fun getTopLevelResources(activity: Activity): Resources {
        val packageManager = activity.packageManager
        val appInfo = activity.applicationInfo

        try {
            return packageManager.getResourcesForApplication(appInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Only the close button's id is handled; clicks on any other view are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.device_settings_close -> dismiss()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        attachedActivity = activity
    }

}
