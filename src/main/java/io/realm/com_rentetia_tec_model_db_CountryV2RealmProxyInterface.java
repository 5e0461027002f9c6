/*
 * Declares accessor pairs for a country shape identified by a String countryCode rather than an
 * int id, with a name and default language and currency codes.
 */
package io.realm;

public interface com_rentetia_tec_model_db_CountryV2RealmProxyInterface {
    public String realmGet$countryCode();
    public void realmSet$countryCode(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$defaultLanguageCode();
    public void realmSet$defaultLanguageCode(String value);
    public String realmGet$defaultCurrencyCode();
    public void realmSet$defaultCurrencyCode(String value);
}
