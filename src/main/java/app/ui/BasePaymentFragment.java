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

/**
 * Base for payment screens. It observes the activity-scoped ReaderViewModel and routes each state
 * to the matching on... method. Those methods do nothing unless overridden.
 */
public abstract class BasePaymentFragment extends Fragment {
    private final Lazy viewModelDelegate;
    private final Observer<PaymentFlowEvents.PaymentFlowState> stateObserver;

    public BasePaymentFragment() {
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
        // Keyed on the activity's store like the subclass lookup, so base and subclass get the
        // same ReaderViewModel instance.
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ReaderViewModel.class), new ViewModelStoreProvider(activityProvider), this::getDefaultViewModelCreationExtras, null);
        BasePaymentFragment fragment = this;
        this.stateObserver = (state) -> dispatchState(fragment, state);
    }

    /**
     * Type checks run in order and stop at the first match. A state of any type not listed here is
     * dropped without notice.
     */
    private static final void dispatchState(BasePaymentFragment fragment, PaymentFlowEvents.PaymentFlowState state) {
        if(state instanceof PaymentFlowEvents.PaymentFlowState.Items) {
            fragment.onItems((PaymentFlowEvents.PaymentFlowState.Items)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Started) {
            fragment.onStarted((PaymentFlowEvents.PaymentFlowState.Started)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Step) {
            fragment.onStep((PaymentFlowEvents.PaymentFlowState.Step)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Completed) {
            fragment.onCompleted((PaymentFlowEvents.PaymentFlowState.Completed)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Cancelled) {
            fragment.onCancelled((PaymentFlowEvents.PaymentFlowState.Cancelled)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Progress) {
            fragment.onProgress((PaymentFlowEvents.PaymentFlowState.Progress)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Indeterminate) {
            fragment.onIndeterminate((PaymentFlowEvents.PaymentFlowState.Indeterminate)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Pending) {
            fragment.onPending((PaymentFlowEvents.PaymentFlowState.Pending)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Waiting) {
            fragment.onWaiting((PaymentFlowEvents.PaymentFlowState.Waiting)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Prompt) {
            fragment.onPrompt((PaymentFlowEvents.PaymentFlowState.Prompt)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Error) {
            fragment.onError((PaymentFlowEvents.PaymentFlowState.Error)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Info) {
            fragment.onInfo((PaymentFlowEvents.PaymentFlowState.Info)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Decline) {
            fragment.onDecline((PaymentFlowEvents.PaymentFlowState.Decline)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Insert) {
            fragment.onInsert((PaymentFlowEvents.PaymentFlowState.Insert)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Approved) {
            fragment.onApproved((PaymentFlowEvents.PaymentFlowState.Approved)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Summary) {
            fragment.onSummary((PaymentFlowEvents.PaymentFlowState.Summary)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Warnings) {
            fragment.onWarnings((PaymentFlowEvents.PaymentFlowState.Warnings)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Retry) {
            fragment.onRetry((PaymentFlowEvents.PaymentFlowState.Retry)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Balance) {
            fragment.onBalance((PaymentFlowEvents.PaymentFlowState.Balance)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Abort) {
            fragment.onAbort((PaymentFlowEvents.PaymentFlowState.Abort)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Card) {
            fragment.onCard((PaymentFlowEvents.PaymentFlowState.Card)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Timeout) {
            fragment.onTimeout((PaymentFlowEvents.PaymentFlowState.Timeout)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Pin) {
            fragment.onPin((PaymentFlowEvents.PaymentFlowState.Pin)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Finished) {
            fragment.onFinished((PaymentFlowEvents.PaymentFlowState.Finished)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Completion) {
            fragment.onCompletion((PaymentFlowEvents.PaymentFlowState.Completion)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Signature) {
            fragment.onSignature((PaymentFlowEvents.PaymentFlowState.Signature)state);
        } else if(state instanceof PaymentFlowEvents.PaymentFlowState.Done) {
            fragment.onDone((PaymentFlowEvents.PaymentFlowState.Done)state);
        }

    }

    private final ReaderViewModel getViewModel() {
        return (ReaderViewModel)this.viewModelDelegate.getValue();
    }

    /**
     * Default handlers do nothing; a subclass overrides only the states it shows.
     */
    public void onItems(PaymentFlowEvents.PaymentFlowState.Items state) {
    }

    public void onStarted(PaymentFlowEvents.PaymentFlowState.Started state) {
    }

    public void onStep(PaymentFlowEvents.PaymentFlowState.Step state) {
    }

    public void onCompleted(PaymentFlowEvents.PaymentFlowState.Completed state) {
    }

    public void onCancelled(PaymentFlowEvents.PaymentFlowState.Cancelled state) {
    }

    public void onProgress(PaymentFlowEvents.PaymentFlowState.Progress state) {
    }

    public void onIndeterminate(PaymentFlowEvents.PaymentFlowState.Indeterminate state) {
    }

    public void onPending(PaymentFlowEvents.PaymentFlowState.Pending state) {
    }

    public void onWaiting(PaymentFlowEvents.PaymentFlowState.Waiting state) {
    }

    public void onPrompt(PaymentFlowEvents.PaymentFlowState.Prompt state) {
    }

    public void onError(PaymentFlowEvents.PaymentFlowState.Error state) {
    }

    public void onInfo(PaymentFlowEvents.PaymentFlowState.Info state) {
    }

    public void onDecline(PaymentFlowEvents.PaymentFlowState.Decline state) {
    }

    public void onInsert(PaymentFlowEvents.PaymentFlowState.Insert state) {
    }

    public void onApproved(PaymentFlowEvents.PaymentFlowState.Approved state) {
    }

    public void onSummary(PaymentFlowEvents.PaymentFlowState.Summary state) {
    }

    public void onWarnings(PaymentFlowEvents.PaymentFlowState.Warnings state) {
    }

    public void onRetry(PaymentFlowEvents.PaymentFlowState.Retry state) {
    }

    public void onBalance(PaymentFlowEvents.PaymentFlowState.Balance state) {
    }

    public void onAbort(PaymentFlowEvents.PaymentFlowState.Abort state) {
    }

    public void onCard(PaymentFlowEvents.PaymentFlowState.Card state) {
    }

    public void onTimeout(PaymentFlowEvents.PaymentFlowState.Timeout state) {
    }

    public void onPin(PaymentFlowEvents.PaymentFlowState.Pin state) {
    }

    public void onFinished(PaymentFlowEvents.PaymentFlowState.Finished state) {
    }

    public void onCompletion(PaymentFlowEvents.PaymentFlowState.Completion state) {
    }

    public void onSignature(PaymentFlowEvents.PaymentFlowState.Signature state) {
    }

    public void onDone(PaymentFlowEvents.PaymentFlowState.Done state) {
    }

    public void onDetached() {
    }

    /**
     * Writes this fragment's background under the key getPreviousBackground reads. If the bundle
     * becomes another fragment's arguments, that fragment gets this value back.
     */
    public final void saveBackground(Bundle bundle) {
        bundle.putInt("com::zalsavel::PaymentFragment::ARGUMENT_PREVIOUS_BACKGROUND", this.getBackgroundResource());
    }

    /**
     * Returns -1 when there are no arguments or the key is absent, the same value
     * getBackgroundResource returns by default.
     */
    public final int getPreviousBackground() {
        BaseBundle bundle = this.getArguments();
        return bundle != null ? bundle.getInt("com::zalsavel::PaymentFragment::ARGUMENT_PREVIOUS_BACKGROUND", -1) : -1;
    }

    /**
     * CancelEvent is never dispatched to the flow; it becomes ReaderAction.OpenAction on the view
     * model. All other events go to dispatch.
     */
    public final void handleAction(PaymentFlowEvents.FlowEvent action) {
        if(action instanceof PaymentFlowEvents.FlowEvent.CancelEvent) {
            this.getViewModel().handleAction(ReaderViewModel.ReaderAction.OpenAction.INSTANCE);
        } else {
            this.getViewModel().dispatch(action);
        }

    }

    /**
     * Subclasses override this to report their background; -1 is the default.
     */
    public int getBackgroundResource() {
        return -1;
    }

    /**
     * Returns null unless the transaction has an instalment option. Otherwise the label gives the
     * count and the per-instalment amount. For example, 1200 split in 3 gives "( 3 x " plus the
     * formatted 400 plus " )". The spaces inside the brackets are part of the text.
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
        // The observer is tied to the view lifecycle, so it is removed in onDestroyView and
        // attached again when the view is recreated. Subclasses that add their own observer must
        // still call super for the base handlers to run.
        this.getViewModel().getReaderState().observe(this.getViewLifecycleOwner(), this.stateObserver);
    }

    /**
     * Supplies the activity's ViewModelStore to the lazy delegate. A null store fails with
     * NullPointerException in checkNotNullExpressionValue.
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
