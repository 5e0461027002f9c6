/*
 * Backs the MeetingRoom model with a Realm table row. Each realmGet$ and realmSet$ method reads or
 * writes one column of the row held in proxyState, using column keys resolved once in
 * MeetingRoomColumnInfo. Static helpers move data between plain MeetingRoom objects, JSON and the
 * table, keyed on the roomCode primary key: copyOrUpdate picks copy (new row) or update (existing
 * row), insert and insertOrUpdate write through native table calls, and createDetachedCopy reads a
 * row back into an unmanaged object. Every place that constructs a proxy first fills the thread's
 * BaseRealm object context and clears it afterwards, because realm$injectObjectContext reads its
 * realm, row and column info from there.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.rentetia.tec.model.db.MeetingRoom;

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
 * Managed counterpart of MeetingRoom. An instance keeps no field values of its own: every accessor
 * goes to the row in proxyState, and each one first calls checkIfValid on the owning Realm so that
 * an invalid Realm raises an error instead of returning data.
 */
public class com_rentetia_tec_model_db_MeetingRoomRealmProxy extends MeetingRoom
    implements RealmObjectProxy, com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface {

    /**
     * Holds the table column keys for the ten MeetingRoom properties, resolved by name from the
     * schema. The accessors and static helpers can then address columns by key, with no name
     * lookup on each read or write.
     */
    static final class MeetingRoomColumnInfo extends ColumnInfo {
        long roomCodeColKey;
        long centreCodeColKey;
        long roomNameColKey;
        long floorColKey;
        long capacityColKey;
        long hasVideoConferenceColKey;
        long amenitiesColKey;
        long photoUrlsColKey;
        long isBookableColKey;
        long isFromNewObsColKey;

        /**
         * Looks up each property in the "MeetingRoom" object schema. The capacity of 10 passed to
         * super matches the ten addColumnDetails calls, and the Java name and the internal column
         * name are the same string for every property.
         */
        MeetingRoomColumnInfo(OsSchemaInfo schemaInfo) {
            super(10);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("MeetingRoom");
            this.roomCodeColKey = addColumnDetails("roomCode", "roomCode", objectSchemaInfo);
            this.centreCodeColKey = addColumnDetails("centreCode", "centreCode", objectSchemaInfo);
            this.roomNameColKey = addColumnDetails("roomName", "roomName", objectSchemaInfo);
            this.floorColKey = addColumnDetails("floor", "floor", objectSchemaInfo);
            this.capacityColKey = addColumnDetails("capacity", "capacity", objectSchemaInfo);
            this.hasVideoConferenceColKey = addColumnDetails("hasVideoConference", "hasVideoConference", objectSchemaInfo);
            this.amenitiesColKey = addColumnDetails("amenities", "amenities", objectSchemaInfo);
            this.photoUrlsColKey = addColumnDetails("photoUrls", "photoUrls", objectSchemaInfo);
            this.isBookableColKey = addColumnDetails("isBookable", "isBookable", objectSchemaInfo);
            this.isFromNewObsColKey = addColumnDetails("isFromNewObs", "isFromNewObs", objectSchemaInfo);
        }

        /**
         * Builds a copy of another column info, with mutable deciding whether the copy may later
         * be overwritten. The key fields are declared in this class, so copy(src, this) fills them
         * after super has run.
         */
        MeetingRoomColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new MeetingRoomColumnInfo(this, mutable);
        }

        /**
         * Copies all ten column keys field by field. Both arguments must be MeetingRoomColumnInfo,
         * or the casts throw ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final MeetingRoomColumnInfo src = (MeetingRoomColumnInfo) rawSrc;
            final MeetingRoomColumnInfo dst = (MeetingRoomColumnInfo) rawDst;
            dst.roomCodeColKey = src.roomCodeColKey;
            dst.centreCodeColKey = src.centreCodeColKey;
            dst.roomNameColKey = src.roomNameColKey;
            dst.floorColKey = src.floorColKey;
            dst.capacityColKey = src.capacityColKey;
            dst.hasVideoConferenceColKey = src.hasVideoConferenceColKey;
            dst.amenitiesColKey = src.amenitiesColKey;
            dst.photoUrlsColKey = src.photoUrlsColKey;
            dst.isBookableColKey = src.isBookableColKey;
            dst.isFromNewObsColKey = src.isFromNewObsColKey;
        }
    }

    /**
     * columnInfo and proxyState are assigned only in realm$injectObjectContext, from the thread's
     * object context; no other method here sets them.
     */
    private MeetingRoomColumnInfo columnInfo;
    private ProxyState<MeetingRoom> proxyState;
    /**
     * Each of these two list fields is created lazily by its getter and then reused, so repeated
     * reads return the same RealmList over the row's string list.
     */
    private RealmList<String> amenitiesRealmList;
    private RealmList<String> photoUrlsRealmList;

    /**
     * proxyState must already be set by realm$injectObjectContext when this body runs, or this
     * call throws NullPointerException; that is why every caller here fills
     * BaseRealm.objectContext before using new. Marking construction finished moves the setters
     * from default-value handling to normal writes.
     */
    com_rentetia_tec_model_db_MeetingRoomRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Runs at most once per instance, because the null check makes any later call return without
     * touching state. It copies the realm, row, column info, accept-default flag and excluded
     * field names from the thread-local context that the caller set just before construction.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MeetingRoomColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<MeetingRoom>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads roomCode from the row. The validity check runs first, so a closed or otherwise invalid
     * Realm reports an error rather than reading the row.
     */
    @SuppressWarnings("cast")
    public String realmGet$roomCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.roomCodeColKey);
    }

    /**
     * roomCode is the primary key and is fixed once the row exists. After construction any call
     * throws RealmException, even one passing the current value, and the Realm is validated first
     * so that an invalid Realm reports that error instead.
     */
    public void realmSet$roomCode(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field was set and schema columnInfo has been initialized by now
            return;
        } else {
            proxyState.getRealm$realm().checkIfValid();

            throw new RealmException("Primary key field 'roomCode' cannot be changed after object was created.");
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$centreCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.centreCodeColKey);
    }

    /**
     * Setter for a non-nullable string. During construction the value is a field default: it is
     * dropped unless the context accepts defaults, and otherwise it is written through the table
     * by the row's object key. After construction it is written through the row. Null throws
     * IllegalArgumentException in both branches, but during construction only when defaults are
     * accepted, because the early return comes first.
     */
    public void realmSet$centreCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'centreCode' to null.");
            }
            row.getTable().setString(columnInfo.centreCodeColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'centreCode' to null.");
            }
            proxyState.getRow$realm().setString(columnInfo.centreCodeColKey, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$roomName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.roomNameColKey);
    }

    /**
     * Follows the same rules as realmSet$centreCode: a default is written during construction only
     * when it is accepted, and null is rejected with IllegalArgumentException.
     */
    public void realmSet$roomName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'roomName' to null.");
            }
            row.getTable().setString(columnInfo.roomNameColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'roomName' to null.");
            }
            proxyState.getRow$realm().setString(columnInfo.roomNameColKey, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$floor() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.floorColKey);
    }

    /**
     * Follows the same rules as realmSet$centreCode for the floor column, including rejecting
     * null.
     */
    public void realmSet$floor(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'floor' to null.");
            }
            row.getTable().setString(columnInfo.floorColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'floor' to null.");
            }
            proxyState.getRow$realm().setString(columnInfo.floorColKey, value);
        }
    }

    /**
     * Capacity is stored in an integer column that is read as long and narrowed to int. Values
     * written by realmSet$capacity start as int, so they come back unchanged.
     */
    public int realmGet$capacity() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.capacityColKey);
    }

    /**
     * Primitive setter, so it has no null case. During construction a default is written only when
     * the context accepts defaults.
     */
    public void realmSet$capacity(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.capacityColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.capacityColKey, value);
        }
    }

    public boolean realmGet$hasVideoConference() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hasVideoConferenceColKey);
    }

    /**
     * Same default handling as realmSet$capacity, for the hasVideoConference column.
     */
    public void realmSet$hasVideoConference(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.hasVideoConferenceColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.hasVideoConferenceColKey, value);
        }
    }

    /**
     * Returns the cached RealmList if there is one. Otherwise it wraps the row's string-list
     * column in a new managed RealmList, caches it and returns it. The list is live, so changes
     * made through it reach the row, and later reads share the same instance.
     */
    public RealmList<String> realmGet$amenities() {
        proxyState.getRealm$realm().checkIfValid();
        if (amenitiesRealmList != null) {
            return amenitiesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.amenitiesColKey, RealmFieldType.STRING_LIST);
            amenitiesRealmList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return amenitiesRealmList;
        }
    }

    /**
     * Replaces the whole list: the row's list is emptied before the new elements are added, so
     * null leaves an empty list rather than a null one, and ["Wifi", null] stores two entries with
     * the second one null. During construction the call is ignored when defaults are not accepted
     * or when amenities is among the excluded fields, so a JSON import can fill the list itself.
     */
    public void realmSet$amenities(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("amenities")) {
                return;
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.amenitiesColKey, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String linkedObject : value) {
            if (linkedObject == null) {
                osList.addNull();
            } else {
                osList.addString(linkedObject);
            }
        }
    }

    /**
     * Same lazy create-and-cache behaviour as realmGet$amenities, for the photoUrls column.
     */
    public RealmList<String> realmGet$photoUrls() {
        proxyState.getRealm$realm().checkIfValid();
        if (photoUrlsRealmList != null) {
            return photoUrlsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.photoUrlsColKey, RealmFieldType.STRING_LIST);
            photoUrlsRealmList = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return photoUrlsRealmList;
        }
    }

    /**
     * Same replace-all behaviour as realmSet$amenities, with photoUrls as the name checked against
     * the excluded fields during construction.
     */
    public void realmSet$photoUrls(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("photoUrls")) {
                return;
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.photoUrlsColKey, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (String linkedObject : value) {
            if (linkedObject == null) {
                osList.addNull();
            } else {
                osList.addString(linkedObject);
            }
        }
    }

    public boolean realmGet$isBookable() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isBookableColKey);
    }

    /**
     * Same default handling as the other primitive setters, for the isBookable column.
     */
    public void realmSet$isBookable(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isBookableColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.isBookableColKey, value);
        }
    }

    /**
     * isFromNewObs is the only nullable single-value column in the schema below. A null cell is
     * therefore reported as null before getBoolean is called, rather than being read as false.
     */
    @SuppressWarnings("cast")
    public Boolean realmGet$isFromNewObs() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.isFromNewObsColKey)) {
            return null;
        }
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isFromNewObsColKey);
    }

    /**
     * Null clears the cell with setNull instead of storing false. The return after each setNull
     * keeps the following boolean write from running with a null Boolean, which would throw when
     * unboxed.
     */
    public void realmSet$isFromNewObs(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.isFromNewObsColKey, row.getObjectKey(), true);
                return ;
            }
            row.getTable().setBoolean(columnInfo.isFromNewObsColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.isFromNewObsColKey);
                return ;
            }
            proxyState.getRow$realm().setBoolean(columnInfo.isFromNewObsColKey, value);
        }
    }

    /**
     * Built once when the class loads and then shared. It describes the ten persisted properties
     * that the Realm file is expected to hold for MeetingRoom.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The trailing 10 and 0 are the counts of persisted and computed properties and must match
        // the add calls below. In each addPersistedProperty the flags after the type are primary
        // key, indexed and required: roomCode is the primary key and isFromNewObs is the only
        // property not required. The two string lists pass false, so their elements may be null.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "MeetingRoom", false, 10, 0);
        builder.addPersistedProperty("", "roomCode", RealmFieldType.STRING, true, false, true);
        builder.addPersistedProperty("", "centreCode", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "roomName", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "floor", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "capacity", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "hasVideoConference", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedValueListProperty("", "amenities", RealmFieldType.STRING_LIST, false);
        builder.addPersistedValueListProperty("", "photoUrls", RealmFieldType.STRING_LIST, false);
        builder.addPersistedProperty("", "isBookable", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "isFromNewObs", RealmFieldType.BOOLEAN, false, false, false);
        return builder.build();
    }

    @SuppressWarnings("cast")
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves fresh column keys against the given schema, for use by the accessors and by the
     * static helpers here.
     */
    public static MeetingRoomColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new MeetingRoomColumnInfo(schemaInfo);
    }

    /**
     * Both this method and ClassNameHelper give the same name that the schema builder and the
     * column lookup use for the table.
     */
    public static String getSimpleClassName() {
        return "MeetingRoom";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "MeetingRoom";
    }

    /**
     * Applies a JSON object to a MeetingRoom row. With update true it first looks for a row whose
     * roomCode equals the JSON value and wraps that row; if none matches, or update is false, it
     * creates a new row keyed by roomCode. Keys absent from the JSON leave the field untouched. An
     * explicit null is passed to the setter for the string fields and isFromNewObs, where only
     * isFromNewObs accepts it, and the three primitive fields throw directly.
     */
    @SuppressWarnings("cast")
    public static MeetingRoom createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // List fields present in the JSON are excluded from the default-value writes made while
        // the row is created. The model's own default list is therefore not stored before
        // ProxyUtils writes the list from the JSON.
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("amenities")) {
            excludeFields.add("amenities");
        }
        if (json.has("photoUrls")) {
            excludeFields.add("photoUrls");
        }
        MeetingRoom obj = null;
        if (update) {
            Table table = realm.getTable(MeetingRoom.class);
            MeetingRoomColumnInfo columnInfo = (MeetingRoomColumnInfo) realm.getSchema().getColumnInfo(MeetingRoom.class);
            long pkColumnKey = columnInfo.roomCodeColKey;
            long rowIndex = Table.NO_MATCH;
            // isNull is also true when the key is absent. A JSON object without roomCode therefore
            // skips the lookup, leaves obj null and reaches the missing-key exception below.
            if (!json.isNull("roomCode")) {
                rowIndex = table.findFirstString(pkColumnKey, json.getString("roomCode"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The matched row is wrapped with defaults off and no excluded fields, so
                // constructing the proxy cannot overwrite stored values. The finally block clears
                // the thread-local context even if construction throws.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(MeetingRoom.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_rentetia_tec_model_db_MeetingRoomRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched. A roomCode that is present but null is
        // passed to createObjectInternal as a null key value. Defaults are accepted here, and the
        // excluded list keeps lists supplied by the JSON out of that step.
        if (obj == null) {
            if (!json.has("roomCode")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'roomCode'.");
            }
            if (json.isNull("roomCode")) {
                obj = (io.realm.com_rentetia_tec_model_db_MeetingRoomRealmProxy) realm.createObjectInternal(MeetingRoom.class, null, true, excludeFields);
            } else {
                obj = (io.realm.com_rentetia_tec_model_db_MeetingRoomRealmProxy) realm.createObjectInternal(MeetingRoom.class, json.getString("roomCode"), true, excludeFields);
            }
        }

        // The fields are set through the interface on a managed proxy, so each setter below writes
        // straight to the row.
        final com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface objProxy = (com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) obj;
        if (json.has("centreCode")) {
            if (json.isNull("centreCode")) {
                objProxy.realmSet$centreCode(null);
            } else {
                objProxy.realmSet$centreCode((String) json.getString("centreCode"));
            }
        }
        if (json.has("roomName")) {
            if (json.isNull("roomName")) {
                objProxy.realmSet$roomName(null);
            } else {
                objProxy.realmSet$roomName((String) json.getString("roomName"));
            }
        }
        if (json.has("floor")) {
            if (json.isNull("floor")) {
                objProxy.realmSet$floor(null);
            } else {
                objProxy.realmSet$floor((String) json.getString("floor"));
            }
        }
        // json.getInt accepts a number or a numeric string and throws JSONException otherwise; a
        // value such as 12.9 is truncated to 12.
        if (json.has("capacity")) {
            if (json.isNull("capacity")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'capacity' to null.");
            } else {
                objProxy.realmSet$capacity((int) json.getInt("capacity"));
            }
        }
        if (json.has("hasVideoConference")) {
            if (json.isNull("hasVideoConference")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hasVideoConference' to null.");
            } else {
                objProxy.realmSet$hasVideoConference((boolean) json.getBoolean("hasVideoConference"));
            }
        }
        // Unlike the scalar fields, the list fields are handed to ProxyUtils without a has check
        // here, together with the key name and the update flag.
        ProxyUtils.setRealmListWithJsonObject(realm, objProxy.realmGet$amenities(), json, "amenities", update);
        ProxyUtils.setRealmListWithJsonObject(realm, objProxy.realmGet$photoUrls(), json, "photoUrls", update);
        if (json.has("isBookable")) {
            if (json.isNull("isBookable")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isBookable' to null.");
            } else {
                objProxy.realmSet$isBookable((boolean) json.getBoolean("isBookable"));
            }
        }
        if (json.has("isFromNewObs")) {
            if (json.isNull("isFromNewObs")) {
                objProxy.realmSet$isFromNewObs(null);
            } else {
                objProxy.realmSet$isFromNewObs((boolean) json.getBoolean("isFromNewObs"));
            }
        }
        return obj;
    }

    /**
     * Builds an unmanaged MeetingRoom from a streamed JSON object, then stores it with
     * copyToRealmOrUpdate, so an existing row with the same roomCode is updated rather than
     * duplicated. The whole object is read before anything is written, so a missing roomCode is
     * detected only after endObject, and nothing is stored in that case.
     */
    @SuppressWarnings("cast")
    public static MeetingRoom createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // obj is a plain MeetingRoom, not a managed proxy, so the setter calls below only change
        // the in-memory object until copyToRealmOrUpdate writes it.
        MeetingRoom obj = new MeetingRoom();
        final com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface objProxy = (com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) obj;
        reader.beginObject();
        boolean jsonHasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("roomCode")) {
                // peek decides between reading the value and consuming a JSON null with skipValue.
                // The null must be consumed so the reader moves on to the next name.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$roomCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$roomCode(null);
                }
                // Set even when the value is null, because the check below only requires that the
                // key appears.
                jsonHasPrimaryKey = true;
            } else if (name.equals("centreCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$centreCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$centreCode(null);
                }
            } else if (name.equals("roomName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$roomName((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$roomName(null);
                }
            } else if (name.equals("floor")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$floor((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$floor(null);
                }
            } else if (name.equals("capacity")) {
                // For non-nullable primitives the null token is consumed before the exception is
                // thrown, so the reader is already past the value when the error propagates.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'capacity' to null.");
                } else {
                    objProxy.realmSet$capacity((int) reader.nextInt());
                }
            } else if (name.equals("hasVideoConference")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hasVideoConference' to null.");
                } else {
                    objProxy.realmSet$hasVideoConference((boolean) reader.nextBoolean());
                }
            } else if (name.equals("amenities")) {
                objProxy.realmSet$amenities(ProxyUtils.createRealmListWithJsonStream(String.class, reader));
            } else if (name.equals("photoUrls")) {
                objProxy.realmSet$photoUrls(ProxyUtils.createRealmListWithJsonStream(String.class, reader));
            } else if (name.equals("isBookable")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isBookable' to null.");
                } else {
                    objProxy.realmSet$isBookable((boolean) reader.nextBoolean());
                }
            } else if (name.equals("isFromNewObs")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$isFromNewObs((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$isFromNewObs(null);
                }
            } else {
                // Unknown keys are skipped whole, including nested objects or arrays, so extra
                // JSON properties are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'roomCode'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Wraps an existing row in a new proxy. The context is cleared as soon as the constructor
     * returns, so the next proxy built on this thread cannot pick up this row. The row must belong
     * to the MeetingRoom table, because MeetingRoom's column info is the one supplied.
     */
    static com_rentetia_tec_model_db_MeetingRoomRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(MeetingRoom.class), false, Collections.<String> emptyList());
        io.realm.com_rentetia_tec_model_db_MeetingRoomRealmProxy obj = new io.realm.com_rentetia_tec_model_db_MeetingRoomRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed MeetingRoom for object. A live proxy from a Realm with the same path is
     * returned as it is, and one from a Realm on another thread is rejected; frozen proxies skip
     * both checks and are copied. With update true, a row whose roomCode matches is overwritten
     * through update; otherwise copy makes a new row.
     */
    @SuppressWarnings("cast")
    public static MeetingRoom copyOrUpdate(Realm realm, MeetingRoomColumnInfo columnInfo, MeetingRoom object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                // The thread check comes before the path check, so a proxy from another thread is
                // rejected even when it lives in the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their results within one operation, so a source that
        // has already been handled returns its earlier result with no further lookup or write.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (MeetingRoom) cachedRealmObject;
        }

        MeetingRoom realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(MeetingRoom.class);
            long pkColumnKey = columnInfo.roomCodeColKey;
            // Looks up the source's roomCode in the primary key column. No match turns the call
            // into a plain copy, even though an update was requested.
            long rowIndex = table.findFirstString(pkColumnKey, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomCode());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The wrapped row is cached before update runs, so later lookups of the same
                    // source in this operation return it.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_rentetia_tec_model_db_MeetingRoomRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from newObject's values. All ten properties, the primary key included, go
     * into one OsObjectBuilder, so the row is created with every value in a single createNewObject
     * call; the caller's import flags are passed to the builder.
     */
    @SuppressWarnings("cast")
    public static MeetingRoom copy(Realm realm, MeetingRoomColumnInfo columnInfo, MeetingRoom newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (MeetingRoom) cachedRealmObject;
        }

        com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) newObject;
        Table table = realm.getTable(MeetingRoom.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.roomCodeColKey, realmObjectSource.realmGet$roomCode());
        builder.addString(columnInfo.centreCodeColKey, realmObjectSource.realmGet$centreCode());
        builder.addString(columnInfo.roomNameColKey, realmObjectSource.realmGet$roomName());
        builder.addString(columnInfo.floorColKey, realmObjectSource.realmGet$floor());
        builder.addInteger(columnInfo.capacityColKey, Integer.valueOf(realmObjectSource.realmGet$capacity()));
        builder.addBoolean(columnInfo.hasVideoConferenceColKey, realmObjectSource.realmGet$hasVideoConference());
        builder.addStringList(columnInfo.amenitiesColKey, realmObjectSource.realmGet$amenities());
        builder.addStringList(columnInfo.photoUrlsColKey, realmObjectSource.realmGet$photoUrls());
        builder.addBoolean(columnInfo.isBookableColKey, realmObjectSource.realmGet$isBookable());
        builder.addBoolean(columnInfo.isFromNewObsColKey, realmObjectSource.realmGet$isFromNewObs());

        // newProxyInstance wraps the created row. The cache entry lets a later copy of the same
        // source return this proxy instead of creating a second row.
        Row row = builder.createNewObject();
        io.realm.com_rentetia_tec_model_db_MeetingRoomRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes object's values straight into the table and returns the row's object key, held in the
     * variable rowIndex. A live proxy already in a Realm with this path is not copied, and its own
     * key is returned. An existing row with the same roomCode makes
     * throwDuplicatePrimaryKeyException throw, so insert never overwrites a row.
     */
    public static long insert(Realm realm, MeetingRoom object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
                }
            }
        }
        Table table = realm.getTable(MeetingRoom.class);
        // The raw native pointer lets the nativeSet calls below write by object key without
        // building Row objects.
        long tableNativePtr = table.getNativePtr();
        MeetingRoomColumnInfo columnInfo = (MeetingRoomColumnInfo) realm.getSchema().getColumnInfo(MeetingRoom.class);
        long pkColumnKey = columnInfo.roomCodeColKey;
        String primaryKeyValue = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomCode();
        long rowIndex = Table.NO_MATCH;
        // A null roomCode skips the search and goes straight to row creation with a null key
        // value.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // createRowWithPrimaryKey returns the new object's key, and all remaining writes use
            // that key.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        cache.put(object, rowIndex);
        // Strings are written only when they are non-null, so a null leaves the new row's value as
        // it was created. insertOrUpdate, by contrast, writes null explicitly.
        String realmGet$centreCode = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$centreCode();
        if (realmGet$centreCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, rowIndex, realmGet$centreCode, false);
        }
        String realmGet$roomName = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomName();
        if (realmGet$roomName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.roomNameColKey, rowIndex, realmGet$roomName, false);
        }
        String realmGet$floor = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$floor();
        if (realmGet$floor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.floorColKey, rowIndex, realmGet$floor, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$capacity(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$hasVideoConference(), false);

        // Elements are appended to the new row's list, with null elements stored as null entries.
        // A null list leaves the column as it was created.
        RealmList<String> amenitiesList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$amenities();
        if (amenitiesList != null) {
            OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
            for (String amenitiesItem : amenitiesList) {
                if (amenitiesItem == null) {
                    amenitiesOsList.addNull();
                } else {
                    amenitiesOsList.addString(amenitiesItem);
                }
            }
        }

        RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$photoUrls();
        if (photoUrlsList != null) {
            OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
            for (String photoUrlsItem : photoUrlsList) {
                if (photoUrlsItem == null) {
                    photoUrlsOsList.addNull();
                } else {
                    photoUrlsOsList.addString(photoUrlsItem);
                }
            }
        }

        Table.nativeSetBoolean(tableNativePtr, columnInfo.isBookableColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isBookable(), false);
        Boolean realmGet$isFromNewObs = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isFromNewObs();
        if (realmGet$isFromNewObs != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isFromNewObsColKey, rowIndex, realmGet$isFromNewObs, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert that shares one table handle and one column info across all objects.
     * Objects already in cache are skipped, so an object repeated in the iterator is inserted
     * once. A live proxy from a Realm with the same path is only recorded in the cache under its
     * existing key.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(MeetingRoom.class);
        long tableNativePtr = table.getNativePtr();
        MeetingRoomColumnInfo columnInfo = (MeetingRoomColumnInfo) realm.getSchema().getColumnInfo(MeetingRoom.class);
        long pkColumnKey = columnInfo.roomCodeColKey;
        MeetingRoom object = null;
        while (objects.hasNext()) {
            object = (MeetingRoom) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                        if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                            cache.put(object, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                            continue;
                        }
                    }
                }
                String primaryKeyValue = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomCode();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                } else {
                    // As in the single insert, a roomCode already in the table throws, which also
                    // stops processing of the remaining objects.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$centreCode = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$centreCode();
                if (realmGet$centreCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, rowIndex, realmGet$centreCode, false);
                }
                String realmGet$roomName = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomName();
                if (realmGet$roomName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.roomNameColKey, rowIndex, realmGet$roomName, false);
                }
                String realmGet$floor = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$floor();
                if (realmGet$floor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.floorColKey, rowIndex, realmGet$floor, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$capacity(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$hasVideoConference(), false);

                RealmList<String> amenitiesList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$amenities();
                if (amenitiesList != null) {
                    OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
                    for (String amenitiesItem : amenitiesList) {
                        if (amenitiesItem == null) {
                            amenitiesOsList.addNull();
                        } else {
                            amenitiesOsList.addString(amenitiesItem);
                        }
                    }
                }

                RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$photoUrls();
                if (photoUrlsList != null) {
                    OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
                    for (String photoUrlsItem : photoUrlsList) {
                        if (photoUrlsItem == null) {
                            photoUrlsOsList.addNull();
                        } else {
                            photoUrlsOsList.addString(photoUrlsItem);
                        }
                    }
                }

                Table.nativeSetBoolean(tableNativePtr, columnInfo.isBookableColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isBookable(), false);
                Boolean realmGet$isFromNewObs = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isFromNewObs();
                if (realmGet$isFromNewObs != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isFromNewObsColKey, rowIndex, realmGet$isFromNewObs, false);
                }
            }
        }
    }

    /**
     * Upsert form of insert: a row with the same roomCode is reused instead of raising a duplicate
     * error, and every column is then overwritten. That includes explicit nulls for centreCode,
     * roomName, floor and isFromNewObs and a full replacement of both lists. For example, a row
     * holding amenities [a, b] and an object with amenities [c] ends with [c].
     */
    public static long insertOrUpdate(Realm realm, MeetingRoom object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
                }
            }
        }
        Table table = realm.getTable(MeetingRoom.class);
        long tableNativePtr = table.getNativePtr();
        MeetingRoomColumnInfo columnInfo = (MeetingRoomColumnInfo) realm.getSchema().getColumnInfo(MeetingRoom.class);
        long pkColumnKey = columnInfo.roomCodeColKey;
        String primaryKeyValue = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomCode();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$centreCode = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$centreCode();
        if (realmGet$centreCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, rowIndex, realmGet$centreCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.centreCodeColKey, rowIndex, false);
        }
        String realmGet$roomName = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomName();
        if (realmGet$roomName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.roomNameColKey, rowIndex, realmGet$roomName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.roomNameColKey, rowIndex, false);
        }
        String realmGet$floor = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$floor();
        if (realmGet$floor != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.floorColKey, rowIndex, realmGet$floor, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.floorColKey, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$capacity(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$hasVideoConference(), false);

        // The list is cleared before filling because a reused row may already hold entries. A null
        // list on the object therefore leaves the column empty.
        OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
        amenitiesOsList.removeAll();
        RealmList<String> amenitiesList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$amenities();
        if (amenitiesList != null) {
            for (String amenitiesItem : amenitiesList) {
                if (amenitiesItem == null) {
                    amenitiesOsList.addNull();
                } else {
                    amenitiesOsList.addString(amenitiesItem);
                }
            }
        }

        OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
        photoUrlsOsList.removeAll();
        RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$photoUrls();
        if (photoUrlsList != null) {
            for (String photoUrlsItem : photoUrlsList) {
                if (photoUrlsItem == null) {
                    photoUrlsOsList.addNull();
                } else {
                    photoUrlsOsList.addString(photoUrlsItem);
                }
            }
        }

        Table.nativeSetBoolean(tableNativePtr, columnInfo.isBookableColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isBookable(), false);
        Boolean realmGet$isFromNewObs = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isFromNewObs();
        if (realmGet$isFromNewObs != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.isFromNewObsColKey, rowIndex, realmGet$isFromNewObs, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.isFromNewObsColKey, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk insertOrUpdate with the same skip rules as the bulk insert. Rows with a matching
     * roomCode are overwritten rather than rejected, so duplicates do not stop the loop.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(MeetingRoom.class);
        long tableNativePtr = table.getNativePtr();
        MeetingRoomColumnInfo columnInfo = (MeetingRoomColumnInfo) realm.getSchema().getColumnInfo(MeetingRoom.class);
        long pkColumnKey = columnInfo.roomCodeColKey;
        MeetingRoom object = null;
        while (objects.hasNext()) {
            object = (MeetingRoom) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                        if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                            cache.put(object, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                            continue;
                        }
                    }
                }
                String primaryKeyValue = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomCode();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                String realmGet$centreCode = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$centreCode();
                if (realmGet$centreCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreCodeColKey, rowIndex, realmGet$centreCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.centreCodeColKey, rowIndex, false);
                }
                String realmGet$roomName = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$roomName();
                if (realmGet$roomName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.roomNameColKey, rowIndex, realmGet$roomName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.roomNameColKey, rowIndex, false);
                }
                String realmGet$floor = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$floor();
                if (realmGet$floor != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.floorColKey, rowIndex, realmGet$floor, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.floorColKey, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$capacity(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$hasVideoConference(), false);

                // Cleared first for the same reason as in the single-object form, since a reused
                // row would otherwise keep its old entries.
                OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
                amenitiesOsList.removeAll();
                RealmList<String> amenitiesList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$amenities();
                if (amenitiesList != null) {
                    for (String amenitiesItem : amenitiesList) {
                        if (amenitiesItem == null) {
                            amenitiesOsList.addNull();
                        } else {
                            amenitiesOsList.addString(amenitiesItem);
                        }
                    }
                }

                OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
                photoUrlsOsList.removeAll();
                RealmList<String> photoUrlsList = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$photoUrls();
                if (photoUrlsList != null) {
                    for (String photoUrlsItem : photoUrlsList) {
                        if (photoUrlsItem == null) {
                            photoUrlsOsList.addNull();
                        } else {
                            photoUrlsOsList.addString(photoUrlsItem);
                        }
                    }
                }

                Table.nativeSetBoolean(tableNativePtr, columnInfo.isBookableColKey, rowIndex, ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isBookable(), false);
                Boolean realmGet$isFromNewObs = ((com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) object).realmGet$isFromNewObs();
                if (realmGet$isFromNewObs != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.isFromNewObsColKey, rowIndex, realmGet$isFromNewObs, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.isFromNewObsColKey, rowIndex, false);
                }
            }
        }
    }

    /**
     * Copies a managed MeetingRoom into a new unmanaged instance. Null input or a depth beyond
     * maxDepth returns null: with maxDepth 0, a call at currentDepth 0 copies and one at depth 1
     * returns null. The cache keeps one unmanaged instance per source. If that source was cached
     * at depth 2 and is now met at depth 1, the same instance is filled again and its minDepth
     * becomes 1.
     */
    public static MeetingRoom createDetachedCopy(MeetingRoom realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        MeetingRoom unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new MeetingRoom();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (MeetingRoom)cachedObject.object;
            }
            unmanagedObject = (MeetingRoom) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface unmanagedCopy = (com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) unmanagedObject;
        com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface realmSource = (com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) realmObject;
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();

        // Deep copy of roomCode
        unmanagedCopy.realmSet$roomCode(realmSource.realmGet$roomCode());

        // Deep copy of centreCode
        unmanagedCopy.realmSet$centreCode(realmSource.realmGet$centreCode());

        // Deep copy of roomName
        unmanagedCopy.realmSet$roomName(realmSource.realmGet$roomName());

        // Deep copy of floor
        unmanagedCopy.realmSet$floor(realmSource.realmGet$floor());

        // Deep copy of capacity
        unmanagedCopy.realmSet$capacity(realmSource.realmGet$capacity());

        // Deep copy of hasVideoConference
        unmanagedCopy.realmSet$hasVideoConference(realmSource.realmGet$hasVideoConference());

        // Deep copy of amenities
        unmanagedCopy.realmSet$amenities(new RealmList<String>());
        // Each list gets a fresh unmanaged RealmList and the strings are copied into it. The
        // detached copy therefore does not share the managed list and stays usable after the Realm
        // closes.
        unmanagedCopy.realmGet$amenities().addAll(realmSource.realmGet$amenities());

        // Deep copy of photoUrls
        unmanagedCopy.realmSet$photoUrls(new RealmList<String>());
        unmanagedCopy.realmGet$photoUrls().addAll(realmSource.realmGet$photoUrls());

        // Deep copy of isBookable
        unmanagedCopy.realmSet$isBookable(realmSource.realmGet$isBookable());

        // Deep copy of isFromNewObs
        unmanagedCopy.realmSet$isFromNewObs(realmSource.realmGet$isFromNewObs());

        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with every value from newObject, the primary key
     * included, using one builder and updateExistingTopLevelObject. It then returns the same
     * managed realmObject rather than a new proxy.
     */
    static MeetingRoom update(Realm realm, MeetingRoomColumnInfo columnInfo, MeetingRoom realmObject, MeetingRoom newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface realmObjectTarget = (com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) realmObject;
        com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface) newObject;
        Table table = realm.getTable(MeetingRoom.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.roomCodeColKey, realmObjectSource.realmGet$roomCode());
        builder.addString(columnInfo.centreCodeColKey, realmObjectSource.realmGet$centreCode());
        builder.addString(columnInfo.roomNameColKey, realmObjectSource.realmGet$roomName());
        builder.addString(columnInfo.floorColKey, realmObjectSource.realmGet$floor());
        builder.addInteger(columnInfo.capacityColKey, Integer.valueOf(realmObjectSource.realmGet$capacity()));
        builder.addBoolean(columnInfo.hasVideoConferenceColKey, realmObjectSource.realmGet$hasVideoConference());
        builder.addStringList(columnInfo.amenitiesColKey, realmObjectSource.realmGet$amenities());
        builder.addStringList(columnInfo.photoUrlsColKey, realmObjectSource.realmGet$photoUrls());
        builder.addBoolean(columnInfo.isBookableColKey, realmObjectSource.realmGet$isBookable());
        builder.addBoolean(columnInfo.isFromNewObsColKey, realmObjectSource.realmGet$isFromNewObs());
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Produces one line such as MeetingRoom =
     * proxy[{roomCode:R1},...,{amenities:RealmList<String>[3]},...], where list fields show only
     * their size. An object that is no longer valid, deleted or in a closed Realm, yields "Invalid
     * object" without touching the row.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MeetingRoom = proxy[");
        stringBuilder.append("{roomCode:");
        stringBuilder.append(realmGet$roomCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{centreCode:");
        stringBuilder.append(realmGet$centreCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{roomName:");
        stringBuilder.append(realmGet$roomName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{floor:");
        stringBuilder.append(realmGet$floor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{capacity:");
        stringBuilder.append(realmGet$capacity());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasVideoConference:");
        stringBuilder.append(realmGet$hasVideoConference());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{amenities:");
        stringBuilder.append("RealmList<String>[").append(realmGet$amenities().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{photoUrls:");
        stringBuilder.append("RealmList<String>[").append(realmGet$photoUrls().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isBookable:");
        stringBuilder.append(realmGet$isBookable());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isFromNewObs:");
        // A null isFromNewObs is printed as the text null.
        stringBuilder.append(realmGet$isFromNewObs() != null ? realmGet$isFromNewObs() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the proxy state so that the static helpers can reach another proxy's Realm and row,
     * as copyOrUpdate and insert do through this method.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm path, the table name and the object key in the usual 17/31 scheme. The
     * key's 64 bits are folded by XOR of its two halves: key 5 contributes 5, and key 4294967297
     * (2^32 + 1) contributes (int)(4294967297 ^ 1) = 0. Field values take no part, so editing a
     * field does not change the hash.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they have the same class and point at the same row: the same
     * Realm path, frozen state, Realm version, table name and object key. Field values are not
     * compared, so two rows with identical data but different keys are unequal, and a frozen and a
     * live view of one row are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_rentetia_tec_model_db_MeetingRoomRealmProxy aMeetingRoom = (com_rentetia_tec_model_db_MeetingRoomRealmProxy)o;

        BaseRealm otherRealm = aMeetingRoom.proxyState.getRealm$realm();
        BaseRealm thisRealm = proxyState.getRealm$realm();
        String path1 = thisRealm.getPath();
        String path2 = otherRealm.getPath();
        // Compares the paths while treating two null paths as equal; the table-name check below
        // uses the same pattern.
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        // Frozen instances each pin one version, so two frozen copies of a row taken at different
        // versions are unequal.
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aMeetingRoom.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getObjectKey() != aMeetingRoom.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }
}
