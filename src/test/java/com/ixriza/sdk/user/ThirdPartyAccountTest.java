/*
 * Runs Facebook, Google and Twitter login and bind through each platform's
 * AbsThirdPartyUserInstance, answers the sign-in with ThirdPartyExample, and checks what Unity,
 * the server's account store and Play Games record. Before each test the game is started, Play
 * Services is installed, the device gets an id unique to the run, and that device's user is logged
 * in. bridge and unity clear UnityPlayer.messages around each step, so each step reads only its
 * own messages. The Google login and bind listeners are set back to null after each test.
 */
package com.ixriza.sdk.user;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.google.android.gms.games.GamesClient;
import com.google.gson.Gson;
import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.twitter.UserTwitterModuleService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import example.ExampleGameActivity;
import example.ThirdPartyExample;
import standin.StandInServer;

/** Facebook, Google Play Games and Twitter login and bind, and the Google extras, as the game reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAccountTest {
    private static final String[] PLATFORMS = {"facebook", "google", "twitter"};
    /** Makes this test's players and device its own: the server's users outlive a test. */
    private final String run = Long.toHexString(System.nanoTime());
    private ExampleGameActivity activity;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        server = TestHost.server();
        ThirdPartyExample.installPlayServices();
        // Each run gets its own device id, so the device login that follows is this run's own
        // guest user.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + run);
        deviceLogin();
    }

    @After
    public void dropGoogleListeners() {
        IxriZaAccount.setOnGoogleBindListener(null);
        IxriZaAccount.setOnGoogleLoginListener(null);
    }

    /** u3d_login: the game's listener, and the device's user logged in. */
    private void deviceLogin() throws Exception {
        bridge("u3d_login", "{}");
        unity(1);
    }

    private Object bridge(String method, String json) {
        // Clearing before the call means unity() reads only messages this call caused.
        UnityPlayer.messages.clear();
        return OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", method, json);
    }

    /** The first count messages Unity gets from now on, each {"code", "data"}. */
    private List<JSONObject> unity(int count) throws Exception {
        // Waits up to 3000 ms for count messages, then returns all that arrived by then, fewer if
        // the wait ran out, and clears the list.
        settle(() -> UnityPlayer.messages.size() >= count, 3000);
        List<JSONObject> got = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            got.add(new JSONObject(message.substring(message.indexOf(' ') + 1)));
        }
        UnityPlayer.messages.clear();
        return got;
    }

    private static AbsThirdPartyUserInstance platform(String name) {
        return (AbsThirdPartyUserInstance) UserInstanceManager.getInstance().getUserInstance(name);
    }

    /** Logs in as player; the game reloads (the last message) with the player's account. */
    private List<JSONObject> login(String name, String player, int messages) throws Exception {
        UnityPlayer.messages.clear();
        platform(name).login(activity, new UserApiActionCallback());
        // The sign-in is answered after the login has started, as the given player.
        ThirdPartyExample.answerSignIn(player);
        List<JSONObject> got = unity(messages);
        // Action 2 in the last message's data marks the reload with the player's account.
        assertEquals(2, got.get(got.size() - 1).getJSONObject("data").getInt("action"));
        return got;
    }

    private List<JSONObject> bind(String name, String player, int messages) throws Exception {
        UnityPlayer.messages.clear();
        platform(name).bind(activity, AccountManager.getInstance().getUserId(), true, new UserApiActionCallback());
        ThirdPartyExample.answerSignIn(player);
        return unity(messages);
    }

    @Test
    public void loginMakesThePlayersUserOnceAndLogsIntoItAgain() throws Exception {
        // With the Google login listener registered, Google's first login sends an extra 203
        // message ahead of the reload, so two messages are read there; the second login reads one.
        bridge("u3d_registerGoogleLoginListener", "{}");
        for (String name : PLATFORMS) {
            String player = name + "-" + run;
            List<JSONObject> first = login(name, player, name.equals("google") ? 2 : 1);
            String userId = AccountManager.getInstance().getUserId();
            // The first login creates a user whose binding for this platform is the player.
            assertEquals(player, server.accounts.users.get(userId).bindings.get(name));
            int users = server.accounts.users.size();
            // Logging in again as the same player keeps the same user and creates no new one.
            login(name, player, 1);
            assertEquals(userId, AccountManager.getInstance().getUserId());
            assertEquals(users, server.accounts.users.size());
            // the reloaded game's login is the player's user from now on
            bridge("u3d_login", "{}");
            List<JSONObject> again = unity(name.equals("google") ? 2 : 1);
            JSONObject relogin = again.get(again.size() - 1).getJSONObject("data");
            // This login gives action 0, not the reload's 2, with the player's user id in its
            // nested data.
            assertEquals(0, relogin.getInt("action"));
            assertEquals(userId, relogin.getJSONObject("data").getString("userId"));
            if (name.equals("google")) {
                assertEquals(203, first.get(0).getInt("code"));
            }
        }
    }

    @Test
    public void bindReportsThePlatformAndTheBindStatusShowsIt() throws Exception {
        String userId = AccountManager.getInstance().getUserId();
        bridge("u3d_registerGoogleBindListener", "{}");
        int[] bound = {IxriZaAccountPlatform.FACEBOOK, IxriZaAccountPlatform.GOOGLE, IxriZaAccountPlatform.TWITTER};
        for (int i = 0; i < PLATFORMS.length; i++) {
            // Google, at index 1, sends a 204 with isSuccess true before the bind result, so two
            // messages are read for it.
            List<JSONObject> got = bind(PLATFORMS[i], PLATFORMS[i] + "-" + run, i == 1 ? 2 : 1);
            JSONObject last = got.get(got.size() - 1).getJSONObject("data");
            // Action 1 marks a bind, and its platform number matches the IxriZaAccountPlatform
            // constant.
            assertEquals(1, last.getInt("action"));
            assertEquals(bound[i], last.getJSONObject("data").getInt("platform"));
            if (i == 1) {
                assertEquals(204, got.get(0).getInt("code"));
                assertTrue(got.get(0).getJSONObject("data").getBoolean("isSuccess"));
            }
        }
        assertEquals(true, bridge("u3d_getAccountBindStatus", "{\"platform\":1}"));
        assertEquals(true, bridge("u3d_getAccountBindStatus", "{\"platform\":2}"));
        assertTrue(AccountManager.getInstance().getLoginedAccount().hasBoundTo("twitter"));
        // All three bindings end up on the one user.
        assertEquals(3, server.accounts.users.get(userId).bindings.size());
    }

    @Test
    public void aPlayerOfAnotherUserIsRefusedAndTheBindFails() throws Exception {
        String player = "google-" + run;
        login("google", player, 1);
        String owner = AccountManager.getInstance().getUserId();
        // another device, whose guest binds the player the owner has
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other-" + run);
        deviceLogin();
        bridge("u3d_registerGoogleBindListener", "{}");
        // Reports are cleared so that the server auth report found below belongs to this bind.
        server.reports.clear();
        List<JSONObject> got = bind("google", player, 1);
        settle(() -> server.reports.stream().anyMatch(r -> "accountGoogleServerAuth".equals(r.get("event"))), 3000);
        assertEquals(1, got.size());
        assertEquals(204, got.get(0).getInt("code"));
        // Binding a player that another user owns fails with a single 204 message with isSuccess
        // false, and shows a toast.
        assertFalse(got.get(0).getJSONObject("data").getBoolean("isSuccess"));
        assertEquals("This google account is bound to another user", ShadowToast.getTextOfLatestToast());
        assertTrue(server.reports.stream().anyMatch(r -> "accountGoogleServerAuth".equals(r.get("event"))));
        // The player stays bound to the first user.
        assertEquals(owner, server.accounts.users.values().stream()
                .filter(u -> player.equals(u.bindings.get("google"))).findFirst().get().userId);
    }

    @Test
    public void achievementsOfTheGooglePlayerReachPlayGames() throws Exception {
        String player = "google-" + run;
        login("google", player, 1);
        bridge("u3d_unlockGoogleAchievement", "{\"achievement\":\"first_raid\"}");
        bridge("u3d_incrementGoogleAchievement", "{\"achievement\":\"raids_won\",\"step\":3}");
        // Increments add up: 3 and then 2 give 5 steps of raids_won for this player.
        bridge("u3d_incrementGoogleAchievement", "{\"achievement\":\"raids_won\",\"step\":2}");
        assertTrue(GamesClient.unlocked.get(player).contains("first_raid"));
        assertEquals(5, (int) GamesClient.steps.get(player).get("raids_won"));
        assertEquals(true, bridge("u3d_isGoogleAchievementUnlockable", "{}"));
        bridge("u3d_viewGoogleAchievementInfo", "{}");
        // Viewing achievements starts the Play Games achievements activity.
        assertEquals(GamesClient.ACHIEVEMENTS_ACTION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsWithoutTheTwitterNodeFailTheTwitterModule() {
        // Settings with only an appId and no twitter node.
        SDKConfig settings = new Gson().fromJson("{\"appId\":\"example-game\"}", SDKConfig.class);
        server.reports.clear();
        try {
            // initModule throws IllegalArgumentException, and a TwitterConfigError report still
            // reaches the server.
            new UserTwitterModuleService().initModule(activity, settings);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(settle(() -> server.reports.stream().anyMatch(r -> "TwitterConfigError".equals(r.get("event"))), 3000));
        }
    }
}
