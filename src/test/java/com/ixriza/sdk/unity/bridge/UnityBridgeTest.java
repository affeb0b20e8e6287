/*
 * Checks how OneMTSDKUnityBridge dispatches Unity calls by bridge and method name to the
 * Crashlytics bridge, and the nativeCallbackUnity messages it sends back to Unity. The
 * FirebaseCrashlytics instance and UnityPlayer.messages are shared, so clear empties the recorded
 * exceptions and the messages before each test.
 */
package com.ixriza.sdk.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unity's calls by name with JSON, and the SDK's answers to Unity. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Two Unity stack frames as JSON, each with a class, a method, a file and a line field.
     */
    private static final String FRAMES = "[{\"className\":\"Game\",\"methodName\":\"Update\",\"fileName\":\"Game.cs\",\"lineNumber\":12},"
            + "{\"className\":\"Main\",\"methodName\":\"Loop\",\"fileName\":\"Main.cs\",\"lineNumber\":3}]";
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void clear() {
        crashlytics.recordedExceptions.clear();
        UnityPlayer.messages.clear();
    }

    @Test
    public void customKeyReachesCrashlyticsByName() {
        OneMTSDKUnityBridge.callNative("OMTFirebaseCrashBridge", "u3d_setFirebaseCustomValue", "{\"key\":\"level\",\"value\":\"7\"}");
        assertEquals("7", crashlytics.customKeys.get("level"));
    }

    @Test
    public void recordedExceptionCarriesTheCallersFrames() {
        OneMTSDKUnityBridge.callNative("OMTFirebaseCrashBridge", "u3d_recordFirebaseException",
                "{\"name\":\"NullReferenceException\",\"reason\":\"Object not set\",\"stackTrace\":" + FRAMES + "}");
        assertEquals(1, crashlytics.recordedExceptions.size());
        Throwable recorded = crashlytics.recordedExceptions.get(0);
        // The message joins the name and the reason with a colon and a newline.
        assertEquals("NullReferenceException:\nObject not set", recorded.getMessage());
        assertEquals(new StackTraceElement("Game", "Update", "Game.cs", 12), recorded.getStackTrace()[0]);
        assertEquals(new StackTraceElement("Main", "Loop", "Main.cs", 3), recorded.getStackTrace()[1]);
        // The Unity frames replace the Java stack in order, and no other frame is added.
        assertEquals(2, recorded.getStackTrace().length);
    }

    @Test
    public void frameMissingAFieldRecordsNothing() {
        // Renaming one field of the second frame is enough to record nothing at all, not even the
        // first frame.
        String frames = FRAMES.replace("\"lineNumber\":3", "\"line\":3");
        OneMTSDKUnityBridge.callNative("OMTFirebaseCrashBridge", "u3d_recordFirebaseException",
                "{\"name\":\"E\",\"reason\":\"r\",\"stackTrace\":" + frames + "}");
        assertTrue(crashlytics.recordedExceptions.isEmpty());
    }

    @Test
    public void unknownBridgeOrMethodGivesNull() {
        // An unknown method and an unknown bridge name both give null.
        assertNull(OneMTSDKUnityBridge.callNative("OMTFirebaseCrashBridge", "u3d_missing", "{}"));
        assertNull(OneMTSDKUnityBridge.callNative("NoSuchBridge", "u3d_login", "{}"));
    }

    @Test
    public void nativeCallbackSendsCodeAndDataAsJson() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("action", 0);
        OneMTSDKUnityBridge.nativeCallbackUnity(200, data);
        assertEquals(1, UnityPlayer.messages.size());
        String message = UnityPlayer.messages.get(0);
        // The JSON follows the first space of the message, with code and data at its top level.
        JSONObject json = new JSONObject(message.substring(message.indexOf(' ') + 1));
        assertEquals(200, json.getInt("code"));
        assertEquals(0, json.getJSONObject("data").getInt("action"));
    }
}
