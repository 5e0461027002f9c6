// Stand-in for the app's backend (the REST API the Retrofit services call, on every base URL of
// RestClient, plus Contentful's delivery API), which can't be had: a small working HTTP server on
// 127.0.0.1 built on the JDK's com.sun.net.httpserver. Point the app at it with the system property
// tec.server.url=baseUrl() (read in RestClient and where the Contentful client is built).
// Routes: ApiRoutes (APIService) and OtherRoutes (the other services and Contentful).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {
    private static StubServer instance;

    private final HttpServer http;
    private final Store store = new Store();
    private final Auth auth = new Auth(store);
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    /** Every request served, "METHOD path?query", for tests to inspect. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** What the server "mails" (activation codes, reset links), "to: text"; also printed, for the user to read. */
    public final List<String> mails = new CopyOnWriteArrayList<>();

    private static final class Route {
        final String method;
        final String pattern;
        final String[] segs;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method.toUpperCase();
            this.pattern = pattern;
            this.segs = split(pattern);
            this.handler = handler;
        }
    }

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server once per JVM (127.0.0.1, a free port) and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer();
                ApiRoutes.register(s);
                OtherRoutes.register(s);
                s.http.start();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("stubserver: cannot start", e);
            }
        }
        return instance;
    }

    /** Starts the server and points the app at it: sets the system property tec.server.url to baseUrl(). */
    public static StubServer install() {
        StubServer s = start();
        System.setProperty("tec.server.url", s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "Mails" text to an address: keeps it and prints it on the start command's output. */
    public void mail(String to, String text) {
        mails.add(to + ": " + text);
        System.out.println("[mail] to " + to + ": " + text);
    }

    public Store store() {
        return store;
    }

    public Auth auth() {
        return auth;
    }

    /**
     * Adds a route. pathPattern is like "/api/v1/Bookings/{bookingId}"; literal segments match
     * case-insensitively, {name} matches one segment. A request path whose last segments match a
     * pattern also matches it (for base URLs with a path prefix) when no pattern matches it whole.
     */
    public void route(String method, String pathPattern, Handler h) {
        routes.add(new Route(method, pathPattern, h));
    }

    private static String[] split(String path) {
        List<String> l = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) l.add(s);
        return l.toArray(new String[0]);
    }

    private static Map<String, String> match(Route r, String[] segs, int from) {
        if (segs.length - from != r.segs.length) return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < r.segs.length; i++) {
            String p = r.segs[i];
            String s = segs[from + i];
            if (p.startsWith("{") && p.endsWith("}")) {
                params.put(p.substring(1, p.length() - 1), decode(s));
            } else if (!p.equalsIgnoreCase(s)) {
                return null;
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            log.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            String body = read(ex.getRequestBody());
            String[] segs = split(path);

            Route found = null;
            Map<String, String> params = null;
            boolean pathKnown = false;
            // whole-path matches first, then the longest suffix match; among matches of the same
            // length, the route with more literal segments, then the first registered
            for (int from = 0; from <= segs.length && found == null; from++) {
                int best = -1;
                for (Route r : routes) {
                    Map<String, String> m = match(r, segs, from);
                    if (m == null) continue;
                    pathKnown = true;
                    if (r.method.equals(method) || r.method.equals("*")) {
                        int literals = r.segs.length - m.size();
                        if (literals > best) {
                            best = literals;
                            found = r;
                            params = m;
                        }
                    }
                }
            }
            if (found == null) {
                reply = pathKnown ? Reply.error(405, "MethodNotAllowed", method + " " + path + " not allowed")
                        : Reply.error(404, "NotFound", "No route for " + method + " " + path);
            } else {
                Req req = new Req(this, method, path, rawQuery, ex.getRequestHeaders(), body, params);
                reply = found.handler.handle(req);
                if (reply == null) reply = Reply.empty(204);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "UnknownError", String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean noBody = reply.code == 204 || reply.code == 304 || "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.code, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (Exception e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
