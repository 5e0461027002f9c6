// Stand-in for the app's social backend (retrofit.service.SocialAPIService on SOCIAL_BASE_URL),
// which can't be had: events, event categories, the user's event reservations, event attendees and
// the member / company directory search, answered from the in-memory Store. (GET Users/{userId} and
// Clients/{clientId}, which APIService declares too, are answered by ApiRoutes.)
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.OtherRoutes.*;

/**
 * Answers the event and directory GET routes that register binds on the server, reading every list
 * from the shared Store and returning paged JSON through page after sort, with each route except
 * the event HTML page first needing a Bearer user from r.userId(). Events pass through
 * resolveDates and view, which works on a deep copy and sets each ticket's availableQuantity as
 * totalQuantity minus the quantities in eventReservations for that event, floored at 0. A
 * reservation without a ticketName counts against every ticket, and isSoldOut is true only when
 * tickets exist and all reach 0. The reservation and profile lists carry a temporary sort key that
 * is removed after sorting and before the reply is built. The directory routes skip entries that
 * isPrivate flags and build each centre from "centres", the item's own fields or "cities".
 */
final class SocialRoutes {
    private SocialRoutes() {
    }

    static final String[] EVENT_DATES = {"startDate", "endDate"};

    static void register(StubServer s) {
        s.route("GET", "/api/v1/Events", SocialRoutes::events);
        s.route("GET", "/api/v1/EventCategories", r -> r.userId() == null ? unauthorized() : Reply.json(200, r.store().array("eventCategories")));
        s.route("GET", "/api/v1/Events/{eventId}", SocialRoutes::event);
        s.route("GET", "/api/v1/Events/{eventId}/attendees", SocialRoutes::attendees);
        s.route("GET", "/api/v1/Users/me/event_reservations", SocialRoutes::reservations);
        s.route("GET", "/api/v1/Search/profiles", SocialRoutes::profiles);
        s.route("GET", "/api/v1/Search/clients", SocialRoutes::clients);
        s.route("GET", "/stub-pages/events/{eventId}", SocialRoutes::eventPage);
    }

    // ---- events --------------------------------------------------------------------------------

