/*
 * Turns the payment sessions of a TransactionsManager into a visible or hidden flag and reports
 * each flip through the Boolean callback. attach subscribes to the transactions state, and each
 * update becomes a TransactionsChangedAction; each tracked session's state update becomes a
 * TransactionChangedAction. dispatch runs reduce inside the MutableState's update. mutate, handed
 * to that MutableState through MutateReference, takes an old and a new state, fires the callback
 * and moves session subscriptions to match the new lights list. Lights turn visible on a
 * MirivoTouchV1 present-card state and hide again once no such result id remains.
 */
package app.mirivo;

import app.cardreader.MirivoModel;
import app.payment.PaymentSession;
import app.payment.TransactionResult;
import app.payment.TransactionsManager;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.Unit;
import logging.Logger;
import threads.Scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class MirivoLedLightsManager implements LedLightsManager {

    /**
     * Receives true when the state becomes visible and false when it stops being visible; it is
     * never called for moves between two hidden or two visible states.
     */
    private final kotlin.jvm.functions.Function1<Boolean, Unit> visibilityListener;

    /**
     * Scheduler passed to every subscription this manager makes, both on the transactions state
     * and on each session state.
     */
    private final Scheduler context;

    private final MutableState<LedLightsState> stateMachine;

    public MirivoLedLightsManager(kotlin.jvm.functions.Function1<? super Boolean, Unit> visibilityListener, Scheduler context) {

        this.visibilityListener = (kotlin.jvm.functions.Function1<Boolean, Unit>) visibilityListener;

        this.context = context;

        // Starts in InitialState. mutate reads transactionListener, which is assigned only further
        // down in this constructor.
        this.stateMachine = MutableState.Companion.create(LedLightsState.InitialState.instance, new MutateReference(this));

        this.readerEventListener = new ValueListener() {
            @Override
            public void onChanged(Object o) {
                TransactionsManager.State state = (TransactionsManager.State) o;
                // An empty manager yields two empty lists. From a visible state no id can survive
                // that, so the result is hidden with no tracked sessions.
                if (state instanceof TransactionsManager.State.Empty) {
                     dispatchAction(MirivoLedLightsManager.this, new LedLightsAction.TransactionsChangedAction(kotlin.collections.CollectionsKt.emptyList(), kotlin.collections.CollectionsKt.emptyList()));
                } else if (state instanceof TransactionsManager.State.HasTransaction) {

                    TransactionsManager.State.HasTransaction stateWithTransactions = (TransactionsManager.State.HasTransaction) state;
                    // Active transactions go first, which makes them the sessions tracked as
                    // lights.
                    dispatchAction(MirivoLedLightsManager.this, new LedLightsAction.TransactionsChangedAction(stateWithTransactions.getActiveTransactions(),
                            stateWithTransactions.getCompletedTransactions()));
                }
            }
        };

        this.transactionListener = new ValueListener() {
            @Override
            public void onChanged(Object o) {
                // Fires for any session currently in the lights list, since mutate subscribes this
                // listener to exactly those sessions.
                PaymentSession.State event = (PaymentSession.State) o;
                dispatchAction(MirivoLedLightsManager.this, new LedLightsAction.TransactionChangedAction(event));
            }
        };
    }

    private final ValueListener<TransactionsManager.State> readerEventListener;

    private final ValueListener<PaymentSession.State> transactionListener;

    /**
     * reduce runs inside the update function and each step is logged. For example, the first
     * update with two active and no completed sessions logs "State: Initial -> LedLightsHidden(2):
     * Action: TransactionsChanged(2, 0)".
     */
    private final void dispatch(final LedLightsAction action) {

        this.stateMachine.update(new kotlin.jvm.functions.Function1<LedLightsState, LedLightsState>() {


            @Override
            public LedLightsState invoke(LedLightsState oldState1) {
                LedLightsState oldState = oldState1;

                LedLightsState newState = reduce(oldState, action);

                Logger.Companion.create("MirivoLedLightsManager").debug("State: " + oldState + " -> " + newState + ": Action: " + action);
                return newState;
            }
        });
    }

    /**
     * In the initial state no session is observed yet, because mutate subscribes only to sessions
     * in a state's lights list. A single-session event arriving here is therefore treated as
     * impossible.
     */
    private final LedLightsState.LedLightsHiddenState reduceInitial(LedLightsState.InitialState oldState, LedLightsAction action) {

        if (action instanceof LedLightsAction.TransactionChangedAction) {
            throw new AssertionError("Unexpected in state " + oldState);
        } else if (action instanceof LedLightsAction.TransactionsChangedAction) {

            return new LedLightsState.LedLightsHiddenState(
                    ((LedLightsAction.TransactionsChangedAction) action).getOldTransactions());
        } else {
            // Reached only for an action subclass other than the two handled above.
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * While hidden, a transactions update only swaps the tracked list; visibility changes solely
     * through a session's present-card event.
     */
    private final LedLightsState reduceHidden(LedLightsState.LedLightsHiddenState oldState, LedLightsAction action) {

        if (action instanceof LedLightsAction.TransactionsChangedAction) {

            return new LedLightsState.LedLightsHiddenState(
                    ((LedLightsAction.TransactionsChangedAction) action).getOldTransactions());
        } else if (action instanceof LedLightsAction.TransactionChangedAction) {

            PaymentSession.State paymentState = ((LedLightsAction.TransactionChangedAction) action).getTransaction();

            // Only a present-card state on a MirivoTouchV1 reader shows the lights, keyed by that
            // result's UUID. Anything else returns the same state object, so mutate() changes no
            // subscriptions.
            return (paymentState instanceof PaymentSession.State.PresentCard && ((PaymentSession.State.PresentCard) ((LedLightsAction.TransactionChangedAction) action).getTransaction()).getReaderInfo().getModel() == MirivoModel.MirivoTouchV1) ?
                    new LedLightsState.LedLightsVisibleState(oldState.getLights(), kotlin.collections.CollectionsKt.listOf(((PaymentSession.State.PresentCard) ((LedLightsAction.TransactionChangedAction) action).getTransaction()).getResult().getUuid())) :
                    oldState;
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    private final LedLightsState reduceVisible(LedLightsState.LedLightsVisibleState oldState, LedLightsAction action) {
        if (action instanceof LedLightsAction.TransactionsChangedAction) {
            // keep only the ids that still belong to one of the transactions
            List<UUID> remainingIds = new ArrayList<>();
            // For each kept id, scans the action's first list for a session whose getId() equals
            // it. For example, ids [A, B] against sessions with ids [B, C] leave [B], giving a
            // visible state over the new sessions; no match at all gives hidden.
            for (UUID id : oldState.getIds()) {
                PaymentSession match = null;
                Iterator<PaymentSession> transactions = ((LedLightsAction.TransactionsChangedAction) action)
                        .getOldTransactions().iterator();
                while (transactions.hasNext()) {
                    PaymentSession transaction = transactions.next();
                    // An id survives when kotlin.jvm.internal.Intrinsics.a accepts it against any active transaction's id;
                    // the first hit ends the search.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(transaction.getId(), id)) {
                        match = transaction;
                        break;
                    }
                }
                if (match != null) {
                    remainingIds.add(id);
                }
            }

            if (remainingIds.isEmpty()) {
                return new LedLightsState.LedLightsHiddenState(((LedLightsAction.TransactionsChangedAction) action).getOldTransactions());
            } else {
                return new LedLightsState.LedLightsVisibleState(((LedLightsAction.TransactionsChangedAction)
                        action).getOldTransactions(), remainingIds);
            }
        } else if (action instanceof LedLightsAction.TransactionChangedAction) {

            LedLightsState ledLightsVisibleState;
            PaymentSession.State paymentState = ((LedLightsAction.TransactionChangedAction) action).getTransaction();
            // Appending does not check for duplicates, so the same UUID can appear twice;
            // removeUuid later drops every copy at once.
            if (paymentState instanceof PaymentSession.State.PresentCard) {

                // Another MirivoTouchV1 present-card state combines the current ids with its UUID
                // through kotlin.collections.CollectionsKt.T. Other readers leave the state untouched.
                ledLightsVisibleState = (((LedLightsAction.TransactionChangedAction) action).getTransaction() instanceof PaymentSession.State.PresentCard && ((PaymentSession.State.PresentCard) ((LedLightsAction.TransactionChangedAction) action).getTransaction()).getReaderInfo().getModel() == MirivoModel.MirivoTouchV1) ?
                        new LedLightsState.LedLightsVisibleState(oldState.getLights(), kotlin.collections.CollectionsKt.plus(oldState.getIds(), ((PaymentSession.State.PresentCard) ((LedLightsAction.TransactionChangedAction) action).getTransaction()).getResult().getUuid())) :
                        oldState;
            } else {
                List<UUID> uuidList;
                TransactionResult result;
                // Authorizing, SearchingReaders, Failed and Completed all remove their result's
                // UUID. For example, ids [A, B] and a Failed result A give visible [B]; a later
                // Completed result B then gives hidden.
                if (paymentState instanceof PaymentSession.State.Authorizing) {

                    uuidList = oldState.getIds();

                    result = ((PaymentSession.State.Authorizing) ((LedLightsAction.TransactionChangedAction) action).getTransaction()).getResult();


                    ledLightsVisibleState = removeUuid(uuidList, result.getUuid(), oldState.getLights());


                } else if (paymentState instanceof PaymentSession.State.SearchingReaders) {

                    uuidList = oldState.getIds();
                    result = ((PaymentSession.State.SearchingReaders) (((LedLightsAction.TransactionChangedAction) action).getTransaction())).getResult();


                    ledLightsVisibleState = removeUuid(uuidList, result.getUuid(), oldState.getLights());


                } else if (paymentState instanceof PaymentSession.State.Failed) {


                    uuidList = oldState.getIds();
                    result = ((PaymentSession.State.Failed) (((LedLightsAction.TransactionChangedAction) action).getTransaction())).getResult();

                    ledLightsVisibleState = removeUuid(uuidList, result.getUuid(), oldState.getLights());


                } else if (paymentState instanceof PaymentSession.State.Completed) {

                    uuidList = oldState.getIds();
                    result = ((PaymentSession.State.Completed) (((LedLightsAction.TransactionChangedAction) action).getTransaction())).getResult();


                    ledLightsVisibleState = removeUuid(uuidList, result.getUuid(), oldState.getLights());

                } else {
                    // Any other session state leaves the same object in place, so mutate neither
                    // fires the callback nor changes subscriptions.
                    ledLightsVisibleState = oldState;
                }
            }
            return ledLightsVisibleState;
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Drops every id that kotlin.jvm.internal.Intrinsics.a pairs with removeElement, not just the first. An absent id
     * still yields a new state object with the same ids.
     */
    private final LedLightsState removeUuid(List<UUID> ids, UUID removeElement, List<? extends PaymentSession> lights) {

        // The lights list passes through untouched; only the ids are filtered.
        List<UUID> remainingIds = new ArrayList<>();
        Iterator<UUID> iterator = ids.iterator();

        while (iterator.hasNext()) {
            UUID id = iterator.next();
            if (!kotlin.jvm.internal.Intrinsics.areEqual(id, removeElement)) {
                remainingIds.add(id);
            }
        }

        if (remainingIds.isEmpty()) {
            return new LedLightsState.LedLightsHiddenState(lights);
        } else {
            return new LedLightsState.LedLightsVisibleState(lights, remainingIds);
        }
    }

    @Override
    public final void attach(TransactionsManager transactions) {

        // From here on, every action originates from listeners running on the manager's Scheduler.
        transactions.getState().subscribe(this.readerEventListener, this.context);
    }

    public final void mutate(LedLightsState oldState, LedLightsState newState) {

        boolean wasVisible = oldState instanceof LedLightsState.LedLightsVisibleState;
        // The callback fires only when visibility crosses over. Initial counts as not visible, so
        // Initial to Visible reports true.
        if (!wasVisible && newState instanceof LedLightsState.LedLightsVisibleState) {

            this.visibilityListener.invoke(true);
        }

        if (wasVisible && (!(newState instanceof LedLightsState.LedLightsVisibleState))) {

            this.visibilityListener.invoke(false);
        }

        List<PaymentSession> oldLights;

        // The initial state tracks no sessions, so a first move from it subscribes to every
        // session in the new state.
        if (oldState instanceof LedLightsState.InitialState) {
            oldLights = kotlin.collections.CollectionsKt.emptyList();
        } else if (oldState instanceof LedLightsState.LedLightsHiddenState) {

            LedLightsState.LedLightsHiddenState oldHiddenState = (LedLightsState.LedLightsHiddenState) oldState;
            oldLights = oldHiddenState.getLights();
        } else if (wasVisible) {

            LedLightsState.LedLightsVisibleState oldVisibleState = (LedLightsState.LedLightsVisibleState) oldState;
            oldLights = oldVisibleState.getLights();
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        List<PaymentSession> newLights;

        if (newState instanceof LedLightsState.InitialState) {
            newLights = kotlin.collections.CollectionsKt.emptyList();
        } else if (newState instanceof LedLightsState.LedLightsHiddenState) {

            LedLightsState.LedLightsHiddenState newHiddenState = (LedLightsState.LedLightsHiddenState) newState;
            newLights = newHiddenState.getLights();
        } else if (newState instanceof LedLightsState.LedLightsVisibleState) {
            LedLightsState.LedLightsVisibleState newVisibleState = (LedLightsState.LedLightsVisibleState) newState;
            newLights = newVisibleState.getLights();
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }

        // stop observing transactions that are no longer tracked
        List<PaymentSession> lightsToRemove = new ArrayList<>();
        // Membership uses List.contains, so it relies on PaymentSession equality. For example, old
        // [s1, s2] and new [s2, s3] unsubscribe s1, subscribe s3 and leave s2's subscription
        // alone.
        for (PaymentSession light : oldLights) {
            if (!newLights.contains(light)) {
                lightsToRemove.add(light);
            }
        }

        for (PaymentSession light : lightsToRemove) {
            light.getState().removeObserver(this.transactionListener);
        }

        // start observing newly tracked transactions
        List<PaymentSession> lightsToAdd = new ArrayList<>();
        for (PaymentSession light : newLights) {
            if (!oldLights.contains(light)) {
                lightsToAdd.add(light);
            }
        }

        for (PaymentSession light : lightsToAdd) {
            light.getState().subscribe(this.transactionListener, this.context);
        }
    }

    /**
     * Picks the reducer by the concrete class of the old state; each reducer throws when the
     * action type is unknown.
     */
    public final LedLightsState reduce(LedLightsState oldState, LedLightsAction action) {

        LedLightsState newState;
        if (oldState instanceof LedLightsState.InitialState) {

            newState = reduceInitial((LedLightsState.InitialState) oldState, action);

        } else if (oldState instanceof LedLightsState.LedLightsHiddenState) {

            newState = reduceHidden((LedLightsState.LedLightsHiddenState) oldState, action);

        } else {
            if (!(oldState instanceof LedLightsState.LedLightsVisibleState)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }

            newState = reduceVisible((LedLightsState.LedLightsVisibleState) oldState, action);
        }

        return newState;
    }

    /**
     * Static entry point through which the anonymous listeners reach the private dispatch.
     */
    public static final void dispatchAction(MirivoLedLightsManager $this, LedLightsAction action) {

        $this.dispatch(action);
    }
}
