/*
 * Runs the manager as a reducer-driven state machine. dispatch posts each event to the scheduler,
 * where reduceStateMachine picks the reducer for the current state, computes the next state inside
 * MutableState.update and logs the transition. The holder's change callback, onMutation, then
 * posts side effects: leaving Initial subscribes to the user-config observable, whose listener
 * turns each config into an Authenticated or NotAuthenticated event. Entering BusyState subscribes
 * to the new session and starts it, and that listener turns a completed or failed scan into
 * TransactionFinished. Only a Start event leaves Initial, so nothing else happens until one is
 * dispatched.
 */
package app.qrc.transaction;

import java.util.Currency;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import logging.Logger;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import threads.Scheduler;
import app.auth.model.SessionInfo;
import app.auth.model.UserConfig;

public final class TransactionManagerImpl implements QrcTransactionManagerInternal {

    /**
     * Invoked inside the reducer, through createSession, so the session is built on the scheduler
     * during the state update.
     */
    private final Function1<MerchantPaymentInfo, ScanFlow> sessionFactory;
    private final ObservableState<UserConfig> cardState;
    private final Scheduler scheduler;
    private final Logger logger;
    /**
     * Subscribed only once the state leaves Initial; each config it sees becomes exactly one
     * authentication event.
     */
    private final ValueListener<UserConfig> cardListener;
    private final ValueListener<ScanFlow.ScanState> sessionListener;
    /**
     * Built by the factory with onMutation as its change callback, so side effects follow every
     * state change that the holder reports.
     */
    private final MutableState<QrcTransactionManagerInternal.State> stateHolder;
    /**
     * Created last because the adapter immediately subscribes to getState(), which must already
     * return the assigned stateHolder.
     */
    private final Transaction transactionAdapter;

    // Constructor used for Kotlin default arguments; bit 16 of the mask selects the default state factory.
    public TransactionManagerImpl(Function1<? super MerchantPaymentInfo, ? extends ScanFlow> function1, ObservableState<UserConfig> observableState, Scheduler scheduler, Logger logger, Function1 mutableStateFactory, int mask, DefaultConstructorMarker defaultConstructorMarker) {   this(function1, observableState, scheduler, logger, (mask & 16) != 0 ? new Function1() {
        @Override
        public Object invoke(Object obj) {
            return invoke((Function2<? super QrcTransactionManagerInternal.State, ? super QrcTransactionManagerInternal.State, Unit>) obj);
        }


        // Passes the manager's callback on to the holder, so onMutation runs on changes; the state
        // starts at Initial.
        public final MutableState<QrcTransactionManagerInternal.State> invoke(Function2<? super QrcTransactionManagerInternal.State, ? super QrcTransactionManagerInternal.State, Unit> function2) {
            return MutableState.Companion.create(QrcTransactionManagerInternal.State.Initial.INSTANCE, function2);
        }
    } : mutableStateFactory);
    }


    public TransactionManagerImpl(Function1<? super MerchantPaymentInfo, ? extends ScanFlow> sessionFactory,
        ObservableState<UserConfig> cardState, Scheduler scheduler, Logger logger,
                                  Function1<? super Function2<? super QrcTransactionManagerInternal.State, ? super State, Unit>, ? extends MutableState<State>> mutableStateFactory) {
        this.sessionFactory = (Function1<MerchantPaymentInfo, ScanFlow>) sessionFactory;
        this.cardState = cardState;
        this.scheduler = scheduler;
        this.logger = logger.withTag("QrcTransactionManager");
        this.cardListener = (ValueListener) new ValueListener<UserConfig>() {

            @Override
            public void onChanged(UserConfig userConfig) {
                    Currency parseCurrency = null;
                    // parseCurrency is called only when userInfo exists, and a currency name it
                    // cannot resolve also yields null here.
                    parseCurrency = userConfig == null || userConfig.getUserInfo() == null ? null : parseCurrency(userConfig);
                    String str = null;
                    if (userConfig != null) {
                        SessionInfo sessionInfo = userConfig.getUserInfo();
                       str = sessionInfo != null ? sessionInfo.getName() : null;
                    }
                    // Example: a config whose name is "" or whose currency fails to parse, or a
                    // null config, all dispatch NotAuthenticated; only a non-empty name together
                    // with a currency gives Authenticated.
                    if (str == null || str.length() == 0 || parseCurrency == null) {
                        dispatch((Event) Event.NotAuthenticated.INSTANCE);
                    } else {
                        Credentials credentials = new Credentials(parseCurrency, str);
                        dispatch((QrcTransactionManagerInternal.Event) new QrcTransactionManagerInternal.Event.Authenticated(credentials));
                    }
                }
        };
        this.sessionListener = (ValueListener)new ValueListener<ScanFlow.ScanState>() {
            @Override
            public void onChanged(ScanFlow.ScanState scanState) {
                     TransactionManagerImpl transactionManagerImpl;
                     Event event;
                    // Scan states other than failed and completed are ignored; both of those end
                    // the transaction with the session's id.
                    if (!(scanState instanceof ScanFlow.ScanState.FailedScanState)) {
                        if (!(scanState instanceof ScanFlow.ScanState.CompletedScanState)) {
                            return;
                        }
                        transactionManagerImpl = TransactionManagerImpl.this;
                        event = new Event.TransactionFinished(((ScanFlow.ScanState.CompletedScanState) scanState).getSessionId());
                    } else {
                        transactionManagerImpl = TransactionManagerImpl.this;
                        event = new Event.TransactionFinished(((ScanFlow.ScanState.FailedScanState) scanState).getSessionId());
                    }
                    transactionManagerImpl.dispatch((QrcTransactionManagerInternal.Event) event);
            }


        };
        // With a caller-supplied factory, whether onMutation ever runs depends on that factory
        // using the callback.
        this.stateHolder = mutableStateFactory.invoke(new Function2<State, State, Unit>() {
            @Override
            public Unit invoke(State old, State fresh) {
               TransactionManagerImpl.this.onMutation(old, fresh);
                return Unit.INSTANCE;
            }
        });
        this.transactionAdapter = TransactionAdapterKt.create(Transaction.COMPANION, this, scheduler);
    }

