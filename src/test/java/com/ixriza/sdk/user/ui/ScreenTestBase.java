package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AbsEmailUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.widget.EmailInputView;
import com.ixriza.sdk.user.base.widget.EmailPasswordView;
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import example.ExampleGameActivity;
import standin.EmailEndpoints;
import standin.StandInServer;

/**
 * What the screen tests share: the game with the account bridge's listener and a new guest of its
 * own, and the player's side of the screens (find a screen, type, tap, read the toast).
 */
public abstract class ScreenTestBase {
    protected ExampleGameActivity activity;
    protected StandInServer server;
    protected String email;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        server = TestHost.server();
        email = "s" + System.nanoTime() + "@example.com";
        TestHost.loginAsNewUser(activity, email);
    }

    /** A call of the account bridge, as Unity makes it; what Unity got before is forgotten. */
    protected static void bridge(String method, String json) {
        UnityPlayer.messages.clear();
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", method, json);
    }

    /** The data of the first account event with this action Unity gets (since the last bridge call). */
    protected static JSONObject game(int action) throws Exception {
        String marker = "\"action\":" + action;
        settle(() -> UnityPlayer.messages.stream().anyMatch(m -> m.contains(marker)), 3000);
        String message = UnityPlayer.messages.stream().filter(m -> m.contains(marker)).findFirst().orElseThrow();
        return new JSONObject(message.substring(message.indexOf(' ') + 1)).getJSONObject("data").getJSONObject("data");
    }

    /** The newest screen (or dialog) with the tag on the activity, once it is shown; null if none comes. */
    protected Fragment screen(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        settle(() -> shown(tag) != null, 3000);
        return shown(tag);
    }

    /** The screen with the tag is gone (it may still be kept on the back stack). */
    protected boolean closed(String tag) {
        return settle(() -> shown(tag) == null, 3000);
    }

    private Fragment shown(String tag) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return screen != null && screen.isAdded() ? screen : null;
    }

    protected static <T extends View> T view(Fragment screen, int id) {
        return screen.requireView().findViewById(id);
    }

    /** Types the text into the field (an EditText, or the input views that hold one). */
    protected static void type(Fragment screen, int id, String text) {
        View field = view(screen, id);
        EditText edit = field instanceof EmailInputView ? ((EmailInputView) field).getEditText()
                : field instanceof EmailPasswordView ? ((EmailPasswordView) field).getEditText()
                : field instanceof EmailVerifyCodeView ? ((EmailVerifyCodeView) field).getEditText()
                : (EditText) field;
        edit.setText(text);
    }

    /** Taps the view, which a player can only do while it is enabled. */
    protected static void tap(Fragment screen, int id) {
        View view = view(screen, id);
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the confirm button of the dialog with the tag. */
    protected void confirm(String dialog) {
        tap(screen(dialog), R.id.btnConfirm);
    }

    protected static boolean toasted(String text) {
        return settle(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    protected String code(String purpose) {
        settle(() -> EmailEndpoints.code(email, purpose) != null, 3000);
        return EmailEndpoints.code(email, purpose);
    }

    protected static AccountInfo account() {
        return AccountManager.getInstance().getLoginedAccount();
    }

    /** The guest binds the email (password secret1) through EmailManager, as a player did before. */
    protected void bindEmail() {
        AbsEmailUserInstance emailManager = (AbsEmailUserInstance) UserInstanceManager.getInstance().getUserInstance("email");
        emailManager.sendVerifyCodeToEmailV5(activity, email, "passport_bind", new UserApiActionCallback());
        emailManager.bindWithEmail(activity, email, "secret1", code("passport_bind"), new UserApiActionCallback());
        assertTrue(settle(() -> account().hasBoundEmail() && SecurityPwdManager.getInstance().isSecurityPwdEnable(), 3000));
    }

    protected boolean reported(String event, int result) {
        return settle(() -> server.reports.stream().anyMatch(report -> event.equals(report.get("event"))
                && result == ((Number) ((Map<?, ?>) report.get("attributes")).get("result")).intValue()), 3000);
    }
}
