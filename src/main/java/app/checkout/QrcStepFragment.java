/*
 * Shows the first info step of the QR checkout using one static UiConfig of texts. When the view
 * is created it binds the payment state current at that moment in the activity-scoped
 * PaymentViewModel through the inherited bindState. It does not observe later changes, so the
 * screen keeps showing that snapshot until the view is recreated. Dismissing the screen is passed
 * on to the view model's dismiss.
 */
package app.checkout;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.BaseInfoFragment;
import app.checkout2.PaymentState;
import app.checkout2.UiConfig;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class QrcStepFragment extends BaseInfoFragment {

	// View model shared with the hosting activity.
	private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
			new OwnerViewModelStoreProvider(new ActivityProvider()), this::getDefaultViewModelCreationExtras, null);
	
	/**
	 * Shared static config, so every instance presents the same texts.
	 */
	private final UiConfig config = QrcTextConfigHolder.getConfig();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reads the current value once instead of observing, so the view model's state must
		// already be set when this view is created, and later changes do not rebind this screen.
		bindState((PaymentState) getViewModel().getState().getValue());
	}
	
	private PaymentViewModel getViewModel() {
		return (PaymentViewModel) viewModelLazy.getValue();
	}

	@Override public UiConfig getUiConfig() { return config; }
	/**
	 * Leaves the dismiss decision to the shared view model, so the hosting flow sees it like any
	 * other state change.
	 */
	@Override public void onDismiss() { getViewModel().dismiss(); }

	/**
	 * Throws if the view model is first resolved while the fragment is detached, because
	 * requireActivity is used.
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
