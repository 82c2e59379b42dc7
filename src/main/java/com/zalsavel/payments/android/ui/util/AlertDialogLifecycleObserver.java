package com.zalsavel.payments.android.ui.util;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.d_2;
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
    public void a(@NotNull LifecycleOwner owner) {
        d_2.d(this, owner);
    }

    @Override
    public void b(@NotNull LifecycleOwner owner) {
        d_2.a(this, owner);
    }

    @Override
    public void d(@NotNull LifecycleOwner owner) {
        dialog.dismiss();
    }

    @Override
    public void e(@NotNull LifecycleOwner owner) {
        d_2.f(this, owner);
    }

    @Override
    public void f(@NotNull LifecycleOwner owner) {
        d_2.b(this, owner);
    }

    @Override
    public void g(@NotNull LifecycleOwner owner) {
        d_2.e(this, owner);
    }
}