    /**
     * Entering BusyState subscribes to the session and then sends StartAction; leaving it
     * unsubscribes. Busy to Busy, as when re-authenticating, triggers neither branch, so the
     * running session is kept untouched.
     */
    private void onSessionTransition(QrcTransactionManagerInternal.State old, QrcTransactionManagerInternal.State fresh) {
        if (!(old instanceof State.BusyState) && (fresh instanceof State.BusyState)) {
            ScanFlow session = ((State.BusyState) fresh).getSession();
            // Subscribing before StartAction means state changes caused by starting the session
            // reach sessionListener.
            session.getState().subscribe((ValueListener) sessionListener, scheduler);
            ((State.BusyState) fresh).getSession().dispatch((ScanFlow.ScanAction) ScanFlow.ScanAction.StartAction.INSTANCE);
        }
        if ((old instanceof State.BusyState) && !(fresh instanceof State.BusyState)) {
            ScanFlow session2 = ((State.BusyState) old).getSession();
            session2.getState().removeObserver((ValueListener) sessionListener);
            // Busy goes to Ready only on TransactionFinished, when the session has already ended;
            // a move to NotAuthenticatedState instead tells the session with
            // NotAuthenticatedAction.
            if (!(fresh instanceof State.ReadyState)) {
                ((State.BusyState) old).getSession().dispatch((ScanFlow.ScanAction) ScanFlow.ScanAction.NotAuthenticatedAction.INSTANCE);
            }
        }
    }

    /**
     * Leaving Initial starts the user-config subscription on the scheduler.
     */
    private void onCardTransition(QrcTransactionManagerInternal.State old, QrcTransactionManagerInternal.State fresh) {
        if ((old instanceof State.Initial) && !(fresh instanceof State.Initial)) {
            cardState.subscribe(cardListener, scheduler);
        }
        // No reducer returns Initial, so this branch runs only if the state is set to Initial
        // outside dispatch.
        if (!(old instanceof State.Initial) && (fresh instanceof State.Initial)) {
            cardState.addObserver(cardListener);
        }
    }

    /**
     * Both handlers are posted together, the config subscription before the session handling.
     */
    private void onMutation(State  old, State fresh) {
        scheduler.postImmediately( () -> {
            onCardTransition(old, fresh);
            onSessionTransition(old, fresh);
           return Unit.INSTANCE;
        });
    }

    /**
     * NotAuthenticated gives NotAuthenticatedState, which makes onSessionTransition cancel the
     * session; Authenticated swaps the credentials but keeps the session. TransactionFinished
     * returns to Ready with the old credentials, and any other event, including a second
     * ScheduleTransaction, leaves the state unchanged.
     */
    private State reduceBusy(State.BusyState busyState, Event event) {
         QrcTransactionManagerInternal.State ready = busyState;
            QrcTransactionManagerInternal.State busyState2;
            if (event instanceof Event.NotAuthenticated) {
                ready = State.NotAuthenticatedState.INSTANCE;
            } else if (event instanceof Event.Authenticated) {
                QrcTransactionManagerInternal.Credentials credentials = ((Event.Authenticated) event).getCredentials();
                busyState2 = new State.BusyState(credentials, busyState.getSession());
                ready = busyState2;
            } else if (event instanceof Event.TransactionFinished) {
                QrcTransactionManagerInternal.Credentials credentials = busyState.getCredentials();
                ready = new State.ReadyState(credentials);
            }
            return ready;
    }

    /**
     * Any event other than Start, authentication results included, leaves the state unchanged
     * here.
     */
    private State reduceInitial(State.Initial initialState, Event event) {
        State initialState2 = initialState;
        if (event instanceof Event.Start) {
            initialState2 = State.Starting.INSTANCE;
        }
        return initialState2;
    }

