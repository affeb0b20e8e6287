package com.ixriza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import example.ExampleGameActivity;
import standin.StandInServer;

/** The host of the tests: the example game started with its settings, and the stand-in server. */
public final class TestHost {

    public static StandInServer server() throws Exception {
        return StandInServer.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the stand-in server and the example game (OneMTSDK.init from its settings), with no
     * account held from an earlier test, no business-error flag and nothing yet sent to Unity.
     */
    public static ExampleGameActivity startGame() throws Exception {
        server();
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        settle(() -> false, 300);
        AccountManager.getInstance().reset();
        AccountManager.getInstance().saveV3LoginBusinessError(false);
        UnityPlayer.messages.clear();
        return activity;
    }

    /** The game's listener (u3d_login), then a channel login as a user of this channel user's own. */
    public static void loginAsNewUser(ExampleGameActivity activity, String channelUser) {
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_login", "{}");
        settle(() -> !UnityPlayer.messages.isEmpty(), 3000);
        LoginManager.getInstance().loginWithChannel(activity, "test", channelUser);
        settle(() -> UnityPlayer.messages.size() > 1, 3000);
    }

    /** Makes an account call and waits for its outcome; true when it succeeded. */
    public static boolean call(Consumer<UserApiActionCallback> call) {
        int[] outcome = {0};
        call.accept(new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = 1;
            }

            @Override
            public void onFailed() {
                outcome[0] = -1;
            }

            @Override
            public void onComplete() {
                outcome[0] = outcome[0] == 0 ? -1 : outcome[0];
            }
        });
        settle(() -> outcome[0] != 0, 3000);
        return outcome[0] == 1;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private TestHost() {
    }
}
