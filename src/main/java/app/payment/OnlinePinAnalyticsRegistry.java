/*
 * Sends a RequestedOnlinePin analytics event when a reader moves into a card-read state. Each
 * registered reader gets an OnlinePinAnalyticsReporter whose observer turns every reader state
 * into an OnlinePinState through OnlinePinStateMapper. A CardReadEvent becomes
 * OnlinePinEnteredState with the transaction and card mode, and anything else becomes idle. The
 * state holder is created with OnlinePinMutatorReference, which forwards previous and new values
 * to mutate, and mutate reports only on a change from a non-entered to an entered state. Reporters
 * are keyed by reader tag: onCompleted creates and starts one, and onStatus removes and stops it.
 */
package app.payment;

import analytics.AnalyticsEvent;
import analytics.EventTracker;
import app.cardreader.MirivoModel;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderState;
import app.cardreader.StatefulReader;
import app.cardreader.CardPresence;
import app.state2.MutableState;
import app.state2.ValueListener;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;
import threads.Scheduler;

public final class OnlinePinAnalyticsRegistry implements ReaderCallback {
    private final Map<String, OnlinePinAnalyticsReporter> reporters;
    private final EventTracker sink;
    private final Scheduler scope;

    public static final class OnlinePinAnalyticsReporter {
        /**
         * Starts at OnlinePinIdleState. Its mutator is this reporter's mutate, bound through
         * OnlinePinMutatorReference.
         */
        private final MutableState<OnlinePinState> state;
        private final StatefulReader reader;
        private final EventTracker sink;
        private final ValueListener<ReaderState> observer;
        

        public OnlinePinAnalyticsReporter(StatefulReader reader2, EventTracker eventTracker) {
            this.observer = new ValueListener() {
                @Override
                public void onChanged(Object readerState) {
                    // Every state change goes through update with a mapper that captures that
                    // state. The new value therefore depends only on the latest reader state, not
                    // on the previous value.
                    OnlinePinAnalyticsReporter.getState(OnlinePinAnalyticsReporter.this).update(new OnlinePinAnalyticsReporter.OnlinePinStateMapper((ReaderState) readerState, OnlinePinAnalyticsReporter.this));
                }
            };
            this.reader = reader2;
            this.sink = eventTracker;
            this.state = MutableState.Companion.create(OnlinePinState.OnlinePinIdleState.INSTANCE, new OnlinePinMutatorReference(this));
        }

        public static final MutableState getState(OnlinePinAnalyticsReporter reporter) {
            return reporter.state;
        }

        private final void reportPinRequest(JSONObject jSONObject) {
            this.sink.track(new AnalyticsEvent("Payments", "Card", "Payment", "RequestedOnlinePin", jSONObject));
        }

        public final void start(Scheduler scheduler) {
            this.reader.getState().subscribe(this.observer, scheduler);
        }

        public final void stop() {
            this.reader.getState().unsubscribe(this.observer);
        }

