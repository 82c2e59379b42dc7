/*
 * Supplies the activity's ViewModelStore to the ViewModelLazy in RefundsActivity, so the
 * RefundsStore is kept in that store across configuration changes. invoke throws if the activity
 * returns a null store instead of passing it on.
 */
package com.zalsavel.payments.android.ui.refunds;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore store = activity.getViewModelStore();
        Intrinsics.checkNotNullExpressionValue(store, "viewModelStore");
        return store;
    }
}
