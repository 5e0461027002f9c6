// Stand-in for Realm Java's io.realm.RealmSchema: class name -> RealmObjectSchema, as a migration edits it.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /**
     * Unlike Realm, which rejects a null or empty class name, this stub accepts any name.
     */
    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /** Returns null when the class is not in the schema. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
