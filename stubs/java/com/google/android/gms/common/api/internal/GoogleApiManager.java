package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' internal API manager: one per process, with the private
 * handler on the main looper through which the services' messages would be dispatched.
 */
public class GoogleApiManager {
    private static GoogleApiManager instance;

    private Handler handler = new Handler(Looper.getMainLooper());

    private GoogleApiManager() {
    }

    public static synchronized GoogleApiManager zab(Context context) {
        if (instance == null) {
            instance = new GoogleApiManager();
        }
        return instance;
    }
}
