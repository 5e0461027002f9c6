/*
 * Declares getter and setter pairs for a stored country record: an int countryId, plus its code,
 * name and default language and currency codes, all as Strings.
 */
package io.realm;

public interface com_rentetia_tec_model_db_CountryRealmProxyInterface {
    public int realmGet$countryId();
    public void realmSet$countryId(int value);
    public String realmGet$code();
    public void realmSet$code(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$defaultLanguageCode();
    public void realmSet$defaultLanguageCode(String value);
    public String realmGet$defaultCurrencyCode();
    public void realmSet$defaultCurrencyCode(String value);
}
