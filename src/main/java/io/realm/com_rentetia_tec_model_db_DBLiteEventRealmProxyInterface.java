/*
 * Declares accessor pairs for a reduced event record that holds an id, name, venue and start and
 * end dates, all as Strings. Reservations link to this record.
 */
package io.realm;

public interface com_rentetia_tec_model_db_DBLiteEventRealmProxyInterface {
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$venue();
    public void realmSet$venue(String value);
    public String realmGet$startDate();
    public void realmSet$startDate(String value);
    public String realmGet$endDate();
    public void realmSet$endDate(String value);
}
