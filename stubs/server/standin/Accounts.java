package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer.Failure;

/**
 * The account server's part of the stand-in: devices, users and sessions, and the user endpoints
 * of a device or channel login, a session's account and a sync. The other account endpoints
 * (email, third parties, Hikitsugi, security password) work on the same users.
 */
public class Accounts {
    /** One user of the account server. */
    public static class User {
        public final String userId;
        public final String originalId;
        public String name = "";
        public String email = "";
        public boolean emailVerified;
        /** platform -> the name of the identity bound ("facebook" -> "fb user 7"). */
        public final Map<String, String> bindings = new ConcurrentHashMap<>();
        public String securityPwd;
        /** An email account's password, as the client encodes it (PwdUtil). */
        public String password;
        public String session = "";
        /** A banned user's logins are refused. */
        public boolean banned;

        User(String userId, String originalId) {
            this.userId = userId;
            this.originalId = originalId;
        }
    }

    private final AtomicLong nextId = new AtomicLong(100001);
    /** device identifiers -> the device id it was given */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** device id -> the user logged in on it */
    private final Map<String, String> deviceUsers = new ConcurrentHashMap<>();
    /** "channel code/channel user" -> user id */
    private final Map<String, String> channelUsers = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** session -> user id; an expired session stays known until it is replaced */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Boolean> expired = new ConcurrentHashMap<>();

    Accounts(StandInServer server) {
        server.route("/user/autoLogin", request -> account(login(deviceUser(request))));
        server.route("/user/channelLogin", request -> {
            String key = required(request, "channelcode") + "/" + required(request, "channeluser");
            User user = users.get(channelUsers.computeIfAbsent(key, k -> newUser(deviceId(request)).userId));
            return account(login(user));
        });
        server.route("/user/getInfo", request -> account(sessionUser(request)));
        server.route("/user/sync", request -> account(user(required(request, "userid"))));
        server.route("/security/status", request -> {
            User user = sessionUser(request);
            Map<String, Object> status = new HashMap<>();
            status.put("securityPwdEnable", true);
            status.put("userEnableSecurityPwd", user.securityPwd != null);
            return status;
        });
    }

    static String required(Map<String, Object> request, String key) throws Failure {
        Object value = request.get(key);
        if (value == null || String.valueOf(value).isEmpty()) {
            throw new Failure("INVALID_PARAMS", "Missing " + key);
        }
        return String.valueOf(value);
    }

    /** The device id of the request's device identifiers; a device seen first gets a new one. */
    String deviceId(Map<String, Object> request) {
        String identifiers = request.get("imei") + "/" + request.get("mac") + "/" + request.get("sn") + "/" + request.get("androidid");
        return devices.computeIfAbsent(identifiers, key -> "D" + nextId.getAndIncrement());
    }

    /** The user last logged in on the request's device; a new device gets a new guest. */
    User deviceUser(Map<String, Object> request) {
        String deviceId = deviceId(request);
        return users.get(deviceUsers.computeIfAbsent(deviceId, id -> newUser(id).userId));
    }

    User newUser(String originalId) {
        User user = new User(String.valueOf(nextId.getAndIncrement()), originalId);
        users.put(user.userId, user);
        return user;
    }

    User user(String userId) throws Failure {
        User user = users.get(userId);
        if (user == null) {
            throw new Failure("BUSINESS_USER_NOT_EXIST", "No such user");
        }
        return user;
    }

    /** The user of the request's session (and user id, when it names one). */
    User sessionUser(Map<String, Object> request) throws Failure {
        String session = String.valueOf(request.get("sessionid"));
        String userId = sessions.get(session);
        if (userId == null || (request.get("userid") != null && !userId.equals(request.get("userid")))) {
            throw new Failure("BUSINESS_SESSION_ERROR", "The session is not valid");
        }
        if (expired.containsKey(session)) {
            throw new Failure("BUSINESS_LOGIN_EXPIRED", "The session has expired, please log in again");
        }
        return user(userId);
    }

    /** A new session for the user, which replaces the one before. */
    User login(User user) throws Failure {
        if (user.banned) {
            throw new Failure("BUSINESS_USER_BANNED", "This account is suspended");
        }
        sessions.remove(user.session);
        user.session = "S" + nextId.getAndIncrement() + Long.toHexString(System.nanoTime());
        sessions.put(user.session, user.userId);
        return user;
    }

    /** Makes the user's session expire. */
    public void expire(User user) {
        expired.put(user.session, true);
    }

    /** A login made on the request's device, which logs in as this user from then on. */
    User login(User user, Map<String, Object> request) throws Failure {
        deviceUsers.put(deviceId(request), user.userId);
        return login(user);
    }

    /** The user in AccountInfo's JSON form. */
    static Map<String, Object> account(User user) {
        Map<String, Object> account = new HashMap<>();
        account.put("userId", user.userId);
        account.put("sessionId", user.session);
        account.put("originalId", user.originalId);
        account.put("userType", user.email.isEmpty() && user.bindings.isEmpty() ? "01" : "02");
        account.put("name", user.name);
        account.put("email", user.email);
        account.put("emailVerified", user.emailVerified);
        List<Map<String, String>> bindList = new ArrayList<>();
        user.bindings.forEach((platform, name) -> bindList.add(Map.of("platform", platform, "name", name)));
        account.put("bindList", bindList);
        return account;
    }
}