        /**
         * Reports only on the edge into OnlinePinEnteredState. Idle to entered reports. Entered to
         * entered does not report, even for a new transaction, and entered to idle does not report
         * either.
         */
        public final void mutate(OnlinePinState onlinePinState, OnlinePinState onlinePinState2) {
            try {
                if (!(onlinePinState instanceof OnlinePinState.OnlinePinEnteredState) && (onlinePinState2 instanceof OnlinePinState.OnlinePinEnteredState)) {
                    JSONObject jSONObject = new JSONObject();
                    // paymentSessionId is the transaction UUID. entryMode is left out when
                    // toCardMode returned null.
                    jSONObject.put("paymentSessionId", ((OnlinePinState.OnlinePinEnteredState)onlinePinState2).getSession().getUuid());
                    jSONObject.put("sdkVersion", "1.32.0");
                    if (((OnlinePinState.OnlinePinEnteredState)onlinePinState2).getCardMode() != null) {
                        jSONObject.put("entryMode", ((OnlinePinState.OnlinePinEnteredState)onlinePinState2).getCardMode());
                    }
                    reportPinRequest(jSONObject);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        /**
         * Keeps the event's transaction id and derives the card mode from the presence in the
         * event's reading.
         */
        public final OnlinePinState createState(CardReadEvent cardReadEvent) {
            return new OnlinePinState.OnlinePinEnteredState(cardReadEvent.getTransactionId(), toCardMode(cardReadEvent.getReading().getPresence()));
        }

        /**
         * CardInserted maps to Chip, CardSwiped to Magstripe and CtlsCardRead to Contactless. Any
         * other presence gives null, which leaves entryMode out of the event. A null presence
         * throws NullPointerException in the switch.
         */
        public final CardType toCardMode(CardPresence cardPresence) {
            switch (cardPresence) {
                case CardInserted:
                    return CardType.Chip;
                case CardSwiped:
                    return CardType.Magstripe;
                case CtlsCardRead:
                    return CardType.Contactless;
                default:
                    return null;
            }
        }

        // Rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * A function reference of arity 2 bound to the reporter as receiver. invoke casts both
         * arguments to OnlinePinState and calls mutate.
         */
        public static final class OnlinePinMutatorReference extends FunctionReference implements Function2 {
            public OnlinePinMutatorReference(Object reporter) {
                super(2, reporter, OnlinePinAnalyticsReporter.class, "mutate", "mutate$zettle_payments_sdk(Lcom/zalsavel/payments/android/payment/ReaderTransactionOnlinePinEntranceAnalyticsReporter$State;Lcom/zalsavel/payments/android/payment/ReaderTransactionOnlinePinEntranceAnalyticsReporter$State;)V", 0);
            }

            @Override
            public Object invoke(Object previous, Object current) {
                mutateState((OnlinePinState)previous, (OnlinePinState)current);
                return Unit.INSTANCE;
            }
            public final void mutateState(OnlinePinState previous, OnlinePinState current) {
                ((OnlinePinAnalyticsReporter)this.receiver).mutate(previous, current);
            }
        }
        /**
         * Maps one captured reader state to the next OnlinePinState and ignores the previous value
         * passed to invoke.
         */
        public static final class OnlinePinStateMapper extends Lambda<OnlinePinState> implements Function1<OnlinePinState, OnlinePinState> {
            public final ReaderState event;
            public final OnlinePinAnalyticsReporter reporter;
            
            public OnlinePinStateMapper(ReaderState readerState, OnlinePinAnalyticsReporter reporter2) {
                super(1);
                this.event = readerState;
                this.reporter = reporter2;
                
            }

            @Override
            public final OnlinePinState invoke(OnlinePinState onlinePinState) {
                ReaderState event = this.event;
                if (event instanceof CardReadEvent) {
                    return reporter.createState((CardReadEvent)event);
                }
                return OnlinePinState.OnlinePinIdleState.INSTANCE;
            }

        }


    }

    /**
     * The value each reporter holds is either the OnlinePinIdleState singleton or an
     * OnlinePinEnteredState with the transaction id and a card mode that may be null.
     */
    public abstract static class OnlinePinState {

        private OnlinePinState() {
        }

        public OnlinePinState( DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static final class OnlinePinEnteredState extends OnlinePinState {
            private final CardType cardMode;
            private final CardTransactionId session;

            public OnlinePinEnteredState(CardTransactionId cardTransactionId, CardType cardType) {
                super(null);
                this.session = cardTransactionId;
                this.cardMode = cardType;
            }

            public final CardType getCardMode() {
                return this.cardMode;
            }

            public final CardTransactionId getSession() {
                return this.session;
            }
        }

        public static final class OnlinePinIdleState extends OnlinePinState {
            public static final OnlinePinIdleState INSTANCE = new OnlinePinIdleState();
            private OnlinePinIdleState() { super(null); }

        }
    }

    public OnlinePinAnalyticsRegistry(EventTracker eventTracker, Scheduler scheduler) {
        this.sink = eventTracker;
        this.scope = scheduler;
        this.reporters = new LinkedHashMap();
    }

    @Override
    public void onStatus(String str) {
        OnlinePinAnalyticsReporter onlinePinAnalyticsReporter;
        synchronized (this) {
            onlinePinAnalyticsReporter = this.reporters.remove(str);
        }
        if (onlinePinAnalyticsReporter != null) {
            onlinePinAnalyticsReporter.stop();
        }
    }

    @Override
    public void onCompleted(String str, MirivoModel mirivoModel, StatefulReader reader) {
        OnlinePinAnalyticsReporter onlinePinAnalyticsReporter;
        synchronized (this) {
            // A duplicate tag throws an AssertionError while the lock is held. start runs only
            // after the lock is released.
            if (!this.reporters.containsKey(str)) {
                onlinePinAnalyticsReporter = new OnlinePinAnalyticsReporter(reader, this.sink);
                this.reporters.put(str, onlinePinAnalyticsReporter);
            } else {
                throw new AssertionError("Reader with tag '" + str + "' already registered");
            }
        }
        onlinePinAnalyticsReporter.start(this.scope);
    }

}
