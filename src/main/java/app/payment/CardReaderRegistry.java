/*
 * Times each card read per transaction and reports it to an event tracker. onCompleted creates a
 * CardReaderSession for a reader tag and subscribes it to that reader's state, and onStatus
 * removes the session and unsubscribes it. A session records a start time and an entry mode when a
 * ReadCommand state appears. When a CardResponse or ApplicationSelectCommand state arrives for the
 * same transaction UUID, it emits an EventBatch that runs from the recorded start to now. Sessions
 * are keyed by reader tag, and a second registration under the same tag throws an AssertionError.
 */
package app.payment;

import analytics.EventBatch;
import analytics.EventData;
import analytics.EventTracker;
import analytics.UploadTarget;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.payment.CardCommand.ApplicationSelectCommand;
import app.payment.CardCommand.ReadCommand;
import platform.Clock;
import platform.ClockFactory;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.NoWhenBranchMatchedException;
import threads.Scheduler;

public final class CardReaderRegistry implements ReaderCallback {
    /**
     * Maps each reader tag to its live session. Every access happens inside synchronized(this),
     * while start and stop run after the lock is released.
     */
    private final Map<String, CardReaderSession> sessions;
    private final EventTracker sink;
    private final Scheduler scope;

    public static final class CardReaderSession {
        private final StatefulReader reader;
        private final EventTracker sink;
        /**
         * Holds in-flight reads keyed by transaction UUID string. An entry exists from its
         * ReadCommand state until the first CardResponse or ApplicationSelectCommand with that
         * UUID removes it.
         */
        private final Map<String, PendingCardRead> pending;
        private final Clock timeSource;
        private final ValueListener<ReaderState> observer;


        public CardReaderSession(StatefulReader reader2, EventTracker eventTracker, Clock clock) {
            // Routes each reader state to one handler and ignores states of any other type. The
            // instanceof checks run in this order, so a state that matches more than one type goes
            // to the first match.
            this.observer = new ValueListener<ReaderState>() {
                @Override
                public void onChanged(ReaderState readerState) {
                    ReaderState state = readerState;
                    if (state instanceof ReadCommand) {
                        CardReaderSession.dispatchStarted(CardReaderSession.this, (ReadCommand)readerState);
                    } else if (state instanceof CardResponse) {
                        CardReaderSession.dispatchRemoved(CardReaderSession.this, (CardResponse)readerState);
                    } else if (state instanceof ApplicationSelectCommand) {
                        CardReaderSession.dispatchFinished(CardReaderSession.this, (ApplicationSelectCommand)readerState);
                    }
                }
            };
            this.reader = reader2;
            this.sink = eventTracker;
            this.timeSource = clock;
            this.pending = new LinkedHashMap<>();
        }

        public static final void dispatchRemoved(CardReaderSession session, CardResponse cardResponse) {
            session.handleRemoved(cardResponse);
        }

        public static final void dispatchStarted(CardReaderSession session, ReadCommand readCommand) {
            session.handleStarted(readCommand);
        }

        public static final void dispatchFinished(CardReaderSession session, ApplicationSelectCommand applicationSelectCommand) {
            session.handleFinished(applicationSelectCommand);
        }

        public final void start(Scheduler scheduler) {
            this.reader.getState().subscribe(this.observer, scheduler);
        }

        public final void stop() {
            this.reader.getState().unsubscribe(this.observer);
        }

        /**
         * Only the first ReadCommand per transaction is stored. A repeated one keeps the original
         * start time and mode instead of restarting the timer.
         */
        private final void handleStarted(ReadCommand readCommand) {
            String key = readCommand.getTransactionId().getUuid().toString();
            if (!this.pending.containsKey(key)) {
                this.pending.put(key, new PendingCardRead(this.timeSource.now(), this.toEntryMode(readCommand.getCardData().getMethod())));
            }
        }

