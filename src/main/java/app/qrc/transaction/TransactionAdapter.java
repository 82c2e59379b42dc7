/*
 * Bridges the internal manager to the Transaction interface in both directions. At construction it
 * subscribes to the manager's state on the given scheduler and, on each change, replaces its own
 * state with the mapped value. handle goes the other way, turning a ScheduleAction into a
 * ScheduleTransaction event for the manager. The adapter holds no other data, so its state is only
 * as current as the last notification it received.
 */
package app.qrc.transaction;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.state2.MutableState;
import app.state2.ValueListener;
import threads.Scheduler;

public final class TransactionAdapter implements Transaction {

    private final QrcTransactionManagerInternal manager;
    private final MutableState<Transaction.State> state;
    private final ValueListener<QrcTransactionManagerInternal.State> managerListener;

    // Constructor used for Kotlin default arguments; bit 4 of the mask selects the default state factory.
    public TransactionAdapter(QrcTransactionManagerInternal manager, Scheduler scheduler, Function1 stateFactory, int mask,
        DefaultConstructorMarker defaultConstructorMarker) {   this(manager, scheduler, (mask & 4) != 0 ? new Function1() {
        @Override
        public Object invoke(Object obj) {
            return invoke((Function2<? super Transaction.State, ? super Transaction.State, Unit>) obj);
        }


        // The default factory ignores the change callback it is given and builds a holder that
        // starts at NotReady.
        public final MutableState<Transaction.State> invoke(Function2<? super Transaction.State, ? super Transaction.State, Unit> function2) {
            return MutableState.Companion.create$default(MutableState.Companion, Transaction.State.NotReady.INSTANCE, null, 2, null);
        }
    } : stateFactory);
    }


    public TransactionAdapter(QrcTransactionManagerInternal transactionManager, Scheduler scheduler, Function1<? super Function2<? super State, ? super State, Unit>, ? extends MutableState<State>> mutableStateFactory) {
        this.manager = transactionManager;
        // The factory is invoked with null, so the adapter's own state carries no change callback.
        this.state = mutableStateFactory.invoke(null);
        this.managerListener = new ValueListener<QrcTransactionManagerInternal.State>() {
            @Override
            public void onChanged(QrcTransactionManagerInternal.State managerState) {
                QrcTransactionManagerInternal.State state = (QrcTransactionManagerInternal.State) managerState;
                // The update function ignores the current value: the new state depends only on the
                // manager state just received.
                TransactionAdapter.this.getState().update(new Function1<Transaction.State, Transaction.State>() {
                    @Override
                    public Transaction.State invoke(Transaction.State current) {
                        return TransactionAdapter.toAdapterState(TransactionAdapter.this, state);
                    }
                });
            }

        };
        // Subscribing comes last, after state and managerListener are assigned, so any
        // notification finds both fields ready.
        transactionManager.getState().subscribe(this.managerListener, scheduler);
    }

    /**
     * Static entry through which the anonymous listener reaches the private mapping.
     */
    public static final Transaction.State toAdapterState(TransactionAdapter transactionAdapter, QrcTransactionManagerInternal.State managerState) {
        return transactionAdapter.mapManagerState(managerState);
    }

    /**
     * Maps each manager state to the public one, e.g. Starting gives NotReady and ReadyState gives
     * Ready; a State subclass not listed here throws NoWhenBranchMatchedException.
     */
    private Transaction.State mapManagerState(QrcTransactionManagerInternal.State managerState) {
        Transaction.State state;
        if (managerState instanceof QrcTransactionManagerInternal.State.Initial) {
            state = Transaction.State.NotReady.INSTANCE;
        } else if (managerState instanceof QrcTransactionManagerInternal.State.Starting) {
            state = Transaction.State.NotReady.INSTANCE;
        } else if (managerState instanceof QrcTransactionManagerInternal.State.ReadyState) {
            state = Transaction.State.Ready.INSTANCE;
        } else if (managerState instanceof QrcTransactionManagerInternal.State.BusyState) {
            // Busy wraps the session's payment request, whose info id then appears in the Busy
            // description.
            state = new Transaction.State.Busy(((QrcTransactionManagerInternal.State.BusyState) managerState).getSession().getPaymentRequest());
        } else if (managerState instanceof QrcTransactionManagerInternal.State.NotAuthenticatedState) {
            state = Transaction.State.NotReady.INSTANCE;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return state;
    }


    @Override
    public void handle(Transaction.Action action) {
       // ScheduleAction is the only Action subtype defined, so any other action throws here.
       if (!(action instanceof Transaction.Action.ScheduleAction)) {
            throw new NoWhenBranchMatchedException();
        }
        Transaction.Action.ScheduleAction scheduleAction = (Transaction.Action.ScheduleAction) action;
        // The fields are copied one to one; the manager acts on the event only while it is in
        // ReadyState and otherwise leaves its state unchanged.
        this.manager.dispatch(new QrcTransactionManagerInternal.Event.ScheduleTransaction(scheduleAction.getId2(), scheduleAction.getRequest(), scheduleAction.getLabel()));
    }


    @Override
    public MutableState<Transaction.State> getState() {
        return this.state;
    }
}
