/*
 * Hosts the activation scan flow. The base activity shows the ScanFragment returned by
 * createFragment. A ScanViewModel, built lazily through the nested store and factory providers,
 * reports scan events that are passed to the base class's handleEvent. onCreate first applies the
 * app theme and subscribes to the scan state. It then puts up a RequirementsFragment that asks for
 * authentication, fine location permission and enabled location for payment transactions. A result
 * code of 1 restarts the scan; any other code, or a missing one, ends the activity.
 */
package com.zalsavel.android.qrc.paypal.ui.activation;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import activation.ActivationEvent;
import activation.ActivationFragment;
import activation.BaseActivationActivity;
import activation.ItemIndex;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.requirements.Permission;
import app.requirements.RequirementsFragment;

import ui.scan.DefaultStyleHolder;
import ui.scan.ScanFragment;
import ui.scan.ScanViewModel;

import theme.Themes;

import net.ixrino.TransactionType;

public final class PayPalQrcActivationActivity extends BaseActivationActivity {
  /**
   * Created on the first getValue call, which happens in onCreate rather than in the constructor.
   * The instance lives in the activity's ViewModelStore, so a recreated activity gets the same
   * view model and the factory is not invoked again.
   */
  private final Lazy viewModel;
  private final Observer<ActivationEvent> stateObserver;
  private final ItemIndex dependencies;

  public PayPalQrcActivationActivity() {
    Function0<ViewModelProvider.Factory> factoryProducer = ActivationViewModelFactoryProvider.INSTANCE;
    // INSTANCE is assigned in a static initializer, so the scan factory is normally chosen; the
    // activity's default factory is only the fallback when it is null.
    Function0<ViewModelProvider.Factory> factoryProvider = factoryProducer == null
        ? new DefaultViewModelFactoryProvider(this) : factoryProducer;
    viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(ScanViewModel.class),
        new ViewModelStoreProvider(this), factoryProvider);
    PayPalQrcActivationActivity activity = this;
    // Captures this activity so each scan event reaches handleEvent on the base class.
    stateObserver = event -> onStateChanged(activity, event);
    dependencies = DefaultStyleHolder.getDefaultStyle();
  }

  @Override
  public ActivationFragment createFragment() {
    return new ScanFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTheme(Themes.APP_THEME);
    getViewModel().getScanState().observe(this, stateObserver);

    setupRequirements();
  }

  private final ScanViewModel getViewModel() {
    return (ScanViewModel) viewModel.getValue();
  }

  private static final void onStateChanged(final PayPalQrcActivationActivity activity, ActivationEvent state) {
    activity.handleEvent(state);
  }

  private final void setupRequirements() {
    // Bound to this activity's lifecycle, so the requirements result is delivered only while it is
    // at least started, and the listener is dropped when it is destroyed.
    getSupportFragmentManager().setFragmentResultListener("RequirementsFragment:RESULT_TAG", this,
        (id, args) -> onRequirementsResult(this, id, args));
    showFragment(new RequirementsFragment.Builder()
        .addRequirement(Permission.Authentication)
        .addRequirement(Permission.FineLocationPermission)
        .addRequirement(Permission.LocationEnabled)
        .setScopes(TransactionType.Payment)
        .build());
  }

  private static final void onRequirementsResult(final PayPalQrcActivationActivity activity, String id,
      final Bundle args) {
    // getInt returns the default 0 when the code extra is absent, which counts as not met and
    // finishes the activity.
    if (args.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0) == 1) {
      activity.getViewModel().restartScan();
    } else {
      activity.finish();
    }
  }

  public static final class ActivationViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory>
      implements Function0<ViewModelProvider.Factory> {
    public static final ActivationViewModelFactoryProvider INSTANCE;

    @Override
    public final ViewModelProvider.Factory invoke() {
      return new ScanViewModel.ScanViewModelFactory();
    }

    static {
      INSTANCE = new ActivationViewModelFactoryProvider();
    }

    public ActivationViewModelFactoryProvider() {
      super(0);
    }
  }

  public static final class DefaultViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory>
      implements Function0<ViewModelProvider.Factory> {
    public final ComponentActivity activity;

    public DefaultViewModelFactoryProvider(final ComponentActivity activity) {
      super(0);
      this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
      return this.activity.getDefaultViewModelProviderFactory();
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