        private final void handleFinished(ApplicationSelectCommand applicationSelectCommand) {
            // Removing before reporting means each transaction is reported at most once. A finish
            // with no recorded start is dropped silently.
            PendingCardRead removed = this.pending.remove(applicationSelectCommand.getTransactionId().getUuid().toString());
            if (removed != null) {
                PaymentError reason = applicationSelectCommand.getReason();
                String failureName = GratuityNames.failureName(reason);
                // For a backend cancellation that has a detail, the target name becomes the
                // failure name, a space and the detail, so name X with detail Y gives "X Y". A
                // null detail leaves the bare failure name.
                if (reason instanceof PaymentError.CanceledByBackend) {
                    Object detail = ((PaymentError.CanceledByBackend)reason).getDetail();
                    if (detail != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(failureName);
                        stringBuilder.append(" ");
                        stringBuilder.append(detail);
                        failureName = stringBuilder.toString();
                    }
                }
                // The batch carries the entry-mode text, the recorded start and the current time
                // from the same clock, so its span is the read's duration in that clock's units.
                this.sink.track(new EventBatch(new EventData.TextData(removed.getMode()), removed.getStartTime(), this.timeSource.now(), new UploadTarget.NamedTarget(failureName)));
            }
        }

        /**
         * Maps by ordinal, so the result depends on the declaration order of PaymentMethod: 0
         * gives "EMV", 1 gives "MAGSTRIPE" and 2 gives "CONTACTLESS_EMV". Any further constant
         * throws NoWhenBranchMatchedException, which propagates out of handleStarted before
         * anything is stored.
         */
        private final String toEntryMode(PaymentMethod paymentMethod) {
            int ordinal = paymentMethod.ordinal();
            if (ordinal == 0) {
                return "EMV";
            }
            if (ordinal == 1) {
                return "MAGSTRIPE";
            }
            if (ordinal == 2) {
                return "CONTACTLESS_EMV";
            }
            throw new NoWhenBranchMatchedException();
        }

        /**
         * Uses the same removal and timing as handleFinished, but reports with the None2 target
         * instead of a named failure.
         */
        private final void handleRemoved(CardResponse cardResponse) {
            PendingCardRead removed = this.pending.remove(cardResponse.getTransactionId().getUuid().toString());
            if (removed != null) {
                this.sink.track(new EventBatch(new EventData.TextData(removed.getMode()), removed.getStartTime(), this.timeSource.now(), UploadTarget.None2.INSTANCE));
            }
        }

        /**
         * Holds one pending read: its start time from the session clock and its entry-mode string.
         */
        public static final class PendingCardRead {
            private final long startTime;
            private final String mode;

            public PendingCardRead(long j, String str) {
                this.startTime = j;
                this.mode = str;
            }

            public final long getStartTime() {
                return this.startTime;
            }

            public final String getMode() {
                return this.mode;
            }
        }
    }

    public CardReaderRegistry(EventTracker sink2, Scheduler scope2) {
        this.sessions = new LinkedHashMap<>();
        this.sink = sink2;
        this.scope = scope2;
    }

    @Override
    public void onStatus(String str) {
        CardReaderSession cardReaderSession;
        // Only the map removal is locked, and stop runs outside the lock. An unknown tag is a
        // no-op.
        synchronized (this) {
            cardReaderSession = this.sessions.remove(str);
        }
        if (cardReaderSession != null) {
            cardReaderSession.stop();
        }
    }

    @Override
    public void onCompleted(String str, MirivoModel mirivoModel, StatefulReader reader) {
        CardReaderSession session;
        // The check and the insert share one lock, so two registrations for a tag cannot both
        // succeed. start subscribes only after the lock is released.
        synchronized (this) {
            if (!this.sessions.containsKey(str)) {
                // Each session gets its clock from ClockFactory and uses it for both the start and
                // the end times.
                session = new CardReaderSession(reader, this.sink, ClockFactory.INSTANCE.getClock());
                this.sessions.put(str, session);
            } else {
                throw new AssertionError("Reader with tag '"+str+"' already registered");
            }
        }
        session.start(this.scope);
    }
}
