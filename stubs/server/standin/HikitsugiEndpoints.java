package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer.Failure;

/**
 * The account server's Hikitsugi (account transfer) endpoints. A device group (its sgdid, made
 * for the SDK device id sdid it was first seen with) logs in as its user; each user has a
 * transfer code and a token, and the code with its password moves the user to the calling
 * device group: the group the user had is left without it and the token changes, so the old
 * device's saved token no longer logs in. Passwords are kept as the SDK encodes them
 * (PwdUtil.encryptSDKPwd) and compared as such.
 */
final class HikitsugiEndpoints {
    /** A user's transfer code, token and password ("" while none is set). */
    private static class Transfer {
        final String userId;
        final String code;
        String token = UUID.randomUUID().toString();
        String password = "";

        Transfer(String userId, String code) {
            this.userId = userId;
            this.code = code;
        }
    }

    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextId = new AtomicLong(1);
    /** sdid -> the sgdid of the group made for it */
    private final Map<String, String> groups = new ConcurrentHashMap<>();
    /** sgdid -> the user id the group logs in as */
    private final Map<String, String> groupUsers = new ConcurrentHashMap<>();
    /** user id -> the user's transfer */
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();

    private HikitsugiEndpoints(Accounts accounts) {
        this.accounts = accounts;
    }

    static void register(StandInServer server) {
        HikitsugiEndpoints endpoints = new HikitsugiEndpoints(server.accounts);
        server.route("/inherit/reg", endpoints::register);
        server.route("/inherit/fetch", request -> {
            Accounts.User user = endpoints.accounts.user(Accounts.required(request, "userid"));
            Map<String, Object> account = Accounts.account(user);
            account.put("inheritcode", endpoints.transfer(user).code);
            return account;
        });
        server.route("/inherit/setPassword", request -> {
            Transfer transfer = endpoints.byCode(request);
            transfer.password = Accounts.required(request, "password");
            return endpoints.account(endpoints.accounts.user(transfer.userId), request.get("sgdid"));
        });
        server.route("/inherit/checkToken", request -> {
            String token = Accounts.required(request, "inherittoken");
            Transfer transfer = endpoints.transfers.values().stream().filter(t -> t.token.equals(token)).findFirst()
                    .orElseThrow(() -> new Failure("BUSINESS_INHERIT_TOKEN_INVALID", "The transfer token is not valid"));
            Accounts.User user = endpoints.accounts.login(endpoints.accounts.user(transfer.userId));
            return endpoints.account(user, request.get("sgdid"));
        });
        server.route("/inherit/login", endpoints::login);
    }

    /** The device group's user (a new user for a new group), with the password when one is sent. */
    private Object register(Map<String, Object> request) throws Failure {
        String sgdid = group(request);
        Accounts.User user = accounts.user(groupUsers.computeIfAbsent(sgdid, group -> accounts.newUser(group).userId));
        Transfer transfer = transfer(user);
        Object password = request.get("password");
        if (password != null && !String.valueOf(password).isEmpty()) {
            transfer.password = String.valueOf(password);
        }
        return account(accounts.login(user), sgdid);
    }

    /** The code and password move their user to the calling device group, which logs in as it. */
    private Object login(Map<String, Object> request) throws Failure {
        Transfer transfer = byCode(request);
        if (transfer.password.isEmpty() || !transfer.password.equals(request.get("password"))) {
            throw new Failure("BUSINESS_INHERIT_PASSWORD_ERROR", "The transfer code or password is wrong");
        }
        String sgdid = group(request);
        groupUsers.values().removeIf(transfer.userId::equals);
        groupUsers.put(sgdid, transfer.userId);
        transfer.token = UUID.randomUUID().toString();
        return account(accounts.login(accounts.user(transfer.userId)), sgdid);
    }

    /** The request's device group: its sgdid when the server knows it, else the sdid's group. */
    private String group(Map<String, Object> request) throws Failure {
        Object sgdid = request.get("sgdid");
        if (sgdid != null && groupUsers.containsKey(String.valueOf(sgdid))) {
            return String.valueOf(sgdid);
        }
        return groups.computeIfAbsent(Accounts.required(request, "sdid"), sdid -> "G" + nextId.getAndIncrement());
    }

    /** The user's transfer; a user without one gets a new code. */
    private Transfer transfer(Accounts.User user) {
        return transfers.computeIfAbsent(user.userId,
                userId -> new Transfer(userId, String.format("%04d%06d", nextId.getAndIncrement(), random.nextInt(1000000))));
    }

    private Transfer byCode(Map<String, Object> request) throws Failure {
        String code = Accounts.required(request, "inheritcode");
        return transfers.values().stream().filter(t -> t.code.equals(code)).findFirst()
                .orElseThrow(() -> new Failure("BUSINESS_INHERIT_CODE_ERROR", "The transfer code or password is wrong"));
    }

    /** The user in AccountInfo's JSON form with the transfer code, token and device group. */
    private Map<String, Object> account(Accounts.User user, Object sgdid) {
        Map<String, Object> account = Accounts.account(user);
        Transfer transfer = transfer(user);
        account.put("inheritcode", transfer.code);
        account.put("inherittoken", transfer.token);
        account.put("sgdid", sgdid);
        return account;
    }
}
