/*
 * Declares getter and setter pairs for a meeting room identified by a String room code and tied to
 * a centre through centreCode. It has an int capacity and lists of amenities and photo URLs.
 */
package io.realm;

public interface com_rentetia_tec_model_db_MeetingRoomRealmProxyInterface {
    public String realmGet$roomCode();
    public void realmSet$roomCode(String value);
    public String realmGet$roomName();
    public void realmSet$roomName(String value);
    public int realmGet$capacity();
    public void realmSet$capacity(int value);
    public String realmGet$centreCode();
    public void realmSet$centreCode(String value);
    public String realmGet$floor();
    public void realmSet$floor(String value);
    public RealmList<String> realmGet$amenities();
    public void realmSet$amenities(RealmList<String> value);
    public RealmList<String> realmGet$photoUrls();
    public void realmSet$photoUrls(RealmList<String> value);
    /**
     * isBookable and hasVideoConference are primitive booleans that read false when unset, while
     * isFromNewObs is a boxed Boolean and can be null.
     */
    public boolean realmGet$isBookable();
    public void realmSet$isBookable(boolean value);
    public boolean realmGet$hasVideoConference();
    public void realmSet$hasVideoConference(boolean value);
    public Boolean realmGet$isFromNewObs();
    public void realmSet$isFromNewObs(Boolean value);
}
