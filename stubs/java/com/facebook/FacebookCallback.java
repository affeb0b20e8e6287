package com.facebook;

/**
 * Stand-in for the Facebook SDK's result callback: the result, a cancel, or an error.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
