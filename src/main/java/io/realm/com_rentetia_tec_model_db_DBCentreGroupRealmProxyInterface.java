/*
 * Declares getter and setter pairs for every stored field of a centre group record. Its identity
 * and location are held as text (id, slug, citySlug, cityId, countryCode). Names and addresses are
 * repeated in language-suffixed variants, sizes and coordinates are boxed Double, and one field is
 * a list of centre codes.
 */
package io.realm;

public interface com_rentetia_tec_model_db_DBCentreGroupRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$slug();
    public void realmSet$slug(String value);
    public String realmGet$addressLevel();
    public void realmSet$addressLevel(String value);
    /**
     * These three fields each hold centre code data as a single String.
     * centreCodesForVoCwCheckout, further down, holds codes as a RealmList instead.
     */
    public String realmGet$tecTacCodeMappingForMtCore();
    public void realmSet$tecTacCodeMappingForMtCore(String value);
    public String realmGet$newCentreCodesForVoCwCheckout();
    public void realmSet$newCentreCodesForVoCwCheckout(String value);
    public String realmGet$newCentreCodesForMtCore();
    public void realmSet$newCentreCodesForMtCore(String value);
    public String realmGet$citySlug();
    public void realmSet$citySlug(String value);
    /**
     * cityId is a String here, while the city records declare cityId as int, so matching the two
     * needs a conversion.
     */
    public String realmGet$cityId();
    public void realmSet$cityId(String value);
    public String realmGet$currencyIsoCode();
    public void realmSet$currencyIsoCode(String value);
    public String realmGet$countryCode();
    public void realmSet$countryCode(String value);
    /**
     * Each localized name comes as a base field plus Zh, Jp, Kr and Cn variants, making five
     * fields per text. displayAddress and displayAddressWithLevel follow the same pattern, so a
     * further language would need a new pair in all three groups.
     */
    public String realmGet$localizedName();
    public void realmSet$localizedName(String value);
    public String realmGet$localizedNameZh();
    public void realmSet$localizedNameZh(String value);
    public String realmGet$localizedNameJp();
    public void realmSet$localizedNameJp(String value);
    public String realmGet$localizedNameKr();
    public void realmSet$localizedNameKr(String value);
    public String realmGet$localizedNameCn();
    public void realmSet$localizedNameCn(String value);
    public String realmGet$displayAddress();
    public void realmSet$displayAddress(String value);
    public String realmGet$displayAddressZh();
    public void realmSet$displayAddressZh(String value);
    public String realmGet$displayAddressJp();
    public void realmSet$displayAddressJp(String value);
    public String realmGet$displayAddressKr();
    public void realmSet$displayAddressKr(String value);
    public String realmGet$displayAddressCn();
    public void realmSet$displayAddressCn(String value);
    /**
     * displayAddressWithLevel and its four variants are stored fields in their own right, separate
     * from displayAddress.
     */
    public String realmGet$displayAddressWithLevel();
    public void realmSet$displayAddressWithLevel(String value);
    public String realmGet$displayAddressWithLevelCn();
    public void realmSet$displayAddressWithLevelCn(String value);
    public String realmGet$displayAddressWithLevelZh();
    public void realmSet$displayAddressWithLevelZh(String value);
    public String realmGet$displayAddressWithLevelJp();
    public void realmSet$displayAddressWithLevelJp(String value);
    public String realmGet$displayAddressWithLevelKr();
    public void realmSet$displayAddressWithLevelKr(String value);
    public String realmGet$zipCode();
    public void realmSet$zipCode(String value);
    /**
     * netSizeSqFt and netSizeSqM are both stored, so nothing here keeps the two in step.
     * noOfFloors and noOfMeetingRoom are Double rather than integer types, and all four can be
     * null.
     */
    public Double realmGet$netSizeSqFt();
    public void realmSet$netSizeSqFt(Double value);
    public Double realmGet$netSizeSqM();
    public void realmSet$netSizeSqM(Double value);
    public Double realmGet$noOfFloors();
    public void realmSet$noOfFloors(Double value);
    public Double realmGet$noOfMeetingRoom();
    public void realmSet$noOfMeetingRoom(Double value);
    public String realmGet$vrTourLink();
    public void realmSet$vrTourLink(String value);
    /**
     * centreCodesForVoCwCheckout is a RealmList of Strings, so it can hold many codes, unlike the
     * single String newCentreCodesForVoCwCheckout above.
     */
    public RealmList<String> realmGet$centreCodesForVoCwCheckout();
    public void realmSet$centreCodesForVoCwCheckout(RealmList<String> value);
    /**
     * Two coordinate pairs are kept, one named mapbox and one named china. Each latitude and
     * longitude is a boxed Double and can be null independently of its partner.
     */
    public Double realmGet$mapboxCoordinatesLat();
    public void realmSet$mapboxCoordinatesLat(Double value);
    public Double realmGet$mapboxCoordinatesLng();
    public void realmSet$mapboxCoordinatesLng(Double value);
    public Double realmGet$chinaCoordinatesLat();
    public void realmSet$chinaCoordinatesLat(Double value);
    public Double realmGet$chinaCoordinatesLng();
    public void realmSet$chinaCoordinatesLng(Double value);
    public String realmGet$status();
    public void realmSet$status(String value);
    /**
     * isDeleted is a boxed Boolean and status is a free String, so either one can be null when the
     * record carries no value.
     */
    public Boolean realmGet$isDeleted();
    public void realmSet$isDeleted(Boolean value);
    public String realmGet$displayPhone();
    public void realmSet$displayPhone(String value);
    public String realmGet$displayEmail();
    public void realmSet$displayEmail(String value);
}
