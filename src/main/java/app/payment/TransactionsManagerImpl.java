/*
 * Keeps the payment sessions in one immutable State that is replaced through a reducer. dispatch
 * runs reduce inside the MutableState update and logs each transition. The state's change
 * callback, mutate, then attaches the session listener to newly active sessions and detaches it
 * from those that left. When a session reports Completed or Failed, the listener dispatches
 * TransactionFinished, which moves it from active into a bounded completed list. New sessions are
 * built by createTransaction, which stamps the terminal id, resolves the accessibility mode and
 * sends an Initialize event.
 */
package app.payment;

import accessibility.ModeResolver;
import app.cardreader.ReaderCallback;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import app.tipping.PaymentController;
import logging.Logger;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import threads.Scheduler;

public final class TransactionsManagerImpl implements TransactionsManager {
    private final List<ReaderCallback> readers;
    private final PaymentController config;
    private final Scheduler scheduler;
    private final Function2<UUID, CardInfo, PaymentSession> transactionFactory;
    private final ModeResolver modeResolver;
    private final Function0<String> terminalIdProvider;
    /**
     * Upper bound on the completed sessions kept; the factory path sets it to one.
     */
    private final int maxCompleted;
    /**
     * Both fields refer to the same object; state exposes only the observable view.
     */
    private final MutableState<State> mutableState;
    private final ObservableState<State> state;
    /**
     * One listener instance is shared by every session, so removeObserver can detach it by
     * identity.
     */
    private final ValueListener<PaymentSession.State> observer;

    @Override
    public void dispatch(final TransactionsManager.Action action) {
        // The log line shows both states via their toString, for example State Empty ->
        // HasTransaction.
        this.mutableState.update(new Function1<State, State>() {
            @Override
            public final State invoke(State state) {
                State nextState = reduce(state, action);
                PaymentServicesKt.getTransactionsManager(Logger.Companion).info("State " + state + " -> " + nextState + ". Action: " + action);
                return nextState;
            }
        });
    }

    public TransactionsManagerImpl(List<? extends ReaderCallback> readers, PaymentController config, Scheduler scheduler, Function2<? super UUID, ? super CardInfo, ? extends PaymentSession> transactionFactory, ModeResolver modeResolver, Function0<String> terminalIdProvider, int maxCompleted) {
        super();

        this.readers = (List<ReaderCallback>) readers;
        this.config = config;
        this.scheduler = scheduler;
        this.transactionFactory = (Function2<UUID, CardInfo, PaymentSession>) transactionFactory;
        this.modeResolver = modeResolver;
        this.terminalIdProvider = terminalIdProvider;
        this.maxCompleted = maxCompleted;
        // mutate receives each old and new pair, keeping listener subscriptions in step with the
        // active list.
        this.mutableState = MutableState.Companion.create(State.Empty.INSTANCE, (State oldState, State newState) -> {
            mutate(oldState, newState);
            return Unit.INSTANCE;
        });
        this.state = this.mutableState;
        this.observer = new ValueListener<PaymentSession.State>() {
            @Override
            public void onChanged(PaymentSession.State t) {
                TransactionsManager.Action action;
                // Both terminal results map to the same action keyed by the result's uuid; other
                // session states are ignored.
                if (t instanceof PaymentSession.State.Completed) {
                    action = new TransactionsManager.Action.TransactionFinished(((PaymentSession.State.Completed) t).getResult().getUuid());
                } else {
                    if (!(t instanceof PaymentSession.State.Failed)) {
                        return;
                    }

                    action = new TransactionsManager.Action.TransactionFinished(((PaymentSession.State.Failed) t).getResult().getUuid());
                }

                // Reenters dispatch from the listener, which is delivered on the scheduler passed
                // to subscribe.
                dispatch(action);
            }
        };
    }

    // Default-argument constructor: bit 0x40 of the mask selects one as the completed-transaction limit.
    public TransactionsManagerImpl(List readers, PaymentController config, Scheduler scheduler, Function2 transactionFactory, ModeResolver modeResolver, Function0 terminalIdProvider, int maxCompleted, int mask, DefaultConstructorMarker marker) {
        this(readers, config, scheduler, transactionFactory, modeResolver, terminalIdProvider, (mask & 64) != 0 ? 1 : maxCompleted);
    }

