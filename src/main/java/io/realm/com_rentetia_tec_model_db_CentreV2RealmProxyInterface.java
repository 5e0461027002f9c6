/*
 * Declares accessor pairs for a second centre shape that identifies the centre, its city and its
 * country by String codes instead of int ids. It also links a GeneralAddress object.
 */
package io.realm;

import com.rentetia.tec.model.db.GeneralAddress;

public interface com_rentetia_tec_model_db_CentreV2RealmProxyInterface {
    public String realmGet$centreCode();
    public void realmSet$centreCode(String value);
    public String realmGet$cityCode();
    public void realmSet$cityCode(String value);
    public String realmGet$countryCode();
    public void realmSet$countryCode(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$localName();
    public void realmSet$localName(String value);
    /**
     * Longitude and latitude are boxed Float here, so a missing position stays null instead of
     * reading as 0.
     */
    public Float realmGet$longitude();
    public void realmSet$longitude(Float value);
    public Float realmGet$latitude();
    public void realmSet$latitude(Float value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$opsEmail();
    public void realmSet$opsEmail(String value);
    public GeneralAddress realmGet$address();
    public void realmSet$address(GeneralAddress value);
}
