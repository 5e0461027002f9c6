// Stand-in for the app's backend (the REST API the Retrofit services call), which can't be had:
// the stand-in server's in-memory data, seeded from the plain data file /stubserver/seed.json
// (stubs/stubserver/seed.json). Every top-level key of that file is a collection: an array of objects.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class Store {
    private final Map<String, List<JsonObject>> colls = new HashMap<>();

    Store() {
        reset();
    }

    /** Drops every change and reloads the seed file. */
    public synchronized void reset() {
        colls.clear();
        JsonObject seed = loadSeed();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> l = new ArrayList<>();
            if (e.getValue().isJsonArray()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) if (x.isJsonObject()) l.add(relative(x).getAsJsonObject());
            }
            colls.put(e.getKey(), l);
        }
    }

    private static final java.util.regex.Pattern TODAY = java.util.regex.Pattern.compile("\\$\\{today([+-]\\d+)?\\}");

    /** Seed strings may name days relative to the load day: "${today+2}T10:00:00" → two days from today at 10:00. */
    static JsonElement relative(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(relative(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, relative(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("${today")) {
            java.util.regex.Matcher m = TODAY.matcher(e.getAsString());
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                m.appendReplacement(b, java.time.LocalDate.now().plusDays(days).toString());
            }
            m.appendTail(b);
            return new com.google.gson.JsonPrimitive(b.toString());
        }
        return e;
    }

    private static JsonObject loadSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: bad seed.json", e);
        }
        // Not on the class path (e.g. run from the source tree): read the file itself.
        Path p = Paths.get(System.getProperty("stubserver.seed", "stubs/stubserver/seed.json"));
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubserver: seed.json not found", e);
        }
    }

    private List<JsonObject> coll(String name) {
        return colls.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A snapshot of the collection (the objects themselves are live). */
    public synchronized List<JsonObject> all(String coll) {
        return new ArrayList<>(coll(coll));
    }

    public synchronized List<JsonObject> filter(String coll, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(coll)) if (p.test(o)) out.add(o);
        return out;
    }

    /** First object whose field, read as a string, equals value (case-insensitive), or null. */
    public synchronized JsonObject find(String coll, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : coll(coll)) {
            String s = str(o, field);
            if (s != null && s.equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** Adds obj; when it has no "id", one is assigned. Returns obj. */
    public JsonObject insert(String coll, JsonObject obj) {
        return insert(coll, "id", obj);
    }

    /** Adds obj; when it has no idField, a new id is assigned (numeric when the collection's ids are numbers, else a UUID). */
    public synchronized JsonObject insert(String coll, String idField, JsonObject obj) {
        List<JsonObject> l = coll(coll);
        if (!obj.has(idField) || obj.get(idField).isJsonNull()) {
            boolean numeric = false;
            long max = 0;
            for (JsonObject o : l) {
                JsonElement e = o.get(idField);
                if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
                    numeric = true;
                    max = Math.max(max, e.getAsLong());
                }
            }
            if (numeric) obj.addProperty(idField, max + 1);
            else obj.addProperty(idField, UUID.randomUUID().toString());
        }
        l.add(obj);
        return obj;
    }

    /** Removes the objects whose field equals value; returns how many. */
    public synchronized int remove(String coll, String field, String value) {
        List<JsonObject> l = coll(coll);
        int n = 0;
        for (int i = l.size() - 1; i >= 0; i--) {
            String s = str(l.get(i), field);
            if (s != null && s.equalsIgnoreCase(value)) {
                l.remove(i);
                n++;
            }
        }
        return n;
    }

    public synchronized boolean remove(String coll, JsonObject obj) {
        List<JsonObject> l = coll(coll);
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == obj) {
                l.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Replaces the first object whose field equals value with obj (appends when none). */
    public synchronized JsonObject replace(String coll, String field, String value, JsonObject obj) {
        List<JsonObject> l = coll(coll);
        for (int i = 0; i < l.size(); i++) {
            String s = str(l.get(i), field);
            if (s != null && s.equalsIgnoreCase(value)) {
                l.set(i, obj);
                return obj;
            }
        }
        l.add(obj);
        return obj;
    }

    public synchronized JsonArray array(String coll) {
        JsonArray a = new JsonArray();
        for (JsonObject o : coll(coll)) a.add(o);
        return a;
    }

    /** A field read as a string (numbers and booleans as their text), or null. */
    public static String str(JsonObject o, String field) {
        if (o == null) return null;
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }
}
