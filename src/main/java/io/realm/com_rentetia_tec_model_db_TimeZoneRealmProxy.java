/*
 * Maps the TimeZone model onto a database table of three nullable string columns, with displayName
 * as the primary key. A managed instance is a proxy whose getters and setters go through
 * ProxyState to one native row, using column keys held in TimeZoneColumnInfo. The static helpers
 * turn JSON, unmanaged objects or iterators of objects into rows, and turn rows back into
 * unmanaged copies. A proxy learns its realm, row and column info only from the thread-local
 * BaseRealm.objectContext. Every creating path therefore fills that context, constructs the proxy,
 * then clears it.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.rentetia.tec.model.db.TimeZone;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class com_rentetia_tec_model_db_TimeZoneRealmProxy extends TimeZone
    implements RealmObjectProxy, com_rentetia_tec_model_db_TimeZoneRealmProxyInterface {

    /**
     * Holds the opaque column keys for the three persisted fields, resolved by name against the
     * schema of the open realm; every getter, setter and insert path indexes the row through these
     * keys rather than by column name.
     */
    static final class TimeZoneColumnInfo extends ColumnInfo {
        long displayNameColKey;
        long standardNameColKey;
        long baseUtcOffsetColKey;

        TimeZoneColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of three matches the three addColumnDetails calls below, so a new
            // persisted field needs both a larger count and its own key field.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("TimeZone");
            this.displayNameColKey = addColumnDetails("displayName", "displayName", objectSchemaInfo);
            this.standardNameColKey = addColumnDetails("standardName", "standardName", objectSchemaInfo);
            this.baseUtcOffsetColKey = addColumnDetails("baseUtcOffset", "baseUtcOffset", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean) to derive a mutable or immutable snapshot; the base constructor
         * records the mutability and copy(src, this) then carries over the three keys.
         */
        TimeZoneColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new TimeZoneColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts assume TimeZoneColumnInfo instances; any other ColumnInfo subtype throws
            // ClassCastException here.
            final TimeZoneColumnInfo src = (TimeZoneColumnInfo) rawSrc;
            final TimeZoneColumnInfo dst = (TimeZoneColumnInfo) rawDst;
            dst.displayNameColKey = src.displayNameColKey;
            dst.standardNameColKey = src.standardNameColKey;
            dst.baseUtcOffsetColKey = src.baseUtcOffsetColKey;
        }
    }

    private static final String NO_ALIAS = "";
    /**
     * Built once when the class loads and returned unchanged by getExpectedObjectSchemaInfo, so
     * each caller sees the same schema description.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both fields stay null until realm$injectObjectContext runs, and every accessor dereferences
     * them, so a proxy built outside a filled object context fails on first use.
     */
    private TimeZoneColumnInfo columnInfo;
    private ProxyState<TimeZone> proxyState;

    com_rentetia_tec_model_db_TimeZoneRealmProxy() {
        // proxyState is assigned only in realm$injectObjectContext, so that method has already run
        // by the time this body executes. Marking construction finished makes later setter calls
        // take the managed write path instead of the default-value branch.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second call keeps the existing binding instead of rebinding the proxy to whatever row
        // the thread-local context currently holds.
        if (this.proxyState != null) {
            return;
        }

        // The caller must have filled this thread-local context with set(...) beforehand, as
        // newProxyInstance and the update lookups do; the acceptDefaultValue flag copied from it
        // decides whether setters called during construction write anything.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (TimeZoneColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<TimeZone>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$displayName() {
        // Validity is checked before the row is read, so a closed or wrong-thread realm is
        // reported here instead of by the native row access.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.displayNameColKey);
    }

    @Override
    public void realmSet$displayName(String value) {
        // During construction the primary key was already fixed when the row was created, so a
        // field default for displayName is ignored.
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Once construction has finished, any call on a valid realm throws, whatever the value,
        // even one equal to the current key.
        throw new RealmException("Primary key field 'displayName' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$standardName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.standardNameColKey);
    }

    @Override
    public void realmSet$standardName(String value) {
        // Field defaults run while the object is under construction; they reach the row only when
        // the context accepted default values. newProxyInstance and the update lookups pass false,
        // so wrapping an existing row never overwrites its stored value.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                // default value is not used
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // The write goes through the table with the object key and is flagged as a
                // default-value write by the final argument.
                row.getTable().setNull(columnInfo.standardNameColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.standardNameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears the column; the schema declares standardName as not required, so null is a
        // legal stored value.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.standardNameColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.standardNameColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$baseUtcOffset() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.baseUtcOffsetColKey);
    }

    @Override
    public void realmSet$baseUtcOffset(String value) {
        // Same rules as standardName: defaults are written only when accepted, and null is allowed
        // because the column is nullable.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                // default value is not used
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.baseUtcOffsetColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.baseUtcOffsetColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.baseUtcOffsetColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.baseUtcOffsetColKey, value);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares three persisted properties and no computed ones, matching the three
        // addPersistedProperty calls that follow.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "TimeZone", false, 3, 0);
        // The boolean flags are primary key, indexed and required: displayName is the primary key
        // but not required, so one row may carry a null key.
        builder.addPersistedProperty("", "displayName", RealmFieldType.STRING, true, false, false);
        // standardName and baseUtcOffset are plain, unindexed, nullable strings.
        builder.addPersistedProperty("", "standardName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "baseUtcOffset", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static TimeZoneColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TimeZoneColumnInfo(schemaInfo);
    }

    /**
     * With update, looks for an existing row by displayName and wraps it without applying
     * defaults. Otherwise it creates a new row keyed by the JSON value and accepts defaults. Only
     * fields present in the JSON are then written, so an absent key leaves its column untouched.
     * For example, {"displayName":"A","standardName":null} with update and an existing row "A"
     * sets standardName to null and leaves baseUtcOffset as stored.
     */
    public static TimeZone createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        com_rentetia_tec_model_db_TimeZoneRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(TimeZone.class);
            TimeZoneColumnInfo columnInfo = (TimeZoneColumnInfo) realm.getSchema().getColumnInfo(TimeZone.class);
            long pkColumnKey = columnInfo.displayNameColKey;
            long rowKey = Table.NO_MATCH;
            // org.json's isNull is also true when the key is absent, so with update a JSON object
            // lacking displayName matches the row whose key is null, if such a row exists.
            if (json.isNull("displayName")) {
                rowKey = table.findFirstNull(pkColumnKey);
            } else {
                rowKey = table.findFirstString(pkColumnKey, json.getString("displayName"));
            }
            if (rowKey != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Passing false for acceptDefaultValue keeps the found row's stored values
                    // from being replaced by field defaults during construction.
                    objectContext.set(realm, table.getUncheckedRow(rowKey), realm.getSchema().getColumnInfo(TimeZone.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_rentetia_tec_model_db_TimeZoneRealmProxy();
                } finally {
                    // Clearing in finally keeps a later proxy construction on this thread from
                    // picking up this row, even if construction threw.
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Reached when not updating or when no row matched; has() is what tells an absent key,
            // which is rejected, from an explicit null, which creates a null-keyed row.
            if (!json.has("displayName")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'displayName'.");
            }
            if (json.isNull("displayName")) {
                // The acceptDefaultValue argument is true here, so fields missing from the JSON
                // receive the model's defaults on the new row.
                obj = (io.realm.com_rentetia_tec_model_db_TimeZoneRealmProxy) realm.createObjectInternal(TimeZone.class, null, true, excludeFields);
            } else {
                obj = (io.realm.com_rentetia_tec_model_db_TimeZoneRealmProxy) realm.createObjectInternal(TimeZone.class, json.getString("displayName"), true, excludeFields);
            }
        }
        final com_rentetia_tec_model_db_TimeZoneRealmProxyInterface objProxy = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) obj;
        // The proxy has finished construction at this point, so these setters take the managed
        // path and write straight to the row.
        if (json.has("standardName")) {
            if (json.isNull("standardName")) {
                objProxy.realmSet$standardName(null);
            } else {
                objProxy.realmSet$standardName((String) json.getString("standardName"));
            }
        }
        if (json.has("baseUtcOffset")) {
            if (json.isNull("baseUtcOffset")) {
                objProxy.realmSet$baseUtcOffset(null);
            } else {
                objProxy.realmSet$baseUtcOffset((String) json.getString("baseUtcOffset"));
            }
        }
        return obj;
    }

    /**
     * Reads the stream into an unmanaged TimeZone, then hands it to copyToRealmOrUpdate, so a row
     * with the same key is updated rather than duplicated. Unknown names are skipped. The key
     * check happens only after the whole object is consumed.
     */
    @SuppressWarnings("cast")
    public static TimeZone createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        TimeZone obj = new TimeZone();
        final com_rentetia_tec_model_db_TimeZoneRealmProxyInterface objProxy = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) obj;
        reader.beginObject();
        boolean jsonHasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("displayName")) {
                // nextString fails on a NULL token, so a null is consumed with skipValue and then
                // stored as null explicitly.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$displayName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$displayName(null);
                }
                // An explicit null still counts as having the key; only a missing displayName name
                // triggers the exception below.
                jsonHasPrimaryKey = true;
            } else if (name.equals("standardName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$standardName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$standardName(null);
                }
            } else if (name.equals("baseUtcOffset")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$baseUtcOffset((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$baseUtcOffset(null);
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'displayName'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Wraps an already existing row; passing false for acceptDefaultValue means the field defaults
     * that run during construction never overwrite the row's values.
     */
    static com_rentetia_tec_model_db_TimeZoneRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(TimeZone.class), false, Collections.<String> emptyList());
        io.realm.com_rentetia_tec_model_db_TimeZoneRealmProxy obj = new io.realm.com_rentetia_tec_model_db_TimeZoneRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed TimeZone for object. A live proxy from a realm at the same path is
     * returned as is, and one from another thread is rejected; frozen objects and proxies from
     * other paths are copied. The cache makes repeated references to one source in a single
     * operation resolve to one result. With update, a row with the same key is overwritten through
     * update; otherwise, or when no row matches, copy creates a new row.
     */
    public static TimeZone copyOrUpdate(Realm realm, TimeZoneColumnInfo columnInfo, TimeZone object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            // A source already handled earlier in this operation maps to the same managed object,
            // which avoids writing the same row twice.
            return (TimeZone) cachedRealmObject;
        }

        TimeZone realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(TimeZone.class);
            long pkColumnKey = columnInfo.displayNameColKey;
            String value = ((com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) object).realmGet$displayName();
            long rowKey = Table.NO_MATCH;
            if (value == null) {
                // A null key is looked up with findFirstNull, since the key column is nullable and
                // string comparison cannot match null.
                rowKey = table.findFirstNull(pkColumnKey);
            } else {
                rowKey = table.findFirstString(pkColumnKey, value);
            }
            if (rowKey != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowKey), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_rentetia_tec_model_db_TimeZoneRealmProxy();
                    // Caching the wrapped row before update runs records the mapping for any later
                    // reference to the same source in this operation.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No row carries this key, so the update request falls back to creating a new row
                // through copy.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row holding all three fields, the primary key included, in a single
     * createNewObject call on the builder, then wraps it in a proxy that ignores defaults.
     */
    @SuppressWarnings("cast")
    public static TimeZone copy(Realm realm, TimeZoneColumnInfo columnInfo, TimeZone newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TimeZone) cachedRealmObject;
        }

        com_rentetia_tec_model_db_TimeZoneRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) newObject;
        Table table = realm.getTable(TimeZone.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.displayNameColKey, realmObjectSource.realmGet$displayName());
        builder.addString(columnInfo.standardNameColKey, realmObjectSource.realmGet$standardName());
        builder.addString(columnInfo.baseUtcOffsetColKey, realmObjectSource.realmGet$baseUtcOffset());

        // Create the underlying object and cache it
        Row row = builder.createNewObject();
        io.realm.com_rentetia_tec_model_db_TimeZoneRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Recording the copy lets later references to the same source in this operation reuse it
        // instead of creating another row.
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Inserts one object and returns its object key. A live proxy already in this realm's path
     * returns its own key without writing. An existing row with the same key makes
     * throwDuplicatePrimaryKeyException throw. Null field values are not written, so those columns
     * keep whatever the newly created row holds.
     */
    public static long insert(Realm realm, TimeZone object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(TimeZone.class);
        // The native table pointer lets the field writes call Table's static native setters
        // directly, without building a Row or proxy.
        long tableNativePtr = table.getNativePtr();
        TimeZoneColumnInfo columnInfo = (TimeZoneColumnInfo) realm.getSchema().getColumnInfo(TimeZone.class);
        long pkColumnKey = columnInfo.displayNameColKey;
        com_rentetia_tec_model_db_TimeZoneRealmProxyInterface proxyObject = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) object;
        String primaryKeyValue = proxyObject.realmGet$displayName();
        long rowKey = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
        } else {
            rowKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        if (rowKey == Table.NO_MATCH) {
            rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The source is recorded against its row key before the field writes, so callers can map
        // each inserted object to its row.
        cache.put(object, rowKey);
        String realmGet$standardName = proxyObject.realmGet$standardName();
        if (realmGet$standardName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.standardNameColKey, rowKey, realmGet$standardName, false);
        }
        String realmGet$baseUtcOffset = proxyObject.realmGet$baseUtcOffset();
        if (realmGet$baseUtcOffset != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.baseUtcOffsetColKey, rowKey, realmGet$baseUtcOffset, false);
        }
        return rowKey;
    }

    /**
     * Resolves the table, native pointer and column keys once, then applies the single-object
     * insert rules to each element. Objects already in the cache are skipped, so an object
     * repeated in the iterator is inserted once. An element that is not a TimeZone fails the cast.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(TimeZone.class);
        long tableNativePtr = table.getNativePtr();
        TimeZoneColumnInfo columnInfo = (TimeZoneColumnInfo) realm.getSchema().getColumnInfo(TimeZone.class);
        long pkColumnKey = columnInfo.displayNameColKey;
        TimeZone object = null;
        while (objects.hasNext()) {
            object = (TimeZone) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // Objects already managed by this realm path are recorded with their
                        // existing key and not inserted again.
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                com_rentetia_tec_model_db_TimeZoneRealmProxyInterface proxyObject = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) object;
                String primaryKeyValue = proxyObject.realmGet$displayName();
                long rowKey = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
                } else {
                    rowKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                if (rowKey == Table.NO_MATCH) {
                    rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                } else {
                    // In bulk insert, a key that already exists aborts the loop; rows inserted for
                    // earlier elements remain.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowKey);
                String realmGet$standardName = proxyObject.realmGet$standardName();
                if (realmGet$standardName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.standardNameColKey, rowKey, realmGet$standardName, false);
                }
                String realmGet$baseUtcOffset = proxyObject.realmGet$baseUtcOffset();
                if (realmGet$baseUtcOffset != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.baseUtcOffsetColKey, rowKey, realmGet$baseUtcOffset, false);
                }
            }
        }
    }

    /**
     * Like insert, except that a row with the same key is reused instead of rejected, and null
     * values are written as null. The row thus mirrors the object completely: an existing row with
     * standardName "B" and an object with standardName null ends with null in that column.
     */
    public static long insertOrUpdate(Realm realm, TimeZone object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(TimeZone.class);
        long tableNativePtr = table.getNativePtr();
        TimeZoneColumnInfo columnInfo = (TimeZoneColumnInfo) realm.getSchema().getColumnInfo(TimeZone.class);
        long pkColumnKey = columnInfo.displayNameColKey;
        com_rentetia_tec_model_db_TimeZoneRealmProxyInterface proxyObject = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) object;
        String primaryKeyValue = proxyObject.realmGet$displayName();
        long rowKey = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            rowKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
        } else {
            rowKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        if (rowKey == Table.NO_MATCH) {
            rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        cache.put(object, rowKey);
        String realmGet$standardName = proxyObject.realmGet$standardName();
        if (realmGet$standardName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.standardNameColKey, rowKey, realmGet$standardName, false);
        } else {
            // Writing null explicitly matters here because the row may be an existing one whose
            // old value would otherwise survive.
            Table.nativeSetNull(tableNativePtr, columnInfo.standardNameColKey, rowKey, false);
        }
        String realmGet$baseUtcOffset = proxyObject.realmGet$baseUtcOffset();
        if (realmGet$baseUtcOffset != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.baseUtcOffsetColKey, rowKey, realmGet$baseUtcOffset, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.baseUtcOffsetColKey, rowKey, false);
        }
        return rowKey;
    }

    /**
     * Bulk form of insertOrUpdate: resolves table and column keys once, skips objects already in
     * the cache, and for each remaining element reuses or creates the row by key and overwrites
     * both value columns, nulls included.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(TimeZone.class);
        long tableNativePtr = table.getNativePtr();
        TimeZoneColumnInfo columnInfo = (TimeZoneColumnInfo) realm.getSchema().getColumnInfo(TimeZone.class);
        long pkColumnKey = columnInfo.displayNameColKey;
        TimeZone object = null;
        while (objects.hasNext()) {
            object = (TimeZone) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                com_rentetia_tec_model_db_TimeZoneRealmProxyInterface proxyObject = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) object;
                String primaryKeyValue = proxyObject.realmGet$displayName();
                long rowKey = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    rowKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
                } else {
                    rowKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                if (rowKey == Table.NO_MATCH) {
                    rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                }
                cache.put(object, rowKey);
                String realmGet$standardName = proxyObject.realmGet$standardName();
                if (realmGet$standardName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.standardNameColKey, rowKey, realmGet$standardName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.standardNameColKey, rowKey, false);
                }
                String realmGet$baseUtcOffset = proxyObject.realmGet$baseUtcOffset();
                if (realmGet$baseUtcOffset != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.baseUtcOffsetColKey, rowKey, realmGet$baseUtcOffset, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.baseUtcOffsetColKey, rowKey, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged TimeZone from a managed one and returns null past maxDepth or for null
     * input. The cache is keyed by the managed object: a first visit creates and registers a new
     * instance. A later visit at the same or a greater depth reuses it, while a visit at a smaller
     * depth refills the same instance and lowers minDepth. For example, an object first met at
     * depth 2 and then at depth 1 is refilled once and its minDepth becomes 1.
     */
    public static TimeZone createDetachedCopy(TimeZone realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        TimeZone unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new TimeZone();
            // Registering before the fields are filled means any nested return to this object
            // within the same copy finds the cached instance.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (TimeZone) cachedObject.object;
            }
            unmanagedObject = (TimeZone) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_rentetia_tec_model_db_TimeZoneRealmProxyInterface unmanagedCopy = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) unmanagedObject;
        com_rentetia_tec_model_db_TimeZoneRealmProxyInterface realmSource = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) realmObject;
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();

        // Deep copy of displayName
        unmanagedCopy.realmSet$displayName(realmSource.realmGet$displayName());

        // Deep copy of standardName
        unmanagedCopy.realmSet$standardName(realmSource.realmGet$standardName());

        // Deep copy of baseUtcOffset
        unmanagedCopy.realmSet$baseUtcOffset(realmSource.realmGet$baseUtcOffset());

        return unmanagedObject;
    }

    /**
     * Overwrites every column of the existing row realmObject with the values of newObject in one
     * updateExistingTopLevelObject call. The key written is the one the row was found by, so it
     * matches. The managed object is returned, not the source.
     */
    static TimeZone update(Realm realm, TimeZoneColumnInfo columnInfo, TimeZone realmObject, TimeZone newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_rentetia_tec_model_db_TimeZoneRealmProxyInterface realmObjectTarget = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) realmObject;
        com_rentetia_tec_model_db_TimeZoneRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_TimeZoneRealmProxyInterface) newObject;
        Table table = realm.getTable(TimeZone.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.displayNameColKey, realmObjectSource.realmGet$displayName());
        builder.addString(columnInfo.standardNameColKey, realmObjectSource.realmGet$standardName());
        builder.addString(columnInfo.baseUtcOffsetColKey, realmObjectSource.realmGet$baseUtcOffset());
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    public String toString() {
        // A deleted object or closed realm yields the fixed text instead of throwing from the
        // getters below.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as TimeZone =
        // proxy[{displayName:A},{standardName:null},{baseUtcOffset:C}], printing null fields as
        // the word null.
        StringBuilder stringBuilder = new StringBuilder("TimeZone = proxy[");
        stringBuilder.append("{displayName:");
        stringBuilder.append(realmGet$displayName() != null ? realmGet$displayName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{standardName:");
        stringBuilder.append(realmGet$standardName() != null ? realmGet$standardName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{baseUtcOffset:");
        stringBuilder.append(realmGet$baseUtcOffset() != null ? realmGet$baseUtcOffset() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash combines realm path, table name and object key with the usual 17/31 scheme.
        // Proxies that equals treats as equal share these three values and thus the same hash;
        // version and frozen state are left out, which keeps that agreement.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit object key into an int by XOR of its high and low halves, the same
        // mixing Long.hashCode uses.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal only when they point at the same row in the same realm state: same
        // path, same frozen flag, same version, same table and same object key.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        com_rentetia_tec_model_db_TimeZoneRealmProxy aTimeZone = (com_rentetia_tec_model_db_TimeZoneRealmProxy)o;

        BaseRealm realm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = aTimeZone.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
        // A live proxy and a frozen proxy of the same row compare unequal, as do frozen proxies
        // taken at different versions.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
          return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTimeZone.proxyState.getRow$realm().getTable().getName();
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

        if (proxyState.getRow$realm().getObjectKey() != aTimeZone.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    public static String getSimpleClassName() {
        // Returns the schema class name, the same string used for the schema info and for
        // INTERNAL_CLASS_NAME below.
        return "TimeZone";
    }

    public static final class ClassNameHelper {
        /**
         * Must match the class name given to OsObjectSchemaInfo.Builder and to the column lookup
         * in TimeZoneColumnInfo, or the table and its columns are not found.
         */
        public static final String INTERNAL_CLASS_NAME = "TimeZone";
    }
}
