/*
 * Hosts the QR checkout flow, supplying the step title range and the concrete fragments the
 * inherited navigation shows for each phase. Each state of the activity-scoped PaymentViewModel is
 * handed to the inherited handleState while the view exists, and the superclass decides which of
 * the supplied fragments to show. The factory methods return a new fragment on every call, so each
 * switch gets a fresh instance that resolves the shared view model again from the activity. After
 * the inherited success handling, the info screen is opened only when the view model's
 * consumeCancelFlag returns true.
 */
package app.checkout;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.BaseInfoFragment;
import app.checkout2.BaseInfoScreenFragment;
import app.checkout2.CheckoutNavFragment;
import app.checkout2.PaymentState;
import app.checkout2.PaymentStatusFragment;
import app.checkout2.TotalAmountFragment;
import app.checkout2.ValueRange;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class QrcPaymentFragment extends CheckoutNavFragment {

	// View model shared with the hosting activity.
	private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
			new OwnerViewModelStoreProvider(new ActivityProvider()), this::getDefaultViewModelCreationExtras, null);

	/**
	 * Kept as a field so re-registration on a recreated view reuses one observer per fragment.
	 */
	private final Observer<PaymentState> observer = state -> onStateChanged(this, state);

	/**
	 * The shared step ValueRange from its holder, returned as the title provider.
	 */
	private final ValueRange stepConfig = QrcStepConfigHolder.getConfig();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Observing with the view lifecycle owner ties delivery of states to the view rather than
		// to the fragment instance.
		getViewModel().getState().observe(getViewLifecycleOwner(), observer);
	}
	
	private PaymentViewModel getViewModel() {
		return (PaymentViewModel) viewModelLazy.getValue();
	}
	
	@Override public ValueRange getTitleProvider() { return stepConfig; }
	/**
	 * Each factory builds a new instance per call, so the superclass owns the returned fragment
	 * and nothing is cached here.
	 */
	@Override public BaseInfoFragment getInitialFragment() { return new QrcStepFragment(); }
	@Override public BaseInfoScreenFragment getInfoFragment() { return new QrcCaptureFragment(); }
	@Override public PaymentStatusFragment getDefaultFragment() { return new QrcNavigationFragment(); }
	/**
	 * Maps the superclass's success slot to the QR image screen.
	 */
	@Override public TotalAmountFragment getSuccessFragment() { return new QrcImageFragment(); }
	
	/**
	 * The superclass handling runs first, so openInfo is layered on top of whatever success screen
	 * it has already set up.
	 */
	@Override
	public void showSuccessState() {
		super.showSuccessState();
		// Only a true result from the view model opens the info screen; otherwise the success
		// screen stays as set by the superclass.
		if (getViewModel().consumeCancelFlag()) openInfo();
	}

	/**
	 * Static helper that forwards every state unfiltered to the inherited handleState.
	 */
	private static void onStateChanged(QrcPaymentFragment _this, PaymentState state) { _this.handleState(state); }
	
	/**
	 * Requires the fragment to be attached when the view model is first resolved, otherwise
	 * requireActivity throws.
	 */
	private final class ActivityProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
		public ActivityProvider() { super(0); }
		@Override
		public ViewModelStoreOwner invoke() { return requireActivity(); }
	}
	
	private static final class OwnerViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        private final Function0 ownerProducer;
        public OwnerViewModelStoreProvider(Function0 ownerProducer) { 
        	super(0); 
        	this.ownerProducer = ownerProducer;
        }
        @Override
        public ViewModelStore invoke() { 
        	ViewModelStore viewModelStore = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
            return viewModelStore;
        }
    }
}
