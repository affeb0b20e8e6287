package com.ixriza.sdk.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * The marquee over the game: a one-line bar added to the game activity's content at originY,
 * through which the queued messages scroll from right to left one after another, each
 * repeatCount times at speed. A message enters enterInterval seconds after it is put up; when it
 * has scrolled out, the next one follows exitInterval seconds later, or the bar goes when none is
 * left. Speed is in dp per second, originY in dp, the intervals in seconds. The calls may come
 * from any thread; the work runs on the main thread.
 */
public class IxriZaMarquee {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Runnable PLAY_NEXT = IxriZaMarquee::playNext;
    // the fields below are used on the main thread only
    private static final Queue<String> messages = new ArrayDeque<>();
    private static TextView marqueeView;
    private static float speed;
    private static int repeatCount;
    private static long enterDelay;
    private static long exitDelay;
    private static boolean hidden;
    /** The message on the bar (scrolling, waiting to enter, or just gone out); null when the bar is free. */
    private static ObjectAnimator current;

    public static void setMarqueeConfig(FragmentActivity activity, float speed, int repeatCount, float originY,
                                        float enterInterval, float exitInterval) {
        MAIN.post(() -> {
            IxriZaMarquee.speed = speed;
            IxriZaMarquee.repeatCount = repeatCount;
            enterDelay = (long) (enterInterval * 1000);
            exitDelay = (long) (exitInterval * 1000);
            if (marqueeView == null || marqueeView.getContext() != activity) {
                marqueeView = new TextView(activity);
                marqueeView.setSingleLine(true);
                marqueeView.setTextColor(Color.WHITE);
                marqueeView.setBackgroundColor(0x80000000);
                marqueeView.setGravity(Gravity.CENTER_VERTICAL);
                marqueeView.setVisibility(View.GONE);
                activity.addContentView(marqueeView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marqueeView.getLayoutParams();
            params.topMargin = (int) px(originY);
            marqueeView.setLayoutParams(params);
            playIfFree();
        });
    }

    public static void addMarqueeMessages(List<String> list) {
        MAIN.post(() -> {
            messages.addAll(list);
            playIfFree();
        });
    }

    /**
     * Takes the bar away and pauses the message on it; the queue waits for showMarquee.
     */
    public static void hideMarquee() {
        MAIN.post(() -> {
            hidden = true;
            if (marqueeView != null) {
                marqueeView.setVisibility(View.GONE);
            }
            if (current != null) {
                current.pause();
            }
        });
    }

    public static void showMarquee() {
        MAIN.post(() -> {
            hidden = false;
            if (current == null) {
                playIfFree();
                return;
            }
            marqueeView.setVisibility(View.VISIBLE);
            current.resume();
        });
    }

    /**
     * Drops the queue and the message on the bar, and takes the bar away.
     */
    public static void clearMarqueeMessages() {
        MAIN.post(() -> {
            messages.clear();
            MAIN.removeCallbacks(PLAY_NEXT);
            if (current != null) {
                current.removeAllListeners();
                current.cancel();
                current = null;
            }
            if (marqueeView != null) {
                marqueeView.setVisibility(View.GONE);
            }
        });
    }

    private static void playIfFree() {
        if (current == null) {
            playNext();
        }
    }

    /**
     * Puts the next queued message up, or takes the bar away when none is left. Nothing moves
     * before the config has set the bar up, nor while it is hidden.
     */
    private static void playNext() {
        current = null;
        if (marqueeView == null || hidden) {
            return;
        }
        String message = messages.poll();
        if (message == null) {
            marqueeView.setVisibility(View.GONE);
            return;
        }
        LogUtil.d("marquee: " + message);
        marqueeView.setText(message);
        marqueeView.setVisibility(View.VISIBLE);
        // from just past the right edge until the text is out at the left
        int width = marqueeView.getResources().getDisplayMetrics().widthPixels;
        int textWidth = (int) marqueeView.getPaint().measureText(message);
        current = ObjectAnimator.ofInt(marqueeView, "scrollX", -width, textWidth);
        current.setInterpolator(new LinearInterpolator());
        current.setDuration((long) ((width + textWidth) * 1000 / px(speed)));
        current.setRepeatCount(Math.max(0, repeatCount - 1));
        current.setStartDelay(enterDelay);
        current.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                MAIN.postDelayed(PLAY_NEXT, exitDelay);
            }
        });
        current.start();
    }

    private static float px(float dp) {
        return dp * marqueeView.getResources().getDisplayMetrics().density;
    }
}
