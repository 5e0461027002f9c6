/*
 * Maps the Centre model onto a Realm table row, so that reading or writing a Centre property reads
 * or writes a column of the row held in proxyState. The column is found through a key cached in
 * CentreColumnInfo. The static methods move Centre data between unmanaged objects, JSON and the
 * database. The JSON and copy paths find or create rows by the centreId primary key. insert and
 * insertOrUpdate write straight into the native table without making proxies, and
 * createDetachedCopy goes the other way, into plain objects. A proxy is only constructed while the
 * thread's BaseRealm.objectContext holds the realm, row and column info; the paths here set that
 * context just before construction and clear it just after. The nested address link is passed to
 * the matching GeneralAddress proxy methods, which share the same cache map so that each source
 * object ends up as one row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.rentetia.tec.model.db.Centre;
import com.rentetia.tec.model.db.GeneralAddress;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class com_rentetia_tec_model_db_CentreRealmProxy extends Centre
    implements RealmObjectProxy, com_rentetia_tec_model_db_CentreRealmProxyInterface {

    /**
     * Holds the column key of each of the 16 Centre properties, resolved by name from the schema
     * of the opened file, so the accessors never look a column up by its string name. The key
     * fields are not final because copy(src, dst) overwrites them in place.
     */
    static final class CentreColumnInfo extends ColumnInfo {
        long centreIdColKey;
        long buildingIdColKey;
        long cityIdColKey;
        long countryIdColKey;
        long codeColKey;
        long newCentreCodeColKey;
        long nameColKey;
        long localNameColKey;
        long addressColKey;
        long phoneNumberColKey;
        long photoUrlColKey;
        long isComingSoonColKey;
        long isActiveColKey;
        long opsEmailColKey;
        long visibleToStaffOnlyColKey;
        long centreGroupSlugColKey;

        /**
         * Resolves every key from the "Centre" object schema. The count passed to super matches
         * the 16 columns registered below and must be kept in step when a property is added or
         * removed.
         */
        CentreColumnInfo(OsSchemaInfo schemaInfo) {
            super(16);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Centre");
            this.centreIdColKey = addColumnDetails("centreId", "centreId", objectSchemaInfo);
            this.buildingIdColKey = addColumnDetails("buildingId", "buildingId", objectSchemaInfo);
            this.cityIdColKey = addColumnDetails("cityId", "cityId", objectSchemaInfo);
            this.countryIdColKey = addColumnDetails("countryId", "countryId", objectSchemaInfo);
            this.codeColKey = addColumnDetails("code", "code", objectSchemaInfo);
            this.newCentreCodeColKey = addColumnDetails("newCentreCode", "newCentreCode", objectSchemaInfo);
            this.nameColKey = addColumnDetails("name", "name", objectSchemaInfo);
            this.localNameColKey = addColumnDetails("localName", "localName", objectSchemaInfo);
            this.addressColKey = addColumnDetails("address", "address", objectSchemaInfo);
            this.phoneNumberColKey = addColumnDetails("phoneNumber", "phoneNumber", objectSchemaInfo);
            this.photoUrlColKey = addColumnDetails("photoUrl", "photoUrl", objectSchemaInfo);
            this.isComingSoonColKey = addColumnDetails("isComingSoon", "isComingSoon", objectSchemaInfo);
            this.isActiveColKey = addColumnDetails("isActive", "isActive", objectSchemaInfo);
            this.opsEmailColKey = addColumnDetails("opsEmail", "opsEmail", objectSchemaInfo);
            this.visibleToStaffOnlyColKey = addColumnDetails("visibleToStaffOnly", "visibleToStaffOnly", objectSchemaInfo);
            this.centreGroupSlugColKey = addColumnDetails("centreGroupSlug", "centreGroupSlug", objectSchemaInfo);
        }

        /**
         * The base class copies its own state first, then copy(src, this) moves the 16 keys
         * across; the mutable flag is passed to the base class as given.
         */
        CentreColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new CentreColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final CentreColumnInfo src = (CentreColumnInfo) rawSrc;
            final CentreColumnInfo dst = (CentreColumnInfo) rawDst;
            dst.centreIdColKey = src.centreIdColKey;
            dst.buildingIdColKey = src.buildingIdColKey;
            dst.cityIdColKey = src.cityIdColKey;
            dst.countryIdColKey = src.countryIdColKey;
            dst.codeColKey = src.codeColKey;
            dst.newCentreCodeColKey = src.newCentreCodeColKey;
            dst.nameColKey = src.nameColKey;
            dst.localNameColKey = src.localNameColKey;
            dst.addressColKey = src.addressColKey;
            dst.phoneNumberColKey = src.phoneNumberColKey;
            dst.photoUrlColKey = src.photoUrlColKey;
            dst.isComingSoonColKey = src.isComingSoonColKey;
            dst.isActiveColKey = src.isActiveColKey;
            dst.opsEmailColKey = src.opsEmailColKey;
            dst.visibleToStaffOnlyColKey = src.visibleToStaffOnlyColKey;
            dst.centreGroupSlugColKey = src.centreGroupSlugColKey;
        }
    }

    private static final String NO_ALIAS = "";
    /**
     * Column keys used by every accessor of this proxy; set once from the thread's object context
     * in realm$injectObjectContext.
     */
    private CentreColumnInfo columnInfo;
    /**
     * Binds the proxy to its realm and row and records whether construction is still running,
     * which decides how every setter behaves. It has no initializer and stays null until
     * realm$injectObjectContext fills it.
     */
    private ProxyState<com.rentetia.tec.model.db.Centre> proxyState;

    /**
     * Built once when the class loads and then only returned, so the expected layout is not
     * rebuilt for each caller.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Package-private and only called while BaseRealm.objectContext holds a realm and row.
     * proxyState must already have been set by realm$injectObjectContext when this body runs, or
     * the call below throws NullPointerException. Marking construction finished switches the
     * setters from the default-value branch to normal row writes.
     */
    com_rentetia_tec_model_db_CentreRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (CentreColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.rentetia.tec.model.db.Centre>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$centreId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.centreIdColKey);
    }

    @Override
    public void realmSet$centreId(int value) {
        if (proxyState.isUnderConstruction()) {
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        throw new io.realm.exceptions.RealmException("Primary key field 'centreId' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$buildingId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.buildingIdColKey);
    }

    @Override
    public void realmSet$buildingId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.buildingIdColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.buildingIdColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$cityId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.cityIdColKey);
    }

    @Override
    public void realmSet$cityId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.cityIdColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.cityIdColKey, value);
    }

    @SuppressWarnings("cast")
    @Override
    public int realmGet$countryId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.countryIdColKey);
    }

    @Override
    public void realmSet$countryId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.countryIdColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.countryIdColKey, value);
    }

    @Override
    public String realmGet$code() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.codeColKey);
    }

    @Override
    public void realmSet$code(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.codeColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.codeColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.codeColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.codeColKey, value);
    }

    @Override
    public String realmGet$newCentreCode() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.newCentreCodeColKey);
    }

    @Override
    public void realmSet$newCentreCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.newCentreCodeColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.newCentreCodeColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.newCentreCodeColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.newCentreCodeColKey, value);
    }

    @Override
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameColKey);
    }

    @Override
    public void realmSet$name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.nameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.nameColKey, value);
    }

    @Override
    public String realmGet$localName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.localNameColKey);
    }

    @Override
    public void realmSet$localName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.localNameColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.localNameColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.localNameColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.localNameColKey, value);
    }

    @Override
    public GeneralAddress realmGet$address() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.addressColKey)) {
            return null;
        }
        return proxyState.getRealm$realm().get(GeneralAddress.class, proxyState.getRow$realm().getLink(columnInfo.addressColKey), false, java.util.Collections.<String>emptyList());
    }

    @Override
    public void realmSet$address(GeneralAddress value) {
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject puts "address" in this list when the JSON carries its
            // own address. A model default is then not copied into the realm only to be replaced a
            // moment later.
            if (proxyState.getExcludeFields$realm().contains("address")) {
                return;
            }
            // An unmanaged default address is first copied into the realm so the link can point at
            // a real row; a managed one is linked as it is.
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealm(value);
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.addressColKey);
                return;
            }
            // Rejects an address that is not a valid managed object of the same realm before its
            // object key is stored in the link column.
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.addressColKey, row.getObjectKey(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // After construction, null clears the link. An unmanaged address is not copied on this
        // branch, so callers must pass a managed object or checkValidObject throws.
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.addressColKey);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.addressColKey, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getObjectKey());
    }

    @Override
    public String realmGet$phoneNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.phoneNumberColKey);
    }

    @Override
    public void realmSet$phoneNumber(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.phoneNumberColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.phoneNumberColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.phoneNumberColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.phoneNumberColKey, value);
    }

    @Override
    public String realmGet$photoUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.photoUrlColKey);
    }

    @Override
    public void realmSet$photoUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.photoUrlColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.photoUrlColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.photoUrlColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.photoUrlColKey, value);
    }

    @Override
    public boolean realmGet$isComingSoon() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isComingSoonColKey);
    }

    @Override
    public void realmSet$isComingSoon(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isComingSoonColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isComingSoonColKey, value);
    }

    @Override
    public boolean realmGet$isActive() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isActiveColKey);
    }

    @Override
    public void realmSet$isActive(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.isActiveColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isActiveColKey, value);
    }

    @Override
    public String realmGet$opsEmail() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.opsEmailColKey);
    }

    @Override
    public void realmSet$opsEmail(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.opsEmailColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.opsEmailColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.opsEmailColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.opsEmailColKey, value);
    }

    @Override
    public Boolean realmGet$visibleToStaffOnly() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.visibleToStaffOnlyColKey)) {
            return null;
        }
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.visibleToStaffOnlyColKey);
    }

    @Override
    public void realmSet$visibleToStaffOnly(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.visibleToStaffOnlyColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setBoolean(columnInfo.visibleToStaffOnlyColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.visibleToStaffOnlyColKey);
            return;
        }
        proxyState.getRow$realm().setBoolean(columnInfo.visibleToStaffOnlyColKey, value);
    }

    @Override
    public String realmGet$centreGroupSlug() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.centreGroupSlugColKey);
    }

    @Override
    public void realmSet$centreGroupSlug(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.centreGroupSlugColKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.centreGroupSlugColKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.centreGroupSlugColKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.centreGroupSlugColKey, value);
    }

    /**
     * Declares the 16 persisted properties with the same names as CentreColumnInfo. The capacity
     * 16 matches the properties added below, and there are no computed properties. On each
     * property the three booleans mark, in order, primary key, indexed and required. centreId is
     * the only key. The ints and the two plain booleans are required, while the strings and
     * visibleToStaffOnly may hold null. The address link is declared separately with its target
     * class GeneralAddress.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder(NO_ALIAS, "Centre", false, 16, 0);
        builder.addPersistedProperty(NO_ALIAS, "centreId", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty(NO_ALIAS, "buildingId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty(NO_ALIAS, "cityId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty(NO_ALIAS, "countryId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty(NO_ALIAS, "code", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty(NO_ALIAS, "newCentreCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty(NO_ALIAS, "name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty(NO_ALIAS, "localName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty(NO_ALIAS, "address", RealmFieldType.OBJECT, "GeneralAddress");
        builder.addPersistedProperty(NO_ALIAS, "phoneNumber", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty(NO_ALIAS, "photoUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty(NO_ALIAS, "isComingSoon", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty(NO_ALIAS, "isActive", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty(NO_ALIAS, "opsEmail", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty(NO_ALIAS, "visibleToStaffOnly", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty(NO_ALIAS, "centreGroupSlug", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the single instance built at class load; no new schema object is made per call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Each call builds a new CentreColumnInfo whose keys are resolved from the given schema.
     */
    public static CentreColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new CentreColumnInfo(schemaInfo);
    }

    @SuppressWarnings("cast")
    public static Centre createOrUpdateUsingJsonObject(Realm realm, JSONObject json,
                                                       boolean update)
        throws JSONException {
        // Excluding "address" stops realmSet$address from copying a model default into a new row
        // when the JSON sets the address anyway. The capacity is 1 because address is the only
        // link.
        final List<String> excludeFields = new ArrayList<String>(1);
        if (json.has("address")) {
            excludeFields.add("address");
        }
        com.rentetia.tec.model.db.Centre obj = null;
        if (update) {
            Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
            CentreColumnInfo columnInfo = (CentreColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.Centre.class);
            long pkColumnKey = columnInfo.centreIdColKey;
            long rowIndex = Table.NO_MATCH;
            // A JSON null key skips the lookup and leaves NO_MATCH, so control falls through to
            // creation. For example, {"centreId": 7} with update true binds row 7 if it exists.
            if (!json.isNull("centreId")) {
                rowIndex = table.findFirstLong(pkColumnKey, json.getLong("centreId"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Bound with acceptDefaultValue false so the model's defaults cannot overwrite
                    // the stored values. The context is cleared in finally, so an exception does
                    // not leave it pointing at this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.Centre.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_rentetia_tec_model_db_CentreRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched. The key must be present in the JSON, and
        // createObjectInternal is told to accept defaults and skip the excluded fields.
        if (obj == null) {
            if (json.has("centreId")) {
                if (json.isNull("centreId")) {
                    // A JSON null key is passed on as a null primary key value.
                    obj = (io.realm.com_rentetia_tec_model_db_CentreRealmProxy) realm.createObjectInternal(com.rentetia.tec.model.db.Centre.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_rentetia_tec_model_db_CentreRealmProxy) realm.createObjectInternal(com.rentetia.tec.model.db.Centre.class, json.getInt("centreId"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'centreId'.");
            }
        }

        com_rentetia_tec_model_db_CentreRealmProxyInterface objProxy = (com_rentetia_tec_model_db_CentreRealmProxyInterface) obj;
        // Required ints: a JSON null throws, a number is written, and a missing key leaves the
        // current or default value.
        if (json.has("buildingId")) {
            if (json.isNull("buildingId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'buildingId' to null.");
            } else {
                objProxy.realmSet$buildingId((int) json.getInt("buildingId"));
            }
        }
        if (json.has("cityId")) {
            if (json.isNull("cityId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'cityId' to null.");
            } else {
                objProxy.realmSet$cityId((int) json.getInt("cityId"));
            }
        }
        if (json.has("countryId")) {
            if (json.isNull("countryId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'countryId' to null.");
            } else {
                objProxy.realmSet$countryId((int) json.getInt("countryId"));
            }
        }
        // Nullable strings: a JSON null clears the column, and any other value is stored through
        // getString.
        if (json.has("code")) {
            if (json.isNull("code")) {
                objProxy.realmSet$code(null);
            } else {
                objProxy.realmSet$code((String) json.getString("code"));
            }
        }
        if (json.has("newCentreCode")) {
            if (json.isNull("newCentreCode")) {
                objProxy.realmSet$newCentreCode(null);
            } else {
                objProxy.realmSet$newCentreCode((String) json.getString("newCentreCode"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                objProxy.realmSet$name(null);
            } else {
                objProxy.realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("localName")) {
            if (json.isNull("localName")) {
                objProxy.realmSet$localName(null);
            } else {
                objProxy.realmSet$localName((String) json.getString("localName"));
            }
        }
        // The nested address is created or updated recursively with the same update flag and then
        // linked. obj is already finished, so realmSet$address takes its managed path.
        if (json.has("address")) {
            if (json.isNull("address")) {
                objProxy.realmSet$address(null);
            } else {
                GeneralAddress addressObj = com_rentetia_tec_model_db_GeneralAddressRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("address"), update);
                objProxy.realmSet$address(addressObj);
            }
        }
        if (json.has("phoneNumber")) {
            if (json.isNull("phoneNumber")) {
                objProxy.realmSet$phoneNumber(null);
            } else {
                objProxy.realmSet$phoneNumber((String) json.getString("phoneNumber"));
            }
        }
        if (json.has("photoUrl")) {
            if (json.isNull("photoUrl")) {
                objProxy.realmSet$photoUrl(null);
            } else {
                objProxy.realmSet$photoUrl((String) json.getString("photoUrl"));
            }
        }
        // Required booleans follow the same rule as the required ints: a JSON null throws instead
        // of being stored.
        if (json.has("isComingSoon")) {
            if (json.isNull("isComingSoon")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isComingSoon' to null.");
            } else {
                objProxy.realmSet$isComingSoon((boolean) json.getBoolean("isComingSoon"));
            }
        }
        if (json.has("isActive")) {
            if (json.isNull("isActive")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isActive' to null.");
            } else {
                objProxy.realmSet$isActive((boolean) json.getBoolean("isActive"));
            }
        }
        if (json.has("opsEmail")) {
            if (json.isNull("opsEmail")) {
                objProxy.realmSet$opsEmail(null);
            } else {
                objProxy.realmSet$opsEmail((String) json.getString("opsEmail"));
            }
        }
        // visibleToStaffOnly is a nullable Boolean column, so a JSON null is stored as null
        // instead of throwing.
        if (json.has("visibleToStaffOnly")) {
            if (json.isNull("visibleToStaffOnly")) {
                objProxy.realmSet$visibleToStaffOnly(null);
            } else {
                objProxy.realmSet$visibleToStaffOnly((boolean) json.getBoolean("visibleToStaffOnly"));
            }
        }
        if (json.has("centreGroupSlug")) {
            if (json.isNull("centreGroupSlug")) {
                objProxy.realmSet$centreGroupSlug(null);
            } else {
                objProxy.realmSet$centreGroupSlug((String) json.getString("centreGroupSlug"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static Centre createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        Centre obj = new com.rentetia.tec.model.db.Centre();
        final com_rentetia_tec_model_db_CentreRealmProxyInterface objProxy = (com_rentetia_tec_model_db_CentreRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("centreId")) {
                // The null token is consumed before the exception, leaving the reader past this
                // value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'centreId' to null.");
                } else {
                    objProxy.realmSet$centreId((int) reader.nextInt());
                }
                // Set after the value is read, so a stream without centreId is detected once the
                // loop ends.
                jsonHasPrimaryKey = true;
            } else if (name.equals("buildingId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'buildingId' to null.");
                } else {
                    objProxy.realmSet$buildingId((int) reader.nextInt());
                }
            } else if (name.equals("cityId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'cityId' to null.");
                } else {
                    objProxy.realmSet$cityId((int) reader.nextInt());
                }
            } else if (name.equals("countryId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'countryId' to null.");
                } else {
                    objProxy.realmSet$countryId((int) reader.nextInt());
                }
            } else if (name.equals("code")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$code(null);
                } else {
                    objProxy.realmSet$code((String) reader.nextString());
                }
            } else if (name.equals("newCentreCode")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$newCentreCode(null);
                } else {
                    objProxy.realmSet$newCentreCode((String) reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                } else {
                    objProxy.realmSet$name((String) reader.nextString());
                }
            } else if (name.equals("localName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$localName(null);
                } else {
                    objProxy.realmSet$localName((String) reader.nextString());
                }
            } else if (name.equals("address")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$address(null);
                } else {
                    // The nested object is consumed by the GeneralAddress reader. The address it
                    // returns is stored on the plain Centre and handled again when the Centre is
                    // copied into the realm.
                    GeneralAddress addressObj = com_rentetia_tec_model_db_GeneralAddressRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$address(addressObj);
                }
            } else if (name.equals("phoneNumber")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$phoneNumber(null);
                } else {
                    objProxy.realmSet$phoneNumber((String) reader.nextString());
                }
            } else if (name.equals("photoUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$photoUrl(null);
                } else {
                    objProxy.realmSet$photoUrl((String) reader.nextString());
                }
            } else if (name.equals("isComingSoon")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isComingSoon' to null.");
                } else {
                    objProxy.realmSet$isComingSoon((boolean) reader.nextBoolean());
                }
            } else if (name.equals("isActive")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'isActive' to null.");
                } else {
                    objProxy.realmSet$isActive((boolean) reader.nextBoolean());
                }
            } else if (name.equals("opsEmail")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$opsEmail(null);
                } else {
                    objProxy.realmSet$opsEmail((String) reader.nextString());
                }
            } else if (name.equals("visibleToStaffOnly")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$visibleToStaffOnly(null);
                } else {
                    objProxy.realmSet$visibleToStaffOnly((boolean) reader.nextBoolean());
                }
            } else if (name.equals("centreGroupSlug")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$centreGroupSlug(null);
                } else {
                    objProxy.realmSet$centreGroupSlug((String) reader.nextString());
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects
                // included, so extra JSON properties are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object is read, so centreId may appear in any position
        // among the keys.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'centreId'.");
        }
        // Goes through copyOrUpdate in update mode, which binds the row with the same key or
        // creates a new one.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Wraps an existing row in a new proxy by loading the object context, constructing the proxy
     * and clearing the context again. Nothing is excluded, so later reads see exactly what the row
     * stores.
     */
    static com_rentetia_tec_model_db_CentreRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.Centre.class), false, Collections.<String>emptyList());
        com_rentetia_tec_model_db_CentreRealmProxy obj = new io.realm.com_rentetia_tec_model_db_CentreRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Entry point for copying a Centre into the realm. A live managed object of the same file on
     * the same thread is returned unchanged, while one from another thread is rejected. Frozen
     * objects skip these checks and are copied like unmanaged ones. Sources already handled in
     * this operation are returned from the cache. With update true, a row with the same centreId
     * is bound and overwritten by update(); otherwise copy() creates a new row.
     */
    public static com.rentetia.tec.model.db.Centre copyOrUpdate(Realm realm, CentreColumnInfo columnInfo, com.rentetia.tec.model.db.Centre object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // The thread check comes before the path check, so even an object of the same file
                // throws when it belongs to another thread's instance.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to its managed counterpart for the whole operation, so
        // a source reached twice is copied only once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.rentetia.tec.model.db.Centre) cachedRealmObject;
        }

        com.rentetia.tec.model.db.Centre realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
            long pkColumnKey = columnInfo.centreIdColKey;
            // For example, a source with centreId 12 and an existing row 12 leads to update(). If
            // no row 12 exists, canUpdate is switched off and copy() makes a new row.
            long rowIndex = table.findFirstLong(pkColumnKey, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_rentetia_tec_model_db_CentreRealmProxy();
                    // Cached before update() runs so that nested references back to this source
                    // resolve to the same proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // copy() still receives the original update flag, so the nested address is handled in the
        // same mode as its owner.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new Centre row from newObject and returns a proxy for it. The cache check at the
     * top returns the proxy already made for this source earlier in the same operation. Scalar
     * values, the key included, are collected in OsObjectBuilder and written together by
     * createNewObject.
     */
    public static com.rentetia.tec.model.db.Centre copy(Realm realm, CentreColumnInfo columnInfo, com.rentetia.tec.model.db.Centre newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.rentetia.tec.model.db.Centre) cachedRealmObject;
        }

        com_rentetia_tec_model_db_CentreRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_CentreRealmProxyInterface) newObject;

        Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.centreIdColKey, realmObjectSource.realmGet$centreId());
        builder.addInteger(columnInfo.buildingIdColKey, realmObjectSource.realmGet$buildingId());
        builder.addInteger(columnInfo.cityIdColKey, realmObjectSource.realmGet$cityId());
        builder.addInteger(columnInfo.countryIdColKey, realmObjectSource.realmGet$countryId());
        builder.addString(columnInfo.codeColKey, realmObjectSource.realmGet$code());
        builder.addString(columnInfo.newCentreCodeColKey, realmObjectSource.realmGet$newCentreCode());
        builder.addString(columnInfo.nameColKey, realmObjectSource.realmGet$name());
        builder.addString(columnInfo.localNameColKey, realmObjectSource.realmGet$localName());
        builder.addString(columnInfo.phoneNumberColKey, realmObjectSource.realmGet$phoneNumber());
        builder.addString(columnInfo.photoUrlColKey, realmObjectSource.realmGet$photoUrl());
        builder.addBoolean(columnInfo.isComingSoonColKey, realmObjectSource.realmGet$isComingSoon());
        builder.addBoolean(columnInfo.isActiveColKey, realmObjectSource.realmGet$isActive());
        builder.addString(columnInfo.opsEmailColKey, realmObjectSource.realmGet$opsEmail());
        builder.addBoolean(columnInfo.visibleToStaffOnlyColKey, realmObjectSource.realmGet$visibleToStaffOnly());
        builder.addString(columnInfo.centreGroupSlugColKey, realmObjectSource.realmGet$centreGroupSlug());

        // Create the underlying object and cache it before setting any object/objectlist references
        Row row = builder.createNewObject();
        com_rentetia_tec_model_db_CentreRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        GeneralAddress addressObj = realmObjectSource.realmGet$address();
        // A null source address clears the link, and an address already copied in this operation
        // is reused. Otherwise the address is copied or updated recursively with the same update
        // flag, cache and import flags.
        if (addressObj == null) {
            realmObjectCopy.realmSet$address(null);
        } else {
            GeneralAddress cacheaddress = (GeneralAddress) cache.get(addressObj);
            if (cacheaddress != null) {
                realmObjectCopy.realmSet$address(cacheaddress);
            } else {
                realmObjectCopy.realmSet$address(com_rentetia_tec_model_db_GeneralAddressRealmProxy.copyOrUpdate(realm, (com_rentetia_tec_model_db_GeneralAddressRealmProxy.GeneralAddressColumnInfo) realm.getSchema().getColumnInfo(GeneralAddress.class), addressObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes one object straight into the native table without building proxies and returns its
     * object key. A managed object of the same file returns its own key. A key already in the
     * table goes to Table.throwDuplicatePrimaryKeyException, so this path does not overwrite
     * existing rows; insertOrUpdate is the path that does.
     */
    public static long insert(Realm realm, com.rentetia.tec.model.db.Centre object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null && cachedRealmObject.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return cachedRealmObject.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
        long tableNativePtr = table.getNativePtr();
        CentreColumnInfo columnInfo = (CentreColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.Centre.class);
        long pkColumnKey = columnInfo.centreIdColKey;
        com_rentetia_tec_model_db_CentreRealmProxyInterface objectUnderConstruction = (com_rentetia_tec_model_db_CentreRealmProxyInterface) object;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = objectUnderConstruction.realmGet$centreId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, objectUnderConstruction.realmGet$centreId());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, objectUnderConstruction.realmGet$centreId());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recording the key before the link is written lets a nested object that refers back to
        // this one reuse the row instead of inserting it again.
        cache.put(object, rowIndex);
        // The trailing false marks each value as explicitly set rather than a default.
        Table.nativeSetLong(tableNativePtr, columnInfo.buildingIdColKey, rowIndex, objectUnderConstruction.realmGet$buildingId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, objectUnderConstruction.realmGet$cityId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.countryIdColKey, rowIndex, objectUnderConstruction.realmGet$countryId(), false);
        // Null strings are not written because the newly created row already holds null in its
        // nullable columns.
        String realmGet$code = objectUnderConstruction.realmGet$code();
        if (realmGet$code != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
        }
        String realmGet$newCentreCode = objectUnderConstruction.realmGet$newCentreCode();
        if (realmGet$newCentreCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.newCentreCodeColKey, rowIndex, realmGet$newCentreCode, false);
        }
        String realmGet$name = objectUnderConstruction.realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
        }
        String realmGet$localName = objectUnderConstruction.realmGet$localName();
        if (realmGet$localName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.localNameColKey, rowIndex, realmGet$localName, false);
        }

        // A linked address is inserted first unless this operation already did so, and is then
        // linked by the returned key. A null address leaves the new row's link empty.
        GeneralAddress addressObj = objectUnderConstruction.realmGet$address();
        if (addressObj != null) {
            Long cacheaddress = cache.get(addressObj);
            if (cacheaddress == null) {
                cacheaddress = com_rentetia_tec_model_db_GeneralAddressRealmProxy.insert(realm, addressObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.addressColKey, rowIndex, cacheaddress, false);
        }

        String realmGet$phoneNumber = objectUnderConstruction.realmGet$phoneNumber();
        if (realmGet$phoneNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.phoneNumberColKey, rowIndex, realmGet$phoneNumber, false);
        }
        String realmGet$photoUrl = objectUnderConstruction.realmGet$photoUrl();
        if (realmGet$photoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.photoUrlColKey, rowIndex, realmGet$photoUrl, false);
        }
        // Both required booleans are always written, whatever their value.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isComingSoonColKey, rowIndex, objectUnderConstruction.realmGet$isComingSoon(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveColKey, rowIndex, objectUnderConstruction.realmGet$isActive(), false);
        String realmGet$opsEmail = objectUnderConstruction.realmGet$opsEmail();
        if (realmGet$opsEmail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.opsEmailColKey, rowIndex, realmGet$opsEmail, false);
        }
        Boolean realmGet$visibleToStaffOnly = objectUnderConstruction.realmGet$visibleToStaffOnly();
        if (realmGet$visibleToStaffOnly != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.visibleToStaffOnlyColKey, rowIndex, realmGet$visibleToStaffOnly, false);
        }
        String realmGet$centreGroupSlug = objectUnderConstruction.realmGet$centreGroupSlug();
        if (realmGet$centreGroupSlug != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreGroupSlugColKey, rowIndex, realmGet$centreGroupSlug, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insert. The table, native pointer and column keys are fetched once for all
     * objects instead of once per object. Managed objects of the same file only record their
     * existing key, and each new object follows the same steps as the single-object insert.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
        long tableNativePtr = table.getNativePtr();
        CentreColumnInfo columnInfo = (CentreColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.Centre.class);
        long pkColumnKey = columnInfo.centreIdColKey;
        com.rentetia.tec.model.db.Centre object = null;
        while (objects.hasNext()) {
            object = (com.rentetia.tec.model.db.Centre) objects.next();
            // containsKey also skips an object that appears twice in the iterator or was inserted
            // as a nested link, so it is written once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
                    if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null && cachedRealmObject.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, cachedRealmObject.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Integer primaryKeyValue = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.buildingIdColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$buildingId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$cityId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.countryIdColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$countryId(), false);
                String realmGet$code = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$code();
                if (realmGet$code != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
                }
                String realmGet$newCentreCode = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$newCentreCode();
                if (realmGet$newCentreCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.newCentreCodeColKey, rowIndex, realmGet$newCentreCode, false);
                }
                String realmGet$name = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
                }
                String realmGet$localName = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$localName();
                if (realmGet$localName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.localNameColKey, rowIndex, realmGet$localName, false);
                }

                GeneralAddress addressObj = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$address();
                if (addressObj != null) {
                    Long cacheaddress = cache.get(addressObj);
                    if (cacheaddress == null) {
                        cacheaddress = com_rentetia_tec_model_db_GeneralAddressRealmProxy.insert(realm, addressObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.addressColKey, rowIndex, cacheaddress, false);
                }

                String realmGet$phoneNumber = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$phoneNumber();
                if (realmGet$phoneNumber != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.phoneNumberColKey, rowIndex, realmGet$phoneNumber, false);
                }
                String realmGet$photoUrl = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$photoUrl();
                if (realmGet$photoUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.photoUrlColKey, rowIndex, realmGet$photoUrl, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isComingSoonColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$isComingSoon(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$isActive(), false);
                String realmGet$opsEmail = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$opsEmail();
                if (realmGet$opsEmail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.opsEmailColKey, rowIndex, realmGet$opsEmail, false);
                }
                Boolean realmGet$visibleToStaffOnly = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$visibleToStaffOnly();
                if (realmGet$visibleToStaffOnly != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.visibleToStaffOnlyColKey, rowIndex, realmGet$visibleToStaffOnly, false);
                }
                String realmGet$centreGroupSlug = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreGroupSlug();
                if (realmGet$centreGroupSlug != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreGroupSlugColKey, rowIndex, realmGet$centreGroupSlug, false);
                }
            }
        }
    }

    /**
     * Like insert, but a row with the same centreId is reused instead of rejected, and its values
     * are overwritten. Every nullable column is written even when null, and a null address clears
     * the link, because the reused row may still hold old values. For example, a stored centre
     * named "A", upserted from an object whose name is null, ends with a null name.
     */
    public static long insertOrUpdate(Realm realm, com.rentetia.tec.model.db.Centre object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null && cachedRealmObject.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return cachedRealmObject.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
        long tableNativePtr = table.getNativePtr();
        CentreColumnInfo columnInfo = (CentreColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.Centre.class);
        long pkColumnKey = columnInfo.centreIdColKey;
        com_rentetia_tec_model_db_CentreRealmProxyInterface objectUnderConstruction = (com_rentetia_tec_model_db_CentreRealmProxyInterface) object;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId());
        }
        if (rowIndex == Table.NO_MATCH) {
            // Only reached when no row has this key; otherwise rowIndex already points at the row
            // to overwrite.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.buildingIdColKey, rowIndex, objectUnderConstruction.realmGet$buildingId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, objectUnderConstruction.realmGet$cityId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.countryIdColKey, rowIndex, objectUnderConstruction.realmGet$countryId(), false);
        String realmGet$code = objectUnderConstruction.realmGet$code();
        if (realmGet$code != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.codeColKey, rowIndex, false);
        }
        String realmGet$newCentreCode = objectUnderConstruction.realmGet$newCentreCode();
        if (realmGet$newCentreCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.newCentreCodeColKey, rowIndex, realmGet$newCentreCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.newCentreCodeColKey, rowIndex, false);
        }
        String realmGet$name = objectUnderConstruction.realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameColKey, rowIndex, false);
        }
        String realmGet$localName = objectUnderConstruction.realmGet$localName();
        if (realmGet$localName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.localNameColKey, rowIndex, realmGet$localName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.localNameColKey, rowIndex, false);
        }

        GeneralAddress addressObj = objectUnderConstruction.realmGet$address();
        if (addressObj != null) {
            Long cacheaddress = cache.get(addressObj);
            if (cacheaddress == null) {
                // Uses GeneralAddress insertOrUpdate, matching this method's overwrite mode for
                // the nested object.
                cacheaddress = com_rentetia_tec_model_db_GeneralAddressRealmProxy.insertOrUpdate(realm, addressObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.addressColKey, rowIndex, cacheaddress, false);
        } else {
            // Needed because a reused row would otherwise keep linking its previous address.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.addressColKey, rowIndex);
        }

        String realmGet$phoneNumber = objectUnderConstruction.realmGet$phoneNumber();
        if (realmGet$phoneNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.phoneNumberColKey, rowIndex, realmGet$phoneNumber, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.phoneNumberColKey, rowIndex, false);
        }
        String realmGet$photoUrl = objectUnderConstruction.realmGet$photoUrl();
        if (realmGet$photoUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.photoUrlColKey, rowIndex, realmGet$photoUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.photoUrlColKey, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isComingSoonColKey, rowIndex, objectUnderConstruction.realmGet$isComingSoon(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveColKey, rowIndex, objectUnderConstruction.realmGet$isActive(), false);
        String realmGet$opsEmail = objectUnderConstruction.realmGet$opsEmail();
        if (realmGet$opsEmail != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.opsEmailColKey, rowIndex, realmGet$opsEmail, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.opsEmailColKey, rowIndex, false);
        }
        Boolean realmGet$visibleToStaffOnly = objectUnderConstruction.realmGet$visibleToStaffOnly();
        if (realmGet$visibleToStaffOnly != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.visibleToStaffOnlyColKey, rowIndex, realmGet$visibleToStaffOnly, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.visibleToStaffOnlyColKey, rowIndex, false);
        }
        String realmGet$centreGroupSlug = objectUnderConstruction.realmGet$centreGroupSlug();
        if (realmGet$centreGroupSlug != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.centreGroupSlugColKey, rowIndex, realmGet$centreGroupSlug, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.centreGroupSlugColKey, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. The table and column keys are fetched once, and it follows the
     * same cache rules as the batch insert: objects already cached are skipped, and managed
     * objects of the same file only record their key.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
        long tableNativePtr = table.getNativePtr();
        CentreColumnInfo columnInfo = (CentreColumnInfo) realm.getSchema().getColumnInfo(com.rentetia.tec.model.db.Centre.class);
        long pkColumnKey = columnInfo.centreIdColKey;
        com.rentetia.tec.model.db.Centre object = null;
        while (objects.hasNext()) {
            object = (com.rentetia.tec.model.db.Centre) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
                    if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null && cachedRealmObject.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, cachedRealmObject.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Integer primaryKeyValue = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreId());
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.buildingIdColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$buildingId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.cityIdColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$cityId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.countryIdColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$countryId(), false);
                String realmGet$code = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$code();
                if (realmGet$code != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codeColKey, rowIndex, realmGet$code, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codeColKey, rowIndex, false);
                }
                String realmGet$newCentreCode = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$newCentreCode();
                if (realmGet$newCentreCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.newCentreCodeColKey, rowIndex, realmGet$newCentreCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.newCentreCodeColKey, rowIndex, false);
                }
                String realmGet$name = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameColKey, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameColKey, rowIndex, false);
                }
                String realmGet$localName = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$localName();
                if (realmGet$localName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.localNameColKey, rowIndex, realmGet$localName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.localNameColKey, rowIndex, false);
                }

                GeneralAddress addressObj = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$address();
                if (addressObj != null) {
                    Long cacheaddress = cache.get(addressObj);
                    if (cacheaddress == null) {
                        cacheaddress = com_rentetia_tec_model_db_GeneralAddressRealmProxy.insertOrUpdate(realm, addressObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.addressColKey, rowIndex, cacheaddress, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.addressColKey, rowIndex);
                }

                String realmGet$phoneNumber = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$phoneNumber();
                if (realmGet$phoneNumber != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.phoneNumberColKey, rowIndex, realmGet$phoneNumber, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.phoneNumberColKey, rowIndex, false);
                }
                String realmGet$photoUrl = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$photoUrl();
                if (realmGet$photoUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.photoUrlColKey, rowIndex, realmGet$photoUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.photoUrlColKey, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isComingSoonColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$isComingSoon(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.isActiveColKey, rowIndex, ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$isActive(), false);
                String realmGet$opsEmail = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$opsEmail();
                if (realmGet$opsEmail != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.opsEmailColKey, rowIndex, realmGet$opsEmail, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.opsEmailColKey, rowIndex, false);
                }
                Boolean realmGet$visibleToStaffOnly = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$visibleToStaffOnly();
                if (realmGet$visibleToStaffOnly != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.visibleToStaffOnlyColKey, rowIndex, realmGet$visibleToStaffOnly, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.visibleToStaffOnlyColKey, rowIndex, false);
                }
                String realmGet$centreGroupSlug = ((com_rentetia_tec_model_db_CentreRealmProxyInterface) object).realmGet$centreGroupSlug();
                if (realmGet$centreGroupSlug != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.centreGroupSlugColKey, rowIndex, realmGet$centreGroupSlug, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.centreGroupSlugColKey, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged Centre from a managed one, following links down to maxDepth. Depth
     * counts link steps from the starting object. With maxDepth 0 the Centre is copied with a null
     * address; with maxDepth 1 the address is copied too. The cache holds the copy made for each
     * source and the shallowest depth at which it was filled.
     */
    public static com.rentetia.tec.model.db.Centre createDetachedCopy(com.rentetia.tec.model.db.Centre realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.rentetia.tec.model.db.Centre unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.rentetia.tec.model.db.Centre();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already filled at this depth or a shallower one, so the existing copy is
                // complete enough and is returned as it is.
                return (com.rentetia.tec.model.db.Centre) cachedObject.object;
            }
            // Seen before only at a deeper level, so the same instance is refilled from here and
            // its minDepth lowered, letting its links reach further. For example, a copy made at
            // depth 2 with maxDepth 2 has a null address; met again at depth 1, it is refilled and
            // its address is copied at depth 2.
            unmanagedObject = (com.rentetia.tec.model.db.Centre) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_rentetia_tec_model_db_CentreRealmProxyInterface unmanagedCopy = (com_rentetia_tec_model_db_CentreRealmProxyInterface) unmanagedObject;
        com_rentetia_tec_model_db_CentreRealmProxyInterface realmSource = (com_rentetia_tec_model_db_CentreRealmProxyInterface) realmObject;
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();

        // The setters act on the plain object, while the getters read the managed row, so the
        // source's realm must be open on this thread.
        unmanagedCopy.realmSet$centreId(realmSource.realmGet$centreId());
        unmanagedCopy.realmSet$buildingId(realmSource.realmGet$buildingId());
        unmanagedCopy.realmSet$cityId(realmSource.realmGet$cityId());
        unmanagedCopy.realmSet$countryId(realmSource.realmGet$countryId());
        unmanagedCopy.realmSet$code(realmSource.realmGet$code());
        unmanagedCopy.realmSet$newCentreCode(realmSource.realmGet$newCentreCode());
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());
        unmanagedCopy.realmSet$localName(realmSource.realmGet$localName());

        // Deep copy of address
        unmanagedCopy.realmSet$address(com_rentetia_tec_model_db_GeneralAddressRealmProxy.createDetachedCopy(realmSource.realmGet$address(), currentDepth + 1, maxDepth, cache));
        unmanagedCopy.realmSet$phoneNumber(realmSource.realmGet$phoneNumber());
        unmanagedCopy.realmSet$photoUrl(realmSource.realmGet$photoUrl());
        unmanagedCopy.realmSet$isComingSoon(realmSource.realmGet$isComingSoon());
        unmanagedCopy.realmSet$isActive(realmSource.realmGet$isActive());
        unmanagedCopy.realmSet$opsEmail(realmSource.realmGet$opsEmail());
        unmanagedCopy.realmSet$visibleToStaffOnly(realmSource.realmGet$visibleToStaffOnly());
        unmanagedCopy.realmSet$centreGroupSlug(realmSource.realmGet$centreGroupSlug());

        return unmanagedObject;
    }

    /**
     * Overwrites the row bound to realmObject with every field of newObject, the key included, and
     * returns the same proxy. All fields are written, so values left unset on the source replace
     * the stored ones. The address is resolved first: null clears it, a cached one is reused, and
     * otherwise it is copied or updated.
     */
    static com.rentetia.tec.model.db.Centre update(Realm realm, CentreColumnInfo columnInfo, com.rentetia.tec.model.db.Centre realmObject, com.rentetia.tec.model.db.Centre newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_rentetia_tec_model_db_CentreRealmProxyInterface realmObjectTarget = (com_rentetia_tec_model_db_CentreRealmProxyInterface) realmObject;
        com_rentetia_tec_model_db_CentreRealmProxyInterface realmObjectSource = (com_rentetia_tec_model_db_CentreRealmProxyInterface) newObject;
        Table table = realm.getTable(com.rentetia.tec.model.db.Centre.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.centreIdColKey, realmObjectSource.realmGet$centreId());
        builder.addInteger(columnInfo.buildingIdColKey, realmObjectSource.realmGet$buildingId());
        builder.addInteger(columnInfo.cityIdColKey, realmObjectSource.realmGet$cityId());
        builder.addInteger(columnInfo.countryIdColKey, realmObjectSource.realmGet$countryId());
        builder.addString(columnInfo.codeColKey, realmObjectSource.realmGet$code());
        builder.addString(columnInfo.newCentreCodeColKey, realmObjectSource.realmGet$newCentreCode());
        builder.addString(columnInfo.nameColKey, realmObjectSource.realmGet$name());
        builder.addString(columnInfo.localNameColKey, realmObjectSource.realmGet$localName());

        GeneralAddress addressObj = realmObjectSource.realmGet$address();
        if (addressObj == null) {
            builder.addNull(columnInfo.addressColKey);
        } else {
            GeneralAddress cacheaddress = (GeneralAddress) cache.get(addressObj);
            if (cacheaddress != null) {
                builder.addObject(columnInfo.addressColKey, cacheaddress);
            } else {
                // Passes update as true, so the nested address is handled in update mode like its
                // owner, whatever flag the caller started with.
                builder.addObject(columnInfo.addressColKey, com_rentetia_tec_model_db_GeneralAddressRealmProxy.copyOrUpdate(realm, (com_rentetia_tec_model_db_GeneralAddressRealmProxy.GeneralAddressColumnInfo) realm.getSchema().getColumnInfo(GeneralAddress.class), addressObj, true, cache, flags));
            }
        }

        builder.addString(columnInfo.phoneNumberColKey, realmObjectSource.realmGet$phoneNumber());
        builder.addString(columnInfo.photoUrlColKey, realmObjectSource.realmGet$photoUrl());
        builder.addBoolean(columnInfo.isComingSoonColKey, realmObjectSource.realmGet$isComingSoon());
        builder.addBoolean(columnInfo.isActiveColKey, realmObjectSource.realmGet$isActive());
        builder.addString(columnInfo.opsEmailColKey, realmObjectSource.realmGet$opsEmail());
        builder.addBoolean(columnInfo.visibleToStaffOnlyColKey, realmObjectSource.realmGet$visibleToStaffOnly());
        builder.addString(columnInfo.centreGroupSlugColKey, realmObjectSource.realmGet$centreGroupSlug());
        // Writes all collected values onto the existing row that has the same primary key, instead
        // of creating a new row.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        com_rentetia_tec_model_db_CentreRealmProxy aCentre = (com_rentetia_tec_model_db_CentreRealmProxy)o;

        final BaseRealm realm = proxyState.getRealm$realm();
        final BaseRealm otherRealm = aCentre.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aCentre.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getObjectKey() != aCentre.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * Name of the model class as stored in the schema; it matches the name used in
     * CentreColumnInfo and createExpectedObjectSchemaInfo.
     */
    public static String getSimpleClassName() {
        return "Centre";
    }

    /**
     * Holds the same internal class name as a constant, for code that needs it without calling a
     * method.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "Centre";
    }
}
