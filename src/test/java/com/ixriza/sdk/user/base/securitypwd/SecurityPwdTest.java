/*
 * Exercises SecurityPwdManager's set, verify, modify and close calls for a channel-logged-in user,
 * checking both the manager's state and the securityPwd the server keeps. start logs in as a
 * channel user named from System.nanoTime, so each test gets its own server user, then gives that
 * record an email. TestHost.call runs each callback API and returns whether it succeeded.
 */
package com.ixriza.sdk.user.base.securitypwd;

import static com.ixriza.sdk.TestHost.call;
import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.util.PwdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import example.ExampleGameActivity;
import standin.Accounts;
import standin.EmailEndpoints;

/** The security password of a user with an email, through SecurityPwdManager and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPwdTest {
    private final SecurityPwdManager manager = SecurityPwdManager.getInstance();
    private ExampleGameActivity activity;
    private Accounts.User user;
    private String channelUser;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        // A nanoTime suffix keeps each test's channel user, and so its server user, unused by
        // earlier tests.
        channelUser = "sp" + System.nanoTime();
        login();
        user = TestHost.server().accounts.users.get(AccountManager.getInstance().getUserId());
        // Name and email are both set to the same address on the server record.
        user.name = user.email = channelUser + "@example.com";
    }

    /** A channel login: a user of its own for each test. */
    private void login() {
        // reset() first, so getLoginedAccount turns non-null only when this login completes, which
        // is what settle waits for.
        AccountManager.getInstance().reset();
        LoginManager.getInstance().loginWithChannel(activity, "test", channelUser);
        settle(() -> AccountManager.getInstance().getLoginedAccount() != null, 3000);
    }


    @Test
    public void setVerifyModifyAndCloseWithThePassword() {
        assertTrue(call(cb -> manager.setSecurityPwd(activity, "secret1", cb)));
        assertTrue(manager.isUserEnableSecurityPwd());
        assertFalse(call(cb -> manager.verifySecurityPwd(activity, "wrong11", cb)));
        assertTrue(call(cb -> manager.verifySecurityPwd(activity, "secret1", cb)));
        // Verifying gives a token; modifying the password clears it again.
        assertNotNull(manager.getSecurityPwdToken());
        assertTrue(call(cb -> manager.modifySecurityPwd(activity, "secret1", "secret2", cb)));
        assertNull(manager.getSecurityPwdToken());
        // After the modify the old password no longer closes it; only the new one does, and the
        // server's securityPwd ends up null.
        assertFalse(call(cb -> manager.closeSecurityPwd(activity, "secret1", cb)));
        assertTrue(call(cb -> manager.closeSecurityPwd(activity, "secret2", cb)));
        assertFalse(manager.isUserEnableSecurityPwd());
        assertNull(user.securityPwd);
    }

    @Test
    public void closeByEmailCodeAndTheStatusReadAfterLogin() {
        assertTrue(call(cb -> manager.setSecurityPwd(activity, "secret1", cb)));
        // An empty code is refused before any code has been sent.
        assertFalse(call(cb -> manager.closeSecurityPwdByEmailVC(activity, "", cb)));
        assertTrue(call(cb -> manager.getSecurityPwdEmailVC(activity, cb)));
        // The code is read back from EmailEndpoints by email and purpose.
        String code = EmailEndpoints.code(user.email, "close_security_pwd");
        assertTrue(call(cb -> manager.closeSecurityPwdByEmailVC(activity, code, cb)));
        assertFalse(manager.isUserEnableSecurityPwd());
        assertNull(user.securityPwd);

        // The password is written straight into the server record in its encrypted form, so the
        // enabled status must come from the login that follows.
        user.securityPwd = PwdUtil.encryptSDKPwd("secret3");
        login();
        assertTrue(settle(manager::isUserEnableSecurityPwd, 3000));
    }
}
