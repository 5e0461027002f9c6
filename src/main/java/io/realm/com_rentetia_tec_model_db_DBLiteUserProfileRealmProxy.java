/*
 * Backs the user-profile model with a database row, mapping its six properties onto columns of the
 * "DBLiteUserProfile" table, with the string profileId as primary key. DBLiteUserProfileColumnInfo
 * resolves each property to a column key from the schema, and every instance accessor reads or
 * writes the row held in proxyState through those keys. The static helpers bring data in and out:
 * copyOrUpdate chooses between copy and update, the insert and insertOrUpdate paths write straight
 * to the native table, two JSON readers build or update rows, and createDetachedCopy produces an
 * unmanaged snapshot. A proxy may only be constructed while the thread-local object context holds
 * a realm, row and column info, and that context must be cleared afterwards.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.rentetia.tec.model.db.DBLiteUserProfile;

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

/**
 * 用户信息
 */
public class com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy extends com.rentetia.tec.model.db.DBLiteUserProfile
    implements RealmObjectProxy, com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface {

    /**
     * Holds the column key of each persisted property, looked up once per schema so that accessors
     * never resolve columns by name. All six keys are read by the getters and setters, the
     * builders and the native insert calls below.
     */
    static final class DBLiteUserProfileColumnInfo extends ColumnInfo {
        long profileIdColKey;
        long clientIdColKey;
        long centreIdColKey;
        long centreCodeColKey;
        long cityIdColKey;
        long cityCodeColKey;

        /**
         * Resolves every property of the "DBLiteUserProfile" object schema to its column key; the
         * 6 passed to super is the number of columns registered here.
         */
        DBLiteUserProfileColumnInfo(OsSchemaInfo schemaInfo) {
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("DBLiteUserProfile");
            this.profileIdColKey = addColumnDetails("profileId", "profileId", objectSchemaInfo);
            this.clientIdColKey = addColumnDetails("clientId", "clientId", objectSchemaInfo);
            this.centreIdColKey = addColumnDetails("centreId", "centreId", objectSchemaInfo);
            this.centreCodeColKey = addColumnDetails("centreCode", "centreCode", objectSchemaInfo);
            this.cityIdColKey = addColumnDetails("cityId", "cityId", objectSchemaInfo);
            this.cityCodeColKey = addColumnDetails("cityCode", "cityCode", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean); it copies every key from src so that the new
         * instance points at the same columns.
         */
        DBLiteUserProfileColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a fresh instance with the same keys, letting the base class hand out a mutable
         * or immutable snapshot without sharing this object.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new DBLiteUserProfileColumnInfo(this, mutable);
        }

        /**
         * Both arguments must be DBLiteUserProfileColumnInfo, or the casts throw
         * ClassCastException. Adding a property means adding its key both to the constructor and
         * here, or copies will keep a stale key of 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final DBLiteUserProfileColumnInfo src = (DBLiteUserProfileColumnInfo) rawSrc;
            final DBLiteUserProfileColumnInfo dst = (DBLiteUserProfileColumnInfo) rawDst;
            dst.profileIdColKey = src.profileIdColKey;
            dst.clientIdColKey = src.clientIdColKey;
            dst.centreIdColKey = src.centreIdColKey;
            dst.centreCodeColKey = src.centreCodeColKey;
            dst.cityIdColKey = src.cityIdColKey;
            dst.cityCodeColKey = src.cityCodeColKey;
        }
    }

    private static final String NO_ALIAS = "";
    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo returns this same instance on
     * every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Filled together with proxyState by realm$injectObjectContext; every accessor relies on it to
     * find its column.
     */
    private DBLiteUserProfileColumnInfo columnInfo;
    /**
     * Carries the realm, the row and the construction flags; it stays null until
     * realm$injectObjectContext runs.
     */
    private ProxyState<com.rentetia.tec.model.db.DBLiteUserProfile> proxyState;

    /**
     * proxyState must already be non-null when this body runs, or it throws NullPointerException.
     * newProxyInstance and the lookup paths load the thread-local context right before calling new
     * so that realm$injectObjectContext can fill it; marking construction finished is what makes
     * later setters write to the row instead of taking the under-construction branch.
     */
    com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Returns early when already injected, so a repeated call keeps the first realm and row.
     * Otherwise it copies the realm, row, default-value flag and excluded fields out of the
     * thread-local context, which the caller must have set just before this point.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (DBLiteUserProfileColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.rentetia.tec.model.db.DBLiteUserProfile>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$profileId() {
        // Throws if the realm is closed or used from the wrong thread, before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.profileIdColKey);
    }

    @Override
    public void realmSet$profileId(String value) {
        // While the object is being created the key comes from the creation call itself, so an
        // assignment during construction is ignored.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field must be used at the moment.
            return;
        }
        // Outside construction the validity check runs first, so a closed realm reports that
        // error; on a valid realm the call always throws, because the primary key is fixed once
        // the row exists.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'profileId' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$clientId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.clientIdColKey);
    }

    @Override
    public void realmSet$clientId(String value) {
        // During construction a value is written only if the context accepts defaults; otherwise
        // the assignment is dropped. The write goes through the table by object key, since the row
        // accessor is not yet marked as finished.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.clientIdColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.clientIdColKey, row.getObjectKey(), value, true);
            }
            return;
        }
        // Normal path: check the realm, then clear the column for null or store the string.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.clientIdColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.clientIdColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer realmGet$centreId() {
        proxyState.getRealm$realm().checkIfValid();
        // The null check must come first because getLong cannot express a missing value; null is
        // returned as null rather than 0.
        if (proxyState.getRow$realm().isNull(columnInfo.centreIdColKey)) {
            return null;
        }
        // The stored long is narrowed to int, which keeps only the low 32 bits; for example, a
        // stored 70000 comes back unchanged as 70000.
        return (int) proxyState.getRow$realm().getLong(columnInfo.centreIdColKey);
    }

    @Override
    public void realmSet$centreId(Integer value) {
        // Same construction rules as the clientId setter: drop the value unless defaults are
        // accepted, and write null or the long through the table by object key.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.centreIdColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.centreIdColKey, row.getObjectKey(), value, true);
            }
            return;
        }
        // Normal path: the Integer is unboxed with longValue for storage, and null clears the
        // column instead.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.centreIdColKey);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.centreIdColKey, value.longValue());
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$centreCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.centreCodeColKey);
    }

    @Override
    public void realmSet$centreCode(String value) {
        // Mirrors the other nullable string setters: during construction, write through the table
        // only when defaults are accepted.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.centreCodeColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.centreCodeColKey, row.getObjectKey(), value, true);
            }
            return;
        }
        // Outside construction, null clears the centreCode column and any other value replaces it.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.centreCodeColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.centreCodeColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer realmGet$cityId() {
        // Returns null for an empty column rather than 0, so callers can tell a missing city from
        // city 0.
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.cityIdColKey)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.cityIdColKey);
    }

    @Override
    public void realmSet$cityId(Integer value) {
        // During construction the value is written only when defaults are accepted, and it is
        // written by object key through the table.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cityIdColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.cityIdColKey, row.getObjectKey(), value, true);
            }
            return;
        }
        // Normal path: null clears cityId, and any other value is stored widened to long.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cityIdColKey);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.cityIdColKey, value.longValue());
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$cityCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.cityCodeColKey);
    }

    @Override
    public void realmSet$cityCode(String value) {
        // Same construction handling as the other string columns.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.cityCodeColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.cityCodeColKey, row.getObjectKey(), value, true);
            }
            return;
        }
        // Outside construction, null clears cityCode and any other string replaces it.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.cityCodeColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.cityCodeColKey, value);
    }

    /**
     * Describes the table this proxy expects: six persisted properties and no computed ones, all
     * named "DBLiteUserProfile" columns. The names and types here must match
     * DBLiteUserProfileColumnInfo and the accessors, or the column lookups fail.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "DBLiteUserProfile", false, 6, 0);
        // profileId is the only property with the first flag set, which matches its use as the
        // primary key in every lookup below; every other flag is false for all six properties.
        builder.addPersistedProperty("", "profileId", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "clientId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "centreId", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "centreCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "cityId", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "cityCode", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the expected object schema info matching the single per-class schema that's expected
     * to be in the Realm schema.
     *
     * @return the expected {@link OsObjectSchemaInfo}.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        // Returns the instance built when the class loaded, so callers share one schema
        // description.
        return expectedObjectSchemaInfo;
    }

    /**
     * Creates column keys against a concrete schema; the result is what the static helpers later
     * cast back to DBLiteUserProfileColumnInfo.
     */
    public static DBLiteUserProfileColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new DBLiteUserProfileColumnInfo(schemaInfo);
    }

    /**
     * The simple name of the target class excluding any package information.
     *
     * @return the simple name of the target class excluding any package information.
     */
    public static String getSimpleClassName() {
        // Must stay equal to the table name used by the schema builder and ClassNameHelper.
        return "DBLiteUserProfile";
    }

    /**
     * Exposes the same table name as a compile-time constant, for code that needs it without
     * calling a method.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "DBLiteUserProfile";
    }

    /**
     * Turns a JSONObject into a managed row. With update set, a row whose profileId matches is
     * reused; otherwise a new row is created with that key. Only the keys present in the JSON are
     * written, so absent keys leave an existing row's values in place and give a new row its
     * defaults.
     */
    @SuppressWarnings("cast")
    public static com.rentetia.tec.model.db.DBLiteUserProfile createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // No field is excluded, so every setter below takes effect on a newly created object.
        final List<String> excludeFields = Collections.emptyList();
        com.rentetia.tec.model.db.DBLiteUserProfile obj = null;
        if (update) {
            Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
            DBLiteUserProfileColumnInfo columnInfo = (DBLiteUserProfileColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBLiteUserProfile.class);
            long pkColumnKey = columnInfo.profileIdColKey;
            long colKey = Table.NO_MATCH;
            // JSONObject.isNull is true both for an explicit null and for a missing key, so a JSON
            // object without profileId searches for the row whose key is null.
            if (json.isNull("profileId")) {
                colKey = table.findFirstNull(pkColumnKey);
            } else {
                colKey = table.findFirstString(pkColumnKey, json.getString("profileId"));
            }
            // When a row matches, a proxy is wrapped around it; the finally block clears the
            // context even if construction throws, so it never leaks into the next proxy built on
            // this thread.
            if (colKey != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(colKey), realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBLiteUserProfile.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched. Unlike the update lookup, this branch
        // insists that the key is present at all, so {} fails here while {"profileId":null}
        // creates a row keyed by null.
        if (obj == null) {
            if (!json.has("profileId")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'profileId'.");
            }
            if (json.isNull("profileId")) {
                obj = (io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy) realm.createObjectInternal(com.rentetia.tec.model.db.DBLiteUserProfile.class, null, true, excludeFields);
            } else {
                obj = (io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy) realm.createObjectInternal(com.rentetia.tec.model.db.DBLiteUserProfile.class, json.getString("profileId"), true, excludeFields);
            }
        }
        // The setters below go through the proxy interface, so on a managed object each of them
        // writes straight to the row.
        final com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface objProxy = (com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) obj;
        if (json.has("clientId")) {
            if (json.isNull("clientId")) {
                objProxy.realmSet$clientId(null);
            } else {
                objProxy.realmSet$clientId((String) json.getString("clientId"));
            }
        }
        // getInt throws JSONException when the value cannot be read as a number; the (int) cast
        // leaves the result unchanged.
        if (json.has("centreId")) {
            if (json.isNull("centreId")) {
                objProxy.realmSet$centreId(null);
            } else {
                objProxy.realmSet$centreId((int) json.getInt("centreId"));
            }
        }
        if (json.has("centreCode")) {
            if (json.isNull("centreCode")) {
                objProxy.realmSet$centreCode(null);
            } else {
                objProxy.realmSet$centreCode((String) json.getString("centreCode"));
            }
        }
        if (json.has("cityId")) {
            if (json.isNull("cityId")) {
                objProxy.realmSet$cityId(null);
            } else {
                objProxy.realmSet$cityId((int) json.getInt("cityId"));
            }
        }
        if (json.has("cityCode")) {
            if (json.isNull("cityCode")) {
                objProxy.realmSet$cityCode(null);
            } else {
                objProxy.realmSet$cityCode((String) json.getString("cityCode"));
            }
        }
        return obj;
    }

    /**
     * Streams one JSON object into an unmanaged model and then stores it with copyToRealmOrUpdate,
     * so this path always upserts by profileId. The primary key may appear anywhere in the object,
     * but a missing one is reported only after the whole object has been read.
     */
    @SuppressWarnings("cast")
    public static com.rentetia.tec.model.db.DBLiteUserProfile createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The target is a plain unmanaged model, so the setters below fill in-memory fields rather
        // than a row, and setting profileId here is allowed.
        com.rentetia.tec.model.db.DBLiteUserProfile obj = new com.rentetia.tec.model.db.DBLiteUserProfile();
        final com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface objProxy = (com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) obj;
        reader.beginObject();
        boolean jsonHasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("profileId")) {
                // Peeking distinguishes a JSON null from a value; a null token still has to be
                // consumed with skipValue before the next name can be read.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$profileId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$profileId(null);
                }
                // Records that the key was seen, even when its value is null, so
                // {"profileId":null} passes the check below.
                jsonHasPrimaryKey = true;
            } else if (name.equals("clientId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$clientId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$clientId(null);
                }
            } else if (name.equals("centreId")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt throws if the token cannot be read as an int, for example a
                    // fractional number.
                    objProxy.realmSet$centreId((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$centreId(null);
                }
            } else if (name.equals("centreCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$centreCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$centreCode(null);
                }
            } else if (name.equals("cityId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cityId((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$cityId(null);
                }
            } else if (name.equals("cityCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cityCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$cityCode(null);
                }
            } else {
                // Unknown names are skipped along with their whole value, including nested
                // objects, so extra JSON keys are ignored.
                reader.skipValue();
            }
        }
        // endObject must match the beginObject above; the reader is left positioned after this
        // object.
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'profileId'.");
        }
        // Upserts by profileId: an existing row with the same key is overwritten, and otherwise a
        // new row is added.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Wraps an existing row in a proxy by loading the thread-local context, constructing the proxy
     * and then clearing the context. copy relies on it after the builder has created the row.
     */
    static com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBLiteUserProfile.class), false, Collections.<String> emptyList());
        io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy obj = new io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed object for the given model. An unfrozen managed object from this same
     * realm is returned unchanged, and a managed object from a realm on another thread is
     * rejected. With update set and an existing row with the same profileId, that row is
     * overwritten by update; in every other case copy creates a new row.
     */
    public static com.rentetia.tec.model.db.DBLiteUserProfile copyOrUpdate(Realm realm, DBLiteUserProfileColumnInfo columnInfo, com.rentetia.tec.model.db.DBLiteUserProfile object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                // The thread check comes before the path check, so an object from another thread
                // fails even when it belongs to the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
                }
                // Same thread and same file means the object is already managed here, so no copy
                // is made.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to its managed copy, so a model reached twice during
        // one copy produces only one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.rentetia.tec.model.db.DBLiteUserProfile) cachedRealmObject;
        }

        com.rentetia.tec.model.db.DBLiteUserProfile realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
            long pkColumnKey = columnInfo.profileIdColKey;
            String value = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$profileId();
            long objKey = Table.NO_MATCH;
            // A null primary key is looked up as a null entry, since findFirstString needs a
            // value.
            if (value == null) {
                objKey = table.findFirstNull(pkColumnKey);
            } else {
                objKey = table.findFirstString(pkColumnKey, value);
            }
            if (objKey == Table.NO_MATCH) {
                // No row with this key exists, so the code falls back to copy and creates one.
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(objKey), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy();
                    // The proxy is cached before update runs, so a second visit to the same source
                    // object during this copy returns it instead of writing again.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Example: with update set and profileId "p1" already stored, update rewrites that row;
        // with "p1" not yet stored, or with update false, copy inserts a new row.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Builds a new row from every property of newObject and returns a proxy for it, unless this
     * source object was already copied during the same operation, in which case the cached proxy
     * is returned and no row is added.
     */
    public static com.rentetia.tec.model.db.DBLiteUserProfile copy(Realm realm, DBLiteUserProfileColumnInfo columnInfo, com.rentetia.tec.model.db.DBLiteUserProfile newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.rentetia.tec.model.db.DBLiteUserProfile) cachedRealmObject;
        }

        com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) newObject;

        Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.profileIdColKey, realmObjectSource.realmGet$profileId());
        // Every column is added, including nulls, so the new row matches the source exactly.
        builder.addString(columnInfo.clientIdColKey, realmObjectSource.realmGet$clientId());
        builder.addInteger(columnInfo.centreIdColKey, realmObjectSource.realmGet$centreId());
        builder.addString(columnInfo.centreCodeColKey, realmObjectSource.realmGet$centreCode());
        builder.addInteger(columnInfo.cityIdColKey, realmObjectSource.realmGet$cityId());
        builder.addString(columnInfo.cityCodeColKey, realmObjectSource.realmGet$cityCode());

        // Create the underlying object and cache it
        Row row = builder.createNewObject();
        // The row created by the builder is wrapped in a proxy at once; caching it under the
        // source object stops a repeat visit from creating a second row.
        io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes one object through the native table without building a proxy and returns its object
     * key. A key that already exists throws a duplicate-key exception instead of overwriting the
     * row. An unfrozen managed object from this same realm is not written again; its current key
     * is returned.
     */
    public static long insert(Realm realm, com.rentetia.tec.model.db.DBLiteUserProfile object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null && otherRealm.getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBLiteUserProfileColumnInfo columnInfo = (DBLiteUserProfileColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long pkColumnKey = columnInfo.profileIdColKey;
        String primaryKeyValue = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$profileId();
        long objKey = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            objKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
        } else {
            objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        // Creates the row with its primary key already set, so the key column is never left empty.
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            // Reached when a row already holds this profileId; a plain insert must not overwrite
            // it.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The key is cached before the other columns are written, so the caller gets the key of
        // this object even if a later write fails.
        cache.put(object, objKey);
        String realmGet$clientId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$clientId();
        // Null values are skipped: the row was just created, so its columns still hold their
        // initial values and need no clearing.
        if (realmGet$clientId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.clientIdColKey, objKey, realmGet$clientId, false);
        }
        Integer realmGet$centreId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreId();
        if (realmGet$centreId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, objKey, realmGet$centreId, false);
        }
        String realmGet$centreCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreCode();
        if (realmGet$centreCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, objKey, realmGet$centreCode, false);
        }
        Integer realmGet$cityId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityId();
        if (realmGet$cityId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, objKey, realmGet$cityId, false);
        }
        String realmGet$cityCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityCode();
        if (realmGet$cityCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cityCodeColKey, objKey, realmGet$cityCode, false);
        }
        return objKey;
    }

    /**
     * Bulk form of insert: the table, native pointer and column info are looked up once and reused
     * for every object. Objects already in the cache, for example repeats in the same iterator,
     * are skipped, and a duplicate primary key throws partway through the batch.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBLiteUserProfileColumnInfo columnInfo = (DBLiteUserProfileColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long pkColumnKey = columnInfo.profileIdColKey;
        com.rentetia.tec.model.db.DBLiteUserProfile object = null;
        while (objects.hasNext()) {
            object = (com.rentetia.tec.model.db.DBLiteUserProfile) objects.next();
            // Only objects not yet handled are processed, so the same model listed twice produces
            // only one insert attempt.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                    // A managed object of this realm only has its existing key recorded, and the
                    // loop moves on without writing.
                    if (otherRealm != null && otherRealm.getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                String primaryKeyValue = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$profileId();
                long objKey = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    objKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
                } else {
                    objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                // Same rule as single insert: a new key creates the row, and an existing key
                // raises the duplicate-key exception.
                if (objKey == Table.NO_MATCH) {
                    objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, objKey);
                String realmGet$clientId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$clientId();
                // As in single insert, null properties are left unwritten because the row is newly
                // created.
                if (realmGet$clientId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.clientIdColKey, objKey, realmGet$clientId, false);
                }
                Integer realmGet$centreId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreId();
                if (realmGet$centreId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, objKey, realmGet$centreId, false);
                }
                String realmGet$centreCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreCode();
                if (realmGet$centreCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, objKey, realmGet$centreCode, false);
                }
                Integer realmGet$cityId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityId();
                if (realmGet$cityId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, objKey, realmGet$cityId, false);
                }
                String realmGet$cityCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityCode();
                if (realmGet$cityCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cityCodeColKey, objKey, realmGet$cityCode, false);
                }
            }
        }
    }

    /**
     * Upsert counterpart of insert: an existing row with the same profileId is reused instead of
     * being rejected. Every non-key column is then overwritten, nulls included, and the object key
     * is returned.
     */
    public static long insertOrUpdate(Realm realm, com.rentetia.tec.model.db.DBLiteUserProfile object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null && otherRealm.getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBLiteUserProfileColumnInfo columnInfo = (DBLiteUserProfileColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long pkColumnKey = columnInfo.profileIdColKey;
        String primaryKeyValue = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$profileId();
        long objKey = Table.NO_MATCH;
        if (primaryKeyValue == null) {
            objKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
        } else {
            objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        // A row is created only when the key is absent; otherwise the matched row is rewritten in
        // place.
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        cache.put(object, objKey);
        String realmGet$clientId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$clientId();
        // Nulls are written explicitly here because a reused row may still hold old values;
        // skipping them would leave stale data, for example an old clientId after the new object
        // set it to null.
        if (realmGet$clientId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.clientIdColKey, objKey, realmGet$clientId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.clientIdColKey, objKey, false);
        }
        Integer realmGet$centreId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreId();
        if (realmGet$centreId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, objKey, realmGet$centreId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.centreIdColKey, objKey, false);
        }
        String realmGet$centreCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreCode();
        if (realmGet$centreCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, objKey, realmGet$centreCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.centreCodeColKey, objKey, false);
        }
        Integer realmGet$cityId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityId();
        if (realmGet$cityId != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, objKey, realmGet$cityId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cityIdColKey, objKey, false);
        }
        String realmGet$cityCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityCode();
        if (realmGet$cityCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.cityCodeColKey, objKey, realmGet$cityCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.cityCodeColKey, objKey, false);
        }
        return objKey;
    }

    /**
     * Batch upsert: the table, pointer and column info are resolved once, each object not yet
     * cached is either matched by profileId or created, and all of its columns are overwritten,
     * with nulls clearing old values.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long tableNativePtr = table.getNativePtr();
        DBLiteUserProfileColumnInfo columnInfo = (DBLiteUserProfileColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        long pkColumnKey = columnInfo.profileIdColKey;
        com.rentetia.tec.model.db.DBLiteUserProfile object = null;
        while (objects.hasNext()) {
            object = (com.rentetia.tec.model.db.DBLiteUserProfile) objects.next();
            // Skipping objects already in the cache keeps a repeated model from being written
            // twice in one batch.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                    // A managed object of this same realm is recorded by its current key and not
                    // rewritten.
                    if (otherRealm != null && otherRealm.getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                String primaryKeyValue = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$profileId();
                long objKey = Table.NO_MATCH;
                if (primaryKeyValue == null) {
                    objKey = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
                } else {
                    objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                // Unlike the batch insert there is no duplicate error: an existing row is simply
                // taken over.
                if (objKey == Table.NO_MATCH) {
                    objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                }
                cache.put(object, objKey);
                String realmGet$clientId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$clientId();
                // The explicit null writes in this block clear old values on a reused row, exactly
                // as in the single-object upsert.
                if (realmGet$clientId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.clientIdColKey, objKey, realmGet$clientId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.clientIdColKey, objKey, false);
                }
                Integer realmGet$centreId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreId();
                if (realmGet$centreId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, objKey, realmGet$centreId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.centreIdColKey, objKey, false);
                }
                String realmGet$centreCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$centreCode();
                if (realmGet$centreCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, objKey, realmGet$centreCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.centreCodeColKey, objKey, false);
                }
                Integer realmGet$cityId = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityId();
                if (realmGet$cityId != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, objKey, realmGet$cityId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cityIdColKey, objKey, false);
                }
                String realmGet$cityCode = ((com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) object).realmGet$cityCode();
                if (realmGet$cityCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.cityCodeColKey, objKey, realmGet$cityCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.cityCodeColKey, objKey, false);
                }
            }
        }
    }

    /**
     * Produces an unmanaged copy of a managed profile. A null source, or one deeper than maxDepth,
     * yields null. The cache keeps one copy per source object along with the shallowest depth at
     * which it was reached.
     */
    public static com.rentetia.tec.model.db.DBLiteUserProfile createDetachedCopy(com.rentetia.tec.model.db.DBLiteUserProfile realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.rentetia.tec.model.db.DBLiteUserProfile unmanagedObject;
        // With a cached copy first seen at depth 2, a visit at depth 3 reuses it unchanged, while
        // a visit at depth 1 refills the same copy and lowers minDepth to 1.
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.rentetia.tec.model.db.DBLiteUserProfile) cachedObject.object;
            }
            unmanagedObject = (com.rentetia.tec.model.db.DBLiteUserProfile) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new com.rentetia.tec.model.db.DBLiteUserProfile();
            // The copy is cached before its fields are filled, so a repeated visit to the same
            // source during one call finds it.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface unmanagedCopy = (com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) unmanagedObject;
        com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface realmSource = (com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) realmObject;
        io.realm.Realm realm = ((Realm) ((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm());
        // The primary key can be set here because the copy is an unmanaged model, not a proxy in
        // construction.
        unmanagedCopy.realmSet$profileId(realmSource.realmGet$profileId());
        unmanagedCopy.realmSet$clientId(realmSource.realmGet$clientId());
        unmanagedCopy.realmSet$centreId(realmSource.realmGet$centreId());
        unmanagedCopy.realmSet$centreCode(realmSource.realmGet$centreCode());
        unmanagedCopy.realmSet$cityId(realmSource.realmGet$cityId());
        unmanagedCopy.realmSet$cityCode(realmSource.realmGet$cityCode());
        return unmanagedObject;
    }

    /**
     * Overwrites every column of the already managed realmObject with the values of newObject,
     * through a builder that updates the existing row, and returns realmObject itself. The
     * profileId written is the same key that was used to find the row.
     */
    static com.rentetia.tec.model.db.DBLiteUserProfile update(Realm realm, DBLiteUserProfileColumnInfo columnInfo, com.rentetia.tec.model.db.DBLiteUserProfile realmObject, com.rentetia.tec.model.db.DBLiteUserProfile newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface realmObjectTarget = (com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) realmObject;
        com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface) newObject;
        Table table = realm.getTable(com.rentetia.tec.model.db.DBLiteUserProfile.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.profileIdColKey, realmObjectSource.realmGet$profileId());
        builder.addString(columnInfo.clientIdColKey, realmObjectSource.realmGet$clientId());
        builder.addInteger(columnInfo.centreIdColKey, realmObjectSource.realmGet$centreId());
        builder.addString(columnInfo.centreCodeColKey, realmObjectSource.realmGet$centreCode());
        builder.addInteger(columnInfo.cityIdColKey, realmObjectSource.realmGet$cityId());
        builder.addString(columnInfo.cityCodeColKey, realmObjectSource.realmGet$cityCode());
        // The columns are applied to the existing row rather than a new one, and the flags passed
        // to the builder decide how the write is carried out.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    public String toString() {
        // A deleted object or one in a closed realm is not read at all, because reading its
        // columns would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example output: DBLiteUserProfile =
        // proxy[{profileId:a1},{clientId:null},{centreId:7},{centreCode:null},{cityId:null},{cityCode:null}].
        StringBuilder stringBuilder = new StringBuilder("DBLiteUserProfile = proxy[");
        stringBuilder.append("{profileId:");
        stringBuilder.append(realmGet$profileId() != null ? realmGet$profileId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{clientId:");
        stringBuilder.append(realmGet$clientId() != null ? realmGet$clientId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{centreId:");
        stringBuilder.append(realmGet$centreId() != null ? realmGet$centreId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{centreCode:");
        stringBuilder.append(realmGet$centreCode() != null ? realmGet$centreCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cityId:");
        stringBuilder.append(realmGet$cityId() != null ? realmGet$cityId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cityCode:");
        stringBuilder.append(realmGet$cityCode() != null ? realmGet$cityCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Exposes the proxy state so the static helpers can reach the realm and row of any managed
        // instance.
        return proxyState;
    }

    /**
     * Combines the realm path, table name and object key, the same identity that equals compares,
     * so equal proxies hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits by XOR-ing its high half into its low half; a key of 5
        // contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they share the same class, realm path, frozen state, realm
     * version, table and object key. Property values are never compared, so two rows holding
     * identical data are still unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy aDBLiteUserProfile = (io.realm.com_rentetia_tec_model_db_DBLiteUserProfileRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aDBLiteUserProfile.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
        // A frozen and a live view of the same row are treated as different objects.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Proxies from the same file but at different versions compare unequal, which matters for
        // frozen snapshots taken at different times.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBLiteUserProfile.proxyState.getRow$realm().getTable().getName();
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

        // Object keys identify the row within its table, so matching keys in the same table and
        // realm mean the same row.
        if (proxyState.getRow$realm().getObjectKey() != aDBLiteUserProfile.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }
}
