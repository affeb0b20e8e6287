package com.ixriza.sdk.user.base.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A MutableLiveData that gives an observer only the values set after it started observing: a
 * screen opened later does not replay the last result (an earlier login, a verify meant for
 * another screen).
 */
public class NoStickyLiveData<T> extends MutableLiveData<T> {
    /** Counts the values set; an observer takes only those past the count it started at. */
    private int version;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        int startVersion = version;
        super.observe(owner, value -> {
            if (version > startVersion) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }
}
