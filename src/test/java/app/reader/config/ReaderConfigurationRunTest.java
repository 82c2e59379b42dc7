package app.reader.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import app.auth.model.CountryCode;
import app.auth.model.Currency2;
import app.auth.model.TerminalSettings;
import app.auth.model.TimeZoneId;
import app.auth.model.TransactionConfig;
import app.auth.model.UserConfig;
import app.auth.model.UserConfigData;
import app.cardreader.CardReaderInfo;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.diagnostics.AppInfo;
import app.diagnostics.AppInfoFactory;
import app.diagnostics.Monitor;
import app.state2.MutableState;
import app.state2.ObservableState;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import keystore.ConfigurationDao;
import keystore.SqlDatabaseImpl;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import net.ixrino.TransactionType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import platform.ClockFactory;
import threads.Scheduler;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReaderConfigurationRunTest {

    private final List<ReaderEvent> sent = new ArrayList<>();
    private final MutableState<ReaderState> readerState = MutableState.Companion.create(new ReaderState.Connected() { }, null);
    private final StatefulReader reader = new StatefulReader() {
        public ObservableState<ReaderState> getState() { return readerState; }
        public boolean dispatch(ReaderEvent event) { return sent.add(event); }
    };
    private final CardReaderInfo info = new CardReaderInfo(MirivoModel.MirivoV1, "Reader 12345", DeviceColor.Unknown, "0000012345",
            new ReaderCapabilities(true, true, true, true, false), new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null));

    /** The card backend the configuration talks to: it keeps each request so the test can answer it. */
    private final List<String> requests = new ArrayList<>();
    private PaymentService.Callback pending;
    private final PaymentService backend = new PaymentService() {
        public void connect(String path, String payload, Callback callback) { requests.add(path + " " + payload); pending = callback; }
        public void transferFile(String path, String payload, File file, String name, String type, Callback callback) { }
    };
    private final ConnectivityMonitor connectivity = new ConnectivityMonitor() {
        private final MutableState<ConnectionState> state = MutableState.Companion.create(new ConnectionState.ConnectedState(MeteredLimit.Unlimited), null);
        public PaymentService checkState(TransactionType type) { return backend; }
        public PaymentService refreshState(TransactionType type) { return backend; }
        public ObservableState<ConnectionState> getState() { return state; }
        public void start() { }
    };
    private final Translator translator = new Translator() {
        public String getString(TranslationScope scope, int resId, Object... args) { return "text " + resId; }
        public String getStringByKey(TranslationScope scope, String key, Object... args) { return key; }
    };

    private static UserConfig user() {
        TerminalSettings settings = new TerminalSettings("terminal-1", "Terminal", "T1", true, TimeZoneId.values()[0], Collections.emptyList(),
                Currency2.MXN, false, false, true, "SN-1", "model", false, null, Collections.emptyList(), Collections.emptyList(), "1.0", "1.0",
                0L, 52, "es_MX", CountryCode.MX, Collections.emptySet(), Collections.emptySet(), null, null, "user-1", "org-1",
                false, false, false, Collections.emptyList(), false, "es_MX", Collections.emptyMap(), null, null);
        return new UserConfigData(settings, "user-hash", "config-hash", new TransactionConfig(Collections.emptyMap(), 0L, Collections.emptySet()));
    }

    private static PaymentService.Result2 answer(String body) {
        return new PaymentService.Result2() {
            public int getCode() { return 200; }
            public String getBody() { return body; }
            public void complete() { }
            public String getReceipt() { return null; }
            public boolean isSuccessful() { return true; }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConnectedReaderIsConfiguredWithTheCommandsTheBackendIssues() {
        startConfiguration();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).contains("READY_TO_ISSUE_COMMAND") && requests.get(0).contains("0000012345"));

        pending.onSuccess(answer("{\"payload\":{\"EMV_PROTOCOL_STATE\":\"ISSUE_READER_COMMAND\","
                + "\"EMV_COMMANDS\":[\"0102030405\"],\"CONVERSATION_CONTEXT\":\"conversation-1\"}}"));
        idle();
        ConfigurationState.ConfigurationBatch batch = (ConfigurationState.ConfigurationBatch) sent.get(1);
        assertEquals("conversation-1", batch.getReaderId());
        assertEquals(1, batch.getCommands().size());
    }

    @Test
    public void aFinishedConfigurationWhoseBlocksCarryNoContextOfTheirOwnIsSavedAndReadBack() {
        startConfiguration();
        StringBuilder blocks = new StringBuilder();
        for (String name : new String[] {"CONFIGURATION", "SOFTWARE_UPDATE", "RESET_DEVICE", "DESCRIPTORS_RESPONSE", "INIT_TRANSACTION"}) {
            blocks.append(blocks.length() == 0 ? "" : ",").append('"').append(name).append("\":{\"COMMANDS\":[{\"HEX\":\"0401000000\"}]}");
        }
        pending.onSuccess(answer("{\"payload\":{\"EMV_PROTOCOL_STATE\":\"COMMUNICATION_FINISHED\",\"NAMED_COMMAND_BLOCKS\":{" + blocks + "}}}"));
        idle();
        ConfigurationState.ConfigurationFinish finish = (ConfigurationState.ConfigurationFinish) sent.get(1);

        // the driver reports the finished run: the configuration is saved and the reader told it is done
        readerState.update(s -> new ConfigurationFinishEvent() {
            public java.util.Map<String, app.cardreader.SerializableRecord> getReaders() { return finish.getReaders(); }
            public reader.config.UpdateStatus getResult() { return finish.getResult(); }
            public reader.config.PinBypassSupport getSummary() { return finish.getSummary(); }
            public CardReaderInfo getReader() { return info; }
        });
        idle();
        assertTrue(sent.get(2) instanceof ConfigurationState.ConfigurationDone);
        // the next start takes it from the store, the blocks still without a context
        startEvent(((ConfigurationState.ConfigurationStart) sent.get(0)).getConfig());
        ConfigurationState.ConfigurationDone cached = (ConfigurationState.ConfigurationDone) sent.get(3);
        assertNull(cached.getResult().getAll().get("INIT_TRANSACTION").getName());
        assertEquals(1, requests.size());
    }

    /** The registry, the reader connected and ready, and the driver's report that the configuration starts. */
    private void startConfiguration() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ConfigurationDao.ConfigurationDaoFactory.instance.createTable(db);
        AppInfo appInfo = AppInfoFactory.createAppInfo(AppInfo.AppInfoDefaults.INSTANCE, RuntimeEnvironment.getApplication(), "readers");
        ReaderRegistry registry = new ReaderRegistry(ConfigurationDao.ConfigurationDaoFactory.instance.create(new SqlDatabaseImpl(() -> db)),
                connectivity, appInfo, ClockFactory.INSTANCE, Monitor.COMPANION.invoke(RuntimeEnvironment.getApplication()),
                MutableState.Companion.create(user(), null), translator, Scheduler.Companion.getMainScheduler());
        registry.onCompleted("reader-1", MirivoModel.MirivoV1, reader);
        idle();

        // the reader connects and is ready: the configuration starts
        readerState.update(s -> new ReaderState.Ready() {
            public CardReaderInfo getReader() { return info; }
            public app.cardreader.CardReader getCardReader() { return null; }
        });
        idle();
        // the driver reports the start: the backend is asked for the reader's commands
        startEvent(((ConfigurationState.ConfigurationStart) sent.get(0)).getConfig());
    }

    private void startEvent(TimedPayload config) {
        readerState.update(s -> new ConfigurationStartEvent() {
            public TimedPayload getConfig() { return config; }
            public CardReaderInfo getReader() { return info; }
        });
        idle();
    }
}
