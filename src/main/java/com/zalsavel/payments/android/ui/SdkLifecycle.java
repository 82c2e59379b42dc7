package com.zalsavel.payments.android.ui;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.login.SdkFacade;

/**
 * Forwards the process lifecycle to the SDK: started when the app comes to the foreground,
 * stopped when it leaves it.
 */
public final class SdkLifecycle implements DefaultLifecycleObserver {
    private final SdkFacade sdk;

    public SdkLifecycle(SdkFacade sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        sdk.start();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        sdk.stop();
    }
}
