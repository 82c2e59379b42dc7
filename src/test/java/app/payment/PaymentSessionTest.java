package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.auth.model.Currency2;
import app.auth.model.Range;
import app.auth.model.TransactionConfig;
import app.auth.model.UserConfig;
import app.cardreader.CardReaderInfo;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderState;
import app.cardreader.ReaderStore;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.tipping.PaymentConfig;
import app.tipping.PaymentController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import threads.Scheduler;

/** The payment session's start: amount check, requirements, the configuration's amount limits, and actions refused in the wrong state. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSessionTest {
    private final MutableState<PaymentController.State> configuration =
            MutableState.Companion.create(PaymentController.State.NoConfiguration.NO_CONFIGURATION, null);
    private final MutableState<InstallmentsManager.InstallmentsState> readers =
            MutableState.Companion.create(InstallmentsManager.InstallmentsState.Idle.instance, null);
    private final MutableState<ReaderStore.State> requirements =
            MutableState.Companion.create(ReaderStore.State.EmptyState.INSTANCE, null);
    private final List<PaymentSession.State> seen = Collections.synchronizedList(new ArrayList<>());

    private PaymentSession session() {
        MutableState<UserConfig> user = MutableState.Companion.create(null, null);
        Translator translator = Translator.factory.createWithMap(RuntimeEnvironment.getApplication(),
                user, Collections.emptyMap(), Scheduler.Companion.getDefault());
        PaymentSession session = PaymentSession.FACTORY.create(UUID.randomUUID(), new PaymentExtras.Builder("ticket-1").build(),
                configuration, () -> readers, (before, after) -> seen.add(after), () -> requirements,
                new LimitChecker(translator), PaymentProcessor.Ignored.INSTANCE.getNext(), translator);
        return session;
    }

    private static PaymentSession.Event start(long amount) {
        return new PaymentSession.Event.Initialize(TransactionResult.factory.create(UUID.randomUUID(), amount,
                new PaymentExtras.Builder("ticket-1").build(), TransactionOutcome.PendingOutcome.INSTANCE,
                false, false, false, AccessibilityState.IdleState.INSTANCE));
    }

    private PaymentSession.State settled() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            synchronized (seen) {
                if (!seen.isEmpty()) {
                    PaymentSession.State last = seen.get(seen.size() - 1);
                    if (last instanceof PaymentSession.State.Failed || last instanceof PaymentSession.State.SearchingReaders) {
                        return last;
                    }
                }
            }
            Thread.sleep(10);
        }
        return seen.isEmpty() ? null : seen.get(seen.size() - 1);
    }

    @Test
    public void aPaymentWithinTheLimitsGoesOnToFindAReaderAndOneAboveThemFails() throws Exception {
        Map<String, Range> emv = Map.of("EMV", new Range(100L, 5000L, null));
        PaymentConfig config = new PaymentConfig(Currency.getInstance("EUR"), LimitListBuilder.buildLimitList(
                new TransactionConfig(Map.of(Currency2.EUR, emv), 0L, Collections.emptySet())), true, null, null);
        configuration.update(s -> new PaymentController.State.HasConfiguration(null, config, false));

        session().dispatch(start(1000));
        PaymentSession.State within = settled();
        assertTrue(String.valueOf(seen), within instanceof PaymentSession.State.SearchingReaders);
        assertEquals(1000, ((PaymentSession.State.SearchingReaders) within).getPayment().getAmount());

        seen.clear();
        session().dispatch(start(6000));
        PaymentSession.State above = settled();
        assertTrue(String.valueOf(seen), above instanceof PaymentSession.State.Failed);
        assertTrue(((PaymentSession.State.Failed) above).getError() instanceof PaymentError.AboveMaximum);
    }

    @Test
    public void noAmountOrNoConfigurationFailsAndActionsOutOfTurnAreRefused() throws Exception {
        session().dispatch(start(0));
        assertTrue(((PaymentSession.State.Failed) settled()).getError() instanceof PaymentError.InvalidAmount);

        // without a configuration the account is taken as not signed in
        seen.clear();
        session().dispatch(start(1000));
        assertTrue(((PaymentSession.State.Failed) settled()).getError() instanceof PaymentError.AuthRequired);

        assertThrows(InvalidActionError.class, () -> session().dispatch(new PaymentSession.Event.SelectReader("reader-1")));
    }

    @Test
    public void aReaderThatVanishesWhileItIsAwaitedSendsThePaymentBackToTheReaderChoice() throws Exception {
        Map<String, Range> emv = Map.of("EMV", new Range(100L, 5000L, null));
        PaymentConfig config = new PaymentConfig(Currency.getInstance("EUR"), LimitListBuilder.buildLimitList(
                new TransactionConfig(Map.of(Currency2.EUR, emv), 0L, Collections.emptySet())), true, null, null);
        configuration.update(s -> new PaymentController.State.HasConfiguration(null, config, false));
        MutableState<ReaderState> readerState = MutableState.Companion.create(new ReaderState.Initial() { }, null);
        StatefulReader reader = new StatefulReader() {
            @Override
            public ObservableState<ReaderState> getState() { return readerState; }

            @Override
            public boolean dispatch(ReaderEvent event) { return true; }
        };
        readers.update(s -> new InstallmentsManager.InstallmentsState.Ready(List.of(new ReaderContext("reader-1",
                new CardReaderInfo(MirivoModel.MirivoV1, "Reader 12345", DeviceColor.Unknown, "0000012345", new ReaderCapabilities(true, true, true, true, false),
                        new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null)), null, true, reader))));
        PaymentSession session = session();
        session.dispatch(start(1000));
        assertTrue(String.valueOf(seen), reached(PaymentSession.State.SelectingReader.class));
        session.dispatch(new PaymentSession.Event.SelectReader("reader-1"));
        readerState.update(s -> new ReaderState.Connecting() { });
        assertTrue(String.valueOf(seen), reached(PaymentSession.State.WaitingReaderConnected.class));

        readers.update(s -> new InstallmentsManager.InstallmentsState.Ready(List.of()));
        assertTrue(String.valueOf(seen), reached(PaymentSession.State.NoReaderAvailable.class));
    }

    private boolean reached(Class<?> kind) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            synchronized (seen) {
                if (!seen.isEmpty() && kind.isInstance(seen.get(seen.size() - 1))) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }
}
