/*
 * Runs a QR code refund. A QrcViewModel is created lazily from the launching intent's checkout id,
 * optional amount, and payment and refund reference ids, and it drives a state machine that this
 * activity turns into fragments or a final result. onCreate first records a Canceled result, then
 * observes the refund state and shows a RequirementsFragment. Code 1 from the requirements
 * restores the view model's state; anything else dismisses it. Loading, ready and active states
 * swap the content fragment. Success, failure and dismissal finish the activity, the first two
 * after replacing the result with Completed or Failed.
 */
package com.zalsavel.android.qrc.paypal.ui.refund;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.payment.choice.GratuityChoice;

import app.refund2.RefundFailureMapper;

import java.io.Serializable;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import payment.qrc.QrcPaymentResult;
import payment.qrc.QrcResultFragment;
import payment.qrc.QrcViewModel;
import payment.qrc.TransactionMapperKt;

import app.refund.LoadingFragment;
import app.refund.RefundViewModel;

import app.requirements.Permission;
import app.requirements.RequirementsFragment;

import net.ixrino.TransactionType;

public final class PayPalQrcRefundActivity extends AppCompatActivity {
  public static final PayPalQrcRefundActivity.Companion Companion = new PayPalQrcRefundActivity.Companion(null);
  private static final String payloadKey = "RESULT_EXTRA_PAYLOAD";
  private static final String requestKey = "RESULT_EXTRA_REQUEST";
  /**
   * Simple class name of the fragment last committed to the content view; showFragment skips a
   * replace when the new fragment has the same class. It is null until the first commit.
   */
  private String currentFragmentTag;
  private final Lazy viewModel;
  private final Observer<RefundViewModel.RefundState> stateObserver;

