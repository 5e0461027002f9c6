// Stand-in for Realm Java's io.realm.Case: how RealmQuery compares strings.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
