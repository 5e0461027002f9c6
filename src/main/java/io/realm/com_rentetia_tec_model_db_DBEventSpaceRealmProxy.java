/*
 * Binds the DBEventSpace model to a Realm table. The proxy subclass's getters and setters read and
 * write a database row instead of Java fields. Static helpers build the expected schema, resolve
 * column keys, and move objects into and out of the database. Column keys are resolved once per
 * schema into DBEventSpaceColumnInfo, which every accessor and helper then shares. Objects come in
 * through JSON (a parsed JSONObject or a streaming JsonReader), through copy/copyOrUpdate with an
 * object builder, or through insert/insertOrUpdate, which write native columns directly and return
 * object keys; createDetachedCopy goes the other way and yields an unmanaged copy. Records are
 * matched on the string primary key itemId, and a proxy is usable only once its object context has
 * been injected.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed view of one DBEventSpace row. It extends the model so it can stand in wherever the model
 * is expected. Every accessor here works through proxyState's row and column keys, never through
 * inherited fields.
 */
@SuppressWarnings("all")
public class com_rentetia_tec_model_db_DBEventSpaceRealmProxy extends com.rentetia.tec.model.db.DBEventSpace
    implements RealmObjectProxy, com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface {

    /**
     * Holds the column key of each of the 12 persisted DBEventSpace properties, looked up by name
     * in the table schema. The proxy and all static helpers index rows with these keys, so a
     * persisted property that is missing here, or missing from copy(src, dst), cannot be read or
     * carried over.
     */
    static final class DBEventSpaceColumnInfo extends ColumnInfo {
        long itemIdColKey;
        long centreIdColKey;
        long cityIdColKey;
        long typeColKey;
        long sequenceColKey;
        long levelColKey;
        long capacityColKey;
        long sizeColKey;
        long centreAddressColKey;
        long eventSpaceDescColKey;
        long eventManagerEmailColKey;
        long photoUrlsColKey;

        DBEventSpaceColumnInfo(OsSchemaInfo schemaInfo) {
            // Sizes the base class for exactly the 12 columns registered below; the count matches
            // the number of addColumnDetails calls.
            super(12);
            // Resolves the table schema by its internal class name. Each addColumnDetails call
            // then returns the key for one property, with the Java name and the stored column name
            // given the same.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("DBEventSpace");
            this.itemIdColKey = addColumnDetails("itemId", "itemId", objectSchemaInfo);
            this.centreIdColKey = addColumnDetails("centreId", "centreId", objectSchemaInfo);
            this.cityIdColKey = addColumnDetails("cityId", "cityId", objectSchemaInfo);
            this.typeColKey = addColumnDetails("type", "type", objectSchemaInfo);
            this.sequenceColKey = addColumnDetails("sequence", "sequence", objectSchemaInfo);
            this.levelColKey = addColumnDetails("level", "level", objectSchemaInfo);
            this.capacityColKey = addColumnDetails("capacity", "capacity", objectSchemaInfo);
            this.sizeColKey = addColumnDetails("size", "size", objectSchemaInfo);
            this.centreAddressColKey = addColumnDetails("centreAddress", "centreAddress", objectSchemaInfo);
            this.eventSpaceDescColKey = addColumnDetails("eventSpaceDesc", "eventSpaceDesc", objectSchemaInfo);
            this.eventManagerEmailColKey = addColumnDetails("eventManagerEmail", "eventManagerEmail", objectSchemaInfo);
            this.photoUrlsColKey = addColumnDetails("photoUrls", "photoUrls", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean). The base class takes src's shared state and the requested
         * mutability, then copy(src, this) carries over the 12 keys that only this subclass holds.
         */
        DBEventSpaceColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Returns a new info object with the same keys, differing only in mutability.
            return new DBEventSpaceColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must be DBEventSpaceColumnInfo; any other ColumnInfo makes these
            // casts throw ClassCastException.
            final DBEventSpaceColumnInfo src = (DBEventSpaceColumnInfo) rawSrc;
            final DBEventSpaceColumnInfo dst = (DBEventSpaceColumnInfo) rawDst;
            dst.itemIdColKey = src.itemIdColKey;
            dst.centreIdColKey = src.centreIdColKey;
            dst.cityIdColKey = src.cityIdColKey;
            dst.typeColKey = src.typeColKey;
            dst.sequenceColKey = src.sequenceColKey;
            dst.levelColKey = src.levelColKey;
            dst.capacityColKey = src.capacityColKey;
            dst.sizeColKey = src.sizeColKey;
            dst.centreAddressColKey = src.centreAddressColKey;
            dst.eventSpaceDescColKey = src.eventSpaceDescColKey;
            dst.eventManagerEmailColKey = src.eventManagerEmailColKey;
            dst.photoUrlsColKey = src.photoUrlsColKey;
        }
    }

    private static final String NO_ALIAS = "";
    /**
     * Built once when the class is initialized and handed out by getExpectedObjectSchemaInfo; it
     * is the table layout this proxy's accessors are written against.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys for this proxy's schema. They are taken from the object context in
     * realm$injectObjectContext and are null until then.
     */
    private DBEventSpaceColumnInfo columnInfo;
    /**
     * Carries the Realm, row, default-value flag and excluded fields of this proxy. It is null
     * until realm$injectObjectContext runs, and every accessor dereferences it.
     */
    private ProxyState<com.rentetia.tec.model.db.DBEventSpace> proxyState;
    /**
     * Lazily built wrapper around the photoUrls list column. realmGet$photoUrls reuses it, so
     * repeated calls return the same RealmList instance.
     */
    private RealmList<String> photoUrlsRealmList;

    com_rentetia_tec_model_db_DBEventSpaceRealmProxy() {
        // proxyState must already be non-null when this body runs, so the object context has to be
        // injected before construction. The creation sites in this class fill
        // BaseRealm.objectContext right before calling new. Finishing construction switches every
        // setter from default-value handling to checked row writes.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Injection happens once; a later call keeps the existing state instead of rebinding to
        // whatever context is current.
        if (this.proxyState != null) {
            return;
        }
        // Reads the thread-local context that callers such as newProxyInstance fill in just before
        // construction and clear afterwards. Without it there is no row or column info to bind
        // this proxy to.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (DBEventSpaceColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.rentetia.tec.model.db.DBEventSpace>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$itemId() {
        // checkIfValid throws when the Realm can no longer be used, before any row access, so a
        // stale proxy fails here rather than inside native code.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.itemIdColKey);
    }

    @Override
    public void realmSet$itemId(String value) {
        // While the object is under construction, the primary key belongs to the creation call
        // that made the row. Any value assigned during construction is dropped silently.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // After construction the key is fixed. The validity check runs first, so a Realm that can
        // no longer be used reports that error; otherwise every call throws RealmException.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'itemId' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$centreId() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a long and the cast narrows it back to int, matching the setter, which
        // only writes int values.
        return (int) proxyState.getRow$realm().getLong(columnInfo.centreIdColKey);
    }

    @Override
    public void realmSet$centreId(int value) {
        // A value assigned during construction is stored only if the creator asked for default
        // values, as createObjectInternal does with true. The trailing true marks the write as a
        // default value rather than a normal one.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.centreIdColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Outside construction the value goes straight to the row once the validity check has
        // passed.
        proxyState.getRow$realm().setLong(columnInfo.centreIdColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$cityId() {
        proxyState.getRealm$realm().checkIfValid();
        // Read the same way as centreId: the stored long is narrowed to int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.cityIdColKey);
    }

    @Override
    public void realmSet$cityId(int value) {
        // Same construction rule as centreId: a value is stored only when defaults are accepted,
        // and it is flagged as a default.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.cityIdColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.cityIdColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$type() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeColKey);
    }

    @Override
    public void realmSet$type(String value) {
        // type is nullable, so null is written as a null cell both during construction and
        // afterwards; it is never turned into an empty string.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.typeColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.typeColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // After construction the null check picks setNull or setString, because setString is not
        // used for null values here.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.typeColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer realmGet$sequence() {
        proxyState.getRealm$realm().checkIfValid();
        // Returns null rather than zero for a null cell, so callers can tell an unset sequence
        // from 0.
        if (proxyState.getRow$realm().isNull(columnInfo.sequenceColKey)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.sequenceColKey);
    }

    @Override
    public void realmSet$sequence(Integer value) {
        // A boxed Integer: null clears the cell, and any other value is unboxed and stored in the
        // long column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sequenceColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setLong(columnInfo.sequenceColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sequenceColKey);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.sequenceColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer realmGet$level() {
        proxyState.getRealm$realm().checkIfValid();
        // Same null-aware read as sequence: a null cell yields null, and otherwise the long is
        // narrowed to int.
        if (proxyState.getRow$realm().isNull(columnInfo.levelColKey)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.levelColKey);
    }

    @Override
    public void realmSet$level(Integer value) {
        // Mirrors realmSet$sequence: during construction a null or a number is written only when
        // defaults are accepted.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.levelColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setLong(columnInfo.levelColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.levelColKey);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.levelColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$capacity() {
        proxyState.getRealm$realm().checkIfValid();
        // capacity is a nullable string column and is returned exactly as stored, with no numeric
        // conversion.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.capacityColKey);
    }

    @Override
    public void realmSet$capacity(String value) {
        // The same string-setter pattern as type applies to capacity, size, centreAddress,
        // eventSpaceDesc and eventManagerEmail: null becomes a null cell, and construction-time
        // values need acceptDefaultValue.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.capacityColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.capacityColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.capacityColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.capacityColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$size() {
        proxyState.getRealm$realm().checkIfValid();
        // size is stored as text, so any unit or format inside the string is kept as given.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.sizeColKey);
    }

    @Override
    public void realmSet$size(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.sizeColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.sizeColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sizeColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.sizeColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$centreAddress() {
        proxyState.getRealm$realm().checkIfValid();
        // Returns null when no address was stored, because the column is nullable.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.centreAddressColKey);
    }

    @Override
    public void realmSet$centreAddress(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.centreAddressColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.centreAddressColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.centreAddressColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.centreAddressColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$eventSpaceDesc() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.eventSpaceDescColKey);
    }

    @Override
    public void realmSet$eventSpaceDesc(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.eventSpaceDescColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.eventSpaceDescColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.eventSpaceDescColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.eventSpaceDescColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$eventManagerEmail() {
        proxyState.getRealm$realm().checkIfValid();
        // Read as plain text; no format check is applied to the stored value in either direction.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.eventManagerEmailColKey);
    }

    @Override
    public void realmSet$eventManagerEmail(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.eventManagerEmailColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.eventManagerEmailColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.eventManagerEmailColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.eventManagerEmailColKey, value);
    }

    @Override
    public RealmList<String> realmGet$photoUrls() {
        // The validity check runs on every call, including calls that return the cached list.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (photoUrlsRealmList != null) {
            return photoUrlsRealmList;
        } else {
            // The first access wraps the native string list. The RealmList stays bound to this
            // row, so later reads see changes to the list without being rebuilt.
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.photoUrlsColKey, RealmFieldType.STRING_LIST);
            photoUrlsRealmList = new RealmList<java.lang.String>(java.lang.String.class, osList, proxyState.getRealm$realm());
            return photoUrlsRealmList;
        }
    }

    @Override
    public void realmSet$photoUrls(RealmList<String> value) {
        // During construction the list is left alone when defaults are not accepted. It is also
        // left alone when the creator listed photoUrls as excluded, as
        // createOrUpdateUsingJsonObject does when the JSON fills the list itself. Otherwise a
        // construction-time list is written below like any later assignment.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("photoUrls")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        // The stored list is replaced, never merged: the old contents are removed before anything
        // is appended.
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.photoUrlsColKey, RealmFieldType.STRING_LIST);
        // The elements are copied before removeAll empties the stored list, which value may share.
        List<String> snapshot = (value == null) ? null : new ArrayList<String>(value);
        // The count comes from the copy, so the loop bound is fixed before the stored list is
        // emptied. For a two-element value it is 2, and two entries are appended.
        int objects = (snapshot == null) ? 0 : snapshot.size();
        osList.removeAll();
        // A null value leaves the column as an empty list, not a null one.
        if (value == null) {
            return;
        }
        for (int i = 0; i < objects; i++) {
            java.lang.String linkedObject = snapshot.get(i);
            // Null elements are kept as null entries, so a list such as [a, null] keeps both
            // positions.
            if (linkedObject == null) {
                osList.addNull();
            } else {
                osList.addString(linkedObject);
            }
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Describes the table: internal name DBEventSpace, not embedded, 12 persisted properties
        // and no computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "DBEventSpace", false, 12, 0);
        // The three booleans mark primary key, indexed and required. itemId is the only primary
        // key; centreId and cityId are also required; every other scalar column is nullable, which
        // matches the null handling in their setters.
        builder.addPersistedProperty("", "itemId", RealmFieldType.STRING, true, false, true);
        builder.addPersistedProperty("", "centreId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "cityId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "sequence", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "level", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "capacity", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "size", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "centreAddress", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "eventSpaceDesc", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "eventManagerEmail", RealmFieldType.STRING, false, false, false);
        // photoUrls is a list of strings. The false required flag allows null elements, which the
        // writers store with addNull.
        builder.addPersistedValueListProperty("", "photoUrls", RealmFieldType.STRING_LIST, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static DBEventSpaceColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Builds a fresh set of column keys from the given schema; the constructor looks up each
        // property by name.
        return new DBEventSpaceColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        // The table's internal name, the same string used by the schema builder and the
        // column-info lookup.
        return "DBEventSpace";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "DBEventSpace";
    }

    /**
     * Creates or updates one object from a parsed JSON object and applies only the keys present in
     * it. With update set, a row with the same itemId is reused, and fields missing from the JSON
     * keep their stored values. If there is no such row, or update is false, a new object is
     * created, and a missing itemId key throws IllegalArgumentException. Example: update=true with
     * {"itemId":"a","level":null} on an existing row a clears level and leaves every other column
     * as it was.
     */
    @SuppressWarnings("cast")
    public static com.rentetia.tec.model.db.DBEventSpace createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // Capacity 1, because photoUrls is the only field this method can exclude.
        final List<String> excludeFields = new ArrayList<String>(1);
        com.rentetia.tec.model.db.DBEventSpace obj = null;
        if (update) {
            Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
            DBEventSpaceColumnInfo columnInfo = (DBEventSpaceColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBEventSpace.class);
            long pkColumnKey = columnInfo.itemIdColKey;
            long rowIndex = Table.NO_MATCH;
            // isNull is true for both a missing key and a JSON null, so either case skips the
            // lookup and falls through to creation, where a missing key then throws.
            if (!json.isNull("itemId")) {
                rowIndex = table.findFirstString(pkColumnKey, json.getString("itemId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is filled only for the constructor call. Passing false for defaults
                // keeps construction-time assignments from overwriting the stored row.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBEventSpace.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_rentetia_tec_model_db_DBEventSpaceRealmProxy();
                } finally {
                    // Cleared in finally, so a failed construction does not leave this row bound
                    // in the thread-local context for the next object built on the thread.
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or when no row matched the itemId.
        if (obj == null) {
            // Excluding photoUrls stops realmSet$photoUrls from writing a construction-time list
            // during creation, since the JSON list is applied at the end.
            if (json.has("photoUrls")) {
                excludeFields.add("photoUrls");
            }
            if (json.has("itemId")) {
                // An explicit null itemId creates the object with a null primary key. The true
                // argument lets construction-time values be stored for fields the JSON leaves out.
                if (json.isNull("itemId")) {
                    obj = (io.realm.com_rentetia_tec_model_db_DBEventSpaceRealmProxy) realm.createObjectInternal(com.rentetia.tec.model.db.DBEventSpace.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_rentetia_tec_model_db_DBEventSpaceRealmProxy) realm.createObjectInternal(com.rentetia.tec.model.db.DBEventSpace.class, json.getString("itemId"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'itemId'.");
            }
        }
        // From here the reused proxy and the new proxy are filled by the same setters. These now
        // run outside construction and write straight to the row.
        com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface objProxy = (com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) obj;
        if (json.has("centreId")) {
            // centreId and cityId are int columns: an explicit JSON null throws, while an absent
            // key leaves the stored value untouched.
            if (json.isNull("centreId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'centreId' to null.");
            } else {
                // getInt throws JSONException when the value cannot be read as a number, leaving
                // the remaining fields unapplied.
                objProxy.realmSet$centreId((int) json.getInt("centreId"));
            }
        }
        if (json.has("cityId")) {
            if (json.isNull("cityId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'cityId' to null.");
            } else {
                objProxy.realmSet$cityId((int) json.getInt("cityId"));
            }
        }
        if (json.has("type")) {
            if (json.isNull("type")) {
                // A JSON null clears the nullable column; the string setters store a null cell,
                // not the text null.
                objProxy.realmSet$type(null);
            } else {
                objProxy.realmSet$type((String) json.getString("type"));
            }
        }
        if (json.has("sequence")) {
            if (json.isNull("sequence")) {
                objProxy.realmSet$sequence(null);
            } else {
                objProxy.realmSet$sequence((int) json.getInt("sequence"));
            }
        }
        if (json.has("level")) {
            if (json.isNull("level")) {
                objProxy.realmSet$level(null);
            } else {
                objProxy.realmSet$level((int) json.getInt("level"));
            }
        }
        if (json.has("capacity")) {
            if (json.isNull("capacity")) {
                objProxy.realmSet$capacity(null);
            } else {
                objProxy.realmSet$capacity((String) json.getString("capacity"));
            }
        }
        if (json.has("size")) {
            if (json.isNull("size")) {
                objProxy.realmSet$size(null);
            } else {
                objProxy.realmSet$size((String) json.getString("size"));
            }
        }
        if (json.has("centreAddress")) {
            if (json.isNull("centreAddress")) {
                objProxy.realmSet$centreAddress(null);
            } else {
                objProxy.realmSet$centreAddress((String) json.getString("centreAddress"));
            }
        }
        if (json.has("eventSpaceDesc")) {
            if (json.isNull("eventSpaceDesc")) {
                objProxy.realmSet$eventSpaceDesc(null);
            } else {
                objProxy.realmSet$eventSpaceDesc((String) json.getString("eventSpaceDesc"));
            }
        }
        if (json.has("eventManagerEmail")) {
            if (json.isNull("eventManagerEmail")) {
                objProxy.realmSet$eventManagerEmail(null);
            } else {
                objProxy.realmSet$eventManagerEmail((String) json.getString("eventManagerEmail"));
            }
        }
        // photoUrls is applied last, through this proxy's live list, by ProxyUtils using the same
        // update flag.
        ProxyUtils.setRealmListWithJsonObject(realm, objProxy.realmGet$photoUrls(), json, "photoUrls", update);
        return obj;
    }

    /**
     * Streams one JSON object into an unmanaged DBEventSpace, then passes it to
     * copyToRealmOrUpdate, so a row with the same itemId is updated rather than duplicated. Keys
     * may come in any order, and unknown keys are skipped. Nothing touches the Realm until the
     * whole object has been read.
     */
    @SuppressWarnings("cast")
    public static com.rentetia.tec.model.db.DBEventSpace createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // Set when the itemId key is seen, even with a null value; only a stream with no itemId
        // key at all is rejected.
        boolean jsonHasPrimaryKey = false;
        final com.rentetia.tec.model.db.DBEventSpace obj = new com.rentetia.tec.model.db.DBEventSpace();
        final com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface objProxy = (com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("itemId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$itemId((String) reader.nextString());
                } else {
                    // skipValue consumes the null token so the reader stays positioned on the next
                    // name.
                    reader.skipValue();
                    objProxy.realmSet$itemId(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("centreId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$centreId((int) reader.nextInt());
                } else {
                    // The null token is consumed before throwing. The partly read object is
                    // discarded, and nothing has been written to the Realm yet.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'centreId' to null.");
                }
            } else if (name.equals("cityId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$cityId((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'cityId' to null.");
                }
            } else if (name.equals("type")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$type((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$type(null);
                }
            } else if (name.equals("sequence")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt fails for values that are not integers, which ends the read with an
                    // exception from the reader.
                    objProxy.realmSet$sequence((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sequence(null);
                }
            } else if (name.equals("level")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$level((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$level(null);
                }
            } else if (name.equals("capacity")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$capacity((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$capacity(null);
                }
            } else if (name.equals("size")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$size((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$size(null);
                }
            } else if (name.equals("centreAddress")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$centreAddress((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$centreAddress(null);
                }
            } else if (name.equals("eventSpaceDesc")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$eventSpaceDesc((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$eventSpaceDesc(null);
                }
            } else if (name.equals("eventManagerEmail")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$eventManagerEmail((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$eventManagerEmail(null);
                }
            } else if (name.equals("photoUrls")) {
                // The whole JSON array is read by ProxyUtils and passed to the setter as one new
                // list.
                objProxy.realmSet$photoUrls(ProxyUtils.createRealmListWithJsonStream(String.class, reader));
            } else {
                // Unknown keys are consumed and ignored rather than rejected, so extra fields in
                // the input do no harm.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object has been consumed, so the reader is already past the
        // closing brace even when this throws.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'itemId'.");
        }
        // Update is requested here, so the result is the managed object, whether it is newly
        // created or an existing row with the same itemId.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Wraps an existing row in a new proxy. The context is filled only for the constructor and
     * cleared right after. No fields are excluded, and defaults are off, so the row's stored
     * values stay as they are.
     */
    static com_rentetia_tec_model_db_DBEventSpaceRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBEventSpace.class), false, Collections.<String>emptyList());
        io.realm.com_rentetia_tec_model_db_DBEventSpaceRealmProxy obj = new io.realm.com_rentetia_tec_model_db_DBEventSpaceRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns the managed object for a DBEventSpace, either by copying it into this Realm or by
     * updating the row that shares its itemId. The cache maps each source object to its managed
     * counterpart, so an object met twice in one operation yields a single row.
     */
    public static com.rentetia.tec.model.db.DBEventSpace copyOrUpdate(Realm realm, DBEventSpaceColumnInfo columnInfo, com.rentetia.tec.model.db.DBEventSpace object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A live managed object from another thread is rejected, and one already in a Realm at the
        // same path is returned unchanged. Frozen and unmanaged objects skip this block and go
        // through the copy or update path.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // The same path means the object already lives in this Realm file, so no copy is
                // made.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A hit means this source object was already handled earlier in the same operation.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.rentetia.tec.model.db.DBEventSpace) cachedRealmObject;
        }
        com.rentetia.tec.model.db.DBEventSpace realmObject = null;
        // canUpdate drops to false when no row matches itemId, and the object is then copied as a
        // new row.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
            long pkColumnKey = columnInfo.itemIdColKey;
            String value = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$itemId();
            long rowIndex = table.findFirstString(pkColumnKey, value);
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_rentetia_tec_model_db_DBEventSpaceRealmProxy();
                    // Cached before update runs, so any later reference to the same source object
                    // reuses this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // update writes the source's values over the found row; copy creates a new row instead.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from all of newObject's values in one builder pass and returns its proxy.
     * If newObject is already in the cache, the cached proxy is returned and nothing is written.
     */
    public static com.rentetia.tec.model.db.DBEventSpace copy(Realm realm, DBEventSpaceColumnInfo columnInfo, com.rentetia.tec.model.db.DBEventSpace newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.rentetia.tec.model.db.DBEventSpace) cachedRealmObject;
        }
        com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface newObjectProxy = (com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) newObject;
        Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
        // The flags go to the builder unchanged. Values are only staged until createNewObject, so
        // a failure while reading the source writes nothing.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.itemIdColKey, newObjectProxy.realmGet$itemId());
        builder.addInteger(columnInfo.centreIdColKey, newObjectProxy.realmGet$centreId());
        builder.addInteger(columnInfo.cityIdColKey, newObjectProxy.realmGet$cityId());
        builder.addString(columnInfo.typeColKey, newObjectProxy.realmGet$type());
        builder.addInteger(columnInfo.sequenceColKey, newObjectProxy.realmGet$sequence());
        builder.addInteger(columnInfo.levelColKey, newObjectProxy.realmGet$level());
        builder.addString(columnInfo.capacityColKey, newObjectProxy.realmGet$capacity());
        builder.addString(columnInfo.sizeColKey, newObjectProxy.realmGet$size());
        builder.addString(columnInfo.centreAddressColKey, newObjectProxy.realmGet$centreAddress());
        builder.addString(columnInfo.eventSpaceDescColKey, newObjectProxy.realmGet$eventSpaceDesc());
        builder.addString(columnInfo.eventManagerEmailColKey, newObjectProxy.realmGet$eventManagerEmail());
        // The whole photoUrls list is staged, null elements included.
        builder.addStringList(columnInfo.photoUrlsColKey, newObjectProxy.realmGet$photoUrls());

        // Create the underlying object and cache it
        Row row = builder.createNewObject();
        // The proxy is built over the row the builder just created, so reads through it return the
        // values staged above.
        io.realm.com_rentetia_tec_model_db_DBEventSpaceRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Cached by the source object, so later references within the same operation reuse this
        // row.
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes one object into a new row through native table calls, without building a proxy, and
     * returns the object key. A managed object already in a Realm at this path just returns its
     * own key. An itemId that already has a row throws a duplicate primary key error.
     */
    public static long insert(Realm realm, com.rentetia.tec.model.db.DBEventSpace object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objectProxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
        long tableNativePtr = table.getNativePtr();
        DBEventSpaceColumnInfo columnInfo = (DBEventSpaceColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBEventSpace.class);
        long pkColumnKey = columnInfo.itemIdColKey;
        String primaryKeyValue = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$itemId();
        long rowIndex = Table.NO_MATCH;
        // A null itemId skips the lookup and goes straight to creating a row with a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            // insert never overwrites: a matching row ends the call with a duplicate primary key
            // exception.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before the columns are written, mapping the source object to its new row key.
        cache.put(object, rowIndex);
        // The final false writes a normal value rather than a default.
        Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$cityId(), false);
        String realmGet$type = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$type();
        // Null values in nullable columns are not written, so the new row keeps whatever value it
        // was created with for that column.
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeColKey, rowIndex, realmGet$type, false);
        }
        Integer realmGet$sequence = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$sequence();
        if (realmGet$sequence != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.sequenceColKey, rowIndex, realmGet$sequence, false);
        }
        Integer realmGet$level = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$level();
        if (realmGet$level != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.levelColKey, rowIndex, realmGet$level, false);
        }
        String realmGet$capacity = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$capacity();
        if (realmGet$capacity != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.capacityColKey, rowIndex, realmGet$capacity, false);
        }
        String realmGet$size = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$size();
        if (realmGet$size != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sizeColKey, rowIndex, realmGet$size, false);
        }
        String realmGet$centreAddress = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreAddress();
        if (realmGet$centreAddress != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreAddressColKey, rowIndex, realmGet$centreAddress, false);
        }
        String realmGet$eventSpaceDesc = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventSpaceDesc();
        if (realmGet$eventSpaceDesc != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.eventSpaceDescColKey, rowIndex, realmGet$eventSpaceDesc, false);
        }
        String realmGet$eventManagerEmail = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventManagerEmail();
        if (realmGet$eventManagerEmail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.eventManagerEmailColKey, rowIndex, realmGet$eventManagerEmail, false);
        }
        RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$photoUrls();
        // A null list leaves the new row's list empty; otherwise elements are appended in order,
        // nulls included.
        if (photoUrlsList != null) {
            OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
            for (java.lang.String photoUrlsItem : photoUrlsList) {
                if (photoUrlsItem == null) {
                    photoUrlsOsList.addNull();
                } else {
                    photoUrlsOsList.addString(photoUrlsItem);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert: the table, native pointer and column keys are looked up once for the
     * whole iterator. Objects already in the cache are skipped. Managed objects already in this
     * Realm are only recorded by their key. Each remaining object gets a new row, or a duplicate
     * primary key error if its itemId already has one.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
        long tableNativePtr = table.getNativePtr();
        DBEventSpaceColumnInfo columnInfo = (DBEventSpaceColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBEventSpace.class);
        long pkColumnKey = columnInfo.itemIdColKey;
        com.rentetia.tec.model.db.DBEventSpace object = null;
        while (objects.hasNext()) {
            object = (com.rentetia.tec.model.db.DBEventSpace) objects.next();
            // Skips objects handled earlier in the same batch, so passing one object twice writes
            // it once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                    if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A managed object from this Realm file is not rewritten; only its
                        // existing key is recorded.
                        cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                String primaryKeyValue = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$itemId();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                } else {
                    // As in single insert, the error stops the loop at this object, and later
                    // objects in the iterator are not processed.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$cityId(), false);
                String realmGet$type = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeColKey, rowIndex, realmGet$type, false);
                }
                Integer realmGet$sequence = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$sequence();
                if (realmGet$sequence != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.sequenceColKey, rowIndex, realmGet$sequence, false);
                }
                Integer realmGet$level = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$level();
                if (realmGet$level != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.levelColKey, rowIndex, realmGet$level, false);
                }
                String realmGet$capacity = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$capacity();
                if (realmGet$capacity != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.capacityColKey, rowIndex, realmGet$capacity, false);
                }
                String realmGet$size = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$size();
                if (realmGet$size != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sizeColKey, rowIndex, realmGet$size, false);
                }
                String realmGet$centreAddress = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreAddress();
                if (realmGet$centreAddress != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreAddressColKey, rowIndex, realmGet$centreAddress, false);
                }
                String realmGet$eventSpaceDesc = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventSpaceDesc();
                if (realmGet$eventSpaceDesc != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.eventSpaceDescColKey, rowIndex, realmGet$eventSpaceDesc, false);
                }
                String realmGet$eventManagerEmail = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventManagerEmail();
                if (realmGet$eventManagerEmail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.eventManagerEmailColKey, rowIndex, realmGet$eventManagerEmail, false);
                }
                RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$photoUrls();
                if (photoUrlsList != null) {
                    OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
                    for (java.lang.String photoUrlsItem : photoUrlsList) {
                        if (photoUrlsItem == null) {
                            photoUrlsOsList.addNull();
                        } else {
                            photoUrlsOsList.addString(photoUrlsItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Upserts one object: the row with the same itemId is reused, or created if none exists, and
     * every column is then overwritten with the object's values. Unlike insert, null values are
     * written as nulls, so stale data in a reused row is cleared, and the list is emptied before
     * it is refilled. Example: a row holding level 3, upserted from an object whose level is null,
     * ends with level null.
     */
    public static long insertOrUpdate(Realm realm, com.rentetia.tec.model.db.DBEventSpace object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objectProxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
        long tableNativePtr = table.getNativePtr();
        DBEventSpaceColumnInfo columnInfo = (DBEventSpaceColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBEventSpace.class);
        long pkColumnKey = columnInfo.itemIdColKey;
        String primaryKeyValue = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$itemId();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        // No duplicate check here: a matching row is the row to update.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        // Non-nullable ints are written unconditionally, so a reused row always takes the object's
        // centreId and cityId.
        Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$cityId(), false);
        String realmGet$type = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$type();
        if (realmGet$type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeColKey, rowIndex, realmGet$type, false);
        } else {
            // Writes an explicit null so a value left from the earlier state of the row does not
            // survive.
            Table.nativeSetNull(tableNativePtr, columnInfo.typeColKey, rowIndex, false);
        }
        Integer realmGet$sequence = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$sequence();
        if (realmGet$sequence != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.sequenceColKey, rowIndex, realmGet$sequence, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sequenceColKey, rowIndex, false);
        }
        Integer realmGet$level = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$level();
        if (realmGet$level != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.levelColKey, rowIndex, realmGet$level, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.levelColKey, rowIndex, false);
        }
        String realmGet$capacity = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$capacity();
        if (realmGet$capacity != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.capacityColKey, rowIndex, realmGet$capacity, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.capacityColKey, rowIndex, false);
        }
        String realmGet$size = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$size();
        if (realmGet$size != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sizeColKey, rowIndex, realmGet$size, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sizeColKey, rowIndex, false);
        }
        String realmGet$centreAddress = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreAddress();
        if (realmGet$centreAddress != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreAddressColKey, rowIndex, realmGet$centreAddress, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.centreAddressColKey, rowIndex, false);
        }
        String realmGet$eventSpaceDesc = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventSpaceDesc();
        if (realmGet$eventSpaceDesc != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.eventSpaceDescColKey, rowIndex, realmGet$eventSpaceDesc, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.eventSpaceDescColKey, rowIndex, false);
        }
        String realmGet$eventManagerEmail = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventManagerEmail();
        if (realmGet$eventManagerEmail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.eventManagerEmailColKey, rowIndex, realmGet$eventManagerEmail, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.eventManagerEmailColKey, rowIndex, false);
        }
        // The list column is always cleared first. A null source list leaves it empty; otherwise
        // elements are appended in order.
        OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
        photoUrlsOsList.removeAll();
        RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$photoUrls();
        if (photoUrlsList != null) {
            for (java.lang.String photoUrlsItem : photoUrlsList) {
                if (photoUrlsItem == null) {
                    photoUrlsOsList.addNull();
                } else {
                    photoUrlsOsList.addString(photoUrlsItem);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate with the lookups shared across the batch. Cache hits are
     * skipped, managed objects from this Realm are only recorded, and every other object
     * overwrites or creates the row for its itemId.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
        long tableNativePtr = table.getNativePtr();
        DBEventSpaceColumnInfo columnInfo = (DBEventSpaceColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.DBEventSpace.class);
        long pkColumnKey = columnInfo.itemIdColKey;
        com.rentetia.tec.model.db.DBEventSpace object = null;
        while (objects.hasNext()) {
            object = (com.rentetia.tec.model.db.DBEventSpace) objects.next();
            // Skips objects already handled in this batch, so a repeated object is written once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                    if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                String primaryKeyValue = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$itemId();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    // Created only when no row has this itemId; an existing row is overwritten
                    // column by column below.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$cityId(), false);
                String realmGet$type = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$type();
                if (realmGet$type != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeColKey, rowIndex, realmGet$type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.typeColKey, rowIndex, false);
                }
                Integer realmGet$sequence = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$sequence();
                if (realmGet$sequence != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.sequenceColKey, rowIndex, realmGet$sequence, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sequenceColKey, rowIndex, false);
                }
                Integer realmGet$level = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$level();
                if (realmGet$level != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.levelColKey, rowIndex, realmGet$level, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.levelColKey, rowIndex, false);
                }
                String realmGet$capacity = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$capacity();
                if (realmGet$capacity != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.capacityColKey, rowIndex, realmGet$capacity, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.capacityColKey, rowIndex, false);
                }
                String realmGet$size = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$size();
                if (realmGet$size != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sizeColKey, rowIndex, realmGet$size, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sizeColKey, rowIndex, false);
                }
                String realmGet$centreAddress = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$centreAddress();
                if (realmGet$centreAddress != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreAddressColKey, rowIndex, realmGet$centreAddress, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.centreAddressColKey, rowIndex, false);
                }
                String realmGet$eventSpaceDesc = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventSpaceDesc();
                if (realmGet$eventSpaceDesc != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.eventSpaceDescColKey, rowIndex, realmGet$eventSpaceDesc, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.eventSpaceDescColKey, rowIndex, false);
                }
                String realmGet$eventManagerEmail = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$eventManagerEmail();
                if (realmGet$eventManagerEmail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.eventManagerEmailColKey, rowIndex, realmGet$eventManagerEmail, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.eventManagerEmailColKey, rowIndex, false);
                }
                // Cleared for each object before refilling, so if two objects in the batch share
                // an itemId, the row keeps the list of the later one.
                OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
                photoUrlsOsList.removeAll();
                RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) object).realmGet$photoUrls();
                if (photoUrlsList != null) {
                    for (java.lang.String photoUrlsItem : photoUrlsList) {
                        if (photoUrlsItem == null) {
                            photoUrlsOsList.addNull();
                        } else {
                            photoUrlsOsList.addString(photoUrlsItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Produces an unmanaged DBEventSpace holding a copy of realmObject's values. The depth
     * arguments and the cache bound the walk: a null input, or a depth beyond maxDepth, gives
     * null. Example: currentDepth 2 with maxDepth 1 returns null, while currentDepth 0 with
     * maxDepth 0 copies the object.
     */
    public static com.rentetia.tec.model.db.DBEventSpace createDetachedCopy(com.rentetia.tec.model.db.DBEventSpace realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache keeps one standalone copy per managed object, together with the shallowest
        // depth it was built at.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.rentetia.tec.model.db.DBEventSpace standaloneObject;
        if (cachedObject == null) {
            standaloneObject = new com.rentetia.tec.model.db.DBEventSpace();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        } else {
            // A copy built at the same or a shallower depth is reused as is. A cached copy from
            // depth 2 that is met again at depth 1 is refilled, and its minDepth is lowered to 1.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.rentetia.tec.model.db.DBEventSpace) cachedObject.object;
            }
            standaloneObject = (com.rentetia.tec.model.db.DBEventSpace) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface standaloneObjectProxy = (com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) standaloneObject;
        com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface realmObjectProxy = (com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) realmObject;
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();

        // Values are read from the managed row, and each read checks that its Realm is still
        // usable.
        standaloneObjectProxy.realmSet$itemId(realmObjectProxy.realmGet$itemId());

        standaloneObjectProxy.realmSet$centreId(realmObjectProxy.realmGet$centreId());

        standaloneObjectProxy.realmSet$cityId(realmObjectProxy.realmGet$cityId());

        standaloneObjectProxy.realmSet$type(realmObjectProxy.realmGet$type());

        standaloneObjectProxy.realmSet$sequence(realmObjectProxy.realmGet$sequence());

        standaloneObjectProxy.realmSet$level(realmObjectProxy.realmGet$level());

        standaloneObjectProxy.realmSet$capacity(realmObjectProxy.realmGet$capacity());

        standaloneObjectProxy.realmSet$size(realmObjectProxy.realmGet$size());

        standaloneObjectProxy.realmSet$centreAddress(realmObjectProxy.realmGet$centreAddress());

        standaloneObjectProxy.realmSet$eventSpaceDesc(realmObjectProxy.realmGet$eventSpaceDesc());

        standaloneObjectProxy.realmSet$eventManagerEmail(realmObjectProxy.realmGet$eventManagerEmail());

        // Deep copy of photoUrls
        standaloneObjectProxy.realmSet$photoUrls(new RealmList<java.lang.String>());
        // The standalone object gets its own new list holding the same strings, so it does not
        // depend on the managed row's list afterwards.
        standaloneObjectProxy.realmGet$photoUrls().addAll(realmObjectProxy.realmGet$photoUrls());

        return standaloneObject;
    }

    /**
     * Overwrites realmObject's existing row with every value of newObject in one builder pass,
     * itemId included, and returns realmObject rather than newObject. A null in one of newObject's
     * nullable fields becomes a null in the row.
     */
    static com.rentetia.tec.model.db.DBEventSpace update(Realm realm, DBEventSpaceColumnInfo columnInfo, com.rentetia.tec.model.db.DBEventSpace realmObject, com.rentetia.tec.model.db.DBEventSpace newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface realmObjectProxy = (com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) realmObject;
        com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface newObjectProxy = (com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface) newObject;
        Table table = realm.getTable(com.rentetia.tec.model.db.DBEventSpace.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // itemId is staged with the value copyOrUpdate used to find this row, so the key does not
        // change.
        builder.addString(columnInfo.itemIdColKey, newObjectProxy.realmGet$itemId());
        builder.addInteger(columnInfo.centreIdColKey, newObjectProxy.realmGet$centreId());
        builder.addInteger(columnInfo.cityIdColKey, newObjectProxy.realmGet$cityId());
        builder.addString(columnInfo.typeColKey, newObjectProxy.realmGet$type());
        builder.addInteger(columnInfo.sequenceColKey, newObjectProxy.realmGet$sequence());
        builder.addInteger(columnInfo.levelColKey, newObjectProxy.realmGet$level());
        builder.addString(columnInfo.capacityColKey, newObjectProxy.realmGet$capacity());
        builder.addString(columnInfo.sizeColKey, newObjectProxy.realmGet$size());
        builder.addString(columnInfo.centreAddressColKey, newObjectProxy.realmGet$centreAddress());
        builder.addString(columnInfo.eventSpaceDescColKey, newObjectProxy.realmGet$eventSpaceDesc());
        builder.addString(columnInfo.eventManagerEmailColKey, newObjectProxy.realmGet$eventManagerEmail());
        // The list is staged as a whole, the same way as in copy.
        builder.addStringList(columnInfo.photoUrlsColKey, newObjectProxy.realmGet$photoUrls());
        // Nothing is written before this call; the flags given to the builder govern how the
        // update is applied.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An invalid object returns a fixed string instead of reading columns, which would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as DBEventSpace =
        // proxy[{itemId:a},{centreId:1},...,{photoUrls:RealmList<String>[2]}], with nullable
        // values printed as null when unset.
        StringBuilder stringBuilder = new StringBuilder("DBEventSpace = proxy[");
        stringBuilder.append("{itemId:");
        stringBuilder.append(realmGet$itemId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{centreId:");
        stringBuilder.append(realmGet$centreId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cityId:");
        stringBuilder.append(realmGet$cityId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sequence:");
        stringBuilder.append(realmGet$sequence() != null ? realmGet$sequence() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{level:");
        stringBuilder.append(realmGet$level() != null ? realmGet$level() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{capacity:");
        stringBuilder.append(realmGet$capacity() != null ? realmGet$capacity() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{size:");
        stringBuilder.append(realmGet$size() != null ? realmGet$size() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{centreAddress:");
        stringBuilder.append(realmGet$centreAddress() != null ? realmGet$centreAddress() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventSpaceDesc:");
        stringBuilder.append(realmGet$eventSpaceDesc() != null ? realmGet$eventSpaceDesc() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventManagerEmail:");
        stringBuilder.append(realmGet$eventManagerEmail() != null ? realmGet$eventManagerEmail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{photoUrls:");
        // Only the size of the list is printed, not its elements.
        stringBuilder.append("RealmList<String>[").append(realmGet$photoUrls().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Exposes the Realm and row binding that the static helpers use to recognize managed
        // objects and read their keys.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash is built from the Realm path, table name and object key, the same identity that
        // equals compares, so equal proxies share a hash. The version that equals also checks is
        // left out, which can only make unequal objects collide.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long objectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits. Key 5 contributes 5, while key 4294967297 (high half
        // 1, low half 1) gives 4294967296, which casts to 0.
        result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another proxy of exactly this class can match, so an unmanaged DBEventSpace never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;
        com_rentetia_tec_model_db_DBEventSpaceRealmProxy aDBEventSpace = (com_rentetia_tec_model_db_DBEventSpaceRealmProxy)o;

        BaseRealm otherRealm = aDBEventSpace.proxyState.getRealm$realm();

        BaseRealm realm = proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // Null-tolerant comparison, in which two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // A frozen view and a live view of the same row are different objects, and so are views at
        // different versions.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDBEventSpace.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The last check: within one table the object key identifies the row.
        if (proxyState.getRow$realm().getObjectKey() != aDBEventSpace.proxyState.getRow$realm().getObjectKey()) {
            return false;
        }

        return true;
    }

}
