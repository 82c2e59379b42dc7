package com.zalsavel.android.qrc.paypal.ui.activation;

import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ui.scan.ScanViewModel;

/**
 * Stateless singleton that produces the scan view model factory. Each call returns a new factory
 * instance.
 */
public final class PayPalQrcActivationActivity$ActivationViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory>
    implements Function0<ViewModelProvider.Factory> {
  /**
   * Assigned once in the static initializer and shared by every activity instance.
   */
  public static final PayPalQrcActivationActivity$ActivationViewModelFactoryProvider INSTANCE;

  @Override
  public final ViewModelProvider.Factory invoke() {
    return new ScanViewModel.ScanViewModelFactory();
  }

  static {
    PayPalQrcActivationActivity$ActivationViewModelFactoryProvider instance = new PayPalQrcActivationActivity$ActivationViewModelFactoryProvider();
    INSTANCE = instance;
  }

  public PayPalQrcActivationActivity$ActivationViewModelFactoryProvider() {
    super(0);
  }
}
