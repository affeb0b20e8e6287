package standin;

import java.util.Map;

import standin.Accounts.User;
import standin.StandInServer.Failure;

/**
 * The account server's Facebook, Google Play Games and Twitter logins: user/login, user/register
 * and user/bind for identifytype "fb", "gg" and "tw". The server reads the player out of the
 * platform's token ("name|nonce", as the sign-in stand-ins make it), as the real one asks the
 * platform whose token it is; a user is bound to that player under the platform's name in
 * User.bindings. Login makes a user for a player seen first, and the calling device logs in as
 * that user from then on; register refuses a player who has one; bind refuses a player bound to
 * another user.
 */
final class ThirdPartyEndpoints {
    /** identifytype -> {platform, the token's parameter} */
    private static final Map<String, String[]> TYPES = Map.of(
            "fb", new String[]{"facebook", "fbaccesstoken"},
            "gg", new String[]{"google", "ggauthcode"},
            "tw", new String[]{"twitter", "twaccesstoken"});

    static void register(StandInServer server) {
        Accounts accounts = server.accounts;
        TYPES.forEach((type, platform) -> {
            server.route("/user/login", type, request -> login(accounts, platform, request, false));
            server.route("/user/register", type, request -> login(accounts, platform, request, true));
            server.route("/user/bind", type, request -> {
                User user = accounts.user(Accounts.required(request, "userid"));
                String player = player(platform, request);
                User owner = owner(accounts, platform[0], player);
                if (owner != null && owner != user) {
                    throw new Failure("BUSINESS_THIRD_PARTY_BOUND", "This " + platform[0] + " account is bound to another user");
                }
                user.bindings.put(platform[0], player);
                return Accounts.account(user);
            });
        });
    }

    private static Object login(Accounts accounts, String[] platform, Map<String, Object> request, boolean register) throws Failure {
        String player = player(platform, request);
        User user = owner(accounts, platform[0], player);
        if (register && user != null) {
            throw new Failure("BUSINESS_THIRD_PARTY_BOUND", "This " + platform[0] + " account already has a user");
        }
        if (user == null) {
            user = accounts.newUser(accounts.deviceId(request));
            user.bindings.put(platform[0], player);
        }
        return Accounts.account(accounts.login(user, request));
    }

    /** The player the request's token belongs to; Twitter's token comes with its secret. */
    private static String player(String[] platform, Map<String, Object> request) throws Failure {
        String token = Accounts.required(request, platform[1]);
        if (platform[0].equals("twitter")) {
            Accounts.required(request, "twtokensecret");
        }
        int end = token.lastIndexOf('|');
        if (end <= 0) {
            throw new Failure("BUSINESS_TOKEN_INVALID", "The " + platform[0] + " token is not valid");
        }
        return token.substring(0, end);
    }

    private static User owner(Accounts accounts, String platform, String player) {
        for (User user : accounts.users.values()) {
            if (player.equals(user.bindings.get(platform))) {
                return user;
            }
        }
        return null;
    }
}