  public PayPalQrcRefundActivity() {
    ViewModelFactoryProvider factoryProvider = new ViewModelFactoryProvider(this);
    viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(QrcViewModel.class),
        new ViewModelStoreProvider(this), factoryProvider);
    PayPalQrcRefundActivity activity = this;
    stateObserver = state -> onRefundStateChanged(activity, state);
  }

  private final UUID readCheckoutId() {
    // An extra of any other type is treated as absent, so it fails the same way as a missing one.
    Serializable extra = this.getIntent().getSerializableExtra("KEY_QRC_CHECKOUT_ID");
    boolean isUuid = extra instanceof UUID;
    UUID checkoutId;
    if (!isUuid) {
      extra = null;
    }

    checkoutId = (UUID)extra;
    if (checkoutId == null) {
      // Thrown while the view model factory runs, which first happens on getViewModel in onCreate.
      throw new IllegalArgumentException("This field is mandatory");
    } else {
      return checkoutId;
    }
  }

  private final Long readAmount(Intent intent, String key) {
    // Long.MIN_VALUE marks a missing amount extra
    long amount = intent.getLongExtra("KEY_QRC_AMOUNT", Long.MIN_VALUE);
    boolean hasAmount;
    if (amount != Long.MIN_VALUE) {
      hasAmount = true;
    } else {
      hasAmount = false;
    }

    // For example, an amount of 250 comes back as 250. A missing extra, or one stored as exactly
    // Long.MIN_VALUE, comes back as null.
    return !hasAmount ? null : amount;
  }

  private final String readPaymentReferenceId() {
    String referenceId = this.getIntent().getStringExtra("KEY_QRC_PAYMENT_REFERENCE_ID");
    if (referenceId == null) {
      throw new IllegalArgumentException("This field is mandatory");
    } else {
      return referenceId;
    }
  }

  private final String readRefundReferenceId() {
    String referenceId = this.getIntent().getStringExtra("KEY_QRC_REFUND_REFERENCE_ID");
    if (referenceId == null) {
      throw new IllegalArgumentException("This field is mandatory");
    } else {
      return referenceId;
    }
  }

  private final GratuityChoice readAmountState() {
    Long amount = this.readAmount(this.getIntent(), "KEY_QRC_AMOUNT");
    // A null amount means no gratuity; otherwise the value is wrapped as a gratuity, so 250
    // becomes Gratuity(250).
    return amount == null ? GratuityChoice.NoGratuity.INSTANCE : new GratuityChoice.Gratuity(amount.longValue());
  }

  private final QrcViewModel getViewModel() {
    return (QrcViewModel)this.viewModel.getValue();
  }

  private final void showFragment(Fragment fragment) {
    // Compared by class name only, so two states that both want a LoadingFragment, such as
    // LoadingState then ActiveState, keep the fragment already on screen instead of replacing it.
    if (!Intrinsics.areEqual(this.currentFragmentTag, fragment.getClass().getSimpleName())) {
      // commitNow applies the replace synchronously, and runOnCommit records the tag after it, so
      // the tag only changes once the fragment is actually in place.
      this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).runOnCommit(() -> {
        updateCurrentFragment(this, fragment);
      }).commitNow();
    }
  }

  private static final void updateCurrentFragment(final PayPalQrcRefundActivity activity, Fragment fragment) {
    activity.currentFragmentTag = fragment.getClass().getSimpleName();
  }

  private static final void onRefundStateChanged(final PayPalQrcRefundActivity activity, RefundViewModel.RefundState state) {
    activity.handleState(state);
  }

  private final void finishWithPayload(RefundViewModel.RefundState.FailureState state) {
    // Overwrites the Canceled result set in onCreate with a Failed result whose reason comes from
    // mapping the state's error.
    this.setResultIntent(new QrcPaymentResult.Failed(RefundFailureMapper.toFailureReason(state.getError2())));
    this.finish();
  }

  private final void setupRequirements() {
    this.getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this, (id, args) -> onRequirementsResult(this, id, args));
    this.showFragment((new RequirementsFragment.Builder()).addRequirement(Permission.Authentication).addRequirement(Permission.FineLocationPermission).addRequirement(Permission.LocationEnabled).setScopes(TransactionType.Payment).build());
  }

  private static final void onRequirementsResult(final PayPalQrcRefundActivity activity, String id, final Bundle args) {
    int code = args.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0);
    RefundViewModel viewModel = activity.getViewModel();
    if (code == 1) {
      // A missing code reads as 0, so only an explicit 1 restores the state; any other value asks
      // the view model to dismiss.
      viewModel.restoreState();
    } else {
      viewModel.dismiss();
    }

  }

  private final void finishWithSuccess(RefundViewModel.RefundState.SuccessState state) {
    // Replaces the preset Canceled result with Completed, holding the record mapped from the
    // state's details.
    this.setResultIntent(new QrcPaymentResult.Completed(TransactionMapperKt.toRecord(state.getDetails())));
    this.finish();
  }

  /**
   * The result code is always RESULT_OK, and the outcome travels in the payload. The original
   * request extras are echoed back under requestKey.
   */
  private final void setResultIntent(QrcPaymentResult payload) {
    Intent intent = new Intent();
    intent.putExtra(payloadKey, payload);
    intent.putExtra(requestKey, this.getIntent().getExtras());
    this.setResult(RESULT_OK, intent);
  }

  private final void handleState(RefundViewModel.RefundState state) {
    Fragment fragment;
    // InitialState and any unlisted state leave the screen as it is.
    if (!(state instanceof RefundViewModel.RefundState.InitialState)) {
      if (state instanceof RefundViewModel.RefundState.LoadingState) {
        fragment = new LoadingFragment();
      } else if (state instanceof RefundViewModel.RefundState.ReadyState) {
        fragment = new QrcResultFragment();
      } else {
        if (!(state instanceof RefundViewModel.RefundState.ActiveState)) {
          if (state instanceof RefundViewModel.RefundState.SuccessState) {
            this.finishWithSuccess((RefundViewModel.RefundState.SuccessState)state);
            return;
          }

          if (state instanceof RefundViewModel.RefundState.FailureState) {
            this.finishWithPayload((RefundViewModel.RefundState.FailureState)state);
            return;
          }

          if (state instanceof RefundViewModel.RefundState.DismissedState) {
            // Dismissal finishes without touching the result, so the caller receives the Canceled
            // payload set in onCreate.
            this.finish();
          }

          return;
        }

        // An active refund shows the same LoadingFragment as LoadingState.
        fragment = new LoadingFragment();
      }

      this.showFragment(fragment);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before anything else, so any finish without a success or failure state, including
    // dismissal or the back button, returns RESULT_OK with a Canceled payload.
    this.setResultIntent(new QrcPaymentResult.Canceled());
    // This first getViewModel call creates the view model and reads the intent extras, so a
    // missing mandatory extra throws here.
    this.getViewModel().getState().observe(this, this.stateObserver);
    this.setupRequirements();
  }

  /**
   * Static accessors let the nested factory read the intent-derived values through this activity.
   */
  public static final UUID getCheckoutId(final PayPalQrcRefundActivity activity) {
    return activity.readCheckoutId();
  }

  public static final String getPaymentReferenceId(final PayPalQrcRefundActivity activity) {
    return activity.readPaymentReferenceId();
  }

  public static final String getRefundReferenceId(final PayPalQrcRefundActivity activity) {
    return activity.readRefundReferenceId();
  }

  public static final GratuityChoice getAmountState(final PayPalQrcRefundActivity activity) {
    return activity.readAmountState();
  }

  private static final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
    final PayPalQrcRefundActivity activity;

    ViewModelFactoryProvider(final PayPalQrcRefundActivity activity) {
      super(0);
      this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
      // Passes the activity itself as the first argument, together with the four values read from
      // the intent.
      return new QrcViewModel.QrcViewModelFactory(this.activity, PayPalQrcRefundActivity.getCheckoutId(this.activity), PayPalQrcRefundActivity.getAmountState(this.activity), PayPalQrcRefundActivity.getPaymentReferenceId(this.activity), PayPalQrcRefundActivity.getRefundReferenceId(this.activity));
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
