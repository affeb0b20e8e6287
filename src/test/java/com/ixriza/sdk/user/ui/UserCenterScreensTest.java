package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AbsEmailUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.LoginTypeMananger;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.widget.EmailInputView;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import example.ExampleGameActivity;
import standin.EmailEndpoints;
import standin.StandInServer;

/** The user-center screens, each opened from the game by its bridge call. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {
    private ExampleGameActivity activity;
    private StandInServer server;
    private String email;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        server = TestHost.server();
        email = "s" + System.nanoTime() + "@example.com";
        // the game's listener, then a new guest of its own for each test
        AccountManager.getInstance().saveV3LoginBusinessError(false);
        UnityPlayer.messages.clear();
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_login", "{}");
        settle(() -> !UnityPlayer.messages.isEmpty(), 3000);
        LoginManager.getInstance().loginWithChannel(activity, "test", email);
        settle(() -> UnityPlayer.messages.size() > 1, 3000);
    }

    private Fragment screen(String tag) {
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends View> T view(Fragment screen, int id) {
        return screen.requireView().findViewById(id);
    }

    private String code(String purpose) {
        settle(() -> EmailEndpoints.code(email, purpose) != null, 3000);
        return EmailEndpoints.code(email, purpose);
    }

    private AccountInfo account() {
        return AccountManager.getInstance().getLoginedAccount();
    }

    /** The guest binds the email through EmailManager, as a player did before. */
    private void bindEmail() {
        AbsEmailUserInstance emailManager = (AbsEmailUserInstance) UserInstanceManager.getInstance().getUserInstance("email");
        emailManager.sendVerifyCodeToEmailV5(activity, email, "passport_bind", new UserApiActionCallback());
        emailManager.bindWithEmail(activity, email, "secret1", code("passport_bind"), new UserApiActionCallback());
        assertTrue(settle(() -> account().hasBoundEmail() && SecurityPwdManager.getInstance().isSecurityPwdEnable(), 3000));
    }

    private boolean reported(String event, int result) {
        return server.reports.stream().anyMatch(report -> event.equals(report.get("event"))
                && result == ((Number) ((Map<?, ?>) report.get("attributes")).get("result")).intValue());
    }

    @Test
    public void bindViewShowsTheBindingsAndBindsAnEmailInTwoSteps() {
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_showBindAccountView", "{}");
        Fragment bind = screen("bind");
        assertEquals(View.VISIBLE, view(bind, R.id.tvBindHint).getVisibility());
        TextView emailRow = view(bind, R.id.tvEmail);
        assertEquals(activity.getString(R.string.sdk_status_unbound_info), emailRow.getText().toString());
        assertEquals(LoginTypeMananger.INSTANCE.hasThirdPartyIntegrated(), view(bind, R.id.rvThirdLand).getVisibility() == View.VISIBLE);

        view(bind, R.id.llEmail).performClick();
        Fragment stepOne = screen("bind_email_1");
        ((EmailInputView) view(stepOne, R.id.llEmail)).setEmail(email);
        view(stepOne, R.id.btnNext).performClick();
        Fragment stepTwo = screen("bind_email_2");
        ((EmailVerifyCodeView) view(stepTwo, R.id.llEmailVerifyCode)).getEditText().setText(code("passport_bind"));
        ((EmailPasswordView) view(stepTwo, R.id.llEmailPwd)).setPassword("secret1");
        view(stepTwo, R.id.btnBind).performClick();
        assertTrue(settle(() -> email.equals(emailRow.getText().toString()), 3000));
        assertTrue(account().hasBoundEmail());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("bind_email_2"));
    }

    @Test
    public void startNewGameRegistersAnEmailInTwoSteps() {
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_showStartNewGameView", "{}");
        Fragment stepOne = screen("register_step_one");
        ((EmailInputView) view(stepOne, R.id.llEmail)).setEmail(email);
        view(stepOne, R.id.btnNext).performClick();
        Fragment stepTwo = screen("register_step_two");
        assertEquals(email, ((TextView) view(stepTwo, R.id.tvEmail)).getText().toString());
        ((EmailVerifyCodeView) view(stepTwo, R.id.llEmailVerifyCode)).getEditText().setText(code("passport_bind"));
        ((EmailPasswordView) view(stepTwo, R.id.llEmailPwd)).setPassword("secret1");
        view(stepTwo, R.id.btnBind).performClick();
        assertTrue(settle(() -> email.equals(account().getName()), 3000));
        assertTrue(account().isNormalUser());
    }

    @Test
    public void switchAccountViewChecksTheEmailAndPasswordBeforeAnyRequest() {
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_showSwitchAccountView", "{}");
        Fragment login = screen("login");
        assertEquals(View.VISIBLE, view(login, R.id.llEmailArea).getVisibility());
        server.calls.clear();
        String[][] attempts = {{" ", "secret1", "uc_check_email_blank"}, {email, "123", "uc_check_password_length"}};
        for (String[] attempt : attempts) {
            ((EmailInputView) view(login, R.id.llEmailName)).setEmail(attempt[0]);
            ((EmailPasswordView) view(login, R.id.llEmailPwd)).setPassword(attempt[1]);
            view(login, R.id.btnSignIn).performClick();
            // a guest confirms leaving its data first
            Fragment tip = screen("UCCommonTipDialog");
            view(tip, R.id.btnConfirm).performClick();
            settle(() -> false, 100);
            int message = activity.getResources().getIdentifier(attempt[2], "string", activity.getPackageName());
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(server.calls.contains("/user/login"));
    }

    @Test
    public void userCenterShowsTheAccountAndItsSettingsSetTheSecurityPassword() {
        bindEmail();
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_showUserCenter", "{}");
        Fragment center = screen("usercenter");
        assertEquals(View.GONE, view(center, R.id.tvBindHint).getVisibility());
        assertEquals(email, ((TextView) view(center, R.id.tvEmail)).getText().toString());
        assertEquals(LoginTypeMananger.INSTANCE.hasThirdPartyIntegrated(), view(center, R.id.rvThird).getVisibility() == View.VISIBLE);

        view(center, R.id.ivRight).performClick();
        Fragment settings = screen("account_setting");
        Switch securityPwd = view(settings, R.id.switchSecurityPwd);
        assertFalse(securityPwd.isChecked());
        securityPwd.performClick();
        Fragment set = screen("set_security_pwd");
        ((EmailPasswordView) view(set, R.id.llNewPwd)).setPassword("secret7");
        ((EmailPasswordView) view(set, R.id.llReNewPwd)).setPassword("secret8");
        view(set, R.id.btnConfirm).performClick();
        assertTrue(settle(() -> reported("securitycodeSetByClient", 2), 3000));
        assertFalse(server.calls.contains("/security/set"));
        ((EmailPasswordView) view(set, R.id.llReNewPwd)).setPassword("secret7");
        view(set, R.id.btnConfirm).performClick();
        assertTrue(settle(securityPwd::isChecked, 3000));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("set_security_pwd"));
    }

    @Test
    @Config(qualifiers = "land")
    public void userCenterLeftListOpensItsPages() {
        bindEmail();
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_showUserCenter", "{}");
        Fragment center = screen("usercenter");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView drawer = view(center, R.id.rvDrawer);
        assertEquals(3, drawer.getChildCount());
        Class<?>[] pages = {BindFragment.class, SubLoginFragment.class, AccountSettingFragment.class};
        for (int item : new int[]{1, 2, 0}) {
            drawer.getChildAt(item).performClick();
            settle(() -> false, 100);
            assertEquals(pages[item], center.getChildFragmentManager().findFragmentById(R.id.flContainer).getClass());
        }
    }

    @Test
    public void afterABusinessErrorLoginShowsTheDialogThatSwallowsBackAndTakesTheSavedSession() {
        bindEmail();
        AccountManager.getInstance().reset();
        AccountManager.getInstance().saveV3LoginBusinessError(true);
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_login", "{}");
        Fragment dialog = screen("login_dialog");
        assertEquals(View.VISIBLE, view(dialog, R.id.llEmailArea).getVisibility());
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle(() -> false, 100);
        assertTrue(dialog.isAdded());

        // the player picks the last email: its saved session stands in for the password
        server.calls.clear();
        ((EmailInputView) view(dialog, R.id.llEmailName)).selectedLastLoginUserInfo();
        view(dialog, R.id.btnSignIn).performClick();
        assertTrue(settle(() -> account() != null && email.equals(account().getName()), 3000));
        assertTrue(server.calls.contains("/user/getInfo"));
        assertFalse(server.calls.contains("/user/login"));
        assertNull(screen("login_dialog"));
    }
}
