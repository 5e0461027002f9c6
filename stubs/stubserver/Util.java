// Stand-in for the app's backend (the REST API the Retrofit services call), which can't be had:
// small JSON, paging and date helpers shared by the stand-in server's route handlers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers used by route handlers to build and read Gson JSON, with lenient readers that
 * fall back to a given default when a field is missing, null or of the wrong type. Date-times are
 * read in three accepted shapes and always written as "yyyy-MM-dd'T'HH:mm:ss"; any fraction or
 * zone is cut off. page turns the PageSize (default 50) and PageNumber (default 1) query values
 * into a page body: a size of zero or less gives a 400 reply, and a page number of zero or less
 * becomes 1. For example, 5 items with size 2 and page 3 give pageCount 3 and only the fifth item.
 * sort finds the field by matching its name, ignoring case, against the first item's keys.
 */
public final class Util {
    private Util() {
    }

    public static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** Builds an object from name/value pairs (values: String, Number, Boolean, JsonElement, null). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    public static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    public static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    public static String s(JsonObject o, String f) {
        return Store.str(o, f);
    }

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static double d(JsonObject o, String f, double def) {
        JsonElement e = o == null ? null : o.get(f);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsDouble();
        } catch (Exception x) {
            return def;
        }
    }

    public static int i(JsonObject o, String f, int def) {
        JsonElement e = o == null ? null : o.get(f);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsInt();
        } catch (Exception x) {
            return def;
        }
    }

    public static boolean b(JsonObject o, String f, boolean def) {
        JsonElement e = o == null ? null : o.get(f);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsBoolean();
        } catch (Exception x) {
            return def;
        }
    }

    public static JsonArray a(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static JsonObject o(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A copy without the listed (server-side) fields. */
    public static JsonObject without(JsonObject o, String... fields) {
        JsonObject c = o.deepCopy();
        for (String f : fields) c.remove(f);
        return c;
    }

    /**
     * Parses the date-times the app sends: "yyyy-MM-dd'T'HH:mm:ss" with optional fraction and zone,
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (midnight). The zone part is dropped (times are the centre's local time).
     * Null for empty or unparseable text.
     */
    public static LocalDateTime dt(String s) {
        if (s == null) return null;
        s = s.trim().replace(' ', 'T');
        try {
            if (s.length() == 10) return LocalDate.parse(s, D).atStartOfDay();
            if (s.length() >= 19) return LocalDateTime.parse(s.substring(0, 19), DT);
            if (s.length() == 16) return LocalDateTime.parse(s + ":00", DT);
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static String fmt(LocalDateTime t) {
        return t == null ? null : t.format(DT);
    }

    /** The local "now" used for past/upcoming decisions. */
    public static LocalDateTime now() {
        return LocalDateTime.now();
    }

    /** Paging as the API does it: PageSize / PageNumber (1-based) from the query, a FacilityResponse body. */
    public static Reply page(Req r, List<? extends JsonElement> all) {
        int size = parseInt(r.query("PageSize"), 50);
        int number = parseInt(r.query("PageNumber"), 1);
        if (size <= 0) return Reply.error(400, "InvalidPageSize", "PageSize must be positive");
        if (number <= 0) number = 1;
        return Reply.json(200, pageBody(all, size, number));
    }

    public static JsonObject pageBody(List<? extends JsonElement> all, int size, int number) {
        int total = all.size();
        int pageCount = (total + size - 1) / size;
        int from = Math.min(total, (number - 1) * size);
        int to = Math.min(total, from + size);
        JsonArray items = new JsonArray();
        for (JsonElement e : all.subList(from, to)) items.add(e);
        return obj("items", items, "pageCount", pageCount, "totalItemCount", total, "pageNumber", number,
                "pageSize", size, "hasPreviousPage", number > 1, "hasNextPage", number < pageCount,
                "isFirstPage", number == 1, "isLastPage", number >= pageCount);
    }

    public static int parseInt(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Sorts by a field (string or number) when SortBy names one; Order "Desc" reverses. */
    public static List<JsonObject> sort(List<JsonObject> l, String sortBy, String order) {
        List<JsonObject> out = new ArrayList<>(l);
        if (!empty(sortBy) && !"Default".equalsIgnoreCase(sortBy)) {
            String field = null;
            if (!out.isEmpty()) {
                for (String k : out.get(0).keySet()) if (k.equalsIgnoreCase(sortBy)) field = k;
            }
            if (field != null) {
                final String f = field;
                out.sort(Comparator.comparing((JsonObject x) -> {
                    JsonElement e = x.get(f);
                    if (e == null || e.isJsonNull()) return "";
                    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return String.format("%020.4f", e.getAsDouble());
                    return e.isJsonPrimitive() ? e.getAsString().toLowerCase() : e.toString();
                }));
            }
        }
        if ("Desc".equalsIgnoreCase(order)) java.util.Collections.reverse(out);
        return out;
    }

    public static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
