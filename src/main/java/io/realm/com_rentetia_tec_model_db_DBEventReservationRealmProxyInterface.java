/*
 * Declares accessor pairs for a stored event reservation: a ticket bar code, the buyer's details,
 * an int quantity, order and user ids, and a link to a DBLiteEvent object.
 */
package io.realm;

import com.rentetia.tec.model.db.DBLiteEvent;

public interface com_rentetia_tec_model_db_DBEventReservationRealmProxyInterface {
    public String realmGet$barCode();
    public void realmSet$barCode(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public int realmGet$quantity();
    public void realmSet$quantity(int value);
    public String realmGet$ticketHolderName();
    public void realmSet$ticketHolderName(String value);
    public String realmGet$orderId();
    public void realmSet$orderId(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    /**
     * event is a link to a DBLiteEvent record rather than a copy of the event's fields.
     */
    public DBLiteEvent realmGet$event();
    public void realmSet$event(DBLiteEvent value);
}
