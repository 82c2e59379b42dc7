/*
 * Turns each card reader's state stream into SCA analytics events, keeping one ScaTracker per
 * reader tag in a map guarded by the reporter's own lock. onCompleted creates, registers and
 * starts a tracker, subscribing it to that reader's state on the shared scheduler, and onStatus
 * removes and unsubscribes it. Inside a tracker, each reader state is folded into an ScaState
 * through MutableState.update, and the state store's callback hands each previous/current pair to
 * reportTransition. Events go out only for Initiated to Challenge within one payment session, and
 * for Challenge to Failed or to Completed.
 */
package app.payment;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.Unit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;
import threads.Scheduler;

/**
 * Analytics reporter that creates, tracks, and reports on ScaTracker sessions grouped by reader tag.
 */
public final class ScaAnalyticsReporter implements ReaderCallback {
    private final EventTracker analytics;
    /**
     * Maps reader tag to its tracker; read and written only inside synchronized blocks on this
     * reporter, since both callbacks change it.
     */
    private final Map<String, ScaTracker> trackers = new LinkedHashMap<>();
    /**
     * Shared by every tracker this reporter starts, so all of them observe reader state on the
     * same scheduler.
     */
    private final Scheduler scheduler;

    /**
     * Initializes the reporter.
     * @param analytics The EventTracker for analytics.
     * @param scheduler The Scheduler for observation.
     */
    public ScaAnalyticsReporter(EventTracker analytics, Scheduler scheduler) {
        this.analytics = analytics;
        this.scheduler = scheduler;
    }

    /**
     * Removes and stops the tracker registered for the given reader tag.
     * @param tag The reader identifier.
     */
    @Override
    public void onStatus(String tag) {
        ScaTracker tracker;
        // Only the map removal is locked; stop runs after the lock is released.
        synchronized (ScaAnalyticsReporter.this) {
            tracker = trackers.remove(tag);
        }
        // Null when the tag was never registered or was already removed, so a repeated onStatus
        // for one tag does nothing.
        if (tracker != null) {
            tracker.stop();
        }
    }

    /**
     * Registers and starts a new ScaTracker for the given reader tag.
     * @throws AssertionError if a tracker for the given tag already exists.
     */
    @Override
    public void onCompleted(String tag, MirivoModel mirivoModel, StatefulReader statefulReader) {
        ScaTracker tracker;

        synchronized (ScaAnalyticsReporter.this) {
            // Throwing instead of overwriting keeps the first tracker in the map, where onStatus
            // can still find it and stop its subscription.
            if (trackers.containsKey(tag)) {
                throw new AssertionError("Reader with tag '" + tag + "' already registered");
            }
            tracker = new ScaTracker(statefulReader, analytics);
            trackers.put(tag, tracker);
        }
        // The subscription is made after leaving the synchronized block, so the scheduler call
        // never runs under the reporter's lock.
        tracker.start(scheduler);
    }

    /**
     * Internal class that tracks a single reader's SCA session lifecycle.
     */
    public static final class ScaTracker {
        private final StatefulReader session;
        private final EventTracker eventBus;

        /**
         * Starts at Idle; the callback receives the previous and the new state and passes both to
         * reportTransition, the only place events are sent from.
         */
        private final MutableState<ScaState> stateStore = MutableState.Companion.create(ScaState.Idle.INSTANCE, (previous, current) -> {
            reportTransition(previous, current);
            return Unit.INSTANCE;
        });

        private final ValueListener<ReaderState> observer = new ValueListener<>() {
            @Override
            public void onChanged(ReaderState readerState) {
                MutableState<ScaState> outerState = getStateStore(ScaTracker.this);
                outerState.update(intermediateState -> {
                    if (readerState instanceof CandidateCommand) {
                        return onStatusUpdate(intermediateState, (CandidateCommand) readerState);
                    } else if (readerState instanceof CardCommand.ChallengeStarted) {
                        return onChallengeStarted(intermediateState, (CardCommand.ChallengeStarted) readerState);
                    } else if (readerState instanceof CardCommand.ApplicationSelectCommand) {
                        return onFailed(intermediateState, (CardCommand.ApplicationSelectCommand) readerState);
                    } else {
                        // Completed leaves the SCA state as it is, while any other reader state
                        // not matched above resets to Idle, dropping an Initiated or Challenge in
                        // progress without sending an event.
                        if (readerState instanceof ReaderState.Completed) {
                            return intermediateState;
                        }
                        return ScaState.Idle.INSTANCE;
                    }
                });
            }
        };

