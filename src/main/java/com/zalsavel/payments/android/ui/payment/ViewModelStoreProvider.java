package com.zalsavel.payments.android.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import rb.a_2;

import sb.o_2;
import sb.p_2;

final class ViewModelStoreProvider extends p_2<ViewModelStore> implements a_2<ViewModelStore> {

    private final ComponentActivity activity;

    ViewModelStoreProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;

    }

    @Override
    public final ViewModelStore a() {
        // Uses the activity's own store, so the view model lives as long as the activity's store
        // does.
        ViewModelStore store = activity.getViewModelStore();
        o_2.e(store, "viewModelStore");
        return store;
    }

}
