package app.state2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.livedata.LiveDataAdapter;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import threads.Scheduler;

/** How state changes reach observers through the main-thread scheduler, and how delayed work is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class MutableStateTest {

    @Test
    public void observersGetCurrentValueThenEachRealChangeUntilRemoved() {
        List<String> changes = new ArrayList<>();
        MutableState<String> state = MutableState.Companion.INSTANCE.create("a", (o, n) -> {
            changes.add(o + ">" + n);
            return Unit.INSTANCE;
        });
        List<String> seen = new ArrayList<>();
        ValueListener<String> listener = seen::add;
        state.addObserver(listener);
        state.addObserver(listener); // an equal observer is ignored
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a"), seen);

        assertTrue(state.update(v -> "b"));
        assertFalse(state.update(v -> v)); // same object: no change
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a", "b"), seen);
        assertEquals(List.of("a>b"), changes);

        state.update(v -> "c");
        state.removeObserver(listener); // removed before the posted task runs: nothing arrives
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a", "b"), seen);
    }

    @Test
    public void liveDataAdapterFollowsTheStateWhileActive() {
        MutableState<Integer> state = MutableState.Companion.INSTANCE.create(1, null);
        LiveDataAdapter<Integer> live = new LiveDataAdapter<>(state);
        Observer<Integer> observer = v -> { };
        live.observeForever(observer);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(1), live.getValue());
        state.update(v -> 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(2), live.getValue());
        live.removeObserver(observer);
        state.update(v -> 3);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(2), live.getValue());
    }

    @Test
    public void schedulerRunsDelayedWorkOnTimeUnlessCancelled() {
        Scheduler main = Scheduler.Companion.getDefault();
        List<String> ran = new ArrayList<>();
        main.postDelayed("kept", 2, TimeUnit.SECONDS, () -> { ran.add("kept"); return Unit.INSTANCE; });
        main.postDelayed("dropped", 1, TimeUnit.SECONDS, () -> { ran.add("dropped"); return Unit.INSTANCE; });
        main.cancel("dropped");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ran.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("kept"), ran);
    }
}
