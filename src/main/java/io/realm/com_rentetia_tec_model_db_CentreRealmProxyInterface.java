/*
 * Declares a getter and setter pair for every stored field of a centre record, which Realm uses to
 * read and write the object's values. The centre refers to its country, city and building through
 * int ids, and links a GeneralAddress object for its address.
 */
package io.realm;

import com.rentetia.tec.model.db.GeneralAddress;

public interface com_rentetia_tec_model_db_CentreRealmProxyInterface {
    public int realmGet$centreId();
    public void realmSet$centreId(int value);
    public int realmGet$countryId();
    public void realmSet$countryId(int value);
    public int realmGet$cityId();
    public void realmSet$cityId(int value);
    /**
     * buildingId points at a building record's int buildingId. All three reference ids are
     * primitive int, so an unset one reads as 0 rather than null.
     */
    public int realmGet$buildingId();
    public void realmSet$buildingId(int value);
    public String realmGet$code();
    public void realmSet$code(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$localName();
    public void realmSet$localName(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$opsEmail();
    public void realmSet$opsEmail(String value);
    public GeneralAddress realmGet$address();
    public void realmSet$address(GeneralAddress value);
    public boolean realmGet$isActive();
    public void realmSet$isActive(boolean value);
    /**
     * newCentreCode and centreGroupSlug are text keys stored beside the int centreId.
     */
    public String realmGet$newCentreCode();
    public void realmSet$newCentreCode(String value);
    public String realmGet$centreGroupSlug();
    public void realmSet$centreGroupSlug(String value);
    public boolean realmGet$isComingSoon();
    public void realmSet$isComingSoon(boolean value);
    /**
     * visibleToStaffOnly is the only boxed Boolean here, so unlike isActive and isComingSoon it
     * can be null when unset.
     */
    public Boolean realmGet$visibleToStaffOnly();
    public void realmSet$visibleToStaffOnly(Boolean value);
    public String realmGet$photoUrl();
    public void realmSet$photoUrl(String value);
}
