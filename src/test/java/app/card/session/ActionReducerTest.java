package app.card.session;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.cardreader.ReaderState;
import app.state.TerminalState.BaseState;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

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
}
