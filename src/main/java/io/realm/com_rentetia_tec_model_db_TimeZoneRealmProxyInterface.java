/*
 * Declares getter and setter pairs for a time zone record that city records link to: a base UTC
 * offset, a standard name and a display name, all as Strings.
 */
package io.realm;

public interface com_rentetia_tec_model_db_TimeZoneRealmProxyInterface {
    public String realmGet$baseUtcOffset();
    public void realmSet$baseUtcOffset(String value);
    public String realmGet$standardName();
    public void realmSet$standardName(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
}
