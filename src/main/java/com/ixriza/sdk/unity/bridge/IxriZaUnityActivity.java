/*
 * Base activity for the Unity game. On create it picks the BETA or RELEASE HTTP environment from
 * the package name, publishes itself as OneMTSDKUnityBridge.activity, then calls the subclass's
 * initSdk. It forwards new intents to push handling and activity results to the share, account and
 * avatar handlers.
 */
package com.ixriza.sdk.unity.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.portrait.IxriZaAvatar;

public abstract class IxriZaUnityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a substring match, so a package such as com.example.contest also selects BETA.
        if(getPackageName().contains("test")){
            OneMTSDK.setAppEnvironment(OneMTSDKHttpEnvironment.BETA);
        }else {
            OneMTSDK.setAppEnvironment(OneMTSDKHttpEnvironment.RELEASE);
        }
        // Set before initSdk, so setup in the subclass and every bridge call find this activity.
        OneMTSDKUnityBridge.activity = this;
        initSdk(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    protected abstract void initSdk(Bundle savedInstanceState);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IxriZaPush.checkPushMessage(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IxriZaShare.onShareResult(requestCode, resultCode, data);
        IxriZaAccount.onActivityResult(requestCode, resultCode, data);
        // Any Throwable from the avatar handler is swallowed, so it cannot break the activity
        // after the share and account handlers have already run.
        try {
            IxriZaAvatar.onAvatarResult(this, requestCode, resultCode, data);
        }catch (Throwable t){}
    }

    /**
     * An empty hook that the account bridge calls on reload before it notifies Unity.
     */
    protected void onUserReload(){};
}
