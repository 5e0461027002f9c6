/*
 * Declares accessor pairs for an address record that buildings, centres and events link to. All of
 * its fields are Strings.
 */
package io.realm;

public interface com_rentetia_tec_model_db_GeneralAddressRealmProxyInterface {
    public String realmGet$street();
    public void realmSet$street(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$state();
    public void realmSet$state(String value);
    public String realmGet$zipCode();
    public void realmSet$zipCode(String value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public String realmGet$localized();
    public void realmSet$localized(String value);
    /**
     * Longitude and latitude are Strings here, while Building uses float and CentreV2 uses Float,
     * so moving coordinates between them needs a conversion.
     */
    public String realmGet$longitude();
    public void realmSet$longitude(String value);
    public String realmGet$latitude();
    public void realmSet$latitude(String value);
}
