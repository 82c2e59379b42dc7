package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import app.auth.model.BackendHosts;
import app.auth.model.Currency2;
import app.auth.model.Range;
import app.auth.model.TransactionConfig;
import app.auth.model.UserConfig;
import app.cardreader.CardReaderInfo;
import app.core.AuthClient;
import app.diagnostics.AppInfo;
import app.diagnostics.AppInfoFactory;
import app.diagnostics.Monitor;
import app.observables.Observables;
import app.cardreader.Command;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderCapabilities;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderStore;
import app.cardreader.SerializableRecordImpl;
import app.cardreader.Translator;
import app.emv.UpdateResult;
import app.mirivo.TransactionFlow;
import app.reader.config.ConfigurationState;
import app.reader.config.TimedPayload;
import app.reader2.CardReaderStore;
import app.reader2.ConnectDeviceCommand;
import app.reader2.ReaderManagerImpl;
import app.reader2.ReaderSession;
import app.reader2.ReaderSession2;
import app.reader2.ResetCommand;
import app.state.ReaderV1Transport;
import app.state.StateReducer;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.tipping.PaymentConfig;
import app.tipping.PaymentController;
import cardbackend.CardBackendServer;
import gratuity.Gratuity;
import com.zalsavel.android.auth.SignInPage;
import java.util.Collections;
import java.time.Duration;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import keystore.ReaderDao;
import keystore.SqlDatabaseImpl;
import net.ixrino.ConnectivityMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.ClockFactory;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import signin.SignInServer;
import standin.reader.FakeCardReader;
import threads.Scheduler;
import update.ReaderUpdateStatus;

