package accessibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;
import app.barcode.scanner.ScannerStore;
import app.card.session.ReaderComponent;
import app.auth.model.UserConfig;
import app.cardreader.ContrastScheme;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.Translator;
import app.payment.AccessibilityState;
import app.payment.CardInfo;
import app.payment.CardPrompt;
import app.payment.CardType;
import app.payment.LimitKind;
import app.payment.MessageKeys;
import app.payment.PaymentError;
import app.payment.PaymentExtras;
import app.payment.PaymentRequest;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderInfo;
import app.payment.TransactionOutcome;
import app.payment.TransactionResult;
import app.payment.TransactionsManager;
import app.payment.TransactionsManagerImpl;
import app.reader2.ReaderSession2;
import app.state2.MutableState;
import app.state2.ObservableState;
import bluepad.BluepadSdk;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityManager;
import threads.Scheduler;

/** The accessibility speech output of a payment state: the phrase spoken for each session state. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsAccessibilityManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> spoken = new ArrayList<>();
    private final PaymentsAccessibilityManager manager = (PaymentsAccessibilityManager) PaymentPresenter.FACTORY.create(context,
            new SpeechOutput() {
                @Override
                public void prepare(app.cardreader.AccessibilityMode mode, app.cardreader.ColorScheme item) {
                }

                @Override
                public void speak(long messageId, CharSequence text) {
                    spoken.add(text.toString());
                }

                @Override
                public String formatAmount(long amount) {
                    return String.valueOf(amount);
                }
            }, Scheduler.Companion.getDefault());

    private static PaymentTransaction payment(AccessibilityState mode) {
        return new PaymentRequest(UUID.randomUUID(), 1250L, Currency.getInstance("EUR"), null, null,
                TransactionOutcome.PendingOutcome.INSTANCE, null, false, CardPrompt.None, false, true, true, LimitKind.Unknown, mode);
    }

    private void show(PaymentSession.State state) {
        PaymentsAccessibilityManager.dispatchEvent(manager, new PaymentPresenter.PaymentEvent.TransactionsChanged(
                Collections.emptyList(), Collections.emptyList()));
        PaymentsAccessibilityManager.dispatchEvent(manager, new PaymentPresenter.PaymentEvent.TransactionChanged(state));
    }

    private static String cardinal(long n) {
        return "<say-as interpret-as=\"cardinal\">" + n + "</say-as>";
    }

    /**
     * On a pinpad terminal with a screen reader on, a payment scheduled on the transactions manager the reader
     * component is attached to starts in speech mode, and its card prompt is spoken on the pinpad: the amount, then
     * "present card". The session is scripted through the states the session machine goes through.
     */
    @Test
    public void aPaymentOnThePinpadInSpeechModeSpeaksTheAmountThenTheCardPrompt() {
        shadowOf(context.getPackageManager()).setSystemFeature("vendor.mirivo.pinpad", true);
        ShadowAccessibilityManager screenReader = shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE));
        screenReader.setEnabled(true);
        screenReader.setTouchExplorationEnabled(true);
        Scheduler scheduler = Scheduler.Companion.getMainScheduler();
        ReaderComponent component = ReaderComponent.FACTORY.create(context, null, ScannerStore.INSTANCE.create(), scheduler);
        MutableState<PaymentSession.State> session = MutableState.Companion.create(PaymentSession.State.Initial.INSTANCE, null);
        AtomicReference<PaymentTransaction> payment = new AtomicReference<>();
        TransactionsManager manager = new TransactionsManagerImpl(Collections.emptyList(), null, scheduler, (UUID id, CardInfo request) -> new PaymentSession() {
            public CardInfo getConfig() { return request; }
            public UUID getId() { return id; }
            public void dispatch(Event event) {
                TransactionResult result = ((Event.Initialize) event).getResult();
                payment.set(new PaymentRequest(id, result.getLimit(), Currency.getInstance("EUR"), result.getData(), null,
                        result.getOutcome(), null, false, CardPrompt.None, false, false, false, LimitKind.Unknown, result.getConfig()));
            }
            public ObservableState<State> getState() { return session; }
        }, component.getStateSource(), () -> "terminal-1", 1);
        MutableState<ReaderSession2.ReaderState> readers = MutableState.Companion.create(ReaderSession2.ReaderState.Initial.INSTANCE, null);
        component.attach(new ReaderSession2() {
            public ObservableState<ReaderState> getState() { return readers; }
            public TransactionsManager getTransactions() { return manager; }
            public PaymentPresenter getPaymentPresenter() { return component.getScanner(); }
            public app.modelpicker.ScannerFactoryProvider getScannerFactory() { return null; }
            public void dispatch(ReaderAction action) { }
        }, manager);
        manager.dispatch(new TransactionsManager.Action.ScheduleTransaction(1250L, new PaymentExtras.Builder("ticket-1").build(), 0L));
        shadowOf(Looper.getMainLooper()).idle();

        ReaderInfo pinpad = new ReaderInfo("Pinpad", MirivoModel.MirivoTouchV1, "", DeviceColor.Unknown, "",
                new ReaderCapabilities(false, true, false, true, false), new ReaderSoftwareInfo(0L, "", "", null), null);
        emit(session, new PaymentSession.State.WaitingForCard(payment.get(), pinpad, null));
        emit(session, new PaymentSession.State.PresentCard(payment.get(), pinpad, Collections.emptyList(), null));

        assertEquals(2, BluepadSdk.getInstance().getMode()); // the pinpad is in speech mode
        String amount = context.getString(MessageKeys.AMOUNT, context.getString(MessageKeys.eurMajorOther, cardinal(12))
                + " " + context.getString(MessageKeys.usdEurMinorOther, cardinal(50)));
        assertEquals("<speak>" + amount + " " + context.getString(MessageKeys.waitingForCardMessage) + "</speak>",
                BluepadSdk.getInstance().getSpeech());
        // The payment ends: the pinpad (one per process) leaves speech mode and turns its lights off.
        emit(session, new PaymentSession.State.Completed(payment.get(), pinpad, CardType.Chip, null, null));
        assertEquals(-1, BluepadSdk.getInstance().getMode());
    }

    private static void emit(MutableState<PaymentSession.State> session, PaymentSession.State state) {
        session.update(old -> state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedStateSpeaksCanceledForAUserCancelElseDeclinedAndNothingWithoutAMode() {
        Translator translator = Translator.factory.createWithMap(context, MutableState.Companion.<UserConfig>create(null, null),
                Collections.emptyMap(), Scheduler.Companion.getDefault());
        AccessibilityState highContrast = new AccessibilityState.StartedState(ContrastScheme.HighContrastBlackOnYellow);

        show(new PaymentSession.State.Failed(payment(highContrast), new PaymentError.CanceledByUser(translator)));
        show(new PaymentSession.State.Failed(payment(highContrast), new PaymentError.CurrencyNotSupported(translator)));
        show(new PaymentSession.State.Failed(payment(AccessibilityState.IdleState.INSTANCE), new PaymentError.CanceledByUser(translator)));

        assertEquals(List.of("<speak>" + context.getString(MessageKeys.canceledSpeech) + "</speak>",
                "<speak>" + context.getString(MessageKeys.declinedSpeech) + "</speak>"), spoken);
    }
}
