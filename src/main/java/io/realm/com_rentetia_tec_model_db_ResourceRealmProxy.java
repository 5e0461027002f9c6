/*
 * Maps the Resource model onto a Realm table. Each proxy instance is bound through a ProxyState to
 * one database row, and its realmGet/realmSet accessors read and write that row through the column
 * keys held in ResourceColumnInfo. The static helpers move data into that table: copyOrUpdate
 * picks between copy (build a new row) and update (overwrite the row found by resourceId), while
 * the insert and insertOrUpdate variants write through native table calls and record object keys
 * in a caller-supplied cache. Two JSON entry points build objects from a JSONObject or a
 * JsonReader, and createDetachedCopy turns a managed object into a plain Resource. A proxy is only
 * constructed after BaseRealm.objectContext has been filled for the current thread, and that
 * context is cleared again right after.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.rentetia.tec.model.db.Resource;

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
 * Managed variant of Resource: every accessor goes to the bound row instead of Java fields, so a
 * proxy is only usable while its realm is open and valid, which each accessor checks before
 * touching the row.
 */
public class com_rentetia_tec_model_db_ResourceRealmProxy extends Resource
        implements RealmObjectProxy, com_rentetia_tec_model_db_ResourceRealmProxyInterface {

    @Override
    @SuppressWarnings("cast")
    public void realm$injectObjectContext() {
        // A second call keeps the first binding, because an existing proxyState makes this return
        // at once. Otherwise realm, row, column keys, the default-value flag and the excluded
        // field names are all taken from the thread's object context, so that context must be set
        // before the proxy is built.
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ResourceColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Resource>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Holds one column key per persisted field, resolved by name from the live schema, so
     * accessors address columns by key. The 9 passed to super equals the number of keys registered
     * in the first constructor.
     */
    static final class ResourceColumnInfo extends ColumnInfo {
        long resourceIdColKey;
        long resourceTypeIdColKey;
        long centreIdColKey;
        long codeColKey;
        long nameColKey;
        long capacityColKey;
        long hasVideoConferenceColKey;
        long amenitiesColKey;
        long photoUrlsColKey;

        /**
         * Adding a persisted field means adding a key here, a line in copy(ColumnInfo,
         * ColumnInfo), and a property in createExpectedObjectSchemaInfo, otherwise the new key
         * stays unset.
         */
        ResourceColumnInfo(OsSchemaInfo schemaInfo) {
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Resource");
            this.resourceIdColKey = this.addColumnDetails("resourceId", "resourceId", objectSchemaInfo);
            this.resourceTypeIdColKey = this.addColumnDetails("resourceTypeId", "resourceTypeId", objectSchemaInfo);
            this.centreIdColKey = this.addColumnDetails("centreId", "centreId", objectSchemaInfo);
            this.codeColKey = this.addColumnDetails("code", "code", objectSchemaInfo);
            this.nameColKey = this.addColumnDetails("name", "name", objectSchemaInfo);
            this.capacityColKey = this.addColumnDetails("capacity", "capacity", objectSchemaInfo);
            this.hasVideoConferenceColKey = this.addColumnDetails("hasVideoConference", "hasVideoConference", objectSchemaInfo);
            this.amenitiesColKey = this.addColumnDetails("amenities", "amenities", objectSchemaInfo);
            this.photoUrlsColKey = this.addColumnDetails("photoUrls", "photoUrls", objectSchemaInfo);
        }

        /**
         * Copy constructor: super records the mutability flag, then copy(src, this) moves every
         * key across, so the new instance addresses the same columns as src.
         */
        ResourceColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ResourceColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to ResourceColumnInfo, so passing any other ColumnInfo subclass
         * fails with ClassCastException before a key is copied.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ResourceColumnInfo src = (ResourceColumnInfo) rawSrc;
            final ResourceColumnInfo dst = (ResourceColumnInfo) rawDst;
            dst.resourceIdColKey = src.resourceIdColKey;
            dst.resourceTypeIdColKey = src.resourceTypeIdColKey;
            dst.centreIdColKey = src.centreIdColKey;
            dst.codeColKey = src.codeColKey;
            dst.nameColKey = src.nameColKey;
            dst.capacityColKey = src.capacityColKey;
            dst.hasVideoConferenceColKey = src.hasVideoConferenceColKey;
            dst.amenitiesColKey = src.amenitiesColKey;
            dst.photoUrlsColKey = src.photoUrlsColKey;
        }
    }

    private static final String NO_ALIAS = "";
    /**
     * Built once when the class loads and returned by getExpectedObjectSchemaInfo to every caller,
     * so the schema description is not rebuilt per call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Set only by realm$injectObjectContext; every accessor uses these keys to find columns in the
     * bound row.
     */
    private ResourceColumnInfo columnInfo;
    /**
     * Non-null from injection onward; it carries the realm, the row, the construction flag and the
     * default-value settings that the setters consult.
     */
    private ProxyState<Resource> proxyState;
    /**
     * Lazily created by realmGet$amenities and then reused, so repeated reads return the same
     * RealmList instance.
     */
    private RealmList<String> amenitiesRealmList;
    /**
     * Same lazy caching as amenitiesRealmList, filled on the first realmGet$photoUrls call.
     */
    private RealmList<String> photoUrlsRealmList;

    /**
     * The body relies on proxyState already being set when it runs, so injection must happen
     * before this point; after setConstructionFinished the setters stop taking the construction
     * branch and write through the row directly.
     */
    com_rentetia_tec_model_db_ResourceRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$resourceId() {
        // Validity is checked before every read; the column holds a long that is narrowed to int,
        // and values written through the int setters or the insert paths fit without loss.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.resourceIdColKey);
    }

    @Override
    public void realmSet$resourceId(int value) {
        // Any call during construction is ignored, so the key stays as it was when the row was
        // created.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field must not be set here.
            return;
        }

        // This is the primary key and as such should not be mutable
        proxyState.getRealm$realm().checkIfValid();
        // Outside construction every call throws once the realm check passes, even when value
        // equals the stored key; a new resourceId needs a new object.
        throw new RealmException("Primary key field 'resourceId' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$resourceTypeId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.resourceTypeIdColKey);
    }

    @Override
    public void realmSet$resourceTypeId(int value) {
        // While the proxy is still under construction, writes happen only if the context accepted
        // default values; newProxyInstance and the update paths refuse them, so their construction
        // leaves the row as it is.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // Writes through the table by the row's object key rather than through the row
            // accessor used after construction.
            row$realm.getTable().setLong(columnInfo.resourceTypeIdColKey, row$realm.getObjectKey(), value, true);
            return;
        }

        // After construction: check the realm, then overwrite the column in place on the bound
        // row.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.resourceTypeIdColKey, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$centreId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.centreIdColKey);
    }

    @Override
    public void realmSet$centreId(int value) {
        // Same construction gate as resourceTypeId: ignored unless default values are accepted,
        // then written through the table by object key.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.centreIdColKey, row$realm.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.centreIdColKey, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$code() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.codeColKey);
    }

    @Override
    public void realmSet$code(String value) {
        // The null check comes after the default-value gate, so during construction with defaults
        // refused a null is ignored instead of rejected.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'code' to null.");
            }
            row$realm.getTable().setString(columnInfo.codeColKey, row$realm.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Outside construction a null always throws before the row is touched, so the column never
        // receives null through this setter.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'code' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.codeColKey, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.nameColKey);
    }

    @Override
    public void realmSet$name(String value) {
        // Same two-branch rule as code: rejected if null in either branch, but skipped entirely
        // while constructing with defaults refused.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
            }
            row$realm.getTable().setString(columnInfo.nameColKey, row$realm.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.nameColKey, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$capacity() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.capacityColKey);
    }

    @Override
    public void realmSet$capacity(int value) {
        // Capacity follows the same gate; any int is accepted, including negatives and zero, since
        // no range check is made here.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.capacityColKey, row$realm.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.capacityColKey, value);
    }

    @Override
    @SuppressWarnings("cast")
    public boolean realmGet$hasVideoConference() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hasVideoConferenceColKey);
    }

    @Override
    public void realmSet$hasVideoConference(boolean value) {
        // The boolean column gets the same construction gate and the same direct row write
        // afterwards.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.hasVideoConferenceColKey, row$realm.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.hasVideoConferenceColKey, value);
    }

    @Override
    public RealmList<String> realmGet$amenities() {
        // Checks the realm even when a cached list exists, so a closed realm is reported on every
        // call, not just the first.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (amenitiesRealmList != null) {
            return amenitiesRealmList;
        } else {
            // Wraps the row's native string list in a RealmList tied to this realm and caches it;
            // later calls hand back that same instance.
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.amenitiesColKey, RealmFieldType.STRING_LIST);
            amenitiesRealmList = new RealmList<>(String.class, osList, proxyState.getRealm$realm());
            return amenitiesRealmList;
        }
    }

    @Override
    public void realmSet$amenities(RealmList<String> value) {
        // During construction the write is skipped when defaults are refused, or when amenities is
        // in the exclude list; createOrUpdateUsingJsonObject excludes lists present in its JSON so
        // they can be filled at the end.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("amenities")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        // The stored list is always cleared first, so the result holds exactly the given elements;
        // a null argument simply leaves it empty.
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.amenitiesColKey, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        // Null entries are kept as null elements instead of being dropped, e.g. ["wifi", null] is
        // stored as two elements.
        for (java.lang.String itemValue : value) {
            if (itemValue == null) {
                osList.addNull();
            } else {
                osList.addString(itemValue);
            }
        }
    }

    @Override
    public RealmList<String> realmGet$photoUrls() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (photoUrlsRealmList != null) {
            return photoUrlsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.photoUrlsColKey, RealmFieldType.STRING_LIST);
            photoUrlsRealmList = new RealmList<>(String.class, osList, proxyState.getRealm$realm());
            return photoUrlsRealmList;
        }
    }

    @Override
    public void realmSet$photoUrls(RealmList<String> value) {
        // Same gating and full replacement as realmSet$amenities, applied to the photoUrls column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("photoUrls")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        // Clearing before refilling means a former list of three URLs replaced by one URL ends
        // with one element, and null ends with none.
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.photoUrlsColKey, RealmFieldType.STRING_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (java.lang.String itemValue : value) {
            if (itemValue == null) {
                osList.addNull();
            } else {
                osList.addString(itemValue);
            }
        }
    }

    /**
     * Describes the table shape this class expects: nine persisted properties, seven scalars and
     * two string lists, in the same names ResourceColumnInfo looks up; resourceId is the only
     * property flagged as the primary key, the one the update and insert paths search by.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Resource", false, 9, 0);
        builder.addPersistedProperty("", "resourceId", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "resourceTypeId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "centreId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "code", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "name", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("", "capacity", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "hasVideoConference", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedValueListProperty("", "amenities", RealmFieldType.STRING_LIST, false);
        builder.addPersistedValueListProperty("", "photoUrls", RealmFieldType.STRING_LIST, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static ResourceColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ResourceColumnInfo(schemaInfo);
    }

    /**
     * Returns "Resource", the same name ResourceColumnInfo and createExpectedObjectSchemaInfo use
     * for the object schema.
     */
    public static String getSimpleClassName() {
        return ClassNameHelper.INTERNAL_CLASS_NAME;
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "Resource";
    }

    /**
     * With update true, an existing row whose resourceId matches is reused; otherwise a new object
     * is created with the JSON key, and JSON without a resourceId key throws. Scalars are set only
     * when their key is present, so absent keys keep the stored or default values. A JSON null
     * throws for the int and boolean fields, and for code and name it reaches the setter, which
     * rejects null too.
     */
    public static Resource createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // Lists present in the JSON are excluded from default handling during creation, so their
        // contents come only from the list step at the end of this method.
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("amenities")) {
            excludeFields.add("amenities");
        }
        if (json.has("photoUrls")) {
            excludeFields.add("photoUrls");
        }
        com_rentetia_tec_model_db_ResourceRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(Resource.class);
            ResourceColumnInfo columnInfo = (ResourceColumnInfo) realm.getSchema().getColumnInfo(Resource.class);
            long pkColumnKey = columnInfo.resourceIdColKey;
            long rowIndex = Table.NO_MATCH;
            // A null key skips the lookup and leaves rowIndex at NO_MATCH, so the creation branch
            // below runs.
            if (!json.isNull("resourceId")) {
                rowIndex = table.findFirstLong(pkColumnKey, json.getLong("resourceId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The proxy constructor reads the thread's object context, so it is filled
                    // only for this construction and cleared in finally even when construction
                    // throws; default values are refused and no field is excluded.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(Resource.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_rentetia_tec_model_db_ResourceRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false, when the key was null, or when no row matched, e.g. update
        // true with resourceId 42 absent from the table creates a new object with key 42.
        if (obj == null) {
            if (json.has("resourceId")) {
                if (json.isNull("resourceId")) {
                    obj = (io.realm.com_rentetia_tec_model_db_ResourceRealmProxy) realm.createObjectInternal(Resource.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_rentetia_tec_model_db_ResourceRealmProxy) realm.createObjectInternal(Resource.class, json.getInt("resourceId"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'resourceId'.");
            }
        }
        if (json.has("resourceTypeId")) {
            if (json.isNull("resourceTypeId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'resourceTypeId' to null.");
            } else {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$resourceTypeId((int) json.getInt("resourceTypeId"));
            }
        }
        if (json.has("centreId")) {
            if (json.isNull("centreId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'centreId' to null.");
            } else {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$centreId((int) json.getInt("centreId"));
            }
        }
        if (json.has("code")) {
            if (json.isNull("code")) {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$code(null);
            } else {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$code((String) json.getString("code"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$name(null);
            } else {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("capacity")) {
            if (json.isNull("capacity")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'capacity' to null.");
            } else {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$capacity((int) json.getInt("capacity"));
            }
        }
        if (json.has("hasVideoConference")) {
            if (json.isNull("hasVideoConference")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hasVideoConference' to null.");
            } else {
                ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmSet$hasVideoConference((boolean) json.getBoolean("hasVideoConference"));
            }
        }
        // Lists come last, once obj is managed, and both managed lists are passed to ProxyUtils
        // along with the update flag.
        ProxyUtils.setRealmListWithJsonObject(realm, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmGet$amenities(), json, "amenities", update);
        ProxyUtils.setRealmListWithJsonObject(realm, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj).realmGet$photoUrls(), json, "photoUrls", update);
        return obj;
    }

    /**
     * Reads the whole JSON object into an unmanaged Resource first, then hands it to
     * copyToRealmOrUpdate, so a stored row with the same resourceId is overwritten instead of
     * causing a duplicate-key error.
     */
    @SuppressWarnings("cast")
    public static Resource createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        Resource obj = new Resource();
        com_rentetia_tec_model_db_ResourceRealmProxyInterface objProxy = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) obj;
        reader.beginObject();
        boolean jsonHasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("resourceId")) {
                // skipValue consumes the null token, so the reader already stands past that value
                // when the exception leaves.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'resourceId' to null.");
                } else {
                    objProxy.realmSet$resourceId((int) reader.nextInt());
                }
                // Set only for a non-null key, since a null key throws above; the flag feeds the
                // check after the loop.
                jsonHasPrimaryKey = true;
            } else if (name.equals("resourceTypeId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'resourceTypeId' to null.");
                } else {
                    objProxy.realmSet$resourceTypeId((int) reader.nextInt());
                }
            } else if (name.equals("centreId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'centreId' to null.");
                } else {
                    objProxy.realmSet$centreId((int) reader.nextInt());
                }
            } else if (name.equals("code")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$code(null);
                } else {
                    objProxy.realmSet$code((String) reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                } else {
                    objProxy.realmSet$name((String) reader.nextString());
                }
            } else if (name.equals("capacity")) {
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
                // ProxyUtils reads the JSON array from the reader into a new list, which the
                // setter then stores on the unmanaged object.
                objProxy.realmSet$amenities(ProxyUtils.createRealmListWithJsonStream(java.lang.String.class, reader));
            } else if (name.equals("photoUrls")) {
                objProxy.realmSet$photoUrls(ProxyUtils.createRealmListWithJsonStream(java.lang.String.class, reader));
            } else {
                // Unknown names are skipped with their whole value, so extra JSON fields do not
                // fail the import.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after endObject, so an object without resourceId is read completely before
        // the exception is thrown.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'resourceId'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    static com_rentetia_tec_model_db_ResourceRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Defaults are refused and no field is excluded, so construction binds the proxy to the
        // row without writing into it.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(Resource.class), false, Collections.<String>emptyList());
        io.realm.com_rentetia_tec_model_db_ResourceRealmProxy obj = new io.realm.com_rentetia_tec_model_db_ResourceRealmProxy();
        // Cleared right after construction so no later proxy built on this thread picks up this
        // row.
        objectContext.clear();
        return obj;
    }

    /**
     * A live proxy from a realm at the same path is returned as it is; one from a realm on another
     * thread throws. Frozen objects are not returned directly and go on to be copied. The cache
     * maps source objects to their managed results within one call tree, so the same source met
     * twice yields one row.
     */
    public static Resource copyOrUpdate(Realm realm, ResourceColumnInfo columnInfo, Resource object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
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
            return (Resource) cachedRealmObject;
        }
        Resource realmObject = null;
        // A primary-key miss turns the call into a plain copy by clearing update; a hit binds a
        // proxy to the found row, caches it and hands it to update().
        if (update) {
            Table table = realm.getTable(Resource.class);
            long pkColumnKey = columnInfo.resourceIdColKey;
            long rowIndex = table.findFirstLong(pkColumnKey, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceId());
            if (rowIndex == Table.NO_MATCH) {
                update = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_rentetia_tec_model_db_ResourceRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        return (update) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * A cached result is returned at once; otherwise every field, both string lists included, goes
     * into one OsObjectBuilder, the row is created in one step and then wrapped by
     * newProxyInstance.
     */
    public static Resource copy(Realm realm, ResourceColumnInfo columnInfo, Resource newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Resource) cachedRealmObject;
        }

        com_rentetia_tec_model_db_ResourceRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) newObject;

        Table table = realm.getTable(Resource.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.resourceIdColKey, realmObjectSource.realmGet$resourceId());
        builder.addInteger(columnInfo.resourceTypeIdColKey, realmObjectSource.realmGet$resourceTypeId());
        builder.addInteger(columnInfo.centreIdColKey, realmObjectSource.realmGet$centreId());
        builder.addString(columnInfo.codeColKey, realmObjectSource.realmGet$code());
        builder.addString(columnInfo.nameColKey, realmObjectSource.realmGet$name());
        builder.addInteger(columnInfo.capacityColKey, realmObjectSource.realmGet$capacity());
        builder.addBoolean(columnInfo.hasVideoConferenceColKey, realmObjectSource.realmGet$hasVideoConference());
        builder.addStringList(columnInfo.amenitiesColKey, realmObjectSource.realmGet$amenities());
        builder.addStringList(columnInfo.photoUrlsColKey, realmObjectSource.realmGet$photoUrls());

        // Create the underlying object and cache it
        Row row = builder.createNewObject();
        io.realm.com_rentetia_tec_model_db_ResourceRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Caching before returning lets any later reference to the same source object in this call
        // tree reuse this row instead of creating a second one with the same key.
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes one object through native table calls and returns its object key without building a
     * proxy. An object already managed by a realm at the same path just returns its own key. A
     * resourceId already present in the table throws via throwDuplicatePrimaryKeyException, so
     * this path never overwrites a row.
     */
    public static long insert(Realm realm, Resource object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(Resource.class);
        long tableNativePtr = table.getNativePtr();
        ResourceColumnInfo columnInfo = (ResourceColumnInfo) realm.getSchema().getColumnInfo(Resource.class);
        long pkColumnKey = columnInfo.resourceIdColKey;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceId());
        }
        if (rowIndex == Table.NO_MATCH) {
            // A fresh row is created with the key already set, so the later column writes only
            // fill the remaining fields.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceId());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Records the new row key for this object in the caller's cache before the other columns
        // are written.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.resourceTypeIdColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceTypeId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$centreId(), false);
        String realmGet$code = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$code();
        // A null code leaves the fresh row's column as it was created rather than writing null;
        // the same holds for name below.
        if (realmGet$code != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
        }
        String realmGet$name = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$capacity(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$hasVideoConference(), false);

        RealmList<java.lang.String> amenitiesList = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$amenities();
        // A null list leaves the new row's list empty; null entries are stored as null elements,
        // so order and length match the source list.
        if (amenitiesList != null) {
            OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
            for (java.lang.String amenitiesItem : amenitiesList) {
                if (amenitiesItem == null) {
                    amenitiesOsList.addNull();
                } else {
                    amenitiesOsList.addString(amenitiesItem);
                }
            }
        }

        RealmList<java.lang.String> photoUrlsList = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$photoUrls();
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
     * Same per-object writes as the single insert, but the table, native pointer and column keys
     * are resolved once for the whole iterator. Objects already in the cache are skipped, so an
     * object appearing twice in the iterator is written once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Resource.class);
        long tableNativePtr = table.getNativePtr();
        ResourceColumnInfo columnInfo = (ResourceColumnInfo) realm.getSchema().getColumnInfo(Resource.class);
        long pkColumnKey = columnInfo.resourceIdColKey;
        com_rentetia_tec_model_db_ResourceRealmProxyInterface object = null;
        while (objects.hasNext()) {
            Resource resource = (Resource) objects.next();
            object = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) resource;
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(resource)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    // Managed objects of a realm at the same path are not rewritten; only their
                    // existing key is recorded in the cache.
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(resource, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = object.realmGet$resourceId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.realmGet$resourceId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.realmGet$resourceId());
                } else {
                    // A key already in the table stops the whole batch; rows written for earlier
                    // objects in the iterator are not undone here.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(resource, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.resourceTypeIdColKey, rowIndex, object.realmGet$resourceTypeId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, object.realmGet$centreId(), false);
                String realmGet$code = object.realmGet$code();
                if (realmGet$code != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
                }
                String realmGet$name = object.realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, object.realmGet$capacity(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, object.realmGet$hasVideoConference(), false);

                RealmList<java.lang.String> amenitiesList = object.realmGet$amenities();
                if (amenitiesList != null) {
                    OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
                    for (java.lang.String amenitiesItem : amenitiesList) {
                        if (amenitiesItem == null) {
                            amenitiesOsList.addNull();
                        } else {
                            amenitiesOsList.addString(amenitiesItem);
                        }
                    }
                }

                RealmList<java.lang.String> photoUrlsList = object.realmGet$photoUrls();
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
     * Like insert, but a matching primary key reuses the row instead of throwing, so every column
     * is overwritten with the object's values. Example: a stored row with resourceId 7, name "A"
     * and amenities [x, y], written from an object with resourceId 7, name "B" and amenities [z],
     * ends with name "B" and amenities [z].
     */
    public static long insertOrUpdate(Realm realm, Resource object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(Resource.class);
        long tableNativePtr = table.getNativePtr();
        ResourceColumnInfo columnInfo = (ResourceColumnInfo) realm.getSchema().getColumnInfo(Resource.class);
        long pkColumnKey = columnInfo.resourceIdColKey;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceId());
        }
        // Creating the row only on a miss is what makes this an upsert: a hit keeps the found row
        // key and falls through to overwrite it.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.resourceTypeIdColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$resourceTypeId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$centreId(), false);
        String realmGet$code = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$code();
        if (realmGet$code != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
        } else {
            // Writing null explicitly matters here because the reused row may still hold a value
            // from an earlier write; insert can skip this step since its row is always new.
            Table.nativeSetNull(tableNativePtr, columnInfo.codeColKey, rowIndex, false);
        }
        String realmGet$name = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameColKey, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$capacity(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$hasVideoConference(), false);

        // The native list is cleared before refilling even when the object's list is null, so old
        // elements never survive an update and a null list leaves it empty.
        OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
        amenitiesOsList.removeAll();
        RealmList<java.lang.String> amenitiesList = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$amenities();
        if (amenitiesList != null) {
            for (java.lang.String amenitiesItem : amenitiesList) {
                if (amenitiesItem == null) {
                    amenitiesOsList.addNull();
                } else {
                    amenitiesOsList.addString(amenitiesItem);
                }
            }
        }

        // Same clear-then-refill rule for photoUrls, so the stored list always ends equal to the
        // object's list.
        OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
        photoUrlsOsList.removeAll();
        RealmList<java.lang.String> photoUrlsList = ((com_rentetia_tec_model_db_ResourceRealmProxyInterface) object).realmGet$photoUrls();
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
     * Batch form of insertOrUpdate: column keys and the native pointer are resolved once, cached
     * objects are skipped, and each remaining object either reuses the row with its key or gets a
     * new one, never raising a duplicate-key error.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Resource.class);
        long tableNativePtr = table.getNativePtr();
        ResourceColumnInfo columnInfo = (ResourceColumnInfo) realm.getSchema().getColumnInfo(Resource.class);
        long pkColumnKey = columnInfo.resourceIdColKey;
        com_rentetia_tec_model_db_ResourceRealmProxyInterface object = null;
        while (objects.hasNext()) {
            Resource resource = (Resource) objects.next();
            object = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) resource;
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(resource)) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(resource, proxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = object.realmGet$resourceId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.realmGet$resourceId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    // A miss creates the row; a hit keeps rowIndex and every column below is
                    // overwritten, including explicit nulls for code and name.
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.realmGet$resourceId());
                }
                cache.put(resource, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.resourceTypeIdColKey, rowIndex, object.realmGet$resourceTypeId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.centreIdColKey, rowIndex, object.realmGet$centreId(), false);
                String realmGet$code = object.realmGet$code();
                if (realmGet$code != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codeColKey, rowIndex, false);
                }
                String realmGet$name = object.realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameColKey, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.capacityColKey, rowIndex, object.realmGet$capacity(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasVideoConferenceColKey, rowIndex, object.realmGet$hasVideoConference(), false);

                // Each object's lists are cleared and refilled, so a second object in the batch
                // with an existing key replaces whatever the first write stored.
                OsList amenitiesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.amenitiesColKey);
                amenitiesOsList.removeAll();
                RealmList<java.lang.String> amenitiesList = object.realmGet$amenities();
                if (amenitiesList != null) {
                    for (java.lang.String amenitiesItem : amenitiesList) {
                        if (amenitiesItem == null) {
                            amenitiesOsList.addNull();
                        } else {
                            amenitiesOsList.addString(amenitiesItem);
                        }
                    }
                }

                OsList photoUrlsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.photoUrlsColKey);
                photoUrlsOsList.removeAll();
                RealmList<java.lang.String> photoUrlsList = object.realmGet$photoUrls();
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
     * Returns null past maxDepth or for a null input. The cache records, per source object, the
     * smallest depth at which it was copied: a visit at that depth or deeper reuses the copy,
     * while a shallower visit refills the same object and lowers minDepth. Example: first seen at
     * depth 2, then at depth 1, the second visit copies again and sets minDepth to 1.
     */
    public static Resource createDetachedCopy(Resource realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Resource unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new Resource();
            // Caching the unmanaged object before its fields are filled means a repeated visit at
            // the same or greater depth returns this instance.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Resource)cachedObject.object;
            }
            unmanagedObject = (Resource)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_rentetia_tec_model_db_ResourceRealmProxyInterface unmanagedCopy = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) unmanagedObject;
        com_rentetia_tec_model_db_ResourceRealmProxyInterface realmSource = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) realmObject;
        Realm objectRealm = (Realm) ((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm();
        // On the unmanaged copy these setters work on plain fields, so the primary key can be set
        // here even though the managed setter forbids changes.
        unmanagedCopy.realmSet$resourceId(realmSource.realmGet$resourceId());
        unmanagedCopy.realmSet$resourceTypeId(realmSource.realmGet$resourceTypeId());
        unmanagedCopy.realmSet$centreId(realmSource.realmGet$centreId());
        unmanagedCopy.realmSet$code(realmSource.realmGet$code());
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());
        unmanagedCopy.realmSet$capacity(realmSource.realmGet$capacity());
        unmanagedCopy.realmSet$hasVideoConference(realmSource.realmGet$hasVideoConference());

        // Deep copy of amenities
        unmanagedCopy.realmSet$amenities(new RealmList<java.lang.String>());
        // A fresh RealmList is set and then filled, so the detached copy holds its own elements
        // rather than the managed list.
        unmanagedCopy.realmGet$amenities().addAll(realmSource.realmGet$amenities());

        // Deep copy of photoUrls
        unmanagedCopy.realmSet$photoUrls(new RealmList<java.lang.String>());
        unmanagedCopy.realmGet$photoUrls().addAll(realmSource.realmGet$photoUrls());

        return unmanagedObject;
    }

    /**
     * Collects every field of newObject, the unchanged primary key and both string lists included,
     * into one builder and applies them to the stored object in one step, then returns the proxy
     * created in copyOrUpdate.
     */
    static Resource update(Realm realm, ResourceColumnInfo columnInfo, Resource realmObject, Resource newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_rentetia_tec_model_db_ResourceRealmProxyInterface realmObjectTarget = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) realmObject;
        com_rentetia_tec_model_db_ResourceRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_ResourceRealmProxyInterface) newObject;
        Table table = realm.getTable(Resource.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.resourceIdColKey, realmObjectSource.realmGet$resourceId());
        builder.addInteger(columnInfo.resourceTypeIdColKey, realmObjectSource.realmGet$resourceTypeId());
        builder.addInteger(columnInfo.centreIdColKey, realmObjectSource.realmGet$centreId());
        builder.addString(columnInfo.codeColKey, realmObjectSource.realmGet$code());
        builder.addString(columnInfo.nameColKey, realmObjectSource.realmGet$name());
        builder.addInteger(columnInfo.capacityColKey, realmObjectSource.realmGet$capacity());
        builder.addBoolean(columnInfo.hasVideoConferenceColKey, realmObjectSource.realmGet$hasVideoConference());
        builder.addStringList(columnInfo.amenitiesColKey, realmObjectSource.realmGet$amenities());
        builder.addStringList(columnInfo.photoUrlsColKey, realmObjectSource.realmGet$photoUrls());
        // All scalar columns are rewritten from newObject, so a field left at its default on the
        // source overwrites the stored value.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the realm path, table name and object key, three of the values equals compares, so
     * equal proxies always hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits by xoring its halves; e.g. key 5 contributes 5, while
        // key 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equality is by identity of the stored row, not by contents: two proxies are equal only with
     * the same realm path, frozen state, realm version, table name and object key, so two rows
     * with identical field values are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means a proxy never equals a plain Resource, even one holding the
        // same values.
        if (o == null || getClass() != o.getClass()) return false;

        com_rentetia_tec_model_db_ResourceRealmProxy aResource = (com_rentetia_tec_model_db_ResourceRealmProxy)o;

        final BaseRealm realm = proxyState.getRealm$realm();
        final BaseRealm otherRealm = aResource.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Version check: the same row seen from two realm instances at different versions compares
        // unequal.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aResource.proxyState.getRow$realm().getTable().getName();
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

        // Last check: with path, state, version and table all matching, the object key alone
        // decides.
        if (proxyState.getRow$realm().getObjectKey() != aResource.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

}
