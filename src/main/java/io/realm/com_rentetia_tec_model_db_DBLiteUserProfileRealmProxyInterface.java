/*
 * Declares accessor pairs for a user profile entry kept in a user's profiles list, which pairs a
 * client id with a centre and a city.
 */
package io.realm;

public interface com_rentetia_tec_model_db_DBLiteUserProfileRealmProxyInterface {
    public String realmGet$profileId();
    public void realmSet$profileId(String value);
    public String realmGet$clientId();
    public void realmSet$clientId(String value);
    /**
     * centreId and cityId are boxed Integer and can be null. Each is stored beside its String code
     * form.
     */
    public Integer realmGet$centreId();
    public void realmSet$centreId(Integer value);
    public String realmGet$centreCode();
    public void realmSet$centreCode(String value);
    public Integer realmGet$cityId();
    public void realmSet$cityId(Integer value);
    public String realmGet$cityCode();
    public void realmSet$cityCode(String value);
}
