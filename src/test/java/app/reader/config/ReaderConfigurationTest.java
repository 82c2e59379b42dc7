package app.reader.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.MutableState;
import app.state2.ObservableState;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import net.ixrino.ConnectivityMonitor;
import net.ixrino.PaymentService;
import net.ixrino.TransactionType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import threads.Scheduler;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReaderConfigurationTest {

    private final List<ReaderEvent> sent = new ArrayList<>();
    private final MutableState<ReaderState> readerState = MutableState.Companion.create(new ReaderState.Connected() { }, null);
    private final StatefulReader reader = new StatefulReader() {
        @Override
        public ObservableState<ReaderState> getState() {
            return readerState;
        }

        @Override
        public boolean dispatch(ReaderEvent event) {
            return sent.add(event);
        }
    };
    private final MutableState<ConnectivityMonitor.ConnectionState> network =
            MutableState.Companion.create(ConnectivityMonitor.ConnectionState.Initial.INSTANCE, null);
    private final ConnectivityMonitor connectivity = new ConnectivityMonitor() {
        public PaymentService checkState(TransactionType type) { return null; }
        public PaymentService refreshState(TransactionType type) { return null; }
        public ObservableState<ConnectivityMonitor.ConnectionState> getState() { return network; }
        public void start() { }
    };

    private static ReaderState failed(ConfigurationError error) {
        return new ConfigurationFailureEvent() {
            public ConfigurationError getError() { return error; }
            public CardReaderInfo getReader() { return null; }
        };
    }

    private void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void failedConfigurationIsRunAgainAfterTheCheckDelayAndNotAfterTheReaderIsGone() {
        ReaderConfiguratorStarter starter = new ReaderConfiguratorStarter(connectivity, Scheduler.Companion.getMainScheduler());
        starter.onCompleted("reader-1", MirivoModel.MirivoV1, reader);
        pass(1);
        readerState.update(s -> failed(ConfigurationError.NetworkError));
        pass(29);
        assertEquals(0, sent.size());
        pass(1);
        assertEquals(1, sent.size());
        assertEquals(ConfigurationState.ConfigurationNotConfigured.INSTANCE, sent.get(0));

        // A reader that connects again clears the failure count; a forgotten reader is left alone
        readerState.update(s -> new ReaderState.Connected() { });
        readerState.update(s -> failed(ConfigurationError.BackendError));
        starter.onStatus("reader-1");
        pass(60);
        assertEquals(1, sent.size());
    }

    @Test
    public void aCountedFailureEndsItsCheckSoTheNextFailureIsCountedOnlyAfterTheFullDelay() {
        ReaderConfiguratorStarter starter = new ReaderConfiguratorStarter(connectivity, Scheduler.Companion.getMainScheduler());
        starter.onCompleted("reader-1", MirivoModel.MirivoV1, reader);
        pass(1);
        readerState.update(s -> failed(ConfigurationError.NetworkError));
        pass(30);
        assertEquals(1, sent.size());
        pass(15);
        readerState.update(s -> failed(ConfigurationError.BackendError));
        pass(15);
        assertEquals(1, sent.size());
        pass(15);
        assertEquals(2, sent.size());
    }
}
