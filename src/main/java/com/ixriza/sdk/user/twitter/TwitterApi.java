/*
 * Wraps the Twitter Kit authorization client behind a lazily created singleton. init configures
 * the SDK with the consumer key pair and creates authClient. login then shows a dialog, clears any
 * active session and calls authorize. The authorize callback hides the dialog and hands the token
 * to the OnAuthCallBack stored by the latest login. The result only arrives if the host forwards
 * activity results to onActivityResult, and release drops the stored callback so later successes
 * are ignored.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.BaseApi;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class TwitterApi extends BaseApi {
    private static final String TAG = TwitterApi.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TwitterApi instance = null;

    private TwitterAuthClient authClient;
    /**
     * Shared by every login call and read only when the result arrives, so a success goes to the
     * callback set by the most recent login, or nowhere after release.
     */
    private OnAuthCallBack callBack;

    private TwitterApi() {
    }

    public static TwitterApi getInstance() {
        if (instance == null) {
            synchronized (TwitterApi.class) {
                if (instance == null) {
                    instance = new TwitterApi();
                }
            }
        }
        return instance;
    }

    void logout() {
        clearSession();
    }

    void release() {
        callBack = null;
    }

    /**
     * The application context is passed so the Twitter SDK does not hold the activity. Any failure
     * is logged, not rethrown, which leaves authClient null and makes authorize only hide the
     * dialog.
     */
    void init(Context context, String consumerKey, String consumerSecret) {
        try {
            TwitterConfig.Builder builder = new TwitterConfig.Builder(context.getApplicationContext());
            builder.twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret));
            Twitter.initialize(builder.build());
            authClient = new TwitterAuthClient();
        } catch (Exception e) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("where", "TwitterApi|initTwitterApi");
                map.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("accountTwitterAuth", map);
            } catch (Throwable e1) {
                LogUtil.e(Log.getStackTraceString(e1));
            }
        }
    }

    private void reportConfigError(TwitterAuthException e) {
        // Capacity 2 with load factor 1 holds the single entry without resizing.
        Map<String, Object> map = new HashMap<>(2, 1);
        map.put("exception", Log.getStackTraceString(e));
        IxriZaLogger.logFatal(e, map, "TwitterConfigError", e.getMessage());
    }

    void login(Activity activity, OnAuthCallBack callBack) {
        if (activity == null) {
            return;
        }
        showDialog(activity);
        this.callBack = callBack;
        // An existing session is cleared first so each login runs a fresh authorization and yields
        // a new token.
        if (isLogin()) {
            clearSession();
        }
        authorize(activity);
    }

    private void authorize(Activity activity) {
        if (activity == null || authClient == null) {
            // No result will come to hide the dialog that login showed.
            hideDialog();
            return;
        }
        // The callback keeps only a weak reference so a pending authorization does not keep a
        // finished activity alive; the toast is skipped once the activity is gone.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException e) {
                hideDialog();
                // A TwitterAuthException drops the active session and is reported as a fatal
                // configuration error; any other failure is only logged as info.
                if (e instanceof TwitterAuthException) {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    reportConfigError((TwitterAuthException) e);
                } else {
                    try {
                        Map<String, String> map = new HashMap<>(4, 1);
                        map.put("where", "TwitterApi|onLogin|onError");
                        map.put("exception", Log.getStackTraceString(e));
                        IxriZaLogger.logInfo("accountTwitterAuth", map);
                    } catch (Throwable e1) {
                        LogUtil.e(Log.getStackTraceString(e1));
                    }
                }

                if (activityRef.get() != null) {
                    ToastUtil.showToastShort(activityRef.get(), R.string.sdk_twitter_connection_failed_message);
                }
            }

            @Override
            public void success(Result<TwitterSession> result) {
                hideDialog();
                // A success without session data or without a token is shown as a connection
                // failure, and the callback is not called.
                TwitterAuthToken authToken = result.data == null ? null : result.data.getAuthToken();
                if (authToken == null) {
                    if (activityRef.get() != null) {
                        ToastUtil.showToastShort(activityRef.get(), R.string.sdk_twitter_connection_failed_message);
                    }
                    return;
                }
                if (callBack != null) {
                    callBack.onLoginSuccess(authToken);
                }
            }
        });
    }

    boolean isLogin() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
    }

    /**
     * The Twitter client completes authorize from the activity result, so this must receive the
     * host's results; an exception here hides the dialog because no callback will follow.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (authClient != null) {
                authClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            hideDialog();
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Does nothing when no session is active.
     */
    private void clearSession() {
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            return;
        }
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * Receives only successful tokens; failures are handled inside TwitterApi and never reach it.
     */
    public interface OnAuthCallBack {
        void onLoginSuccess(TwitterAuthToken token);
    }
}
