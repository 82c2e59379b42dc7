package com.zalsavel.android.qrc.paypal.ui.payment;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's view model store, scoping the payment view model to this activity across
 * recreation.
 */
public final class PayPalQrcPaymentActivity$ViewModelStoreProvider extends Lambda<ViewModelStore>
    implements Function0<ViewModelStore> {
  public final ComponentActivity activity;

  public PayPalQrcPaymentActivity$ViewModelStoreProvider(final ComponentActivity activity) {
    super(0);
    this.activity = activity;
  }

  @Override
  public final ViewModelStore invoke() {
    ViewModelStore viewModelStore = this.activity.getViewModelStore();
    return viewModelStore;
  }
}
