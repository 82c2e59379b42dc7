/*
 * A fragment that connects ActivationFragment's callbacks to PaymentViewModel. The view model is
 * taken from the host activity's store, so it outlives this fragment's view. Its ActivationEvent
 * stream is observed from onViewCreated and routed to the loading, error and failure displays.
 * Callbacks are forwarded to the view model: activation loads, continue stops, and the activation
 * result sets loading. A lazily built LegalTextView forms the bottom-sheet content, and a link tap
 * becomes an intent that the view model builds and the fragment launches.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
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
import activation.TextSpan;

import resources.ButtonIds;
import app.resources.ResourceIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PaymentFragment extends ActivationFragment {
    private final Lazy viewModel$delegate;
    private final Observer<ActivationEvent> stateObserver;
    private final ButtonResources config;
    private final Lazy legalTextView$delegate;
    private final LegalTextView.TypeListener typeListener;

    public PaymentFragment() {
        // Returns the host activity, so every fragment of that activity shares the view model.
        // requireActivity throws IllegalStateException if this runs before the fragment is
        // attached.
        final class OwnerProducer extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            public OwnerProducer() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                return PaymentFragment.this.requireActivity();
            }
        }
        OwnerProducer ownerProducer = new OwnerProducer();
        // Nothing is created here; the view model is fetched or built on the first getViewModel
        // call, using this fragment's default creation extras.
        viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new FragmentViewModelStore(ownerProducer), this::getDefaultViewModelCreationExtras, null);
        PaymentFragment fragment = this;
        // The observer is kept in a field, so the same instance is registered each time a view is
        // created, and LiveData removes it when that view's lifecycle is destroyed.
        stateObserver = event -> handleState(fragment, event);
        config = ButtonResources.INSTANCE;
        final class ButtonViewSupplier extends Lambda<LegalTextView> implements Function0<LegalTextView> {
            public ButtonViewSupplier() {
                super(0);
            }

            @Override
            public final LegalTextView invoke() {
                // Runs only on the first getLegalTextView call, which needs an attached context.
                // By then typeListener, which is assigned later in the constructor, is already
                // set.
                LegalTextView.Factory factory = LegalTextView.FACTORY;
                Context context = PaymentFragment.this.requireContext();
                PaymentFragment owner = PaymentFragment.this;
                String closeText = owner.getString(owner.getConfig().getCloseLabel());
                PaymentFragment labelOwner = PaymentFragment.this;
                LegalTextView view = factory.create(context, closeText, labelOwner.getString(labelOwner.getConfig().getCancelLabel()));
                PaymentFragment listenerOwner = PaymentFragment.this;
                view.bind(listenerOwner, PaymentFragment.typeListenerOf(listenerOwner));
                return view;
            }
        }
        legalTextView$delegate = LazyKt.lazy(new ButtonViewSupplier());
        typeListener = new LegalTextView.TypeListener() {
            @Override
            public void onLinkSelected(LinkType type) {
                PaymentFragment owner = PaymentFragment.this;
                // Asks the view model for an intent that matches the selected link type and
                // launches it from this fragment.
                PaymentFragment.launchIntentOn(owner, PaymentFragment.viewModelOf(owner).createIntent(type));
            }
        };
    }

    /**
     * These static accessors give the inner helper classes the listener, the view model and intent
     * launching.
     */
    public static final LegalTextView.TypeListener typeListenerOf(PaymentFragment fragment) {
        return fragment.typeListener;
    }

    public static final PaymentViewModel viewModelOf(PaymentFragment fragment) {
        return fragment.getViewModel();
    }

    public static final void launchIntentOn(PaymentFragment fragment, Intent intent) {
        fragment.launchIntent(intent);
    }

    private final LegalTextView getLegalTextView() {
        return (LegalTextView) legalTextView$delegate.getValue();
    }

    private final PaymentViewModel getViewModel() {
        return (PaymentViewModel) viewModel$delegate.getValue();
    }

    /**
     * Dispatches by event type. ToggleEvent passes its enabled flag to showLoading, DelayEvent
     * passes its retry count to showError, and FailureEvent passes its result to showFailure. Any
     * other event is ignored.
     */
    private static final void handleState(PaymentFragment fragment, ActivationEvent event) {
        if (event instanceof ActivationEvent.ToggleEvent) {
            fragment.showLoading(((ActivationEvent.ToggleEvent) event).isEnabled());
        } else if (event instanceof ActivationEvent.DelayEvent) {
            fragment.showError(((ActivationEvent.DelayEvent) event).getRetries());
        } else if (event instanceof ActivationEvent.FailureEvent) {
            fragment.showFailure(((ActivationEvent.FailureEvent) event).getResult());
        }
    }

    @Override
    public ButtonResources getConfig() {
        return config;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed. On
        // observe, LiveData hands the latest value to the new view once it is started.
        getViewModel().getState().observe(getViewLifecycleOwner(), stateObserver);
    }

    @Override
    public SpanList createContent() {
        // The content is a single span that pairs the content text with the primary string id.
        return new SpanList(CollectionsKt.listOf(new TextSpan(ButtonIds.contentText, ResourceIds.primaryStringId)));
    }

    @Override
    public void onActivated() {
        getViewModel().load();
    }

    @Override
    public void onContinue() {
        getViewModel().stop();
    }

    @Override
    public View createBottomSheetContentView() {
        // The first call creates and binds the legal text view; later calls return the same view.
        return getLegalTextView();
    }

    @Override
    public void onPageSelected(int position, boolean isLast) {}

    @Override
    public void onActivationResult(boolean loading) {
        // The activation result flag goes to the view model's setLoading, which passes it to the
        // controller's setSpeechEnabled.
        getViewModel().setLoading(loading);
    }
}
