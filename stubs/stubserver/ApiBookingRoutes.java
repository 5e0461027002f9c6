// Stand-in for the app's backend REST API as declared by retrofit.service.APIService, which can't be
// had: the hot-desk, coworking, day-office, entitlement, business-day and F&B ordering routes of the
// stand-in server (the ordering ones under any path prefix: "{path}/stores", "{path}/orders").
// Prices come from the seeded rates (hotDesks hourlyRate/dailyRate, centres dayOfficeHourlyRate,
// taxRate, currencyCode; menus' product and sub-option prices) and the requested times.
package stubserver;

import static stubserver.ApiRoutes.body;
import static stubserver.ApiRoutes.myProfile;
import static stubserver.ApiRoutes.notMine;
import static stubserver.ApiRoutes.ok;
import static stubserver.Util.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class ApiBookingRoutes {
    private ApiBookingRoutes() {
    }

    static void register(StubServer s) {
        // hot desks
        s.route("GET", "/api/v1/HotDesks", ApiRoutes.auth(ApiBookingRoutes::hotDesks));
        s.route("GET", "/api/v1/HotDesks/availabilities", ApiRoutes.auth(ApiBookingRoutes::hotDeskAvailabilities));
        s.route("GET", "/api/v1/HotDesks/pricings", ApiRoutes.auth(ApiBookingRoutes::hotDeskPricings));
        s.route("GET", "/api/v1/HotDesks/{resourceId}/pricings", ApiRoutes.auth(ApiBookingRoutes::hotDeskPricing));
        s.route("GET", "/api/v1/HotDesks/{resourceId}/schedule", ApiRoutes.auth(ApiBookingRoutes::hotDeskSchedule));
        // coworking
        s.route("GET", "/api/v1/CoworkingCentreAvailabilities", ApiRoutes.auth(ApiBookingRoutes::coworkingAvailability));
        s.route("POST", "/api/v1/CoworkingBookings", ApiRoutes.auth(ApiBookingRoutes::createCoworking));
        s.route("GET", "/api/v1/CoworkingBookings", ApiRoutes.auth(ApiBookingRoutes::listCoworking));
        s.route("DELETE", "/api/v1/CoworkingBookings/{id}", ApiRoutes.auth(ApiBookingRoutes::deleteCoworking));
        s.route("GET", "/api/v1/coworkingentitlements", ApiRoutes.auth(ApiBookingRoutes::entitlements));
        // day offices
        s.route("GET", "/api/v1/DayOfficeCategories", ApiRoutes.auth(ApiBookingRoutes::dayOfficeCategories));
        s.route("POST", "/api/v1/DayOfficeBookingPricing", ApiRoutes.auth(ApiBookingRoutes::dayOfficePricing));
        s.route("POST", "/api/v1/DayOfficeBookings", ApiRoutes.auth(ApiBookingRoutes::createDayOffice));
        s.route("GET", "/api/v1/DayOfficeBookings", ApiRoutes.auth(ApiBookingRoutes::listDayOffice));
        s.route("GET", "/api/v1/DayOfficeBookings/members", ApiRoutes.auth(ApiBookingRoutes::dayOfficeMembers));
        s.route("GET", "/api/v1/DayOfficeBookings/{id}", ApiRoutes.auth(ApiBookingRoutes::getDayOffice));
        s.route("PUT", "/api/v1/DayOfficeBookings/{id}", ApiRoutes.auth(ApiBookingRoutes::updateDayOffice));
        s.route("DELETE", "/api/v1/DayOfficeBookings/{id}", ApiRoutes.auth(ApiBookingRoutes::deleteDayOffice));
        s.route("GET", "/api/v1/BusinessDays", ApiRoutes.auth(ApiBookingRoutes::businessDays));
        // F&B ordering ("{path}/..." — the suffix match also serves "/api/v1/stores" etc.)
        s.route("GET", "/stores", ApiRoutes.auth(ApiBookingRoutes::stores));
        s.route("GET", "/stores/{storeId}/menus", ApiRoutes.auth(ApiBookingRoutes::menus));
        s.route("GET", "/orders", ApiRoutes.auth(ApiBookingRoutes::orders));
        s.route("POST", "/orders", ApiRoutes.auth(ApiBookingRoutes::placeOrder));
    }

    // ---- centres, hours, money ---------------------------------------------------------------

    static JsonObject centreById(Req r, Object id) {
        return r.store().find("centres", "centreId", String.valueOf(id));
    }

    static JsonObject centreByCode(Req r, String code) {
        return r.store().find("centres", "code", code);
    }

    static JsonObject cityOf(Req r, JsonObject centre) {
        return r.store().find("cities", "cityId", s(centre, "cityId"));
    }

    /** {startTime, endTime, isClosed, type} of the centre on that day (public holidays first). */
    static JsonObject daySchedule(JsonObject centre, LocalDate day) {
        for (JsonElement e : a(centre, "publicHolidays")) {
            JsonObject h = e.getAsJsonObject();
            LocalDateTime d = dt(s(h, "date"));
            if (d != null && d.toLocalDate().equals(day))
                return obj("startTime", s(h, "startTime"), "endTime", s(h, "endTime"), "isClosed", b(h, "isClosed", true), "type", "PublicHoliday");
        }
        JsonObject sch = o(o(centre, "schedule"), day.getDayOfWeek().name().toLowerCase(Locale.ROOT));
        if (sch == null) return obj("startTime", "00:00:00", "endTime", "00:00:00", "isClosed", true, "type", "Normal");
        return obj("startTime", s(sch, "startTime"), "endTime", s(sch, "endTime"), "isClosed", b(sch, "isClosed", false), "type", "Normal");
    }

    static boolean withinHours(JsonObject centre, LocalDateTime start, LocalDateTime end) {
        JsonObject d = daySchedule(centre, start.toLocalDate());
        if (b(d, "isClosed", true) || !end.toLocalDate().equals(start.toLocalDate()) && !end.toLocalTime().equals(LocalTime.MIDNIGHT)) return false;
        LocalTime open = LocalTime.parse(s(d, "startTime")), close = LocalTime.parse(s(d, "endTime"));
        LocalTime endT = end.toLocalTime().equals(LocalTime.MIDNIGHT) && end.isAfter(start) ? LocalTime.MAX : end.toLocalTime();
        return !start.toLocalTime().isBefore(open) && !endT.isAfter(close.equals(LocalTime.MIDNIGHT) ? LocalTime.MAX : close);
    }

    static double hours(LocalDateTime a, LocalDateTime b) {
        return Duration.between(a, b).toMinutes() / 60.0;
    }

    static String currency(Req r, JsonObject centre) {
        String c = s(centre, "currencyCode");
        if (c != null) return c;
        JsonObject country = r.store().find("countries", "countryId", s(centre, "countryId"));
        return country == null ? "USD" : s(country, "defaultCurrencyCode");
    }

    static Reply timeCheck(LocalDateTime start, LocalDateTime end) {
        if (start == null || end == null) return Reply.error(400, "MissingParameters", "Start and end date-times are required");
        if (!end.isAfter(start)) return Reply.error(400, "InvalidTimeSlot", "The end must be after the start");
        if (end.isBefore(now())) return Reply.error(400, "BookingTimePast", "The time slot is in the past");
        return null;
    }

    static boolean overlaps(LocalDateTime s1, LocalDateTime e1, LocalDateTime s2, LocalDateTime e2) {
        return s1 != null && e1 != null && s2 != null && e2 != null && s1.isBefore(e2) && s2.isBefore(e1);
    }

    static Integer intOrNull(String s) {
        try {
            return s == null || s.isEmpty() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- hot desks ------------------------------------------------------------------------------

    static List<JsonObject> desksIn(Req r) {
        Integer cityId = intOrNull(r.query("CityId"));
        Integer centreId = intOrNull(r.query("CentreId"));
        return r.store().filter("hotDesks", d -> (centreId == null || i(d, "centreId", -1) == centreId)
                && (cityId == null || i(centreById(r, i(d, "centreId", -1)), "cityId", -2) == cityId));
    }

    static Reply hotDesks(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : desksIn(r)) out.add(without(d, "hourlyRate", "dailyRate", "cityId"));
        return page(r, sort(out, r.query("SortBy"), r.query("Order")));
    }

    /** Live bookings (collection "bookings", kept by BookingRoutes) of a room or desk code. */
    static List<JsonObject> bookingsOf(Req r, String code, String excludedId) {
        return r.store().filter("bookings", b -> code.equalsIgnoreCase(s(b, "roomCode")) && !"Cancelled".equalsIgnoreCase(s(b, "status"))
                && (excludedId == null || !excludedId.equals(s(b, "bookingId"))));
    }

    static Reply hotDeskAvailabilities(Req r) {
        LocalDateTime st = dt(r.query("StartDate")), en = dt(r.query("EndDate"));
        if (st == null || en == null || !en.isAfter(st)) return Reply.error(400, "InvalidTimeSlot", "StartDate must be before EndDate");
        JsonArray out = new JsonArray();
        for (JsonObject d : desksIn(r)) out.add(availability(r, s(d, "code"), centreById(r, i(d, "centreId", -1)), st, en, r.query("ExcludedBookingId")));
        return Reply.json(200, out);
    }

    /** ResourceAvailability of one room/desk code: free, within hours, past, and the next free slots of the same length that day. */
    static JsonObject availability(Req r, String code, JsonObject centre, LocalDateTime st, LocalDateTime en, String excluded) {
        List<JsonObject> bookings = bookingsOf(r, code, excluded);
        boolean free = true;
        for (JsonObject b : bookings) if (overlaps(st, en, dt(s(b, "startDate")), dt(s(b, "endDate")))) free = false;
        boolean within = withinHours(centre, st, en);
        boolean past = st.isBefore(now());
        JsonArray next = new JsonArray();
        JsonObject day = daySchedule(centre, st.toLocalDate());
        if (!b(day, "isClosed", true)) {
            Duration len = Duration.between(st, en);
            LocalDateTime open = st.toLocalDate().atTime(LocalTime.parse(s(day, "startTime")));
            LocalDateTime t = en.isAfter(open) ? en : open;
            LocalDateTime close = st.toLocalDate().atTime(LocalTime.parse(s(day, "endTime")));
            while (!t.plus(len).isAfter(close) && next.size() < 3) {
                boolean ok = !t.isBefore(now());
                for (JsonObject b : bookings) if (overlaps(t, t.plus(len), dt(s(b, "startDate")), dt(s(b, "endDate")))) ok = false;
                if (ok && !t.equals(st)) next.add(obj("startDate", fmt(t), "endDate", fmt(t.plus(len))));
                t = t.plusMinutes(30);
            }
        }
        return obj("roomCode", code, "isAvailable", free && within && !past, "isWithinOfficeHour", within, "isPast", past, "nextAvailabilities", next);
    }

    /** ResourcePricing: hourly rate × hours, capped per day at the daily rate ("fullDay"), plus the centre's tax. */
    static JsonObject deskPricing(Req r, JsonObject desk, LocalDateTime st, LocalDateTime en) {
        JsonObject centre = centreById(r, i(desk, "centreId", -1));
        double h = hours(st, en);
        double initial = round2(h * d(desk, "hourlyRate", 0));
        double daily = d(desk, "dailyRate", Double.MAX_VALUE);
        long days = Math.max(1, Duration.between(st.toLocalDate().atStartOfDay(), en.minusSeconds(1).toLocalDate().atStartOfDay()).toDays() + 1);
        double fin = Math.min(initial, round2(days * daily));
        JsonArray mech = new JsonArray();
        String strategy = "regular";
        if (fin < initial) {
            mech.add(obj("packageId", null, "type", 4, "discountAmount", round2(initial - fin)));
            strategy = "fullDay";
        }
        double taxRate = d(centre, "taxRate", 0);
        double tax = round2(fin * taxRate);
        return obj("roomCode", s(desk, "code"), "bestPricingStrategyName", strategy, "initialPrice", initial, "finalPrice", fin,
                "taxIncludedFinalPrice", round2(fin + tax), "currencyCode", currency(r, centre), "isPackageApplicable", false,
                "isPaymentSupported", true, "availablePaymentMethod", el(java.util.Arrays.asList("Company", "Member")), "taxAmount", tax,
                "isPromoCodeValid", null, "pricingMechanism", mech, "availablePackages", new JsonArray());
    }

    static Reply pricingChecks(Req r, LocalDateTime st, LocalDateTime en) {
        String clientId = r.query("ClientId");
        if (empty(clientId)) return Reply.error(400, "MissingParameters", "ClientId is required");
        if (!ApiRoutes.isMyClient(r, clientId)) return Reply.error(403, "UserNotAssociatedToClient", "Not a member of " + clientId);
        if (st == null || en == null || !en.isAfter(st)) return Reply.error(400, "InvalidTimeSlot", "StartDate must be before EndDate");
        return null;
    }

    static Reply hotDeskPricings(Req r) {
        LocalDateTime st = dt(r.query("StartDate")), en = dt(r.query("EndDate"));
        Reply bad = pricingChecks(r, st, en);
        if (bad != null) return bad;
        JsonArray out = new JsonArray();
        for (JsonObject d : desksIn(r)) out.add(deskPricing(r, d, st, en));
        return Reply.json(200, out);
    }

    static Reply hotDeskPricing(Req r) {
        JsonObject desk = r.store().find("hotDesks", "resourceId", r.path("resourceId"));
        if (desk == null) return Reply.error(404, "PricingNotFound", "No hot desk " + r.path("resourceId"));
        LocalDateTime st = dt(r.query("StartDate")), en = dt(r.query("EndDate"));
        Reply bad = pricingChecks(r, st, en);
        if (bad != null) return bad;
        return Reply.json(200, deskPricing(r, desk, st, en));
    }

    /** ResourceSchedule of a code on a date: the centre's hours and the booked slots ("HH:mm:ss"). */
    static JsonObject schedule(Req r, String code, JsonObject centre, LocalDate day) {
        JsonObject d = daySchedule(centre, day);
        JsonArray un = new JsonArray();
        for (JsonObject b : bookingsOf(r, code, null)) {
            LocalDateTime st = dt(s(b, "startDate")), en = dt(s(b, "endDate"));
            if (st == null || en == null || !overlaps(st, en, day.atStartOfDay(), day.plusDays(1).atStartOfDay())) continue;
            String from = st.toLocalDate().isBefore(day) ? "00:00:00" : st.toLocalTime().toString();
            String to = en.toLocalDate().isAfter(day) ? "23:59:59" : en.toLocalTime().toString();
            un.add(obj("startDate", from.length() == 5 ? from + ":00" : from, "endDate", to.length() == 5 ? to + ":00" : to));
        }
        return obj("openTime", s(d, "startTime"), "closeTime", s(d, "endTime"), "isClosed", b(d, "isClosed", true), "type", s(d, "type"), "unavailableTime", un);
    }

    static Reply hotDeskSchedule(Req r) {
        JsonObject desk = r.store().find("hotDesks", "resourceId", r.path("resourceId"));
        if (desk == null) return Reply.error(404, "NotFound", "No hot desk " + r.path("resourceId"));
        LocalDateTime day = dt(r.query("date"));
        if (day == null) return Reply.error(400, "MissingParameters", "date is required");
        return Reply.json(200, schedule(r, s(desk, "code"), centreById(r, i(desk, "centreId", -1)), day.toLocalDate()));
    }

    // ---- coworking ---------------------------------------------------------------------------

    static String address(JsonObject centre) {
        JsonObject a = o(centre, "address");
        if (a == null) return "";
        List<String> parts = new ArrayList<>();
        for (String f : new String[]{"street", "city", "country"}) if (!empty(s(a, f))) parts.add(s(a, f));
        return String.join(", ", parts);
    }

    static int coworkingCount(Req r, String centreCode, LocalDate day) {
        return r.store().filter("coworkingBookings", b -> centreCode.equalsIgnoreCase(s(b, "centreCode")) && !"Cancelled".equals(s(b, "status"))
                && dt(s(b, "date")) != null && dt(s(b, "date")).toLocalDate().equals(day)).size();
    }

    static Reply coworkingAvailability(Req r) {
        LocalDateTime day = dt(r.query("date"));
        if (day == null) return Reply.error(400, "MissingParameters", "date is required");
        Integer cityId = intOrNull(r.query("cityId"));
        JsonArray out = new JsonArray();
        for (JsonObject c : r.store().filter("centres", c -> o(c, "coworking") != null && (cityId == null || i(c, "cityId", -1) == cityId))) {
            JsonObject cw = o(c, "coworking");
            int count = coworkingCount(r, s(c, "code"), day.toLocalDate());
            int bookable = i(cw, "bookableQuota", 0);
            boolean open = !b(daySchedule(c, day.toLocalDate()), "isClosed", true);
            boolean canBook = open && count < bookable && !day.toLocalDate().isBefore(now().toLocalDate());
            out.add(obj("centreCode", s(c, "code"), "centreName", s(c, "name"), "centreAddress", address(c), "amenities", a(cw, "amenities"),
                    "photoUrl", s(c, "photoUrl"), "availability", !canBook ? "Unavailable" : (bookable - count) * 2 > bookable ? "High" : (bookable - count) * 4 > bookable ? "Medium" : "Low", "bookingCount", count,
                    "bookableQuota", bookable, "totalQuota", i(cw, "totalQuota", bookable), "isCentreOpen", open, "canBook", canBook,
                    "canWalkIn", open && b(cw, "canWalkIn", true), "conditions", new JsonArray()));
        }
        return Reply.json(200, out);
    }

    /** A live entitlement of the profile for the resource type covering the day with quantity left (null = unlimited). */
    static JsonObject entitlementFor(Req r, String profileId, String resourceType, LocalDate day) {
        for (JsonObject e : r.store().filter("entitlements", x -> profileId.equalsIgnoreCase(s(x, "profileId")) && resourceType.equalsIgnoreCase(s(x, "resourceType")))) {
            LocalDateTime from = dt(s(e, "startDate")), to = dt(s(e, "endDate"));
            if (from != null && day.isBefore(from.toLocalDate()) || to != null && day.isAfter(to.toLocalDate())) continue;
            JsonElement rem = e.get("remainingQuantity");
            if (rem == null || rem.isJsonNull() || rem.getAsDouble() >= 1) return e;
        }
        return null;
    }

    static void useEntitlement(Req r, String id, double delta, double hours) {
        JsonObject e = r.store().find("entitlements", "id", id);
        if (e == null) return;
        synchronized (r.store()) {
            JsonElement rem = e.get("remainingQuantity");
            if (rem != null && !rem.isJsonNull()) e.addProperty("remainingQuantity", rem.getAsDouble() - delta);
            e.addProperty("usageInHours", d(e, "usageInHours", 0) + hours);
        }
    }

    static Reply createCoworking(Req r) {
        JsonObject b = body(r);
        String profileId = s(b, "profileId");
        if (myProfile(r, profileId) == null) return notMine("The profile");
        JsonObject c = centreByCode(r, s(b, "centreCode"));
        if (c == null || o(c, "coworking") == null) return Reply.error(400, "NotAvailableForBooking", "No coworking at " + s(b, "centreCode"));
        LocalDateTime day = dt(s(b, "date"));
        if (day == null) return Reply.error(400, "MissingParameters", "date is required");
        LocalDate d = day.toLocalDate();
        if (d.isBefore(now().toLocalDate())) return Reply.error(400, "BookingTimePast", "The date is in the past");
        if (b(daySchedule(c, d), "isClosed", true)) return Reply.error(400, "NotAvailableForBooking", "The centre is closed that day");
        for (JsonObject x : r.store().filter("coworkingBookings", x -> profileId.equalsIgnoreCase(s(x, "profileId")) && !"Cancelled".equals(s(x, "status"))))
            if (dt(s(x, "date")) != null && dt(s(x, "date")).toLocalDate().equals(d)) return Reply.error(400, "DuplicateBooking", "Already booked that day");
        if (coworkingCount(r, s(c, "code"), d) >= i(o(c, "coworking"), "bookableQuota", 0)) return Reply.error(400, "Overbooked", "No coworking seat left");
        JsonObject ent = entitlementFor(r, profileId, "Coworking", d);
        if (ent == null) return Reply.error(400, "InvalidAdvancedBooking", "No coworking entitlement covers the date");
        String id = UUID.randomUUID().toString();
        useEntitlement(r, s(ent, "id"), 1, 0);
        r.store().insert("coworkingBookings", "coworkingBookingId", obj("coworkingBookingId", id, "date", fmt(d.atStartOfDay()),
                "centreCode", s(c, "code"), "status", "Confirmed", "centreName", s(c, "name"), "centreAddress", address(c),
                "photoUrl", s(c, "photoUrl"), "amenities", a(o(c, "coworking"), "amenities"), "profileId", profileId, "entitlementId", s(ent, "id")));
        return Reply.json(200, obj("coworkingBookingId", id));
    }

    static Reply listCoworking(Req r) {
        String profileId = r.query("profileId");
        if (myProfile(r, profileId) == null) return notMine("The profile");
        LocalDateTime day = dt(r.query("date"));
        LocalDate ref = day == null ? now().toLocalDate() : day.toLocalDate();
        boolean past = "past".equalsIgnoreCase(r.query("type"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : r.store().filter("coworkingBookings", x -> profileId.equalsIgnoreCase(s(x, "profileId")))) {
            LocalDateTime d = dt(s(x, "date"));
            if (d == null || (past ? !d.toLocalDate().isBefore(ref) : d.toLocalDate().isBefore(ref))) continue;
            out.add(without(x, "profileId", "entitlementId"));
        }
        List<JsonObject> sorted = sort(out, "date", past ? "Desc" : "Asc");
        return Reply.json(200, pageBody(sorted, parseInt(r.query("pageSize"), 50), Math.max(1, parseInt(r.query("pageNumber"), 1))));
    }

    static Reply deleteCoworking(Req r) {
        JsonObject x = r.store().find("coworkingBookings", "coworkingBookingId", r.path("id"));
        if (x == null) return Reply.error(404, "BookingAlreadyCancelled", "No coworking booking " + r.path("id"));
        if (myProfile(r, s(x, "profileId")) == null) return notMine("The booking");
        if (dt(s(x, "date")).toLocalDate().isBefore(now().toLocalDate())) return Reply.error(400, "PastBooking", "The booking is past");
        if (Boolean.TRUE.equals(b(x, "isSignedIn", false))) return Reply.error(400, "BookingIsSignedIn", "Already signed in");
        r.store().remove("coworkingBookings", x);
        useEntitlement(r, s(x, "entitlementId"), -1, 0);
        return ok();
    }

    static Reply entitlements(Req r) {
        String profileId = r.query("profileId");
        if (myProfile(r, profileId) == null) return notMine("The profile");
        LocalDateTime from = dt(r.query("from")), to = dt(r.query("to"));
        JsonArray out = new JsonArray();
        for (JsonObject e : r.store().filter("entitlements", x -> profileId.equalsIgnoreCase(s(x, "profileId")))) {
            LocalDateTime es = dt(s(e, "startDate")), ee = dt(s(e, "endDate"));
            if (from != null && ee != null && ee.isBefore(from)) continue;
            if (to != null && es != null && es.isAfter(to)) continue;
            out.add(without(e, "profileId"));
        }
        return Reply.json(200, out);
    }

    // ---- day offices -------------------------------------------------------------------------

    static JsonObject category(Req r, String centreCode, String name) {
        for (JsonObject c : r.store().filter("dayOfficeCategories", c -> centreCode.equalsIgnoreCase(s(c, "centreCode"))))
            if (String.valueOf(name).equalsIgnoreCase(s(c, "categoryName"))) return c;
        return null;
    }

    static int dayOfficeTaken(Req r, String centreCode, String category, LocalDateTime st, LocalDateTime en, String excluded) {
        int n = 0;
        for (JsonObject b : r.store().filter("dayOfficeBookings", b -> centreCode.equalsIgnoreCase(s(b, "centreCode"))
                && String.valueOf(category).equalsIgnoreCase(s(b, "dayOfficeCategoryName")) && !"Cancelled".equals(s(b, "status"))
                && (excluded == null || !excluded.equals(s(b, "bookingId")))))
            if (overlaps(st, en, dt(s(b, "startTime")), dt(s(b, "endTime")))) n++;
        return n;
    }

    static Reply dayOfficeCategories(Req r) {
        JsonObject city = r.store().find("cities", "code", r.query("CityCode"));
        if (city == null) return Reply.error(400, "MissingParameters", "Unknown CityCode");
        LocalDateTime st = dt(r.query("StartTime")), en = dt(r.query("EndTime"));
        Reply bad = timeCheck(st, en);
        if (bad != null) return bad;
        int people = parseInt(r.query("NumberOfPeople"), 1);
        boolean external = "true".equalsIgnoreCase(r.query("RequireOnlyExternal"));
        String excluded = empty(r.query("ExcludeBookingId")) ? null : r.query("ExcludeBookingId");
        JsonArray out = new JsonArray();
        for (JsonObject c : r.store().filter("centres", c -> s(c, "cityId").equals(s(city, "cityId")))) {
            JsonArray cats = new JsonArray();
            boolean open = withinHours(c, st, en);
            for (JsonObject cat : r.store().filter("dayOfficeCategories", x -> s(c, "code").equalsIgnoreCase(s(x, "centreCode")))) {
                if (external && !b(cat, "hasExternalView", false)) continue;
                boolean bookable = open && i(cat, "capacityOfLargestRoom", 0) >= people
                        && dayOfficeTaken(r, s(c, "code"), s(cat, "categoryName"), st, en, excluded) < i(cat, "rooms", 1);
                JsonObject x = without(cat, "rooms");
                x.addProperty("isBookable", bookable);
                cats.add(x);
            }
            if (cats.size() > 0) out.add(obj("centreCode", s(c, "code"), "categories", cats));
        }
        return Reply.json(200, out);
    }

    static JsonObject pricingItem(String entitlementId, double hours, double unitPrice, double discount, String reason) {
        double price = round2(hours * unitPrice);
        return obj("entitlementId", entitlementId, "unit", "Hour", "unitAmount", hours, "unitPrice", unitPrice, "discountReason", reason,
                "price", price, "subTotal", round2(price - discount), "discountAmount", round2(discount));
    }

    /** A Member's user id: its "id" (request.Member), or "userId". */
    static String memberUserId(JsonObject p) {
        return s(p, "id") != null ? s(p, "id") : s(p, "userId");
    }

    /** Person object of the request (Member / Guest), read leniently. */
    static JsonObject person(JsonElement e) {
        JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        return p.deepCopy();
    }

    /** The DayOfficeBookingPricing (organizer, members, guests, totals, currency) of a request body; null fields when the centre is unknown. */
    static JsonObject dayOfficePricingOf(Req r, JsonObject b) {
        JsonObject c = centreByCode(r, s(b, "centreCode"));
        LocalDateTime st = dt(s(b, "startTime")), en = dt(s(b, "endTime"));
        double h = hours(st, en);
        double rate = d(c, "dayOfficeHourlyRate", 0);
        String profileId = s(b, "profileId");
        JsonObject ent = entitlementFor(r, profileId, "DayOffice", st.toLocalDate());
        double orgDiscount = 0;
        if (ent != null) orgDiscount = round2(h * rate * d(ent, "discountPercentage", 100) / 100.0);
        JsonObject organizer = obj("pricingItem", pricingItem(ent == null ? null : s(ent, "id"), h, rate, orgDiscount, ent == null ? null : "Entitlement"));
        JsonArray members = new JsonArray(), guests = new JsonArray();
        double sub = h * rate, disc = orgDiscount;
        for (JsonElement m : a(b, "members")) {
            members.add(obj("member", person(m), "pricingItem", pricingItem(null, h, rate, 0, null)));
            sub += h * rate;
        }
        for (JsonElement g : a(b, "guests")) {
            guests.add(obj("guest", person(g), "pricingItem", pricingItem(null, h, rate, 0, null)));
            sub += h * rate;
        }
        return obj("organizer", organizer, "members", members, "guests", guests, "subTotal", round2(sub), "discountTotal", round2(disc),
                "grandTotal", round2(sub - disc), "currency", currency(r, c));
    }

    static Reply dayOfficeChecks(Req r, JsonObject b, boolean needCategory, String excluded) {
        if (myProfile(r, s(b, "profileId")) == null) return notMine("The profile");
        JsonObject c = centreByCode(r, s(b, "centreCode"));
        if (c == null) return Reply.error(400, "NoMatchingDayOffices", "Unknown centre " + s(b, "centreCode"));
        LocalDateTime st = dt(s(b, "startTime")), en = dt(s(b, "endTime"));
        Reply bad = timeCheck(st, en);
        if (bad != null) return bad;
        if (!withinHours(c, st, en)) return Reply.error(400, "OutOfOfficeHourBooking", "Outside the centre's opening hours");
        if (a(b, "members").size() + a(b, "guests").size() > 0) {
            for (JsonElement m : a(b, "members")) {
                String uid = memberUserId(person(m));
                if (uid == null || r.server().auth().user(uid) == null) return Reply.error(400, "InvalidMembers", "Unknown member " + uid);
            }
        }
        String err = ApiRoutes.textCheck("Special instructions", s(b, "specialInstructions"));
        if (err != null) return Reply.error(400, "TextTooLong", err);
        if (needCategory) {
            JsonObject cat = category(r, s(c, "code"), s(b, "categoryName"));
            if (cat == null) return Reply.error(400, "NoMatchingDayOffices", "Unknown category " + s(b, "categoryName"));
            int people = 1 + a(b, "members").size() + a(b, "guests").size();
            if (people > i(cat, "capacityOfLargestRoom", 0)) return Reply.error(400, "Overbooked", "Too many people for " + s(cat, "categoryName"));
            if (b(b, "isRequireExternalView", false) && !b(cat, "hasExternalView", false)) return Reply.error(400, "NoMatchingDayOffices", "No external view");
            if (dayOfficeTaken(r, s(c, "code"), s(cat, "categoryName"), st, en, excluded) >= i(cat, "rooms", 1))
                return Reply.error(400, "NoMatchingDayOffices", "No room of this category is free");
            for (JsonObject x : r.store().filter("dayOfficeBookings", x -> s(b, "profileId").equalsIgnoreCase(s(x, "profileId")) && !"Cancelled".equals(s(x, "status"))
                    && (excluded == null || !excluded.equals(s(x, "bookingId")))))
                if (overlaps(st, en, dt(s(x, "startTime")), dt(s(x, "endTime")))) return Reply.error(400, "OverlappedBooking", "You have a day office booked at that time");
        }
        return null;
    }

    static Reply dayOfficePricing(Req r) {
        JsonObject b = body(r);
        String excluded = empty(s(b, "excludeBookingId")) ? null : s(b, "excludeBookingId");
        Reply bad = dayOfficeChecks(r, b, false, excluded);
        if (bad != null) return bad;
        JsonObject p = dayOfficePricingOf(r, b);
        p.remove("currency");
        return Reply.json(200, p);
    }

    static JsonObject dayOfficeJson(Req r, String id, JsonObject b) {
        JsonObject c = centreByCode(r, s(b, "centreCode"));
        JsonObject cat = category(r, s(c, "code"), s(b, "categoryName"));
        JsonArray members = new JsonArray(), guests = new JsonArray();
        for (JsonElement m : a(b, "members")) {
            JsonObject p = person(m);
            JsonObject u = r.server().auth().user(memberUserId(p));
            p.addProperty("id", memberUserId(p));
            if (u != null) {
                for (JsonElement pe : a(u, "profiles")) {
                    JsonObject lp = pe.getAsJsonObject();
                    if (ApiRoutes.isMyClient(r, s(lp, "ClientId"))) {
                        p.addProperty("profileId", s(lp, "ProfileId"));
                    }
                }
            }
            members.add(p);
        }
        for (JsonElement g : a(b, "guests")) guests.add(person(g));
        return obj("bookingId", id, "centreCode", s(c, "code"), "startTime", fmt(dt(s(b, "startTime"))), "endTime", fmt(dt(s(b, "endTime"))),
                "status", "Confirmed", "dayOfficeCategoryName", s(cat, "categoryName"), "hasExternalView", b(cat, "hasExternalView", false),
                "imageUrl", s(cat, "imageUrl"), "expectedMinimumNumberOfAttendees", 1 + members.size() + guests.size(),
                "specialInstructions", s(b, "specialInstructions"), "isEditable", true, "members", members, "guests", guests,
                "pricingSummary", dayOfficePricingOf(r, b), "profileId", s(b, "profileId"));
    }

    static Reply createDayOffice(Req r) {
        JsonObject b = body(r);
        Reply bad = dayOfficeChecks(r, b, true, null);
        if (bad != null) return bad;
        String id = String.valueOf(100000 + r.store().all("dayOfficeBookings").size() + new java.util.Random().nextInt(899999));
        JsonObject x = dayOfficeJson(r, id, b);
        JsonObject ent = entitlementFor(r, s(b, "profileId"), "DayOffice", dt(s(b, "startTime")).toLocalDate());
        if (ent != null) {
            x.addProperty("entitlementId", s(ent, "id"));
            useEntitlement(r, s(ent, "id"), 0, hours(dt(s(b, "startTime")), dt(s(b, "endTime"))));
        }
        r.store().insert("dayOfficeBookings", "bookingId", x);
        return Reply.json(200, obj("dayOfficeBookingId", id));
    }

    static JsonObject dayOfficeOut(JsonObject x) {
        JsonObject o = without(x, "profileId", "entitlementId");
        LocalDateTime st = dt(s(x, "startTime"));
        o.addProperty("isEditable", st != null && st.isAfter(now()) && !"Cancelled".equals(s(x, "status")));
        return o;
    }

    static Reply listDayOffice(Req r) {
        String profileId = r.query("ProfileId");
        if (myProfile(r, profileId) == null) return notMine("The profile");
        boolean past = "past".equalsIgnoreCase(r.query("Type"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : r.store().filter("dayOfficeBookings", x -> profileId.equalsIgnoreCase(s(x, "profileId")))) {
            LocalDateTime en = dt(s(x, "endTime"));
            if (en == null || past == en.isAfter(now())) continue;
            out.add(dayOfficeOut(x));
        }
        List<JsonObject> sorted = sort(out, "startTime", past ? "Desc" : "Asc");
        return Reply.json(200, pageBody(sorted, parseInt(r.query("pageSize"), 50), Math.max(1, parseInt(r.query("pageNumber"), 1))));
    }

    static JsonObject myDayOffice(Req r) {
        JsonObject x = r.store().find("dayOfficeBookings", "bookingId", r.path("id"));
        return x != null && myProfile(r, s(x, "profileId")) != null ? x : null;
    }

    static Reply getDayOffice(Req r) {
        JsonObject x = myDayOffice(r);
        if (x == null) return Reply.error(404, "NotFound", "No day office booking " + r.path("id"));
        return Reply.json(200, dayOfficeOut(x));
    }

    static Reply updateDayOffice(Req r) {
        JsonObject x = myDayOffice(r);
        if (x == null) return Reply.error(404, "NotFound", "No day office booking " + r.path("id"));
        if (!dt(s(x, "startTime")).isAfter(now())) return Reply.error(400, "BookingPastEditablePeriod", "The booking has started");
        JsonObject b = body(r);
        if (empty(s(b, "profileId"))) b.addProperty("profileId", s(x, "profileId"));
        if (empty(s(b, "centreCode"))) b.addProperty("centreCode", s(x, "centreCode"));
        if (empty(s(b, "categoryName"))) b.addProperty("categoryName", s(x, "dayOfficeCategoryName"));
        Reply bad = dayOfficeChecks(r, b, true, s(x, "bookingId"));
        if (bad != null) return bad;
        JsonObject n = dayOfficeJson(r, s(x, "bookingId"), b);
        if (x.has("entitlementId")) n.add("entitlementId", x.get("entitlementId"));
        r.store().replace("dayOfficeBookings", "bookingId", s(x, "bookingId"), n);
        return ok();
    }

    static Reply deleteDayOffice(Req r) {
        JsonObject x = myDayOffice(r);
        if (x == null) return Reply.error(404, "BookingAlreadyCancelled", "No day office booking " + r.path("id"));
        if (!dt(s(x, "startTime")).isAfter(now())) return Reply.error(400, "PastBooking", "The booking has started");
        r.store().remove("dayOfficeBookings", x);
        if (x.has("entitlementId")) useEntitlement(r, s(x, "entitlementId"), 0, -hours(dt(s(x, "startTime")), dt(s(x, "endTime"))));
        return ok();
    }

    /** The other users of the profile's client, as Member {id (= user id), userId, profileId, firstName, lastName, email}. */
    static Reply dayOfficeMembers(Req r) {
        JsonObject mine = myProfile(r, r.query("ProfileId"));
        if (mine == null) return notMine("The profile");
        String clientId = s(mine, "ClientId");
        JsonArray out = new JsonArray();
        for (JsonObject u : r.store().all("users")) {
            if (s(u, "userId").equals(r.userId())) continue;
            for (JsonElement pe : a(u, "profiles")) {
                JsonObject p = pe.getAsJsonObject();
                if (clientId.equalsIgnoreCase(s(p, "ClientId")))
                    out.add(obj("id", s(u, "userId"), "userId", s(u, "userId"), "profileId", s(p, "ProfileId"),
                            "firstName", s(u, "firstName"), "lastName", s(u, "lastName"), "email", s(u, "email")));
            }
        }
        return Reply.json(200, out);
    }

    /** The next Count days (from today) on which a centre of the city is open, with its hours. */
    static Reply businessDays(Req r) {
        JsonObject city = r.store().find("cities", "code", r.query("CityCode"));
        if (city == null) return Reply.error(400, "MissingParameters", "Unknown CityCode");
        int count = parseInt(r.query("Count"), 30);
        List<JsonObject> centres = r.store().filter("centres", c -> s(c, "cityId").equals(s(city, "cityId")));
        JsonArray out = new JsonArray();
        LocalDate d = now().toLocalDate();
        for (int k = 0; out.size() < count && k < 366; k++, d = d.plusDays(1)) {
            String open = null, close = null;
            for (JsonObject c : centres) {
                JsonObject s = daySchedule(c, d);
                if (b(s, "isClosed", true)) continue;
                if (open == null || s(s, "startTime").compareTo(open) < 0) open = s(s, "startTime");
                if (close == null || s(s, "endTime").compareTo(close) > 0) close = s(s, "endTime");
            }
            if (open != null) out.add(obj("date", fmt(d.atStartOfDay()), "openTime", open, "closeTime", close, "isClosed", false));
        }
        return Reply.json(200, out);
    }

    // ---- F&B ordering ------------------------------------------------------------------------

    static Reply stores(Req r) {
        Integer centreId = intOrNull(r.query("centreId"));
        JsonArray out = new JsonArray();
        for (JsonObject st : r.store().filter("stores", x -> centreId == null || i(x, "centreId", -1) == centreId)) out.add(st);
        return Reply.json(200, out);
    }

    static Reply storeCheck(JsonObject st, String id) {
        if (st == null) return Reply.error(404, "StoreNotFound", "No store " + id);
        if (!b(st, "enabled", false)) return Reply.error(400, "StoreDisabled", "The store is disabled");
        return null;
    }

    static Reply menus(Req r) {
        JsonObject st = r.store().find("stores", "id", r.path("storeId"));
        Reply bad = storeCheck(st, r.path("storeId"));
        if (bad != null) return bad;
        JsonArray out = new JsonArray();
        for (JsonObject m : r.store().filter("menus", x -> r.path("storeId").equalsIgnoreCase(s(x, "storeId")))) out.add(without(m, "storeId"));
        return Reply.json(200, out);
    }

    static Reply orders(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : r.store().filter("orders", x -> r.userId().equals(s(x, "userId")))) mine.add(without(o, "userId", "profileId", "storeId"));
        return Reply.json(200, obj("items", arr(sort(mine, "creationDate", "Desc"))));
    }

    static boolean storeOpenNow(JsonObject st) {
        JsonObject day = o(o(st, "schedule"), now().getDayOfWeek().name().toLowerCase(Locale.ROOT));
        if (day == null || !b(day, "enabled", true)) return false;
        LocalTime t = now().toLocalTime();
        for (JsonElement e : a(day, "lapses")) {
            JsonObject l = e.getAsJsonObject();
            if (!t.isBefore(LocalTime.parse(s(l, "open"))) && !t.isAfter(LocalTime.parse(s(l, "close")))) return true;
        }
        return false;
    }

    /** Finds the cart object ({storeId, shoppingCartList}) anywhere in the request. */
    static JsonObject cartOf(JsonObject b) {
        for (String k : b.keySet()) {
            JsonElement v = b.get(k);
            if (v.isJsonObject() && (v.getAsJsonObject().has("shoppingCartList") || v.getAsJsonObject().has("storeId"))) return v.getAsJsonObject();
        }
        return b.has("shoppingCartList") ? b : new JsonObject();
    }

    static Reply placeOrder(Req r) {
        JsonObject b = body(r);
        String profileId = s(b, "profileId");
        if (myProfile(r, profileId) == null) return notMine("The profile");
        JsonObject cart = cartOf(b);
        String storeId = s(cart, "storeId");
        JsonObject st = r.store().find("stores", "id", storeId);
        Reply bad = storeCheck(st, storeId);
        if (bad != null) return bad;
        if (!storeOpenNow(st)) return Reply.error(400, "StoreNotInSchedule", "The store is closed now");
        JsonArray items = a(cart, "shoppingCartList");
        if (items.size() == 0) return Reply.error(400, "OrderWithNoProduct", "The cart is empty");
        List<JsonObject> menus = r.store().filter("menus", x -> storeId.equalsIgnoreCase(s(x, "storeId")) && b(x, "enabled", true));
        java.util.LinkedHashMap<String, JsonObject> lines = new java.util.LinkedHashMap<>();
        double total = 0;
        for (JsonElement ie : items) {
            JsonObject item = ie.getAsJsonObject();
            JsonObject sent = o(item, "orderingProduct");
            int pid = i(sent, "id", -1);
            JsonObject product = null;
            for (JsonObject m : menus) for (JsonElement pe : a(m, "products")) if (i(pe.getAsJsonObject(), "id", -2) == pid) product = pe.getAsJsonObject();
            if (product == null) return Reply.error(400, "ProductNotInAnyEnabledMenu", "No product " + pid + " in an enabled menu");
            if (!b(product, "enabled", true)) return Reply.error(400, "ProductsDisabled", "Product " + pid + " is disabled");
            double price = d(product, "price", 0);
            JsonArray options = new JsonArray();
            StringBuilder key = new StringBuilder(String.valueOf(pid));
            for (JsonElement oe : a(item, "selectedOptionList")) {
                JsonObject sel = oe.getAsJsonObject();
                JsonObject extra = null, option = null;
                for (JsonElement xe : a(product, "extras"))
                    for (JsonElement ope : a(xe.getAsJsonObject(), "options"))
                        if (i(ope.getAsJsonObject(), "id", -2) == i(sel, "id", -1)) {
                            extra = xe.getAsJsonObject();
                            option = ope.getAsJsonObject();
                        }
                if (option == null) return Reply.error(400, "ProductOptionsNotAvailable", "No option " + s(sel, "id"));
                if (!b(extra, "enabled", true)) return Reply.error(400, "ProductOptionsDisabled", "Option " + s(sel, "id") + " is disabled");
                JsonArray subs = new JsonArray();
                for (JsonElement se : a(sel, "subOptions")) {
                    JsonObject sub = null;
                    for (JsonElement known : a(option, "subOptions")) if (i(known.getAsJsonObject(), "id", -2) == i(se.getAsJsonObject(), "id", -1)) sub = known.getAsJsonObject();
                    if (sub == null) return Reply.error(400, "ProductSubOptionNotFound", "No sub-option " + s(se.getAsJsonObject(), "id"));
                    if (!b(sub, "enabled", true)) return Reply.error(400, "ProductSubOptionDisabled", "Sub-option disabled");
                    price += d(sub, "price", 0);
                    subs.add(obj("id", i(sub, "id", 0), "name", s(sub, "name"), "price", d(sub, "price", 0)));
                    key.append('/').append(s(sub, "id"));
                }
                options.add(obj("id", i(option, "id", 0), "name", s(option, "name"), "image", s(option, "image"), "subOptions", subs));
            }
            total += price;
            JsonObject line = lines.get(key.toString());
            if (line == null) {
                // price is the product's base unit price; the app adds the sub-option prices itself.
                lines.put(key.toString(), obj("id", pid, "name", s(product, "name"), "image", s(product, "image"), "price", d(product, "price", 0),
                        "quantity", 1, "options", options));
            } else {
                line.addProperty("quantity", i(line, "quantity", 1) + 1);
            }
        }
        String orderNumber = String.format("%s-%06d", String.valueOf(s(st, "id")).toUpperCase(Locale.ROOT), r.store().all("orders").size() + 1);
        int pm = i(b, "paymentMethod", 0);
        r.store().insert("orders", "orderNumber", obj("orderNumber", orderNumber, "products", arr(new ArrayList<>(lines.values())),
                "totalPrice", round2(total), "billTo", pm == 1 ? "member" : "company", "status", "Pending",
                "creationDate", fmt(now()), "timeZone", o(st, "timezone"), "userId", r.userId(), "profileId", profileId, "storeId", storeId));
        return Reply.json(200, obj("orderNumber", orderNumber));
    }
}
