// Stand-in for Contentful's Content Delivery API (cdn.contentful.com, as used by the app through
// com.contentful.java:java-sdk's CDAClient), which can't be had: space, locales, content types,
// entries and assets in the CDA JSON shape, from the seeded "contentfulSpaces", "contentfulEntries"
// and "contentfulAssets". Entry queries support content_type, fields.X / sys.X equality and the
// [in], [nin], [ne], [match], [exists] operators, order (with "-" for descending), skip and limit.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.OtherRoutes.*;

final class ContentfulRoutes {
    private ContentfulRoutes() {
    }

    static final String LOCALE = "en-US";

    static void register(StubServer s) {
        s.route("GET", "/spaces/{space}", r -> guard(r, () -> Reply.json(200, space(r))));
        for (String p : new String[]{"/spaces/{space}", "/spaces/{space}/environments/{env}"}) {
            // Every space gets the same single en-US locale in this stub, while Contentful returns
            // the locales configured for that space.
            s.route("GET", p + "/locales", r -> guard(r, () -> Reply.json(200, array(locales(), 0, 1000, 1))));
            s.route("GET", p + "/content_types", r -> guard(r, () -> contentTypes(r)));
            s.route("GET", p + "/content_types/{id}", r -> guard(r, () -> contentType(r)));
            s.route("GET", p + "/entries", r -> guard(r, () -> entries(r)));
            s.route("GET", p + "/entries/{id}", r -> guard(r, () -> entry(r)));
            s.route("GET", p + "/assets", r -> guard(r, () -> assets(r)));
            s.route("GET", p + "/assets/{id}", r -> guard(r, () -> asset(r)));
        }
    }

    interface Body {
        Reply get() throws Exception;
    }

    static Reply cdaError(int status, String id, String message) {
        JsonObject sys = new JsonObject();
        sys.addProperty("type", "Error");
        sys.addProperty("id", id);
        JsonObject o = new JsonObject();
        o.add("sys", sys);
        o.addProperty("message", message);
        o.addProperty("requestId", java.util.UUID.randomUUID().toString());
        return Reply.json(status, o);
    }

    /** Checks the space and its delivery token (header or access_token query) before answering. */
    static Reply guard(Req r, Body b) throws Exception {
        JsonObject sp = r.store().find("contentfulSpaces", "spaceId", r.path("space"));
        if (sp == null) return cdaError(404, "NotFound", "The resource could not be found.");
        String env = r.path("env");
        // Only one environment per space answers here (the seeded one, else master), while a
        // Contentful space can hold several environments.
        if (env != null && !env.equals(Store.str(sp, "environment") == null ? "master" : Store.str(sp, "environment")))
            return cdaError(404, "NotFound", "The resource could not be found.");
        String auth = r.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : r.query("access_token");
        if (token == null || !token.equals(Store.str(sp, "accessToken")))
            return cdaError(401, "AccessTokenInvalid", "The access token you sent could not be found or is invalid.");
        return b.get();
    }

    static JsonObject link(String linkType, String id) {
        JsonObject sys = new JsonObject();
        sys.addProperty("type", "Link");
        sys.addProperty("linkType", linkType);
        sys.addProperty("id", id);
        JsonObject o = new JsonObject();
        o.add("sys", sys);
        return o;
    }

    static JsonObject space(Req r) {
        JsonObject sp = r.store().find("contentfulSpaces", "spaceId", r.path("space"));
        JsonObject sys = new JsonObject();
        sys.addProperty("type", "Space");
        sys.addProperty("id", r.path("space"));
        JsonObject o = new JsonObject();
        o.add("sys", sys);
        o.addProperty("name", Store.str(sp, "name"));
        o.add("locales", locales());
        return o;
    }

    static JsonArray locales() {
        JsonObject sys = new JsonObject();
        sys.addProperty("type", "Locale");
        sys.addProperty("id", "loc-en-us");
        sys.addProperty("version", 1);
        JsonObject l = new JsonObject();
        l.add("sys", sys);
        l.addProperty("code", LOCALE);
        l.addProperty("name", "English (United States)");
        l.addProperty("default", true);
        l.add("fallbackCode", null);
        JsonArray a = new JsonArray();
        a.add(l);
        return a;
    }

