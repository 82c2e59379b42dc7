/*
 * Turns each card reader's state stream into configuration analytics. onCompleted registers one
 * ReaderTracker per tag and subscribes it with the dispatcher; onStatus removes it and
 * unsubscribes it. Every reader state change is applied to the tracker's MutableState through
 * EventApplier, which maps start and failure waiting events to Started or Failed and any active
 * state to Finished. StateMutator hands each old and new state to mutate, which reports only the
 * Idle to Started, Started to Failed and Started to Finished steps. The readers map is the only
 * state shared across calls and is guarded by this object's lock.
 */
package app.reader.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.StatefulReader;
import app.diagnostics.AppInfo;
import app.state2.MutableState;
import app.state2.ValueListener;
import threads.Scheduler;

public final class ReaderConfigurationReporter implements ReaderCallback {

    private final EventTracker analytics;
    private final Scheduler dispatcher;
    private final AppInfo clock;

    /**
     * Trackers keyed by tag; read and written only inside synchronized(this), while subscribe and
     * unsubscribe run after the lock is released.
     */
    private final Map<String, ReaderTracker> readers;

    public ReaderConfigurationReporter(@NotNull EventTracker analytics, @NotNull Scheduler dispatcher, @NotNull AppInfo clock) {
        this.analytics = analytics;
        this.dispatcher = dispatcher;
        this.clock = clock;
        readers = new LinkedHashMap<>();
    }

    @Override
    public void onStatus(@NotNull String tag) {
        ReaderTracker reader = null;
        // An unknown or already removed tag yields null, so a repeated onStatus is a no-op.
        synchronized (this) {
            reader = readers.remove(tag);
        }
        // Unsubscribing happens after the lock is released, when the tracker is already gone from
        // the map.
        if (reader != null)
            reader.unsubscribe();
    }

    @Override
    public void onCompleted(@NotNull String tag, @NotNull MirivoModel model, @NotNull StatefulReader reader) {
        ReaderTracker tracker = null;
        synchronized (this) {
            // A tag can be registered once until onStatus removes it; a second onCompleted for the
            // same tag throws AssertionError and leaves the first tracker in place.
            if (readers.containsKey(tag))
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            // Built and stored under the lock, so the duplicate check and the insert cannot
            // interleave with another registration.
            tracker = new ReaderTracker(reader, analytics, clock);
            readers.put(tag, tracker);
        }
        // Subscribes outside the lock; from here the reader's state changes reach the tracker
        // through the subscription made with the dispatcher.
        tracker.subscribe(dispatcher);
    }

    /**
     * Represents a reader state from the configuration sdk specific point of view
     */
    public static abstract class ReaderState {

        /**
         * The private constructor limits subclasses to the four nested states: Idle, Started,
         * Finished and Failed.
         */
        private ReaderState() {
        }

        public static final class ReaderStateIdle extends ReaderState {

            /**
             * Shared singleton; each new tracker starts in this state, and only a move from it to
             * Started is reported.
             */
            public static final ReaderStateIdle INSTANCE = new ReaderStateIdle();

            private ReaderStateIdle() {
            }
        }

        /**
         * Reader configuration process has started
         */
        public static final class ReaderStateStarted extends ReaderState {

            /**
             * Serial, package name from the reader model, and clock.getSdkName(), all taken from
             * the start event's reader.
             */
            private final String serialNumber;
            private final String readerType;
            private final String sdkVersion;

            public ReaderStateStarted(String serialNumber, String readerType, String sdkVersion) {
                this.serialNumber = serialNumber;
                this.readerType = readerType;
                this.sdkVersion = sdkVersion;
            }

            public String getReaderType() {
                return readerType;
            }

            public String getSdkVersion() {
                return sdkVersion;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            @Override
            @NotNull
            public String toString() {
                return "ReaderConfigurationStarted(serial: " + serialNumber +
                        ", readerType: " + readerType +
                        ", sdkVersion: " + sdkVersion + ")";
            }
        }

        /**
         * Reader configuration process has finished
         */
        public static final class ReaderStateFinished extends ReaderState {

            /**
             * Filled by onFinished from an active reader state, from the same three sources as
             * ReaderStateStarted.
             */
            private final String serialNumber;
            private final String readerType;
            private final String sdkVersion;

            public ReaderStateFinished(@NotNull String serialNumber, @NotNull String readerType, @NotNull String sdkVersion) {
                this.serialNumber = serialNumber;
                this.readerType = readerType;
                this.sdkVersion = sdkVersion;
            }

            public String getReaderType() {
                return readerType;
            }

            public String getSdkVersion() {
                return sdkVersion;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            @Override
            @NotNull
            public String toString() {
                return "ReaderConfigurationFinished(serial: " + serialNumber +
                        ", readerType: " + readerType +
                        ", sdkVersion: " + sdkVersion + ")";
            }
        }

        /**
         * Adds the ConfigurationError from a ConfigurationFailureEvent; the constructor takes the
         * error third and sdkVersion last.
         */
        public static final class ReaderStateFailed extends ReaderState {

            private final String serialNumber;
            private final String readerType;
            private final String sdkVersion;
            private final ConfigurationError error;

            public ReaderStateFailed(String serialNumber, String readerType, ConfigurationError error, String sdkVersion) {
                this.serialNumber = serialNumber;
                this.readerType = readerType;
                this.error = error;
                this.sdkVersion = sdkVersion;
            }

            public ConfigurationError getError() {
                return error;
            }

            public String getReaderType() {
                return readerType;
            }

