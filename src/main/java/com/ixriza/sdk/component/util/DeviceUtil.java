/*
 * Reads device identifiers from system settings, the telephony and Wi-Fi services and Build. Each
 * value passes through orEmpty, so every getter returns a non-null string.
 */
package com.ixriza.sdk.component.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's identifiers, as far as the app may read them; "" for one it may not.
 */
public class DeviceUtil {

    public static String getOS() {
        return "android";
    }

    public static String getAndroidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // Without the phone permission, getDeviceId throws SecurityException, which is caught
            // below and read as "".
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return orEmpty(manager == null ? null : manager.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Both the service and its connection info may be null, and either case gives "".
        return orEmpty(manager == null || manager.getConnectionInfo() == null ? null : manager.getConnectionInfo().getMacAddress());
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber(Context context) {
        try {
            // From Android 8 (O) the serial comes from Build.getSerial, which throws
            // SecurityException without permission. Earlier releases read the Build.SERIAL field.
            return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
