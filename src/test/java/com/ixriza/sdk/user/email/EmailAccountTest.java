/*
 * Runs email account flows through the email platform's user instance against a StandInServer:
 * checking and registering a new address, password login and session login, password reset and
 * modify, and binding an email to a guest. Before each test the game is started and logged in as a
 * new user with a fresh address made from System.nanoTime. sendCode asks for a code by purpose and
 * reads it back from EmailEndpoints, and call turns each callback API into a success boolean.
 */
package com.ixriza.sdk.user.email;

import static com.ixriza.sdk.TestHost.call;
import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.user.base.AbsEmailUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.CheckEmailCallback;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleGameActivity;
import standin.EmailEndpoints;
import standin.StandInServer;

/** Email accounts through the "email" platform (EmailManager) and the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {
    private ExampleGameActivity activity;
    private StandInServer server;
    private AbsEmailUserInstance emailManager;
    private String email;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        server = TestHost.server();
        // The instance registered as "email" is used through its AbsEmailUserInstance type.
        emailManager = (AbsEmailUserInstance) UserInstanceManager.getInstance().getUserInstance("email");
        email = "e" + System.nanoTime() + "@example.com";
        TestHost.loginAsNewUser(activity, email);
    }


    private String sendCode(String purpose) {
        assertTrue(call(cb -> emailManager.sendVerifyCodeToEmailV5(activity, email, purpose, cb)));
        return EmailEndpoints.code(email, purpose);
    }

    private boolean login(String password) {
        return call(cb -> emailManager.loginWithEmail(activity, email, password, cb));
    }

    private AccountInfo account() {
        return AccountManager.getInstance().getLoginedAccount();
    }

    @Test
    public void registerTakesANewEmailWithItsCodeAndLogsIn() {
        // check[0] marks that the callback ran, check[1] holds passportcreated and check[2]
        // validflag.
        boolean[] check = new boolean[3];
        emailManager.checkEmail(activity, email, new CheckEmailCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(boolean passportcreated, boolean projectExisted, boolean validflag) {
                check[0] = true;
                check[1] = passportcreated;
                check[2] = validflag;
            }

            @Override
            public void onComplete() {
            }
        });
        assertTrue(settle(() -> check[0], 3000));
        // A new address has no passport yet but is valid.
        assertFalse(check[1]);
        assertTrue(check[2]);
        String code = sendCode("passport_bind");
        // The wrong code only has to differ from the real one: "000000" unless that is the code,
        // then "000001".
        String wrong = code.equals("000000") ? "000001" : "000000";
        assertFalse(call(cb -> emailManager.registerWithEmail(activity, email, "secret1", wrong, cb)));
        assertTrue(call(cb -> emailManager.registerWithEmail(activity, email, "secret1", code, cb)));
        assertEquals(email, account().getName());
        assertTrue(account().isNormalUser());
        String userId = account().getUserId();
        // Each report is a map whose attributes map must carry the new userId under a "register"
        // event; settle allows three seconds for it to arrive.
        assertTrue(settle(() -> server.reports.stream().anyMatch(report -> "register".equals(report.get("event"))
                && userId.equals(((Map<?, ?>) report.get("attributes")).get("userId"))), 3000));
    }

    @Test
    public void loginByPasswordThenAgainWithTheSavedSession() {
        String code = sendCode("passport_bind");
        assertTrue(call(cb -> emailManager.registerWithEmail(activity, email, "secret1", code, cb)));
        // reset() drops the logged-in account so the password login starts from nothing.
        AccountManager.getInstance().reset();
        assertFalse(login("secret2"));
        assertTrue(login("secret1"));
        assertEquals(email, account().getName());

        // The saved session splits on "IxriZa" into two parts, passed as the user id and the
        // session in the same positions AccountLoginTest gives verifySessionId.
        String[] session = emailManager.getEmailAutoLoginSession(email).split("IxriZa");
        AccountManager.getInstance().reset();
        assertTrue(call(cb -> LoginManager.getInstance().verifySessionId(activity, email, session[0], session[1], false, true, cb)));
        assertEquals(email, account().getName());
    }

    @Test
    public void resetWithTheCodeThenModifyThePassword() {
        String code = sendCode("passport_bind");
        assertTrue(call(cb -> emailManager.registerWithEmail(activity, email, "secret1", code, cb)));
        String resetCode = sendCode("reset_pwd");
        assertTrue(call(cb -> emailManager.resetEmailPassword(activity, email, resetCode, "secret2", cb)));
        // After the reset the old password fails and the new one works.
        assertFalse(login("secret1"));
        assertTrue(login("secret2"));
        // modifyEmailPassword acts on the account that the secret2 login just made current.
        assertTrue(call(cb -> emailManager.modifyEmailPassword(activity, "secret2", "secret3", cb)));
        assertTrue(login("secret3"));
    }

    @Test
    public void bindToTheGuestThenVerifyTheEmail() {
        // loginAsNewUser left a guest, so bindWithEmail turns that guest into an email-bound
        // account.
        assertTrue(account().isGuest());
        String code = sendCode("passport_bind");
        assertTrue(call(cb -> emailManager.bindWithEmail(activity, email, "secret1", code, cb)));
        assertTrue(account().hasBoundEmail());
        // Binding sends Unity a message with action 1 and platform 0.
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.contains("\"action\":1") && m.contains("\"platform\":0")));
        assertTrue(call(cb -> emailManager.verifyEmail(activity, email, cb)));
        // verifyEmail marks the server record's emailVerified flag.
        assertTrue(server.accounts.users.get(account().getUserId()).emailVerified);
    }
}