    // Keeps at most max entries: the oldest ones are dropped before the new one is appended.
    private final List<PaymentSession> appendLimited(List<? extends PaymentSession> completedTransactions, PaymentSession completed, int max) {
        // Example: three completed with max 2 drop max(0, 3 - 2 + 1) = 2, keep one and append,
        // giving two. With max 0 everything is dropped and the new entry still remains, so the
        // list holds one.
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.plus(kotlin.sequences.SequencesKt.drop(kotlin.collections.CollectionsKt.asSequence(completedTransactions), Math.max(0, completedTransactions.size() - max + 1)), completed));
    }

    private final PaymentSession createTransaction(long amount, CardInfo request, long flags) {
        CardInfo updatedRequest = this.withTerminalId(request);
        AccessibilityState mode = this.modeResolver.resolve();

        // Flag bits: bit 0 chooses Cancelled over Pending, and bit 32 (4294967296), bit 2 and bit
        // 3 set the three booleans in that order. Example: flags 5 gives Cancelled, bit 2 true,
        // and bits 3 and 32 false.
        TransactionResult result = TransactionResult.factory.create(UUID.randomUUID(), amount, updatedRequest, (flags & 1L) == 1L ? TransactionOutcome.CancelledOutcome.INSTANCE : TransactionOutcome.PendingOutcome.INSTANCE, (flags & 4294967296L) == 4294967296L, (flags & 4L) == 4L, (flags & 8L) == 8L, mode);
        // The session id is the result's fresh random UUID, which later lets TransactionFinished
        // find it.
        PaymentSession transaction = this.transactionFactory.invoke(result.getUuid(), updatedRequest);
        PaymentSession.Event event = new PaymentSession.Event.Initialize(result);

        // Initialize is sent before the session enters any state list, so its listener is attached
        // later by mutate.
        transaction.dispatch(event);
        return transaction;
    }

    public final CardInfo withTerminalId(CardInfo request) {
        // The provider is called for every transaction, so each request gets the current value.
        return request.withTerminalId(this.terminalIdProvider.invoke());
    }

    /**
     * Sessions are matched by getId, not identity, so a session present in both lists keeps its
     * single subscription. A state of any other subclass throws NoWhenBranchMatchedException.
     */
    public final void mutate(State oldState, State newState) {
        List<PaymentSession> oldActive;
        if (oldState instanceof State.Empty) {
            oldActive = kotlin.collections.CollectionsKt.emptyList();
        } else {
            if (!(oldState instanceof State.HasTransaction)) {
                throw new NoWhenBranchMatchedException();
            }

            oldActive = ((State.HasTransaction) oldState).getActiveTransactions();
        }

        List<PaymentSession> newActive;
        if (newState instanceof State.Empty) {
            newActive = kotlin.collections.CollectionsKt.emptyList();
        } else {
            if (!(newState instanceof State.HasTransaction)) {
                throw new NoWhenBranchMatchedException();
            }

            newActive = ((State.HasTransaction) newState).getActiveTransactions();
        }

        // The predicates test whether a transaction's id also appears in the other list.
        Iterator<PaymentSession> oldIterator = kotlin.sequences.SequencesKt.filterNot(kotlin.collections.CollectionsKt.asSequence(oldActive), (PaymentSession transaction) -> {
            for (PaymentSession other : newActive) {
                if (Intrinsics.areEqual(transaction.getId(), other.getId())) {
                    return true;
                }
            }
            return false;
        }).iterator();

        // Sessions no longer active stop forwarding terminal states to this manager.
        while (oldIterator.hasNext()) {
            PaymentSession transaction = oldIterator.next();
            transaction.getState().removeObserver(this.observer);
        }

        Iterator<PaymentSession> newIterator = kotlin.sequences.SequencesKt.filterNot(kotlin.collections.CollectionsKt.asSequence(newActive), (PaymentSession transaction) -> {
            for (PaymentSession other : oldActive) {
                if (Intrinsics.areEqual(transaction.getId(), other.getId())) {
                    return true;
                }
            }
            return false;
        }).iterator();

        // Only newly active sessions subscribe, so sessions already in the old list are not
        // subscribed a second time.
        while (newIterator.hasNext()) {
            PaymentSession transaction = newIterator.next();
            transaction.getState().subscribe(this.observer, this.scheduler);
        }


    }

    /**
     * Empty accepts only ScheduleTransaction. HasTransaction accepts both actions and always
     * yields HasTransaction, so the state never returns to Empty.
     */
    public final State reduce(State state, TransactionsManager.Action action) {
        State nextState;
        if (state instanceof State.Empty) {
            nextState = this.startTransaction((State.Empty) state, action);
        } else {
            if (!(state instanceof State.HasTransaction)) {
                throw new NoWhenBranchMatchedException();
            }

            nextState = this.handleTransactionAction((State.HasTransaction) state, action);
        }

        return nextState;
    }

    /**
     * Builds the first session, and its completed list starts empty.
     */
    private final State.HasTransaction startTransaction(State.Empty state, TransactionsManager.Action action) {
        if (action instanceof TransactionsManager.Action.ScheduleTransaction) {
            TransactionsManager.Action.ScheduleTransaction schedule = (TransactionsManager.Action.ScheduleTransaction) action;
            PaymentSession transaction = this.createTransaction(schedule.getAmount(), schedule.getRequest(), schedule.getFlags());
            return new State.HasTransaction(kotlin.collections.CollectionsKt.listOf(transaction), kotlin.collections.CollectionsKt.emptyList());
        } else {
            throw new TransactionsManagerImpl.InvalidActionError(state, action);
        }
    }

    private final State.HasTransaction handleTransactionAction(State.HasTransaction state, TransactionsManager.Action action) {
        if (action instanceof TransactionsManager.Action.ScheduleTransaction) {
            TransactionsManager.Action.ScheduleTransaction schedule = (TransactionsManager.Action.ScheduleTransaction) action;
            // The new session goes to the end of the active list; the completed list is kept as
            // is.
            return new State.HasTransaction(kotlin.collections.CollectionsKt.plus(state.getActiveTransactions(), this.createTransaction(schedule.getAmount(), schedule.getRequest(), schedule.getFlags())), state.getCompletedTransactions());
        } else if (action instanceof TransactionsManager.Action.TransactionFinished) {
            PaymentSession finishedTransaction = null;
            // Only the first session with a matching id is taken; if none matches, the same state
            // object is returned.
            for (PaymentSession transaction : state.getActiveTransactions()) {
                if (Intrinsics.areEqual(transaction.getId(), ((TransactionsManager.Action.TransactionFinished) action).getTransactionId())) {
                    finishedTransaction = transaction;
                    break;
                }
            }

            State.HasTransaction nextState = state;
            if (finishedTransaction != null) {
                // Detached here as well, before mutate sees it leave the active list.
                finishedTransaction.getState().removeObserver(this.observer);
                // minus removes that session from the active list, and appendLimited trims the
                // completed list to maxCompleted.
                nextState = new State.HasTransaction(kotlin.collections.CollectionsKt.minus(state.getActiveTransactions(), finishedTransaction), this.appendLimited(state.getCompletedTransactions(), finishedTransaction, this.maxCompleted));
            }

            return nextState;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }


    @Override
    public List<ReaderCallback> getReaders() {
        return this.readers;
    }

    @Override
    public PaymentController getConfig() {
        return this.config;
    }

    @Override
    public ObservableState<State> getState() {
        return this.state;
    }

    public static final class InvalidActionError extends AssertionError {

        public InvalidActionError(State state, TransactionsManager.Action action) {
            // Uses the state's simple class name, so the message reads like Invalid action
            // TransactionFinished in state Empty.
            super("Invalid action " + action + " in state " + state.getClass().getSimpleName());
        }
    }
}
