/*
 * Declares the tracking API and a builder that collects event adapters and sender settings.
 * build() pairs the process-wide event store with a new sender and hands both, with the adapter
 * set, to EventTrackerImpl.
 */
package analytics;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public interface EventTracker {
    void track(TrackedEvent event);

    public interface TrackedEvent {
    }

    public interface EventAdapter {
        String getName();

        JSONObject convert(TrackedEvent event);
    }

    public static final class EventTrackerBuilder {
        private final Context context;
        private long timeout;
        private TimeUnit timeUnit;
        private boolean enabled;
        /**
         * Insertion-ordered and duplicate-free; the order decides which adapter wins for an event.
         */
        private Set<EventAdapter> adapters;

        /**
         * Defaults are a 30-minute timeout with sending enabled.
         */
        public EventTrackerBuilder(Context context) {
            this.context = context;
            this.adapters = new LinkedHashSet<>();
            this.timeout = 30L;
            this.timeUnit = TimeUnit.MINUTES;
            this.enabled = true;
        }

        public final EventTrackerBuilder addAdapter(EventAdapter adapter) {
            this.adapters.add(adapter);
            return this;
        }

        /**
         * Nothing in the builder re-enables sending after this call.
         */
        public final EventTrackerBuilder disable() {
            this.enabled = false;
            return this;
        }

        public final EventTracker build() {
            EventStore eventStore = EventStore.provider.get(this.context);
            ReaderConnector sender = ReaderConnector.factory.create(
                    this.context,
                    this.timeout,
                    this.timeUnit,
                    this.enabled
            );
            // The set is passed without a copy, so adapters added to this builder later also reach
            // the built tracker.
            return new EventTrackerImpl(eventStore, sender, this.adapters);
        }

        public final EventTrackerBuilder setTimeout(long timeout, TimeUnit timeUnit) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
            return this;
        }
    }
}
