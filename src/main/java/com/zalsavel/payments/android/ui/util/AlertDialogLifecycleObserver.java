package com.zalsavel.payments.android.ui.util;

import androidx.appcompat.app.b_2;
import androidx.lifecycle.d_2;
import androidx.lifecycle.e_2;
import androidx.lifecycle.q_2;

import org.jetbrains.annotations.NotNull;

/**
 * Lifecycle observer which dismisses the given dialog.
 */
public final class AlertDialogLifecycleObserver implements e_2 {

    private final b_2 dialog;
    public AlertDialogLifecycleObserver(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void a(@NotNull q_2 owner) {
        d_2.d(this, owner);
    }

    @Override
    public void b(@NotNull q_2 owner) {
        d_2.a(this, owner);
    }

    @Override
    public void d(@NotNull q_2 owner) {
        dialog.dismiss();
    }

    @Override
    public void e(@NotNull q_2 owner) {
        d_2.f(this, owner);
    }

    @Override
    public void f(@NotNull q_2 owner) {
        d_2.b(this, owner);
    }

    @Override
    public void g(@NotNull q_2 owner) {
        d_2.e(this, owner);
    }
}