            public String getSdkVersion() {
                return sdkVersion;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            @NotNull
            @Override
            public String toString() {
                // Example: ReaderConfigurationFailed(serial: S1, readerType: T1, error:
                // EmptyPayload, sdkVersion: V1).
                return "ReaderConfigurationFailed(serial: " + serialNumber +
                        ", readerType: " + readerType +
                        ", error: " + error +
                        ", sdkVersion: " + sdkVersion + ")";
            }
        }
    }

    /**
     * Tracks reader state changes
     * Generates analytics events
     */
    public static final class ReaderTracker {

        private final StatefulReader reader;
        private final EventTracker analytics;
        private final AppInfo clock;
        /**
         * This reader's configuration state, starting at Idle and changed by the observer's update
         * calls.
         */
        private final MutableState<ReaderState> stateMachine;

        /**
         * Wraps each card reader state in an EventApplier, so the new configuration state is
         * computed from the current one inside MutableState.update.
         */
        private final ValueListener<app.cardreader.ReaderState> observer = new ValueListener<app.cardreader.ReaderState>() {
            @Override
            public void onChanged(app.cardreader.ReaderState state) {
                stateMachine.update(new EventApplier(state, ReaderTracker.this));
            }
        };

        public ReaderTracker(@NotNull StatefulReader reader, @NotNull EventTracker analytics, @NotNull AppInfo clock) {
            this.reader = reader;
            this.analytics = analytics;
            this.clock = clock;
            // StateMutator points back at this tracker, so each transition the state machine
            // passes on reaches mutate with its old and new states.
            stateMachine = MutableState.Companion.create(ReaderState.ReaderStateIdle.INSTANCE, new StateMutator(this));
        }

        private void report(@NotNull String event, @NotNull JSONObject payload) {
            // The first three AnalyticsEvent arguments are fixed, so only the event name and
            // payload differ between reports.
            analytics.track(new AnalyticsEvent("CardReader", "Configuration", "Background", event, payload));
        }

        /**
         * Reports only three transitions. Any other pair sends nothing: Idle to Finished when an
         * active state arrives first, a repeated Started, or Failed to Finished.
         */
        public final void mutate(@NotNull ReaderState oldState, @NotNull ReaderState newState) {
            try {
                if (oldState instanceof ReaderState.ReaderStateIdle && newState instanceof ReaderState.ReaderStateStarted) {
                    JSONObject payload = new JSONObject();
                    payload.put("serialNumber", ((ReaderState.ReaderStateStarted) newState).getSerialNumber());
                    payload.put("readerType", ((ReaderState.ReaderStateStarted) newState).getReaderType());
                    payload.put("sdkVersion", ((ReaderState.ReaderStateStarted) newState).getSdkVersion());
                    report("Started", payload);
                }

                if (oldState instanceof ReaderState.ReaderStateStarted && newState instanceof ReaderState.ReaderStateFailed) {
                    JSONObject payload = new JSONObject();
                    payload.put("serialNumber", ((ReaderState.ReaderStateFailed) newState).getSerialNumber());
                    payload.put("readerType", ((ReaderState.ReaderStateFailed) newState).getReaderType());
                    // The error is sent as its enum name, for example EmptyPayload.
                    payload.put("error", ((ReaderState.ReaderStateFailed) newState).getError().toString());
                    payload.put("sdkVersion", ((ReaderState.ReaderStateFailed) newState).getSdkVersion());
                    report("Failed", payload);
                }

                if (oldState instanceof ReaderState.ReaderStateStarted && newState instanceof ReaderState.ReaderStateFinished) {
                    JSONObject payload = new JSONObject();
                    payload.put("serialNumber", ((ReaderState.ReaderStateFinished) newState).getSerialNumber());
                    payload.put("readerType", ((ReaderState.ReaderStateFinished) newState).getReaderType());
                    payload.put("sdkVersion", ((ReaderState.ReaderStateFinished) newState).getSdkVersion());
                    report("Finished", payload);
                }
            } catch (Throwable thrown) {
                // Any failure while building a payload leaves mutate unchanged, and report is not
                // reached for that transition.
                throw rethrow(thrown);
            }
        }

        /**
         * Ignores the previous state: any active reader state yields Finished, though mutate
         * reports it only when the old state was Started.
         */
        @NotNull
        public final ReaderState onFinished(@NotNull ReaderState state, @NotNull app.cardreader.ReaderState.Active event) {
            return new ReaderState.ReaderStateFinished(event.getReader().getSerial(), event.getReader().getModel().packageNameFor(event.getReader().getCapabilities()), clock.getSdkName());
        }

        @NotNull
        public final ReaderState onReaderEvent(@NotNull ReaderState state, @NotNull app.cardreader.ReaderState.Waiting event) {

            // Only start and failure events change the state; every other waiting event, including
            // batch, result and finish events, returns the current state.
            if (event instanceof ConfigurationStartEvent) {
                state = new ReaderState.ReaderStateStarted(event.getReader().getSerial(), event.getReader().getModel().packageNameFor(event.getReader().getCapabilities()), clock.getSdkName());
            } else if (event instanceof ConfigurationFailureEvent) {
                state = new ReaderState.ReaderStateFailed(event.getReader().getSerial(), event.getReader().getModel().packageNameFor(event.getReader().getCapabilities()), ((ConfigurationFailureEvent) event).getError(), clock.getSdkName());
            }

            return state;
        }

        public final void subscribe(@NotNull Scheduler dispatcher) {
            // Registers the observer field, so unsubscribe can remove that same instance.
            reader.getState().subscribe(observer, dispatcher);
        }

        public final void unsubscribe() {
            reader.getState().removeObserver(observer);
        }

        // Rethrows checked exceptions (such as JSONException) without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original Throwable is thrown; the
            // RuntimeException return type only lets callers write throw rethrow(...), and nothing
            // is ever returned.
            throw (T) thrown;
        }
    }
}
