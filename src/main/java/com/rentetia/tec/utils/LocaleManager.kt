/*
 * Maps language codes to Locale objects and applies them to the process default locale and to a
 * context's resources. Callers pass either a code or a position in R.array.language_codes.
 * setNewLocale saves the code to shared preferences first, then updateResources sets
 * Locale.setDefault and rewrites the resource configuration.
 */
package com.rentetia.tec.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.Log
import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController
import java.util.Locale

object LocaleManager {

    private const val LANGUAGE_KEY = "language_key"
    private const val LANGUAGE_ENGLISH = "en"

    val language: String?
        get() = SharedPrefUtils.getString("lang", LANGUAGE_ENGLISH)

    /**
     * Unknown codes, such as "fr", fall back to English; "in" and "id" keep the code as given, so
     * both Indonesian spellings produce a Locale.
     */
    fun getLocale(language: String): Locale {
        return when (language) {
            "zh_CN", "zh-Hans" -> Locale.SIMPLIFIED_CHINESE
            "zh_TW", "zh-Hant" -> Locale.TRADITIONAL_CHINESE
            "in", "id" -> Locale(language)
            "ja" -> Locale.JAPANESE
            "ko" -> Locale.KOREAN
            "en" -> Locale.ENGLISH
            else -> Locale.ENGLISH
        }.also {
            Log.d(javaClass.name, "onLanguageSelected: toString: " + language + " -> " + it.toString())
        }
    }

    fun setLocale(c: Context): Context {
        // Builds the locale from the "lang" preference value and returns the new configuration
        // context from updateResources.
        return c.updateResources(getLocale(language!!))
    }

    fun setNewLocale(c: Context, language: String?) {
        // A null language becomes "en" for both the locale and the stored code.
        setNewLocale(c, getLocale(language ?: LANGUAGE_ENGLISH), language ?: LANGUAGE_ENGLISH)
    }

    /**
     * The context returned by updateResources is dropped here, so c changes only through
     * Locale.setDefault and the in-place update of its Resources.
     */
    fun setNewLocale(c: Context, locale: Locale, language: String) {
        persistLanguage(c, language)
        c.updateResources(locale)
    }

    private fun persistLanguage(c: Context, language: String) {
        SharedPrefUtils.putString(LANGUAGE_KEY, language)
    }

    private fun Context.updateResources(locale: Locale): Context {
        var context = this
        // This is process-wide, so later Locale.getDefault() calls see it, including the one in
        // updateLanguageConf.
        Locale.setDefault(locale)

        val res = resources
        val configuration = Configuration(res.configuration)
        configuration.setLocale(locale)
        // Two paths: createConfigurationContext yields the context that is returned, while
        // updateConfiguration changes the existing Resources so references already held also get
        // the locale.
        context = context.createConfigurationContext(configuration)
        configuration.locale = locale
        res.updateConfiguration(configuration, res.displayMetrics)
        return context
    }

    fun getLocale(res: Resources): Locale {
        val config = res.configuration
        // From API 24 the configuration holds a locale list, and the first entry is the primary
        // one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(
            0
        ) else config.locale
    }

    /**
     * position indexes R.array.language_codes, and -1 means nothing is chosen; any other
     * out-of-range value throws.
     */
    fun updateLanguageConf(context: Context, position: Int) {
        val resources = context.resources
        val languages = resources.getStringArray(R.array.language_codes)
        // No selection: use the device locale only when it is one of the supported codes
        if (position == -1) {
            // This is the locale's string form, e.g. "zh_CN"; after an earlier updateResources
            // call it is the last applied locale.
            val language = Locale.getDefault().toString()
            if (languages.contains(language)) {
                setNewLocale(context, getLocale(language), language)
            }
            return
        }
        val language = languages[position]
        setNewLocale(context, getLocale(language), language)
    }

    fun updateLanguageConf(context: Context) {
        val position: Int = UserController.getCurrentUserLanguagePosition(context)
        updateLanguageConf(context, position)
    }
}
