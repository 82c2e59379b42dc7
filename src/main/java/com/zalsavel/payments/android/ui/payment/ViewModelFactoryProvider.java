package com.zalsavel.payments.android.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import rb.a_2;

import sb.p_2;

final class ViewModelFactoryProvider extends p_2<ViewModelProvider.Factory> implements a_2<ViewModelProvider.Factory> {

    private final ComponentActivity activity;

    ViewModelFactoryProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;

    }

    /**
     * Supplies the activity's default view model factory each time it is asked.
     */
    @Override
    public final ViewModelProvider.Factory a() {
        return activity.getDefaultViewModelProviderFactory();
    }

}
