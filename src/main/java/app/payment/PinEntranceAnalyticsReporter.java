package app.payment;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.cardreader.CardPresence;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.Unit;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;
import threads.Scheduler;

/**
 * Analytics reporter that reports an aborted payment when a reader asks for a PIN while no card is presented,
 * keeping one tracker per reader tag.
 */
public final class PinEntranceAnalyticsReporter implements ReaderCallback {
    private final EventTracker analytics;
    /**
     * Keyed by reader tag. Both callbacks lock the reporter's own monitor before touching the map.
     */
    private final Map<String, PinEntranceTracker> trackers = new LinkedHashMap<>();
    private final Scheduler scheduler;

    /**
     * Initializes the reporter.
     * @param analytics The EventTracker for analytics.
     * @param scheduler The Scheduler for observation.
     */
    public PinEntranceAnalyticsReporter(EventTracker analytics, Scheduler scheduler) {
        this.analytics = analytics;
        this.scheduler = scheduler;
    }

    /**
     * Removes and stops the tracker registered for the given reader tag.
     * @param tag The reader identifier.
     */
    @Override
    public void onStatus(String tag) {
        PinEntranceTracker tracker;
        // Only the map removal is locked. stop() runs after the lock is released, so the monitor
        // is not held while calling into the reader session. An unknown tag is ignored.
        synchronized (PinEntranceAnalyticsReporter.this) {
            tracker = trackers.remove(tag);
        }
        if (tracker != null) {
            tracker.stop();
        }
    }

    /**
     * Registers and starts a tracker for the given reader tag.
     * @throws AssertionError if a tracker for the given tag already exists.
     */
    @Override
    public void onCompleted(String tag, MirivoModel mirivoModel, StatefulReader statefulReader) {
        PinEntranceTracker tracker;
        synchronized (PinEntranceAnalyticsReporter.this) {
            // A duplicate tag fails here before any tracker is built, so the tracker already
            // registered stays in the map and keeps running.
            if (trackers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            tracker = new PinEntranceTracker(statefulReader, analytics);
            trackers.put(tag, tracker);
        }
        // Started outside the lock. The tracker is already in the map by now, so an onStatus for
        // the same tag can find it.
        tracker.start(scheduler);
    }

    /**
     * Internal class that tracks a single reader's PIN entrance state.
     */
    public static final class PinEntranceTracker {
        private final StatefulReader session;
        private final EventTracker eventBus;

        /**
         * Starts at Idle. Every update passes the previous and new state to reportTransition,
         * which decides whether an event is sent.
         */
        private final MutableState<PinEntranceState> stateStore = MutableState.Companion.create(
                PinEntranceState.Idle.INSTANCE,
                (previous, current) -> {
                    reportTransition(previous, current);
                    return Unit.INSTANCE;
                }
        );

        private final ValueListener<ReaderState> observer = new ValueListener<>() {
            @Override
            public void onChanged(ReaderState readerState) {
                MutableState<PinEntranceState> outerState = getStateStore(PinEntranceTracker.this);
                // Reader states that are not PIN commands keep the current state. Once Pending is
                // reached, this tracker keeps it for the rest of its life.
                outerState.update(intermediateState -> {
                    if (readerState instanceof CardCommand.PinCommand) {
                        return nextState((CardCommand.PinCommand) readerState, intermediateState);
                    } else {
                        return intermediateState;
                    }
                });
            }
        };

        /**
         * Initializes the tracker for a StatefulReader.
         * @param session The active card reader hardware session.
         * @param eventBus The EventTracker for analytics.
         */
        public PinEntranceTracker(StatefulReader session, EventTracker eventBus) {
            this.session = session;
            this.eventBus = eventBus;
        }

        public static final MutableState<PinEntranceState> getStateStore(PinEntranceTracker tracker) {
            return tracker.stateStore;
        }

        private void sendAnalytics(JSONObject data) {
            AnalyticsEvent event = new AnalyticsEvent("Payments", "Card", "Background", "AbortedPayment", data);
            eventBus.track(event);
        }

        /**
         * Reports an aborted payment when the state moves into Pending.
         */
        public void reportTransition(PinEntranceState statePrev, PinEntranceState state) {
            try {
                // Only the step into Pending reports. nextState never leaves Pending, so each
                // tracker sends at most one AbortedPayment event; later Pending to Pending updates
                // are silent.
                if (!(statePrev instanceof PinEntranceState.Pending) && state instanceof PinEntranceState.Pending) {
                    JSONObject json = new JSONObject();
                    PinEntranceState.Pending pending = (PinEntranceState.Pending) state;
                    json.put("paymentSessionId", pending.getTransaction().getPaymentSessionId());
                    // putOpt leaves the key out when the reference value is null.
                    json.putOpt("reference", pending.getTransaction().getReference().getValue());
                    json.put("amount", pending.getTransaction().getAmount());
                    json.put("reason", "CardNotPresent");
                    json.put("sdkVersion", "1.32.0");
                    sendAnalytics(json);
                }
            } catch (Throwable thrown) {
                // JSON errors, checked ones included, pass up through the state update without
                // wrapping.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Transitions to a Pending state if PIN input is requested without a card presented.
         */
        public PinEntranceState nextState(CardCommand.PinCommand command, PinEntranceState state) {
            // Any presence other than NotPresented keeps the current state. A repeated
            // NotPresented command replaces Pending with a new one carrying the newer transaction,
            // but that is not reported again.
            if (command.getCardState().getPresence() != CardPresence.NotPresented) {
                return state;
            } else {
                return new PinEntranceState.Pending(command.getTransaction());
            }
        }

        /**
         * Starts observing the reader state on the given Scheduler.
         */
        public void start(Scheduler scheduler) {
            session.getState().subscribe(observer, scheduler);
        }

        /**
         * Detaches the listener from the StatefulReader session.
         */
        public void stop() {
            session.getState().removeObserver(observer);
        }

        // Rethrows any exception, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Sealed class representing the states of PIN entrance data collection.
     */
    public abstract static sealed class PinEntranceState {
        /**
         * A PIN was requested while no card was presented.
         */
        public static final class Pending extends PinEntranceState {
            private final CardTransactionId transaction;

            public Pending(CardTransactionId transaction) {
                this.transaction = transaction;
            }

            public CardTransactionId getTransaction() {
                return this.transaction;
            }
        }

        /**
         * Initial state.
         */
        public static final class Idle extends PinEntranceState {
            public static final PinEntranceState.Idle INSTANCE = new Idle();
            private Idle() {
                super();
            }
        }
    }
}
