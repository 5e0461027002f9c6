/*
 * Declares getter and setter pairs for a stored city record, identified by an int cityId and
 * pointing to its country through an int countryId.
 */
package io.realm;

import com.rentetia.tec.model.db.TimeZone;

public interface com_rentetia_tec_model_db_CityRealmProxyInterface {
    public int realmGet$cityId();
    public void realmSet$cityId(int value);
    public int realmGet$countryId();
    public void realmSet$countryId(int value);
    public boolean realmGet$isActive();
    public void realmSet$isActive(boolean value);
    public String realmGet$code();
    public void realmSet$code(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * timeZone is a link to a separate TimeZone object rather than offset text held inline.
     */
    public TimeZone realmGet$timeZone();
    public void realmSet$timeZone(TimeZone value);
}
