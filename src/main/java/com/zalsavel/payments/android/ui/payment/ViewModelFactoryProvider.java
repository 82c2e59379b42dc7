/*
 * Hands over, on demand, the activity's default ViewModelProvider.Factory as a no-argument Kotlin
 * function. CardPaymentActivity passes it to ViewModelLazy, which invokes it when creating the
 * view model.
 */
package com.zalsavel.payments.android.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {

    private final ComponentActivity activity;

    ViewModelFactoryProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;

    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return activity.getDefaultViewModelProviderFactory();
    }

}
