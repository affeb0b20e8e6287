package com.ixriza.sdk.identifier;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;

import java.util.UUID;

/**
 * The SDK's id of this device: made once and kept on the device.
 */
public class IxriZaIdentifier {
    private static final String SP_NAME = "IxriZaIdentifier";
    private static final String SP_KEY_DEVICE_ID = "deviceId";
    private static IxriZaIdentifier instance;
    private final SharedPrefUtil sharedPrefUtil;

    private IxriZaIdentifier(Context context) {
        sharedPrefUtil = new SharedPrefUtil(context.getApplicationContext(), SP_NAME);
    }

    public static synchronized IxriZaIdentifier getInstance(Context context) {
        if (instance == null) {
            instance = new IxriZaIdentifier(context);
        }
        return instance;
    }

    public synchronized String getDeviceIdSync() {
        String deviceId = sharedPrefUtil.getString(SP_KEY_DEVICE_ID);
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            sharedPrefUtil.putString(SP_KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /** The SDK device id, as the Hikitsugi requests carry it. */
    public String getSdId() {
        return getDeviceIdSync();
    }
}
