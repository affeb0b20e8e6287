package com.ixriza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import example.ExampleGameActivity;
import standin.StandInServer;

/** The host of the tests: the example game started with its settings, and the stand-in server. */
public final class TestHost {

    public static StandInServer server() throws Exception {
        return StandInServer.start(RuntimeEnvironment.getApplication());
    }

    /** Starts the stand-in server and the example game (OneMTSDK.init from its settings). */
    public static ExampleGameActivity startGame() throws Exception {
        server();
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        settle(() -> false, 300);
        return activity;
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
