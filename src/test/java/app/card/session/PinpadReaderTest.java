package app.card.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.auth.model.CountryCode;
import app.auth.model.Currency2;
import app.auth.model.TerminalSettings;
import app.auth.model.TimeZoneId;
import app.auth.model.TransactionConfig;
import app.auth.model.UserConfigData;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderState;
import app.emv.UpdateResult;
import app.emv2.PaymentSessionDetailsParser;
import app.mirivo.ReaderCommand;
import app.mirivo.TransactionFlow;
import app.payment.CardPrompt;
import app.payment.GratuityEvent;
import app.payment.LimitKind;
import app.payment.PaymentReference;
import app.payment.PaymentRequest;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentSessionResult;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ReaderEvent;
import app.payment.ReaderMessage;
import app.payment.TransactionOutcome;
import app.payment.TransactionsManager;
import app.reader.config.ConfigurationState;
import app.reader.config.TimedPayload;
import app.reader2.ReaderSession2;
import app.reader2.RequestCardCommand;
import app.reader2.ResetCommand;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.state2.ObservableState;
import bluepad.BluepadSdk;
import gratuity.Gratuity;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import threads.Scheduler;
import update.ReaderUpdateStatus;

/** The built-in pinpad's driver (ActionReducer over ReaderTouchV1Transport) on a terminal with a pinpad. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PinpadReaderTest {

    /** The reader component's own thread, as the app gives it one. */
    private static final Scheduler ON_THREAD = new Scheduler() {
        private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        public void postDelayed(String tag, long delay, TimeUnit unit, Function0<Unit> runnable) { thread.schedule(runnable::invoke, delay, unit); }
        public void cancel(String tag) { }
        public void postImmediately(Function0<Unit> runnable) { thread.execute(runnable::invoke); }
    };

    private final BlockingQueue<ReaderSession2.ReaderAction> sessionActions = new LinkedBlockingQueue<>();
    private final BlockingQueue<ReaderState> states = new LinkedBlockingQueue<>();

    private <T> T await(Class<T> type) throws InterruptedException {
        while (true) {
            ReaderState state = states.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), state);
            if (type.isInstance(state)) {
                return type.cast(state);
            }
        }
    }

    /** The pinpad terminal's reader component, attached as ReaderSession2.create attaches it; the session has no reader yet. */
    private ReaderSession2.ReaderAction.Save savedReader() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("vendor.mirivo.pinpad", true);
        ReaderComponent component = ReaderComponent.FACTORY.create(RuntimeEnvironment.getApplication(), event -> { }, action -> { }, ON_THREAD);
        MutableState<ReaderSession2.ReaderState> sessionState = MutableState.Companion.create(ReaderSession2.ReaderState.Initial.INSTANCE, null);
        MutableState<TransactionsManager.State> transactionsState = MutableState.Companion.create(TransactionsManager.State.Empty.INSTANCE, null);
        component.attach(new ReaderSession2() {
            public ObservableState<ReaderSession2.ReaderState> getState() { return sessionState; }
            public TransactionsManager getTransactions() { return null; }
            public accessibility.PaymentPresenter getPaymentPresenter() { return null; }
            public app.modelpicker.ScannerFactoryProvider getScannerFactory() { return null; }
            public void dispatch(ReaderSession2.ReaderAction action) { sessionActions.offer(action); }
        }, new TransactionsManager() {
            public ObservableState<TransactionsManager.State> getState() { return transactionsState; }
            public void dispatch(TransactionsManager.Action action) { }
            public List<ReaderCallback> getReaders() { return Collections.emptyList(); }
            public app.tipping.PaymentController getConfig() { return null; }
        });
        TerminalSettings settings = new TerminalSettings("terminal-1", "Terminal", "T1", true, TimeZoneId.values()[0], Collections.emptyList(),
                Currency2.MXN, false, false, true, "SN-1", "model", false, null, Collections.emptyList(), Collections.emptyList(), "1.0", "1.0",
                0L, 52, "es_MX", CountryCode.MX, Collections.emptySet(), Collections.emptySet(), null, null, "user-1", "org-1",
                false, false, false, Collections.emptyList(), false, "es_MX", Collections.emptyMap(), null, null);
        sessionState.update(s -> new ReaderSession2.ReaderState.Empty(new UserConfigData(settings, "user-hash", "config-hash",
                new TransactionConfig(Collections.emptyMap(), 0L, Collections.emptySet()))));
        ReaderSession2.ReaderAction.Save save = (ReaderSession2.ReaderAction.Save) sessionActions.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reader saved", save);
        return save;
    }

    @Test
    public void aPinpadTerminalCreatesAndSavesItsReader() throws InterruptedException {
        ReaderSession2.ReaderAction.Save save = savedReader();
        assertEquals(MirivoModel.MirivoTouchV1, save.getInfo().getModel());
        assertTrue(save.getReader() instanceof ActionReducer);
    }

    /** The saved reader configured, a payment of 12.50 read and validated by the backend, as the payment flow drives it. */
    private PaymentTransaction validatedPayment(ActionReducer reader) throws Exception {
        reader.getState().subscribe(states::offer, ON_THREAD);
        reader.dispatch(ResetCommand.INSTANCE);
        await(BaseState.NotConfiguredState.class);
        // What the app's configurator and updater report for it
        reader.dispatch(new ConfigurationState.ConfigurationStart("Pinpad", new TimedPayload(0L, null)));
        await(BaseState.ConfigurationStartedState.class);
        reader.dispatch(new ConfigurationState.ConfigurationDone(ReaderConfig.FACTORY.create(0L,
                new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null), PinBypassSupport.Supported,
                UpdateStatus.values()[0], Collections.emptyMap())));
        await(BaseState.FetchUpdateDescriptorsState.class);
        reader.dispatch(new UpdateResult.ResultWithStatus(ReaderUpdateStatus.NoUpdate.INSTANCE));
        await(BaseState.ConfiguredState.class);
        reader.dispatch(new RequestCardCommand("Inserte tarjeta")); // what its session asks of a configured reader
        await(BaseState.WaitingForAmountState.class);

        // The payment flow's steps: start, tip in the app, final amount, descriptors, the backend's start command
        PaymentTransaction payment = new PaymentRequest(UUID.randomUUID(), 1250L, Currency.getInstance("MXN"),
                null, null, TransactionOutcome.PendingOutcome.INSTANCE, null, false, CardPrompt.None, false, true, true, LimitKind.Unknown, null);
        reader.dispatch(new ReaderEvent.Ack(payment));
        reader.dispatch(new GratuityEvent.RequestInAppGratuity(payment, Gratuity.Total.instance, 0, false));
        await(BaseState.WaitingForGratuityState.class);
        reader.dispatch(new GratuityEvent.SetGratuityValue(payment));
        reader.dispatch(new ReaderMessage.ReaderReply(payment));
        reader.dispatch(new ReaderCommand.DescriptorsCommand(Collections.emptyList()));
        reader.dispatch(new ReaderCommand.ChunksCommand(Collections.emptyList()));
        await(BaseState.HasDescriptorsState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.SendRequest(Command.FACTORY.fromHex("0401000000", false).builder(), "Inserte tarjeta"));
        await(BaseState.TransactionInitializedState.class);

        // The card is read; the pinpad confirms it (1031: CVM method tag 8, payment method tag 15)
        BluepadSdk.getInstance().getPinpad().send(1031, 0, new byte[] {0x28, 1, 1, 0x2F, 1, 0});
        await(BaseState.TransactionConfirmedByReaderState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.FinalizedEvent(payment.getId(), null, Collections.emptyList()));
        await(BaseState.TransactionAuthRequiredState.class);
        reader.dispatch(new TransactionFlow.FlowEvent.AbortedEvent(payment.getId(), null, Collections.emptyList()));
        reader.dispatch(new PaymentSessionResult(payment.getId(), null));
        await(BaseState.TransactionValidatedState.class);
        return payment;
    }

    @Test
    public void aCardTransactionOnThePinpadIsApproved() throws Exception {
        ActionReducer reader = (ActionReducer) savedReader().getReader();
        PaymentTransaction payment = validatedPayment(reader);
        reader.dispatch(new ReaderEvent.DetailsReceived(payment.getId(), null));
        assertEquals(payment.getId(), await(BaseState.ApprovedState.class).getTransaction().getId());
    }

    @Test
    public void aCardAskingForTheHoldersSignatureIsApprovedOnceSigned() throws Exception {
        ActionReducer reader = (ActionReducer) savedReader().getReader();
        PaymentTransaction payment = validatedPayment(reader);
        // The session's request (ReaderSessionManager) with the backend's session details
        PaymentSessionDetails details = new PaymentSessionDetailsParser().parse(new JSONObject(
                "{paymentSessionToken:'t1',createdAt:0,amount:1250,sandbox:true,customerName:'ANA LOPEZ',cardInfo:'VISA'}"));
        reader.dispatch(new ReaderEvent.Body(payment.getId(), "Firme", new PaymentReference("org-1"), details));
        BaseState.SignatureCollectingState asked = await(BaseState.SignatureCollectingState.class);
        assertEquals("VISA", asked.getRequest().getCardBrand());
        assertEquals("ANA LOPEZ", asked.getRequest().getCardholderName());
        assertEquals("org-1", asked.getSignatureOptions().getValue());
        reader.dispatch(new ReaderEvent.Footer(payment.getId(), new ProcessingTable(List.of(List.of(new kotlin.Triple<>(10, 20, 0L))))));
        await(BaseState.SignatureCollectedState.class);
        reader.dispatch(new ReaderEvent.DetailsReceived(payment.getId(), details));
        assertEquals(payment.getId(), await(BaseState.ApprovedState.class).getTransaction().getId());
    }
}
