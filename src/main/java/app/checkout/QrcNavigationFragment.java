/*
 * Shows payment status for the QR checkout by forwarding every state of the activity-scoped
 * PaymentViewModel to the inherited showState. The view model is resolved lazily from the hosting
 * activity's ViewModelStore, so it is shared with the other checkout fragments. The status texts
 * come from one static StatusTexts instance, so every instance of this fragment reports the same
 * texts. No state is filtered here; any state type reaching the observer is passed on unchanged.
 */
package app.checkout;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.StatusTexts;
import app.checkout2.PaymentState;
import app.checkout2.PaymentStatusFragment;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class QrcNavigationFragment extends PaymentStatusFragment {
	
	// View model shared with the hosting activity.
	private final Lazy viewModelLazy2 = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
			new OwnerViewModelStoreProvider(new ActivityProvider()), this::getDefaultViewModelCreationExtras, null);
	
	/**
	 * The same static instance is shared across fragment instances, so nothing here should change
	 * it.
	 */
	private final StatusTexts config = QrcNavigationConfigHolder.getConfig();

	/**
	 * One observer instance per fragment, reused each time the view is recreated.
	 */
	private final Observer<PaymentState> observer = state -> onStateChanged(this, state);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration happens on every view creation, with getViewLifecycleOwner() as the owner argument.
		getViewModel().getState().observe(getViewLifecycleOwner(), observer);
	}
	
	private PaymentViewModel getViewModel() {
		return (PaymentViewModel) viewModelLazy2.getValue();
	}
	
	@Override public StatusTexts getViewState() { return config; }

	/**
	 * Resolving the view model before the fragment is attached makes requireActivity throw
	 * IllegalStateException.
	 */
	private final class ActivityProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
		public ActivityProvider() { super(0); }
		@Override
		public ViewModelStoreOwner invoke() { return requireActivity(); }
	}

	/**
	 * Converts the owner producer into its ViewModelStore and fails fast if that store is null.
	 */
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

	/**
	 * Static helper taking the fragment explicitly; it does no type checks, so showState must
	 * handle every PaymentState it can receive.
	 */
	private static void onStateChanged(QrcNavigationFragment _this, PaymentState state) { _this.showState(state); }
}
