package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The example game: starts ExampleGameActivity under Robolectric and makes the bridge calls given
 * in the system property example.calls, as Unity would. Each call is "Bridge u3d_method {json}"
 * (the JSON may be left out); what reaches Unity is printed by the Unity stand-in, and each call
 * the stand-in server (stubs/server) serves is printed by it.
 */
public class ExampleGame {

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            StandInServer.start(RuntimeEnvironment.getApplication());
            ShadowLog.stream = System.out;
            // the chats the IM stand-in holds, and the target the player picks in its share list
            OneMTIMSDK.receiveMessage("g_1", 1, "hello");
            OneMTIMSDK.receiveMessage("g_1", 2, "ready?");
            OneMTIMSDK.receiveMessage("g_1", 3, "go");
            OneMTIMSDK.receiveMessage("group_42", 17, "{item:42}");
            IMIntentUtil.shareTargetId = "g_1";
            IMIntentUtil.shareTargetType = 1;
            ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            settle();
            for (String[] call : parseCalls(System.getProperty("example.calls", ""))) {
                System.out.println("[example] " + call[0] + "." + call[1] + " " + call[2]);
                Object result = OneMTSDKUnityBridge.callNative(call[0], call[1], call[2]);
                settle();
                System.out.println("[example] " + call[1] + " returned " + result);
                printScreens(activity);
            }
        }
    }

    /** The screens (fragments) shown on the game's activity, by tag, when there are any. */
    static void printScreens(ExampleGameActivity activity) {
        List<String> screens = new ArrayList<>();
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            if (screen.isVisible() && screen.getTag() != null) {
                screens.add(screen.getTag());
            }
        }
        if (!screens.isEmpty()) {
            System.out.println("[example] on screen: " + screens);
        }
    }

    /**
     * Runs the main looper for a while, so answers from background threads reach the game; the
     * game's clock goes on as it runs.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("example.wait", 1500L);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Splits "A u3d_x {..} B u3d_y" into calls; a JSON argument runs to its matching brace.
     */
    static List<String[]> parseCalls(String text) {
        List<String[]> calls = new ArrayList<>();
        int[] at = {0};
        while (true) {
            String bridge = word(text, at);
            String method = word(text, at);
            if (bridge.isEmpty() || method.isEmpty()) {
                return calls;
            }
            skipSpaces(text, at);
            String json = "";
            if (at[0] < text.length() && text.charAt(at[0]) == '{') {
                int start = at[0];
                int depth = 0;
                boolean inString = false;
                for (; at[0] < text.length(); at[0]++) {
                    char c = text.charAt(at[0]);
                    if (inString) {
                        if (c == '\\') {
                            at[0]++;
                        } else if (c == '"') {
                            inString = false;
                        }
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}' && --depth == 0) {
                        at[0]++;
                        break;
                    }
                }
                json = text.substring(start, at[0]);
            }
            calls.add(new String[]{bridge, method, json});
        }
    }

    private static void skipSpaces(String text, int[] at) {
        while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static String word(String text, int[] at) {
        skipSpaces(text, at);
        int start = at[0];
        while (at[0] < text.length() && !Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
        return text.substring(start, at[0]);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
