/*
 * Wraps the Facebook LoginManager behind a lazily created singleton. login shows a dialog and
 * wraps the caller's listener so the dialog is hidden on each outcome. It then ends any current
 * Facebook session and starts a read-permission login. The host activity must forward
 * onActivityResult so that the shared CallbackManager can deliver the result to the callback set
 * up in registerLoginCallback. That callback stores the token, announces the status change through
 * FacebookDispatcher, and reports success, cancel or error to the current listener, which
 * clearLoginListener can drop. Failures are sent to IxriZaLogger.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.BaseApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookApi extends BaseApi {

    private final static String TAG = FacebookApi.class.getSimpleName();

    private static volatile FacebookApi instance = null;
    /**
     * Requested by every login and filled once, with two permissions, by the static block below.
     */
    private static List<String> readPermissions = new ArrayList<>();

    /**
     * Token from the last successful login; only onSuccess writes it.
     */
    private String accessToken = null;
    /**
     * Created by initCallbackManager or, if that did not run or failed, on the first login;
     * onActivityResult needs it to route results back to the callback.
     */
    private CallbackManager callbackManager;
    /**
     * Set by login to a HideDialogLoginListener and nulled by clearLoginListener; every callback
     * path checks it for null before use.
     */
    private OnFacebookLoginListener loginListener = null;

    static {
        readPermissions.add("email");
        readPermissions.add("public_profile");
    }

    private FacebookApi() {
    }

    public static FacebookApi getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance once they skip the lock.
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookApi();
                }
            }
        }
        return instance;
    }

    private void logOutFacebook() {
        // Nothing to log out of without a current Facebook token.
        if (AccessToken.getCurrentAccessToken() == null) return;
        LoginManager.getInstance().logOut();
    }

    private void requestReadPermissions(Activity activity) {
        if (activity == null) return;

        // The callback is registered before the login starts so the result has a receiver.
        registerLoginCallback(activity);
        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
    }

    void logout() {
        logOutFacebook();
        // The change is dispatched even when no session existed to log out of.
        FacebookDispatcher.getInstance().dispatchStatusChanged();
    }

    void clearLoginListener() {
        this.loginListener = null;
    }

    void initCallbackManager() {
        try {
            callbackManager = CallbackManager.Factory.create();
        } catch (Exception e) {
            try {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("where", "FacebookApi|initFacebookApi");
                stringMap.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("accountFacebookAuth", stringMap);
            } catch (Throwable throwable) {
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        }
    }

    boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    private void registerLoginCallback(Activity activity) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // Held weakly so the pending callback does not keep a finished activity reachable; the
        // toasts below are skipped once it has been collected.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is stored and the status change dispatched even when no
                        // listener is set; an empty token gets a toast instead of onLoginSuccess.
                        accessToken = loginResult.getAccessToken().getToken();
                        FacebookDispatcher.getInstance().dispatchStatusChanged();
                        if (loginListener != null) {
                            if (!TextUtils.isEmpty(accessToken)) {
                                loginListener.onLoginSuccess(accessToken);
                            } else if (activityRef.get() != null) {
                                ToastUtil.showToastShort(activityRef.get(), R.string.sdk_facebook_connection_failed_message);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (loginListener != null) {
                            loginListener.onLoginCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Authorization errors end the current session and are logged as fatal
                        // config errors, while any other error goes to the info log; both cases
                        // then toast and call onLoginError.
                        if (e instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                            reportConfigError((FacebookAuthorizationException) e);
                        } else {

                            try {
                                Map<String, String> stringMap = new HashMap<>(4, 1);
                                stringMap.put("where", "FacebookApi|initLoginManager|onError");
                                stringMap.put("exception", Log.getStackTraceString(e));
                                IxriZaLogger.logInfo("accountFacebookAuth", stringMap);
                            } catch (Throwable throwable) {
                                LogUtil.e(Log.getStackTraceString(throwable));
                            }
                        }

                        if (activityRef.get() != null) {
                            ToastUtil.showToastShort(activityRef.get(), R.string.sdk_facebook_connection_failed_message);
                        }
                        if (loginListener != null) {
                            loginListener.onLoginError();
                        }
                    }
                });
    }

    private void reportConfigError(FacebookAuthorizationException e) {
        Map<String, Object> stringMap = new HashMap<>(2, 1);
        stringMap.put("exception", Log.getStackTraceString(e));
        IxriZaLogger.logFatal(e, stringMap, "FacebookConfigError", e.getMessage());
    }

    void login(Activity activity, OnFacebookLoginListener loginListener) {
        if (activity == null) return;

        showDialog(activity);

        // Replaces any listener from an earlier login, so only the latest caller hears the result.
        this.loginListener = new HideDialogLoginListener(loginListener);

        //先logout
        if (isLoggedIn()) {
            logOutFacebook();
            requestReadPermissions(activity);
        } else {
            requestReadPermissions(activity);
        }
    }

    //hide loading dialog when login process end
    private class HideDialogLoginListener extends OnFacebookLoginListener {
        /**
         * Receives each outcome only after hideDialog has run, so the dialog shown by login is
         * gone before the caller reacts.
         */
        private OnFacebookLoginListener delegate;

        public HideDialogLoginListener(OnFacebookLoginListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onLoginCancel() {
            hideDialog();
            delegate.onLoginCancel();
        }

        @Override
        public void onLoginError() {
            hideDialog();
            delegate.onLoginError();
        }

        @Override
        public void onLoginSuccess(String accessToken) {
            hideDialog();
            delegate.onLoginSuccess(accessToken);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Results that arrive before a CallbackManager exists are dropped; an exception during
            // delivery hides the dialog and is logged instead of reaching the activity.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            hideDialog();
            IxriZaLogger.logError(e);
        }
    }

    private class LogoutCallback implements GraphRequest.Callback {

        @Override
        public void onCompleted(GraphResponse response) {
            LoginManager.getInstance().logOut();
            FacebookDispatcher.getInstance().dispatchStatusChanged();
        }
    }
}
