// Stand-in for the app's meeting-room booking backend (retrofit.service.MEBookingAPIService on
// ME_BOOKING_BASE_URL; APIService declares the same MeetingRooms/Bookings/MeetingRoomPackages paths
// with the same meaning), which can't be had: rooms, centre groups, availability and schedules from
// the stored bookings, pricing from the seeded room rates, packages and promo codes, and the
// bookings themselves (create, list, read, update, cancel) — of meeting rooms and of the hot desks
// the app books through the same call (priced with ApiBookingRoutes' desk rates).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubserver.OtherRoutes.*;

final class BookingRoutes {
    private BookingRoutes() {
    }

    static final String[] BOOKING_DATES = {"startDate", "endDate"};
    static final String[] PACKAGE_DATES = {"startDate", "endDate"};

    static void register(StubServer s) {
        s.route("GET", "/api/v1/CentreGroups", r -> r.userId() == null ? unauthorized() : Reply.json(200, r.store().array("centreGroups")));
        s.route("GET", "/api/v1/MeetingRooms", BookingRoutes::rooms);
        s.route("GET", "/api/v1/MeetingRooms/availabilities", BookingRoutes::availabilities);
        s.route("GET", "/api/v1/MeetingRooms/pricings", BookingRoutes::pricings);
        s.route("GET", "/api/v1/MeetingRooms/{roomCode}/pricings", BookingRoutes::roomPricing);
        s.route("GET", "/api/v1/MeetingRooms/{roomCode}/schedule", BookingRoutes::schedule);
        s.route("GET", "/api/v1/MeetingRoomPackages", BookingRoutes::packages);
        s.route("GET", "/api/v1/Bookings", BookingRoutes::list);
        s.route("POST", "/api/v1/Bookings", BookingRoutes::create);
        s.route("GET", "/api/v1/Bookings/{bookingId}", BookingRoutes::get);
        s.route("PUT", "/api/v1/Bookings/{bookingId}", BookingRoutes::update);
        s.route("DELETE", "/api/v1/Bookings/{bookingId}", BookingRoutes::cancel);
    }

    // ---- rooms ---------------------------------------------------------------------------------

    static String cityCodeOfCentre(Store st, String centreCode) {
        JsonObject g = centreGroupByCode(st, centreCode);
        return g == null ? null : Store.str(g, "cityCode");
    }

    /** Rooms of the city and/or centre (blank filters match all). */
    static List<JsonObject> roomsIn(Store st, String cityCode, String centreCode) {
        return st.filter("meetingRooms", m -> {
            String cc = Store.str(m, "centreCode");
            if (!isBlank(centreCode) && !Arrays.asList(centreCode.split(",")).stream().anyMatch(c -> c.trim().equalsIgnoreCase(cc)))
                return false;
            return isBlank(cityCode) || cityCode.equalsIgnoreCase(cityCodeOfCentre(st, cc));
        });
    }

