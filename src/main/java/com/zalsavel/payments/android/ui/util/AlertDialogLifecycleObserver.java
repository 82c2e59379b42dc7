/*
 * Dismisses an AlertDialog whenever the lifecycle it observes reaches pause. All other callbacks
 * just call the interface's default methods. Nothing here removes the observer, so if it stays
 * registered, every later pause calls dismiss again.
 */
package com.zalsavel.payments.android.ui.util;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

/**
 * Lifecycle observer which dismisses the given dialog.
 */
public final class AlertDialogLifecycleObserver implements DefaultLifecycleObserver {

    private final AlertDialog dialog;
    public AlertDialogLifecycleObserver(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResume(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onCreate(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onPause(@NotNull LifecycleOwner owner) {
        // Dismissal happens on pause rather than on stop or destroy, so the dialog closes as soon
        // as the owner loses the foreground.
        dialog.dismiss();
    }

    @Override
    public void onStop(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onDestroy(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStart(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }
}
