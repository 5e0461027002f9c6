/*
 * Declares the accessor contract for a stored building record, with one getter and one setter for
 * each persisted field, which Realm uses to read and write the object's values.
 */
package io.realm;

import com.rentetia.tec.model.db.GeneralAddress;

public interface com_rentetia_tec_model_db_BuildingRealmProxyInterface {
    public int realmGet$buildingId();
    public void realmSet$buildingId(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$countryId();
    public void realmSet$countryId(int value);
    public int realmGet$cityId();
    public void realmSet$cityId(int value);
    public boolean realmGet$isActive();
    public void realmSet$isActive(boolean value);
    /**
     * Latitude and longitude are primitive float here, so an unset position reads as 0 and can
     * never be null.
     */
    public float realmGet$latitude();
    public void realmSet$latitude(float value);
    public float realmGet$longitude();
    public void realmSet$longitude(float value);
    /**
     * The address is a link to a separate GeneralAddress object rather than address text held
     * inline.
     */
    public GeneralAddress realmGet$address();
    public void realmSet$address(GeneralAddress value);
}
