// Stand-in for the app's backend (the REST API the Retrofit services call), which can't be had:
// a response of the stand-in HTTP server. Error bodies have the shape model.ApiError parses:
// {"code": ..., "message": ..., "requestId": ..., "date": ...}.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final int code;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int code, Object o) {
        String s = o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o);
        return new Reply(code, "application/json; charset=utf-8", s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** code is both the error code string of the API (ApiError.ERROR_CODE names) and, if no message is given, the message. */
    public static Reply error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("requestId", UUID.randomUUID().toString());
        o.addProperty("date", utcNow());
        return json(status, o);
    }

    /** Error whose API code is the message's first word-like token when it is one of the API's codes, else a generic code by status. */
    public static Reply error(int status, String message) {
        String code;
        if (message != null && message.matches("[A-Za-z]+")) code = message;
        else if (status == 401) code = "UnauthorizedAccess";
        else if (status == 404) code = "NotFound";
        else if (status == 400) code = "MissingParameters";
        else code = "UnknownError";
        return error(status, code, message);
    }

    public static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=utf-8", (s == null ? "" : s).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static Reply empty(int code) {
        return new Reply(code, null, new byte[0]);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public static String utcNow() {
        return utc(new Date());
    }

    public static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }
}
