// Stand-in for Realm Java's io.realm.DynamicRealmObject: one row of a migration, its fields by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {

    private final Map<String, Object> values = new HashMap<>();

    public int getInt(String fieldName) {
        // Unset fields throw NullPointerException, not Realm's IllegalArgumentException.
        return ((Number) values.get(fieldName)).intValue();
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }
}
