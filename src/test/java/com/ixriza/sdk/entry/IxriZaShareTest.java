/*
 * Drives IxriZaShare on a Robolectric-started game activity and checks both the intents it starts
 * and the callback events it produces. The anonymous ShareCallback adds one string to the events
 * list per call, so each test compares the whole ordered sequence at its end; failures also carry
 * their code. startGame runs before each test and gives a fresh activity, its shadow and mounted
 * external storage. The shadow is used to read started intents and to deliver results back to the
 * share.
 */
package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The game's shares: Twitter's composer with its result, the system share of text and of a photo. */
@RunWith(RobolectricTestRunner.class)
public class IxriZaShareTest {
    /**
     * Both storage permissions, granted by the photo tests so that a bitmap can be written to
     * external storage.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Events in call order; JUnit makes a new test instance per test, so each test starts with an
     * empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final ShareCallback callback = new ShareCallback() {
        public void onShareFinish() {
            events.add("finish");
        }

        public void onShareSuccess() {
            events.add("success");
        }

        public void onShareCancel() {
            events.add("cancel");
        }

        public void onShareFailure(int code, String message) {
            events.add("failure " + code);
        }
    };
    private Activity activity;
    private ShadowActivity shadow;

    @Before
    public void startGame() throws Exception {
        activity = TestHost.startGame();
        shadow = shadowOf(activity);
        // Storage is mounted before every test, because the bitmap photo share writes its PNG
        // under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void twitterShareStartsTheComposerAndItsResultsReachTheCallback() {
        // A 120-character title is longer than the composer keeps: the expected text is its first
        // 95 characters, then "...", a space and the URL.
        String title = "t".repeat(120);
        IxriZaShare.share(activity, "twitter", new ShareInfo().setTitle(title).setUrl("https://example.com/s"), callback);
        // Taken as a for-result start so that the shadow can later hand results back to the share.
        ShadowActivity.IntentForResult composer = shadow.getNextStartedActivityForResult();
        assertEquals(title.substring(0, 95) + "... https://example.com/s", composer.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(composer.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Three results go to the same request: OK gives finish then success, CANCELED gives
        // finish then cancel, and RESULT_FIRST_USER gives only failure 9, with no finish before
        // it.
        shadow.receiveResult(composer.intent, Activity.RESULT_OK, null);
        shadow.receiveResult(composer.intent, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(composer.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals(List.of("finish", "success", "finish", "cancel", "failure 9"), events);
    }

    @Test
    public void twitterShortTitleKeepsThePictureUrlAndBadLinksOrPhotosFail() {
        // A two-character title is kept whole and joined to the URL by one space, and the picture
        // URL becomes the stream extra.
        IxriZaShare.share(activity, "twitter", new ShareInfo().setTitle("Hi").setUrl("https://example.com/s")
                .setPictureUrl("https://example.com/p.png"), callback);
        Intent composer = shadow.getNextStartedActivity();
        assertEquals("Hi https://example.com/s", composer.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("https://example.com/p.png"), composer.getParcelableExtra(Intent.EXTRA_STREAM));

        // A URL that is not a link, a Twitter photo share and an unknown platform name each fail
        // without starting an activity: the first gives code 8, the other two code 4.
        IxriZaShare.share(activity, "twitter", new ShareInfo().setTitle("Hi").setUrl("no link"), callback);
        IxriZaShare.sharePhoto(activity, "twitter", new ShareInfo(), callback);
        IxriZaShare.share(activity, "nowhere", new ShareInfo(), callback);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(List.of("failure 8", "failure 4", "failure 4"), events);
    }

    @Test
    public void textShareStartsTheSystemShareWithTheJoinedText() {
        // The title is wrapped in 【】 and followed by the content and the URL, separated by spaces;
        // only finish is recorded, and no success follows it.
        IxriZaShare.share(activity, "more", new ShareInfo().setTitle("Raid").setContent("Join us").setUrl("https://example.com/s"), callback);
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("【Raid】 Join us https://example.com/s", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("finish"), events);
    }

    @Test
    public void photoShareSendsTheImageFileElseTheBitmapWrittenAsPng() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With only a bitmap, the share writes a PNG into com.ixriza.sdk/share on external storage
        // and sends a content URI of the com.ixriza.sdk.provider authority whose path ends with
        // that file's name.
        IxriZaShare.sharePhoto(activity, "more", new ShareInfo().setImageBitmap(bitmap), callback);
        Uri uri = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ixriza.sdk.provider", uri.getAuthority());
        File[] written = new File(Environment.getExternalStorageDirectory(), "com.ixriza.sdk/share").listFiles();
        assertEquals(1, written.length);
        assertTrue(uri.getPath().endsWith("/" + written[0].getName()) && written[0].getName().endsWith(".png"));

        File image = new File(activity.getCacheDir(), "shot.png");
        assertTrue(image.createNewFile());
        // Given both an existing file path and a bitmap, the file path is used: the URI path ends
        // with it.
        IxriZaShare.sharePhoto(activity, "more", new ShareInfo().setImageAbsolutePath(image.getPath()).setImageBitmap(bitmap), callback);
        uri = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith(image.getPath()));
        assertEquals(List.of("finish", "finish"), events);
    }

    @Test
    public void photoShareWithoutAnImageFailsAndWithoutPermissionSharesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With permission granted but no image set, the share fails with code 6.
        IxriZaShare.sharePhoto(activity, "more", new ShareInfo(), callback);
        assertEquals(List.of("failure 6"), events);

        // Revoking write permission alone is enough: the bitmap share then starts nothing and adds
        // no event, so the list still holds only the earlier failure.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IxriZaShare.sharePhoto(activity, "more", new ShareInfo().setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), callback);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(List.of("failure 6"), events);
    }
}
