package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * An activity of the SDK's own: subclasses set themselves up in onCreateActivity.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateActivity(savedInstanceState);
    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);
}
