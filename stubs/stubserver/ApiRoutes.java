// Stand-in for the app's backend REST API as declared by retrofit.service.APIService (the main API
// on BASE_URL and, with a path prefix, the ordering API on ORDERING_BASE_URL), which can't be had:
// its routes on the stand-in server, answering from the in-memory Store (seed.json collections:
// users, profiles, clients, countries, cities, centres, buildings, hotDesks, industries, languages,
// invoices, mobileKeys, mailboxes, instructions, promoCodes and, via ApiBookingRoutes, entitlements,
// coworkingBookings, dayOfficeCategories, dayOfficeBookings, stores, menus, orders).
// The paths APIService shares with MEBookingAPIService (MeetingRooms*, Bookings, Bookings/{bookingId},
// MeetingRoomPackages) are served once by server-routes' BookingRoutes.
package stubserver;

import static stubserver.Util.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public final class ApiRoutes {
    private ApiRoutes() {
    }

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final int MAX_TEXT = 2000;
    private static final Random RANDOM = new Random();

    public static void register(StubServer s) {
        s.route("GET", "/health", r -> Reply.text(200, "Healthy"));

        // auth and account
        s.route("POST", "/api/v1/OAuth/token", ApiRoutes::token);
        s.route("POST", "/api/v1/OAuth/revoke", ApiRoutes::revoke);
        s.route("POST", "/api/v1/Accounts/forget_password", ApiRoutes::forgotPassword);
        s.route("POST", "/api/v1/Accounts/reset_password", ApiRoutes::resetPassword);
        s.route("PUT", "/api/v1/Accounts/update_password", auth(ApiRoutes::updatePassword));
        s.route("GET", "/api/v1/Accounts/me", auth(ApiRoutes::getAccount));
        s.route("PUT", "/api/v1/Accounts/me", auth(ApiRoutes::updateAccount));
        s.route("POST", "/api/v1/Verifications", ApiRoutes::verifyEmail);
        s.route("POST", "/api/v1/Users", ApiRoutes::createUser);
        s.route("DELETE", "/api/v2/Users/me", auth(ApiRoutes::deleteMe));

        // users, profiles, clients
        s.route("GET", "/api/v1/Users/{userId}", auth(ApiRoutes::getUser));
        s.route("PUT", "/api/v1/Users/{userId}", auth(ApiRoutes::putUser));
        s.route("PATCH", "/api/v1/Users/{userId}", auth(ApiRoutes::patchUser));
        s.route("GET", "/api/v1/Users", auth(ApiRoutes::listUsers));
        s.route("POST", "/api/v1/Users/me/picture", auth(r -> picture(r, "users", "userId", r.userId())));
        s.route("GET", "/api/v1/Profiles", auth(ApiRoutes::listProfiles));
        s.route("POST", "/api/v1/Profiles", auth(ApiRoutes::createProfile));
        s.route("PUT", "/api/v1/Profiles/{profileId}", auth(ApiRoutes::updateProfile));
        s.route("PATCH", "/api/v1/Profiles/{profileId}", auth(ApiRoutes::updateProfile));
        s.route("DELETE", "/api/v1/Profiles/{profileId}", auth(ApiRoutes::deleteProfile));
        s.route("GET", "/api/v1/Clients/{clientId}", auth(ApiRoutes::getClient));
        s.route("PUT", "/api/v1/Clients/{clientId}", auth(ApiRoutes::putClient));
        s.route("PATCH", "/api/v1/Clients/{clientId}", auth(ApiRoutes::patchClient));
        s.route("POST", "/api/v1/Clients/{clientId}/picture", auth(r -> clientPicture(r)));
        s.route("GET", "/pictures/{name}", ApiRoutes::getPicture);
        s.route("POST", "/api/v1/BusinessCard", auth(ApiRoutes::businessCard));
        s.route("GET", "/businesscards/{hash}", ApiRoutes::businessCardPage);

        // facilities
        s.route("GET", "/api/v1/Countries", auth(r -> page(r, sort(r.store().all("countries"), r.query("SortBy"), r.query("Order")))));
        s.route("GET", "/api/v1/Cities", auth(r -> page(r, sort(r.store().all("cities"), r.query("SortBy"), r.query("Order")))));
        s.route("GET", "/api/v1/Centres", auth(r -> page(r, sort(centres(r), r.query("SortBy"), r.query("Order")))));
        s.route("GET", "/api/v2/Centres", auth(ApiRoutes::centresV2));
        s.route("GET", "/api/v1/Centres/{centreId}/schedules", auth(ApiRoutes::centreSchedule));
        s.route("GET", "/api/v1/Buildings", auth(r -> page(r, sort(r.store().all("buildings"), r.query("SortBy"), r.query("Order")))));
        s.route("GET", "/api/v1/Industries", auth(r -> Reply.json(200, named(r, "industries"))));
        s.route("GET", "/api/v1/Languages", auth(r -> Reply.json(200, named(r, "languages"))));

        // member services
        s.route("GET", "/api/v1/AnytimeMailboxes", auth(ApiRoutes::mailboxes));
        s.route("GET", "/api/v1/AnytimeMailboxes/{profileId}/sso", auth(ApiRoutes::mailboxSso));
        s.route("GET", "/api/v1/Invoices", auth(ApiRoutes::invoices));
        s.route("GET", "/api/v1/SaltoMobileKeys", auth(ApiRoutes::mobileKeys));
        s.route("GET", "/api/v1/Instructions", auth(ApiRoutes::instructions));
        s.route("POST", "/api/v1/oauth/qr/{qrCode}", auth(ApiRoutes::scanQr));
        for (String type : new String[]{"contactvipmanager", "memberdirectory", "companydirectory", "eventspaceenquiry",
                "feedback", "memberreferral", "servicerequest"}) {
            s.route("POST", "/api/v1/Emails/" + type, auth(r -> email(r, type)));
        }
        s.route("POST", "/api/v1/Bookings/{bookingId}/invite", auth(ApiRoutes::invite));

        ApiBookingRoutes.register(s);
    }

    // ---- shared helpers ---------------------------------------------------------------------

    /** Wraps a handler so that it runs only for a valid Bearer access token; else 401 (the app then refreshes). */
    static Handler auth(Handler h) {
        return r -> r.userId() == null
                ? Reply.error(401, "UnauthorizedAccess", "Missing, invalid, expired or revoked access token")
                : h.handle(r);
    }

    static JsonObject body(Req r) {
        JsonElement e = r.json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject me(Req r) {
        return r.server().auth().user(r.userId());
    }

    /** The caller's profile entries from the users collection (keys ProfileId, ClientId, CentreId, CentreCode, CityId, CityCode). */
    static List<JsonObject> myProfiles(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a(me(r), "profiles")) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject myProfile(Req r, String profileId) {
        for (JsonObject p : myProfiles(r)) if (s(p, "ProfileId").equalsIgnoreCase(String.valueOf(profileId))) return p;
        return null;
    }

    static boolean isMyClient(Req r, String clientId) {
        for (JsonObject p : myProfiles(r)) if (s(p, "ClientId").equalsIgnoreCase(String.valueOf(clientId))) return true;
        return false;
    }

    static Reply notMine(String what) {
        return Reply.error(403, "ProfileNotAssociatedToUser", what + " is not associated to the signed-in user");
    }

    static Reply ok() {
        return Reply.text(200, "");
    }

    static String textCheck(String field, String value) {
        return value != null && value.length() > MAX_TEXT ? field + " exceeds the limit of " + MAX_TEXT + " characters" : null;
    }

    // ---- auth and account -------------------------------------------------------------------

    /** Password grant (login) and refreshToken grant; both answer the list of {type, token, expiryDateUtc}. */
    static Reply token(Req r) {
        JsonObject b = body(r);
        String grant = s(b, "grantType");
        Auth auth = r.server().auth();
        if ("refreshToken".equalsIgnoreCase(grant)) {
            String userId = auth.refreshUser(s(b, "refreshToken"));
            if (userId == null) return Reply.error(401, "InvalidRefreshToken", "The refresh token is invalid or revoked");
            JsonObject u = auth.user(userId);
            if (u == null) return Reply.error(401, "RefreshTokenFailure", "Unknown user");
            return Reply.json(200, auth.issue(u));
        }
        if ("Password".equalsIgnoreCase(grant)) {
            String username = s(b, "username");
            String password = s(b, "password");
            if (empty(username) || empty(password))
                return Reply.error(400, "MissingParameters", "username and password are required");
            if (!EMAIL.matcher(username).matches()) return Reply.error(400, "InvalidUsername", "The username is not an e-mail address");
            JsonObject u = auth.userByLogin(username);
            if (u == null || !password.equals(s(u, "password")))
                return Reply.error(400, "AuthenticationFailure", "Wrong username or password");
            if (b(u, "disabled", false)) return Reply.error(400, "DisabledProfile", "The profile is disabled");
            return Reply.json(200, auth.issue(u));
        }
        return Reply.error(400, "MissingParameters", "Unsupported grantType");
    }

    static Reply revoke(Req r) {
        if (!r.server().auth().revoke(s(body(r), "refreshToken")))
            return Reply.error(400, "RevokeFailure", "The refresh token is invalid or already revoked");
        return ok();
    }

    /**
     * Records a reset token for the e-mail (collection passwordResets: {email, token}) and mails the link to the
     * site's reset page (the English site that InfoActivity names; the app's manifest takes such links).
     */
    static Reply forgotPassword(Req r) {
        String email = s(body(r), "email");
        if (empty(email) || !EMAIL.matcher(email).matches()) return Reply.error(400, "InvalidEmail", "Invalid e-mail address");
        JsonObject u = r.server().auth().userByLogin(email);
        if (u == null) return Reply.error(400, "InvalidEmail", "No account for this e-mail address");
        r.store().remove("passwordResets", "email", email);
        JsonObject reset = r.store().insert("passwordResets", "token", obj("email", s(u, "email"), "createdUtc", Reply.utcNow()));
        r.server().mail(s(u, "email"), "Reset your password: https://www.officehub.example/reset-password?token=" + s(reset, "token"));
        return ok();
    }

    static Reply resetPassword(Req r) {
        JsonObject b = body(r);
        String token = s(b, "token");
        if (token == null) token = s(b, "passwordResetToken");
        String password = s(b, "password");
        if (password == null) password = s(b, "newPassword");
        JsonObject reset = r.store().find("passwordResets", "token", token);
        if (reset == null) return Reply.error(400, "PasswordResetTokenNotVerified", "Unknown or used reset token");
        String bad = passwordProblem(password);
        if (bad != null) return Reply.error(400, "PasswordNotCompliant", bad);
        JsonObject u = r.server().auth().userByLogin(s(reset, "email"));
        if (u == null) return Reply.error(400, "InvalidEmail", "No account for this e-mail address");
        synchronized (r.store()) {
            u.addProperty("password", password);
        }
        r.store().remove("passwordResets", reset);
        r.server().auth().revokeAll(s(u, "userId"));
        return ok();
    }

    /** At least 8 characters with a letter and a digit. */
    static String passwordProblem(String p) {
        if (p == null || p.length() < 8) return "The password must have at least 8 characters";
        if (!p.matches(".*[A-Za-z].*") || !p.matches(".*[0-9].*")) return "The password must contain letters and digits";
        return null;
    }

    static Reply updatePassword(Req r) {
        JsonObject b = body(r);
        String oldPassword = s(b, "oldPassword");
        String newPassword = s(b, "newPassword");
        JsonObject u = me(r);
        if (empty(oldPassword) || empty(newPassword)) return Reply.error(400, "MissingParameters", "oldPassword and newPassword are required");
        if (!oldPassword.equals(s(u, "password"))) return Reply.error(400, "OldPasswordMismatch", "The old password is wrong");
        if (oldPassword.equals(newPassword)) return Reply.error(400, "IdenticalPasswords", "The new password equals the old one");
        String bad = passwordProblem(newPassword);
        if (bad != null) return Reply.error(400, "PasswordNotCompliant", bad);
        synchronized (r.store()) {
            u.addProperty("password", newPassword);
        }
        return ok();
    }

    static Reply getAccount(Req r) {
        JsonObject u = me(r);
        String code = s(u, "language") == null ? "en" : s(u, "language");
        JsonObject lang = r.store().find("languages", "code", code);
        return Reply.json(200, obj("email", s(u, "email"), "language", lang == null ? code : s(lang, "name"), "languageCode", code));
    }

    static Reply updateAccount(Req r) {
        String code = s(body(r), "languageCode");
        if (empty(code)) return Reply.error(400, "MissingParameters", "languageCode is required");
        if (r.store().find("languages", "code", code) == null) return Reply.error(400, "InvalidLanguage", "Unknown language " + code);
        synchronized (r.store()) {
            me(r).addProperty("language", code);
        }
        return ok();
    }

    /** Mails a 6-digit code for the e-mail and keeps it in collection verifications {email, verificationCode}. */
    static Reply verifyEmail(Req r) {
        String email = s(body(r), "email");
        if (empty(email) || !EMAIL.matcher(email).matches()) return Reply.error(400, "InvalidEmail", "Invalid e-mail address");
        if (r.server().auth().userByLogin(email) != null) return Reply.error(400, "AccountAlreadyExists", "An account exists for this e-mail");
        JsonObject invited = r.store().find("invitedMembers", "email", email);
        if (invited == null) return Reply.error(400, "NonEligibleToRegistration", "This e-mail is not registered with any client");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.store().remove("verifications", "email", email);
        r.store().insert("verifications", obj("email", email, "verificationCode", code, "createdUtc", Reply.utcNow()));
        r.server().mail(email, "Your verification code is " + code);
        return ok();
    }

    /** Creates the user of an invited member after the e-mail was verified; the new user can then log in. */
    static Reply createUser(Req r) {
        JsonObject b = body(r);
        String email = s(b, "email");
        String password = s(b, "password");
        String code = s(b, "verificationCode");
        if (empty(email) || empty(password) || empty(code)) return Reply.error(400, "MissingParameters", "email, password and verificationCode are required");
        if (r.server().auth().userByLogin(email) != null) return Reply.error(400, "UserAlreadyExists", "A user exists for this e-mail");
        JsonObject v = r.store().find("verifications", "email", email);
        if (v == null || !code.equals(s(v, "verificationCode"))) return Reply.error(400, "IdentityNotVerified", "Wrong or missing verification code");
        String bad = passwordProblem(password);
        if (bad != null) return Reply.error(400, "PasswordNotCompliant", bad);
        JsonObject invited = r.store().find("invitedMembers", "email", email);
        if (invited == null) return Reply.error(400, "UserNotImported", "This e-mail is not registered with any client");
        String userId = "u-" + UUID.randomUUID().toString().substring(0, 8);
        String profileId = "p-" + UUID.randomUUID().toString().substring(0, 8);
        JsonObject centre = r.store().find("centres", "centreId", s(invited, "centreId"));
        JsonObject profile = obj("ProfileId", profileId, "ClientId", s(invited, "clientId"), "CentreId", i(centre, "centreId", 0),
                "CentreCode", s(centre, "code"), "CityId", i(centre, "cityId", 0), "CityCode", cityCode(r, i(centre, "cityId", 0)));
        JsonArray profiles = new JsonArray();
        profiles.add(profile);
        String lang = empty(s(b, "languageCode")) ? "en" : s(b, "languageCode");
        r.store().insert("users", "userId", obj("userId", userId, "username", email, "email", email, "password", password,
                "firstName", s(invited, "firstName"), "lastName", s(invited, "lastName"), "language", lang,
                "roles", el(java.util.Arrays.asList("Basic", "Booking")), "profiles", profiles, "accessibility", "Public", "isTecStaff", "false"));
        r.store().insert("profiles", "profileId", obj("profileId", profileId, "userId", userId, "clientId", s(invited, "clientId"),
                "phoneNumber", null, "mobileNumber", null, "faxNumber", null, "extension", obj("number", "", "pin", ""),
                "signageDisplayType", "1", "signageDisplay", null, "paymentBy", "0", "creationDate", fmt(now())));
        r.store().remove("verifications", v);
        return Reply.text(200, userId);
    }

    static Reply deleteMe(Req r) {
        JsonObject b = body(r);
        JsonObject u = me(r);
        if (empty(s(b, "password")) || !s(b, "password").equals(s(u, "password")))
            return Reply.error(400, "AuthenticationFailure", "Wrong password");
        String err = textCheck("Reason", s(b, "reason"));
        if (err != null) return Reply.error(400, "TextTooLong", err);
        String userId = s(u, "userId");
        r.store().insert("deletedAccounts", obj("userId", userId, "email", s(u, "email"), "reason", s(b, "reason"), "dateUtc", Reply.utcNow()));
        r.store().remove("users", "userId", userId);
        r.store().remove("profiles", "userId", userId);
        r.server().auth().revokeAll(userId);
        return ok();
    }

    // ---- users --------------------------------------------------------------------------------

    static String cityCode(Req r, int cityId) {
        return s(r.store().find("cities", "cityId", String.valueOf(cityId)), "code");
    }

    /** A users-collection entry as model.User (profiles as LiteUserProfile with lower-case keys). */
    static JsonObject userJson(JsonObject u) {
        JsonArray profiles = new JsonArray();
        for (JsonElement e : a(u, "profiles")) {
            JsonObject p = e.getAsJsonObject();
            profiles.add(obj("profileId", s(p, "ProfileId"), "clientId", s(p, "ClientId"), "centreId", i(p, "CentreId", 0),
                    "centreCode", s(p, "CentreCode"), "cityId", i(p, "CityId", 0), "cityCode", s(p, "CityCode")));
        }
        return obj("userId", s(u, "userId"), "email", s(u, "email"), "additionalEmail", s(u, "additionalEmail"),
                "salutation", s(u, "salutation"), "firstName", s(u, "firstName"), "lastName", s(u, "lastName"),
                "localName", s(u, "localName"), "jobTitle", s(u, "jobTitle"), "pictureUrl", s(u, "pictureUrl"),
                "description", s(u, "description"), "accessibility", s(u, "accessibility"),
                "isTecStaff", s(u, "isTecStaff") == null ? "false" : s(u, "isTecStaff"), "vipLevel", s(u, "vipLevel"),
                "roles", a(u, "roles").deepCopy(), "profiles", profiles);
    }

    static JsonObject userOr404(Req r) {
        String id = r.path("userId");
        if ("me".equalsIgnoreCase(id)) id = r.userId();
        return r.server().auth().user(id);
    }

    static Reply getUser(Req r) {
        JsonObject u = userOr404(r);
        if (u == null) return Reply.error(404, "InvalidPrimaryUserId", "No user " + r.path("userId"));
        // Other members see a private user without contact details.
        JsonObject out = userJson(u);
        if (!s(u, "userId").equals(r.userId()) && "Private".equalsIgnoreCase(s(u, "accessibility"))) {
            out.addProperty("email", "");
            out.add("additionalEmail", null);
        }
        return Reply.json(200, out);
    }

    static final String[] USER_FIELDS = {"additionalEmail", "salutation", "firstName", "lastName", "localName", "jobTitle", "description", "accessibility"};

    static Reply putUser(Req r) {
        JsonObject u = userOr404(r);
        if (u == null) return Reply.error(404, "InvalidPrimaryUserId", "No user " + r.path("userId"));
        if (!s(u, "userId").equals(r.userId())) return Reply.error(403, "UnauthorizedAccess", "Only the user may change this user");
        JsonObject b = body(r);
        for (String f : new String[]{"description", "jobTitle"}) {
            String err = textCheck(f, s(b, f));
            if (err != null) return Reply.error(400, "TextTooLong", err);
        }
        synchronized (r.store()) {
            for (String f : USER_FIELDS) if (b.has(f)) u.add(f, b.get(f).deepCopy());
        }
        return ok();
    }

    /** JSON-patch list [{op, path, value}] with "replace"/"add" (and "remove") of top-level user fields. */
    static Reply patchUser(Req r) {
        JsonObject u = userOr404(r);
        if (u == null) return Reply.error(404, "InvalidPrimaryUserId", "No user " + r.path("userId"));
        if (!s(u, "userId").equals(r.userId())) return Reply.error(403, "UnauthorizedAccess", "Only the user may change this user");
        JsonElement e = r.json();
        if (!e.isJsonArray()) return Reply.error(400, "ModelBindingError", "A JSON patch array is expected");
        List<String> allowed = java.util.Arrays.asList(USER_FIELDS);
        for (JsonElement x : e.getAsJsonArray()) {
            JsonObject op = x.getAsJsonObject();
            String field = s(op, "path") == null ? "" : s(op, "path").replaceFirst("^/", "");
            if (!allowed.contains(field)) return Reply.error(400, "ModelBindingError", "Cannot patch " + s(op, "path"));
            String err = textCheck(field, s(op, "value"));
            if (err != null) return Reply.error(400, "TextTooLong", err);
        }
        synchronized (r.store()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject op = x.getAsJsonObject();
                String field = s(op, "path").replaceFirst("^/", "");
                if ("remove".equalsIgnoreCase(s(op, "op"))) u.remove(field);
                else u.add(field, op.has("value") ? op.get("value").deepCopy() : null);
            }
        }
        return ok();
    }

    static Reply listUsers(Req r) {
        String clientId = r.query("clientId");
        String role = r.query("role");
        if (!empty(clientId) && !isMyClient(r, clientId)) return Reply.error(403, "UserNotAssociatedToClient", "Not a member of " + clientId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : r.store().all("users")) {
            boolean inClient = empty(clientId);
            for (JsonElement p : a(u, "profiles")) if (!inClient && clientId.equalsIgnoreCase(s(p.getAsJsonObject(), "ClientId"))) inClient = true;
            boolean hasRole = empty(role);
            for (JsonElement x : a(u, "roles")) if (!hasRole && role.equalsIgnoreCase(x.getAsString())) hasRole = true;
            if (inClient && hasRole) out.add(userJson(u));
        }
        return page(r, sort(out, r.query("sortBy"), r.query("order")));
    }

    // ---- pictures -----------------------------------------------------------------------------

    /** Stores the base64 "content" as a picture served under /pictures/{id}, sets the owner's pictureUrl. */
    static Reply picture(Req r, String coll, String idField, String id) {
        String content = s(body(r), "content");
        if (empty(content)) return Reply.error(400, "MissingParameters", "content is required");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            return Reply.error(400, "ModelBindingError", "content is not base64");
        }
        if (bytes.length == 0) return Reply.error(400, "ModelBindingError", "content is empty");
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        r.store().insert("pictures", obj("name", name, "content", Base64.getEncoder().encodeToString(bytes)));
        String url = r.server().baseUrl() + "/pictures/" + name;
        JsonObject owner = r.store().find(coll, idField, id);
        synchronized (r.store()) {
            if (owner != null) owner.addProperty("pictureUrl", url);
        }
        return Reply.json(200, obj("pictureUrl", url));
    }

    static Reply clientPicture(Req r) {
        String clientId = r.path("clientId");
        if (r.store().find("clients", "clientId", clientId) == null) return Reply.error(404, "ClientNotFound", "No client " + clientId);
        if (!isMyClient(r, clientId)) return Reply.error(403, "UserNotAssociatedToClient", "Not a member of " + clientId);
        if (!isClientAdmin(r)) return Reply.error(403, "NonAdminUser", "Only an admin may change the company picture");
        return picture(r, "clients", "clientId", clientId);
    }

    static Reply getPicture(Req r) {
        JsonObject p = r.store().find("pictures", "name", r.path("name"));
        if (p == null) return Reply.error(404, "NotFound", "No picture");
        byte[] b = Base64.getDecoder().decode(s(p, "content"));
        return new Reply(200, "image/jpeg", b);
    }

    static boolean isClientAdmin(Req r) {
        for (JsonElement x : a(me(r), "roles")) if ("Admin".equalsIgnoreCase(x.getAsString())) return true;
        return false;
    }

    // ---- profiles -----------------------------------------------------------------------------

    static Reply listProfiles(Req r) {
        String userId = r.query("userId");
        if (empty(userId)) userId = r.userId();
        if (!userId.equals(r.userId())) return Reply.error(403, "UnauthorizedAccess", "Only the user's own profiles can be read");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : r.store().filter("profiles", x -> r.userId().equals(s(x, "userId")))) out.add(without(p, "userId"));
        return Reply.json(200, arr(out));
    }

    static Reply createProfile(Req r) {
        JsonObject b = body(r);
        String clientId = s(b, "clientId");
        String userId = s(b, "userId");
        if (empty(clientId) || empty(userId)) return Reply.error(400, "MissingParameters", "clientId and userId are required");
        if (!userId.equals(r.userId())) return Reply.error(403, "UnauthorizedAccess", "Profiles can only be created for oneself");
        JsonObject client = r.store().find("clients", "clientId", clientId);
        if (client == null) return Reply.error(400, "InvalidClientId", "No client " + clientId);
        for (JsonObject p : myProfiles(r)) if (clientId.equalsIgnoreCase(s(p, "ClientId"))) return Reply.error(400, "AccountAlreadyExists", "A profile for this client exists");
        String profileId = "p-" + UUID.randomUUID().toString().substring(0, 8);
        r.store().insert("profiles", "profileId", obj("profileId", profileId, "userId", userId, "clientId", clientId,
                "phoneNumber", s(b, "phoneNumber"), "mobileNumber", s(b, "mobileNumber"), "faxNumber", s(b, "faxNumber"),
                "extension", obj("number", "", "pin", ""), "signageDisplayType", "1", "signageDisplay", null,
                "paymentBy", "0", "creationDate", fmt(now())));
        JsonObject centre = r.store().find("centres", "centreId", s(client, "centreId"));
        synchronized (r.store()) {
            a(me(r), "profiles").add(obj("ProfileId", profileId, "ClientId", clientId, "CentreId", i(centre, "centreId", 0),
                    "CentreCode", s(centre, "code"), "CityId", i(centre, "cityId", 0), "CityCode", cityCode(r, i(centre, "cityId", 0))));
        }
        return Reply.json(200, obj("profileId", profileId));
    }

    static Reply updateProfile(Req r) {
        JsonObject p = r.store().find("profiles", "profileId", r.path("profileId"));
        if (p == null) return Reply.error(404, "ProfileNotAssociatedToUser", "No profile " + r.path("profileId"));
        if (!r.userId().equals(s(p, "userId"))) return notMine("The profile");
        JsonObject b = body(r);
        String err = textCheck("Signage", s(b, "customSignageDisplay"));
        if (err != null) return Reply.error(400, "TextTooLong", err);
        if (b.has("paymentBy") && !java.util.Arrays.asList("0", "1").contains(s(b, "paymentBy")))
            return Reply.error(400, "ModelBindingError", "paymentBy must be 0 (company) or 1 (member)");
        synchronized (r.store()) {
            for (String f : new String[]{"phoneNumber", "mobileNumber", "faxNumber", "signageDisplayType", "paymentBy"})
                if (b.has(f)) p.addProperty(f, s(b, f));
            if (b.has("customSignageDisplay")) p.addProperty("signageDisplay", s(b, "customSignageDisplay"));
            if (b.has("signageDisplay")) p.addProperty("signageDisplay", s(b, "signageDisplay"));
        }
        return ok();
    }

    static Reply deleteProfile(Req r) {
        JsonObject p = r.store().find("profiles", "profileId", r.path("profileId"));
        if (p == null) return Reply.error(404, "ProfileNotAssociatedToUser", "No profile " + r.path("profileId"));
        if (!r.userId().equals(s(p, "userId"))) return notMine("The profile");
        r.store().remove("profiles", p);
        synchronized (r.store()) {
            JsonArray l = a(me(r), "profiles");
            for (int k = l.size() - 1; k >= 0; k--) if (r.path("profileId").equalsIgnoreCase(s(l.get(k).getAsJsonObject(), "ProfileId"))) l.remove(k);
        }
        return ok();
    }

    // ---- clients ------------------------------------------------------------------------------

    static Reply getClient(Req r) {
        JsonObject c = r.store().find("clients", "clientId", r.path("clientId"));
        if (c == null) return Reply.error(404, "ClientNotFound", "No client " + r.path("clientId"));
        JsonObject out = c.deepCopy();
        if (!isMyClient(r, s(c, "clientId")) && "Private".equalsIgnoreCase(s(c, "accessibility"))) {
            for (String f : new String[]{"pinCode", "billingUserId", "mailforwardingUserId", "billingAddress", "mailForwardingAddress", "companyContactEmail"}) out.add(f, null);
        }
        return Reply.json(200, out);
    }

    static final String[] CLIENT_FIELDS = {"localName", "preferredLanguageCode", "industryId", "countryOfOrigin", "description",
            "accessibility", "websiteUrl", "companyContactEmail", "primaryUserId", "billingUserId", "mailforwardingUserId",
            "primaryAddress", "billingAddress", "mailForwardingAddress"};

    static Reply checkClientWrite(Req r, JsonObject c) {
        if (c == null) return Reply.error(404, "ClientNotFound", "No client " + r.path("clientId"));
        if (!isMyClient(r, s(c, "clientId"))) return Reply.error(403, "UserNotAssociatedToClient", "Not a member of " + s(c, "clientId"));
        if (!isClientAdmin(r)) return Reply.error(403, "NonAdminUser", "Only an admin may change the company");
        return null;
    }

    /** Validates one client field value; returns an error reply or null. */
    static Reply checkClientValue(Req r, String clientId, String field, JsonElement v) {
        String sv = v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
        switch (field) {
            case "industryId":
                if (sv == null || r.store().find("industries", "industryId", sv) == null) return Reply.error(400, "InvalidIndustryId", "Unknown industry " + sv);
                break;
            case "primaryUserId":
            case "billingUserId":
            case "mailforwardingUserId": {
                JsonObject u = r.server().auth().user(sv);
                boolean member = false;
                if (u != null) for (JsonElement p : a(u, "profiles")) if (clientId.equalsIgnoreCase(s(p.getAsJsonObject(), "ClientId"))) member = true;
                if (!member) {
                    String code = field.equals("primaryUserId") ? "InvalidPrimaryUserId" : field.equals("billingUserId") ? "InvalidBillingUserId" : "InvalidMailForwardingUserId";
                    return Reply.error(400, code, field + " must be a member of the client");
                }
                break;
            }
            case "websiteUrl":
                if (sv != null && !sv.isEmpty() && !sv.matches("(?i)^(https?://)?[\\w.-]+\\.[a-z]{2,}(/.*)?$")) return Reply.error(400, "InvalidWebsiteUrl", "Invalid website " + sv);
                break;
            case "companyContactEmail":
                if (sv != null && !sv.isEmpty() && !EMAIL.matcher(sv).matches()) return Reply.error(400, "InvalidEmail", "Invalid e-mail " + sv);
                break;
            case "preferredLanguageCode":
                if (sv != null && r.store().find("languages", "code", sv) == null) return Reply.error(400, "InvalidLanguage", "Unknown language " + sv);
                break;
            case "primaryAddress":
            case "billingAddress":
            case "mailForwardingAddress":
                if (v == null || !v.isJsonObject() || empty(s(lowerKeys(v.getAsJsonObject()), "street"))) {
                    String code = field.equals("primaryAddress") ? "InvalidPrimaryAddress" : field.equals("billingAddress") ? "InvalidBillingAddress" : "InvalidMailForwardingAddress";
                    return Reply.error(400, code, field + " needs a street");
                }
                break;
            case "description":
                String err = textCheck("Description", sv);
                if (err != null) return Reply.error(400, "TextTooLong", err);
                break;
            default:
        }
        return null;
    }

    static JsonObject lowerKeys(JsonObject o) {
        JsonObject out = new JsonObject();
        for (String k : o.keySet()) out.add(Character.toLowerCase(k.charAt(0)) + k.substring(1), o.get(k));
        return out;
    }

    static void setClientValue(JsonObject c, String field, JsonElement v) {
        if (field.equals("industryId")) c.addProperty(field, v.getAsInt());
        else if (v != null && v.isJsonObject()) {
            JsonObject addr = lowerKeys(v.getAsJsonObject());
            JsonObject old = o(c, field);
            if (old != null) for (String k : old.keySet()) if (!addr.has(k)) addr.add(k, old.get(k));
            c.add(field, addr);
        } else c.add(field, v == null ? null : v.deepCopy());
    }

    static Reply putClient(Req r) {
        JsonObject c = r.store().find("clients", "clientId", r.path("clientId"));
        Reply bad = checkClientWrite(r, c);
        if (bad != null) return bad;
        JsonObject b = body(r);
        if (b.has("mailForwardingUserId")) b.add("mailforwardingUserId", b.remove("mailForwardingUserId"));
        for (String f : CLIENT_FIELDS) {
            if (!b.has(f)) continue;
            bad = checkClientValue(r, s(c, "clientId"), f, b.get(f));
            if (bad != null) return bad;
        }
        synchronized (r.store()) {
            for (String f : CLIENT_FIELDS) if (b.has(f)) setClientValue(c, f, b.get(f));
        }
        return ok();
    }

    /** JSON-patch list [{op, path, value}] of client fields (value a string, or an address object). */
    static Reply patchClient(Req r) {
        JsonObject c = r.store().find("clients", "clientId", r.path("clientId"));
        JsonElement e = r.json();
        if (!e.isJsonArray()) return Reply.error(400, "ModelBindingError", "A JSON patch array is expected");
        // "accessibility" alone (privacy switch) is open to every member; other fields need an admin.
        boolean onlyAccessibility = true;
        for (JsonElement x : e.getAsJsonArray()) if (!"/accessibility".equalsIgnoreCase(s(x.getAsJsonObject(), "path"))) onlyAccessibility = false;
        if (c == null) return Reply.error(404, "ClientNotFound", "No client " + r.path("clientId"));
        if (!isMyClient(r, s(c, "clientId"))) return Reply.error(403, "UserNotAssociatedToClient", "Not a member of " + s(c, "clientId"));
        if (!onlyAccessibility && !isClientAdmin(r)) return Reply.error(403, "NonAdminUser", "Only an admin may change the company");
        List<String> allowed = java.util.Arrays.asList(CLIENT_FIELDS);
        List<Object[]> changes = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            JsonObject op = x.getAsJsonObject();
            String field = s(op, "path") == null ? "" : s(op, "path").replaceFirst("^/", "");
            for (String f : CLIENT_FIELDS) if (f.equalsIgnoreCase(field)) field = f;
            if (!allowed.contains(field)) return Reply.error(400, "ModelBindingError", "Cannot patch " + s(op, "path"));
            JsonElement v = op.get("value");
            if (v != null && v.isJsonPrimitive() && v.getAsString().trim().startsWith("{")) v = com.google.gson.JsonParser.parseString(v.getAsString());
            Reply bad = checkClientValue(r, s(c, "clientId"), field, v);
            if (bad != null) return bad;
            changes.add(new Object[]{field, v});
        }
        synchronized (r.store()) {
            for (Object[] ch : changes) setClientValue(c, (String) ch[0], (JsonElement) ch[1]);
        }
        return ok();
    }

    static Reply businessCard(Req r) throws Exception {
        String profileId = r.query("ProfileId");
        String lang = r.query("LanguageCode");
        if (empty(profileId)) return Reply.error(400, "MissingParameters", "ProfileId is required");
        if (myProfile(r, profileId) == null) return notMine("The profile");
        if (!"true".equalsIgnoreCase(s(me(r), "isTecStaff"))) return Reply.error(403, "NotAccessibleToTecStaff", "Business cards are for staff only");
        if (empty(lang)) lang = "en";
        if (r.store().find("languages", "code", lang) == null) return Reply.error(400, "LanguageNotEligible", "No card in " + lang);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        StringBuilder hash = new StringBuilder();
        for (byte x : md.digest((profileId + "|" + lang).getBytes(StandardCharsets.UTF_8))) hash.append(String.format("%02x", x));
        String h = hash.substring(0, 16);
        JsonObject u = me(r);
        r.store().remove("businessCards", "hash", h);
        r.store().insert("businessCards", obj("hash", h, "profileId", profileId, "languageCode", lang,
                "name", s(u, "firstName") + " " + s(u, "lastName"), "jobTitle", s(u, "jobTitle"), "email", s(u, "email")));
        return Reply.json(200, obj("hash", h, "url", r.server().baseUrl() + "/businesscards/" + h));
    }

    /** The page a business card's url opens: the card holder's name, title and e-mail. */
    static Reply businessCardPage(Req r) {
        JsonObject c = r.store().find("businessCards", "hash", r.path("hash"));
        if (c == null) return Reply.error(404, "NotFound", "No business card");
        String html = "<html><body><h1>" + esc(s(c, "name")) + "</h1><p>" + esc(s(c, "jobTitle")) + "</p><p>" + esc(s(c, "email")) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- facilities ---------------------------------------------------------------------------

    static List<JsonObject> centres(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store().all("centres")) out.add(without(c, "schedule", "taxRate", "taxLabel", "currencyCode", "coworking", "dayOfficeHourlyRate", "publicHolidays"));
        return out;
    }

    /** Countries → cities → centres, as List<CountryCentresResponse>. */
    static Reply centresV2(Req r) {
        JsonArray countries = new JsonArray();
        for (JsonObject co : r.store().all("countries")) {
            JsonArray cities = new JsonArray();
            for (JsonObject ci : r.store().filter("cities", x -> s(x, "countryId").equals(s(co, "countryId")))) {
                JsonArray cs = new JsonArray();
                for (JsonObject ce : r.store().filter("centres", x -> s(x, "cityId").equals(s(ci, "cityId")) && b(x, "isActive", true))) {
                    JsonObject addr = o(ce, "address");
                    cs.add(obj("centreCode", s(ce, "code"), "name", s(ce, "name"), "localName", s(ce, "localName"),
                            "opsEmail", s(ce, "opsEmail"), "address", addr, "phoneNumber", s(ce, "phoneNumber"),
                            "longitude", addr == null ? null : d(addr, "longitude", 0), "latitude", addr == null ? null : d(addr, "latitude", 0)));
                }
                cities.add(obj("cityCode", s(ci, "code"), "name", s(ci, "name"), "timeZone", o(ci, "timeZone"), "centres", cs));
            }
            countries.add(obj("countryCode", s(co, "code"), "name", s(co, "name"), "defaultCurrencyCode", s(co, "defaultCurrencyCode"),
                    "defaultLanguageCode", s(co, "defaultLanguageCode"), "cities", cities));
        }
        return Reply.json(200, countries);
    }

    static Reply centreSchedule(Req r) {
        JsonObject c = r.store().find("centres", "centreId", r.path("centreId"));
        if (c == null) return Reply.error(404, "NotFound", "No centre " + r.path("centreId"));
        JsonObject sch = o(c, "schedule") == null ? new JsonObject() : o(c, "schedule").deepCopy();
        JsonArray holidays = new JsonArray();
        for (JsonElement h : a(c, "publicHolidays")) holidays.add(h);
        sch.add("publicHolidays", holidays);
        return Reply.json(200, sch);
    }

    /** Industries / Languages filtered by "query" (name contains, case-insensitive). */
    static JsonArray named(Req r, String coll) {
        String q = r.query("query");
        JsonArray out = new JsonArray();
        for (JsonObject x : r.store().all(coll)) {
            if (empty(q) || String.valueOf(s(x, "name")).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) out.add(x);
        }
        return out;
    }

    // ---- member services ----------------------------------------------------------------------

    static Reply mailboxes(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject p : myProfiles(r)) {
            JsonObject m = r.store().find("mailboxes", "profileId", s(p, "ProfileId"));
            if (m != null) out.add(obj("profileId", s(m, "profileId"), "mailboxId", s(m, "mailboxId")));
        }
        return Reply.json(200, out);
    }

    static Reply mailboxSso(Req r) {
        String profileId = r.path("profileId");
        if (myProfile(r, profileId) == null) return notMine("The profile");
        JsonObject m = r.store().find("mailboxes", "profileId", profileId);
        if (m == null) return Reply.error(404, "NotFound", "No mailbox for " + profileId);
        String token = UUID.randomUUID().toString().replace("-", "");
        return Reply.json(200, obj("loginUrl", s(m, "loginUrl") + "?sso=" + token, "profileId", profileId));
    }

    static Reply invoices(Req r) {
        String clientId = r.query("ClientId");
        if (empty(clientId)) return Reply.error(400, "MissingParameters", "ClientId is required");
        if (!isMyClient(r, clientId)) return Reply.error(403, "UserNotAssociatedToClient", "Not a member of " + clientId);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : r.store().filter("invoices", x -> clientId.equalsIgnoreCase(s(x, "clientId")))) l.add(without(x, "clientId"));
        return page(r, sort(l, r.query("SortBy"), r.query("Order")));
    }

    static Reply mobileKeys(Req r) {
        String profileId = r.query("profileId");
        if (!empty(profileId) && myProfile(r, profileId) == null) return notMine("The profile");
        JsonArray out = new JsonArray();
        // without profileId: the keys of all the caller's profiles
        for (JsonObject k : r.store().filter("mobileKeys", x -> empty(profileId) ? myProfile(r, s(x, "profileId")) != null : profileId.equalsIgnoreCase(s(x, "profileId")))) {
            LocalDateTime exp = dt(s(k, "expirationTime"));
            if (exp == null || exp.isAfter(now())) out.add(k);
        }
        return Reply.json(200, out);
    }

    /** FacilityResponse whose items are lists: the client's instructions of the Type, grouped by "group". */
    static Reply instructions(Req r) {
        String clientId = r.query("ClientId");
        String type = r.query("Type");
        if (!empty(clientId) && !isMyClient(r, clientId)) return Reply.error(403, "UserNotAssociatedToClient", "Not a member of " + clientId);
        java.util.LinkedHashMap<String, JsonArray> groups = new java.util.LinkedHashMap<>();
        for (JsonObject x : r.store().all("instructions")) {
            if (!empty(clientId) && !clientId.equalsIgnoreCase(s(x, "clientId")) && s(x, "clientId") != null) continue;
            if (!empty(type) && !type.equalsIgnoreCase(s(x, "type"))) continue;
            groups.computeIfAbsent(String.valueOf(s(x, "group")), k -> new JsonArray()).add(without(x, "clientId", "group"));
        }
        List<JsonElement> items = new ArrayList<>(groups.values());
        if ("Desc".equalsIgnoreCase(r.query("Order"))) java.util.Collections.reverse(items);
        return Reply.json(200, pageBody(items, Math.max(1, items.size()), 1));
    }

    /**
     * Room QR sign-in: the scanned text names a room's QR (collection qrCodes {qrCode, roomCode}); the caller's
     * ongoing booking of that room is marked signed in. Without one, 400 NotAvailableForBooking.
     */
    static Reply scanQr(Req r) {
        JsonObject qr = r.store().find("qrCodes", "qrCode", r.path("qrCode"));
        if (qr == null) return Reply.error(404, "UnsupportedResourceType", "Unknown QR code");
        JsonObject b = body(r);
        if (!empty(s(b, "refreshToken")) && !r.userId().equals(r.server().auth().refreshUser(s(b, "refreshToken"))))
            return Reply.error(401, "InvalidRefreshToken", "The refresh token does not belong to the user");
        LocalDateTime now = now();
        for (JsonObject bk : r.store().filter("bookings", x -> s(qr, "roomCode").equalsIgnoreCase(s(x, "roomCode")))) {
            if (myProfile(r, s(bk, "organizerProfileId")) == null) continue;
            LocalDateTime st = dt(s(bk, "startDate")), en = dt(s(bk, "endDate"));
            if (st != null && en != null && !now.isBefore(st.minusMinutes(15)) && now.isBefore(en) && !"Cancelled".equals(s(bk, "status"))) {
                synchronized (r.store()) {
                    bk.addProperty("isSignedIn", true);
                    bk.addProperty("isEditable", false);
                }
                return Reply.text(200, String.valueOf(i(bk, "bookingId", 0)));
            }
        }
        return Reply.error(400, "NotAvailableForBooking", "No ongoing booking of this room");
    }

    /** The Emails/* forms: checked and stored in collection "emails" {type, fromUserId, ...body, dateUtc}. */
    static Reply email(Req r, String type) {
        JsonObject b = body(r);
        String profileId = s(b, "profileId");
        if (!"feedback".equals(type)) {
            if (empty(profileId)) return Reply.error(400, "MissingParameters", "profileId is required");
            if (myProfile(r, profileId) == null) return notMine("The profile");
        }
        for (String f : new String[]{"message", "feedback", "specialRequests", "subject"}) {
            String err = textCheck(Character.toUpperCase(f.charAt(0)) + f.substring(1), s(b, f));
            if (err != null) return Reply.error(400, "TextTooLong", err);
        }
        switch (type) {
            case "memberdirectory":
                if (r.store().find("users", "userId", s(b, "recipientProfileId")) == null && findProfileOwner(r, s(b, "recipientProfileId")) == null)
                    return Reply.error(400, "MissingParameters", "Unknown recipientProfileId");
                if (empty(s(b, "message"))) return Reply.error(400, "MissingParameters", "message is required");
                break;
            case "companydirectory":
                if (r.store().find("clients", "clientId", s(b, "clientId")) == null) return Reply.error(400, "InvalidClientId", "Unknown client");
                if (empty(s(b, "message"))) return Reply.error(400, "MissingParameters", "message is required");
                break;
            case "memberreferral":
                if (empty(s(b, "email")) || !EMAIL.matcher(s(b, "email")).matches()) return Reply.error(400, "InvalidEmail", "Invalid e-mail address");
                if (empty(s(b, "referralName"))) return Reply.error(400, "MissingParameters", "referralName is required");
                break;
            case "feedback":
                int rating = i(b, "rating", -1);
                if (rating < 1 || rating > 5) return Reply.error(400, "MissingParameters", "rating must be 1 to 5");
                break;
            case "eventspaceenquiry":
                if (empty(s(b, "eventSpaceId")) || empty(s(b, "date"))) return Reply.error(400, "MissingParameters", "eventSpaceId and date are required");
                break;
            default:
                if (empty(s(b, "message"))) return Reply.error(400, "MissingParameters", "message is required");
        }
        JsonObject mail = b.deepCopy();
        mail.addProperty("type", type);
        mail.addProperty("fromUserId", b(b, "isAnonymous", false) ? null : r.userId());
        mail.addProperty("dateUtc", Reply.utcNow());
        r.store().insert("emails", mail);
        return ok();
    }

    static JsonObject findProfileOwner(Req r, String profileId) {
        if (profileId == null) return null;
        for (JsonObject u : r.store().all("users"))
            for (JsonElement p : a(u, "profiles")) if (profileId.equalsIgnoreCase(s(p.getAsJsonObject(), "ProfileId"))) return u;
        return null;
    }

    /** Adds the attendees' e-mails to the booking's "invitees" (collection bookings, kept by BookingRoutes). */
    static Reply invite(Req r) {
        JsonObject bk = r.store().find("bookings", "bookingId", r.path("bookingId"));
        if (bk == null) return Reply.error(404, "NotFound", "No booking " + r.path("bookingId"));
        if (myProfile(r, s(bk, "organizerProfileId")) == null) return notMine("The booking");
        JsonArray att = a(body(r), "attendees");
        if (att.size() == 0) return Reply.error(400, "MissingParameters", "attendees is required");
        for (JsonElement e : att) if (!EMAIL.matcher(e.getAsString()).matches()) return Reply.error(400, "InvalidEmail", "Invalid e-mail " + e.getAsString());
        synchronized (r.store()) {
            JsonArray inv = bk.has("invitees") && bk.get("invitees").isJsonArray() ? bk.getAsJsonArray("invitees") : new JsonArray();
            for (JsonElement e : att) if (!inv.contains(e)) inv.add(e);
            bk.add("invitees", inv);
        }
        r.store().insert("emails", obj("type", "bookinginvite", "fromUserId", r.userId(), "bookingId", i(bk, "bookingId", 0), "attendees", att, "dateUtc", Reply.utcNow()));
        return ok();
    }
}
