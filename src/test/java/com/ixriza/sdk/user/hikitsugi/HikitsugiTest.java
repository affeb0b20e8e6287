/*
 * Tests the Hikitsugi login path: u3d_login with the Hikitsugi login type saved, and
 * HikitsugiManager's suspend calls run to completion from Java. start resets the SDK identifier
 * singleton and saves the Hikitsugi login type, and the @After hook clears that type again. The
 * run helper wraps a suspend call in runBlocking, and account unwraps a successful HttpResult.
 * Assertions check Unity's messages and server.calls, the paths the StandInServer received, to
 * show which endpoints a flow used.
 */
package com.ixriza.sdk.user.hikitsugi;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AbsEmailUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.http.HttpResult;
import com.ixriza.sdk.user.base.http.SdkHttpResultHandler;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleGameActivity;
import standin.Accounts;
import standin.EmailEndpoints;
import standin.StandInServer;

/**
 * Hikitsugi: the auto login (register, then the saved token), register with a password, the
 * transfer code and its password, the transfer to another device, and the failures the game gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HikitsugiTest {
    private ExampleGameActivity activity;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        server = TestHost.server();
        // the SDK device id is read from this test's preferences, not those of an earlier test
        Field identifier = IxriZaIdentifier.class.getDeclaredField("instance");
        // The static field "instance" is set to null through reflection, so the next use builds a
        // new identifier.
        identifier.setAccessible(true);
        identifier.set(null, null);
        // With this type saved, u3d_login takes the Hikitsugi path, calling the /inherit/
        // endpoints.
        LoginManager.getInstance().saveLastLoginType(LoginManager.SP_HIKITSUGI);
    }

    @After
    public void passportLoginAgain() {
        // An empty type leaves the next test's login off the Hikitsugi path.
        LoginManager.getInstance().saveLastLoginType("");
    }

    /** u3d_login, then the data of the first account message Unity gets. */
    private JSONObject login() throws Exception {
        UnityPlayer.messages.clear();
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_login", "{}");
        // With no empty check, a missing reply makes get(0) throw and fail the test rather than
        // return null.
        settle(() -> !UnityPlayer.messages.isEmpty(), 3000);
        String message = UnityPlayer.messages.get(0);
        return new JSONObject(message.substring(message.indexOf(' ') + 1)).getJSONObject("data");
    }

    /** Runs one of HikitsugiManager's suspend calls to its end. */
    @SuppressWarnings("unchecked")
    private static HttpResult<AccountInfo> run(Function1<Continuation<Object>, Object> call) throws Exception {
        // The lambda passes runBlocking's continuation to the suspend function; if it suspends,
        // runBlocking waits for the result, which is cast to HttpResult.
        return (HttpResult<AccountInfo>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> call.invoke((Continuation<Object>) continuation));
    }

    private static AccountInfo account(HttpResult<AccountInfo> result) {
        // An HttpResult.Error fails the cast with ClassCastException, failing the test.
        return ((HttpResult.Success<AccountInfo>) result).getData();
    }

    /** A fresh install on another device: a new SDK device id, no Hikitsugi data, no account. */
    private void anotherDevice() {
        // Clearing both preference files and the account gives a new device id and no Hikitsugi
        // data, so the user can only come back by code and password.
        activity.getSharedPreferences("IxriZaIdentifier", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences(HikitsugiManager.SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        AccountManager.getInstance().reset();
    }

    @Test
    public void autoLoginRegistersTheDeviceThenLogsInWithTheSavedToken() throws Exception {
        // The first login registers this device; the second must use /inherit/checkToken with the
        // saved token, not /inherit/reg, and give the same userId.
        JSONObject registered = login();
        assertEquals(0, registered.getInt("action"));
        server.calls.clear();
        JSONObject again = login();
        assertEquals(0, again.getInt("action"));
        assertEquals(registered.getJSONObject("data").getString("userId"), again.getJSONObject("data").getString("userId"));
        assertTrue(server.calls.contains("/inherit/checkToken"));
        assertFalse(server.calls.contains("/inherit/reg"));
    }

    @Test
    public void registeredCodeWithItsNewPasswordMovesTheUserToAnotherDevice() throws Exception {
        AccountInfo registered = account(run(c -> HikitsugiManager.INSTANCE.manuallyRegister("Abcdefg1", c)));
        // Registering with a password yields a transfer code; setPassword then replaces that
        // password.
        String code = registered.getInheritcode();
        assertFalse(code.isEmpty());
        assertTrue(run(c -> HikitsugiManager.INSTANCE.setPassword(code, "Newpass12", c)) instanceof HttpResult.Success);

        anotherDevice();
        // On the new device the replaced password is refused with BUSINESS_INHERIT_PASSWORD_ERROR,
        // and only the new one brings back the same user.
        HttpResult<AccountInfo> refused = run(c -> HikitsugiManager.INSTANCE.manuallyLogin(code, "Abcdefg1", c));
        Throwable error = ((HttpResult.Error<AccountInfo>) refused).getException();
        assertEquals("BUSINESS_INHERIT_PASSWORD_ERROR", ((SdkHttpResultHandler.BusinessError) error).getRtnCode());
        assertEquals(registered.getUserId(), account(run(c -> HikitsugiManager.INSTANCE.manuallyLogin(code, "Newpass12", c))).getUserId());
        // as the login screen does on success: the game reloads and logs in the Hikitsugi way
        HikitsugiManager.INSTANCE.handleReloadGame();
        // After handleReloadGame, u3d_login succeeds with action 0 as the transferred user.
        JSONObject loggedIn = login();
        assertEquals(0, loggedIn.getInt("action"));
        assertEquals(registered.getUserId(), loggedIn.getJSONObject("data").getString("userId"));
    }

    @Test
    public void anEmailRegisteredAfterAHikitsugiLoginIsTheNextLogin() throws Exception {
        String hikitsugiUser = login().getJSONObject("data").getString("userId");
        String email = "h" + System.nanoTime() + "@example.com";
        AbsEmailUserInstance emailManager = (AbsEmailUserInstance) UserInstanceManager.getInstance().getUserInstance("email");
        assertTrue(TestHost.call(cb -> emailManager.sendVerifyCodeToEmailV5(activity, email, "passport_bind", cb)));
        String code = EmailEndpoints.code(email, "passport_bind");
        // The email account is registered while the Hikitsugi user is logged in.
        assertTrue(TestHost.call(cb -> emailManager.registerWithEmail(activity, email, "secret1", code, cb)));
        server.calls.clear();
        JSONObject loggedIn = login();
        assertEquals(0, loggedIn.getInt("action"));
        assertEquals(AccountManager.getInstance().getLoginedAccount().getUserId(), loggedIn.getJSONObject("data").getString("userId"));
        assertFalse(hikitsugiUser.equals(loggedIn.getJSONObject("data").getString("userId")));
        // The next u3d_login is the email account, a user other than the Hikitsugi one, and calls
        // no /inherit/ path.
        assertFalse(server.calls.stream().anyMatch(path -> path.startsWith("/inherit/")));
    }

    @Test
    public void refusedTokenNullActivityAndAnEarlierBusinessErrorReachTheGameAsAction5() throws Exception {
        Accounts.User user = server.accounts.users.get(login().getJSONObject("data").getString("userId"));
        // A banned user's token is refused: action 5 with BUSINESS_ERROR and the server's message,
        // its code in brackets.
        user.banned = true;
        try {
            JSONObject refused = login();
            assertEquals(5, refused.getInt("action"));
            assertEquals(HikitsugiManager.BUSINESS_ERROR, refused.getJSONObject("data").getInt("errorCode"));
            assertEquals("This account is suspended[BUSINESS_USER_BANNED]", refused.getJSONObject("data").getString("errorMsg"));
        } finally {
            user.banned = false;
        }
        server.calls.clear();
        // Even with the ban lifted, the earlier business error still makes the next login report
        // BUSINESS_ERROR, and, as the last check shows, no /inherit/ path is called.
        assertEquals(HikitsugiManager.BUSINESS_ERROR, login().getJSONObject("data").getInt("errorCode"));
        UnityPlayer.messages.clear();
        // A null activity gives INVALID_PARAMS in the first message Unity gets.
        HikitsugiManager.INSTANCE.login(null);
        assertTrue(UnityPlayer.messages.get(0).contains("\"errorCode\":" + HikitsugiManager.INVALID_PARAMS));
        assertFalse(server.calls.stream().anyMatch(path -> path.startsWith("/inherit/")));
    }

    @Test
    public void fetchCodeAsksTheServerOnceThenAnswersFromTheUsersCache() throws Exception {
        // The passport login type is saved first, so the login before fetchCode is not a Hikitsugi
        // one.
        LoginManager.getInstance().saveLastLoginType("passport");
        login();
        server.calls.clear();
        String code = account(run(c -> HikitsugiManager.INSTANCE.fetchCode(c))).getInheritcode();
        assertFalse(code.isEmpty());
        assertEquals(code, account(run(c -> HikitsugiManager.INSTANCE.fetchCode(c))).getInheritcode());
        // Both fetches give the same code, yet /inherit/fetch is received only once; the second
        // answer comes from the user's cache.
        assertEquals(1, server.calls.stream().filter("/inherit/fetch"::equals).count());
    }
}
