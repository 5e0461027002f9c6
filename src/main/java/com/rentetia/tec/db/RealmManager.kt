/*
 * Hands out Realm instances and deletes Realm files, using a default configuration built fresh on
 * each access unless the caller passes its own. One RealmManager is created lazily by the
 * synchronized shareInstance. The default names the file, sets schema version 14 and attaches
 * RealmMigrations.
 */
package com.rentetia.tec.db

import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * Singleton provide method to get realm instance.
 */
class RealmManager private constructor() {

    val realmInstance: Realm
        get() = Realm.getInstance(RealmManager.defaultConfiguration.build())

    fun getRealmInstance(configuration: RealmConfiguration): io.realm.Realm {
        return Realm.getInstance(configuration)
    }

    fun clearRealm() {
        Realm.deleteRealm(RealmManager.defaultConfiguration.build())
    }

    fun clearRealm(configuration: RealmConfiguration) {
        Realm.deleteRealm(configuration)
    }

    companion object {

        private var _instance: RealmManager? = null

        /**
         * Returns a new builder on every access, so a caller can add settings to it without
         * changing the default seen by others.
         */
        val defaultConfiguration: RealmConfiguration.Builder
            get() = RealmConfiguration.Builder().name("tec.realm").schemaVersion(14L).migration(RealmMigrations())

        @Synchronized
        fun shareInstance(): RealmManager {
            if (_instance == null) {
                _instance = RealmManager()
            }
            return _instance!!
        }
    }

}
