/*
 * Scan step of the activation flow: it forwards page, activation and continue callbacks to a
 * ScanViewModel and renders that view model's ActivationEvent stream. The view model is kept in
 * the hosting activity's store rather than the fragment's. A LegalTextView built on first use
 * fills the bottom sheet and sends link taps back to the view model, which returns the intent to
 * launch.
 */
package ui.scan;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;

import activation.ActivationEvent;
import activation.ActivationFragment;
import activation.LegalTextView;
import activation.LinkType;
import activation.SpanList;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ScanFragment extends ActivationFragment {

    /**
     * ActivityProvider calls requireActivity(), so the store is only reachable once the fragment
     * is attached; the lazy defers that until first use.
     */
    private final Lazy scanViewModelLazy =
            FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ScanViewModel.class), new ViewModelStoreSupplier(new ActivityProvider()), () -> this.getDefaultViewModelCreationExtras(), null);

    private final Observer<ActivationEvent> scanStateObserver = (event) -> dispatchScanState(this, event);

    /**
     * Lazy because building it needs the context, the config and the view model, none of which are
     * usable at construction.
     */
    private final Lazy legalTextViewLazy =
            LazyKt.lazy(new LegalTextViewProvider());

    private final ResIds config =
            ResIds.INSTANCE;

    private final LegalTextView.TypeListener scanCallback = new ScanListener();

    private LegalTextView getLegalTextView() {
        return (LegalTextView) this.legalTextViewLazy.getValue();
    }

    private ScanViewModel getScanViewModel() {
        return (ScanViewModel) this.scanViewModelLazy.getValue();
    }

    /**
     * Failure, delay and toggle events go to showFailure, showError and showLoading; any other
     * event type is ignored.
     */
    private static final void dispatchScanState(ScanFragment fragment, ActivationEvent event) {
        if (event instanceof ActivationEvent.FailureEvent) {
            fragment.showFailure(((ActivationEvent.FailureEvent) event).getResult());
        } else if (event instanceof ActivationEvent.DelayEvent) {
            fragment.showError(((ActivationEvent.DelayEvent) event).getRetries());
        } else if (event instanceof ActivationEvent.ToggleEvent) {
            fragment.showLoading(((ActivationEvent.ToggleEvent) event).isEnabled());
        }
    }

    @Override
    public ResIds getConfig() {
        return this.config;
    }

    @Override
    public LegalTextView createBottomSheetContentView() {
        return getLegalTextView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so a recreated view does not stack observers.
        this.getScanViewModel().getScanState().observe(this.getViewLifecycleOwner(), this.scanStateObserver);
    }

    @Override
    public SpanList createContent() {
        return getScanViewModel().buildScanConfig();
    }

    /**
     * onActivated starts and onContinue stops the scan; page selection and activation results are
     * passed through unchanged.
     */
    @Override
    public void onActivated() {
        getScanViewModel().startScan();
    }

    @Override
    public void onContinue() {
        getScanViewModel().stopScan();
    }

    @Override
    public void onPageSelected(int position, boolean completed) {
        getScanViewModel().setScanMode(position, completed);
    }

    @Override
    public void onActivationResult(boolean isEnabled) {
        getScanViewModel().setBluetoothEnabled(isEnabled);
    }

    final class ActivityProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
        public ActivityProvider() {
            super(0);
        }

        @Override
        public final ViewModelStoreOwner invoke() {
            return ScanFragment.this.requireActivity();
        }
    }

    /**
     * Turns a tapped link into an intent via the view model and launches it.
     */
    final class ScanListener implements LegalTextView.TypeListener {
        @Override // activation.LegalTextView.TypeListener
        public void onLinkSelected(final LinkType data) {
            ScanFragment.this.launchIntent(ScanFragment.this.getScanViewModel().buildIntent(data));
        }
    }

    final class LegalTextViewProvider extends Lambda<LegalTextView> implements Function0<LegalTextView> {

        public LegalTextViewProvider() {
            super(0);
        }

        @Override
        public final LegalTextView invoke() {
            // The text comes from ResIds.getExtraRes and the key from getUuidKey, which is the
            // legal text's title text.
            final var legalText = LegalTextView.FACTORY.create(ScanFragment.this.requireContext(),
                    ScanFragment.this.getString(ScanFragment.this.getConfig().getExtraRes()), ScanFragment.this.getScanViewModel().getUuidKey());

            // Binding to the fragment hooks up scanCallback for link taps.
            legalText.bind(ScanFragment.this, ScanFragment.this.scanCallback);
            return legalText;
        }
    }
}
