/*
 * Shows the QR payment info screen, filling its texts from five string resources plus the session
 * token and session id held by the PaymentViewModel. The view model is resolved lazily from the
 * hosting activity's ViewModelStore, so this fragment shares one instance with the other checkout
 * fragments that resolve it the same way. Footer link taps are turned into intents by that same
 * view model. Cache statistics are reset each time the view is created and cleared when it is
 * destroyed, so the counts cover a single view lifetime.
 */
package app.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import activation.LinkType;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.checkout2.BaseInfoScreenFragment;
import app.checkout2.ScreenContent;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import x6.b_2;

public final class QrcCaptureFragment extends BaseInfoScreenFragment {
	
	// View model shared with the hosting activity.
	private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class),
			new OwnerViewModelStoreProvider(new ActivityProvider()), this::getDefaultViewModelCreationExtras, null);
	
	/**
	 * Built on first access and then kept by the lazy for this fragment instance, so the session
	 * values read at that moment are reused on later calls.
	 */
	private final Lazy uiConfigLazy = LazyKt.lazy(new ScreenContentProvider());

	private PaymentViewModel getViewModel() {
		return (PaymentViewModel) viewModelLazy.getValue();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the superclass has torn down the view, so the statistics are cleared only
		// once the view is gone.
		getViewModel().clearCacheStats();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Called after the superclass has set up the view, so counting starts fresh for each new
		// view, including one recreated from the back stack.
		getViewModel().resetCacheStats();
	}
	
	@Override public ScreenContent getScreenContent() { return (ScreenContent) uiConfigLazy.getValue(); }
	/**
	 * Delegates entirely to the shared view model, so the link targets follow its current state
	 * rather than anything stored here.
	 */
	@Override public Intent getFooterLinkIntent(LinkType type) { return getViewModel().createLinkIntent(type); }

	/**
	 * Supplies the hosting activity as the store owner; requireActivity throws
	 * IllegalStateException if the view model is first resolved while the fragment is detached.
	 */
	private final class ActivityProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
		public ActivityProvider() { super(0); }
		@Override
		public ViewModelStoreOwner invoke() { return requireActivity(); }
	}
	
	private final class ScreenContentProvider extends Lambda<ScreenContent> implements Function0<ScreenContent> {
		public ScreenContentProvider() { super(0); }
		@Override
		public ScreenContent invoke() {
			// Both values come from the shared view model, so they must be set there before this
			// content is first built.
			String sessionId = getViewModel().getSessionId();
			String sessionToken = getViewModel().getSessionToken();
			// Argument order matters: five localized strings first, then the token, then the id,
			// which is the reverse of the order they were read in.
			return new ScreenContent(
					getString(b_2.U),
					getString(b_2.T),
					getString(b_2.Q),
					getString(b_2.R),
					getString(b_2.S),
					sessionToken,
					sessionId
			);
		}
	}
	
	/**
	 * Maps the owner producer to its ViewModelStore; the Kotlin null check throws if the owner
	 * hands back a null store instead of letting null reach the lazy.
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
}
