/*
 * Routes each tracked event to the store through the first adapter, in set order, that can convert
 * it.
 */
package analytics;

import java.util.Set;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class EventTrackerImpl implements EventTracker {
    private final EventStore eventStore;
    private final ReaderConnector sender;
    private final Set<EventAdapter> adapters;

    @Override
    public void track(TrackedEvent event) {
        // Stops at the first non-null conversion, stored under that adapter's name, so later
        // adapters never see the event.
        for (EventAdapter adapter : this.adapters) {
            JSONObject jsonRepresentation = adapter.convert(event);
            if (jsonRepresentation != null) {
                this.eventStore.store(adapter.getName(), jsonRepresentation, this.sender);
                return;
            }
        }

        // Reached when no adapter converts the event or the set is empty; the event is not stored.
        throw new AssertionError(Intrinsics.stringPlus("No adapter for event ", event));
    }

    public EventTrackerImpl(EventStore eventStore, ReaderConnector sender, Set<? extends EventAdapter> adapters) {
        this.eventStore = eventStore;
        this.sender = sender;
        this.adapters = (Set<EventAdapter>) adapters;
    }
}
