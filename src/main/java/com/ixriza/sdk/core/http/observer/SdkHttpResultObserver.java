package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.NetWorkUtil;

import java.net.URLDecoder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives one SDK request's answer on the main thread. doOnStart comes first and doOnComplete
 * last, whatever the outcome. A successful answer's decoded rspData goes to onSuccess; a server
 * error goes to handleServerError, and when that does not take it, its message is toasted (if
 * showToast) and onFailed gets a ServerError; a failure to reach the server goes to
 * handleNetworkUnavailableError, and when that does not take it, to onFailed.
 */
public abstract class SdkHttpResultObserver implements Observer<SdkHttpResult> {
    private final boolean showToast;

    public SdkHttpResultObserver() {
        this(true);
    }

    public SdkHttpResultObserver(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        doOnStart();
    }

    @Override
    public final void onNext(SdkHttpResult result) {
        try {
            if (result.isSuccess()) {
                String rspData = result.getRspData();
                onSuccess(TextUtils.isEmpty(rspData) ? "" : URLDecoder.decode(rspData, "UTF-8"));
            } else if (!handleServerError(result.getRtnCode(), result.getRtnMsg())) {
                if (showToast) {
                    ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), result.getRtnMsg());
                }
                onFailed(new ServerError(result.getRtnCode(), result.getRtnMsg()));
            }
        } catch (Exception e) {
            onFailed(e);
        }
    }

    @Override
    public final void onError(Throwable e) {
        if (!(NetWorkUtil.isNetworkException(e) && handleNetworkUnavailableError(e))) {
            onFailed(e);
        }
        doOnComplete();
    }

    @Override
    public final void onComplete() {
        doOnComplete();
    }

    protected void doOnStart() {
    }

    protected void doOnComplete() {
    }

    protected abstract void onSuccess(String data);

    /**
     * Returns true when it has handled the server error itself.
     */
    protected boolean handleServerError(String errorCode, String errorMessage) {
        return false;
    }

    /**
     * Returns true when it has handled the network failure itself.
     */
    protected boolean handleNetworkUnavailableError(Throwable e) {
        return false;
    }

    protected void onFailed(Throwable e) {
    }

    /**
     * A server's error answer, passed to onFailed.
     */
    public static class ServerError extends Exception {
        public final String code;

        public ServerError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
