/*
 * Static checks on whether Google Play services are usable on the device, each run through
 * GoogleApiAvailability against the SDK's application context. isPlayServicesAvailable only
 * answers yes or no, and showPlayServicesErrorDialog only shows the resolution dialog.
 * checkPlayServices does both and also records the installed client version in shared static
 * state. Every method catches Throwable and logs it, and the boolean checks return false in that
 * case.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

class GooglePlayServicesHelper {

    /**
     * Stays -1 until checkPlayServices runs; HandlerProxy's error reports read it, so reports made
     * before any check show -1.
     */
    static int clientVersion = -1;
    /**
     * Passed to the error dialog, so the activity gets the dialog's result in onActivityResult
     * under this request code.
     */
    static final int ERROR_DIALOG_REQUEST_CODE = 10000;

    static boolean isPlayServicesAvailable() {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            Context applicationContext = IxriZaCore.getApplicationContext();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(applicationContext);
            return resultCode == ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return false;
    }

    static void showPlayServicesErrorDialog(Activity activity) {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            Context applicationContext = IxriZaCore.getApplicationContext();
            int resCode = apiAvailability.isGooglePlayServicesAvailable(applicationContext);
            // A dialog appears only for errors the user can resolve; any other failure does
            // nothing here.
            if (resCode != ConnectionResult.SUCCESS && apiAvailability.isUserResolvableError(resCode)) {
                apiAvailability.getErrorDialog(activity, resCode, ERROR_DIALOG_REQUEST_CODE).show();
            }
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    static boolean checkPlayServices(Activity activity) {
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            Context applicationContext = IxriZaCore.getApplicationContext();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(applicationContext);
            // Recorded before the success test, so the failure log below can include the version.
            clientVersion = apiAvailability.getClientVersion(applicationContext);
            if (resultCode != ConnectionResult.SUCCESS) {
                // With a null activity no dialog is shown, but the error is still logged and false
                // is returned.
                if (apiAvailability.isUserResolvableError(resultCode) && activity != null) {
                    apiAvailability.getErrorDialog(activity, resultCode,
                            ERROR_DIALOG_REQUEST_CODE).show();
                }
                IxriZaLogger.logError(new Throwable("google service unavailable, version:" + clientVersion));
                return false;
            }
            return true;
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return false;
    }
}
