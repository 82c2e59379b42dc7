package app.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.cardreader.CardReaderInfo;
import app.cardreader.Command;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import app.cardreader.StatefulReader;
import app.cardreader.Translator;
import app.state2.MutableState;
import app.state2.ObservableState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import net.ixrino.TransactionType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import threads.Scheduler;
import update.ReaderUpdateStatus;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FirmwareUpdateCheckTest {

    private final List<ReaderEvent> sent = new ArrayList<>();
    private final MutableState<ReaderState> readerState = MutableState.Companion.create(new ReaderState.Connected() { }, null);
    private final StatefulReader reader = new StatefulReader() {
        public ObservableState<ReaderState> getState() { return readerState; }
        public boolean dispatch(ReaderEvent event) { return sent.add(event); }
    };
    private final ConnectivityMonitor connectivity = new ConnectivityMonitor() {
        public PaymentService checkState(TransactionType type) { return null; }
        public PaymentService refreshState(TransactionType type) { return null; }
        public ObservableState<ConnectivityMonitor.ConnectionState> getState() { return null; }
        public void start() { }
    };
    private final Translator translator = new Translator() {
        public String getString(TranslationScope scope, int resId, Object... args) { return "text " + resId; }
        public String getStringByKey(TranslationScope scope, String key, Object... args) { return key; }
    };

    private static ReaderState checkingForUpdate(UpdateStatus availability, List<Command> packets) {
        ReaderConfig config = ReaderConfig.FACTORY.create(1700000000000L, new ReaderSoftwareInfo(1L, "1.0", "1.0", null),
                PinBypassSupport.Supported, availability,
                Collections.singletonMap("SOFTWARE_UPDATE", SerializableRecord.instance.create(packets, "firmware-2.0")));
        return new UpdateEvent.Marker() {
            public ReaderConfig getUpdateState() { return config; }
            public CardReaderInfo getReader() { return null; }
        };
    }

    @Test
    public void anAvailableUpdateIsHandedToTheReaderAndNoneWhenUpToDate() throws Exception {
        List<Command> packets = List.of(Command.FACTORY.fromHex("0102030405", true), Command.FACTORY.fromHex("0607080910", true));
        ReaderRegistry registry = new ReaderRegistry(connectivity, translator, Scheduler.Companion.getMainScheduler());
        registry.onCompleted("reader-1", MirivoModel.MirivoV1, reader);

        readerState.update(s -> checkingForUpdate(UpdateStatus.Available, packets));
        shadowOf(Looper.getMainLooper()).idle();
        UpdateResult.ResultWithPackets update = (UpdateResult.ResultWithPackets) sent.get(0);
        assertEquals("firmware-2.0", update.getTag());
        assertEquals(packets, update.getPackets());

        readerState.update(s -> checkingForUpdate(UpdateStatus.UpToDate, packets));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ReaderUpdateStatus.NoUpdate.INSTANCE, ((UpdateResult.ResultWithStatus) sent.get(1)).getStatus());

        registry.onStatus("reader-1");
        readerState.update(s -> checkingForUpdate(UpdateStatus.Necessary, packets));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
    }
}
