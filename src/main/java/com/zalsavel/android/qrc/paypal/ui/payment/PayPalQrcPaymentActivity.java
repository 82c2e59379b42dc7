/*
 * Runs a QR code payment on top of PaymentResultActivity. It supplies the QrcPaymentFragment for
 * navigation and turns transactions and payment errors into QrcPaymentResult payloads. A
 * PaymentViewModel is built lazily by a factory that pulls the checkout id, checkout order and
 * reference id from this activity, and its state changes go to the base class's handleState.
 * onCreate subscribes to that state and then shows a RequirementsFragment. The payment only starts
 * once the requirements report code 1; any other outcome is routed through the cancel path.
 */
package com.zalsavel.android.qrc.paypal.ui.payment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.checkout2.CheckoutNavFragment;
import app.checkout2.PaymentResultActivity;
import app.checkout2.PaymentState;

import app.qrc.transaction.PaymentError;

import java.util.UUID;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import payment.Order;
import payment.Transaction;

import app.checkout.PaymentMapper;
import app.checkout.PaymentViewModel;
import app.checkout.QrcPaymentFragment;
import app.checkout.QrcPaymentResult;

import app.requirements.Permission;
import app.requirements.RequirementsFragment;

import net.ixrino.TransactionType;

public final class PayPalQrcPaymentActivity extends PaymentResultActivity {
  public static final PayPalQrcPaymentActivity.Companion Companion = new PayPalQrcPaymentActivity.Companion(null);
  private static final String paymentResultKey = "KEY_PAYMENT_RESULT";
  private static final String requestKey = "RESULT_EXTRA_REQUEST";
  private final Lazy viewModel;
  private final Observer<PaymentState> stateObserver;

  public PayPalQrcPaymentActivity() {
    ViewModelFactoryProvider factoryProvider = new ViewModelFactoryProvider(this);
    // The factory runs once, on the first getViewModel call in onCreate, so the checkout values
    // are read at that point. A view model already held in the activity's ViewModelStore is reused
    // without calling the factory.
    viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
        new ViewModelStoreProvider(this), factoryProvider);
    PayPalQrcPaymentActivity activity = this;
    stateObserver = state -> onStateChanged(activity, state);
  }

  @Override
  public CheckoutNavFragment createNavigationFragment() {
    return new QrcPaymentFragment();
  }

  @Override
  public Parcelable createInitialPayload() {
    return new QrcPaymentResult.Canceled();
  }

  @Override
  public Parcelable toSuccessPayload(Transaction transaction) {
    String referenceId = this.getReferenceId();
    // A missing reference id becomes an empty string, so the mapper always receives a non-null
    // reference.
    if (referenceId == null) {
      referenceId = "";
    }

    return new QrcPaymentResult.Completed(PaymentMapper.createTransaction(transaction, referenceId));
  }

  @Override
  public Parcelable toCancelPayload(PaymentError error) {
    // CancelledByBuyer and CancelledByMerchant both map to Canceled. Any other PaymentError value
    // becomes Failed, carrying the action that PaymentMapper.toAction derives from it.
    return Intrinsics.areEqual(error, PaymentError.CancelledByBuyer.INSTANCE) ? new QrcPaymentResult.Canceled() : (Intrinsics.areEqual(error, PaymentError.CancelledByMerchant.INSTANCE) ? new QrcPaymentResult.Canceled() : new QrcPaymentResult.Failed(PaymentMapper.toAction(error)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.getViewModel().getState().observe(this, this.stateObserver);
    this.setupRequirements();
  }

  private final PaymentViewModel getViewModel() {
    return (PaymentViewModel)this.viewModel.getValue();
  }

  private static final void onStateChanged(final PayPalQrcPaymentActivity activity, PaymentState state) {
    activity.handleState(state);
  }

  @Override
  public void onPaymentCancelled() {
    // Cancelling does not finish the activity here; it only hands the back action to the view
    // model.
    this.getViewModel().onBackPressed();
  }

  private final void startPayment() {
    this.getViewModel().start();
  }

  private final void setupRequirements() {
    this.getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this, (id, args) -> onRequirementsResult(this, id, args));
    this.showFragment((new RequirementsFragment.Builder()).addRequirement(Permission.Authentication).addRequirement(Permission.FineLocationPermission).addRequirement(Permission.LocationEnabled).setScopes(TransactionType.Payment).build());
  }

  private static final void onRequirementsResult(final PayPalQrcPaymentActivity activity, String id, final Bundle args) {
    // A missing code reads as 0, so only an explicit 1 starts the payment; everything else takes
    // the same route as a user cancel.
    if (args.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0) == 1) {
      activity.startPayment();
    } else {
      activity.onPaymentCancelled();
    }

  }

  /**
   * These static accessors give the nested factory a route to the activity's checkout order,
   * checkout id and reference id.
   */
  public static final Order getPaymentContext(final PayPalQrcPaymentActivity activity) {
    return activity.getCheckout();
  }

  public static final UUID getCheckoutId(final PayPalQrcPaymentActivity activity) {
    return activity.getCheckoutId();
  }

  public static final String getPaymentReferenceId(final PayPalQrcPaymentActivity activity) {
    return activity.getReferenceId();
  }

  private static final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final PayPalQrcPaymentActivity activity;

    ViewModelFactoryProvider(final PayPalQrcPaymentActivity activity) {
      super(0);
      this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
      // Passes the application context rather than the activity, along with the three checkout
      // values read at creation time.
      return new PaymentViewModel.ViewModelFactory(this.activity.getApplicationContext(), PayPalQrcPaymentActivity.getCheckoutId(this.activity), PayPalQrcPaymentActivity.getPaymentContext(this.activity), PayPalQrcPaymentActivity.getPaymentReferenceId(this.activity));
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }

  public static final class ViewModelStoreProvider extends Lambda<ViewModelStore>
      implements Function0<ViewModelStore> {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(final ComponentActivity activity) {
      super(0);
      this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
      return this.activity.getViewModelStore();
    }
  }
}
