/*
 * Each route registered here works on the users of the server's Accounts and refuses a request by
 * throwing a Failure with a code. The codes and tokens are static, so every server that registers
 * these routes shares them. Asking again for a code for the same email and purpose replaces the
 * older code.
 */
package standin;

import static standin.Accounts.account;
import static standin.Accounts.required;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Accounts.User;
import standin.StandInServer.Failure;

/**
 * The account server's email accounts and security passwords. An email account is a user whose
 * name is its email, with its password as the client encodes it (the server only compares what it
 * is sent). Verify codes are made here per email and purpose ("passport_bind" for a register or
 * bind, "reset_pwd", "close_security_pwd"), kept until used and printed, never sent anywhere;
 * tests read them with code(email, purpose). The security password is the session user's; a
 * verify of it gives a token that binding and the email verify must carry while it is set.
 */
public final class EmailEndpoints {
    /** "purpose email" -> the code last made for it */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** user id -> the token of its last security password verify */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private EmailEndpoints() {
    }

    /** The code last made for the email and purpose; null for none or once used. */
    public static String code(String email, String purpose) {
        return codes.get(purpose + " " + email);
    }

    static void register(StandInServer server) {
        Accounts accounts = server.accounts;
        server.route("/email/check", request -> {
            boolean exists = byEmail(accounts, required(request, "email")) != null;
            return Map.of("passportcreated", exists, "projectExisted", exists, "validflag", !exists);
        });
        server.route("/user/getEmailVc", request -> {
            String email = required(request, "identifyid");
            String purpose = required(request, "opttype");
            if (purpose.equals("reset_pwd") && byEmail(accounts, email) == null) {
                throw new Failure("BUSINESS_EMAIL_NOT_EXIST", "No account has this email");
            }
            newCode(email, purpose);
            return null;
        });
        server.route("/user/register", "email", request -> {
            String email = required(request, "name");
            if (byEmail(accounts, email) != null) {
                throw new Failure("BUSINESS_EMAIL_REGISTERED", "This email is already registered");
            }
            useCode(email, "passport_bind", request.get("emailvc"));
            User user = accounts.newUser(accounts.deviceId(request));
            setEmail(user, email, required(request, "password"));
            return account(accounts.login(user, request));
        });
        server.route("/user/login", "email", request -> {
            User user = existing(accounts, required(request, "name"));
            checkPassword(user, request.get("password"));
            return account(accounts.login(user, request));
        });
        server.route("/user/bind", "email", request -> {
            User user = accounts.user(required(request, "userid"));
            String email = required(request, "name");
            notUsedByAnother(accounts, user, email);
            checkToken(user, request);
            useCode(email, "passport_bind", request.get("emailvc"));
            setEmail(user, email, required(request, "password"));
            return account(user);
        });
        server.route("/email/verify", request -> {
            User user = accounts.user(required(request, "userid"));
            String email = required(request, "email");
            notUsedByAnother(accounts, user, email);
            checkToken(user, request);
            // the link is taken as followed at once
            user.emailVerified = email.equals(user.email);
            System.out.println("[server] confirmation link sent to " + email + " and followed: " + user.emailVerified);
            return null;
        });
        server.route("/email/modifyPassword", request -> {
            User user = accounts.user(required(request, "userid"));
            checkPassword(user, request.get("oldpassword"));
            user.password = required(request, "password");
            return account(user);
        });
        server.route("/email/resetPassword", request -> {
            String email = required(request, "email");
            User user = existing(accounts, email);
            useCode(email, "reset_pwd", request.get("emailvc"));
            user.password = required(request, "password");
            return account(user);
        });

        server.route("/security/set", request -> {
            User user = accounts.sessionUser(request);
            if (user.securityPwd != null) {
                throw new Failure("BUSINESS_SECURITY_PWD_EXISTED", "A security password is already set");
            }
            user.securityPwd = required(request, "securitypwd");
            return null;
        });
        server.route("/security/verify", request -> {
            User user = accounts.sessionUser(request);
            checkSecurityPwd(user, request.get("securitypwd"));
            String token = Long.toHexString(random.nextLong());
            tokens.put(user.userId, token);
            return Map.of("sptoken", token);
        });
        server.route("/security/modify", request -> {
            User user = accounts.sessionUser(request);
            checkSecurityPwd(user, request.get("oldsecuritypwd"));
            user.securityPwd = required(request, "securitypwd");
            tokens.remove(user.userId);
            return null;
        });
        server.route("/security/close", request -> {
            User user = accounts.sessionUser(request);
            checkSecurityPwd(user, request.get("securitypwd"));
            closeSecurityPwd(user);
            return null;
        });
        server.route("/security/getEmailVc", request -> {
            User user = accounts.sessionUser(request);
            if (user.email.isEmpty()) {
                throw new Failure("BUSINESS_EMAIL_NOT_BOUND", "No email is bound to this account");
            }
            newCode(user.email, "close_security_pwd");
            return null;
        });
        server.route("/security/closeByEmailVc", request -> {
            User user = accounts.sessionUser(request);
            useCode(user.email, "close_security_pwd", request.get("emailvc"));
            closeSecurityPwd(user);
            return null;
        });
    }

    private static User byEmail(Accounts accounts, String email) {
        return accounts.users.values().stream().filter(user -> email.equals(user.name)).findFirst().orElse(null);
    }

    private static User existing(Accounts accounts, String email) throws Failure {
        User user = byEmail(accounts, email);
        if (user == null) {
            throw new Failure("BUSINESS_EMAIL_NOT_EXIST", "No account has this email");
        }
        return user;
    }

    private static void notUsedByAnother(Accounts accounts, User user, String email) throws Failure {
        User owner = byEmail(accounts, email);
        if (owner != null && owner != user) {
            throw new Failure("BUSINESS_EMAIL_BINDED", "This email is bound to another account");
        }
    }

    private static void setEmail(User user, String email, String password) {
        user.name = email;
        user.email = email;
        user.emailVerified = false;
        user.password = password;
    }

    private static void checkPassword(User user, Object password) throws Failure {
        if (user.password == null || !user.password.equals(password)) {
            throw new Failure("BUSINESS_PASSWORD_ERROR", "The email or password is wrong");
        }
    }

    private static void checkSecurityPwd(User user, Object securityPwd) throws Failure {
        if (user.securityPwd == null || !user.securityPwd.equals(securityPwd)) {
            throw new Failure("BUSINESS_SECURITY_PWD_ERROR", "The security password is wrong");
        }
    }

    /** While the user has a security password, the request must carry its last verify's token. */
    private static void checkToken(User user, Map<String, Object> request) throws Failure {
        String token = tokens.get(user.userId);
        if (user.securityPwd != null && (token == null || !token.equals(request.get("sptoken")))) {
            throw new Failure("BUSINESS_SECURITY_PWD_VERIFY", "Verify the security password first");
        }
    }

    private static void closeSecurityPwd(User user) {
        user.securityPwd = null;
        tokens.remove(user.userId);
    }

    private static void newCode(String email, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + " " + email, code);
        System.out.println("[server] verify code for " + email + " (" + purpose + "): " + code);
    }

    /** The code must be the one last made for the email and purpose; it serves once. */
    private static void useCode(String email, String purpose, Object code) throws Failure {
        if (code == null || !code.equals(codes.get(purpose + " " + email))) {
            throw new Failure("BUSINESS_EMAILVC_ERROR", "The verification code is wrong");
        }
        codes.remove(purpose + " " + email);
    }
}