    /**
     * Only new credentials leave this state; a ScheduleTransaction arriving here leaves the state
     * unchanged.
     */
    private State reduceNotAuthenticated(State.NotAuthenticatedState notAuthenticatedState, Event event) {
        if (!(event instanceof Event.Authenticated)) {
            return notAuthenticatedState;
        }
        QrcTransactionManagerInternal.Credentials credentials = ((Event.Authenticated) event).getCredentials();
        return new State.ReadyState(credentials);
    }

    /**
     * The only state that starts a transaction: ScheduleTransaction builds a session and moves to
     * BusyState with the current credentials, while authentication events refresh or drop them.
     */
    private State reduceReady(State.ReadyState readyState, Event event) {
        QrcTransactionManagerInternal.State reduceInitial;
        QrcTransactionManagerInternal.Credentials credentials;
        QrcTransactionManagerInternal.State readyState2;
        if (event instanceof Event.NotAuthenticated) {
            reduceInitial = State.NotAuthenticatedState.INSTANCE;
        } else if (event instanceof Event.Authenticated) {
            credentials = ((Event.Authenticated) event).getCredentials();
            readyState2 = new State.ReadyState(credentials);
            reduceInitial = readyState2;
        } else if (event instanceof Event.ScheduleTransaction) {
            credentials = readyState.getCredentials();
            // The session is only built here; onSessionTransition starts it once the new BusyState
            // reaches the change callback.
            ScanFlow session = createSession((Event.ScheduleTransaction) event, readyState.getCredentials());
            readyState2 = new State.BusyState(credentials, session);
            reduceInitial = readyState2;
        } else {
            reduceInitial = readyState;
        }
        return reduceInitial;
    }

    /**
     * Waits for the first authentication result; Start, ScheduleTransaction and
     * TransactionFinished leave the state unchanged.
     */
    private State reduceStarting(State.Starting starting, Event event) {
        State readyState = starting;

        if (event instanceof Event.Authenticated) {
            Credentials credentials = ((Event.Authenticated) event).getCredentials();
            State readyState2 = new State.ReadyState(credentials);
            readyState = readyState2;
        } else if (event instanceof Event.NotAuthenticated) {
            readyState = State.NotAuthenticatedState.INSTANCE;
        }

            return readyState;
    }

    /**
     * Picks the reducer by the current state's type; a State subclass not listed here throws
     * NoWhenBranchMatchedException.
     */
    private State reduceStateMachine(State managerState, Event event) {
        if (managerState instanceof State.Initial) {
            return reduceInitial((State.Initial) managerState, event);
        }
        if (managerState instanceof State.Starting) {
            return reduceStarting((State.Starting) managerState, event);
        }
        if (managerState instanceof State.NotAuthenticatedState) {
            return reduceNotAuthenticated((State.NotAuthenticatedState) managerState, event);
        }
        if (managerState instanceof State.ReadyState) {
            return reduceReady((State.ReadyState) managerState, event);
        }
        if (managerState instanceof State.BusyState) {
            return reduceBusy((State.BusyState) managerState, event);
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Uses name() of the config's currency as the code for Currency.getInstance; a code it rejects
     * raises IllegalArgumentException, which is logged and turned into null, so that config counts
     * as not authenticated.
     */
    private Currency parseCurrency(UserConfig userConfig) {
        Currency instance;
        try {
            instance = Currency.getInstance(userConfig.getUserInfo().getCurrency().name());
        } catch (IllegalArgumentException e) {
            logger.error("Can't get currency from name '" + userConfig.getUserInfo().getCurrency() + "'", e);
            instance = null;
        }
        return instance;
    }

    private ScanFlow createSession(Event.ScheduleTransaction scheduleTransaction, Credentials credentials) {
        // Copies the event's id, order and label together with the currency and name from the
        // credentials into the session's payment info.
        MerchantPaymentInfo paymentInfo = new PaymentInfoImpl(scheduleTransaction.getId(), credentials.getCurrency(), credentials.getName(), scheduleTransaction.getRequest(), scheduleTransaction.getLabel());
        return this.sessionFactory.invoke(paymentInfo);
    }

    @Override
    public void dispatch(final Event event) {
        Scheduler scheduler2 = this.scheduler;

        // The reducer runs inside update on the scheduler, so old is the state current when the
        // post runs, not when dispatch was called.
        scheduler2.postImmediately( () -> {
                getState().update(new Function1<State, State>() {
                    @Override
                    public State invoke(State managerState) {
                        State old = (State) managerState;
                        State state = reduceStateMachine(old, event);
                        // For example, a scheduled order while ready logs "State: Ready -> Busy
                        // Action: ScheduleTransaction".
                        String str = "State: " + old + " -> " + state + " Action: " + event;
                        logger.debug(str);
                        return state;
                    }
                });
             return Unit.INSTANCE;
        } );
    }


    @Override
    public Transaction getTransaction() {
        return this.transactionAdapter;
    }

    @Override
    public MutableState<QrcTransactionManagerInternal.State> getState() {
        // Returned as MutableState, so callers can set the state without going through dispatch
        // and the reducers.
        return this.stateHolder;
    }
}
