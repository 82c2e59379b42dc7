package com.zalsavel.android.qrc.ui.observer;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs an action once, when the lifecycle reaches DESTROYED. */
public final class LifecycleObserverExtKt {
    public static void doOnDestroy(Lifecycle lifecycle, Function0<Unit> action) {
        lifecycle.addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                owner.getLifecycle().removeObserver(this);
                action.invoke();
            }
        });
    }

    private LifecycleObserverExtKt() {
    }
}
