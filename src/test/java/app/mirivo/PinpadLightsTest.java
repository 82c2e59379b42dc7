package app.mirivo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.barcode.scanner.ScannerStore;
import app.card.session.ReaderComponent;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.payment.AccessibilityState;
import app.payment.CardInfo;
import app.payment.CardPrompt;
import app.payment.CardType;
import app.payment.LimitKind;
import app.payment.PaymentExtras;
import app.payment.PaymentRequest;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import app.payment.TransactionOutcome;
import app.payment.TransactionsManager;
import app.payment.TransactionsManagerImpl;
import app.reader2.ReaderSession2;
import app.state2.MutableState;
import app.state2.ObservableState;
import bluepad.BluepadSdk;
import java.util.Collections;
import java.util.Currency;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import threads.Scheduler;

/**
 * On a terminal with a built-in pinpad, the reader component the program builds closes the system UI to the pinpad's
 * secure input while a payment initialises on it, lights the pinpad's LEDs while it waits for the card, and gives both
 * back when the payment ends. The payment session is scripted through its own states (the fake readers do not take a
 * session that far).
 */
@RunWith(RobolectricTestRunner.class)
public class PinpadLightsTest {
    private final MutableState<PaymentSession.State> session = MutableState.Companion.create(PaymentSession.State.Initial.INSTANCE, null);
    private PaymentTransaction payment;

    @Test
    public void aPaymentOnThePinpadTakesTheScreenAndLightsTheLedsUntilItEnds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("vendor.mirivo.pinpad", true);
        Scheduler scheduler = Scheduler.Companion.getMainScheduler();
        ReaderComponent component = ReaderComponent.FACTORY.create(app, null, ScannerStore.INSTANCE.create(), scheduler);
        TransactionsManager manager = new TransactionsManagerImpl(Collections.emptyList(), null, scheduler, (UUID id, CardInfo request) -> new PaymentSession() {
            public CardInfo getConfig() { return request; }
            public UUID getId() { return id; }
            public void dispatch(Event event) {
                payment = new PaymentRequest(id, 1000L, Currency.getInstance("EUR"), (PaymentExtras) request, null,
                        TransactionOutcome.PendingOutcome.INSTANCE, null, false, CardPrompt.None, false, false, false,
                        LimitKind.Unknown, AccessibilityState.IdleState.INSTANCE);
            }
            public ObservableState<State> getState() { return session; }
        }, () -> AccessibilityState.IdleState.INSTANCE, () -> "terminal-1", 1);
        component.attach(readers(), manager);
        manager.dispatch(new TransactionsManager.Action.ScheduleTransaction(1000L, new PaymentExtras.Builder("ticket-1").build(), 0L));
        idle();
        BluepadSdk pinpad = BluepadSdk.getInstance();
        ReaderInfo reader = new ReaderInfo("Demo Pinpad", MirivoModel.MirivoTouchV1, "", DeviceColor.Unknown, "",
                new ReaderCapabilities(false, true, false, true, false), new ReaderSoftwareInfo(0L, "", "", null), null);

        emit(new PaymentSession.State.InitializingReader(payment, reader, null));
        assertTrue(pinpad.getScreen().isTouchEnabled());
        assertFalse(pinpad.isEnabled());
        emit(new PaymentSession.State.PresentCard(payment, reader, Collections.emptyList(), null));
        assertTrue(pinpad.isEnabled());
        emit(new PaymentSession.State.Completed(payment, reader, CardType.Chip, null, null));
        assertFalse(pinpad.isEnabled());
        assertFalse(pinpad.getScreen().isTouchEnabled());
    }

    private void emit(PaymentSession.State state) {
        session.update(old -> state);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reader manager the component is attached to: no readers here, the pinpad is driven by the payment. */
    private static ReaderSession2 readers() {
        MutableState<ReaderSession2.ReaderState> state = MutableState.Companion.create(ReaderSession2.ReaderState.Initial.INSTANCE, null);
        return new ReaderSession2() {
            public ObservableState<ReaderState> getState() { return state; }
            public TransactionsManager getTransactions() { return null; }
            public accessibility.PaymentPresenter getPaymentPresenter() { return null; }
            public app.modelpicker.ScannerFactoryProvider getScannerFactory() { return null; }
            public void dispatch(ReaderAction action) { }
        };
    }
}
