/*
 * Declares accessor pairs for a resource that uses int ids for itself, its type and its centre. It
 * also holds a name, a code and a capacity, plus String lists of amenities and photo URLs.
 */
package io.realm;

public interface com_rentetia_tec_model_db_ResourceRealmProxyInterface {
    public int realmGet$resourceId();
    public void realmSet$resourceId(int value);
    public int realmGet$resourceTypeId();
    public void realmSet$resourceTypeId(int value);
    public int realmGet$centreId();
    public void realmSet$centreId(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$capacity();
    public void realmSet$capacity(int value);
    public String realmGet$code();
    public void realmSet$code(String value);
    /**
     * amenities and photoUrls are RealmLists of Strings, so each can hold any number of entries.
     */
    public RealmList<String> realmGet$amenities();
    public void realmSet$amenities(RealmList<String> value);
    public boolean realmGet$hasVideoConference();
    public void realmSet$hasVideoConference(boolean value);
    public RealmList<String> realmGet$photoUrls();
    public void realmSet$photoUrls(RealmList<String> value);
}
