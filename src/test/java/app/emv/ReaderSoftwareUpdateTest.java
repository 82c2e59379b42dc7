package app.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import app.auth.model.BackendHosts;
import app.card.session.ReaderComponent;
import app.cardreader.CardReaderInfo;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.core.AuthClient;
import app.diagnostics.AppInfo;
import app.diagnostics.AppInfoFactory;
import app.diagnostics.Monitor;
import app.observables.Observables;
import app.reader2.CardReaderStore;
import app.reader2.ReaderManagerImpl;
import app.reader2.ReaderSession;
import app.reader2.ReaderSession2;
import app.reader2.SchedulerFactory;
import app.state.MirivoReaderRegistry;
import app.state.ReaderV1Transport;
import app.state.StateMachine;
import app.state.StateReducer;
import app.state.TerminalState.BaseState;
import app.payment.PaymentReaderState;
import app.payment.TransactionsManager;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.update.UpdateNotificationManager;
import bluepad.BluepadSdk;
import app.update.UpdateSessionFactory;
import app.update.UpdateStateListener;
import cardbackend.CardBackendServer;
import com.zalsavel.android.auth.SignInPage;
import com.zalsavel.payments.android.readers.update.UpdateNotificationService;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import keystore.Storage;
import kotlin.jvm.functions.Function2;
import net.ixrino.ConnectivityMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.ClockFactory;
import signin.SignInServer;
import standin.reader.FakeCardReader;
import standin.reader.FakeV2Reader;
import threads.Scheduler;

