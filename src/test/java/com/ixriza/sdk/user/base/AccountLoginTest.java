/*
 * Drives account login the way the game does, through the bridge's u3d_login call and
 * LoginManager, against a StandInServer whose user records the tests ban, expire or edit. Each
 * test starts the game anew. login clears the captured Unity messages and calls the bridge, and
 * unityMessage waits up to three seconds for the first message and returns its data object. user
 * maps that data's userId back to the server's record, so each assertion compares what Unity was
 * told with what the server holds. A test that changes a server user undoes the change in a
 * finally block.
 */
package com.ixriza.sdk.user.base;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleGameActivity;
import standin.Accounts;
import standin.StandInServer;

/** Device and channel login, the session check and sync, as the game reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private ExampleGameActivity activity;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        server = TestHost.server();
    }

    /**
     * After each test, including the two that call StandInServer.stop(), TestHost.server() is
     * called once more and its result dropped.
     */
    @After
    public void restartServer() throws Exception {
        TestHost.server();
    }

    /** u3d_login, then the first account message Unity gets (null for none). */
    private JSONObject login() throws Exception {
        // Clearing first makes index 0 this login's reply rather than a message left by an earlier
        // call.
        UnityPlayer.messages.clear();
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_login", "{}");
        return unityMessage();
    }

    private JSONObject unityMessage() throws Exception {
        // settle returns once a message arrives or 3000 ms pass; on timeout the list is still
        // empty and null comes back, which the business error and offline tests assert.
        settle(() -> !UnityPlayer.messages.isEmpty(), 3000);
        if (UnityPlayer.messages.isEmpty()) {
            return null;
        }
        String message = UnityPlayer.messages.get(0);
        // The JSON starts after the first space; with no space indexOf gives -1, so the +1 makes
        // it 0 and the whole message is parsed.
        return new JSONObject(message.substring(message.indexOf(' ') + 1)).getJSONObject("data");
    }

    private Accounts.User user(JSONObject loginMessage) throws Exception {
        // Account messages nest data twice: unityMessage has already removed one level, and userId
        // sits in a second data object below it.
        return server.accounts.users.get(loginMessage.getJSONObject("data").getString("userId"));
    }

    private DialogFragment hintDialog() {
        // The condition is never true, so settle simply lets 100 ms pass for the dialog to be
        // shown before it is looked up by tag; null means no dialog.
        settle(() -> false, 100);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UCCommonHintDialog");
    }

    @Test
    public void deviceLoginGivesTheDevicesUserAndANewDeviceANewGuest() throws Exception {
        JSONObject first = login();
        // Action 0 is the successful login; the server user's originalId must equal the deviceId
        // Unity got, and its session the authId.
        assertEquals(0, first.getInt("action"));
        Accounts.User user = user(first);
        assertEquals(user.originalId, first.getJSONObject("data").getString("deviceId"));
        assertEquals(user.session, first.getJSONObject("data").getString("authId"));
        assertEquals(user.userId, user(login()).userId);

        // Robolectric lets the test write ANDROID_ID, so the next login comes from what the SDK
        // sees as a new device and must get a different user.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        assertNotEquals(user.userId, user(login()).userId);
    }

    @Test
    public void businessErrorShowsTheHintAndTheNextLoginSkipsAutoLogin() throws Exception {
        Accounts.User user = user(login());
        user.banned = true;
        try {
            // A banned user gets no account message within the three seconds; the hint dialog and
            // the saved business error flag stand in its place.
            assertEquals(null, login());
            assertNotNull(hintDialog());
            assertTrue(AccountManager.getInstance().getV3LoginBusinessError());
            server.calls.clear();
            login();
            // With the flag saved, the next login must not reach /user/autoLogin.
            assertFalse(server.calls.contains("/user/autoLogin"));
        } finally {
            user.banned = false;
        }
    }

    @Test
    public void offlineLoginUsesTheCachedSessionElseShowsTheHint() throws Exception {
        String userId = user(login()).userId;
        // clear() still leaves the session cached, so with the server stopped the login succeeds
        // offline as the same user; after reset() nothing is cached and the login fails with the
        // hint.
        AccountManager.getInstance().clear();
        StandInServer.stop();
        JSONObject cached = login();
        assertEquals(0, cached.getInt("action"));
        assertEquals(userId, cached.getJSONObject("data").getString("userId"));

        AccountManager.getInstance().reset();
        assertEquals(null, login());
        assertNotNull(hintDialog());
        assertTrue(AccountManager.getInstance().getV3LoginBusinessError());
    }

    @Test
    public void channelLoginKeepsItsUserAndFailsOfflineForAnotherChannelUser() throws Exception {
        login();
        UnityPlayer.messages.clear();
        // A first device login happens before the channel login; the channel user's id is then
        // taken from the first message Unity gets.
        LoginManager.getInstance().loginWithChannel(activity, "huawei", "player-1");
        String userId = unityMessage().getJSONObject("data").getString("userId");
        StandInServer.stop();
        UnityPlayer.messages.clear();
        // With the server stopped, the same channel user logs in again as the same user, while a
        // different channel user gets action 4.
        LoginManager.getInstance().loginWithChannel(activity, "huawei", "player-1");
        assertEquals(userId, unityMessage().getJSONObject("data").getString("userId"));
        UnityPlayer.messages.clear();
        LoginManager.getInstance().loginWithChannel(activity, "huawei", "player-2");
        assertEquals(4, unityMessage().getInt("action"));
    }

    @Test
    public void bindStatusComesFromTheAccountAndSyncRefreshesIt() throws Exception {
        Accounts.User user = user(login());
        // callNative hands back a Boolean here; the fresh device user has no email, so it is not
        // bound.
        assertEquals(false, OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_isAccountBind", "{}"));
        user.email = "player@example.com";
        try {
            // A one-element array lets the anonymous callback set a flag the effectively-final
            // rule would otherwise block.
            boolean[] synced = {false};
            LoginManager.getInstance().sync(user.userId, new UserApiActionCallback() {
                @Override
                public void onSuccess() {
                    synced[0] = true;
                }
            });
            assertTrue(settle(() -> synced[0], 3000));
            // After sync pulls the email the server record now has, platform 0 reports bound and
            // platform 1 does not.
            assertEquals(true, OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_getAccountBindStatus", "{\"platform\":0}"));
            assertEquals(false, OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_getAccountBindStatus", "{\"platform\":1}"));
            assertEquals(true, OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_isAccountBind", "{}"));
        } finally {
            user.email = "";
        }
    }

    @Test
    public void expiredSessionShowsTheDialogWhoseButtonReloadsTheGame() throws Exception {
        Accounts.User user = user(login());
        server.accounts.expire(user);
        UnityPlayer.messages.clear();
        // The session passed is the one just expired on the server, so the check fails and the
        // hint dialog is shown.
        LoginManager.getInstance().verifySessionId(activity, "", user.userId, user.session, false, false, null);
        DialogFragment dialog = hintDialog();
        assertNotNull(dialog);
        // Nothing reaches the game until the player taps the dialog's confirm button, which sends
        // action 2.
        assertTrue(UnityPlayer.messages.isEmpty());
        ((Button) dialog.requireView().findViewById(R.id.btnConfirm)).performClick();
        assertEquals(2, unityMessage().getInt("action"));
    }
}
