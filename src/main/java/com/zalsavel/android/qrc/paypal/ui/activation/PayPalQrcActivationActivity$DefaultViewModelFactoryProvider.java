package com.zalsavel.android.qrc.paypal.ui.activation;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's default view model factory when no explicit factory producer is given.
 */
public final class PayPalQrcActivationActivity$DefaultViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory>
    implements Function0<ViewModelProvider.Factory> {
  public final ComponentActivity activity;

  public PayPalQrcActivationActivity$DefaultViewModelFactoryProvider(final ComponentActivity activity) {
    super(0);
    this.activity = activity;
  }

  @Override
  public final ViewModelProvider.Factory invoke() {
    return this.activity.getDefaultViewModelProviderFactory();
  }
}
