package keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.DeviceColor;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.reader2.ReaderSession;
import app.state2.MutableState;
import app.state2.ObservableState;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import threads.Scheduler;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SavedReadersTest {

    private final CardReaderInfo info = new CardReaderInfo(MirivoModel.MirivoV1, "Reader 12345", DeviceColor.Unknown, "0000012345",
            new ReaderCapabilities(true, false, true, false, false), new ReaderSoftwareInfo(16777216L, "1.0.0.0", "1.0.0.0", null));
    private final MutableState<ReaderState> readerState = MutableState.Companion.create(new ReaderState.Connected() { }, null);
    private final StatefulReader reader = new StatefulReader() {
        public ObservableState<ReaderState> getState() { return readerState; }
        public boolean dispatch(ReaderEvent event) { return true; }
    };

    @Test
    public void aReaderSavedWhenReadyIsRestoredAtStartUntilItIsForgotten() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ReaderDao.factory.createTable(db);
        ReaderDao dao = ReaderDao.factory.create(new SqlDatabaseImpl(() -> db));
        ReaderSession.factory.create("00:11:22:33:44:55", info, reader, dao, null, (before, after) -> { }, Scheduler.Companion.getMainScheduler());
        readerState.update(s -> new ReaderState.Ready() {
            public CardReaderInfo getReader() { return info; }
            public CardReader getCardReader() { return null; }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // at the next start the readers come back from the same database
        List<Pair<String, CardReaderInfo>> restored = ReaderDao.factory.create(new SqlDatabaseImpl(() -> db)).listReaders();
        assertEquals(1, restored.size());
        assertEquals("00:11:22:33:44:55", restored.get(0).getFirst());
        CardReaderInfo back = restored.get(0).getSecond();
        assertEquals(info.getModel(), back.getModel());
        assertEquals(info.getSerial(), back.getSerial());
        assertEquals(info.getSoftware().getFirmwareVersion(), back.getSoftware().getFirmwareVersion());
        assertEquals(info.getCapabilities().toBitmask(), back.getCapabilities().toBitmask());

        assertTrue(dao.removeReader("00:11:22:33:44:55"));
        assertTrue(dao.listReaders().isEmpty());
        assertFalse(dao.removeReader("66:77:88:99:AA:BB"));
        // pairing it again brings it back
        dao.saveReader("00:11:22:33:44:55", info);
        assertEquals(1, dao.listReaders().size());
    }
}
