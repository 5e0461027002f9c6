/*
 * Declares accessor pairs for a city shape that uses String city and country codes in place of int
 * ids, with a linked TimeZone object.
 */
package io.realm;

import com.rentetia.tec.model.db.TimeZone;

public interface com_rentetia_tec_model_db_CityV2RealmProxyInterface {
    public String realmGet$cityCode();
    public void realmSet$cityCode(String value);
    public String realmGet$countryCode();
    public void realmSet$countryCode(String value);
    public TimeZone realmGet$timeZone();
    public void realmSet$timeZone(TimeZone value);
    public String realmGet$name();
    public void realmSet$name(String value);
}
