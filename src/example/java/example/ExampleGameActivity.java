package example;

import android.os.Bundle;

import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.sdk.unity.bridge.IxriZaUnityActivity;

/**
 * The example game's activity: the SDK is set up from the game's settings file
 * (src/example/assets/onemt-sdk-config.json).
 */
public class ExampleGameActivity extends IxriZaUnityActivity {

    @Override
    protected void initSdk(Bundle savedInstanceState) {
        OneMTSDK.init(this);
    }
}
