package app.card.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cardreader.Command;
import app.cardreader.ReaderState;
import app.state.TerminalState.BaseState;
import emv.apdu.FrameBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import threads.Scheduler;

public class ActionReducerTest {
    @Test
    public void fetchedDescriptorHashesEndTheFetch() {
        ActionReducer reducer = new ActionReducer("test", null, null, null, null, BaseState.InitialState.INSTANCE);
        List<byte[]> hashes = Collections.singletonList(new byte[] {1, 2});
        ReaderState next = reducer.reduce(
                new BaseState.FetchDescriptorsBatchState(null, null, null, null, Collections.emptyList(), Collections.emptyList()),
                new ActionReducer.Action.SetHasDescriptors(hashes));
        assertTrue(next instanceof BaseState.HasDescriptorsState);
        assertSame(hashes, ((BaseState.HasDescriptorsState) next).getDescriptors());
    }

    /** Leaving the batch standby replays the reply frames it collected, not its descriptor commands. */
    @Test
    public void batchDoneAfterStandbyReplaysTheCollectedFrames() throws Exception {
        List<Function0<Unit>> posted = new ArrayList<>();
        Scheduler queue = new Scheduler() {
            public void postDelayed(String tag, long delay, TimeUnit unit, Function0<Unit> runnable) {}
            public void cancel(String tag) {}
            public void postImmediately(Function0<Unit> runnable) { posted.add(runnable); }
        };
        ActionReducer reducer = new ActionReducer("test", null, null, queue, null, BaseState.InitialState.INSTANCE);
        reducer.transition(new BaseState.TransactionAuthBatchStandbyState(null, null, null, null, null,
                        List.of(Command.FACTORY.fromHex("0401000000", false)), Collections.emptyList(),
                        List.of(new FrameBuilder((short) 1, 1281).build(), new FrameBuilder((short) 2, 1281).build())),
                new BaseState.TransactionAuthBatchDoneState(null, null, null, null, null));
        assertEquals(2, posted.size());
    }
}
