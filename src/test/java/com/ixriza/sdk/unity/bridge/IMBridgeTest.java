/*
 * Calls the OneMTIMBridge methods from Unity's side through OneMTSDKUnityBridge.callNative and
 * checks what reaches Unity, the IM SDK and the activity's views. Each message Unity gets is kept
 * in UnityPlayer.messages as a line whose JSON follows the first space, and sent picks out the
 * data of the messages with one code. start builds a fresh game activity, initialises the IM SDK
 * and clears the messages, so each test sees only its own. The main looper is advanced by hand
 * through run, and the marquee tests also pause frames, so the test decides when timed work runs.
 */
package com.ixriza.sdk.unity.bridge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.entry.OneMTIMSDK;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.ExampleGameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The IM bridge's calls from Unity and the IM events it sends Unity; the marquee. */
@RunWith(RobolectricTestRunner.class)
public class IMBridgeTest {
    private ExampleGameActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        call("u3d_initIMSDK", "");
        UnityPlayer.messages.clear();
    }

    /**
     * Each call reaches the OneMTIMBridge bridge by method name, with a JSON string.
     */
    private static void call(String method, String json) {
        OneMTSDKUnityBridge.callNative("OneMTIMBridge", method, json);
    }

    /** Lets ms of the game's clock pass on the main looper, 10 ms at a time. */
    private static void run(long ms) {
        // Runs what is already due before the clock moves; run(0) does only this.
        shadowOf(getMainLooper()).idle();
        for (long passed = 0; passed < ms; passed += 10) {
            // Moving the clock 10 ms at a time runs each delayed task close to its due time;
            // run(50) is five steps.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The data of each message Unity got with code, in order. */
    private static List<JSONObject> sent(int code) throws Exception {
        List<JSONObject> data = new ArrayList<>();
        for (String line : UnityPlayer.messages) {
            JSONObject message = new JSONObject(line.substring(line.indexOf(' ') + 1));
            if (message.getInt("code") == code) {
                data.add(message.getJSONObject("data"));
            }
        }
        return data;
    }

    @Test
    public void latestMessagesReachUnityAs1303AndEmptyRequestsAreIgnored() throws Exception {
        OneMTIMSDK.receiveMessage("latest", 1, "one");
        OneMTIMSDK.receiveMessage("latest", 2, "two");
        OneMTIMSDK.receiveMessage("latest", 3, "three");
        // A count of 2 out of three received messages gives the latest two, "two" then uid
        // latest_3, which is the target id, an underscore and the sequence number.
        call("u3d_getLatestMessages", "{\"targetId\":\"latest\",\"conversationType\":1,\"count\":2}");
        // A zero count and an empty target id send nothing, so exactly one 1303 message is
        // expected.
        call("u3d_getLatestMessages", "{\"targetId\":\"latest\",\"conversationType\":1,\"count\":0}");
        call("u3d_getLatestMessages", "{\"targetId\":\"\",\"conversationType\":1,\"count\":2}");
        assertEquals(1, sent(1303).size());
        JSONArray messages = sent(1303).get(0).getJSONArray("messages");
        assertEquals(2, messages.length());
        assertEquals("two", messages.getJSONObject(0).getString("content"));
        assertEquals("latest_3", messages.getJSONObject(1).getString("messageUid"));
        assertEquals(1, sent(1303).get(0).getInt("conversationType"));
    }

    @Test
    public void parsedContentIsSplitAtTheLastUnderscore() throws Exception {
        OneMTIMSDK.receiveMessage("group_42", 17, "{item:42}");
        // group_42_17 splits at its last underscore into target group_42 and sequence 17, matching
        // the message received; group42 has no underscore and an empty showContent is ignored, so
        // only one 1300 message results.
        call("u3d_parsedMessageContent", "{\"messageId\":\"group_42_17\",\"showContent\":\"hi\"}");
        call("u3d_parsedMessageContent", "{\"messageId\":\"group42\",\"showContent\":\"hi\"}");
        call("u3d_parsedMessageContent", "{\"messageId\":\"group_42_17\",\"showContent\":\"\"}");
        assertEquals(1, sent(1300).size());
        assertEquals("group_42_17", sent(1300).get(0).getString("messageId"));
        assertEquals("hi", sent(1300).get(0).getString("content"));
    }

    @Test
    public void imEventsReachUnityWithMissingFieldsFilled() throws Exception {
        OneMTIMSDK.IMCallback im = OneMTIMSDK.getCallback();
        // An empty object still yields count 0, and a missing serverId is sent as an empty string.
        im.onUnreadMessageCount(new JSONObject());
        im.onPortraitClick(new JSONObject("{\"gameUid\":\"u1\"}"));
        im.onMessageItemClick(new JSONObject("{\"content\":\"c\"}"));
        assertEquals(0, sent(1302).get(0).getInt("count"));
        assertEquals("u1", sent(1304).get(0).getString("gameUid"));
        assertEquals("", sent(1304).get(0).getString("serverId"));
        assertEquals("c", sent(1301).get(0).getString("content"));
    }

    @Test
    public void chatUiStartHideShowDetailAndDestroyReport1306() throws Exception {
        call("u3d_startChatUI", "");
        // run(0) lets the fragment transaction commit, so the fragment can be found and is
        // visible.
        run(0);
        Fragment chat = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(chat.isVisible());
        call("u3d_hideChatUIWithAnimated", "{}");
        assertTrue(chat.isHidden());
        call("u3d_startChatUIWithAnimated", "{}");
        call("u3d_startDetailChatUI", "{\"targetId\":\"g_7\"}");
        // The detail screen is now the first fragment: the target id is passed as given, and its
        // type argument is the string 0.
        Fragment detail = activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("g_7", detail.requireArguments().getString("targetId"));
        assertEquals("0", detail.requireArguments().getString("type"));
        call("u3d_destroyChatUI", "");
        run(0);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        StringBuilder visible = new StringBuilder();
        for (JSONObject data : sent(1306)) {
            visible.append(data.getBoolean("visible") ? 'T' : 'F');
        }
        // Each visibility change sends a 1306: start T, hide F, animated start T, detail T,
        // destroy F.
        assertEquals("TFTTF", visible.toString());
    }

    @Test
    public void sharePickReachesUnityAs1305() throws Exception {
        IMIntentUtil.shareTargetId = "g_9";
        IMIntentUtil.shareTargetType = 2;
        // The static share target is set only for this call and cleared in finally, so other tests
        // do not pick it up.
        try {
            call("u3d_shareChatUI", "");
            run(0);
        } finally {
            IMIntentUtil.shareTargetId = null;
        }
        assertEquals("g_9", sent(1305).get(0).getString("targetId"));
        assertEquals(2, sent(1305).get(0).getInt("type"));
    }

    @Test
    public void settingsReachTheImSdkAndAnEmptyAddressIsIgnored() {
        call("u3d_setTempAddress", "{\"address\":\"127.0.0.1:9\"}");
        // The empty address leaves the earlier address in place.
        call("u3d_setTempAddress", "{\"address\":\"\"}");
        call("u3d_setShowExpandSwitch", "{\"isShow\":true}");
        call("u3d_setShowBlackSwitch", "{\"isShow\":true}");
        call("u3d_setAlpha", "{\"alpha\":0.5}");
        call("u3d_setBlurRadius", "{\"radius\":3}");
        call("u3d_offline", "");
        assertEquals("127.0.0.1:9", OneMTIMSDK.tempAddress);
        assertTrue(OneMTIMSDK.showExpandSwitch && OneMTIMSDK.showBlackSwitch);
        assertEquals(0.5f, OneMTIMSDK.alpha, 0f);
        assertEquals(3f, OneMTIMSDK.blurRadius, 0f);
        assertFalse(OneMTIMSDK.online);
    }

    /** Clears the marquee, sets it up on this test's activity and returns its bar. */
    private TextView marquee(int repeatCount) {
        // frames (layout, animation) wait for the clock instead of moving it on; a frame is due
        // within 50 ms
        ShadowChoreographer.setPaused(true);
        // Clearing first means only this test's messages are queued.
        call("u3d_clearMarquee", "");
        call("u3d_showMarquee", "");
        // Speed 1000 and short intervals keep each pass to a fraction of a second, so the runs
        // below stay short.
        call("u3d_setMarqueeConfig", "{\"speed\":1000,\"repeatCount\":" + repeatCount
                + ",\"originY\":30,\"displayInterval\":0.1,\"dismissTimeInterval\":0.1}");
        run(50);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bar is the last child of the content view.
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void marqueeScrollsItsMessagesInTurnThenGoes() {
        TextView bar = marquee(2);
        // originY 30 becomes the bar's top margin.
        assertEquals(30, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin);
        call("u3d_addMarqueeMessages", "{\"messages\":[\"a\",\"b\"]}");
        run(50);
        assertEquals("a", bar.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // each pass takes (screen width + text width) / speed, about a third of a second here
        run(650);
        // With repeatCount 2, a stays up for two passes of about a third of a second each, so it
        // still shows about 700 ms after the add, and b follows by 1100 ms.
        assertEquals("a", bar.getText().toString());
        run(400);
        assertEquals("b", bar.getText().toString());
        run(1000);
        // Once b's passes are done, the queue is empty and the bar is gone.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void marqueeClearHideShowAndABatchWithANonString() {
        TextView bar = marquee(1);
        call("u3d_addMarqueeMessages", "{\"messages\":[\"c\",\"d\"]}");
        run(50);
        // Clearing stops the queue: d never shows, and the bar goes with c as its last text.
        call("u3d_clearMarquee", "");
        run(2000);
        assertEquals("c", bar.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
        // A batch that holds a non-string is dropped whole, so not even e shows.
        call("u3d_addMarqueeMessages", "{\"messages\":[\"e\",1]}");
        run(2000);
        assertEquals("c", bar.getText().toString());
        call("u3d_addMarqueeMessages", "{\"messages\":[\"f\",\"g\"]}");
        // Messages added and then hidden wait: nothing shows until u3d_showMarquee, after which f
        // comes first.
        call("u3d_hiddenMarquee", "");
        run(2000);
        assertEquals(View.GONE, bar.getVisibility());
        call("u3d_showMarquee", "");
        run(50);
        assertEquals("f", bar.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
