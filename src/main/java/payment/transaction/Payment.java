package payment.transaction;

import android.app.Activity;

import com.zalsavel.android.core.data.result.Success;

import java.io.IOException;

import app.core.AuthClient;
import app.core.VerifySpec;
import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.emv2.PaymentParser;
import app.emv2.RefundRequestBuilder;
import app.network.ApiResponse;
import app.network.ResponseParser;
import app.state2.MutableState;
import kotlin.Unit;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import net.ixrino.TransactionType;
import platform.ClockFactory;

/**
 * The verification flow of one card refund: Start asks for confirmation, Confirm verifies the
 * user through the auth client, and a verified refund is sent to the card backend
 * ("mirivo/refund"); its answer ends the flow as Completed (the refund item) or Failed.
 */
public final class Payment implements VerificationFlow {
    public static final String ROUTE = "mirivo/refund";

    private final RefundRequest request;
    private final AuthClient authClient;
    private final ConnectivityMonitor connectivityMonitor;
    private final AppInfo appInfo;
    private final AppState appState;
    private final MutableState<State> state = MutableState.Companion.create(State.Initial.INSTANCE, null);

    public Payment(RefundRequest request, AuthClient authClient, ConnectivityMonitor connectivityMonitor, AppInfo appInfo, AppState appState) {
        this.request = request;
        this.authClient = authClient;
        this.connectivityMonitor = connectivityMonitor;
        this.appInfo = appInfo;
        this.appState = appState;
    }

    @Override
    public MutableState<State> getState() {
        return this.state;
    }

    @Override
    public java.util.UUID getId() {
        return this.request.getId();
    }

    /**
     * Moves to the next state; what a new state starts (the verification, the backend call) runs
     * after the change, outside the state's lock.
     */
    @Override
    public void send(Event event) {
        State[] entered = new State[1];
        if (this.state.update(prev -> entered[0] = next(prev, event))) {
            RefundLogs.getLogger(logging.Logger.Companion).debug("Refund " + getId() + ": " + event + " -> " + entered[0]);
            if (entered[0] instanceof State.Verifying) {
                verify(((Event.Confirm) event).getActivity(), ((Event.Confirm) event).getRequestCode());
            } else if (entered[0] instanceof State.Refunding) {
                refund();
            }
        }
    }

    private State next(State state, Event event) {
        if (state instanceof State.Initial && event instanceof Event.Start) {
            return new State.WaitingConfirmation(this.request);
        }
        if (state instanceof State.WaitingConfirmation && event instanceof Event.Confirm) {
            return new State.Verifying(this.request, this.authClient);
        }
        if (state instanceof State.WaitingConfirmation && event instanceof Event.Cancel) {
            return new State.Failed(this.request, new Refund(getId(), Refund.CANCELED));
        }
        if (state instanceof State.Verifying && event instanceof Event.VerificationStep.VerificationComplete) {
            return new State.Refunding(this.request);
        }
        if (state instanceof State.Verifying && event instanceof Event.VerificationStep.VerificationFailed) {
            return new State.Failed(this.request, new Refund(getId(), Refund.NOT_VERIFIED));
        }
        if (state instanceof State.Refunding && event instanceof Event.VerificationStep.VerificationSucceeded) {
            return new State.Completed(this.request, ((Event.VerificationStep.VerificationSucceeded) event).getProof());
        }
        if (state instanceof State.Refunding && event instanceof Event.VerificationStep.VerificationError) {
            return new State.Failed(this.request, ((Event.VerificationStep.VerificationError) event).getRefund());
        }
        return state;
    }

    private void verify(Activity activity, Integer requestCode) {
        VerifySpec spec = VerifySpec.Companion.builder().activity(activity).requestCode(requestCode).build();
        this.authClient.verify(spec, result -> {
            send(result instanceof Success ? Event.VerificationStep.VerificationComplete.INSTANCE : Event.VerificationStep.VerificationFailed.INSTANCE);
            return Unit.INSTANCE;
        });
    }

    private void refund() {
        String body = RefundRequestBuilder.FACTORY.create(this.appInfo, ClockFactory.INSTANCE.getDeviceInfo(), this.appState.getTracker())
                .withRefundAmount(this.request.getAmount())
                .withCardPaymentUuid(this.request.getReference().getUuid())
                .build();
        this.connectivityMonitor.checkState(TransactionType.Refund).connect(ROUTE, body, new PaymentService.Callback() {
            @Override
            public void onSuccess(PaymentService.Result2 response) {
                send(answer(response));
            }

            @Override
            public void onError(IOException exception) {
                send(new Event.VerificationStep.VerificationError(new Refund(getId(), Refund.NETWORK_ERROR)));
            }
        });
    }

    /** The backend's envelope: statusCode 200 with the refund item as payload, anything else a refusal. */
    private Event answer(PaymentService.Result2 response) {
        try {
            if (!response.isSuccessful() || response.getReceipt() == null) {
                return new Event.VerificationStep.VerificationError(new Refund(getId(), Refund.DECLINED_PREFIX + response.getCode()));
            }
            ApiResponse parsed = ResponseParser.Companion.createParser().parse(response.getReceipt());
            if (parsed.getStatusCode() != 200 || !parsed.hasPayload()) {
                return new Event.VerificationStep.VerificationError(new Refund(getId(), Refund.DECLINED_PREFIX + parsed.getStatusCode()));
            }
            return new Event.VerificationStep.VerificationSucceeded(parsed.parsePayload(new PaymentParser(this.request.getAmount())));
        } catch (IOException e) {
            return new Event.VerificationStep.VerificationError(new Refund(getId(), Refund.NETWORK_ERROR));
        }
    }
}
