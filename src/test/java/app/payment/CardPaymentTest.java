package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.auth.model.Currency2;
import app.auth.model.Range;
import app.auth.model.TransactionConfig;
import app.auth.model.UserConfig;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderStore;
import app.cardreader.SerializableRecordImpl;
import app.cardreader.Translator;
import app.emv2.PaymentSessionDetailsParser;
import app.mirivo.TransactionFlow;
import app.reader.config.ConfigurationState;
import app.reader.config.TimedPayload;
import app.reader2.ConnectDeviceCommand;
import app.reader2.ResetCommand;
import app.state.ReaderV1Transport;
import app.state.StateReducer;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.tipping.PaymentConfig;
import app.tipping.PaymentController;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import standin.reader.FakeCardReader;
import threads.Scheduler;

/**
 * A card payment scheduled through TransactionsManager, as the payment screen's Start does, runs its
 * session against the V1 driver over the fake V1 reader: the session starts the payment on the reader,
 * follows the reader's states (card asked for, presented, PIN, authorised) to the approved or declined result.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    private final Scheduler scope = TransactionsManager.TransactionsManagerFactory.INSTANCE.getScope();
    private final Translator translator = Translator.factory.createWithMap(RuntimeEnvironment.getApplication(),
            MutableState.Companion.<UserConfig>create(null, null), Collections.emptyMap(), Scheduler.Companion.getDefault());
    private final FakeCardReader device = new FakeCardReader("Reader-1", 42L);
    private final StateReducer reader = new StateReducer(device, device.getName(), scope,
            new ReaderV1Transport(device.getName(), scope), null, 16, null);
    private final BlockingQueue<Object> readerStates = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> sessionStates = new LinkedBlockingQueue<>();
    private PaymentSession session;

    private <T> T await(Class<T> type) throws InterruptedException {
        BlockingQueue<Object> seen = PaymentSession.State.class.isAssignableFrom(type) ? sessionStates : readerStates;
        while (true) {
            Object state = seen.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), state);
            if (type.isInstance(state)) {
                return type.cast(state);
            }
        }
    }

    /** The reader connected and configured (as the app's configurator leaves it) and ready. */
    private CardReaderInfo readyReader() throws InterruptedException {
        reader.getState().subscribe(readerStates::offer, scope);
        reader.dispatch(ResetCommand.INSTANCE);
        CardReaderInfo info = await(BaseState.NotConfiguredState.class).getReader();
        reader.dispatch(new ConfigurationState.ConfigurationStart(device.getName(), new TimedPayload(0L, null)));
        await(BaseState.ConfigurationStartedState.class);
        reader.dispatch(new ConfigurationState.ConfigurationDone(ReaderConfig.FACTORY.create(0L,
                new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null), PinBypassSupport.Supported,
                UpdateStatus.values()[0], Map.of("DESCRIPTORS_RESPONSE", new SerializableRecordImpl(Collections.emptyList(), "DESCRIPTORS_RESPONSE")))));
        await(BaseState.StatusFetchedState.class);
        reader.dispatch(new ConnectDeviceCommand("Bienvenido"));
        await(BaseState.ReadyState.class);
        return info;
    }

    private PaymentSession schedule(CardReaderInfo info) throws InterruptedException {
        Map<String, Range> emv = Map.of("EMV", new Range(100L, 500000L, null));
        PaymentConfig config = new PaymentConfig(Currency.getInstance("EUR"), LimitListBuilder.buildLimitList(
                new TransactionConfig(Map.of(Currency2.EUR, emv), 0L, Collections.emptySet())), false, null, null);
        MutableState<PaymentController.State> configuration = MutableState.Companion.create(
                new PaymentController.State.HasConfiguration(null, config, false), null);
        MutableState<InstallmentsManager.InstallmentsState> readers = MutableState.Companion.create(
                new InstallmentsManager.InstallmentsState.Ready(List.of(new ReaderContext("reader-1", info, null, true, reader))), null);
        MutableState<ReaderStore.State> requirements = MutableState.Companion.create(ReaderStore.State.EmptyState.INSTANCE, null);
        List<ReaderCallback> callbacks = List.of(new GratuityReaderRegistry(PaymentProcessor.Companion.getInstance(), translator, scope),
                new InstallmentTimeoutManager(translator, scope), new app.mirivo.ReaderRegistry(translator, scope),
                new CompletedMessageRegistry(translator, scope), new ReaderRegistry2(translator, scope),
                new ReaderRegistry3(translator, scope), new ReaderTimeoutRegistry(translator, scope));
        TransactionsManager manager = new TransactionsManagerImpl(callbacks, null, scope,
                (UUID id, CardInfo request) -> session = PaymentSession.FACTORY.create(id, request, configuration, () -> readers,
                        (before, after) -> sessionStates.offer(after), () -> requirements, new LimitChecker(translator),
                        PaymentProcessor.Companion.getInstance(), translator),
                () -> AccessibilityState.IdleState.INSTANCE, () -> "terminal-1", 1);
        // The reader manager hands each connected reader to the manager's reader callbacks.
        for (ReaderCallback callback : manager.getReaders()) {
            callback.onCompleted("reader-1", MirivoModel.MirivoV1, reader);
        }
        manager.dispatch(new TransactionsManager.Action.ScheduleTransaction(1250L, new PaymentExtras.Builder("ticket-9").build(), 0L));
        PaymentSession.State.SelectingReader selecting = await(PaymentSession.State.SelectingReader.class);
        session.dispatch(new PaymentSession.Event.SelectReader(selecting.getReaders().get(0).getReaderId()));
        return session;
    }

    /**
     * Scheduled as the payment screen's Start does, the session takes the reader and starts the payment on it; the
     * card is asked for and presented, the PIN asked for if so, and the reader's confirmation of the card sends the
     * session to authorising.
     * The card backend's conversation after that is played here with the events the drivers take for it (the
     * flow's request of authorisation and validation, the backend's answer): no first-commit class sends them yet.
     */
    private PaymentTransaction presentAndAuthorise(boolean pin) throws Exception {
        schedule(readyReader());
        PaymentTransaction payment = await(PaymentSession.State.StartingPayment.class).getPayment();
        // The session started the payment on the reader.
        assertEquals(payment.getId(), await(BaseState.TransactionStartedState.class).getTransaction().getId());
        // The reader's registries set the tip and final amount and fetch the descriptors.
        await(BaseState.HasDescriptorsState.class);
        device.setCardInserted(true); // the buyer has put the card in the slot
        reader.dispatch(new TransactionFlow.FlowEvent.SendRequest(Command.FACTORY.fromHex("0401000000", false).builder(), "Inserte tarjeta"));
        await(PaymentSession.State.WaitingForCard.class);
        assertEquals(CardType.Chip, await(PaymentSession.State.CardPresented.class).getEntryMode());
        await(BaseState.TransactionInitializedState.class);
        if (pin) {
            device.send(1178, 0, new byte[0]); // the reader asks the buyer for the PIN
            assertTrue(await(PaymentSession.State.PinEntrance.class).isBypassAllowed()); // a chip card on a reader that allows it
        }
        device.send(1031, 0, new byte[] {0x28, 1, (byte) (pin ? 1 : 4), 0x2F, 1, 0}); // the reader has read the card
        await(PaymentSession.State.Authorizing.class);
        reader.dispatch(new TransactionFlow.FlowEvent.FinalizedEvent(payment.getId(), null, Collections.emptyList()));
        reader.dispatch(new TransactionFlow.FlowEvent.AbortedEvent(payment.getId(), null, Collections.emptyList()));
        await(BaseState.TransactionValidatingState.class);
        return payment;
    }

    @Test
    public void aCardPaymentIsPresentedWithItsPinAuthorisedAndApproved() throws Exception {
        PaymentTransaction payment = presentAndAuthorise(true);
        PaymentSessionDetails approval = new PaymentSessionDetailsParser().parse(new JSONObject(
                "{\"paymentSessionToken\":\"s-1\",\"createdAt\":1,\"amount\":1250,\"status\":\"APPROVED\"}"));
        reader.dispatch(new PaymentSessionResult(payment.getId(), approval));
        reader.dispatch(new ReaderEvent.DetailsReceived(payment.getId(), approval));
        assertSame(approval, await(PaymentSession.State.ResultReceived.class).getResult());
    }

    @Test
    public void aDeclinedCardFailsThePayment() throws Exception {
        PaymentTransaction payment = presentAndAuthorise(false);
        PaymentError declined = new PaymentError.CanceledByBackend("Declinada", "Fondos insuficientes", "51");
        reader.dispatch(new ReaderSessionResult(payment.getId(), declined));
        assertSame(declined, await(PaymentSession.State.Failed.class).getError());
    }

    @Test
    public void aReaderLostWhileTheCardIsAskedForLeavesThePaymentWaitingForIt() throws Exception {
        schedule(readyReader());
        await(BaseState.HasDescriptorsState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.SendRequest(Command.FACTORY.fromHex("0401000000", false).builder(), "Inserte tarjeta"));
        await(PaymentSession.State.PresentCard.class);
        device.powerOff();
        await(BaseState.DisconnectedState.class);
        // The session keeps the payment and waits for the reader to come back.
        assertEquals(1250L, await(PaymentSession.State.ReservingReader.class).getPayment().getAmount());
    }
}