    static JsonObject array(JsonArray items, int skip, int limit, int total) {
        JsonObject sys = new JsonObject();
        sys.addProperty("type", "Array");
        JsonObject o = new JsonObject();
        o.add("sys", sys);
        o.addProperty("total", total);
        o.addProperty("skip", skip);
        o.addProperty("limit", limit);
        o.add("items", items);
        return o;
    }

    static JsonObject sys(Req r, String type, String id, JsonObject src) {
        JsonObject sys = new JsonObject();
        sys.add("space", link("Space", r.path("space")));
        sys.addProperty("id", id);
        sys.addProperty("type", type);
        String created = resolve(Store.str(src, "createdAt"));
        sys.addProperty("createdAt", created == null ? "2024-01-01T00:00:00.000Z" : created);
        String updated = resolve(Store.str(src, "updatedAt"));
        sys.addProperty("updatedAt", updated == null ? sys.get("createdAt").getAsString() : updated);
        sys.add("environment", link("Environment", r.path("env") == null ? "master" : r.path("env")));
        // The revision is always 1 in this stub, while Contentful raises it each time the entry or
        // asset is published.
        sys.addProperty("revision", 1);
        sys.addProperty("locale", LOCALE);
        return sys;
    }

    // ---- content types (worked out from the seeded entries' fields) ----------------------------