/**
 * A reader whose software is older than the card backend's release, started as the program starts it: the card
 * backend configures it and says its update is necessary, the update check (ReaderRegistry) sends it the update's
 * descriptors, the updater (ReaderUpdater) gets the update from the card backend's update route and sends its packets
 * as a batch, then the reset; the reader restarts and comes back with the new software, configured again by the card
 * backend, the update's progress shown in its notification meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSoftwareUpdateTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Scheduler scope = SchedulerFactory.create(Scheduler.INSTANCE);
    private final Application app = RuntimeEnvironment.getApplication();
    private final Translator translator = Translator.factory.createWithMap(app, MutableState.Companion.create(null, null),
            Collections.emptyMap(), Scheduler.Companion.getDefault());
    private final SignInServer signIn = new SignInServer();
    private final CardBackendServer card = new CardBackendServer();
    private final BlockingQueue<Object> readerStates = new LinkedBlockingQueue<>();
    private final Set<Integer> progressShown = ConcurrentHashMap.newKeySet();
    private UpdateNotificationService service;
    private AuthClient client;
    private ConnectivityMonitor network;

    public ReaderSoftwareUpdateTest() throws Exception {
    }

    /** The merchant is signed in (the sign-in stand-in), the card backend stand-in is the card payment service. */
    @Before
    public void setUp() throws Exception {
        signIn.extraPools.put("CARD_PAYMENT", card.baseUrl());
        signIn.supportedReaders.addAll(List.of("com.zalsavel.reader.mirivo.1", "com.zalsavel.reader.mirivo.2"));
        System.setProperty(BackendHosts.PROPERTY, signIn.baseUrl());
        client = SignInPage.client(app);
        network = SignInPage.network(app, client);
        SignInPage.signedIn(client, scope);
    }

    @After
    public void tearDown() {
        System.clearProperty(BackendHosts.PROPERTY);
        card.close();
        signIn.close();
    }

    /** The next reader state of the type; meanwhile the update notification's progress is read as it is shown. */
    private <T> T await(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Object state = readerStates.poll(20, TimeUnit.MILLISECONDS);
            Notification shown = shadowOf(service).getLastForegroundNotification();
            if (shown != null && !shadowOf(service).isForegroundStopped()) {
                progressShown.add(shown.extras.getInt(Notification.EXTRA_PROGRESS, -1));
            }
            if (type.isInstance(state)) {
                return type.cast(state);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The reader manager with the program's configuration and update parts as its reader callbacks, and the update
     * notification manager over it, as ReaderSession2.create and SdkFacade join them.
     */
    private ReaderSession2 readers(Storage storage, Function2<String, CardReaderInfo, StatefulReader> drivers) {
        AppInfo appInfo = AppInfoFactory.createAppInfo(AppInfo.DEFAULTS, app, "device-1");
        Monitor monitor = Monitor.COMPANION.invoke(app);
        List<ReaderCallback> callbacks = List.of(new MirivoReaderRegistry(storage.getKeyVault(), scope),
                new app.reader.config.ReaderRegistry(storage.getConfigurationDao(), network, appInfo, ClockFactory.INSTANCE, monitor,
                        Observables.observableFor(client), translator, scope),
                new ReaderRegistry(network, translator, scope),
                new ReaderUpdater(storage.getSettings(), network, appInfo, ClockFactory.INSTANCE.getDeviceInfo(), monitor, Observables.statusOf(client), scope));
        ReaderSession2 readers = new ReaderManagerImpl(callbacks, null, CardReaderStore.factory.create(), null, storage.getReaderDao(), drivers,
                (name, saved, driver) -> {
                    driver.getState().subscribe(readerStates::offer, scope);
                    return ReaderSession.factory.create(name, saved, driver, storage.getReaderDao(), translator,
                            UpdateStateListener.FACTORY.create(event -> { }, app), scope);
                },
                session -> null, Observables.observableFor(client), scope);
        service = boundUpdateService(app);
        UpdateNotificationManager.FACTORY.create(app, readers, UpdateSessionFactory.factory.create(app));
        return readers;
    }

    /** The update notification service, as the system binds it for the app (Robolectric hands out no binder by itself). */
    public static UpdateNotificationService boundUpdateService(Application app) {
        UpdateNotificationService service = Robolectric.setupService(UpdateNotificationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateNotificationService.class),
                new ComponentName(app, UpdateNotificationService.class), service.onBind(null));
        return service;
    }

    /**
     * The update checked and sent: the reader received (the ids of the frames it received) the update's four packets,
     * then the reset, restarted and came back with the new software, configured again (not offered the update again)
     * and ready for a payment; the notification showed the update up to 100 % and was taken down.
     */
    private void updatedAndBack(Supplier<List<Integer>> received) throws Exception {
        await(BaseState.FetchUpdateDescriptorsState.class);
        await(BaseState.UpdateRebootingState.class);
        BaseState.NotConfiguredState back = await(BaseState.NotConfiguredState.class);
        assertEquals("1.0.0.1", back.getReader().getSoftware().getSoftwareVersionName());
        List<Integer> sent = received.get();
        int reset = sent.indexOf(FakeCardReader.RESTART);
        assertEquals(List.of(0x0A02, 0x0A02, 0x0A02, 0x0A02), sent.subList(reset - 4, reset));
        await(PaymentReaderState.Ready.class); // current now, it is not updated again: it takes payments
        assertTrue(progressShown.toString(), progressShown.contains(100));
        assertEquals(1, received.get().stream().filter(id -> id == 0x0A01).count());
        for (int i = 0; i < 500 && !shadowOf(service).isForegroundStopped(); i++) { // the update's notification taken down
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private void updatedAndBack(FakeCardReader device) throws Exception {
        updatedAndBack(() -> device.getReceived().stream().map(f -> (f[1] & 0xFF) << 8 | f[2] & 0xFF).toList());
    }

    @Test
    public void aSavedReaderWithOlderSoftwareIsOfferedTheUpdateByTheCardBackendReceivesItAndComesBackReady() throws Exception {
        FakeCardReader device = new FakeCardReader("Reader-1", 42L);
        Storage storage = Storage.factory.create(app, "test");
        storage.getReaderDao().saveReader(ADDRESS, new CardReaderInfo(MirivoModel.MirivoV1, device.getName(), DeviceColor.Unknown,
                "0000000042", new ReaderCapabilities(true, false, true, false, false), new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null)));
        card.softwareRelease = "1.0.0.1";
        StateReducer reader = new StateReducer(device, device.getName(), scope, new ReaderV1Transport(device.getName(), scope), null, 16, null);
        readers(storage, (name, saved) -> reader).dispatch(ReaderSession2.ReaderAction.Start.INSTANCE);
        updatedAndBack(device);
    }

    @Test
    public void aPairedV2ReaderWithOlderSoftwareIsOfferedTheUpdateByTheCardBackendReceivesItAndComesBackReady() throws Exception {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        FakeV2Reader device = new FakeV2Reader("Reader-2", key);
        Storage storage = Storage.factory.create(app, "test");
        storage.getReaderDao().saveReader(ADDRESS, new CardReaderInfo(MirivoModel.MirivoV2, device.getName(), DeviceColor.Unknown,
                "0000000042", new ReaderCapabilities(true, false, true, false, false), new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null)));
        storage.getKeyVault().storeKey(ADDRESS, key); // paired earlier
        card.softwareRelease = "1.0.0.1";
        StateMachine reader = new StateMachine(device, device.getName(), DeviceColor.Unknown, scope, null, null, 48, null);
        readers(storage, (name, saved) -> reader).dispatch(ReaderSession2.ReaderAction.Start.INSTANCE);
        updatedAndBack(device::getReceived);
    }

    @Test
    public void thePinpadWithOlderSoftwareIsOfferedTheUpdateByTheCardBackendReceivesItAndComesBackReady() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("vendor.mirivo.pinpad", true);
        BluepadSdk.reset(); // a pinpad updated by an earlier test is current
        Storage storage = Storage.factory.create(app, "test");
        card.softwareRelease = "1.0.0.1";
        ReaderComponent component = ReaderComponent.FACTORY.create(app, event -> { }, action -> { }, scope);
        ReaderSession2 readers = readers(storage, (name, saved) -> component.createReader());
        MutableState<TransactionsManager.State> payments = MutableState.Companion.create(TransactionsManager.State.Empty.INSTANCE, null);
        component.attach(readers, new TransactionsManager() { // no payment: the pinpad's payment screen parts have none to follow
            public ObservableState<TransactionsManager.State> getState() { return payments; }
            public void dispatch(TransactionsManager.Action action) { }
            public List<ReaderCallback> getReaders() { return List.of(); }
            public app.tipping.PaymentController getConfig() { return null; }
        });
        readers.dispatch(ReaderSession2.ReaderAction.Start.INSTANCE); // the pinpad has no saved reader: the component saves it
        updatedAndBack(BluepadSdk.getInstance().getPinpad());
    }
}
