/*
 * Turns reader-flow states from an activity-scoped ReaderViewModel into calls on overridable hooks
 * for payment screens. The constructor builds a lazy view model lookup and one observer, and
 * onViewCreated attaches that observer to the view model's reader state for the lifetime of the
 * view. dispatchState sends each state, by its type, to a single hook, and every hook does nothing
 * unless a subclass overrides it. Subclasses send user actions back through handleAction, and can
 * use the shared helpers for a saved background resource and an installment amount label.
 */
package app.ui;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.payment.InstallmentOption;
import app.payment.PaymentTransaction;
import app.payment.flow.PaymentFlowEvents;
import app.ui.util.CurrencyFormatter;

import kotlin.Lazy;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public abstract class BasePaymentFragment extends Fragment {
    /**
     * Resolves the ReaderViewModel on the first getValue, not at construction, because
     * requireActivity only succeeds once the fragment is attached.
     */
    private final Lazy viewModelDelegate;
    /**
     * Built once per fragment instance and reused when the view is recreated; each registration is
     * tied to the view lifecycle owner passed in onViewCreated.
     */
    private final Observer<PaymentFlowEvents.PaymentFlowState> stateObserver;

    public BasePaymentFragment() {
        // Supplies the hosting activity as the view model owner, so fragments of the same activity
        // that look up ReaderViewModel this way share one instance.
        final class ActivityProvider extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
            public ActivityProvider() {
                super(0);
            }

            @Override
            public final ViewModelStoreOwner invoke() {
                return BasePaymentFragment.this.requireActivity();
            }
        }

        ActivityProvider activityProvider = new ActivityProvider();
        // Uses the activity's store with the fragment's default creation extras; with no factory
        // producer given, the fragment's default factory creates the view model.
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ReaderViewModel.class), new ViewModelStoreProvider(activityProvider), this::getDefaultViewModelCreationExtras, null);
        BasePaymentFragment fragment = this;
        this.stateObserver = (state) -> dispatchState(fragment, state);
    }

    /**
     * Checks the state against each type in turn and calls the matching hook once; a state of none
     * of these types is ignored. Example: a PinEntranceState goes only to onPinEntryState.
     */
    private static final void dispatchState(BasePaymentFragment fragment, PaymentFlowEvents.PaymentFlowState state) {
        if(state instanceof PaymentFlowEvents.PaymentFlowState.ReaderFailed) {
            fragment.showReaderFailedState((PaymentFlowEvents.PaymentFlowState.ReaderFailed)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.UploadingSignature) {
            fragment.showProcessingState((PaymentFlowEvents.PaymentFlowState.UploadingSignature)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Authorizing) {
            fragment.showProgress((PaymentFlowEvents.PaymentFlowState.Authorizing)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.WaitingForReaderState) {
            fragment.showReaderReadyState((PaymentFlowEvents.PaymentFlowState.WaitingForReaderState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.WakingUpReaderState) {
            fragment.showPaymentWaitingState((PaymentFlowEvents.PaymentFlowState.WakingUpReaderState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.PinEntranceState) {
            fragment.onPinEntryState((PaymentFlowEvents.PaymentFlowState.PinEntranceState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.ReaderIsSwitchedOffState) {
            fragment.onPowerOnState((PaymentFlowEvents.PaymentFlowState.ReaderIsSwitchedOffState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.ConnectReaderState) {
            fragment.showConnectReaderState((PaymentFlowEvents.PaymentFlowState.ConnectReaderState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.RequirementsDeniedState) {
            fragment.onRequirementsState((PaymentFlowEvents.PaymentFlowState.RequirementsDeniedState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.RequireSignatureState) {
            fragment.showSignatureState((PaymentFlowEvents.PaymentFlowState.RequireSignatureState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.ApprovedInstallment) {
            fragment.showInstallmentsState((PaymentFlowEvents.PaymentFlowState.ApprovedInstallment)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.WaitingForGratuityState) {
            fragment.showTippingState((PaymentFlowEvents.PaymentFlowState.WaitingForGratuityState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.WrongGratuityValueState) {
            fragment.showTippingErrorState((PaymentFlowEvents.PaymentFlowState.WrongGratuityValueState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.PresentCardState) {
            fragment.showCardReadStatus((PaymentFlowEvents.PaymentFlowState.PresentCardState)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.CardPresented) {
            fragment.showCardPresentedState((PaymentFlowEvents.PaymentFlowState.CardPresented)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.PaymentAppsListState) {
            fragment.showPaymentAppsListState((PaymentFlowEvents.PaymentFlowState.PaymentAppsListState)state);
        }

    }

    private final ReaderViewModel getViewModel() {
        return (ReaderViewModel)this.viewModelDelegate.getValue();
    }

    /**
     * The hooks are empty by default, so a subclass overrides only the states its screen shows and
     * the rest pass without effect.
     */
    public void showReaderFailedState(PaymentFlowEvents.PaymentFlowState.ReaderFailed state) {
    }

    public void showProcessingState(PaymentFlowEvents.PaymentFlowState.UploadingSignature state) {
    }

    public void showProgress(PaymentFlowEvents.PaymentFlowState.Authorizing state) {
    }

    public void showReaderReadyState(PaymentFlowEvents.PaymentFlowState.WaitingForReaderState state) {
    }

    public void showPaymentWaitingState(PaymentFlowEvents.PaymentFlowState.WakingUpReaderState state) {
    }

    public void onPinEntryState(PaymentFlowEvents.PaymentFlowState.PinEntranceState state) {
    }

    public void onPowerOnState(PaymentFlowEvents.PaymentFlowState.ReaderIsSwitchedOffState state) {
    }

    public void showConnectReaderState(PaymentFlowEvents.PaymentFlowState.ConnectReaderState state) {
    }

    public void onRequirementsState(PaymentFlowEvents.PaymentFlowState.RequirementsDeniedState state) {
    }

    public void showSignatureState(PaymentFlowEvents.PaymentFlowState.RequireSignatureState state) {
    }

    public void showInstallmentsState(PaymentFlowEvents.PaymentFlowState.ApprovedInstallment state) {
    }

    public void showTippingState(PaymentFlowEvents.PaymentFlowState.WaitingForGratuityState state) {
    }

    public void showTippingErrorState(PaymentFlowEvents.PaymentFlowState.WrongGratuityValueState state) {
    }

    public void showCardReadStatus(PaymentFlowEvents.PaymentFlowState.PresentCardState state) {
    }

    public void showCardPresentedState(PaymentFlowEvents.PaymentFlowState.CardPresented state) {
    }

    public void showPaymentAppsListState(PaymentFlowEvents.PaymentFlowState.PaymentAppsListState state) {
    }

    public void onDetached() {
    }

    /**
     * Stores this fragment's background resource in the given bundle under the same key that
     * getPreviousBackground reads from this fragment's arguments.
     */
    public final void saveBackground(Bundle bundle) {
        bundle.putInt("com::zalsavel::PaymentFragment::ARGUMENT_PREVIOUS_BACKGROUND", this.getBackgroundResource());
    }

    /**
     * Returns -1 both when the fragment has no arguments and when the key is absent, the same
     * value getBackgroundResource gives when it is not overridden.
     */
    public final int getPreviousBackground() {
        BaseBundle bundle = this.getArguments();
        return bundle != null ? bundle.getInt("com::zalsavel::PaymentFragment::ARGUMENT_PREVIOUS_BACKGROUND", -1) : -1;
    }

    /**
     * A cancel event is turned into the view model's OpenAction rather than dispatched; every
     * other event is forwarded unchanged through dispatch. The first call resolves the view model,
     * so the fragment must be attached by then.
     */
    public final void handleAction(PaymentFlowEvents.FlowEvent action) {
        if(action instanceof PaymentFlowEvents.FlowEvent.CancelEvent) {
            this.getViewModel().handleAction(ReaderViewModel.ReaderAction.OpenAction.INSTANCE);
        } else {
            this.getViewModel().dispatch(action);
        }

    }

    public int getBackgroundResource() {
        return -1;
    }

    /**
     * Returns null when the transaction has no installment option. Otherwise it divides the amount
     * by the installment count, formats that per-installment value in the transaction's currency
     * and wraps it as "( count x value )"; for example an amount of 1200 in 3 installments gives
     * "( 3 x " followed by the formatted 400 and " )".
     */
    public final String formatAmountLabel(PaymentTransaction transaction) {
        InstallmentOption option = transaction.getInstallmentOption();
        String amountLabel = null;
        if(option != null) {
            CharSequence quoteValue = CurrencyFormatter.formatAmount(transaction.getCurrency(), transaction.getAmount() / option.getCount());
            amountLabel = "( " + option.getCount() + " x " + quoteValue + " )";
        }

        return amountLabel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle owner stops delivery when the view is destroyed; an
        // override that skips super leaves every hook uncalled, since this observer is their only
        // caller.
        this.getViewModel().getReaderState().observe(this.getViewLifecycleOwner(), this.stateObserver);
    }

    /**
     * Returns the ViewModelStore of the owner the wrapped provider yields, here the activity; the
     * null check throws if that store is null.
     */
    private static final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        public final Function0 activityProvider;

        public ViewModelStoreProvider(Function0 ownerProducer) {
            super(0);
            this.activityProvider = ownerProducer;
        }

        @Override
        public final ViewModelStore invoke() {
            ViewModelStore store = ((ViewModelStoreOwner)this.activityProvider.invoke()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(store, "ownerProducer().viewModelStore");
            return store;
        }
    }
}
