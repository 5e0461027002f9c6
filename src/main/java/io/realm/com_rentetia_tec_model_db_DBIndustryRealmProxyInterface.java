/*
 * Declares the getter and setter pairs for an industry record's int id and its name.
 */
package io.realm;

public interface com_rentetia_tec_model_db_DBIndustryRealmProxyInterface {
    public int realmGet$industryId();
    public void realmSet$industryId(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
}
