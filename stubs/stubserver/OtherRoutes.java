// Stand-in for the app's backend services other than APIService, which can't be had: the routes of
// AppConfigAPIService (update check), EventSpaceAPIService (event-space list), SalesForceAPIService
// (web-to-lead form), CoworkingAPIService (QR sign-in/out) and MytecOrderingAPIService (meeting-room
// order) on the stand-in server, plus the helpers the other route files share. It also registers
// BookingRoutes (MEBookingAPIService), SocialRoutes (SocialAPIService) and ContentfulRoutes
// (Contentful's delivery API).
// Paths that APIService declares with the same meaning as MEBookingAPIService (MeetingRooms,
// Bookings, MeetingRoomPackages) are answered here once for both; GET /api/v1/Users/{userId},
// GET /api/v1/Clients/{clientId} and GET /health, which SocialAPIService and RestClient share with
// APIService, are answered by ApiRoutes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OtherRoutes {
    private OtherRoutes() {
    }

    static final DateTimeFormatter API = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static void register(StubServer s) {
        BookingRoutes.register(s);
        SocialRoutes.register(s);
        ContentfulRoutes.register(s);

        s.route("GET", "/appupdate/{platform}/{version}", OtherRoutes::appUpdate);
        s.route("GET", "/api/v1/eventspace/event-spaces.json", r -> Reply.json(200, withImages(r, r.store().array("eventSpaces"), "photoUrls")));
        s.route("POST", "/servlet/servlet.WebToLead", OtherRoutes::webToLead);
        s.route("POST", "/api/v1/Signin", r -> coworking(r, true));
        s.route("POST", "/api/v1/SignOut", r -> coworking(r, false));
        s.route("POST", "/api/v1/MeetingRoomOrder", OtherRoutes::meetingRoomOrder);
        s.route("GET", "/stub-images/{name}", OtherRoutes::image);
    }

    // ---- AppConfigAPIService -------------------------------------------------------------------

    /**
     * 200 {"isForce", "latestVersion", ...} when the seeded latest version of the platform is newer
     * than the asked one (force when the asked one is below minimumVersion); 404 when the asked
     * version is the latest already (the app treats any 200 as "update required").
     */
    static Reply appUpdate(Req r) {
        String platform = r.path("platform");
        String version = r.path("version");
        JsonObject v = r.store().find("appVersions", "platform", platform);
        if (v == null) return Reply.error(404, "NotFound", "No app version known for platform " + platform);
        String latest = Store.str(v, "latestVersion");
        if (compareVersions(version, latest) >= 0)
            return Reply.error(404, "NotFound", "Version " + version + " is up to date");
        String minimum = Store.str(v, "minimumVersion");
        JsonObject o = new JsonObject();
        o.addProperty("platform", platform);
        o.addProperty("currentVersion", version);
        o.addProperty("latestVersion", latest);
        o.addProperty("isForce", minimum != null && compareVersions(version, minimum) < 0);
        o.addProperty("storeUrl", Store.str(v, "storeUrl"));
        return Reply.json(200, o);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0;
            int q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- SalesForceAPIService --------------------------------------------------------------------

    /** Stores the lead under "leads" with the form's own keys; last name, email and oid are required. */
    static Reply webToLead(Req r) {
        java.util.Map<String, String> f = r.form();
        if (isBlank(f.get("last_name")) || isBlank(f.get("email")) || isBlank(f.get("oid")))
            return Reply.text(400, "Missing required field: oid, last_name and email are required");
        JsonObject lead = new JsonObject();
        for (java.util.Map.Entry<String, String> e : f.entrySet()) lead.addProperty(e.getKey(), e.getValue());
        lead.addProperty("createdDate", Reply.utcNow());
        r.store().insert("leads", "leadId", lead);
        return Reply.text(200, "");
    }

    // ---- CoworkingAPIService ---------------------------------------------------------------------

    /** Sign-in opens a visit of the profile at the centre; sign-out closes the open one. */
    static Reply coworking(Req r, boolean signIn) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        JsonObject b = body(r);
        String profileId = Store.str(b, "profileId");
        String centreCode = Store.str(b, "centreCode");
        String connectionId = Store.str(b, "connectionId");
        if (isBlank(profileId) || isBlank(centreCode) || isBlank(connectionId))
            return Reply.error(400, "MissingParameters", "profileId, centreCode and connectionId are required");
        if (!ownsProfile(r, uid, profileId))
            return Reply.error(403, "ProfileNotAssociatedToUser", "The profile does not belong to the user");
        if (centreGroupByCode(r.store(), centreCode) == null)
            return Reply.error(404, "NotFound", "Unknown centre " + centreCode);
        Store st = r.store();
        JsonObject open = null;
        for (JsonObject o : st.filter("coworkingSignins", o -> profileId.equals(Store.str(o, "profileId"))
                && centreCode.equalsIgnoreCase(Store.str(o, "centreCode")) && Store.str(o, "signOutDate") == null)) open = o;
        String now = LocalDateTime.now().withNano(0).format(API);
        if (signIn) {
            if (open != null) return Reply.error(400, "AlreadySignedIn", "The profile is already signed in at " + centreCode);
            JsonObject v = new JsonObject();
            v.addProperty("profileId", profileId);
            v.addProperty("centreCode", centreCode);
            v.addProperty("connectionId", connectionId);
            v.addProperty("signInSource", Store.str(b, "signInSource"));
            v.addProperty("signInDate", now);
            v.add("signInMetadata", b.has("metadata") ? b.get("metadata") : new JsonObject());
            v = st.insert("coworkingSignins", "signinId", v);
            return Reply.text(200, Store.str(v, "signinId"));
        }
        if (open == null) return Reply.error(400, "NotSignedIn", "The profile is not signed in at " + centreCode);
        synchronized (st) {
            open.addProperty("signOutDate", now);
            open.addProperty("signOutSource", Store.str(b, "signOutSource"));
            open.add("signOutMetadata", b.has("metadata") ? b.get("metadata") : new JsonObject());
        }
        return Reply.text(200, Store.str(open, "signinId"));
    }

    // ---- MytecOrderingAPIService -----------------------------------------------------------------

    /**
     * Starts the card payment of a tentative booking: stores the order and answers the
     * MeetingRoomOrderResponse with a Stripe next action. The payment itself is never completed
     * here (billing answers unpaid), so the booking stays tentative/pending.
     */
    static Reply meetingRoomOrder(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        JsonObject b = body(r);
        String bookingId = Store.str(b, "bookingId");
        if (isBlank(bookingId)) return Reply.error(400, "MissingParameters", "bookingId is required");
        JsonObject booking = r.store().find("bookings", "bookingId", bookingId);
        if (booking == null || !ownsProfile(r, uid, Store.str(booking, "organizerProfileId")))
            return Reply.error(404, "NotFound", "Booking " + bookingId + " not found");
        if (!"Tentative".equals(Store.str(booking, "status")) || "Paid".equals(Store.str(booking, "paymentStatus")))
            return Reply.error(400, "BookingNotEditable", "Booking " + bookingId + " is not awaiting payment");
        double finalPrice = num(booking, "finalPrice");
        if (finalPrice <= 0) return Reply.error(400, "PricingNotFound", "Nothing to pay for booking " + bookingId);
        JsonObject order = new JsonObject();
        String orderId = "MRO-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.US);
        String txn = "pi_" + UUID.randomUUID().toString().replace("-", "");
        order.addProperty("orderId", orderId);
        order.addProperty("transactionId", txn);
        JsonObject pricing = new JsonObject();
        JsonObject rate = BookingRoutes.rateOf(r.store(), Store.str(booking, "roomCode"));
        pricing.addProperty("currencyCode", rate == null ? "" : Store.str(rate, "currencyCode"));
        pricing.addProperty("initialPrice", num(booking, "listPrice"));
        pricing.addProperty("finalPrice", finalPrice);
        pricing.addProperty("taxLabel", Store.str(booking, "taxLabel"));
        pricing.addProperty("taxRate", num(booking, "taxRate"));
        pricing.addProperty("taxAmount", num(booking, "taxAmount"));
        pricing.addProperty("taxIncludedFinalPrice", num(booking, "taxIncludedFinalPrice"));
        order.add("pricing", pricing);
        JsonObject stripe = new JsonObject();
        // The transaction id and client secret are random text made here, not issued by Stripe as
        // a real PaymentIntent's are, so Stripe itself would not recognise them when the payment
        // is confirmed.
        stripe.addProperty("clientSecret", txn + "_secret_" + UUID.randomUUID().toString().substring(0, 8));
        stripe.addProperty("completeCallbackUrl", r.server().baseUrl() + "/api/v1/MeetingRoomOrder/" + orderId + "/complete");
        stripe.addProperty("paymentAccountId", rate == null ? null : Store.str(rate, "paymentAccountId"));
        JsonObject next = new JsonObject();
        next.add("stripe", stripe);
        order.add("nextAction", next);
        JsonObject stored = order.deepCopy();
        stored.addProperty("bookingId", bookingId);
        stored.addProperty("errorUrl", Store.str(b, "errorUrl"));
        stored.addProperty("status", "Pending");
        r.store().insert("meetingRoomOrders", "orderId", stored);
        synchronized (r.store()) {
            booking.addProperty("paymentTxnId", txn);
            booking.addProperty("paymentMethod", "CreditCard");
            booking.addProperty("paymentStatus", "Pending");
        }
        return Reply.json(200, order);
    }

    // ---- placeholder pictures --------------------------------------------------------------------

    /** A plain solid square PNG whose colour is derived from the name, so pictures tell apart. */
    static Reply image(Req r) throws Exception {
        int h = r.path("name").hashCode();
        int[] rgb = {0x40 + (h & 0x7f), 0x40 + ((h >> 8) & 0x7f), 0x40 + ((h >> 16) & 0x7f)};
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) for (int c : rgb) raw.write(c);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13);
        ihdr.putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", ihdr.array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        java.nio.ByteBuffer len = java.nio.ByteBuffer.allocate(4).putInt(data.length);
        out.write(len.array());
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Seeded picture paths starting with "/" are made absolute on this server. */
    static String imageUrl(Req r, String path) {
        if (path == null || !path.startsWith("/")) return path;
        return r.server().baseUrl() + path;
    }

    /** Copies of the objects with the listed string / string-array fields made absolute. */
    static JsonArray withImages(Req r, JsonArray a, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String f : fields) {
                JsonElement v = o.get(f);
                if (v == null || v.isJsonNull()) continue;
                if (v.isJsonArray()) {
                    JsonArray n = new JsonArray();
                    for (JsonElement x : v.getAsJsonArray()) n.add(imageUrl(r, x.getAsString()));
                    o.add(f, n);
                } else if (v.isJsonPrimitive()) {
                    o.addProperty(f, imageUrl(r, v.getAsString()));
                }
            }
            out.add(o);
        }
        return out;
    }

    // ---- shared helpers ------------------------------------------------------------------------

    static Reply unauthorized() {
        return Reply.error(401, "UnauthorizedAccess", "A valid access token is required");
    }

    static JsonObject body(Req r) {
        JsonElement e = r.json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double num(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (Exception x) {
            return 0;
        }
    }

    static int intOf(String s, int def) {
        if (s == null || s.isEmpty()) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equalsIgnoreCase(e.getAsString()));
    }

    /** A field of o read under either spelling (e.g. "profileId" / "ProfileId"). */
    static String strAny(JsonObject o, String name) {
        if (o == null) return null;
        for (String k : o.keySet()) if (k.equalsIgnoreCase(name)) return Store.str(o, k);
        return null;
    }

    /** The user's profiles (objects of users[].profiles). */
    static List<JsonObject> profilesOf(Req r, String userId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject u = r.server().auth().user(userId);
        if (u != null && u.has("profiles") && u.get("profiles").isJsonArray())
            for (JsonElement e : u.getAsJsonArray("profiles")) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static boolean ownsProfile(Req r, String userId, String profileId) {
        if (profileId == null) return false;
        for (JsonObject p : profilesOf(r, userId)) if (profileId.equalsIgnoreCase(strAny(p, "profileId"))) return true;
        return false;
    }

    static boolean hasRole(Req r, String userId, String role) {
        JsonObject u = r.server().auth().user(userId);
        if (u == null || !u.has("roles") || !u.get("roles").isJsonArray()) return false;
        for (JsonElement e : u.getAsJsonArray("roles")) if (role.equalsIgnoreCase(e.getAsString())) return true;
        return false;
    }

    /** The centre group whose newCentreCodesForMtCore holds the code. */
    static JsonObject centreGroupByCode(Store st, String code) {
        if (code == null) return null;
        for (JsonObject g : st.all("centreGroups")) {
            JsonElement l = g.get("newCentreCodesForMtCore");
            if (l != null && l.isJsonArray()) for (JsonElement e : l.getAsJsonArray()) if (code.equalsIgnoreCase(e.getAsString())) return g;
        }
        return null;
    }

    // ---- dates ---------------------------------------------------------------------------------

    private static final Pattern TODAY = Pattern.compile("\\$\\{today([+-]\\d+)?\\}");

    /**
     * Seeded dates may be written relative to the day the server runs: "${today+2}T10:00:00" is
     * two days from now at 10:00. Returns the text with such tokens replaced.
     */
    static String resolve(String s) {
        if (s == null || !s.contains("${today")) return s;
        Matcher m = TODAY.matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
            m.appendReplacement(b, LocalDate.now().plusDays(days).toString());
        }
        m.appendTail(b);
        return b.toString();
    }

    /** Replaces relative seed dates in the listed string fields of o, once (in place). */
    static JsonObject resolveDates(JsonObject o, String... fields) {
        synchronized (o) {
            for (String f : fields) {
                String v = Store.str(o, f);
                if (v != null && v.contains("${today")) o.addProperty(f, resolve(v));
            }
        }
        return o;
    }

    /**
     * Parses the API's local date-times: "yyyy-MM-ddTHH:mm:ss" with optional fraction or zone, or
     * "yyyy-MM-dd HH:mm[:ss]", or a bare date (its start). Null for blank or unreadable text.
     */
    static LocalDateTime parse(String s) {
        if (isBlank(s)) return null;
        s = resolve(s.trim()).replace(' ', 'T');
        try {
            if (s.length() == 10) return LocalDate.parse(s).atStartOfDay();
            if (s.length() == 16) return LocalDateTime.parse(s + ":00");
            return LocalDateTime.parse(s.substring(0, 19));
        } catch (Exception e) {
            return null;
        }
    }

    static String fmt(LocalDateTime t) {
        return t.withNano(0).format(API);
    }

    // ---- paging --------------------------------------------------------------------------------

    /** Sorts by a field (case-insensitive name, numbers numerically) in "Asc" / "Desc" order. */
    static void sort(List<JsonObject> l, String field, String order) {
        if (isBlank(field)) return;
        Comparator<JsonObject> c = (a, b) -> {
            String x = strAny(a, field);
            String y = strAny(b, field);
            if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
            try {
                return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
            } catch (NumberFormatException e) {
                return x.compareToIgnoreCase(y);
            }
        };
        l.sort("Desc".equalsIgnoreCase(order) ? c.reversed() : c);
    }

    /** A FacilityResponse page (PageNumber counts from 1; 0 or less means the first page). */
    static JsonObject page(List<? extends JsonElement> all, Req r) {
        int size = intOf(r.query("PageSize"), 50);
        if (size <= 0) size = 50;
        int number = Math.max(1, intOf(r.query("PageNumber"), 1));
        int total = all.size();
        int pages = (total + size - 1) / size;
        JsonArray items = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(total, number * size); i++) items.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("pageCount", pages);
        o.addProperty("totalItemCount", total);
        o.addProperty("pageNumber", number);
        o.addProperty("pageSize", size);
        o.addProperty("hasPreviousPage", number > 1);
        o.addProperty("hasNextPage", number < pages);
        o.addProperty("isFirstPage", number == 1);
        o.addProperty("isLastPage", number >= pages);
        return o;
    }
}
