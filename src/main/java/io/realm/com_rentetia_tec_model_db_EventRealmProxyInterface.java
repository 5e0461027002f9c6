/*
 * Declares accessor pairs for a stored event: a text id, dates, name, description and category, an
 * int cityId, a sold-out flag, a list of EventTicket records and a linked GeneralAddress.
 */
package io.realm;

import com.rentetia.tec.model.db.EventTicket;
import com.rentetia.tec.model.db.GeneralAddress;

public interface com_rentetia_tec_model_db_EventRealmProxyInterface {
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
    public String realmGet$reservationUrl();
    public void realmSet$reservationUrl(String value);
    /**
     * startDate and endDate are Strings, so ordering or comparing events by date needs parsing
     * first.
     */
    public String realmGet$startDate();
    public void realmSet$startDate(String value);
    public String realmGet$endDate();
    public void realmSet$endDate(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$categoryId();
    public void realmSet$categoryId(String value);
    public int realmGet$cityId();
    public void realmSet$cityId(int value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    /**
     * isSoldOut is a stored flag of its own, kept apart from the tickets' available quantities.
     */
    public boolean realmGet$isSoldOut();
    public void realmSet$isSoldOut(boolean value);
    /**
     * tickets is a RealmList, so a single event can carry several ticket types.
     */
    public RealmList<EventTicket> realmGet$tickets();
    public void realmSet$tickets(RealmList<EventTicket> value);
    public GeneralAddress realmGet$address();
    public void realmSet$address(GeneralAddress value);
}
