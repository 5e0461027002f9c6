/*
 * Declares getter and setter pairs for a stored event space record, tied to a centre and a city by
 * int ids, with a list of photo URLs and descriptive text.
 */
package io.realm;

public interface com_rentetia_tec_model_db_DBEventSpaceRealmProxyInterface {
    public String realmGet$itemId();
    public void realmSet$itemId(String value);
    public int realmGet$centreId();
    public void realmSet$centreId(int value);
    public int realmGet$cityId();
    public void realmSet$cityId(int value);
    public String realmGet$centreAddress();
    public void realmSet$centreAddress(String value);
    public RealmList<String> realmGet$photoUrls();
    public void realmSet$photoUrls(RealmList<String> value);
    /**
     * capacity and size are typed String here, unlike the int capacity of the meeting room and
     * resource records.
     */
    public String realmGet$capacity();
    public void realmSet$capacity(String value);
    public String realmGet$size();
    public void realmSet$size(String value);
    public String realmGet$eventSpaceDesc();
    public void realmSet$eventSpaceDesc(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$eventManagerEmail();
    public void realmSet$eventManagerEmail(String value);
    /**
     * level and sequence are boxed Integer and can be null when unset, while centreId and cityId
     * are primitive int.
     */
    public Integer realmGet$level();
    public void realmSet$level(Integer value);
    public Integer realmGet$sequence();
    public void realmSet$sequence(Integer value);
}
