// Stand-in for Realm Java's io.realm.RealmMigration. The in-memory io.realm stand-in starts empty in
// each process, so there is never an old file to migrate; the interface is kept for the app's RealmMigrations.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
