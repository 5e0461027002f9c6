// Stand-in for the app's backend REST API as declared by retrofit.service.APIService (the main API
// on BASE_URL and the ordering API on ORDERING_BASE_URL), which can't be had: its routes on the
// stand-in server, answering from the in-memory Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ApiRoutes {
    private ApiRoutes() {
    }

    public static void register(StubServer s) {
        s.route("GET", "/health", r -> Reply.text(200, "Healthy"));
        s.route("POST", "/api/v1/OAuth/token", ApiRoutes::token);
        s.route("POST", "/api/v1/OAuth/revoke", ApiRoutes::revoke);
    }

    static JsonObject body(Req r) {
        JsonElement e = r.json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Password grant (login) and refreshToken grant. */
    static Reply token(Req r) {
        JsonObject b = body(r);
        String grant = Store.str(b, "grantType");
        Auth auth = r.server().auth();
        if ("refreshToken".equalsIgnoreCase(grant)) {
            String userId = auth.refreshUser(Store.str(b, "refreshToken"));
            if (userId == null) return Reply.error(401, "InvalidRefreshToken", "The refresh token is invalid or revoked");
            JsonObject u = auth.user(userId);
            if (u == null) return Reply.error(401, "RefreshTokenFailure", "Unknown user");
            return Reply.json(200, auth.issue(u));
        }
        if ("Password".equalsIgnoreCase(grant)) {
            String username = Store.str(b, "username");
            String password = Store.str(b, "password");
            if (username == null || username.isEmpty() || password == null || password.isEmpty())
                return Reply.error(400, "MissingParameters", "username and password are required");
            JsonObject u = auth.userByLogin(username);
            if (u == null || !password.equals(Store.str(u, "password")))
                return Reply.error(400, "AuthenticationFailure", "Wrong username or password");
            return Reply.json(200, auth.issue(u));
        }
        return Reply.error(400, "MissingParameters", "Unsupported grantType");
    }

    static Reply revoke(Req r) {
        JsonObject b = body(r);
        if (!r.server().auth().revoke(Store.str(b, "refreshToken")))
            return Reply.error(400, "RevokeFailure", "The refresh token is invalid or already revoked");
        return Reply.text(200, "");
    }
}
