/*
 * Defines a store that accepts named JSON events with a sender, exposes an observable Working or
 * Ready state, and can be flushed. Its provider builds one process-wide store on first use. That
 * store is wired with two HTTP uploaders, a storage created from the context, and the shared
 * analytics scheduler.
 */
package analytics;

import android.content.Context;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import app.state2.ObservableState;
import app.state2.ValueListener;

import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import threads.Scheduler;

public interface EventStore {
    /**
     * Interface constant, so every caller reaches the same provider singleton.
     */
    EventStore.EventStoreProvider provider = EventStore.EventStoreProvider.INSTANCE;

    void store(String eventName, JSONObject event, ReaderConnector sender);

    ObservableState<EventStore.StoreState> getState();

    void flush();

    /**
     * Base of the two store states; the marker constructor ignores its argument, and both
     * subclasses pass null.
     */
    public abstract static class StoreState {
        private StoreState() {
        }

        public StoreState(DefaultConstructorMarker marker) {
            this();
        }

        public static final class WorkingState extends StoreState {
            private final List<Pair<Dispatcher, ValueListener<Dispatcher.State>>> entries;

            public final List<Pair<Dispatcher, ValueListener<Dispatcher.State>>> getEntries() {
                return this.entries;
            }

            public WorkingState(List<? extends Pair<? extends Dispatcher, ? extends ValueListener<Dispatcher.State>>> entries) {
                super(null);
                // Keeps the caller's list itself, unchecked-cast and not copied, so later changes
                // to that list show through getEntries.
                this.entries = (List<Pair<Dispatcher, ValueListener<Dispatcher.State>>>) entries;
            }

            /**
             * Prints only the state name, never the entries.
             */
            @Override
            public String toString() {
                return "Working";
            }
        }

        /**
         * Stateless state with one shared instance, so it can be compared by identity.
         */
        public static final class ReadyState extends EventStore.StoreState {
            public static final ReadyState instance = new ReadyState();

            private ReadyState() {
                super(null);
            }

            @Override
            public String toString() {
                return "Ready";
            }
        }
    }

    public static final class EventStoreProvider {
        public static final EventStoreProvider INSTANCE;
        private static volatile EventStore instance;

        /**
         * Double-checked locking: the volatile field makes a fully built store visible to other
         * threads, and the second check inside the lock stops two racing callers from each
         * building one. Only the first call's context is used, and later contexts are ignored.
         */
        public final EventStore get(Context context) {
            EventStore store = instance;
            if (store == null) {
                synchronized (this) {
                    store = instance;
                    if (store == null) {
                        EventUploader lineaVentaUploader = HttpEventUploader.create(TimestampedDispatcher.NAME, false);
                        EventUploader productoUploader = HttpEventUploader.create(SdkAnalyticsImpl.NAME, false);
                        Storage loginService = Storage.factory.create(context);
                        // Uploader order is fixed here: product analytics first, then the SDK diagnostics.
                        List<EventUploader> uploaders = CollectionsKt.listOf(new EventUploader[]{lineaVentaUploader, productoUploader});

                        store = instance = new EventStoreImpl(uploaders, loginService, AnalyticsProviders.getMetrics(Scheduler.INSTANCE));
                    }
                }
            }
            return store;
        }

        private EventStoreProvider() {
        }

        static {
            INSTANCE = new EventStoreProvider();
        }
    }
}
