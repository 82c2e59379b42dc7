package app.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import app.auth.model.Currency2;
import app.auth.model.TerminalSettings;
import app.auth.model.TransactionConfig;
import app.auth.model.UserConfig;
import app.auth.model.UserConfigData;
import app.cardreader.CardPresence;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.ValidationResult;
import app.emv.UpdateStatus;
import app.reader2.CardReaderStore;
import app.reader2.ReaderManagerImpl;
import app.reader2.ReaderSession;
import app.reader2.ReaderSession2;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.state2.ObservableState;
import com.zalsavel.payments.android.readers.update.UpdateNotificationService;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import keystore.ReaderDao;
import keystore.SqlDatabaseImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import printer.link.ConnectionSnapshot;
import threads.Scheduler;

/**
 * A saved reader that updates its firmware: the reader manager restores it at start, its session turns the driver's
 * update states into pending actions, and the update notification manager the SDK builds over the manager shows the
 * progress in the update service's foreground notification until the reader comes back. The reader's states are the
 * V1 driver's own update states, scripted (the update's packets come from the backend).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateProgressNotificationTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final CardReaderInfo info = new CardReaderInfo(MirivoModel.MirivoV1, "Reader 12345", DeviceColor.Unknown, "0000012345",
            new ReaderCapabilities(true, false, true, false, false), new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null));
    private final MutableState<ReaderState> driver = MutableState.Companion.create(BaseState.InitialState.INSTANCE, null);
    private final StatefulReader reader = new StatefulReader() {
        public ObservableState<ReaderState> getState() { return driver; }
        public boolean dispatch(ReaderEvent event) { return true; }
    };

    @Test
    public void theUpdateServiceShowsTheProgressUntilTheReaderIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateNotificationService service = Robolectric.setupService(UpdateNotificationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateNotificationService.class),
                new ComponentName(app, UpdateNotificationService.class), service.onBind(null));
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ReaderDao.factory.createTable(db);
        ReaderDao dao = ReaderDao.factory.create(new SqlDatabaseImpl(() -> db));
        dao.saveReader(ADDRESS, info);
        Scheduler scheduler = Scheduler.Companion.getMainScheduler();
        // the reader graph as ReaderSession2.create joins it: a session per reader, with its update listener
        ReaderSession2 readers = new ReaderManagerImpl(Collections.emptyList(), null, CardReaderStore.factory.create(), null, dao,
                (name, device) -> reader,
                (name, device, driver) -> ReaderSession.factory.create(name, device, driver, dao, null,
                        UpdateStateListener.FACTORY.create(event -> { }, app), scheduler),
                session -> null, MutableState.Companion.create(user(), null), scheduler);
        UpdateNotificationManager.FACTORY.create(app, readers, UpdateSessionFactory.factory.create(app));
        AtomicReference<ReaderSession2.ReaderState> restored = new AtomicReference<>();
        readers.getState().subscribe(restored::set, scheduler);
        readers.dispatch(ReaderSession2.ReaderAction.Start.INSTANCE);
        until(() -> restored.get() instanceof ReaderSession2.ReaderState.HasReaders);

        ConnectionSnapshot quarter = updating(1, 4);
        ConnectionSnapshot all = updating(4, 4);
        driver.update(s -> new BaseState.UpdateBatchState(info, quarter, null));
        until(() -> progress(service) == 25);
        driver.update(s -> new BaseState.UpdateRebootingState(info, all, null, null));
        until(() -> progress(service) == 100);
        // the rebooted reader connects again: the update is over
        driver.update(s -> BaseState.InitialState.INSTANCE);
        until(() -> shadowOf(service).isForegroundStopped());
    }

    private static ConnectionSnapshot updating(int sent, int packets) throws java.io.IOException {
        List<Command> all = Collections.nCopies(packets, Command.FACTORY.fromHex("01", true));
        return new ConnectionSnapshot(CardPresence.NotPresented, ValidationResult.Undetermined.INSTANCE,
                new UpdateStatus.InProgressStatus(Collections.nCopies(sent, new byte[0]), all, null));
    }

    private static int progress(UpdateNotificationService service) {
        ShadowService shadow = shadowOf(service);
        Notification shown = shadow.getLastForegroundNotification();
        return shown == null || shadow.isForegroundStopped() ? -1 : shown.extras.getInt(Notification.EXTRA_PROGRESS, -1);
    }

    private static UserConfig user() {
        TerminalSettings settings = new TerminalSettings("terminal-1", "Terminal", "T1", true, app.auth.model.TimeZoneId.values()[0], Collections.emptyList(),
                Currency2.MXN, false, false, true, "SN-1", "model", false, null, Collections.emptyList(), Collections.emptyList(), "1.0", "1.0",
                0L, 52, "es_MX", app.auth.model.CountryCode.MX, Collections.emptySet(), Collections.emptySet(), null, null, "user-1", "org-1",
                false, false, false, Collections.emptyList(), false, "es_MX", Collections.emptyMap(), null, null);
        return new UserConfigData(settings, "user-hash", "config-hash",
                new TransactionConfig(Collections.emptyMap(), 0L, Set.of("com.zalsavel.reader.mirivo.1")));
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
