// Stand-in for Realm Java's io.realm.RealmModel (Realm's AAR is Android-native and can't run on a JVM).
// A marker interface: the classes that implement it are what the in-memory io.realm stand-in stores.
package io.realm;

public interface RealmModel {
}
