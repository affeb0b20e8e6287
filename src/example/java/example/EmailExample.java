package example;

import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AbsEmailUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserInstanceManager;

import org.json.JSONObject;

import standin.EmailEndpoints;

/**
 * The email account calls the user-center screens make (email has no Unity bridge), run by name
 * like a bridge: -Dcalls='example.EmailExample u3d_register {"email":...,"password":...}'. The
 * verify code is the one the stand-in server printed for the email, read from it as the player
 * would read the mail. Each outcome prints "[example] ...".
 */
public class EmailExample {

    private static AbsEmailUserInstance emailManager() {
        return (AbsEmailUserInstance) UserInstanceManager.getInstance().getUserInstance("email");
    }

    private static UserApiActionCallback printing(String call) {
        return new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                System.out.println("[example] " + call + " succeeded, logged in as "
                        + AccountManager.getInstance().getEmail() + " (" + AccountManager.getInstance().getUserId() + ")");
            }

            @Override
            public void onFailed() {
                System.out.println("[example] " + call + " failed");
            }
        };
    }

    /** Sends the email a verify code, then registers it with the code and the password. */
    public void u3d_register(JSONObject json) {
        String email = json.optString("email");
        emailManager().sendVerifyCodeToEmailV5(OneMTSDKUnityBridge.activity, email, "passport_bind", new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                emailManager().registerWithEmail(OneMTSDKUnityBridge.activity, email, json.optString("password"),
                        EmailEndpoints.code(email, "passport_bind"), printing("register"));
            }
        });
    }

    public void u3d_login(JSONObject json) {
        emailManager().loginWithEmail(OneMTSDKUnityBridge.activity, json.optString("email"), json.optString("password"), printing("login"));
    }
}
