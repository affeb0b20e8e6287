package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.widget.EmailInputView;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import example.ThirdPartyExample;

/** The user-center screens, each opened from the game by its bridge call. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest extends ScreenTestBase {

    @Test
    public void bindViewShowsTheBindingsAndBindsAnEmailInTwoSteps() throws Exception {
        bridge("u3d_showBindAccountView", "{}");
        Fragment bind = screen("bind");
        // A guest without bindings sees the bind hint, and the email row reads unbound.
        assertEquals(View.VISIBLE, view(bind, R.id.tvBindHint).getVisibility());
        TextView emailRow = view(bind, R.id.tvEmail);
        assertEquals(activity.getString(R.string.sdk_status_unbound_info), emailRow.getText().toString());
        // The third-party list is visible exactly when third-party sign-in is integrated, and
        // hidden otherwise.
        assertEquals(LoginTypeMananger.INSTANCE.hasThirdPartyIntegrated(), view(bind, R.id.rvThirdLand).getVisibility() == View.VISIBLE);

        tap(bind, R.id.llEmail);
        Fragment stepOne = screen("bind_email_1");
        type(stepOne, R.id.llEmail, email);
        tap(stepOne, R.id.btnNext);
        Fragment stepTwo = screen("bind_email_2");
        type(stepTwo, R.id.llEmailVerifyCode, code("passport_bind"));
        type(stepTwo, R.id.llEmailPwd, "secret1");
        tap(stepTwo, R.id.btnBind);
        // The bind view updates this row in place, so the row read before binding is watched for
        // the address.
        assertTrue(settle(() -> email.equals(emailRow.getText().toString()), 3000));
        assertTrue(account().hasBoundEmail());
        assertTrue(closed("bind_email_2"));
        // Unity gets an action-1 event whose platform is email.
        assertEquals(IxriZaAccountPlatform.EMAIL, game(1).getInt("platform"));
    }

    @Test
    public void aThirdPartyRowOfTheBindViewBindsThroughItsSignIn() throws Exception {
        bridge("u3d_showBindAccountView", "{}");
        RecyclerView rows = view(screen("bind"), R.id.rvThirdLand);
        // Waits up to 3 seconds for three third-party rows to be laid out.
        settle(() -> rows.getChildCount() == 3, 3000);
        // the Facebook row; the player signs in on the screen it starts
        rows.getChildAt(0).performClick();
        ThirdPartyExample.answerSignIn("fb-" + email);
        assertEquals(IxriZaAccountPlatform.FACEBOOK, game(1).getInt("platform"));
        // The expected text is the string resource with %s replaced by that id.
        String bound = activity.getString(R.string.sdk_uc_bound_btn_text).replace("%s", "fb-" + email);
        assertTrue(settle(() -> bound.equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString()), 3000));
        // A bound row is disabled.
        assertFalse(rows.getChildAt(0).isEnabled());
    }

    @Test
    public void startNewGameRegistersAnEmailInTwoStepsAndTheGameReloadsAsIt() throws Exception {
        bridge("u3d_showStartNewGameView", "{}");
        Fragment stepOne = screen("register_step_one");
        type(stepOne, R.id.llEmail, email);
        tap(stepOne, R.id.btnNext);
        Fragment stepTwo = screen("register_step_two");
        assertEquals(email, ((TextView) view(stepTwo, R.id.tvEmail)).getText().toString());
        String code = code("passport_bind");
        // A wrong code is 000000, or 000001 when the real code happens to be 000000, so the first
        // attempt must fail.
        type(stepTwo, R.id.llEmailVerifyCode, code.equals("000000") ? "000001" : "000000");
        type(stepTwo, R.id.llEmailPwd, "secret1");
        tap(stepTwo, R.id.btnBind);
        assertTrue(toasted("The verification code is wrong"));
        type(stepTwo, R.id.llEmailVerifyCode, code);
        tap(stepTwo, R.id.btnBind);
        // Waits for the reload event; after it, the account is the new email and a normal user.
        game(2);
        assertTrue(toasted(activity.getString(R.string.sdk_registration_completed_message)));
        assertEquals(email, account().getName());
        assertTrue(account().isNormalUser());
        assertTrue(closed("register_step_two"));
        // the reloaded game logs in as the new account
        bridge("u3d_login", "{}");
        assertEquals(account().getUserId(), game(0).getString("userId"));
    }

    @Test
    public void switchAccountViewChecksTheEmailAndPasswordBeforeAnyRequest() {
        bridge("u3d_showSwitchAccountView", "{}");
        Fragment login = screen("login");
        assertEquals(View.VISIBLE, view(login, R.id.llEmailArea).getVisibility());
        // Earlier calls are dropped, so the last assertion sees only this screen's requests.
        server.calls.clear();
        // Each row holds an email, a password and the name of the expected toast string: a blank
        // email (a single space), then a three-character password.
        String[][] attempts = {{" ", "secret1", "uc_check_email_blank"}, {email, "123", "uc_check_password_length"}};
        for (String[] attempt : attempts) {
            type(login, R.id.llEmailName, attempt[0]);
            type(login, R.id.llEmailPwd, attempt[1]);
            tap(login, R.id.btnSignIn);
            // a guest confirms leaving its data first
            confirm("UCCommonTipDialog");
            // The toast text is looked up by resource name at run time.
            int message = activity.getResources().getIdentifier(attempt[2], "string", activity.getPackageName());
            assertTrue(toasted(activity.getString(message)));
        }
        // Neither bad input reached the login endpoint.
        assertFalse(server.calls.contains("/user/login"));
    }

    @Test
    public void userCenterShowsTheAccountAndItsSettingsSetTheSecurityPassword() {
        bindEmail();
        bridge("u3d_showUserCenter", "{}");
        Fragment center = screen("usercenter");
        // With the email bound, the bind hint is hidden and the email row shows the address.
        assertEquals(View.GONE, view(center, R.id.tvBindHint).getVisibility());
        assertEquals(email, ((TextView) view(center, R.id.tvEmail)).getText().toString());
        assertEquals(LoginTypeMananger.INSTANCE.hasThirdPartyIntegrated(), view(center, R.id.rvThird).getVisibility() == View.VISIBLE);

        tap(center, R.id.ivRight);
        Fragment settings = screen("account_setting");
        Switch securityPwd = view(settings, R.id.switchSecurityPwd);
        // The switch starts off because no security password has been set yet.
        assertFalse(securityPwd.isChecked());
        tap(settings, R.id.switchSecurityPwd);
        Fragment set = screen("set_security_pwd");
        type(set, R.id.llNewPwd, "secret7");
        type(set, R.id.llReNewPwd, "secret8");
        tap(set, R.id.btnConfirm);
        // Mismatched entries are reported as securitycodeSetByClient with the not-match result,
        // and no set request is sent.
        assertTrue(reported("securitycodeSetByClient", UserEventReportManager.RESULT_PASSWORD_NOT_MATCH));
        assertFalse(server.calls.contains("/security/set"));
        type(set, R.id.llReNewPwd, "secret7");
        tap(set, R.id.btnConfirm);
        // Matching entries turn the switch on after the request, and the set screen closes.
        assertTrue(settle(securityPwd::isChecked, 3000));
        assertTrue(closed("set_security_pwd"));
    }

    @Test
    @Config(qualifiers = "land")
    public void userCenterLeftListOpensItsPages() {
        bindEmail();
        bridge("u3d_showUserCenter", "{}");
        Fragment center = screen("usercenter");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView drawer = view(center, R.id.rvDrawer);
        // The 100 ms idle lets the list lay out its three items.
        assertEquals(3, drawer.getChildCount());
        Class<?>[] pages = {BindFragment.class, SubLoginFragment.class, AccountSettingFragment.class};
        // Items are clicked in the order 1, 2, 0, so each click changes the page; item i must show
        // pages[i].
        for (int item : new int[]{1, 2, 0}) {
            drawer.getChildAt(item).performClick();
            // A condition that is never true makes settle simply wait 100 ms for the page switch.
            settle(() -> false, 100);
            assertEquals(pages[item], center.getChildFragmentManager().findFragmentById(R.id.flContainer).getClass());
        }
    }

    @Test
    public void afterABusinessErrorLoginShowsTheDialogThatSwallowsBackAndTakesTheSavedSession() {
        bindEmail();
        AccountManager.getInstance().reset();
        // With the session dropped and the business-error flag saved, the bridge login shows the
        // login dialog.
        AccountManager.getInstance().saveV3LoginBusinessError(true);
        bridge("u3d_login", "{}");
        Fragment dialog = screen("login_dialog");
        assertEquals(View.VISIBLE, view(dialog, R.id.llEmailArea).getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(() -> false, 100);
        // Back is swallowed: 100 ms later the dialog is still added.
        assertTrue(dialog.isAdded());

        // the player picks the last email: its saved session stands in for the password
        server.calls.clear();
        ((EmailInputView) view(dialog, R.id.llEmailName)).selectedLastLoginUserInfo();
        // Picking the last user fills the password with the default placeholder string.
        assertEquals(activity.getString(R.string.uc_default_password), ((EmailPasswordView) view(dialog, R.id.llEmailPwd)).getPassword());
        tap(dialog, R.id.btnSignIn);
        assertTrue(settle(() -> account() != null && email.equals(account().getName()), 3000));
        assertTrue(server.calls.contains("/user/getInfo"));
        // Sign-in reuses the saved session: user info is fetched and no login request is made.
        assertFalse(server.calls.contains("/user/login"));
        assertTrue(closed("login_dialog"));
    }
}
