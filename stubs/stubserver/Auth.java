// Stand-in for the app's backend (the REST API the Retrofit services call), which can't be had:
// its OAuth token service. Agreed with model.UserToken (see /work/brief/jwt-claims.md):
//
// The access token ("Jwt") is base64url(header).base64url(payload).base64url(HS256 signature).
// Payload claims:
//   UserId   string                  -> UserToken.userId
//   Roles    array of strings        -> UserToken.roles ("Booking", "Admin", ...)
//   Language string ("en", "fr", ..) -> UserToken.getLanguage()
//   Profiles array of objects {ProfileId, ClientId, CentreId, CentreCode, CityId, CityCode}, one per client
//            -> allClientIds / allProfile / getClientId(i) / getProfileId(i) / getCurrentClientProfile(i)
//   exp, iat (seconds), jti (token id)
//
// Users are the "users" collection of seed.json: {userId, username, email, password, firstName, lastName,
// language, roles[], profiles[{ProfileId, ClientId, CentreId, CentreCode, CityId, CityCode}], ...}.
// A refresh token is honoured until it is revoked (POST /api/v1/OAuth/revoke, logout, account deletion);
// an access token is refused once expired or once its user's refresh tokens were all revoked.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Auth {
    /** Lifetime of an access token, seconds. */
    public static long accessTtlSeconds = 3600;
    public static final long REFRESH_TTL_SECONDS = 30L * 24 * 3600;

    private final byte[] secret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Store store;
    /** refresh token -> user id */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** jti of access tokens no longer accepted */
    private final Set<String> revokedJti = ConcurrentHashMap.newKeySet();
    /** access token jti -> user id, to revoke a user's tokens */
    private final Map<String, String> issuedJti = new ConcurrentHashMap<>();

    Auth(Store store) {
        this.store = store;
    }

    public JsonObject userByLogin(String username) {
        JsonObject u = store.find("users", "email", username);
        return u != null ? u : store.find("users", "username", username);
    }

    public JsonObject user(String userId) {
        return store.find("users", "userId", userId);
    }

    /** The list of AuthenticationModel {type, token, expiryDateUtc} the token endpoint returns. */
    public JsonArray issue(JsonObject user) {
        String userId = Store.str(user, "userId");
        long now = System.currentTimeMillis() / 1000;
        JsonObject p = new JsonObject();
        String jti = UUID.randomUUID().toString();
        p.addProperty("UserId", userId);
        p.add("Roles", user.has("roles") ? user.get("roles").deepCopy() : new JsonArray());
        p.addProperty("Language", user.has("language") ? Store.str(user, "language") : "en");
        p.add("Profiles", user.has("profiles") ? user.get("profiles").deepCopy() : new JsonArray());
        p.addProperty("iat", now);
        p.addProperty("exp", now + accessTtlSeconds);
        p.addProperty("jti", jti);
        String jwt = sign(p);
        issuedJti.put(jti, userId);
        String refresh = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(refresh, userId);

        JsonArray a = new JsonArray();
        a.add(entry("Jwt", jwt, now + accessTtlSeconds));
        a.add(entry("RefreshToken", refresh, now + REFRESH_TTL_SECONDS));
        return a;
    }

    private static JsonObject entry(String type, String token, long exp) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("token", token);
        // RestClient.hasTokenExpired parses it with "yyyy-MM-dd'T'HH:mm:ss" in UTC.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        o.addProperty("expiryDateUtc", f.format(new Date(exp * 1000)));
        return o;
    }

    private String sign(JsonObject payload) {
        String h = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String p = b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        return h + "." + p + "." + b64(hmac(h + "." + p));
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** The payload of a well-signed, unexpired, unrevoked access token, else null. */
    public JsonObject verify(String jwt) {
        if (jwt == null) return null;
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) return null;
        if (!java.security.MessageDigest.isEqual(b64(hmac(parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) return null;
        try {
            JsonObject p = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (p.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
            if (revokedJti.contains(p.get("jti").getAsString())) return null;
            if (user(p.get("UserId").getAsString()) == null) return null;
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    public String userIdOf(String jwt) {
        JsonObject p = verify(jwt);
        return p == null ? null : p.get("UserId").getAsString();
    }

    /** The user id a live refresh token belongs to, else null. */
    public String refreshUser(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.get(refreshToken);
    }

    /** Revokes one refresh token and every access token of its user. Returns false when it was not live. */
    public boolean revoke(String refreshToken) {
        String userId = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (userId == null) return false;
        revokeAccess(userId);
        return true;
    }

    /** Refuses every access token issued so far to the user (refresh tokens stay). */
    public void revokeAccess(String userId) {
        for (Map.Entry<String, String> e : issuedJti.entrySet()) {
            if (e.getValue().equals(userId)) revokedJti.add(e.getKey());
        }
    }

    /** Revokes all tokens of a user (refresh and access). */
    public void revokeAll(String userId) {
        refreshTokens.values().removeIf(userId::equals);
        revokeAccess(userId);
    }

    /** For tests: makes every access token issued so far invalid, so the next call gets 401 and the app refreshes. */
    public void expireAllAccessTokens() {
        revokedJti.addAll(issuedJti.keySet());
    }
}
