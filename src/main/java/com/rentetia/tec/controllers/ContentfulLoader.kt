/*
 * Wraps a Contentful delivery client and turns fetched entries into plain strings for the app. A
 * single instance, built on the first getInstance call, configures the client with the space id
 * and access token. It switches to another endpoint when the tec.server.url system property is
 * set. Each getter casts the resource to an entry, reads one named field and returns it as a
 * String, giving an empty string when the field is missing, or null for a missing image.
 */
package com.rentetia.tec.controllers

import android.content.Context

import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAClient
import com.contentful.java.cda.CDAEntry
import com.contentful.java.cda.CDAResource
import com.rentetia.tec.TecApplication

class ContentfulLoader {

    /**
     * Fixed locale; the getter returns the same value on every read.
     */
    val locale :String
        get() = "en-US"

    val client: CDAClient

    init {
        // When tec.server.url is set, trailing slashes are trimmed and exactly one is added back,
        // so host// and host both become host/; otherwise the library's default endpoint stays.
        client = CDAClient.builder()
                .setSpace(SPACE_ID)
                .setToken(TOKEN)
                .apply { System.getProperty("tec.server.url")?.let { setEndpoint(it.trimEnd('/') + "/") } }
                .build()

    }

    /**
     * Throws ClassCastException if the resource is not a CDAEntry or if the field holds something
     * other than a String; the same holds for the string getters below.
     */
    fun getTag(cdaResource: CDAResource): String {
        return if ((cdaResource as CDAEntry).getField<Any>(ENTRY_TAG) != null) (cdaResource.getField<Any>(ENTRY_TAG) as String) else ""
    }

    fun getCountry(cdaResource: CDAResource): String {
        return if ((cdaResource as CDAEntry).getField<Any>(ENTRY_COUNTRY) != null) (cdaResource.getField<Any>(ENTRY_COUNTRY) as String) else ""
    }

    fun getCity(cdaResource: CDAResource): String {
        return if ((cdaResource as CDAEntry).getField<Any>(ENTRY_CITY) != null) (cdaResource.getField<Any>(ENTRY_CITY) as String) else ""
    }

    fun getTitle(cdaResource: CDAResource): String {
        return if ((cdaResource as CDAEntry).getField<Any>(ENTRY_TITLE) != null) (cdaResource.getField<Any>(ENTRY_TITLE) as String) else ""
    }

    fun getShortDescription(cdaResource: CDAResource): String {
        return if ((cdaResource as CDAEntry).getField<Any>(ENTRY_SHORT_DESCRIPTION) != null) (cdaResource.getField<Any>(ENTRY_SHORT_DESCRIPTION)) as String else ""
    }

    fun getLongDescription(cdaResource: CDAResource): String {
        return if ((cdaResource as CDAEntry).getField<Any>(ENTRY_LONG_DESCRIPTION) != null) (cdaResource.getField<Any>(ENTRY_LONG_DESCRIPTION)) as String else ""
    }

    fun getSurveyUrl(cdaResource: CDAResource): String {
        return if ((cdaResource as CDAEntry).getField<Any>(ENTRY_SURVEY_URL) != null) (cdaResource.getField<Any>(ENTRY_SURVEY_URL)) as String else ""
    }

    /**
     * Reads the image field as an asset and prefixes https: to its url; returns null when the
     * entry has no image and throws if the field is not an asset.
     */
    fun getImageUrl(cdaResource: CDAResource): String? {
        val imageAsset = ((cdaResource as CDAEntry).getField(ENTRY_IMAGE) as CDAAsset?)
        return if (imageAsset != null) "https:" + imageAsset.url() else null

    }

    companion object {

        const val PAGE_SIZE = 20
        const val CONTENT_TYPE_HOME = "homepageContentModule"
        const val CONTENT_TYPE_FAQ = "faq"
        const val CONTENT_TYPE_MEMBER_BENEFITS = "memberBenefit"
        const val CONTENT_TYPE_VIP_BENEFITS = "vipBenefit"
        private const val SPACE_ID = "YOUR_CONTENTFUL_SPACE_ID"
        private const val TOKEN = "YOUR_CONTENTFUL_ACCESS_TOKEN"
        private var instance: ContentfulLoader? = null
        private var context: Context? = null

        /** Entry field names   */
        const val ENTRY_COUNTRY = "country"
        const val ENTRY_CITY = "city"
        const val ENTRY_TAG = "tag"
        const val ENTRY_TITLE = "title"
        const val ENTRY_LONG_DESCRIPTION = "longDescription"
        const val ENTRY_IMAGE = "image"
        const val ENTRY_SHORT_DESCRIPTION = "shortDescription"
        const val ENTRY_SURVEY_URL = "surveyUrl"

        /** Sys fields  */
        const val ENTRY_LAST_UPDATE_DATE = "sys.updatedAt"
        /**
         * Both sys values are dotted paths into an entry's system metadata rather than its fields,
         * so the field getters above do not read them.
         */
        const val ENTRY_CREATION_DATE = "sys.createdAt"

        /** Default values   */
        const val ENTRY_ALL_COUNTRIES = "All"
        const val ENTRY_ALL_CITIES = "All"

        /**
         * Stores the application context on every call, then creates the loader only on the first
         * call and returns that same instance afterwards.
         */
        fun getInstance(): ContentfulLoader {
            context = TecApplication.APP.applicationContext
            if (instance == null) {
                instance = ContentfulLoader()
            }

            return instance!!
        }

    }

}
