/*
 * Declares getter and setter pairs for one ticket type of an event: its name, description, a sale
 * window as String dates, a double price, and available and total counts. The counts are primitive
 * ints, so they read 0 rather than null when unset.
 */
package io.realm;

public interface com_rentetia_tec_model_db_EventTicketRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$saleStartDate();
    public void realmSet$saleStartDate(String value);
    public String realmGet$saleEndDate();
    public void realmSet$saleEndDate(String value);
    public double realmGet$price();
    public void realmSet$price(double value);
    public int realmGet$availableQuantity();
    public void realmSet$availableQuantity(int value);
    public int realmGet$totalQuantity();
    public void realmSet$totalQuantity(int value);
}
