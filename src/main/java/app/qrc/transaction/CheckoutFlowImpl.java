/*
 * Adapts a ScanFlow to the CheckoutFlow contract. The constructor subscribes to the scan state on
 * the given scheduler, and each scan state delivered is translated by toCheckoutState into a
 * coarser CheckoutState that replaces the stored value. Cancelling is passed straight down to the
 * scan flow as its cancel action, and the payment info is the scan flow's, read once at
 * construction.
 */
package app.qrc.transaction;

import app.qrc.transaction.CheckoutFlow.CheckoutState;
import app.qrc.transaction.ScanFlow.ScanState;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import payment.Transaction;
import threads.Scheduler;

public final class CheckoutFlowImpl implements CheckoutFlow
{

    private final PaymentInfo info;
    private final ScanFlow scanFlow;
    private final MutableState<CheckoutState> state;
    private final ValueListener<ScanState> stateObserver;

    public CheckoutFlowImpl(ScanFlow scanFlow, Scheduler looper)
    {
        this.scanFlow = scanFlow;

        info = scanFlow.getInfo();
        // default-argument variant of create: the second argument keeps its default value
        state = MutableState.Companion.create$default(MutableState.Companion, CheckoutState.InitialState.INSTANCE, null, 2, null);
        // The state field must already be set before subscribing, because this listener writes
        // into it as soon as the subscription delivers a value.
        stateObserver = (ValueListener<ScanState>) this::onScanStateChanged;
        scanFlow.getState().subscribe(stateObserver, looper);

    }

    private void onScanStateChanged(ScanState newState)
    {
        // The previous checkout state is ignored; the new value depends only on the incoming scan
        // state.
        getState().update(previous -> mapState(CheckoutFlowImpl.this, newState));
    }

    public static final CheckoutState mapState(CheckoutFlowImpl checkoutFlowImpl, ScanState scanState)
    {
        return checkoutFlowImpl.toCheckoutState(scanState);
    }

    /**
     * Groups scan states into checkout stages: for example, a SubscribedState whose session
     * payload is some string becomes a new QrCodePayloadState with that string, while connecting
     * and subscribing both become the shared StartingState.
     */
    private CheckoutState toCheckoutState(ScanState scanState)
    {
        CheckoutState mapped;
        if (scanState instanceof ScanState.InitialScanState)
        {
            mapped = CheckoutState.InitialState.INSTANCE;

        } else if (scanState instanceof ScanState.FetchingUrlState //
                || scanState instanceof ScanState.HasSocketState.ConnectingState //
                || scanState instanceof ScanState.HasSocketState.SubscribingState)
        {
            mapped = CheckoutState.StartingState.INSTANCE;

        } else if (scanState instanceof ScanState.HasSocketState.SubscribedState)
        {
            String payload = ((ScanState.HasSocketState.SubscribedState) scanState).getSocket().getPayload();
            mapped = new CheckoutState.QrCodePayloadState(payload);
        } else if (scanState instanceof ScanState.HasSocketState.ScannedSocketState)
        {
            mapped = CheckoutState.ScannedState.INSTANCE;

        } else if (scanState instanceof ScanState.HasSocketState.ProcessedState || scanState instanceof ScanState.FetchingResultState)
        {
            mapped = CheckoutState.AuthorizingState.INSTANCE;

        } else if (scanState instanceof ScanState.CompletedScanState)
        {
            Transaction result = ((ScanState.CompletedScanState) scanState).getResult();
            mapped = new CheckoutState.CompletedState(result);
        } else if (scanState instanceof ScanState.FailedScanState)
        {
            PaymentError error = ((ScanState.FailedScanState) scanState).getError();
            mapped = new CheckoutState.FailedState(error);
        } else
        {
            // Every concrete ScanState declared in ScanFlow is matched above, so only a null state
            // gets here.
            throw new NoWhenBranchMatchedException();
        }
        return mapped;
    }


    @Override
    public PaymentInfo getInfo()
    {
        return info;
    }

    @Override
    public void dispatch(CheckoutAction action)
    {
        // CancelAction is the only CheckoutAction subclass, so only a null action reaches the
        // throw.
        if (!Intrinsics.areEqual(action, CheckoutAction.CancelAction.INSTANCE))
        {
            throw new NoWhenBranchMatchedException();
        }

        scanFlow.dispatch(ScanFlow.ScanAction.CancelScanAction.INSTANCE);
    }

    @Override
    public MutableState<CheckoutState> getState()
    {
        return state;
    }
}
