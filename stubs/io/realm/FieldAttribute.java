// Stand-in for Realm Java's io.realm.FieldAttribute (schema field flags used by migrations).
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