    static List<JsonObject> allEvents(Store st) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : st.all("events")) l.add(resolveDates(e, EVENT_DATES));
        return l;
    }

    /** The Event as the app reads it: absolute picture and reservation links, sold-out from the tickets. */
    static JsonObject view(Req r, JsonObject e) {
        JsonObject o = e.deepCopy();
        o.addProperty("imageUrl", imageUrl(r, Store.str(e, "imageUrl")));
        String res = Store.str(e, "reservationUrl");
        o.addProperty("reservationUrl", res != null ? imageUrl(r, res) : r.server().baseUrl() + "/stub-pages/events/" + Store.str(e, "eventId"));
        int left = 0;
        boolean hasTickets = false;
        if (o.has("tickets") && o.get("tickets").isJsonArray()) {
            for (JsonElement t : o.getAsJsonArray("tickets")) {
                JsonObject tk = t.getAsJsonObject();
                hasTickets = true;
                int sold = soldTickets(r.store(), Store.str(e, "eventId"), Store.str(tk, "name"));
                int avail = Math.max(0, (int) num(tk, "totalQuantity") - sold);
                tk.addProperty("availableQuantity", avail);
                left += avail;
            }
        }
        o.addProperty("isSoldOut", hasTickets && left == 0);
        return o;
    }

    static int soldTickets(Store st, String eventId, String ticketName) {
        int n = 0;
        for (JsonObject x : st.filter("eventReservations", x -> eventId.equals(Store.str(x, "eventId"))
                && (ticketName == null || Store.str(x, "ticketName") == null || ticketName.equals(Store.str(x, "ticketName")))))
            n += (int) num(x, "quantity");
        return n;
    }

    static Reply events(Req r) {
        if (r.userId() == null) return unauthorized();
        String city = r.query("CityId");
        String cat = r.query("CategoryId");
        LocalDateTime from = parse(r.query("StartDate"));
        LocalDateTime to = parse(r.query("EndDate"));
        List<String> cats = isBlank(cat) ? null : Arrays.asList(cat.split(","));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : allEvents(r.store())) {
            if (!isBlank(city) && !city.equals(Store.str(e, "cityId"))) continue;
            if (cats != null && !cats.contains(Store.str(e, "categoryId")) && !subCategoryMatch(r.store(), cats, Store.str(e, "categoryId"))) continue;
            LocalDateTime s = parse(Store.str(e, "startDate"));
            LocalDateTime en = parse(Store.str(e, "endDate"));
            if (from != null && en != null && !en.isAfter(from)) continue;
            if (to != null && s != null && s.isAfter(to)) continue;
            l.add(view(r, e));
        }
        sort(l, isBlank(r.query("SortBy")) ? "startDate" : r.query("SortBy"), r.query("Order"));
        return Reply.json(200, page(l, r));
    }

    /** A category filter also takes the events of its sub-categories. */
    static boolean subCategoryMatch(Store st, List<String> cats, String eventCategory) {
        for (String c : cats) {
            JsonObject cat = st.find("eventCategories", "id", c.trim());
            if (cat == null || !cat.has("subCategory") || !cat.get("subCategory").isJsonArray()) continue;
            for (JsonElement sc : cat.getAsJsonArray("subCategory"))
                if (eventCategory != null && eventCategory.equals(Store.str(sc.getAsJsonObject(), "id"))) return true;
        }
        return false;
    }

    static Reply event(Req r) {
        if (r.userId() == null) return unauthorized();
        JsonObject e = r.store().find("events", "eventId", r.path("eventId"));
        if (e == null) return Reply.error(404, "NotFound", "Event " + r.path("eventId") + " not found");
        return Reply.json(200, view(r, resolveDates(e, EVENT_DATES)));
    }

    static Reply attendees(Req r) {
        if (r.userId() == null) return unauthorized();
        String id = r.path("eventId");
        if (r.store().find("events", "eventId", id) == null) return Reply.error(404, "NotFound", "Event " + id + " not found");
        Map<String, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject x : r.store().filter("eventReservations", x -> id.equals(Store.str(x, "eventId")))) {
            String uid = Store.str(x, "userId");
            if (byUser.containsKey(uid)) continue;
            JsonObject u = r.server().auth().user(uid);
            JsonObject a = new JsonObject();
            a.addProperty("userId", uid);
            a.addProperty("firstName", u != null ? Store.str(u, "firstName") : Store.str(x, "ticketHolderName"));
            a.addProperty("lastName", u != null ? nz(Store.str(u, "lastName")) : "");
            a.addProperty("localName", u != null ? nz(Store.str(u, "localName")) : "");
            a.addProperty("jobTitle", u != null ? nz(Store.str(u, "jobTitle")) : "");
            a.addProperty("pictureUrl", u != null ? nz(imageUrl(r, Store.str(u, "pictureUrl"))) : "");
            byUser.put(uid, a);
        }
        List<JsonObject> l = new ArrayList<>(byUser.values());
        sort(l, isBlank(r.query("SortBy")) ? "firstName" : r.query("SortBy"), r.query("Order"));
        return Reply.json(200, page(l, r));
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** The signed-in user's event reservations (each with its LiteEvent), by the event's end. */
    static Reply reservations(Req r) {
        String uid = r.userId();
        if (uid == null) return unauthorized();
        LocalDateTime from = parse(r.query("StartDate"));
        LocalDateTime to = parse(r.query("EndDate"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : r.store().filter("eventReservations", x -> uid.equals(Store.str(x, "userId")))) {
            JsonObject e = r.store().find("events", "eventId", Store.str(x, "eventId"));
            if (e == null) continue;
            resolveDates(e, EVENT_DATES);
            LocalDateTime en = parse(Store.str(e, "endDate"));
            if (from != null && en != null && !en.isAfter(from)) continue;
            if (to != null && en != null && en.isAfter(to)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("orderId", Store.str(x, "orderId"));
            o.addProperty("userId", uid);
            o.addProperty("ticketHolderName", Store.str(x, "ticketHolderName"));
            o.addProperty("email", Store.str(x, "email"));
            o.addProperty("quantity", (int) num(x, "quantity"));
            o.addProperty("barCode", Store.str(x, "barCode"));
            JsonObject le = new JsonObject();
            le.addProperty("eventId", Store.str(e, "eventId"));
            le.addProperty("name", Store.str(e, "name"));
            JsonObject addr = e.has("address") && e.get("address").isJsonObject() ? e.getAsJsonObject("address") : null;
            le.addProperty("venue", addr == null ? null : Store.str(addr, "street"));
            le.addProperty("startDate", Store.str(e, "startDate"));
            le.addProperty("endDate", Store.str(e, "endDate"));
            o.add("event", le);
            o.addProperty("startDate", Store.str(e, "startDate"));
            l.add(o);
        }
        sort(l, "startDate", isBlank(r.query("Order")) ? "Asc" : r.query("Order"));
        for (JsonObject o : l) o.remove("startDate");
        return Reply.json(200, page(l, r));
    }

    /** A small page for an event's reservation link. */
    static Reply eventPage(Req r) {
        JsonObject e = r.store().find("events", "eventId", r.path("eventId"));
        if (e == null) return Reply.error(404, "NotFound", "Event " + r.path("eventId") + " not found");
        resolveDates(e, EVENT_DATES);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(Store.str(e, "name")) + "</title></head><body>"
                + "<h1>" + esc(Store.str(e, "name")) + "</h1><p>" + esc(Store.str(e, "startDate")) + " - " + esc(Store.str(e, "endDate")) + "</p>"
                + "<p>" + esc(Store.str(e, "description")) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- directory -----------------------------------------------------------------------------

    /** The client object of a client id (ApiRoutes' "clients"). */
    static JsonObject client(Store st, String clientId) {
        return st.find("clients", "clientId", clientId);
    }

    /** {centreId, cityId, countryId, name} of a centre id, from "centres" when present. */
    static JsonObject centre(Store st, String centreId, JsonObject fallback) {
        JsonObject o = new JsonObject();
        JsonObject c = centreId == null ? null : st.find("centres", "centreId", centreId);
        o.addProperty("centreId", intOf(centreId, 0));
        String city = c != null ? strAny(c, "cityId") : fallback == null ? null : strAny(fallback, "cityId");
        o.addProperty("cityId", intOf(city, 0));
        String country = c != null ? strAny(c, "countryId") : fallback == null ? null : strAny(fallback, "countryId");
        if (country == null && city != null) {
            JsonObject ci = st.find("cities", "cityId", city);
            country = ci == null ? null : strAny(ci, "countryId");
        }
        o.addProperty("countryId", intOf(country, 0));
        String name = c == null ? null : Store.str(c, "name") != null ? Store.str(c, "name") : Store.str(c, "centreName");
        o.addProperty("name", name);
        return o;
    }

    static boolean isPrivate(JsonObject u) {
        return bool(u, "isPrivate") || "Private".equalsIgnoreCase(Store.str(u, "accessibility")) || bool(u, "hideFromDirectory");
    }

    /** One DirectorySearchProfile per profile of every user who is not private. */
    static Reply profiles(Req r) {
        if (r.userId() == null) return unauthorized();
        Store st = r.store();
        String name = r.query("Name");
        String profileId = r.query("ProfileId");
        String clientId = r.query("ClientId");
        String centreId = r.query("CentreId");
        String cityId = r.query("CityId");
        String countryId = r.query("CountryId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : st.all("users")) {
            if (isPrivate(u) || !u.has("profiles") || !u.get("profiles").isJsonArray()) continue;
            for (JsonElement pe : u.getAsJsonArray("profiles")) {
                JsonObject p = pe.getAsJsonObject();
                if (bool(p, "isDisabled")) continue;
                String pid = strAny(p, "profileId");
                String cid = strAny(p, "clientId");
                JsonObject centre = centre(st, strAny(p, "centreId"), p);
                if (!isBlank(profileId) && !profileId.equalsIgnoreCase(pid)) continue;
                if (!isBlank(clientId) && !clientId.equalsIgnoreCase(cid)) continue;
                if (!isBlank(centreId) && !centreId.equals(Store.str(centre, "centreId"))) continue;
                if (!isBlank(cityId) && !cityId.equals(Store.str(centre, "cityId"))) continue;
                if (!isBlank(countryId) && !countryId.equals(Store.str(centre, "countryId"))) continue;
                String full = (nz(Store.str(u, "firstName")) + " " + nz(Store.str(u, "lastName"))).trim();
                if (!isBlank(name) && !full.toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("profileId", pid);
                JsonObject stored = st.find("profiles", "profileId", pid);
                o.addProperty("creationDateUtc", stored != null ? Store.str(stored, "creationDate") : Store.str(u, "creationDate"));
                JsonObject user = new JsonObject();
                user.addProperty("userId", Store.str(u, "userId"));
                user.addProperty("firstName", Store.str(u, "firstName"));
                user.addProperty("lastName", Store.str(u, "lastName"));
                user.addProperty("jobTitle", strAny(p, "jobTitle") != null ? strAny(p, "jobTitle") : Store.str(u, "jobTitle"));
                user.addProperty("pictureUrl", imageUrl(r, Store.str(u, "pictureUrl")));
                o.add("user", user);
                JsonObject c = client(st, cid);
                JsonObject cl = new JsonObject();
                cl.addProperty("clientId", cid);
                cl.addProperty("industryId", intOf(c == null ? null : Store.str(c, "industryId"), 0));
                cl.addProperty("name", c == null ? null : Store.str(c, "name"));
                o.add("client", cl);
                o.add("centre", centre);
                o.addProperty("firstName", Store.str(u, "firstName"));
                l.add(o);
            }
        }
        sort(l, isBlank(r.query("SortBy")) ? "firstName" : r.query("SortBy"), r.query("Order"));
        for (JsonObject o : l) o.remove("firstName");
        return Reply.json(200, page(l, r));
    }

    /** Companies: each client with its profile count, centre and industry. */
    static Reply clients(Req r) {
        if (r.userId() == null) return unauthorized();
        Store st = r.store();
        String name = r.query("Name");
        String clientId = r.query("ClientId");
        String industryId = r.query("IndustryId");
        String centreId = r.query("CentreId");
        String cityId = r.query("CityId");
        String countryId = r.query("CountryId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.all("clients")) {
            if (isPrivate(c)) continue;
            String cid = Store.str(c, "clientId");
            JsonObject centre = centre(st, strAny(c, "centreId"), c);
            if (!isBlank(clientId) && !clientId.equalsIgnoreCase(cid)) continue;
            if (!isBlank(industryId) && !industryId.equals(Store.str(c, "industryId"))) continue;
            if (!isBlank(centreId) && !centreId.equals(Store.str(centre, "centreId"))) continue;
            if (!isBlank(cityId) && !cityId.equals(Store.str(centre, "cityId"))) continue;
            if (!isBlank(countryId) && !countryId.equals(Store.str(centre, "countryId"))) continue;
            if (!isBlank(name) && (Store.str(c, "name") == null || !Store.str(c, "name").toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT)))) continue;
            int profiles = 0;
            for (JsonObject u : st.all("users")) {
                if (!u.has("profiles") || !u.get("profiles").isJsonArray()) continue;
                for (JsonElement pe : u.getAsJsonArray("profiles")) if (cid.equalsIgnoreCase(strAny(pe.getAsJsonObject(), "clientId"))) profiles++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("clientId", cid);
            o.addProperty("name", Store.str(c, "name"));
            o.addProperty("numberOfProfiles", profiles);
            o.addProperty("pictureUrl", imageUrl(r, Store.str(c, "pictureUrl")));
            o.addProperty("creationDate", strAny(c, "creationDate"));
            o.add("centre", centre);
            JsonObject ind = new JsonObject();
            String iid = Store.str(c, "industryId");
            JsonObject industry = iid == null ? null : st.find("industries", "industryId", iid);
            ind.addProperty("industryId", intOf(iid, 0));
            ind.addProperty("name", industry == null ? null : Store.str(industry, "name"));
            o.add("industry", ind);
            l.add(o);
        }
        sort(l, isBlank(r.query("SortBy")) ? "name" : r.query("SortBy"), r.query("Order"));
        return Reply.json(200, page(l, r));
    }
}
