package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

/**
 * The device's network state, and whether a failure came from the network.
 */
public class NetWorkUtil {

    public static boolean isConnected() {
        Context context = IxriZaCore.getApplicationContext();
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for failures to reach or hear from the server (no route, refused, timed out, cut off).
     */
    public static boolean isNetworkException(Throwable throwable) {
        return throwable instanceof IOException;
    }
}
