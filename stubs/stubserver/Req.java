// Stand-in for the app's backend (the REST API the Retrofit services call), which can't be had:
// one request as seen by a route handler of the stand-in HTTP server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String method;
    public final String path;
    public final Headers headers;
    final Map<String, String> pathParams;
    private final Map<String, List<String>> query;
    private final String body;
    private final StubServer server;

    Req(StubServer server, String method, String path, String rawQuery, Headers headers, String body, Map<String, String> pathParams) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body == null ? "" : body;
        this.pathParams = pathParams;
        this.query = parse(rawQuery);
    }

    static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public String path(String name) {
        return pathParams.get(name);
    }

    /** First value of a query parameter (case-insensitive name), or null. */
    public String query(String name) {
        List<String> l = queryAll(name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** All values of a query parameter; "name[]" and repeated "name" both count. */
    public List<String> queryAll(String name) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            String k = e.getKey();
            if (k.equalsIgnoreCase(name) || k.equalsIgnoreCase(name + "[]")) out.addAll(e.getValue());
        }
        return out;
    }

    public Map<String, List<String>> queryMap() {
        return Collections.unmodifiableMap(query);
    }

    public String header(String name) {
        return headers == null ? null : headers.getFirst(name);
    }

    public String body() {
        return body;
    }

    /** The body parsed as JSON (JsonNull when empty or not JSON). */
    public JsonElement json() {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e == null ? JsonNull.INSTANCE : e;
        } catch (Exception e) {
            return JsonNull.INSTANCE;
        }
    }

    /** The body as an application/x-www-form-urlencoded form (first value per name). */
    public Map<String, String> form() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : parse(body).entrySet()) m.put(e.getKey(), e.getValue().get(0));
        return m;
    }

    /** The user id of a valid, unrevoked, unexpired Bearer access token, else null. */
    public String userId() {
        String a = header("Authorization");
        if (a == null || !a.startsWith("Bearer ")) return null;
        return server.auth().userIdOf(a.substring(7).trim());
    }

    public StubServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }
}