        /**
         * Initializes the tracker for a StatefulReader.
         * @param session The active card reader hardware session.
         * @param eventBus The EventTracker for analytics.
         */
        public ScaTracker(StatefulReader session, EventTracker eventBus) {
            this.session = session;
            this.eventBus = eventBus;
        }

        /**
         * Static accessor the anonymous observer uses to reach the enclosing tracker's stateStore.
         */
        public static final MutableState<ScaState> getStateStore(ScaTracker tracker) {
            return tracker.stateStore;
        }

        private void sendAnalytics(String action, JSONObject data) throws JSONException {
            // Adds sdkVersion to the caller's own JSONObject, so the passed data object is changed
            // before it is tracked.
            data.put("sdkVersion", "1.32.0");
            AnalyticsEvent event = new AnalyticsEvent("Payments", "SCA", "Background", action, data);
            eventBus.track(event);
        }

        /**
         * Reports SCA transaction events for the state transitions.
         * @throws JSONException if building the event data fails.
         */
        public void reportTransition(ScaState statePrev, ScaState state) {
            try {
                // The three checks below are independent, but any one (previous, current) pair
                // matches at most one of them.
                if (statePrev instanceof ScaState.Initiated) {
                    if (state instanceof ScaState.Challenge) {
                        UUID initiatedSessionId = ((ScaState.Initiated) statePrev).getTransaction().getPaymentSessionId();
                        UUID challengeSessionId = ((ScaState.Challenge) state).getTransaction().getPaymentSessionId();
                        // Initiated to Challenge is reported only when both states carry the same
                        // payment session id, and Objects.equals also counts two null ids as
                        // equal. A jump straight from Idle to Challenge never reaches this check,
                        // so it produces no InitiatedSCATransaction event.
                        if (java.util.Objects.equals(initiatedSessionId, challengeSessionId)) {
                            JSONObject json = new JSONObject();
                            json.put("paymentSessionId", ((ScaState.Challenge) state).getTransaction().getPaymentSessionId());
                            sendAnalytics("InitiatedSCATransaction", json);
                        }
                    }
                }
                if (statePrev instanceof ScaState.Challenge) {
                    if (state instanceof ScaState.Failed) {
                        JSONObject json = new JSONObject();
                        json.put("paymentSessionId", ((ScaState.Failed) state).getTransaction().getPaymentSessionId());
                        // The reason field holds the text GratuityNames.failureName produces for
                        // the Failed state's PaymentError.
                        json.put("reason", GratuityNames.failureName(((ScaState.Failed) state).getReason()));
                        sendAnalytics("FailedSCATransaction", json);
                    }
                }
                if (statePrev instanceof ScaState.Challenge) {
                    // Completed reached from Idle or Initiated is not reported; only the move from
                    // Challenge to Completed is.
                    if (state instanceof ScaState.Completed) {
                        JSONObject json2 = new JSONObject();
                        json2.put("paymentSessionId", ((ScaState.Completed) state).getTransaction().getPaymentSessionId());
                        sendAnalytics("CompletedSCATransaction", json2);
                    }
                }
            } catch (Throwable thrown) {
                // Rethrows JSONException or any other throwable unwrapped, so a failure while
                // building an event propagates out of the state callback.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Moves to Initiated or Challenge when a candidate command arrives.
         */
        public ScaState onStatusUpdate(ScaState state, CandidateCommand command) {
            // Example: Idle plus a candidate whose verification proof is not ScaChallenge gives
            // Initiated. A later candidate with ScaChallenge then moves Initiated to Challenge,
            // and if the session id matches, reportTransition sends InitiatedSCATransaction.
            if (state instanceof ScaState.Idle) {
                if (command.getTransaction().getVerificationProof() == CardPrompt.ScaChallenge) {
                    return new ScaState.Challenge(command.getTransaction());
                } else {
                    return new ScaState.Initiated(command.getTransaction());
                }
            } else if (state instanceof ScaState.Initiated) {
                if (command.getTransaction().getVerificationProof() == CardPrompt.ScaChallenge) {
                    return new ScaState.Challenge(command.getTransaction());
                }
            } else if (!(state instanceof ScaState.Challenge)) {
                return ScaState.Idle.INSTANCE;
            }
            // Initiated with a non-challenge candidate, and Challenge with any candidate, stay
            // unchanged.
            return state;
        }

        /**
         * Evaluates progression to Completed on SCA verification proof.
         */
        public ScaState onChallengeStarted(ScaState state, CardCommand.ChallengeStarted command) {
            // Applies from every SCA state: a ScaChallenge proof gives Completed regardless of the
            // current state, and any other proof keeps the state.
            if (command.getTransaction().getVerificationProof() != CardPrompt.ScaChallenge) {
                return state;
            } else {
                return new ScaState.Completed(command.getTransaction());
            }
        }

        /**
         * Moves to Failed when the command arrives during an SCA transaction.
         */
        public ScaState onFailed(ScaState state, CardCommand.ApplicationSelectCommand command) {
            // From Idle, only a transaction whose proof is ScaChallenge becomes Failed; any other
            // transaction leaves Idle unchanged.
            if (state instanceof ScaState.Idle) {
                if (command.getTransaction().getVerificationProof() == CardPrompt.ScaChallenge) {
                    state = new ScaState.Failed(command.getTransaction(), command.getError());
                }
                return state;
            } else if (state instanceof ScaState.Challenge) {
                return new ScaState.Failed(command.getTransaction(), command.getError());
            } else if (state instanceof ScaState.Initiated) {
                return new ScaState.Failed(command.getTransaction(), command.getError());
            } else {
                return state;
            }
        }

        /**
         * Starts observing the reader state on the given Scheduler.
         */
        public void start(Scheduler scheduler) {
            // Subscribes the observer field, the same object stop later removes.
            session.getState().subscribe(observer, scheduler);
        }

        /**
         * Detaches the listener from the StatefulReader session.
         */
        public void stop() {
            // stateStore keeps its last value after the observer is removed.
            session.getState().removeObserver(observer);
        }

        // Rethrows any exception, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Sealed class representing the lifecycle states of SCA transaction data collection.
     */
    public abstract static sealed class ScaState {
        /** Default state indicating no SCA challenge is running. */
        public static final class Idle extends ScaState {
            /**
             * Shared singleton; the private constructor keeps it the only Idle instance, and
             * states are tested with instanceof.
             */
            public static final ScaState.Idle INSTANCE = new Idle();

            private Idle() {
                super();
            }
        }

        /** Transaction started without an SCA challenge. */
        public static final class Initiated extends ScaState {
            /**
             * Kept so reportTransition can compare its payment session id with that of the next
             * Challenge.
             */
            private final CardTransactionId transaction;

            public Initiated(CardTransactionId transaction) {
                this.transaction = transaction;
            }

            public CardTransactionId getTransaction() {
                return this.transaction;
            }
        }

        /** SCA challenge succeeded. */
        public static final class Completed extends ScaState {
            /**
             * Its transaction supplies the session id sent in CompletedSCATransaction.
             */
            private final CardTransactionId transaction;

            public Completed(CardTransactionId transaction) {
                this.transaction = transaction;
            }

            public CardTransactionId getTransaction() {
                return this.transaction;
            }
        }

        /** SCA challenge aborted with an explicit reason. */
        public static final class Failed extends ScaState {
            private final CardTransactionId transaction;
            /**
             * The PaymentError taken from the application-select command, later named in the
             * FailedSCATransaction event.
             */
            private final PaymentError reason;

            public Failed(CardTransactionId transaction, PaymentError reason) {
                this.transaction = transaction;
                this.reason = reason;
            }

            public PaymentError getReason() {
                return this.reason;
            }

            public CardTransactionId getTransaction() {
                return this.transaction;
            }
        }

        /** An SCA challenge is in progress. */
        public static final class Challenge extends ScaState {
            /**
             * Its payment session id is the one sent in InitiatedSCATransaction and must match
             * that of the preceding Initiated state.
             */
            private final CardTransactionId transaction;

            public Challenge(CardTransactionId transaction) {
                this.transaction = transaction;
            }

            public CardTransactionId getTransaction() {
                return this.transaction;
            }
        }
    }
}