    static Map<String, JsonObject> typeMap(Req r) {
        // Content types are inferred from the seeded entries in this stub, unlike Contentful,
        // which returns the types defined in the space. Each field's type comes from the first
        // value seen, and a string field is called Text only when its name contains "description".
        Map<String, Map<String, JsonObject>> fields = new LinkedHashMap<>();
        for (JsonObject e : r.store().all("contentfulEntries")) {
            Map<String, JsonObject> f = fields.computeIfAbsent(Store.str(e, "contentType"), k -> new LinkedHashMap<>());
            JsonObject ef = e.has("fields") ? e.getAsJsonObject("fields") : new JsonObject();
            for (Map.Entry<String, JsonElement> x : ef.entrySet()) {
                if (f.containsKey(x.getKey())) continue;
                JsonObject d = new JsonObject();
                d.addProperty("id", x.getKey());
                d.addProperty("name", x.getKey());
                JsonElement v = x.getValue();
                if (v.isJsonObject() && v.getAsJsonObject().has("assetId")) {
                    d.addProperty("type", "Link");
                    d.addProperty("linkType", "Asset");
                } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                    d.addProperty("type", "Boolean");
                } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    d.addProperty("type", "Number");
                } else if (v.isJsonArray()) {
                    d.addProperty("type", "Array");
                    JsonObject items = new JsonObject();
                    items.addProperty("type", "Symbol");
                    d.add("items", items);
                } else {
                    d.addProperty("type", x.getKey().toLowerCase(Locale.ROOT).contains("description") ? "Text" : "Symbol");
                }
                d.addProperty("localized", false);
                d.addProperty("required", false);
                d.addProperty("disabled", false);
                d.addProperty("omitted", false);
                f.put(x.getKey(), d);
            }
        }
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, JsonObject>> t : fields.entrySet()) {
            JsonObject ct = new JsonObject();
            ct.add("sys", sys(r, "ContentType", t.getKey(), new JsonObject()));
            ct.getAsJsonObject("sys").remove("locale");
            ct.addProperty("name", t.getKey());
            ct.addProperty("displayField", t.getValue().containsKey("title") ? "title" : null);
            ct.addProperty("description", "");
            JsonArray fa = new JsonArray();
            for (JsonObject d : t.getValue().values()) fa.add(d);
            ct.add("fields", fa);
            out.put(t.getKey(), ct);
        }
        return out;
    }

    static Reply contentTypes(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject ct : typeMap(r).values()) a.add(ct);
        return Reply.json(200, array(a, 0, 1000, a.size()));
    }

    static Reply contentType(Req r) {
        JsonObject ct = typeMap(r).get(r.path("id"));
        return ct == null ? cdaError(404, "NotFound", "The resource could not be found.") : Reply.json(200, ct);
    }

    // ---- assets --------------------------------------------------------------------------------

    static JsonObject assetJson(Req r, JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("metadata", metadata());
        o.add("sys", sys(r, "Asset", Store.str(a, "id"), a));
        JsonObject f = new JsonObject();
        f.addProperty("title", Store.str(a, "title"));
        f.addProperty("description", Store.str(a, "description") == null ? "" : Store.str(a, "description"));
        JsonObject file = new JsonObject();
        // protocol-relative, like Contentful's own asset URLs ("//images.ctfassets.net/...")
        file.addProperty("url", "//127.0.0.1:" + r.server().port() + Store.str(a, "path"));
        file.addProperty("fileName", Store.str(a, "fileName"));
        file.addProperty("contentType", Store.str(a, "contentType") == null ? "image/png" : Store.str(a, "contentType"));
        JsonObject details = new JsonObject();
        // The size is always 200 and the image always 64 by 64 in this stub, while Contentful
        // reports the real size and dimensions of the uploaded file.
        details.addProperty("size", 200);
        JsonObject image = new JsonObject();
        image.addProperty("width", 64);
        image.addProperty("height", 64);
        details.add("image", image);
        file.add("details", details);
        f.add("file", file);
        o.add("fields", f);
        return o;
    }

    static JsonObject metadata() {
        JsonObject m = new JsonObject();
        m.add("tags", new JsonArray());
        return m;
    }

    /**
     * Only skip and limit are read here, so filters and order on assets are ignored. Contentful
     * applies them to asset queries as well.
     */
    static Reply assets(Req r) {
        List<JsonObject> all = r.store().all("contentfulAssets");
        int skip = Math.max(0, intOf(r.query("skip"), 0));
        int limit = Math.min(1000, Math.max(0, intOf(r.query("limit"), 100)));
        JsonArray a = new JsonArray();
        for (int i = skip; i < Math.min(all.size(), skip + limit); i++) a.add(assetJson(r, all.get(i)));
        return Reply.json(200, array(a, skip, limit, all.size()));
    }

    static Reply asset(Req r) {
        JsonObject a = r.store().find("contentfulAssets", "id", r.path("id"));
        return a == null ? cdaError(404, "NotFound", "The resource could not be found.") : Reply.json(200, assetJson(r, a));
    }

    // ---- entries -------------------------------------------------------------------------------

    static JsonObject entryJson(Req r, JsonObject e, Set<String> assetIds) {
        JsonObject o = new JsonObject();
        o.add("metadata", metadata());
        JsonObject sys = sys(r, "Entry", Store.str(e, "id"), e);
        sys.add("contentType", link("ContentType", Store.str(e, "contentType")));
        o.add("sys", sys);
        JsonObject f = new JsonObject();
        JsonObject ef = e.has("fields") ? e.getAsJsonObject("fields") : new JsonObject();
        for (Map.Entry<String, JsonElement> x : ef.entrySet()) {
            JsonElement v = x.getValue();
            if (v.isJsonObject() && v.getAsJsonObject().has("assetId")) {
                String id = v.getAsJsonObject().get("assetId").getAsString();
                assetIds.add(id);
                f.add(x.getKey(), link("Asset", id));
            } else {
                f.add(x.getKey(), v.deepCopy());
            }
        }
        o.add("fields", f);
        return o;
    }

    /** The value a query key ("fields.city", "sys.id", "sys.updatedAt") names in a seeded entry. */
    static String value(JsonObject e, String key) {
        if (key.startsWith("fields.")) {
            JsonObject f = e.has("fields") ? e.getAsJsonObject("fields") : new JsonObject();
            JsonElement v = f.get(key.substring(7));
            if (v == null || v.isJsonNull()) return null;
            if (v.isJsonObject() && v.getAsJsonObject().has("assetId")) return v.getAsJsonObject().get("assetId").getAsString();
            return v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }
        switch (key) {
            case "sys.id":
                return Store.str(e, "id");
            case "sys.createdAt":
                return resolve(Store.str(e, "createdAt"));
            case "sys.updatedAt":
                return resolve(Store.str(e, "updatedAt") != null ? Store.str(e, "updatedAt") : Store.str(e, "createdAt"));
            case "sys.contentType.sys.id":
                return Store.str(e, "contentType");
            default:
                return null;
        }
    }

    static List<String> values(JsonObject e, String key) {
        if (key.startsWith("fields.")) {
            JsonObject f = e.has("fields") ? e.getAsJsonObject("fields") : new JsonObject();
            JsonElement v = f.get(key.substring(7));
            if (v != null && v.isJsonArray()) {
                List<String> l = new ArrayList<>();
                for (JsonElement x : v.getAsJsonArray()) l.add(x.getAsString());
                return l;
            }
        }
        String s = value(e, key);
        return s == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s));
    }

    static boolean matches(JsonObject e, String param, String arg) {
        String key = param;
        String op = "";
        int b = param.indexOf('[');
        if (b > 0 && param.endsWith("]")) {
            key = param.substring(0, b);
            op = param.substring(b + 1, param.length() - 1);
        }
        List<String> vals = values(e, key);
        List<String> args = Arrays.asList(arg.split(","));
        switch (op) {
            case "":
                return vals.contains(arg);
            case "ne":
                return !vals.contains(arg);
            case "in":
                for (String v : vals) if (args.contains(v)) return true;
                return false;
            case "nin":
                for (String v : vals) if (args.contains(v)) return false;
                return true;
            case "all":
                return vals.containsAll(args);
            case "exists":
                return vals.isEmpty() != "true".equalsIgnoreCase(arg);
            case "match": {
                String needle = arg.toLowerCase(Locale.ROOT);
                // In this stub, match is a plain case-insensitive substring test. Contentful runs
                // a full-text search on words.
                for (String v : vals) if (v.toLowerCase(Locale.ROOT).contains(needle)) return true;
                return false;
            }
            default:
                return true;
        }
    }

    static Reply entries(Req r) {
        String type = r.query("content_type");
        List<JsonObject> l = new ArrayList<>();
        boolean needsType = false;
        for (String k : r.queryMap().keySet()) if (k.startsWith("fields.")) needsType = true;
        if (needsType && type == null)
            return cdaError(400, "InvalidQuery", "A content type needs to be provided to query by fields.");
        if (type != null && !typeMap(r).containsKey(type))
            return cdaError(400, "InvalidQuery", "The query you sent was invalid. Unknown content type " + type + ".");
        for (JsonObject e : r.store().all("contentfulEntries")) {
            if (type != null && !type.equals(Store.str(e, "contentType"))) continue;
            boolean ok = true;
            for (Map.Entry<String, List<String>> q : r.queryMap().entrySet()) {
                String k = q.getKey();
                // Only fields.* and sys.* parameters filter entries here. Contentful also supports
                // query, select, include and locale, which this stub ignores.
                if (!(k.startsWith("fields.") || k.startsWith("sys."))) continue;
                for (String v : q.getValue()) if (!matches(e, k, v)) ok = false;
            }
            if (ok) l.add(e);
        }
        String order = r.query("order");
        if (!isBlank(order)) {
            Comparator<JsonObject> c = null;
            for (String part : order.split(",")) {
                boolean desc = part.startsWith("-");
                String key = desc ? part.substring(1) : part;
                // Values are compared as strings in this stub, so Number fields sort lexically (10
                // before 9). Contentful orders them numerically.
                Comparator<JsonObject> one = Comparator.comparing((JsonObject e) -> value(e, key), Comparator.nullsFirst(Comparator.naturalOrder()));
                if (desc) one = one.reversed();
                c = c == null ? one : c.thenComparing(one);
            }
            l.sort(c);
        }
        int skip = Math.max(0, intOf(r.query("skip"), 0));
        int limit = intOf(r.query("limit"), 100);
        if (limit < 0 || limit > 1000) return cdaError(400, "InvalidQuery", "limit must be between 0 and 1000.");
        JsonArray items = new JsonArray();
        Set<String> assetIds = new LinkedHashSet<>();
        for (int i = skip; i < Math.min(l.size(), skip + limit); i++) items.add(entryJson(r, l.get(i), assetIds));
        JsonObject o = array(items, skip, limit, l.size());
        JsonArray assets = new JsonArray();
        // Includes hold only the assets linked from the returned entries, and the include depth is
        // ignored. Contentful also puts linked entries under includes and follows links as deep as
        // the include parameter asks.
        for (String id : assetIds) {
            JsonObject a = r.store().find("contentfulAssets", "id", id);
            if (a != null) assets.add(assetJson(r, a));
        }
        JsonObject includes = new JsonObject();
        includes.add("Asset", assets);
        o.add("includes", includes);
        return Reply.json(200, o);
    }

    static Reply entry(Req r) {
        JsonObject e = r.store().find("contentfulEntries", "id", r.path("id"));
        if (e == null) return cdaError(404, "NotFound", "The resource could not be found.");
        return Reply.json(200, entryJson(r, e, new LinkedHashSet<>()));
    }
}
