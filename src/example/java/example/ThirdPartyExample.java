package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The Facebook, Google Play Games and Twitter login, register and bind as the SDK's login and bind
 * screens make them (LoginFragment, BindFragment), run by name like a bridge:
 * -Dcalls='example.ThirdPartyExample u3d_login {"platform":"facebook","player":"alice"}'.
 * "platform" is facebook, google or twitter; the sign-in screen the platform starts is answered
 * as the named player signing in there (without "player", the player leaves it). The game hears
 * of the result through the account bridge's listener: call IxriZaAccountBridge u3d_login first.
 * The device has Google Play services.
 */
public class ThirdPartyExample {
    private final UserApiActionCallback callback = new UserApiActionCallback() {
        @Override
        public void onStart() {
            System.out.println("[thirdparty] request started");
        }

        @Override
        public void onComplete() {
            System.out.println("[thirdparty] request complete");
        }
    };

    public ThirdPartyExample() {
        installPlayServices();
    }

    public String u3d_login(JSONObject json) {
        instance(json).login(OneMTSDKUnityBridge.activity, callback);
        return answerSignIn(json.optString("player", null));
    }

    public String u3d_register(JSONObject json) {
        instance(json).register(OneMTSDKUnityBridge.activity, callback);
        return answerSignIn(json.optString("player", null));
    }

    /** Binds the platform to the logged-in user. */
    public String u3d_bind(JSONObject json) {
        instance(json).bind(OneMTSDKUnityBridge.activity, AccountManager.getInstance().getUserId(), true, callback);
        return answerSignIn(json.optString("player", null));
    }

    private static AbsThirdPartyUserInstance instance(JSONObject json) {
        return (AbsThirdPartyUserInstance) UserInstanceManager.getInstance().getUserInstance(json.optString("platform"));
    }

    /**
     * Answers the screen the game's activity started last as the player there would: OK with the
     * player's name (the extra "player"), or CANCELED for no player.
     */
    public static String answerSignIn(String player) {
        Activity activity = OneMTSDKUnityBridge.activity;
        Intent screen = shadowOf(activity).getNextStartedActivity();
        if (screen == null) {
            return "no sign-in screen";
        }
        shadowOf(activity).receiveResult(screen, player == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                player == null ? null : new Intent().putExtra("player", player));
        return screen.getAction() + " answered for " + player;
    }

    /** Play Games sign-in needs Google Play services on the device. */
    public static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }
}
