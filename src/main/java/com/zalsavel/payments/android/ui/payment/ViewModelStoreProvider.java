/*
 * Hands over the activity's ViewModelStore as a no-argument Kotlin function for ViewModelLazy in
 * CardPaymentActivity. invoke reads the store on each call and throws a NullPointerException
 * naming viewModelStore if it is null.
 */
package com.zalsavel.payments.android.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {

    private final ComponentActivity activity;

    ViewModelStoreProvider(ComponentActivity activity) {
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
