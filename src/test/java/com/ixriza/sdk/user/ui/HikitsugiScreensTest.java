/*
 * One long test takes an account through the transfer screens, using the base class's bridge,
 * screen, type, tap and confirm helpers. It registers a transfer password, waits for the game
 * reload and checks that login returns the same user id. It then sets a new password and copies
 * the shown code. Next it clears the device id, the transfer data and the account, and redeems the
 * code, first with the old password and then with the new one. The hooks keep the device id and
 * the last login type from carrying over between tests.
 */
package com.ixriza.sdk.user.ui;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/** Hikitsugi through its screens: the manage view from the game, register, set password, transfer. */
@RunWith(RobolectricTestRunner.class)
public class HikitsugiScreensTest extends ScreenTestBase {

    @Before
    public void thisDevicesIdentifier() throws Exception {
        // the SDK device id is read from this test's preferences, not those of an earlier test
        Field identifier = IxriZaIdentifier.class.getDeclaredField("instance");
        identifier.setAccessible(true);
        // A null target is allowed for a static field, so this empties the singleton field and no
        // instance from an earlier test stays set.
        identifier.set(null, null);
    }

    @After
    public void passportLoginAgain() {
        // Saving an empty last login type keeps this test's transfer logins from being what a
        // later test starts from.
        LoginManager.getInstance().saveLastLoginType("");
    }

    private Fragment manageView(int openScenes) {
        // The JSON is built by concatenation; for example, openScenes 1 gives {"openScenes":1}.
        bridge("u3d_showHikitsugiManageView", "{\"openScenes\":" + openScenes + "}");
        return screen("hikitsugi_manage");
    }

    @Test
    public void registerSetThePasswordThenTheCodeMovesTheUserToAFreshDevice() throws Exception {
        Fragment manage = manageView(1);
        // Before registering, set password is hidden, and register must be enabled because tap
        // asserts it.
        assertEquals(View.GONE, view(manage, R.id.btnSetPwd).getVisibility());
        tap(manage, R.id.btnReg);
        Fragment register = screen("hikitsugi_register");
        type(register, R.id.llPwd, "Abcdefg1");
        type(register, R.id.llRePwd, "Abcdefg2");
        tap(register, R.id.btnConfirm);
        // A mismatch ends in a toast and the screen stays open, so the same fragment is typed into
        // again.
        assertTrue(toasted(activity.getString(R.string.uc_check_password_not_match)));
        type(register, R.id.llRePwd, "Abcdefg1");
        tap(register, R.id.btnConfirm);
        confirm("UCCommonTipDialog");
        assertTrue(toasted(activity.getString(R.string.sdk_uc_hikitsugi_reg_success_hint)));
        // the screen leaves the toast a second before the game reloads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for the account event with action 2, which comes after the success toast; only
        // then is the user id read.
        game(2);
        String userId = account().getUserId();
        bridge("u3d_login", "{}");
        assertEquals(userId, game(0).getString("userId"));

        manage = manageView(0);
        assertEquals(View.GONE, view(manage, R.id.btnReg).getVisibility());
        tap(manage, R.id.btnSetPwd);
        Fragment setPwd = screen("hikitsugi_set_pwd");
        TextView code = view(setPwd, R.id.tvCode);
        // The code arrives asynchronously; the test waits up to 3 seconds for any text.
        assertTrue(settle(() -> code.getText().length() > 0, 3000));
        code.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code copies it, so the clipboard's first item must equal the shown text.
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        type(setPwd, R.id.llPwd, "Newpass12");
        type(setPwd, R.id.llRePwd, "Newpass12");
        tap(setPwd, R.id.btnConfirm);
        confirm("UCCommonTipDialog");
        assertTrue(toasted(activity.getString(R.string.sdk_uc_hint_hikitsugi_password_success)));

        // a fresh install on another device: a new SDK device id, no Hikitsugi data, no account
        activity.getSharedPreferences("IxriZaIdentifier", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences(HikitsugiManager.SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        AccountManager.getInstance().reset();
        tap(manageView(1), R.id.btnInherit);
        Fragment login = screen("hikitsugi_login");
        type(login, R.id.etCode, code.getText().toString());
        type(login, R.id.llPwd, "Abcdefg1");
        tap(login, R.id.btnConfirm);
        confirm("UCCommonTipDialog");
        // Abcdefg1 was replaced by Newpass12, so this pair is refused and the server's message is
        // toasted.
        assertTrue(toasted("The transfer code or password is wrong"));
        type(login, R.id.llPwd, "Newpass12");
        tap(login, R.id.btnConfirm);
        confirm("UCCommonTipDialog");
        // A correct pair shows a tip dialog and then a hint dialog, and both are confirmed before
        // the reload event.
        confirm("UCCommonHintDialog");
        game(2);
        assertTrue(closed("hikitsugi_login"));
        bridge("u3d_login", "{}");
        // The fresh device logs in as the user registered on the first one.
        assertEquals(userId, game(0).getString("userId"));
    }
}
