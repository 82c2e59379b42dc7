package app.payment.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.auth.model.UserConfig;
import app.cardreader.Translator;
import app.emv2.PaymentSessionDetailsParser;
import app.payment.AccessibilityState;
import app.payment.CardInfo;
import app.payment.CardPrompt;
import app.payment.CardType;
import app.payment.LimitKind;
import app.payment.PaymentError;
import app.payment.PaymentExtras;
import app.payment.PaymentRequest;
import app.payment.PaymentSession;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.payment.TransactionMapper;
import app.payment.TransactionOutcome;
import app.payment.TransactionsManager;
import app.payment.TransactionsManagerImpl;
import app.state2.MutableState;
import app.state2.ObservableState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import threads.Scheduler;

/**
 * The payment screen's flow (PaymentViewModel) over the real TransactionsManagerImpl: Start schedules the payment,
 * the flow binds to the session the manager creates, and each session state becomes the flow state its screen shows.
 * The fake readers cannot yet take a session past SearchingReaders (no driver state is a PaymentReaderState), so the
 * session here is scripted: it goes through the machine's own State classes in the order the machine emits them.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    /** The session the manager's factory hands out: its states are set by the test, the events it gets are kept. */
    private static final class ScriptedSession implements PaymentSession {
        final UUID id;
        final CardInfo config;
        final MutableState<State> state = MutableState.Companion.create(State.Initial.INSTANCE, null);
        final List<Event> received = new ArrayList<>();

        ScriptedSession(UUID id, CardInfo config) {
            this.id = id;
            this.config = config;
        }

        public CardInfo getConfig() { return config; }
        public UUID getId() { return id; }
        public void dispatch(Event event) { received.add(event); }
        public ObservableState<State> getState() { return state; }
    }

    private final List<ScriptedSession> sessions = new ArrayList<>();
    private final TransactionsManager manager = new TransactionsManagerImpl(Collections.emptyList(), null,
            Scheduler.Companion.getMainScheduler(), (UUID id, CardInfo request) -> {
                ScriptedSession session = new ScriptedSession(id, request);
                sessions.add(session);
                return session;
            }, () -> AccessibilityState.IdleState.INSTANCE, () -> "terminal-1", 1);
    private final PaymentFlowEvents flow = PaymentFlowEvents.FACTORY.create(manager);
    private final List<PaymentFlowEvents.PaymentFlowState> shown = new ArrayList<>();
    private PaymentTransaction payment;

    private ScriptedSession start() {
        flow.getState().addObserver(shown::add);
        flow.dispatch(new PaymentFlowEvents.FlowEvent.StartEvent(1000L, new PaymentExtras.Builder("ticket-7").build(), 0L));
        idle();
        assertEquals(1, sessions.size());
        ScriptedSession session = sessions.get(0);
        // the manager created it for this payment, and started it
        assertTrue(session.received.get(0) instanceof PaymentSession.Event.Initialize);
        assertEquals("ticket-7", ((PaymentExtras) session.getConfig()).getReference());
        assertTrue(current() instanceof ConnectingToTransaction);
        payment = new PaymentRequest(session.getId(), 1000L, Currency.getInstance("EUR"), (PaymentExtras) session.getConfig(),
                null, TransactionOutcome.PendingOutcome.INSTANCE, null, false, CardPrompt.None, false, false, false,
                LimitKind.Unknown, AccessibilityState.IdleState.INSTANCE);
        return session;
    }

    private void emit(ScriptedSession session, PaymentSession.State state) {
        session.state.update(old -> state);
        idle();
    }

    private PaymentFlowEvents.PaymentFlowState current() {
        return shown.get(shown.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPaymentGoesFromStartThroughCardAndAuthorisationToApprovedAndCompleted() throws Exception {
        ScriptedSession session = start();
        emit(session, new PaymentSession.State.StartingPayment(payment, null, null));
        assertTrue(current() instanceof PaymentFlowEvents.PaymentFlowState.StartingTransaction);
        emit(session, new PaymentSession.State.PresentCard(payment, null, Collections.emptyList(), null));
        assertTrue(current() instanceof PaymentFlowEvents.PaymentFlowState.PresentCardState);
        emit(session, new PaymentSession.State.Authorizing(payment, null, CardType.Chip, null));
        AuthorizingState authorizing = (AuthorizingState) current();
        assertSame(payment, authorizing.getSession());

        // no cancelling while the card is being authorised
        flow.dispatch(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
        idle();
        assertSame(authorizing, current());
        assertEquals(1, session.received.size());

        PaymentSessionDetails details = new PaymentSessionDetailsParser().parse(new JSONObject(
                "{\"paymentSessionToken\":\"s-1\",\"createdAt\":1,\"amount\":1000,\"status\":\"APPROVED\"}"));
        emit(session, new PaymentSession.State.ResultReceived(payment, null, CardType.Chip, details, null));
        assertTrue(current() instanceof PaymentFlowEvents.PaymentFlowState.Approved);
        PaymentSession.SessionParcel parcel = TransactionMapper.toTransactionInfo(details);
        emit(session, new PaymentSession.State.Completed(payment, null, CardType.Chip, parcel, details));
        assertSame(parcel, ((PaymentFlowEvents.PaymentFlowState.Completed) current()).getCompletion());
        // the manager files the finished session under completed
        List<TransactionsManager.State> managed = new ArrayList<>();
        manager.getState().addObserver(managed::add);
        idle();
        assertEquals(List.of(session), ((TransactionsManager.State.HasTransaction) managed.get(0)).getCompletedTransactions());
    }

    @Test
    public void theBuyerCancelsWhileThePaymentWaitsForTheCardAndTheFlowEndsFailed() {
        ScriptedSession session = start();
        emit(session, new PaymentSession.State.PresentCard(payment, null, Collections.emptyList(), null));
        flow.dispatch(PaymentFlowEvents.FlowEvent.CancelEvent.INSTANCE);
        idle();
        assertTrue(current() instanceof CancelingState);
        assertSame(PaymentSession.Event.Cancel.INSTANCE, session.received.get(session.received.size() - 1));

        Translator translator = Translator.factory.createWithMap(RuntimeEnvironment.getApplication(),
                MutableState.Companion.<UserConfig>create(null, null), Collections.emptyMap(), Scheduler.Companion.getDefault());
        emit(session, new PaymentSession.State.Failed(payment, new PaymentError.CanceledByUser(translator)));
        PaymentFlowEvents.PaymentFlowState failed = current();
        assertTrue(failed instanceof PaymentFlowEvents.PaymentFlowState.FailedState);
        assertTrue(((PaymentFlowEvents.PaymentFlowState.ReaderFailed) failed).getTerminalInfo() instanceof PaymentError.CanceledByUser);
    }
}
