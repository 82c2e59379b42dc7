/*
 * Shows the QR code image for a payment in progress, driven by the state of the activity-scoped
 * PaymentViewModel. While the view exists, each state change goes through onStateChanged: a
 * Starting state calls the inherited refresh, and an InProgress state is passed to
 * postAmountUpdate. bindAmount, which overrides the superclass hook, asks the view model for a
 * bitmap keyed by reader id and amount and places it in the QR code view. Other state types are
 * ignored.
 */
package app.checkout;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.IdHolder;
import app.checkout2.PaymentState;
import app.checkout2.TotalAmountFragment;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class QrcImageFragment extends TotalAmountFragment {
	
	// View model shared with the hosting activity.
	private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
			new OwnerViewModelStoreProvider(new ActivityProvider()), this::getDefaultViewModelCreationExtras, null);
	
	/**
	 * Kept as a field so each view creation registers the same observer instance rather than a new
	 * lambda.
	 */
	private final Observer<PaymentState> observer = state -> onStateChanged(this, state);

	/**
	 * Taken from the static holder, so every instance of this fragment returns the same IdHolder.
	 */
	private final IdHolder imageConfig = QrcImageConfigHolder.getConfig();
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Uses the view's lifecycle owner rather than the fragment, so the subscription ends with
		// the view and a recreated view registers again here.
		getViewModel().getState().observe(getViewLifecycleOwner(), observer);
	}

	private PaymentViewModel getViewModel() {
		return (PaymentViewModel) viewModelLazy.getValue();
	}

	@Override public IdHolder getViewState() { return imageConfig; }

	@Override
	public void bindAmount(PaymentState.InProgress state, int amount) {
		// The bitmap is fetched on every call, with the reader id taken from the state and the
		// amount passed in by the caller.
		getQrCodeView().setImageBitmap(getViewModel().loadBitmap(state.getReaderId(), amount));
	}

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

	/**
	 * Static, taking the fragment explicitly, so the observer lambda only forwards to it; a
	 * Starting state wins over InProgress only because the checks are made in that order.
	 */
	private static void onStateChanged(QrcImageFragment _this, PaymentState state) {
		if (state instanceof PaymentState.Starting) _this.refresh();
		else if (state instanceof PaymentState.InProgress) _this.postAmountUpdate((PaymentState.InProgress) state);
	}
}
