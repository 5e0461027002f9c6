/*
 * Language picker dialog body. A RecyclerView lists display names from one string array, and a
 * second array holds codes at the same indexes, so a position in one list selects the matching
 * code in the other. Selection flows from the adapter callback into onLanguageSelected, which
 * records the name, marks its row, hands the listener Resources for that language's Locale and
 * retitles the dialog in that language. The Locale is rebuilt through LocaleManager from the
 * current name on every read. Several helpers load a string under a chosen Locale by building a
 * copied Configuration.
 */
package com.rentetia.tec.ui.customviews

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.ui.fragments.adapters.SettingLanguageAdapter
import com.rentetia.tec.utils.LocaleManager

import kotlinx.android.synthetic.main.dialog_change_language.view.*

import java.util.Locale

class ChangeLanguageDialogView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
        SettingLanguageAdapter.SettingLanguageAdapterListener {

    /**
     * This stays null until setListener is called, which can only happen after construction, so
     * the selection made during init notifies nobody.
     */
    private var changeLanguageDialogViewListener: ChangeLanguageDialogViewListener? = null

    fun setListener(changeLanguageDialogViewListener: ChangeLanguageDialogViewListener) {
        this.changeLanguageDialogViewListener = changeLanguageDialogViewListener
    }

    private lateinit var languageRecyclerView: RecyclerView
    private lateinit var languageSpinnerAdapter: SettingLanguageAdapter
    private lateinit var languageList: List<String>
    private lateinit var languageCodes: List<String>

    lateinit var selectedLanguage: String
        private set

    init {
        LinearLayout.inflate(context, R.layout.dialog_change_language, this)
        languageRecyclerView = findViewById(R.id.change_language_recycler_view) as RecyclerView

        languageList = resources.getStringArray(R.array.language_options).asList()
        languageCodes = context.resources.getStringArray(R.array.language_url_sufix).asList()

        val mLayoutManager = LinearLayoutManager(context)
        languageRecyclerView.setHasFixedSize(true)
        languageRecyclerView.layoutManager = mLayoutManager

        languageSpinnerAdapter = SettingLanguageAdapter(languageList, this)
        languageRecyclerView.adapter = languageSpinnerAdapter
        languageSpinnerAdapter.setDataList(languageList)


        val currentLanguageCode = UserController.instance.language

        // indexOf returns -1 for an unknown code, which falls back to the first entry; e.g. codes
        // [x, y, z] with current code z pick languageList[2].
        selectedLanguage = languageList[if (languageCodes.indexOf(currentLanguageCode) > 0)
            languageCodes.indexOf(currentLanguageCode) else 0]

        onLanguageSelected(selectedLanguage)
    }

    fun getLocalizedResources(context: Context, desiredLocale: Locale): Resources? {
        var conf = context.resources.configuration
        // Copying the configuration leaves the passed context's own resources unchanged; only the
        // new context carries the requested Locale.
        conf = Configuration(conf)
        conf.setLocale(desiredLocale)
        val localizedContext = context.createConfigurationContext(conf)
        return localizedContext.resources
    }

    private fun translate(resId: Int): CharSequence {
        // This works on a copy so the view's context configuration is untouched, and the returned
        // text has the locale appended to it.
        val conf = Configuration(context.resources.configuration)
        Log.d(javaClass.name, "onLanguageSelected: getLocaleFromView: before: " + selectedLocale + " / " + languageCodes)
        conf.setLocale(selectedLocale)
        Log.d(javaClass.name, "onLanguageSelected: getLocaleFromView: after: " + selectedLocale + " / " + languageCodes)
        return context.createConfigurationContext(conf).getText(resId).toString() + " - " + selectedLocale
    }

    /**
     * It is declared as an extension inside the view, so it can only be called within this class,
     * on any Context, such as the application object used by updateLocaleTextView.
     */
    fun Context.getStringByLocale(stringRes: Int, locale: Locale, vararg formatArgs: Any): String {
        val conf = Configuration(resources.configuration)
        conf.setLocale(locale)
        return createConfigurationContext(conf).resources.getString(stringRes, *formatArgs)
    }

    private fun updateLocaleTextView() {
        val config = getLocalizedResources(context, selectedLocale) ?: resources
        // The title is loaded in the chosen language, so it previews that language whatever the
        // app's current one is.
        selectLanguageTitleTextView.text = TecApplication.APP.getStringByLocale(R.string.login_choose_language, selectedLocale)
    }


    override fun onLanguageSelected(language: String) {
        selectedLanguage = language
        // The position comes from the name's index in languageList, so language must be one of
        // those entries.
        languageSpinnerAdapter.setSelectedLanguage(getSelectedLanguagePosition())

        changeLanguageDialogViewListener?.let {
            val localizedResource = getLocalizedResources(context, selectedLocale) ?: resources
            it.onLanguageChanged(language, localizedResource)
        }
        updateLocaleTextView()
    }

    private val selectedLocale: Locale
        get() = locale

    private val locale: Locale
        get() {
            // This requires the selected name to be in languageList, since its index in that list
            // picks the code.
            val selectedLangCode = languageCodes[getSelectedLanguagePosition()]
            Log.d(javaClass.name, "onLanguageSelected: getLocaleFromView: " + selectedLangCode + " / " + languageCodes)
            return LocaleManager.getLocale(selectedLangCode)
        }


    fun getSelectedLanguagePosition(): Int {
        return languageList.indexOf(selectedLanguage)
    }

    interface ChangeLanguageDialogViewListener {
        fun onLanguageChanged(language: String, res: Resources)
    }

    /**
     * This always delegates to the configuration-context variant.
     */
    fun getStringByLocal(context: Activity, resId: Int, locale: Locale): String {
        return getStringByLocalPlus17(context, resId, locale)
    }

    private fun getStringByLocalPlus17(context: Activity, resId: Int, locale: Locale): String {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration).resources.getString(resId)
    }

    private fun getStringByLocalBefore17(context: Context, resId: Int, language: Locale): String {
        val resources = context.resources
        val assets = resources.assets
        val dm = resources.displayMetrics
        val conf = Configuration(resources.configuration)
        Locale.setDefault(language)
        conf.locale = language
        val res = Resources(assets, dm, conf)
        val result = res.getString(resId)
        Resources(assets, dm, resources.configuration)
        return result
    }
}
