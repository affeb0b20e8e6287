package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's callback: a result or a failure.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