/**
 * A card payment scheduled through TransactionsManager, as the payment screen's Start does, runs its
 * session against the V1 driver over the fake V1 reader: the session starts the payment on the reader,
 * follows the reader's states (card asked for, presented, PIN, authorised) while the transaction flow
 * and ReaderSessionManager take the payment, for the signed-in merchant, to the card backend stand-in,
 * whose answer approves or declines it; an approved card is asked back and the payment completes. For the signed-in
 * merchant the reader is the saved one the reader manager restores at start, connected by its reader session.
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
    private final SignInServer signIn = new SignInServer();
    private final CardBackendServer card = new CardBackendServer();
    private AuthClient client;
    private PaymentConfig.GratuityConfig tipping; // the merchant's tipping settings, none unless a test sets them
    private ConnectivityMonitor network;

    public CardPaymentTest() throws Exception {
    }

    /** The network is watched; the sign-in and card backend stand-ins are this machine's services. */
    @Before
    public void setUp() throws Exception {
        signIn.extraPools.put("CARD_PAYMENT", card.baseUrl());
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        client = SignInPage.client(app);
        network = SignInPage.network(app, client);
    }

    /** The merchant signs in through the sign-in screen (the sign-in stand-in's page). */
    private void signIn() throws Exception {
        SignInPage.signedIn(client, scope);
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendHosts.PROPERTY);
        card.close();
        signIn.close();
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        BlockingQueue<Object> seen = PaymentSession.State.class.isAssignableFrom(type) ? sessionStates : readerStates;
        for (int i = 0; i < 500; i++) {
            Object state = seen.poll(20, TimeUnit.MILLISECONDS);
            if (type.isInstance(state)) {
                return type.cast(state);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the network callbacks; the clock runs for the delays
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The reader connected and configured (as the app's configurator leaves it) and ready. */
    private CardReaderInfo readyReader() throws Exception {
        reader.getState().subscribe(readerStates::offer, scope);
        reader.dispatch(ResetCommand.INSTANCE);
        CardReaderInfo info = configure();
        reader.dispatch(new ConnectDeviceCommand("Bienvenido"));
        await(BaseState.ReadyState.class);
        return info;
    }

    /** The configuration the app's configurator runs on a reader that has told who it is. */
    private CardReaderInfo configure() throws Exception {
        CardReaderInfo info = await(BaseState.NotConfiguredState.class).getReader();
        reader.dispatch(new ConfigurationState.ConfigurationStart(device.getName(), new TimedPayload(0L, null)));
        await(BaseState.ConfigurationStartedState.class);
        reader.dispatch(new ConfigurationState.ConfigurationDone(ReaderConfig.FACTORY.create(0L,
                new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null), PinBypassSupport.Supported,
                UpdateStatus.values()[0], Map.of("DESCRIPTORS_RESPONSE", new SerializableRecordImpl(Collections.emptyList(), "DESCRIPTORS_RESPONSE"),
                "INIT_TRANSACTION", new SerializableRecordImpl(List.of(Command.FACTORY.fromHex("0401000000", false)), "INIT_TRANSACTION"),
                "CAPTURE_GRATUITY", new SerializableRecordImpl(List.of(Command.FACTORY.fromHex("0405000000", false)), "CAPTURE_GRATUITY")))));
        await(BaseState.FetchUpdateDescriptorsState.class);
        reader.dispatch(new UpdateResult.ResultWithStatus(ReaderUpdateStatus.NoUpdate.INSTANCE)); // the update check: none
        await(BaseState.ConfiguredState.class);
        return info;
    }

    private PaymentSession schedule(CardReaderInfo info) throws Exception {
        TransactionsManager manager = manager(() -> MutableState.Companion.create(
                new InstallmentsManager.InstallmentsState.Ready(List.of(new ReaderContext("reader-1", info, null, true, reader))), null));
        // The reader manager hands each connected reader to the manager's reader callbacks.
        for (ReaderCallback callback : manager.getReaders()) {
            callback.onCompleted("reader-1", MirivoModel.MirivoV1, reader);
        }
        return start(manager);
    }

    /**
     * The reader saved when it was paired is restored at start by the reader manager SdkFacade builds, with the
     * payment manager's reader callbacks and the card reader store the payment session picks its reader from; the
     * reader's session connects it and, once configured (as the app's configurator leaves it), makes it ready.
     */
    private PaymentSession scheduleOnRestoredReader() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ReaderDao.factory.createTable(db);
        ReaderDao dao = ReaderDao.factory.create(new SqlDatabaseImpl(() -> db));
        dao.saveReader("reader-1", new CardReaderInfo(MirivoModel.MirivoV1, device.getName(), DeviceColor.Unknown, "0000000042",
                new ReaderCapabilities(true, false, true, false, false), new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null)));
        CardReaderStore store = CardReaderStore.factory.create();
        TransactionsManager manager = manager(store);
        reader.getState().subscribe(readerStates::offer, scope);
        new ReaderManagerImpl(manager.getReaders(), manager, store, null, dao, (name, saved) -> reader,
                (name, saved, driver) -> ReaderSession.factory.create(name, saved, driver, dao, translator, (before, after) -> { }, scope),
                session -> null, Observables.observableFor(client), scope).dispatch(ReaderSession2.ReaderAction.Start.INSTANCE);
        configure();
        await(PaymentReaderState.Ready.class); // waiting for the amount: the session saw the card in the slot
        return start(manager);
    }

    private TransactionsManager manager(InstallmentsManager readers) {
        Map<String, Range> emv = Map.of("EMV", new Range(100L, 500000L, null));
        PaymentConfig config = new PaymentConfig(Currency.getInstance("EUR"), LimitListBuilder.buildLimitList(
                new TransactionConfig(Map.of(Currency2.EUR, emv), 0L, Collections.emptySet())), false, null, tipping);
        MutableState<PaymentController.State> configuration = MutableState.Companion.create(
                new PaymentController.State.HasConfiguration(null, config, false), null);
        MutableState<ReaderStore.State> requirements = MutableState.Companion.create(ReaderStore.State.EmptyState.INSTANCE, null);
        List<ReaderCallback> callbacks = List.of(new GratuityReaderRegistry(PaymentProcessor.Companion.getInstance(), translator, scope),
                new InstallmentTimeoutManager(translator, scope), new app.mirivo.ReaderRegistry(translator, scope),
                new CompletedMessageRegistry(translator, scope), new ReaderRegistry2(translator, scope),
                new ReaderRegistry3(translator, scope), new ReaderTimeoutRegistry(translator, scope),
                new ReaderSessionManager(network, AppInfoFactory.createAppInfo(AppInfo.DEFAULTS, RuntimeEnvironment.getApplication(), "device-1"),
                        ClockFactory.INSTANCE, Monitor.COMPANION.invoke(RuntimeEnvironment.getApplication()), Observables.observableFor(client), translator, scope),
                TransactionFlow.FACTORY.create(network, new CalendarTimeZoneProvider(Observables.observableFor(client), scope), translator, scope, Observables.observableFor(client)),
                new SignatureReaderRegistry(network, AppInfoFactory.createAppInfo(AppInfo.DEFAULTS, RuntimeEnvironment.getApplication(), "device-1"),
                        ClockFactory.INSTANCE, Monitor.COMPANION.invoke(RuntimeEnvironment.getApplication()), Observables.statusOf(client), translator, scope));
        TransactionsManager manager = new TransactionsManagerImpl(callbacks, null, scope,
                (UUID id, CardInfo request) -> session = PaymentSession.FACTORY.create(id, request, configuration, readers,
                        (before, after) -> sessionStates.offer(after), () -> requirements, new LimitChecker(translator),
                        PaymentProcessor.Companion.getInstance(), translator),
                () -> AccessibilityState.IdleState.INSTANCE, () -> "terminal-1", 1);
        return manager;
    }

    private PaymentSession start(TransactionsManager manager) throws Exception {
        manager.dispatch(new TransactionsManager.Action.ScheduleTransaction(1250L, new PaymentExtras.Builder("ticket-9").build(), 0L));
        PaymentSession.State.SelectingReader selecting = await(PaymentSession.State.SelectingReader.class);
        session.dispatch(new PaymentSession.Event.SelectReader(selecting.getReaders().get(0).getReaderId()));
        return session;
    }

    /**
     * Scheduled as the payment screen's Start does, the session takes the reader and starts the payment on it; the
     * card is asked for and presented, the PIN asked for if so, and the reader's confirmation of the card sends the
     * session to authorising at the card backend.
     */
    private PaymentTransaction presentAndAuthorise(boolean pin) throws Exception {
        return presentAndAuthorise(pin, pin ? 1 : 4);
    }

    private PaymentTransaction presentAndAuthorise(boolean pin, int cvm) throws Exception {
        signIn.supportedReaders.add("com.zalsavel.reader.mirivo.1");
        signIn();
        device.setCardInserted(true); // the buyer has put the card in the slot
        scheduleOnRestoredReader();
        PaymentTransaction payment = await(PaymentSession.State.StartingPayment.class).getPayment();
        // The session started the payment on the reader.
        assertEquals(payment.getId(), await(BaseState.TransactionStartedState.class).getTransaction().getId());
        await(PaymentSession.State.WaitingForCard.class);
        assertEquals(CardType.Chip, await(PaymentSession.State.CardPresented.class).getEntryMode());
        await(BaseState.TransactionInitializedState.class);
        if (pin) {
            device.send(1178, 0, new byte[0]); // the reader asks the buyer for the PIN
            assertTrue(await(PaymentSession.State.PinEntrance.class).isBypassAllowed()); // a chip card on a reader that allows it
        }
        device.send(1031, 0, new byte[] {0x28, 1, (byte) cvm, 0x2F, 1, 0}); // the reader has read the card (tag 0x28: its CVM)
        await(PaymentSession.State.Authorizing.class);
        return payment;
    }

    @Test
    public void aCardPaymentIsPresentedWithItsPinAuthorisedAndApproved() throws Exception {
        presentAndAuthorise(true);
        assertEquals(1250L, await(PaymentSession.State.ResultReceived.class).getResult().getAmount());
        await(BaseState.RemoveCardMessageShownState.class); // the reader asks for the card back
        device.removeCard();
        await(PaymentSession.State.Completed.class);
        await(BaseState.TransactionCompletedState.class); // after the thank-you message
        await(BaseState.ReadyState.class); // its session takes the reader, its status fetched again, back to ready
        assertTrue(card.requests.get(card.requests.size() - 1).startsWith("/mobile/mirivo/chip "));
    }

    @Test
    public void theCardBackendIsToldTheReadersPackageByItsContactlessCapability() throws Exception {
        byte[] info = FakeCardReader.readerInfo(42L);
        info[info.length - 1] = 0x10; // a V1 reader with its keypad and no printer: contactless, as every V1 reader
        device.answer(FakeCardReader.READER_INFO, 0, info);
        presentAndAuthorise(false);
        await(PaymentSession.State.ResultReceived.class);
        String chip = card.requests.stream().filter(r -> r.startsWith("/mobile/mirivo/chip ")).findFirst().orElseThrow();
        assertTrue(chip, chip.contains("\"READER_IDENTIFIER\":\"com.zalsavel.reader.mirivo.1\""));
    }

    @Test
    public void aCardTakenAwayBeforeTheReaderAsksForItCompletesThePayment() throws Exception {
        // The buyer takes the card as soon as the payment is approved, before the reader's card status is asked
        reader.getState().subscribe(state -> { if (state instanceof BaseState.ApprovedState) device.removeCard(); }, scope);
        presentAndAuthorise(false);
        await(PaymentSession.State.Completed.class);
        await(BaseState.TransactionCompletedState.class); // no remove-card message: the thank-you, and the reader is free
    }

    @Test
    public void aDeclinedCardFailsThePayment() throws Exception {
        card.availableFunds = 1000;
        presentAndAuthorise(false);
        PaymentError declined = await(PaymentSession.State.Failed.class).getError();
        assertEquals("TRANSACTION_DECLINED", ((PaymentError.BackendError) declined).getDetail());
    }

    @Test
    public void aMerchantNotSignedInIsNotAuthorised() throws Exception {
        device.setCardInserted(true);
        schedule(readyReader());
        await(BaseState.TransactionInitializedState.class);
        device.send(1031, 0, new byte[] {0x28, 1, 4, 0x2F, 1, 0}); // the reader has read the card
        assertTrue(await(PaymentSession.State.Failed.class).getError() instanceof PaymentError.AuthRequired);
        assertTrue(card.requests.isEmpty());
    }

    @Test
    public void aReaderLostWhileTheCardIsAskedForLeavesThePaymentWaitingForIt() throws Exception {
        schedule(readyReader());
        await(PaymentSession.State.PresentCard.class);
        device.powerOff();
        await(BaseState.DisconnectedState.class);
        // The session keeps the payment and waits for the reader to come back.
        assertEquals(1250L, await(PaymentSession.State.ReservingReader.class).getPayment().getAmount());
    }
    @Test
    public void aBuyerCancellingWhileTheCardIsReadFailsThePaymentAndTheReaderIsTold() throws Exception {
        device.setCardInserted(true);
        schedule(readyReader());
        await(BaseState.TransactionInitializedState.class); // the reader reads the card
        await(PaymentSession.State.CardPresented.class);
        session.dispatch(PaymentSession.Event.Cancel.INSTANCE);
        await(PaymentSession.State.Canceling.class);
        assertTrue(await(PaymentSession.State.Failed.class).getError() instanceof PaymentError.CanceledByUser);
        assertTrue(device.getReceived().stream().anyMatch(f -> ((f[1] & 0xFF) << 8 | f[2] & 0xFF) == FakeCardReader.CANCEL));
    }
    @Test
    public void aTipChosenOnTheReaderIsAddedToThePayment() throws Exception {
        tipping = new PaymentConfig.GratuityConfig(Gratuity.Extra.instance, true, false, "0.0", 1000, false);
        device.ignore(0x405); // the reader answers the tip prompt once the buyer has keyed it in
        schedule(readyReader());
        await(PaymentSession.State.WaitingForGratuity.class); // the reader asks the buyer for a tip
        device.send(0x405, 0, new byte[] {(byte) 0xC2, 2, 0x01, 0x50}); // 1.50 keyed in (tag 2, BCD)
        PaymentTransaction payment = await(PaymentSession.State.WaitingForCard.class).getPayment();
        assertEquals(1400L, payment.getAmount());
        assertEquals(150L, ((TransactionOutcome.AmountOutcome) payment.getTip()).getAmount());
    }
    @Test
    public void aCardAskingForTheHoldersSignatureIsApprovedOnceSigned() throws Exception {
        presentAndAuthorise(false, 3); // the card's CVM: signature
        PaymentSession.State.RequireSignature asked = await(PaymentSession.State.RequireSignature.class);
        assertEquals("VISA", asked.getAmount().getCardBrand());
        await(BaseState.SignatureCollectingState.class); // the reader shows the hint while the buyer signs in the app
        session.dispatch(new PaymentSession.Event.UploadSignature(new ProcessingTable(List.of(List.of(new kotlin.Triple<>(10, 20, 0L), new kotlin.Triple<>(30, 40, 15L))))));
        assertEquals(1250L, await(PaymentSession.State.ResultReceived.class).getResult().getAmount());
        assertTrue(card.requests.stream().anyMatch(r -> r.startsWith("/mobile/mirivo/signature ") && r.contains("SIGNATURE_POINTS")));
        await(BaseState.RemoveCardMessageShownState.class); // the reader asks for the card back
        device.removeCard();
        await(PaymentSession.State.Completed.class);
    }
}
