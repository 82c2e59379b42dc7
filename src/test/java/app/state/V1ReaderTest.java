package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.bluetooth.BluetoothService;
import app.bluetooth.BondResult;
import app.bluetooth.DeviceFilter;
import app.bluetooth.PacketReader;
import app.bluetooth.ServiceLister;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.modelpicker.ReaderBonder;
import app.reader2.ReaderSession2;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderState;
import app.cardreader.Command;
import app.emv.UpdateResult;
import app.mirivo.ReaderCommand;
import app.mirivo.TransactionFlow;
import app.payment.CardPrompt;
import app.payment.GratuityEvent;
import app.payment.LimitKind;
import app.payment.PaymentError;
import app.payment.PaymentReference;
import app.payment.PaymentSessionResult;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ReaderEvent;
import app.payment.ReaderMessage;
import app.payment.ReaderSessionResult;
import app.payment.TransactionOutcome;
import app.reader.config.ConfigurationState;
import app.reader.config.TimedPayload;
import app.reader2.ConnectDeviceCommand;
import app.reader2.ResetCommand;
import app.state.TerminalState.BaseState;
import java.util.Collections;
import java.util.Currency;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import standin.reader.FakeCardReader;
import threads.Scheduler;
import update.ReaderUpdateStatus;

/** The V1 driver (StateReducer over ReaderV1Transport) against the fake V1 reader. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class V1ReaderTest {

    /** A thread of its own with its delayed tasks (the link's 3 s frame timeout), as the app gives reducer and link. */
    private static Scheduler thread() {
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        Map<String, Future<?>> delayed = new ConcurrentHashMap<>();
        return new Scheduler() {
            public void postDelayed(String tag, long delay, TimeUnit unit, Function0<Unit> runnable) {
                delayed.put(tag, thread.schedule(runnable::invoke, delay, unit));
            }
            public void cancel(String tag) {
                Future<?> task = delayed.remove(tag);
                if (task != null) {
                    task.cancel(false);
                }
            }
            public void postImmediately(Function0<Unit> runnable) { thread.execute(runnable::invoke); }
        };
    }

    private static final Scheduler ON_THREAD = thread();
    private final BlockingQueue<ReaderState> states = new LinkedBlockingQueue<>();
    private final FakeCardReader device = new FakeCardReader("Reader-1", 42L);
    private final StateReducer reader = new StateReducer(device, device.getName(), ON_THREAD,
            new ReaderV1Transport(device.getName(), thread()), null, 16, null);
    private final PaymentTransaction payment = new app.payment.PaymentRequest(UUID.randomUUID(), 1250L, Currency.getInstance("MXN"),
            null, null, TransactionOutcome.PendingOutcome.INSTANCE, null, false, CardPrompt.None, false, true, true, LimitKind.Unknown, null);

    private <T> T await(Class<T> type) throws InterruptedException {
        while (true) {
            ReaderState state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), state);
            if (type.isInstance(state)) {
                return type.cast(state);
            }
        }
    }

    private BaseState.NotConfiguredState connect() throws InterruptedException {
        reader.getState().subscribe(states::offer, ON_THREAD);
        reader.dispatch(ResetCommand.INSTANCE);
        await(BaseState.ConnectingState.class);
        return await(BaseState.NotConfiguredState.class);
    }

    /** Connected, configured (as the app's configurator reports it) and ready; the payment flow starts the transaction. */
    private void startTransaction() throws Exception {
        connect();
        reader.dispatch(new ConfigurationState.ConfigurationStart(device.getName(), new TimedPayload(0L, null)));
        await(BaseState.ConfigurationStartedState.class);
        reader.dispatch(new ConfigurationState.ConfigurationDone(ReaderConfig.FACTORY.create(0L,
                new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null), PinBypassSupport.Supported,
                UpdateStatus.values()[0], Collections.emptyMap())));
        await(BaseState.FetchUpdateDescriptorsState.class);
        reader.dispatch(new UpdateResult.ResultWithStatus(ReaderUpdateStatus.NoUpdate.INSTANCE)); // the update check: none
        await(BaseState.ConfiguredState.class);
        reader.dispatch(new ConnectDeviceCommand("Bienvenido"));
        await(BaseState.ReadyState.class);
        reader.dispatch(new ReaderEvent.Ack(payment));
        await(BaseState.TransactionStartedState.class);
        reader.dispatch(new GratuityEvent.SetGratuityValue(payment));
        reader.dispatch(new ReaderMessage.ReaderReply(payment));
        reader.dispatch(new ReaderCommand.DescriptorsCommand(Collections.emptyList()));
        reader.dispatch(new ReaderCommand.ChunksCommand(Collections.emptyList()));
        await(BaseState.HasDescriptorsState.class);
        // The backend's transaction-start command (0x401): the driver checks the card slot, then sends it.
        reader.dispatch(new TransactionFlow.FlowEvent.SendRequest(Command.FACTORY.fromHex("0401000000", false).builder(), "Inserte tarjeta"));
    }

    /** The card is read and the reader confirms it (1031: CVM method tag 8, payment method tag 15): authorization and validation follow. */
    private void authorize(int cvm) throws InterruptedException {
        device.send(1031, 0, new byte[] {0x28, 1, (byte) cvm, 0x2F, 1, 0});
        await(BaseState.TransactionConfirmedByReaderState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.FinalizedEvent(payment.getId(), null, Collections.emptyList()));
        await(BaseState.TransactionAuthRequiredState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.AbortedEvent(payment.getId(), null, Collections.emptyList()));
        await(BaseState.TransactionValidatingState.class);
    }

    @Test
    public void connectsAndIdentifiesTheReader() throws InterruptedException {
        // The link is up: the driver asks for the reader's info and names the reader from the reply.
        BaseState.NotConfiguredState identified = connect();
        assertEquals(MirivoModel.MirivoV1, identified.getReader().getModel());
        assertNotNull(identified.getReader().getName());
    }

    @Test
    public void aCardTransactionWithPinIsApproved() throws Exception {
        startTransaction();
        await(BaseState.TransactionInitializedState.class);
        device.insertCard();
        device.send(1178, 0, new byte[0]); // the reader asks for the PIN
        await(BaseState.PinEntranceState.class);
        authorize(1);
        reader.dispatch(new PaymentSessionResult(payment.getId(), null));
        await(BaseState.TransactionValidatedState.class);
        reader.dispatch(new ReaderEvent.DetailsReceived(payment.getId(), null));
        assertEquals(payment.getId(), await(BaseState.ApprovedState.class).getTransaction().getId());
    }

    @Test
    public void aTransactionWhoseValidationFailsIsDeclined() throws Exception {
        startTransaction();
        await(BaseState.TransactionInitializedState.class);
        authorize(4);
        PaymentError failure = new PaymentError.CanceledByBackend("Declinada", "Fondos insuficientes", "51");
        reader.dispatch(new ReaderSessionResult(payment.getId(), failure));
        assertEquals(failure, await(BaseState.DeclinedState.class).getDeclineReason());
    }

    @Test
    public void aValidationTheBackendTimesOutStartsOverFromTheFinalAmount() throws Exception {
        startTransaction();
        await(BaseState.TransactionInitializedState.class);
        authorize(4);
        // The backend's TRANSACTION_TIMEOUT on a payment that may be retried (ReaderSessionManager)
        PaymentError timeout = new PaymentError.BackendError("Error", "Tiempo agotado", "TRANSACTION_TIMEOUT");
        reader.dispatch(new app.payment.TransactionAndSession(payment, timeout));
        assertEquals(payment.getId(), await(BaseState.HasFinalAmountState.class).getTransaction().getId());
    }

    @Test
    public void aTransactionTheAuthorizerDeclinesIsCanceledOnTheReader() throws Exception {
        startTransaction();
        await(BaseState.TransactionInitializedState.class);
        device.send(1031, 0, new byte[] {0x28, 1, 4, 0x2F, 1, 0});
        await(BaseState.TransactionConfirmedByReaderState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.FinalizedEvent(payment.getId(), null, Collections.emptyList()));
        await(BaseState.TransactionAuthRequiredState.class);
        PaymentError failure = new PaymentError.CanceledByBackend("Declinada", "Fondos insuficientes", "51");
        reader.dispatch(new app.payment.IdentifiedPayload(payment.getId(), failure));
        await(BaseState.TransactionCancelingState.class);
        assertEquals(failure, await(BaseState.TransactionCanceledState.class).getCancelReason());
    }

    @Test
    public void aSignatureRequestReachesTheStateAndTheSignedTransactionIsApproved() throws Exception {
        startTransaction();
        await(BaseState.TransactionInitializedState.class);
        authorize(3);
        reader.dispatch(new PaymentSessionResult(payment.getId(), null));
        await(BaseState.TransactionValidatedState.class);
        // The backend's session details of a card that asks for a signature (the program's Body always carries them).
        app.payment.PaymentSessionDetails details = new app.emv2.PaymentSessionDetailsParser().parse(new org.json.JSONObject(
                "{\"paymentSessionToken\":\"t-1\",\"createdAt\":0,\"amount\":1250,\"sandbox\":true,\"cardInfo\":\"VISA\"}"));
        reader.dispatch(new ReaderEvent.Body(payment.getId(), "Firme aqui", new PaymentReference("ref-1"), details));
        assertEquals("VISA", await(BaseState.SignatureCollectingState.class).getRequest().getCardBrand());
        reader.dispatch(new ReaderEvent.Footer(payment.getId(), new ProcessingTable(Collections.emptyList())));
        await(BaseState.SignatureCollectedState.class);
        reader.dispatch(new ReaderEvent.DetailsReceived(payment.getId(), null));
        await(BaseState.ApprovedState.class);
    }

    @Test
    public void aReaderThatStopsAnsweringTimesOut() throws Exception {
        device.ignore(0x401);
        startTransaction();
        await(BaseState.TransactionInitializingAltState.class);
        // No answer to the transaction start within 3 s: the driver gives the reader up.
        await(BaseState.DisconnectingState.class);
    }

    /**
     * Frames of the reader's own between the link's requests: a card removed just before the link's thread takes the
     * next request, and the buyer's tip keyed in before the link has done with the prompt it sent without
     * acknowledgement. Each time the next request is still written.
     */
    @Test
    public void theLinkWritesTheNextRequestWhateverFrameOfTheReadersOwnCameBetween() throws Exception {
        BlockingQueue<Function0<Unit>> tasks = new LinkedBlockingQueue<>(); // the link's thread, run by the test
        ReaderV1Transport link = new ReaderV1Transport(device.getName(), new Scheduler() {
            public void postDelayed(String tag, long delay, TimeUnit unit, Function0<Unit> runnable) { }
            public void cancel(String tag) { }
            public void postImmediately(Function0<Unit> runnable) { tasks.add(runnable); }
        });
        BlockingQueue<ConnectionStateHolder.ConnectionState> seen = new LinkedBlockingQueue<>();
        link.getState().subscribe(seen::offer, ON_THREAD);
        link.dispatch(new ConnectionStateHolder.ConnectionAction.Connect(device.getName(), device));
        tasks.take().invoke();
        while (!(seen.poll(10, TimeUnit.SECONDS) instanceof ConnectionStateHolder.ConnectionState.Ready)) { }
        link.dispatch(new ConnectionStateHolder.ConnectionAction.Send(new emv.apdu.FrameBuilder((short) 1, FakeCardReader.CARD_STATUS).build(), true));
        device.removeCard();
        while (!(seen.poll(10, TimeUnit.SECONDS) instanceof ConnectionStateHolder.ConnectionState.Received)) { }
        runUntilWritten(tasks, FakeCardReader.CARD_STATUS);
        while (tasks.poll(200, TimeUnit.MILLISECONDS) instanceof Function0<Unit> task) {
            task.invoke(); // the reply taken: the link is ready again
        }
        device.ignore(0x405);
        link.dispatch(new ConnectionStateHolder.ConnectionAction.Send(new emv.apdu.FrameBuilder((short) 2, 0x405).build(), false));
        tasks.take().invoke(); // the tip prompt written
        seen.clear();
        device.send(0x405, 0, new byte[] {(byte) 0xC2, 2, 0x01, 0x50});
        while (!(seen.poll(10, TimeUnit.SECONDS) instanceof ConnectionStateHolder.ConnectionState.Received)) { }
        link.dispatch(new ConnectionStateHolder.ConnectionAction.Send(new emv.apdu.FrameBuilder((short) 3, FakeCardReader.CARD_STATUS).build(), true));
        runUntilWritten(tasks, FakeCardReader.CARD_STATUS);
    }

    private void runUntilWritten(BlockingQueue<Function0<Unit>> tasks, int id) throws InterruptedException {
        int before = device.getReceived().size();
        for (int i = 0; i < 100 && device.getReceived().stream().skip(before).noneMatch(f -> ((f[1] & 0xFF) << 8 | f[2] & 0xFF) == id); i++) {
            Function0<Unit> task = tasks.poll(20, TimeUnit.MILLISECONDS);
            if (task != null) {
                task.invoke();
            }
        }
        assertTrue("the request is not written", device.getReceived().stream().skip(before).anyMatch(f -> ((f[1] & 0xFF) << 8 | f[2] & 0xFF) == id));
    }

    @Test
    public void aBondedV1ReaderIsSavedWithItsInfo() throws Exception {
        BlockingQueue<ReaderSession2.ReaderAction> saved = new LinkedBlockingQueue<>();
        ReaderSession2 session = new ReaderSession2() {
            public app.state2.ObservableState<ReaderSession2.ReaderState> getState() { return null; }
            public app.payment.TransactionsManager getTransactions() { return null; }
            public accessibility.PaymentPresenter getPaymentPresenter() { return null; }
            public app.modelpicker.ScannerFactoryProvider getScannerFactory() { return null; }
            public void dispatch(ReaderSession2.ReaderAction action) { saved.offer(action); }
        };
        BluetoothService bluetooth = new BluetoothService() {
            public app.state2.ObservableState<BluetoothService.ScanState> getState() { return null; }
            public void start() { }
            public void stop() { }
            public ServiceLister openDevice(String address, int connectionTimeout) { return device; }
            public BondResult bond(ServiceLister lister, long timeout, TimeUnit unit) { return BondResult.AlreadyBonded; }
            public PacketReader openReader(DeviceFilter filter) { return null; }
        };
        ReaderBonder bonder = ReaderBonder.DEFAULT.createBonder(bluetooth, session, null, MirivoModel.MirivoV1, "Lector", "00:11:22:33:44:55", DeviceColor.Unknown);
        bonder.onAction(ReaderBonder.BondingAction.Start.INSTANCE);

        ReaderSession2.ReaderAction.Save save = (ReaderSession2.ReaderAction.Save) saved.poll(10, TimeUnit.SECONDS);
        assertNotNull("not saved", save);
        assertEquals(MirivoModel.MirivoV1, save.getInfo().getModel());
        assertEquals(device.getName(), save.getName());
    }
}
