/*
 * Drives the email and security password flows as a player would, through the screens
 * ScreenTestBase finds by tag, typing into and tapping their views. Checks use toasts, closed
 * screens, reported client events and server.calls, the paths the server received, and the
 * server's stored user records. emailUserThenAnotherGuest binds the test's email, then switches to
 * another channel guest so a later sign-in must move back to the email's user; signIn taps sign in
 * and confirms the guest's tip dialog.
 */
package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.sdk.user.base.widget.EmailInputView;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;

/** The email and security password flows, typed and tapped through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest extends ScreenTestBase {

    /** The email's account is bound; the game then runs as another guest. */
    private String emailUserThenAnotherGuest() {
        // bindEmail gives the current account the test's email with password secret1, which the
        // sign-ins below rely on.
        bindEmail();
        String userId = account().getUserId();
        LoginManager.getInstance().loginWithChannel(activity, "test", "other-" + email);
        // A channel login as another channel user changes the current user id, and settle waits up
        // to three seconds for that change.
        assertTrue(settle(() -> !userId.equals(account().getUserId()), 3000));
        return userId;
    }

    /** Taps sign in; the guest confirms leaving its data first. */
    private void signIn(Fragment login) {
        tap(login, R.id.btnSignIn);
        // A guest is first asked, in UCCommonTipDialog, to confirm leaving its data.
        confirm("UCCommonTipDialog");
    }

    @Test
    public void switchAccountLogsInByPasswordThenByThePickedSavedEmail() throws Exception {
        String userId = emailUserThenAnotherGuest();
        bridge("u3d_showSwitchAccountView", "{}");
        Fragment login = screen("login");
        type(login, R.id.llEmailName, email);
        type(login, R.id.llEmailPwd, "secret2");
        signIn(login);
        // The wrong password leaves the user unchanged and shows a toast; secret1 then brings back
        // the email's user.
        assertTrue(toasted("The email or password is wrong"));
        type(login, R.id.llEmailPwd, "secret1");
        signIn(login);
        assertTrue(settle(() -> userId.equals(account().getUserId()), 3000));
        game(2);

        // as another guest again, the player picks the saved email: its placeholder is no password
        LoginManager.getInstance().loginWithChannel(activity, "test", "third-" + email);
        assertTrue(settle(() -> !userId.equals(account().getUserId()), 3000));
        // Emptying the field and picking the last login fills the saved email and the
        // uc_default_password placeholder, not a real password.
        type(login, R.id.llEmailName, "");
        ((EmailInputView) view(login, R.id.llEmailName)).selectedLastLoginUserInfo();
        assertEquals(activity.getString(R.string.uc_default_password), ((EmailPasswordView) view(login, R.id.llEmailPwd)).getPassword());
        server.calls.clear();
        tap(login, R.id.btnSignIn);
        view(screen("UCCommonTipDialog"), R.id.btnConfirm).performClick();
        // The button stays disabled while the request is out.
        assertFalse("sending", view(login, R.id.btnSignIn).isEnabled());
        assertTrue(settle(() -> userId.equals(account().getUserId()), 3000));
        assertTrue(server.calls.contains("/user/getInfo"));
        // Signing in with the placeholder uses the saved session: /user/getInfo is called and
        // /user/login is not.
        assertFalse(server.calls.contains("/user/login"));
    }

    @Test
    public void forgotPasswordFromTheLoginDialogThenLoginWithItAndModifyIt() throws Exception {
        String userId = emailUserThenAnotherGuest();
        // With the business error flag saved, u3d_login opens the login dialog rather than logging
        // in on its own.
        AccountManager.getInstance().saveV3LoginBusinessError(true);
        bridge("u3d_login", "{}");
        Fragment dialog = screen("login_dialog");
        type(dialog, R.id.llEmailName, email);
        tap(dialog, R.id.tvForget);
        Fragment stepOne = screen("email_reset_pwd_step_one");
        // The email typed on the dialog is carried into the first reset step.
        assertEquals(email, ((EmailInputView) view(stepOne, R.id.llEmail)).getEmail());
        tap(stepOne, R.id.btnNext);
        Fragment stepTwo = screen("email_reset_pwd_step_two");
        String code = code("reset_pwd");
        // A code that differs from the real one ("000001" if the real one is "000000") must give
        // the wrong-code toast.
        type(stepTwo, R.id.llEmailVerifyCode, code.equals("000000") ? "000001" : "000000");
        type(stepTwo, R.id.llNewPwd, "secret2");
        tap(stepTwo, R.id.btnConfirm);
        assertTrue(toasted("The verification code is wrong"));
        type(stepTwo, R.id.llEmailVerifyCode, code);
        tap(stepTwo, R.id.btnConfirm);
        // back on the login dialog with the email, which takes the new password
        assertTrue(closed("email_reset_pwd_step_two"));
        Fragment again = screen("login_dialog");
        // After the reset the dialog comes back with the email filled in, and the new password
        // logs the email's user in.
        assertEquals(email, ((EmailInputView) view(again, R.id.llEmailName)).getEmail());
        type(again, R.id.llEmailPwd, "secret2");
        tap(again, R.id.btnSignIn);
        assertTrue(settle(() -> userId.equals(account().getUserId()), 3000));
        assertTrue(closed("login_dialog"));

        bridge("u3d_showUserCenter", "{}");
        // ivRight on the user center opens account settings, whose reset row leads to the modify
        // screen.
        tap(screen("usercenter"), R.id.ivRight);
        tap(screen("account_setting"), R.id.rlResetPwd);
        Fragment modify = screen("email_modify_pwd");
        type(modify, R.id.llOldPwd, "secret2");
        type(modify, R.id.llNewPwd, "secret3");
        type(modify, R.id.llReNewPwd, "secret4");
        tap(modify, R.id.btnDone);
        // A mismatched repeat is caught with the not-match toast; the server's password is then
        // the encrypted new one.
        assertTrue(toasted(activity.getString(R.string.uc_check_password_not_match)));
        type(modify, R.id.llReNewPwd, "secret3");
        tap(modify, R.id.btnDone);
        assertTrue(closed("email_modify_pwd"));
        assertEquals(PwdUtil.encryptSDKPwd("secret3"), server.accounts.users.get(userId).password);
    }

    @Test
    public void securityPasswordGuardsTheEmailVerifyThenIsModifiedAndClosedBothWays() throws Exception {
        bindEmail();
        Accounts.User user = server.accounts.users.get(account().getUserId());
        // The password is set through the manager with a plain callback, and settle waits until it
        // counts as enabled.
        SecurityPwdManager.getInstance().setSecurityPwd(activity, "secret7", new UserApiActionCallback());
        assertTrue(settle(SecurityPwdManager.getInstance()::isUserEnableSecurityPwd, 3000));
        bridge("u3d_showUserCenter", "{}");
        Fragment center = screen("usercenter");
        // With a security password on, tapping the email row asks for it first.
        tap(center, R.id.llEmail);
        Fragment verify = screen("verify_security_pwd");
        server.calls.clear();
        // "123" is refused by the client as out of range, reported as an event, and never sent to
        // /security/verify.
        type(verify, R.id.llSecurityPwd, "123");
        tap(verify, R.id.btnDone);
        assertTrue(reported("securitycodeVerifyByClient", UserEventReportManager.RESULT_PASSWORD_OUT_OF_RANGE));
        assertFalse(server.calls.contains("/security/verify"));
        type(verify, R.id.llSecurityPwd, "secret8");
        tap(verify, R.id.btnDone);
        // A wrong password of valid length reaches the server and gets the wrong-password toast.
        assertTrue(toasted("The security password is wrong"));
        type(verify, R.id.llSecurityPwd, "secret7");
        tap(verify, R.id.btnDone);
        // The right password leads to the verify email screen, whose confirmed hint leaves the
        // server user verified.
        tap(screen("verify_email"), R.id.btnNext);
        confirm("UCCommonHintDialog");
        assertTrue(user.emailVerified);
        assertTrue(closed("verify_email"));

        tap(center, R.id.ivRight);
        Fragment settings = screen("account_setting");
        Switch securityPwd = view(settings, R.id.switchSecurityPwd);
        // The switch shows the enabled password; tapping it while on opens the close screen, where
        // the current password turns it off.
        assertTrue(securityPwd.isChecked());
        tap(settings, R.id.rlResetSecurityPwd);
        Fragment modify = screen("modify_security_pwd");
        type(modify, R.id.llOldPwd, "secret7");
        type(modify, R.id.llNewPwd, "secret9");
        type(modify, R.id.llReNewPwd, "secret0");
        tap(modify, R.id.btnConfirm);
        // The mismatched repeat is caught on the client and reported as RESULT_PASSWORD_NOT_MATCH.
        assertTrue(reported("securitycodeModifyByClient", UserEventReportManager.RESULT_PASSWORD_NOT_MATCH));
        type(modify, R.id.llReNewPwd, "secret9");
        tap(modify, R.id.btnConfirm);
        assertTrue(closed("modify_security_pwd"));

        tap(settings, R.id.switchSecurityPwd);
        Fragment close = screen("close_security_pwd");
        type(close, R.id.llSecurityPwd, "secret9");
        tap(close, R.id.btnConfirmBtn);
        assertTrue(settle(() -> !securityPwd.isChecked(), 3000));
        assertNull(user.securityPwd);

        // set again through the switch, then closed by the code sent to the email
        tap(settings, R.id.switchSecurityPwd);
        Fragment set = screen("set_security_pwd");
        type(set, R.id.llNewPwd, "secret5");
        type(set, R.id.llReNewPwd, "secret5");
        tap(set, R.id.btnConfirm);
        assertTrue(settle(securityPwd::isChecked, 3000));
        tap(settings, R.id.switchSecurityPwd);
        // The close screen offers closing by email; the code sent for close_security_pwd turns the
        // switch off and clears the server's securityPwd.
        tap(screen("close_security_pwd"), R.id.tvCloseSecurityPwdByEmail);
        Fragment byEmail = screen("close_security_pwd_by_email");
        type(byEmail, R.id.llEmailVerifyCode, code("close_security_pwd"));
        tap(byEmail, R.id.btnConfirm);
        assertTrue(settle(() -> !securityPwd.isChecked(), 3000));
        assertNull(user.securityPwd);
    }
}