    static Reply rooms(Req r) {
        if (r.userId() == null) return unauthorized();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : roomsIn(r.store(), r.query("CityCode"), r.query("CentreCode"))) l.add(m);
        sort(l, "roomCode", r.query("Order") == null ? "Asc" : r.query("Order"));
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : withImages(r, toArray(l), "photoUrls")) out.add(e);
        return Reply.json(200, page(out, r));
    }

    static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static JsonObject rateOf(Store st, String roomCode) {
        return st.find("meetingRoomRates", "roomCode", roomCode);
    }

    // ---- opening hours and occupation ----------------------------------------------------------

    /** The centre's {start,end} ("HH:mm") on that weekday, or null when closed. */
    static JsonObject hours(Store st, String centreCode, LocalDate day) {
        JsonObject g = centreGroupByCode(st, centreCode);
        if (g == null || !g.has("centreSchedule") || !g.get("centreSchedule").isJsonObject()) return null;
        String name = day.getDayOfWeek().name().toLowerCase(Locale.US);
        JsonElement e = g.getAsJsonObject("centreSchedule").get(name);
        if (e == null || !e.isJsonObject() || Store.str(e.getAsJsonObject(), "start") == null) return null;
        return e.getAsJsonObject();
    }

    static LocalTime time(String hhmm) {
        return LocalTime.parse(hhmm.length() == 5 ? hhmm + ":00" : hhmm);
    }

    static boolean withinOfficeHours(Store st, String centreCode, LocalDateTime start, LocalDateTime end) {
        if (!start.toLocalDate().equals(end.toLocalDate()) && !(end.toLocalTime().equals(LocalTime.MIDNIGHT) && end.toLocalDate().equals(start.toLocalDate().plusDays(1))))
            return false;
        JsonObject h = hours(st, centreCode, start.toLocalDate());
        if (h == null) return false;
        LocalTime open = time(Store.str(h, "start"));
        LocalTime close = time(Store.str(h, "end"));
        LocalTime e = end.toLocalTime();
        return !start.toLocalTime().isBefore(open) && (close.equals(LocalTime.MIDNIGHT) || (!e.isAfter(close) && !e.equals(LocalTime.MIDNIGHT)));
    }

    /**
     * Whether the room's centre lets members in for the whole slot: the access hours of
     * ApiRoutes' "centres" (schedule and public holidays), else the centre group's office hours.
     * Office hours alone decide isWithinOfficeHour (card payment is offered only then).
     */
    static boolean centreOpen(Store st, String centreCode, LocalDateTime start, LocalDateTime end) {
        JsonObject centre = st.find("centres", "code", centreCode);
        if (centre != null) return ApiBookingRoutes.withinHours(centre, start, end);
        return hours(st, centreCode, start.toLocalDate()) != null;
    }

    /** Live (not cancelled) bookings, with relative seed dates resolved. */
    static List<JsonObject> bookings(Store st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : st.all("bookings")) {
            resolveDates(b, BOOKING_DATES);
            if (!"Cancelled".equalsIgnoreCase(Store.str(b, "status"))) out.add(b);
        }
        return out;
    }

    /** The booking of the room overlapping [start,end), other than excludedId, or null. */
    static JsonObject clash(Store st, String roomCode, LocalDateTime start, LocalDateTime end, String excludedId) {
        for (JsonObject b : bookings(st)) {
            if (!roomCode.equalsIgnoreCase(Store.str(b, "roomCode"))) continue;
            if (excludedId != null && excludedId.equals(Store.str(b, "bookingId"))) continue;
            LocalDateTime s = parse(Store.str(b, "startDate"));
            LocalDateTime e = parse(Store.str(b, "endDate"));
            if (s != null && e != null && s.isBefore(end) && start.isBefore(e)) return b;
        }
        return null;
    }

    static Reply availabilities(Req r) {
        if (r.userId() == null) return unauthorized();
        LocalDateTime start = parse(r.query("StartDate"));
        LocalDateTime end = parse(r.query("EndDate"));
        if (start == null || end == null || !end.isAfter(start))
            return Reply.error(400, "InvalidTimeSlot", "StartDate and EndDate must be a valid time slot");
        Store st = r.store();
        String excluded = r.query("ExcludedBookingId");
        JsonArray out = new JsonArray();
        for (JsonObject m : roomsIn(st, r.query("CityCode"), r.query("CentreCode"))) {
            String code = Store.str(m, "roomCode");
            boolean inHours = withinOfficeHours(st, Store.str(m, "centreCode"), start, end);
            boolean past = start.isBefore(LocalDateTime.now().withSecond(0).withNano(0).minusMinutes(15));
            JsonObject c = clash(st, code, start, end, excluded);
            JsonObject a = new JsonObject();
            a.addProperty("roomCode", code);
            a.addProperty("isAvailable", c == null && !past && bool(m, "isBookable") && centreOpen(st, Store.str(m, "centreCode"), start, end));
            a.addProperty("isWithinOfficeHour", inHours);
            a.addProperty("isPast", past);
            a.add("nextAvailabilities", nextSlots(st, m, start, end, excluded));
            out.add(a);
        }
        return Reply.json(200, out);
    }

    /** Up to three free slots of the same length later that day, within opening hours. */
    static JsonArray nextSlots(Store st, JsonObject room, LocalDateTime start, LocalDateTime end, String excluded) {
        JsonArray out = new JsonArray();
        JsonObject centre = st.find("centres", "code", Store.str(room, "centreCode"));
        String endTime;
        if (centre != null) {
            JsonObject d = ApiBookingRoutes.daySchedule(centre, start.toLocalDate());
            if (bool(d, "isClosed")) return out;
            endTime = Store.str(d, "endTime");
        } else {
            JsonObject h = hours(st, Store.str(room, "centreCode"), start.toLocalDate());
            if (h == null) return out;
            endTime = Store.str(h, "end");
        }
        Duration len = Duration.between(start, end);
        LocalDateTime close = start.toLocalDate().atTime(time(endTime));
        if (time(endTime).equals(LocalTime.MIDNIGHT)) close = close.plusDays(1);
        LocalDateTime s = start.plusMinutes(30);
        while (out.size() < 3 && !s.plus(len).isAfter(close)) {
            if (clash(st, Store.str(room, "roomCode"), s, s.plus(len), excluded) == null) {
                JsonObject slot = new JsonObject();
                slot.addProperty("startDate", fmt(s));
                slot.addProperty("endDate", fmt(s.plus(len)));
                out.add(slot);
            }
            s = s.plusMinutes(30);
        }
        return out;
    }

    static Reply schedule(Req r) {
        if (r.userId() == null) return unauthorized();
        Store st = r.store();
        JsonObject room = st.find("meetingRooms", "roomCode", r.path("roomCode"));
        if (room == null) return Reply.error(404, "NotFound", "Meeting room " + r.path("roomCode") + " not found");
        LocalDateTime d = parse(r.query("date"));
        if (d == null) return Reply.error(400, "MissingParameters", "date is required");
        LocalDate day = d.toLocalDate();
        JsonObject o = new JsonObject();
        JsonObject centre = st.find("centres", "code", Store.str(room, "centreCode"));
        if (centre != null) {
            JsonObject ds = ApiBookingRoutes.daySchedule(centre, day);
            o.addProperty("openTime", Store.str(ds, "startTime"));
            o.addProperty("closeTime", Store.str(ds, "endTime"));
            o.addProperty("isClosed", bool(ds, "isClosed"));
            o.addProperty("type", Store.str(ds, "type"));
        } else {
            JsonObject h = hours(st, Store.str(room, "centreCode"), day);
            o.addProperty("openTime", h == null ? "00:00:00" : time(Store.str(h, "start")).toString() + ":00");
            o.addProperty("closeTime", h == null ? "00:00:00" : time(Store.str(h, "end")).toString() + ":00");
            o.addProperty("isClosed", h == null);
            o.addProperty("type", "Normal");
        }
        JsonArray un = new JsonArray();
        List<JsonObject> day0 = new ArrayList<>();
        for (JsonObject b : bookings(st)) {
            if (!Store.str(room, "roomCode").equalsIgnoreCase(Store.str(b, "roomCode"))) continue;
            LocalDateTime s = parse(Store.str(b, "startDate"));
            LocalDateTime e = parse(Store.str(b, "endDate"));
            if (s == null || e == null || !s.toLocalDate().isEqual(day) && !(s.toLocalDate().isBefore(day) && e.toLocalDate().isAfter(day.minusDays(1))))
                continue;
            day0.add(b);
        }
        sort(day0, "startDate", "Asc");
        for (JsonObject b : day0) {
            LocalDateTime s = parse(Store.str(b, "startDate"));
            LocalDateTime e = parse(Store.str(b, "endDate"));
            JsonObject slot = new JsonObject();
            slot.addProperty("startDate", s.toLocalDate().isBefore(day) ? "00:00:00" : s.toLocalTime().withNano(0).toString().length() == 5 ? s.toLocalTime() + ":00" : s.toLocalTime().toString());
            slot.addProperty("endDate", e.toLocalDate().isAfter(day) ? "00:00:00" : e.toLocalTime().withNano(0).toString().length() == 5 ? e.toLocalTime() + ":00" : e.toLocalTime().toString());
            un.add(slot);
        }
        o.add("unavailableTime", un);
        return Reply.json(200, o);
    }

    // ---- pricing -------------------------------------------------------------------------------

    /** The packages of the profile (relative dates resolved). */
    static List<JsonObject> packagesOf(Store st, String profileId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.filter("meetingRoomPackages", p -> profileId != null && profileId.equalsIgnoreCase(Store.str(p, "profileId"))))
            out.add(resolveDates(p, PACKAGE_DATES));
        return out;
    }

    /** Hours (hourly), money (monetary) or bookings (discount) taken from the package by stored bookings. */
    static double used(Store st, JsonObject pkg, String excludedBookingId) {
        double u = num(pkg, "usage");
        String id = Store.str(pkg, "packageId");
        for (JsonObject b : bookings(st)) {
            if (excludedBookingId != null && excludedBookingId.equals(Store.str(b, "bookingId"))) continue;
            JsonElement l = b.get("packageUsage");
            if (l == null || !l.isJsonArray()) continue;
            for (JsonElement e : l.getAsJsonArray())
                if (id.equals(Store.str(e.getAsJsonObject(), "packageId"))) u += num(e.getAsJsonObject(), "amount");
        }
        return u;
    }

    static boolean packageCovers(JsonObject pkg, JsonObject room, LocalDateTime start) {
        LocalDateTime s = parse(Store.str(pkg, "startDate"));
        LocalDateTime e = parse(Store.str(pkg, "endDate"));
        if (s != null && start.isBefore(s) || e != null && !start.isBefore(e.plusDays(e.toLocalTime().equals(LocalTime.MIDNIGHT) ? 1 : 0)))
            return false;
        if (pkg.has("capacity") && !pkg.get("capacity").isJsonNull() && num(pkg, "capacity") > 0 && num(room, "capacity") > num(pkg, "capacity"))
            return false;
        JsonElement loc = pkg.get("locations");
        if (loc == null || !loc.isJsonArray() || loc.getAsJsonArray().size() == 0) return true;
        for (JsonElement x : loc.getAsJsonArray()) if (x.getAsString().equalsIgnoreCase(Store.str(room, "centreCode"))) return true;
        return false;
    }

    /**
     * Prices the room for [start,end): the list price at the hourly rate (plus the VC rate), the
     * cheapest of the regular, half-day and full-day strategies, then the profile's applicable
     * packages (only those named in packageFilter when it is not null; none when it is ""), then a
     * valid promo code; tax on the final price. Returns the ResourcePricing object, with the
     * booking-only "packageUsage" and "pricingStrategy" fields (removed before answering pricings).
     */
    static JsonObject price(Store st, JsonObject room, String profileId, boolean vc, LocalDateTime start, LocalDateTime end,
                            String excludedBookingId, boolean usePackages, String packageFilter, String promoCode) {
        JsonObject rate = rateOf(st, Store.str(room, "roomCode"));
        if (rate == null) return null;
        double hours = Duration.between(start, end).toMinutes() / 60.0;
        double hourly = num(rate, "hourlyRate") + (vc ? num(rate, "vcHourlyRate") : 0);
        double list = round(hourly * hours);
        String strategy = "regular";
        double best = list;
        int type = 0;
        if (rate.has("halfDayRate") && hours >= 3 && hours <= 4 && num(rate, "halfDayRate") < best) {
            best = num(rate, "halfDayRate") + (vc ? num(rate, "vcHourlyRate") * hours : 0);
            strategy = "halfDay";
            type = 1;
        }
        if (rate.has("fullDayRate") && hours > 4 && num(rate, "fullDayRate") + (vc ? num(rate, "vcHourlyRate") * hours : 0) < best) {
            best = num(rate, "fullDayRate") + (vc ? num(rate, "vcHourlyRate") * hours : 0);
            strategy = "fullDay";
            type = 2;
        }
        best = round(best);
        JsonArray mechanism = new JsonArray();
        if (type != 0) mechanism.add(mech(null, type, list - best));

        JsonArray available = new JsonArray();
        JsonArray usage = new JsonArray();
        Set<String> filter = null;
        if (packageFilter != null) {
            filter = new HashSet<>();
            for (String x : packageFilter.split(",")) if (!x.trim().isEmpty()) filter.add(x.trim());
        }
        double price = best;
        double coveredHours = 0;
        for (JsonObject p : packagesOf(st, profileId)) {
            if (!packageCovers(p, room, start)) continue;
            String kind = Store.str(p, "type");
            double remaining = num(p, "quantity") - used(st, p, excludedBookingId);
            if (!"discount".equals(kind) && remaining <= 0) continue;
            JsonObject ap = new JsonObject();
            ap.addProperty("packageId", Store.str(p, "packageId"));
            ap.addProperty("packageType", "hourly".equals(kind) ? "Hourly" : "monetary".equals(kind) ? "Monetary" : "Discount");
            ap.addProperty("startDate", Store.str(p, "startDate"));
            ap.addProperty("endDate", Store.str(p, "endDate"));
            ap.addProperty("quantity", num(p, "quantity"));
            ap.addProperty("remainingQuantity", Math.max(0, remaining));
            ap.addProperty("quantityUnit", "hourly".equals(kind) ? "Hour" : "monetary".equals(kind) ? Store.str(rate, "currencyCode") : "Booking");
            ap.addProperty("maxCapacity", (int) num(p, "capacity"));
            ap.addProperty("discount", "monetary".equals(kind) ? num(p, "discountPercentage") : num(p, "discount"));
            available.add(ap);
            if (!usePackages || price <= 0) continue;
            if (filter != null && !filter.contains(Store.str(p, "packageId"))) continue;
            double off;
            double amount;
            if ("hourly".equals(kind)) {
                double h = Math.min(remaining, hours - coveredHours);
                if (h <= 0) continue;
                coveredHours += h;
                off = Math.min(price, round(best * h / hours));
                amount = h;
            } else if ("monetary".equals(kind)) {
                double pct = num(p, "discountPercentage");
                off = Math.min(remaining, round(price * (pct > 0 ? pct / 100.0 : 1.0)));
                amount = off;
            } else {
                if (num(p, "quantity") > 0 && remaining <= 0) continue;
                off = round(price * num(p, "discount") / 100.0);
                amount = 1;
            }
            if (off <= 0) continue;
            price = round(price - off);
            mechanism.add(mech(Store.str(p, "packageId"), 3, off));
            JsonObject u = new JsonObject();
            u.addProperty("packageId", Store.str(p, "packageId"));
            u.addProperty("amount", amount);
            usage.add(u);
            strategy = "package";
        }

        Boolean promoValid = null;
        if (!isBlank(promoCode)) {
            JsonObject promo = st.find("promoCodes", "code", promoCode.trim());
            LocalDateTime from = promo == null ? null : parse(Store.str(promo, "validFrom"));
            LocalDateTime to = promo == null ? null : parse(Store.str(promo, "validTo"));
            promoValid = promo != null && (from == null || !start.isBefore(from)) && (to == null || start.isBefore(to));
            if (promoValid && price > 0) {
                double off = round(price * num(promo, "discountPercent") / 100.0);
                price = round(price - off);
                mechanism.add(mech(Store.str(promo, "code"), 5, off));
            }
        }
        double taxRate = num(rate, "taxRate");
        double tax = round(price * taxRate);
        JsonObject o = new JsonObject();
        o.addProperty("roomCode", Store.str(room, "roomCode"));
        o.addProperty("bestPricingStrategyName", strategy);
        o.addProperty("initialPrice", list);
        o.addProperty("finalPrice", price);
        o.addProperty("taxIncludedFinalPrice", round(price + tax));
        o.addProperty("currencyCode", Store.str(rate, "currencyCode"));
        o.addProperty("isPackageApplicable", available.size() > 0);
        o.addProperty("isPaymentSupported", bool(rate, "isPaymentSupported"));
        o.add("availablePaymentMethod", rate.has("availablePaymentMethod") ? rate.get("availablePaymentMethod").deepCopy() : new JsonArray());
        o.addProperty("taxAmount", tax);
        if (promoValid != null) o.addProperty("isPromoCodeValid", promoValid);
        o.add("pricingMechanism", mechanism);
        o.add("availablePackages", available);
        o.addProperty("taxLabel", Store.str(rate, "taxLabel"));
        o.addProperty("taxRate", taxRate);
        o.add("packageUsage", usage);
        return o;
    }

    static JsonObject mech(String packageId, int type, double discount) {
        JsonObject m = new JsonObject();
        m.addProperty("packageId", packageId);
        m.addProperty("type", type);
        m.addProperty("discountAmount", round(discount));
        return m;
    }

    static double round(double d) {
        return Math.round(d * 100.0) / 100.0;
    }

    static JsonObject forPricing(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("packageUsage");
        o.remove("taxLabel");
        o.remove("taxRate");
        return o;
    }

    static Reply pricings(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        LocalDateTime start = parse(r.query("StartDate"));
        LocalDateTime end = parse(r.query("EndDate"));
        if (start == null || end == null || !end.isAfter(start))
            return Reply.error(400, "InvalidTimeSlot", "StartDate and EndDate must be a valid time slot");
        String profileId = r.query("ProfileId");
        boolean vc = "true".equalsIgnoreCase(r.query("IsVcBooking"));
        boolean usePackages = "true".equalsIgnoreCase(r.query("IsPackageApplicable"));
        JsonArray out = new JsonArray();
        for (JsonObject m : roomsIn(r.store(), r.query("CityCode"), r.query("CentreCode"))) {
            JsonObject p = price(r.store(), m, ownsProfile(r, uid, profileId) ? profileId : null, vc, start, end,
                    r.query("ExcludedBookingId"), usePackages, null, null);
            if (p != null) out.add(forPricing(p));
        }
        return Reply.json(200, out);
    }

    static Reply roomPricing(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        JsonObject room = r.store().find("meetingRooms", "roomCode", r.path("roomCode"));
        if (room == null) return Reply.error(404, "NotFound", "Meeting room " + r.path("roomCode") + " not found");
        LocalDateTime start = parse(r.query("StartDate"));
        LocalDateTime end = parse(r.query("EndDate"));
        if (start == null || end == null || !end.isAfter(start))
            return Reply.error(400, "InvalidTimeSlot", "StartDate and EndDate must be a valid time slot");
        String profileId = r.query("ProfileId");
        JsonObject p = price(r.store(), room, ownsProfile(r, uid, profileId) ? profileId : null,
                "true".equalsIgnoreCase(r.query("IsVcBooking")), start, end, r.query("ExcludedBookingId"), true,
                r.queryMap().containsKey("PackageFilters") ? r.query("PackageFilters") : null, r.query("PromoCode"));
        if (p == null) return Reply.error(404, "PricingNotFound", "No pricing for " + r.path("roomCode"));
        return Reply.json(200, forPricing(p));
    }

    static Reply packages(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        String profileId = r.query("profileId");
        if (!ownsProfile(r, uid, profileId)) return Reply.error(403, "ProfileNotAssociatedToUser", "The profile does not belong to the user");
        LocalDateTime at = parse(r.query("date"));
        if (at == null) at = LocalDateTime.now();
        JsonArray hourly = new JsonArray();
        JsonArray monetary = new JsonArray();
        JsonArray discount = new JsonArray();
        for (JsonObject p : packagesOf(r.store(), profileId)) {
            LocalDateTime e = parse(Store.str(p, "endDate"));
            if (e != null && e.plusDays(e.toLocalTime().equals(LocalTime.MIDNIGHT) ? 1 : 0).isBefore(at)) continue;
            String kind = Store.str(p, "type");
            JsonObject o = new JsonObject();
            o.addProperty("startDate", Store.str(p, "startDate"));
            o.addProperty("endDate", Store.str(p, "endDate"));
            o.addProperty("isRecurring", bool(p, "isRecurring"));
            o.addProperty("quantity", num(p, "quantity"));
            o.addProperty("proratedQuantity", p.has("proratedQuantity") ? num(p, "proratedQuantity") : num(p, "quantity"));
            o.addProperty("usage", used(r.store(), p, null));
            o.addProperty("capacity", (int) num(p, "capacity"));
            o.add("locations", p.has("locations") ? p.get("locations").deepCopy() : new JsonArray());
            if ("monetary".equals(kind)) {
                o.addProperty("discountPercentage", num(p, "discountPercentage"));
                o.addProperty("remainingCredit", Math.max(0, num(p, "quantity") - used(r.store(), p, null)));
                monetary.add(o);
            } else {
                o.addProperty("discount", num(p, "discount"));
                if ("hourly".equals(kind)) hourly.add(o);
                else discount.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("hourlyPackages", hourly);
        o.add("monetaryPackages", monetary);
        o.add("discountPackages", discount);
        return Reply.json(200, o);
    }

    // ---- bookings ------------------------------------------------------------------------------

    /** The Booking as the app reads it (isEditable worked out now). */
    static JsonObject view(JsonObject b) {
        JsonObject o;
        synchronized (b) {
            o = b.deepCopy();
        }
        o.remove("packageUsage");
        LocalDateTime s = parse(Store.str(o, "startDate"));
        o.addProperty("isEditable", !"Cancelled".equalsIgnoreCase(Store.str(o, "status")) && s != null && s.isAfter(LocalDateTime.now()));
        return o;
    }

    static Reply list(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        String profileId = r.query("ProfileId");
        if (!ownsProfile(r, uid, profileId)) return Reply.error(403, "ProfileNotAssociatedToUser", "The profile does not belong to the user");
        LocalDateTime from = parse(r.query("StartDate"));
        LocalDateTime to = parse(r.query("EndDate"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : bookings(r.store())) {
            if (!profileId.equalsIgnoreCase(Store.str(b, "organizerProfileId"))) continue;
            LocalDateTime e = parse(Store.str(b, "endDate"));
            if (e == null) continue;
            if (from != null && !e.isAfter(from)) continue;
            if (to != null && e.isAfter(to)) continue;
            l.add(view(b));
        }
        sort(l, isBlank(r.query("SortBy")) ? "startDate" : r.query("SortBy"), r.query("Order"));
        return Reply.json(200, page(l, r));
    }

    /** The caller's booking, or null. */
    static JsonObject own(Req r, String uid) {
        JsonObject b = r.store().find("bookings", "bookingId", r.path("bookingId"));
        if (b == null || "Cancelled".equalsIgnoreCase(Store.str(b, "status")) || !ownsProfile(r, uid, Store.str(b, "organizerProfileId"))) return null;
        return resolveDates(b, BOOKING_DATES);
    }

    static Reply get(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        JsonObject b = own(r, uid);
        if (b == null) return Reply.error(404, "NotFound", "Booking " + r.path("bookingId") + " not found");
        return Reply.json(200, view(b));
    }

    /** Checks the slot; returns an error reply or null when the room can be booked then. */
    static Reply checkSlot(Store st, JsonObject room, LocalDateTime start, LocalDateTime end, String excludedId) {
        if (start == null || end == null || !end.isAfter(start))
            return Reply.error(400, "InvalidTimeSlot", "startDate and endDate must be a valid time slot");
        if (start.isBefore(LocalDateTime.now().minusMinutes(15)))
            return Reply.error(400, "BookingTimePast", "The booking time is in the past");
        if (!bool(room, "isBookable") || !centreOpen(st, Store.str(room, "centreCode"), start, end))
            return Reply.error(400, "ResourceUnavailable", "The room cannot be booked at that time");
        if (clash(st, Store.str(room, "roomCode"), start, end, excludedId) != null)
            return Reply.error(400, "ResourceUnavailable", "The room is already booked for that time");
        return null;
    }

    /** The time zone of the centre's city ("centres" → "cities"), else of its centre group. */
    static JsonObject timeZoneOf(Store st, String centreCode) {
        JsonObject centre = centreCode == null ? null : st.find("centres", "code", centreCode);
        JsonObject city = centre == null ? null : st.find("cities", "cityId", Store.str(centre, "cityId"));
        if (city != null && city.has("timeZone") && city.get("timeZone").isJsonObject()) return city.getAsJsonObject("timeZone").deepCopy();
        JsonObject g = centreGroupByCode(st, centreCode);
        return g != null && g.has("timeZone") && g.get("timeZone").isJsonObject() ? g.getAsJsonObject("timeZone").deepCopy() : null;
    }

    static void applyPricing(JsonObject b, JsonObject p) {
        b.addProperty("listPrice", num(p, "initialPrice"));
        b.addProperty("finalPrice", num(p, "finalPrice"));
        b.add("pricingMechanism", p.get("pricingMechanism").deepCopy());
        b.addProperty("taxAmount", num(p, "taxAmount"));
        b.addProperty("taxLabel", Store.str(p, "taxLabel"));
        b.addProperty("taxRate", num(p, "taxRate"));
        b.addProperty("taxIncludedFinalPrice", num(p, "taxIncludedFinalPrice"));
        b.add("packageUsage", p.get("packageUsage").deepCopy());
    }

    static String packageFilterOf(JsonObject body) {
        JsonElement e = body.get("packageFilter");
        if (e == null || e.isJsonNull()) return null;
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(x.getAsString());
        }
        else sb.append(e.getAsString());
        return sb.toString();
    }

    /** A hot desk (server-core's "hotDesks") by code or resource id; the app books desks through this API too. */
    static JsonObject desk(Store st, String code) {
        JsonObject d = st.find("hotDesks", "code", code);
        return d != null ? d : st.find("hotDesks", "resourceId", code);
    }

    /** Slot checks and price of a hot-desk booking, with the desk's centre hours and rates (see ApiBookingRoutes). */
    static Reply checkDeskSlot(Req r, JsonObject desk, LocalDateTime start, LocalDateTime end, String excludedId) {
        if (start == null || end == null || !end.isAfter(start))
            return Reply.error(400, "InvalidTimeSlot", "startDate and endDate must be a valid time slot");
        if (start.isBefore(LocalDateTime.now().minusMinutes(15)))
            return Reply.error(400, "BookingTimePast", "The booking time is in the past");
        JsonObject centre = ApiBookingRoutes.centreById(r, Store.str(desk, "centreId"));
        if (centre == null || !ApiBookingRoutes.withinHours(centre, start, end))
            return Reply.error(400, "ResourceUnavailable", "The desk cannot be booked at that time");
        if (clash(r.store(), Store.str(desk, "code"), start, end, excludedId) != null)
            return Reply.error(400, "ResourceUnavailable", "The desk is already booked for that time");
        return null;
    }

    static JsonObject deskPrice(Req r, JsonObject desk, LocalDateTime start, LocalDateTime end) {
        JsonObject p = ApiBookingRoutes.deskPricing(r, desk, start, end);
        JsonObject centre = ApiBookingRoutes.centreById(r, Store.str(desk, "centreId"));
        p.addProperty("taxRate", num(centre, "taxRate"));
        p.addProperty("taxLabel", Store.str(centre, "taxLabel"));
        p.add("packageUsage", new JsonArray());
        return p;
    }

    static Reply create(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        JsonObject body = body(r);
        String profileId = Store.str(body, "profileId");
        if (isBlank(Store.str(body, "roomCode")) || isBlank(profileId))
            return Reply.error(400, "MissingParameters", "roomCode and profileId are required");
        if (!ownsProfile(r, uid, profileId)) return Reply.error(403, "ProfileNotAssociatedToUser", "The profile does not belong to the user");
        if (!hasRole(r, uid, "Booking")) return Reply.error(403, "NonBookingUser", "The user may not book");
        Store st = r.store();
        JsonObject room = st.find("meetingRooms", "roomCode", Store.str(body, "roomCode"));
        JsonObject desk = room == null ? desk(st, Store.str(body, "roomCode")) : null;
        if (room == null && desk == null) return Reply.error(404, "NotFound", "Meeting room " + Store.str(body, "roomCode") + " not found");
        LocalDateTime start = parse(Store.str(body, "startDate"));
        LocalDateTime end = parse(Store.str(body, "endDate"));
        int guests = body.has("numberOfGuests") && !body.get("numberOfGuests").isJsonNull() ? body.get("numberOfGuests").getAsInt() : 1;
        boolean vc = bool(body, "isVcBooking");
        String clientRemarks = Store.str(body, "clientRemarks");
        if (clientRemarks != null && clientRemarks.length() > 500) return Reply.error(400, "TextTooLong", "clientRemarks is too long");
        synchronized (st) {
            if (desk != null) return createDesk(r, body, desk, profileId, start, end, guests, clientRemarks);
            Reply bad = checkSlot(st, room, start, end, null);
            if (bad != null) return bad;
            if (guests > num(room, "capacity")) return Reply.error(400, "ResourceUnavailable", "The room seats " + (int) num(room, "capacity"));
            if (vc && !bool(room, "hasVideoConference")) return Reply.error(400, "ResourceUnavailable", "The room has no video conference");
            String promo = Store.str(body, "promoCode");
            JsonObject p = price(st, room, profileId, vc, start, end, null, true, packageFilterOf(body), promo);
            if (p == null) return Reply.error(404, "PricingNotFound", "No pricing for " + Store.str(room, "roomCode"));
            if (!isBlank(promo) && !bool(p, "isPromoCodeValid")) return Reply.error(400, "InvalidPromoCode", "The promo code is not valid");
            boolean payNow = body.has("paymentBy") && !body.get("paymentBy").isJsonNull() && body.get("paymentBy").getAsInt() == 1
                    && num(p, "finalPrice") > 0 && bool(p, "isPaymentSupported") && withinOfficeHours(st, Store.str(room, "centreCode"), start, end);
            JsonObject b = new JsonObject();
            b.addProperty("roomCode", Store.str(room, "roomCode"));
            b.addProperty("startDate", fmt(start));
            b.addProperty("endDate", fmt(end));
            b.add("timeZone", timeZoneOf(st, Store.str(room, "centreCode")));
            b.addProperty("status", payNow ? "Tentative" : "Confirmed");
            b.addProperty("isVcBooking", vc);
            b.addProperty("numberOfGuests", guests);
            b.addProperty("clientRemarks", clientRemarks);
            b.addProperty("organizerProfileId", profileId);
            b.addProperty("isEditable", true);
            b.addProperty("promoCode", isBlank(promo) ? null : promo);
            b.addProperty("bookingChannel", "Mobile");
            b.addProperty("paymentMethod", payNow ? "CreditCard" : "Company");
            b.addProperty("paymentTxnId", (String) null);
            b.addProperty("paymentStatus", payNow ? "Pending" : null);
            b.addProperty("signageDisplay", (String) null);
            b.addProperty("createdDate", Reply.utcNow());
            applyPricing(b, p);
            b = st.insert("bookings", "bookingId", b);
            return Reply.json(200, view(b));
        }
    }

    static Reply createDesk(Req r, JsonObject body, JsonObject desk, String profileId, LocalDateTime start, LocalDateTime end, int guests, String clientRemarks) {
        Reply bad = checkDeskSlot(r, desk, start, end, null);
        if (bad != null) return bad;
        JsonObject p = deskPrice(r, desk, start, end);
        JsonObject centre = ApiBookingRoutes.centreById(r, Store.str(desk, "centreId"));
        JsonObject b = new JsonObject();
        b.addProperty("roomCode", Store.str(desk, "code"));
        b.addProperty("startDate", fmt(start));
        b.addProperty("endDate", fmt(end));
        b.add("timeZone", timeZoneOf(r.store(), centre == null ? null : Store.str(centre, "code")));
        b.addProperty("status", "Confirmed");
        b.addProperty("isVcBooking", false);
        b.addProperty("numberOfGuests", guests);
        b.addProperty("clientRemarks", clientRemarks);
        b.addProperty("organizerProfileId", profileId);
        b.addProperty("isEditable", true);
        b.addProperty("promoCode", (String) null);
        b.addProperty("bookingChannel", "Mobile");
        b.addProperty("paymentMethod", "Company");
        b.addProperty("paymentTxnId", (String) null);
        b.addProperty("paymentStatus", (String) null);
        b.addProperty("signageDisplay", (String) null);
        b.addProperty("createdDate", Reply.utcNow());
        applyPricing(b, p);
        b = r.store().insert("bookings", "bookingId", b);
        return Reply.json(200, view(b));
    }

    static Reply update(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        Store st = r.store();
        synchronized (st) {
            JsonObject b = own(r, uid);
            if (b == null) return Reply.error(404, "NotFound", "Booking " + r.path("bookingId") + " not found");
            JsonObject body = body(r);
            LocalDateTime oldStart = parse(Store.str(b, "startDate"));
            LocalDateTime oldEnd = parse(Store.str(b, "endDate"));
            if (body.has("status") && !body.get("status").isJsonNull()) {
                // 1: keep the booking, paid by the company (after a failed card payment)
                int status = body.get("status").getAsInt();
                if (status != 1) return Reply.error(400, "ModelBindingError", "Unsupported status " + status);
                b.addProperty("status", "Confirmed");
                b.addProperty("paymentMethod", "Company");
                b.addProperty("paymentStatus", (String) null);
                return Reply.json(200, view(b));
            }
            if (oldEnd != null && !oldEnd.isAfter(LocalDateTime.now()))
                return Reply.error(400, "PastBookingNotEditable", "The booking is over");
            String roomCode = Store.str(body, "roomCode") != null ? Store.str(body, "roomCode") : Store.str(b, "roomCode");
            JsonObject room = st.find("meetingRooms", "roomCode", roomCode);
            JsonObject desk = room == null ? desk(st, roomCode) : null;
            if (room == null && desk == null) return Reply.error(404, "NotFound", "Meeting room " + roomCode + " not found");
            LocalDateTime start = body.has("startDate") ? parse(Store.str(body, "startDate")) : oldStart;
            LocalDateTime end = body.has("endDate") ? parse(Store.str(body, "endDate")) : oldEnd;
            boolean moved = !roomCode.equalsIgnoreCase(Store.str(b, "roomCode")) || !start.equals(oldStart) || !end.equals(oldEnd);
            if (moved) {
                // an ongoing booking may only be extended
                boolean extending = oldStart.isBefore(LocalDateTime.now()) && start.equals(oldStart) && roomCode.equalsIgnoreCase(Store.str(b, "roomCode"));
                if (oldStart.isBefore(LocalDateTime.now()) && !extending)
                    return Reply.error(400, "BookingNotEditable", "A started booking can only be extended");
                Reply bad = desk != null ? (extending && end.isAfter(start) && clash(st, roomCode, start, end, Store.str(b, "bookingId")) == null ? null
                        : checkDeskSlot(r, desk, start, end, Store.str(b, "bookingId")))
                        : extending ? (end.isAfter(start) ? (clash(st, roomCode, start, end, Store.str(b, "bookingId")) != null
                        ? Reply.error(400, "ResourceUnavailable", "The room is already booked for that time") : null)
                        : Reply.error(400, "InvalidTimeSlot", "endDate must be after startDate"))
                        : checkSlot(st, room, start, end, Store.str(b, "bookingId"));
                if (bad != null) return bad;
                JsonObject p = desk != null ? deskPrice(r, desk, start, end) : price(st, room, Store.str(b, "organizerProfileId"), bool(b, "isVcBooking"), start, end,
                        Store.str(b, "bookingId"), true, null, Store.str(b, "promoCode"));
                if (p == null) return Reply.error(404, "PricingNotFound", "No pricing for " + roomCode);
                b.addProperty("roomCode", roomCode);
                b.addProperty("startDate", fmt(start));
                b.addProperty("endDate", fmt(end));
                applyPricing(b, p);
            }
            if (body.has("clientRemarks")) b.addProperty("clientRemarks", Store.str(body, "clientRemarks"));
            return Reply.json(200, view(b));
        }
    }

    static Reply cancel(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        Store st = r.store();
        synchronized (st) {
            JsonObject b = own(r, uid);
            if (b == null) return Reply.error(404, "NotFound", "Booking " + r.path("bookingId") + " not found");
            LocalDateTime s = parse(Store.str(b, "startDate"));
            if (s != null && !s.isAfter(LocalDateTime.now()))
                return Reply.error(400, "PastBookingNotEditable", "A started or past booking cannot be cancelled");
            st.remove("bookings", b);
            return Reply.text(200, "");
        }
    }
}
