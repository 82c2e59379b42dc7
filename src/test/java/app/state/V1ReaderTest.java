package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.cardreader.MirivoModel;
import app.cardreader.ReaderState;
import app.reader2.ResetCommand;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.reader.FakeCardReader;
import threads.Scheduler;

/** The V1 driver (StateReducer over ReaderV1Transport) against the fake V1 reader. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class V1ReaderTest {

    /** The reducer's own thread, as the app gives it one. */
    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor();
    private static final Scheduler ON_THREAD = new Scheduler() {
        public void postDelayed(String tag, long delay, TimeUnit unit, Function0<Unit> runnable) { }
        public void cancel(String tag) { }
        public void postImmediately(Function0<Unit> runnable) { THREAD.execute(runnable::invoke); }
    };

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

    @Test
    public void connectsAndIdentifiesTheReader() throws InterruptedException {
        FakeCardReader device = new FakeCardReader("Reader-1", 42L);
        StateReducer reader = new StateReducer(device, device.getName(), ON_THREAD, null, null, 24, null);
        reader.getState().subscribe(states::offer, ON_THREAD);

        reader.dispatch(ResetCommand.INSTANCE);

        await(TerminalState.BaseState.ConnectingState.class);
        // The link is up: the driver asks for the reader's info and names the reader from the reply.
        TerminalState.BaseState.NotConfiguredState identified = await(TerminalState.BaseState.NotConfiguredState.class);
        assertEquals(MirivoModel.MirivoV1, identified.getReader().getModel());
        assertNotNull(identified.getReader().getName());
    }
}
