/*
 * Declares getter and setter pairs for a stored user record: identity and contact text, profile
 * text fields, and a list of linked DBLiteUserProfile entries.
 */
package io.realm;

import com.rentetia.tec.model.db.DBLiteUserProfile;

public interface com_rentetia_tec_model_db_DBUserRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    /**
     * roles is a single String, not a list, so every role the user holds shares this one value.
     */
    public String realmGet$roles();
    public void realmSet$roles(String value);
    public String realmGet$localName();
    public void realmSet$localName(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$jobTitle();
    public void realmSet$jobTitle(String value);
    public String realmGet$accessibility();
    public void realmSet$accessibility(String value);
    public String realmGet$vipLevel();
    public void realmSet$vipLevel(String value);
    public String realmGet$additionalEmail();
    public void realmSet$additionalEmail(String value);
    public String realmGet$pictureUrl();
    public void realmSet$pictureUrl(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$salutation();
    public void realmSet$salutation(String value);
    /**
     * isTecStaff is typed String rather than boolean, so any check on it compares text, and it can
     * be null.
     */
    public String realmGet$isTecStaff();
    public void realmSet$isTecStaff(String value);
    /**
     * profiles holds zero or more DBLiteUserProfile records, each giving one client with its
     * centre and city.
     */
    public RealmList<DBLiteUserProfile> realmGet$profiles();
    public void realmSet$profiles(RealmList<DBLiteUserProfile> value);
}
