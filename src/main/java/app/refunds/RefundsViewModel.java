/*
 * Runs one refund request through its steps as a state machine. Actions go through dispatch to
 * reduce, which picks a handler by action type and returns the next State. The state holder is
 * given mutate, through StateMutator, to run with the old and new state. mutate attaches the
 * manager listener while a refund is being looked up or scheduled and the payment listener while a
 * refund payment is tracked. It also asks the manager to schedule a refund on entering
 * SchedulingRefund. The two listeners turn manager results and payment state changes back into
 * actions, which closes the loop.
 */
package app.refunds;

import android.app.Activity;

import app.login.SdkFacade;
import app.state2.MutableState;
import app.state2.ValueListener;

import kotlin.collections.CollectionsKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import logging.Logger;

import payment.transaction.Payment;
import payment.transaction.Refund;
import payment.transaction.RefundItem;
import payment.transaction.RefundManager;
import payment.transaction.RefundRequest;

import ui.mvi.IntentProcessor;

import java.util.Iterator;
import java.util.List;

final public class RefundsViewModel implements IntentProcessor<RefundsViewModel.State, RefundsViewModel.Action> {
    /**
     * stateStore and states are set to the same MutableState in the constructor; dispatch updates
     * through stateStore and getState returns states.
     */
    private final MutableState<State> stateStore;
    private final MutableState<State> states;
    /**
     * Turns refund-manager results into load actions; registered only while managerOf returns
     * non-null (see mutate).
     */
    private final ValueListener<RefundManager.RefundResult> managerObserver;
    /**
     * Turns state changes of the tracked refund payment into load actions; registered only while
     * transactionOf returns non-null.
     */
    private final ValueListener<Payment.State> paymentObserver;
    /**
     * Receives ScheduleRefundAction and supplies the results seen by managerObserver; set once in
     * the constructor.
     */
    private final RefundManager manager;

    public RefundsViewModel() {
        // Passes bit 1 in the mask, so the three-argument constructor swaps the null manager for
        // the event bus from SdkFacade.
        this(null, 1, null);
    }

    public RefundsViewModel(RefundManager manager) {
        this.manager = manager;
        this.managerObserver = new ValueListener<RefundManager.RefundResult>() {
            @Override
            public void onChanged(RefundManager.RefundResult refundResult) {
                // An empty result leads to scheduling a refund, but only while the state is still
                // ConnectingToRefundsManager (see onEmptyRefunds).
                if (refundResult instanceof RefundManager.RefundResult.EmptyResult) {
                    dispatch(Action.RefundsLoaded.EmptyRefunds.INSTANCE);
                    return;
                }
                if (refundResult instanceof RefundManager.RefundResult.HasRefundsResult) {
                    RefundManager.RefundResult.HasRefundsResult hasRefundsResult = (RefundManager.RefundResult.HasRefundsResult) refundResult;
                    // The result's payment is appended after its refund list, so onRefundsLoaded
                    // checks the listed refunds first and this payment last; the list passed on
                    // always has at least one element.
                    dispatch(new Action.RefundsLoaded.HasRefunds(CollectionsKt.plus(hasRefundsResult.getRefunds(), hasRefundsResult.getPayment())));
                }
            }
        };
        this.paymentObserver = new ValueListener<Payment.State>() {
            @Override
            public void onChanged(Payment.State transactionState) {
                // Verifying and Refunding both become a Refunding action; any Payment.State not
                // tested here dispatches nothing.
                if (transactionState instanceof Payment.State.WaitingConfirmation) {
                    dispatch(new Action.RefundsLoaded.AwaitingConfirmation(((Payment.State.WaitingConfirmation) transactionState).getTransaction()));
                } else if (transactionState instanceof Payment.State.Verifying) {
                    dispatch(new Action.RefundsLoaded.Refunding(((Payment.State.Verifying) transactionState).getTransaction()));
                } else if (transactionState instanceof Payment.State.Refunding) {
                    dispatch(new Action.RefundsLoaded.Refunding(((Payment.State.Refunding) transactionState).getTransaction()));
                } else if (transactionState instanceof Payment.State.Failed) {
                    Payment.State.Failed failed = (Payment.State.Failed) transactionState;
                    dispatch(new Action.RefundsLoaded.Failed(failed.getTransaction(), failed.getRefund()));
                } else if (transactionState instanceof Payment.State.Completed) {
                    Payment.State.Completed completed = (Payment.State.Completed) transactionState;
                    dispatch(new Action.RefundsLoaded.Completed(completed.getTransaction(), completed.getResult()));
                }
            }
        };
        // The state starts at Initial, and StateMutator gives the state holder this view model's
        // mutate method as its mutator.
        this.states = this.stateStore = MutableState.Companion.create(State.Initial.INSTANCE, new StateMutator(this));
    }

    public RefundsViewModel(RefundManager manager, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Default-argument bridge: when bit 1 of the mask is set the manager argument is replaced
        // by the event bus from SdkFacade, otherwise the given manager is kept.
        this((i & 1) != 0 ? SdkFacade.Companion.getEventBus() : manager);
    }

    /**
     * Returns the refund payment held by ConnectingToRefund, AwaitingConfirmationState or
     * RefundingState, and null for every other state; mutate compares the old and new results to
     * decide when to add or remove paymentObserver.
     */
    private final Payment transactionOf(State state) {
        if (state instanceof State.Pending.ConnectingToRefund) {
            return ((State.Pending.ConnectingToRefund) state).getRefund();
        }
        if (state instanceof State.AwaitingConfirmationState) {
            return ((State.AwaitingConfirmationState) state).getRefund();
        }
        return state instanceof State.RefundingState ? ((State.RefundingState) state).getRefund() : (Payment) null;
    }

    /**
     * Non-null only in ConnectingToRefundsManager and SchedulingRefund, the states that wait on
     * manager results, so moving between those two leaves managerObserver registered without
     * adding it again.
     */
    private final RefundManager managerOf(State state) {
        if ((state instanceof State.Pending.ConnectingToRefundsManager) || (state instanceof State.Pending.SchedulingRefund)) {
            return this.manager;
        }
        return null;
    }

    /**
     * Only while awaiting confirmation is a Cancel event sent to the refund payment; the state is
     * returned unchanged in every case, so any new state has to come from a later action such as
     * one from paymentObserver.
     */
    private final State onCancel(State state, Action.Cancel cancel) {
        if (state instanceof State.AwaitingConfirmationState) {
            ((State.AwaitingConfirmationState) state).getRefund().send(Payment.Event.Cancel.INSTANCE);
        }
        return state;
    }

    /**
     * Same pattern as onCancel: the action's activity and amount go into a Confirm event for the
     * refund payment, and the state itself is not changed here.
     */
    private final State onConfirm(State state, Action.Confirm confirm) {
        if (state instanceof State.AwaitingConfirmationState) {
            ((State.AwaitingConfirmationState) state).getRefund().send(new Payment.Event.Confirm(confirm.getActivity(), confirm.getAmount()));
        }
        return state;
    }

    /**
     * From any Pending state the request comes from the action; from RefundingState or
     * AwaitingConfirmationState the state's own request is kept. Initial, CompletedState and
     * FailedState are returned unchanged, so a late Completed cannot reopen a finished refund.
     */
    private final State onCompleted(State state, Action.RefundsLoaded.Completed completed) {
        if (state instanceof State.Pending) {
            return new State.CompletedState(completed.getPayment(), completed.getResult());
        }
        if (state instanceof State.RefundingState) {
            return new State.CompletedState(((State.RefundingState) state).getPayment(), completed.getResult());
        }
        return state instanceof State.AwaitingConfirmationState ? new State.CompletedState(((State.AwaitingConfirmationState) state).getPayment(), completed.getResult()) : state;
    }

    /**
     * Unlike onCompleted, the request always comes from the action. FailedState holds no refund
     * payment, so mutate removes paymentObserver after this transition.
     */
    private final State onFailed(State state, Action.RefundsLoaded.Failed failed) {
        if (state instanceof State.Pending) {
            return new State.FailedState(failed.getPayment(), failed.getError());
        }
        if (state instanceof State.RefundingState) {
            return new State.FailedState(failed.getPayment(), failed.getError());
        }
        return state instanceof State.AwaitingConfirmationState ? new State.FailedState(failed.getPayment(), failed.getError()) : state;
    }

    /**
     * Only ConnectingToRefundsManager reacts: it moves to SchedulingRefund with the same request,
     * and mutate then sends ScheduleRefundAction. In SchedulingRefund the action is ignored, so no
     * second schedule request follows.
     */
    private final State onEmptyRefunds(State state, Action.RefundsLoaded.EmptyRefunds emptyRefunds) {
        return state instanceof State.Pending.ConnectingToRefundsManager ? new State.Pending.SchedulingRefund(((State.Pending.ConnectingToRefundsManager) state).getPayment()) : state;
    }

    /**
     * Looks for the first loaded payment whose id equals the request's id, using null-safe
     * equality. Example: request id 7 and ids [3, 7, 7] pick the first id-7 entry and move to
     * ConnectingToRefund with it. With no match, SchedulingRefund stays as it is while
     * ConnectingToRefundsManager moves to SchedulingRefund.
     */
    private final State onRefundsLoaded(State state, Action.RefundsLoaded.HasRefunds hasRefunds) {
        // Holds the match; only one of the two branches below runs per call, so it never carries a
        // value between them.
        Object obj = null;
        if (state instanceof State.Pending.SchedulingRefund) {
            Iterator<Payment> iterator = hasRefunds.getRefunds().iterator();
            while (iterator.hasNext()) {
                Payment next = iterator.next();
                if (Intrinsics.areEqual(next.getId(), ((State.Pending.SchedulingRefund) state).getPayment().getId())) {
                    obj = next;
                    break;
                }
            }
            Payment payment = (Payment) obj;
            if (payment != null) {
                return new State.Pending.ConnectingToRefund(((State.Pending.SchedulingRefund) state).getPayment(), payment);
            }
            // No match: keep the same state until a later HasRefunds lists one.
            return (State.Pending) state;
        }
        if (state instanceof State.Pending.ConnectingToRefundsManager) {
            Iterator<Payment> iterator = hasRefunds.getRefunds().iterator();
            while (iterator.hasNext()) {
                Payment next = iterator.next();
                if (Intrinsics.areEqual(next.getId(), ((State.Pending.ConnectingToRefundsManager) state).getPayment().getId())) {
                    obj = next;
                    break;
                }
            }
            Payment payment = (Payment) obj;
            if (payment != null) {
                return new State.Pending.ConnectingToRefund(((State.Pending.ConnectingToRefundsManager) state).getPayment(), payment);
            }
            // No match before any schedule request: SchedulingRefund makes mutate send
            // ScheduleRefundAction to the manager.
            return new State.Pending.SchedulingRefund(((State.Pending.ConnectingToRefundsManager) state).getPayment());
        }
        return state;
    }

    /**
     * Each accepted branch keeps the refund payment from the current state and only takes the
     * request from the action, so transactionOf stays non-null and mutate neither adds nor removes
     * paymentObserver. SchedulingRefund, ConnectingToRefundsManager, Initial and the finished
     * states ignore it.
     */
    private final State onRefunding(State state, Action.RefundsLoaded.Refunding refunding) {
        if (state instanceof State.Pending.ConnectingToRefund) {
            return new State.RefundingState(refunding.getPayment(), ((State.Pending.ConnectingToRefund) state).getRefund());
        }
        if (state instanceof State.RefundingState) {
            return new State.RefundingState(refunding.getPayment(), ((State.RefundingState) state).getRefund());
        }
        return state instanceof State.AwaitingConfirmationState ? new State.RefundingState(refunding.getPayment(), ((State.AwaitingConfirmationState) state).getRefund()) : state;
    }

    /**
     * Mirror of onRefunding: the refund payment is carried over and only the request changes, so
     * the state can move back and forth between RefundingState and AwaitingConfirmationState as
     * payment updates arrive.
     */
    private final State onAwaitingConfirmation(State state, Action.RefundsLoaded.AwaitingConfirmation awaitingConfirmation) {
        if (state instanceof State.Pending.ConnectingToRefund) {
            return new State.AwaitingConfirmationState(awaitingConfirmation.getPayment(), ((State.Pending.ConnectingToRefund) state).getRefund());
        }
        if (state instanceof State.RefundingState) {
            return new State.AwaitingConfirmationState(awaitingConfirmation.getPayment(), ((State.RefundingState) state).getRefund());
        }
        return state instanceof State.AwaitingConfirmationState ? new State.AwaitingConfirmationState(awaitingConfirmation.getPayment(), ((State.AwaitingConfirmationState) state).getRefund()) : state;
    }

    /**
     * Start is accepted only from Initial; in any other state it is ignored. Entering
     * ConnectingToRefundsManager makes managerOf non-null, so mutate registers managerObserver.
     */
    private final State onStart(State state, Action.Start start) {
        return state instanceof State.Initial ? new State.Pending.ConnectingToRefundsManager(start.getPayment()) : state;
    }

    /**
     * Resets from any state. Initial holds no refund payment and no manager, so mutate then
     * removes whichever listener the old state had.
     */
    private final State onStop(State state, Action.Stop stop) {
        return State.Initial.INSTANCE;
    }

    public MutableState<State> getState() {
        return this.states;
    }

    /**
     * Hands reduce, wrapped as a one-argument function, to stateStore.update, which supplies the
     * state to reduce. The log uses the short toString names, for example Initial ->
     * ConnectingToRefundsManager for a Start action.
     */
    public void dispatch(Action action) {
        // Reduces the current state with the action and logs the transition
        final class Reducer extends Lambda<State> implements Function1<State, State> {
            public Reducer() {
                // The argument to super is the function's arity, here one argument.
                super(1);
            }

            @Override
            public final State invoke(State state) {
                State newState = reduce(state, action);
                Action dispatched = action;
                RefundsLogger.getLogger(Logger.Companion).debug("State: " + state + " -> " + newState + ". Action: " + dispatched);
                return newState;
            }
        }
        this.stateStore.update(new Reducer());
    }

    /**
     * Called through StateMutator with the state before and after a change. A listener is added
     * only when moving from a state without its transaction or manager to one with it, and removed
     * only on the reverse move. Example: ConnectingToRefundsManager to ConnectingToRefund adds
     * paymentObserver and removes managerObserver in the same call.
     */
    public final void mutate(State oldState, State newState) {
        Payment oldTransaction = transactionOf(oldState);
        Payment newTransaction = transactionOf(newState);
        if (oldTransaction == null && newTransaction != null) {
            newTransaction.getState().addObserver(this.paymentObserver);
        }
        if (oldTransaction != null && newTransaction == null) {
            oldTransaction.getState().removeObserver(this.paymentObserver);
        }
        RefundManager oldManager = managerOf(oldState);
        RefundManager newManager = managerOf(newState);
        if (oldManager == null && newManager != null) {
            newManager.getState().addObserver(this.managerObserver);
        }
        if (oldManager != null && newManager == null) {
            oldManager.getState().removeObserver(this.managerObserver);
        }
        // Fires only on entering SchedulingRefund, not while staying in it, so each entry sends
        // one schedule request; it runs after the listener steps above.
        if (!(oldState instanceof State.Pending.SchedulingRefund) && (newState instanceof State.Pending.SchedulingRefund)) {
            this.manager.dispatch(new RefundManager.RefundAction.ScheduleRefundAction(((State.Pending.SchedulingRefund) newState).getPayment()));
        }
    }

    /**
     * Picks the handler by the action's runtime type. Every concrete Action defined below has a
     * branch, so the exception is reached only for some other Action subclass. Apart from the
     * events sent by onCancel and onConfirm, handlers only compute the next state; listener
     * changes and scheduling happen in mutate.
     */
    public final State reduce(State state, Action action) {
        if (action instanceof Action.Start) {
            return onStart(state, (Action.Start) action);
        }
        if (action instanceof Action.Stop) {
            return onStop(state, (Action.Stop) action);
        }
        if (action instanceof Action.Cancel) {
            return onCancel(state, (Action.Cancel) action);
        }
        if (action instanceof Action.Confirm) {
            return onConfirm(state, (Action.Confirm) action);
        }
        if (action instanceof Action.RefundsLoaded.Completed) {
            return onCompleted(state, (Action.RefundsLoaded.Completed) action);
        }
        if (action instanceof Action.RefundsLoaded.Failed) {
            return onFailed(state, (Action.RefundsLoaded.Failed) action);
        }
        if (action instanceof Action.RefundsLoaded.EmptyRefunds) {
            return onEmptyRefunds(state, (Action.RefundsLoaded.EmptyRefunds) action);
        }
        if (action instanceof Action.RefundsLoaded.HasRefunds) {
            return onRefundsLoaded(state, (Action.RefundsLoaded.HasRefunds) action);
        }
        if (action instanceof Action.RefundsLoaded.AwaitingConfirmation) {
            return onAwaitingConfirmation(state, (Action.RefundsLoaded.AwaitingConfirmation) action);
        }
        if (action instanceof Action.RefundsLoaded.Refunding) {
            return onRefunding(state, (Action.RefundsLoaded.Refunding) action);
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Inputs to reduce. The RefundsLoaded kinds are what the two listeners dispatch; Start, Stop,
     * Cancel and Confirm are not dispatched inside this class. Each toString returns a short name
     * used in the dispatch log.
     */
    public static abstract class Action {

        private Action() {
        }

        /**
         * Public constructor that ignores its marker and calls the private one; the nested
         * subclasses pass null to it.
         */
        public Action(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public static abstract class RefundsLoaded extends Action {

            public static final class AwaitingConfirmation extends RefundsLoaded {

                private final RefundRequest payment;

                public AwaitingConfirmation(RefundRequest payment) {
                    super((DefaultConstructorMarker) null);
                    this.payment = payment;
                }

                public final RefundRequest getPayment() {
                    return this.payment;
                }

                /**
                 * Same text as AwaitingConfirmationState.toString, so the log shows one name for
                 * both the action and the state.
                 */
                public String toString() {
                    return "WaitingConfirmation";
                }
            }


            /**
             * Built from Payment.State.Completed. onCompleted always uses the result, but uses
             * this request only when the current state is Pending.
             */
            public static final class Completed extends RefundsLoaded {

                private final RefundRequest payment;
                private final RefundItem result;

                public Completed(RefundRequest payment, RefundItem result) {
                    super((DefaultConstructorMarker) null);
                    this.payment = payment;
                    this.result = result;
                }

                public final RefundItem getResult() {
                    return this.result;
                }

                public final RefundRequest getPayment() {
                    return this.payment;
                }

                public String toString() {
                    return "Completed";
                }
            }


            public static final class Refunding extends RefundsLoaded {

                private final RefundRequest payment;

                public Refunding(RefundRequest payment) {
                    super((DefaultConstructorMarker) null);
                    this.payment = payment;
                }

                public final RefundRequest getPayment() {
                    return this.payment;
                }

                public String toString() {
                    return "Refunding";
                }
            }


            /**
             * In practice the manager's refunds with the result's payment appended, as built in
             * managerObserver; onRefundsLoaded searches it by id.
             */
            public static final class HasRefunds extends RefundsLoaded {

                private final List<Payment> refunds;

                public HasRefunds(List<? extends Payment> refunds) {
                    super((DefaultConstructorMarker) null);
                    this.refunds = (List<Payment>) refunds;
                }

                public final List<Payment> getRefunds() {
                    return this.refunds;
                }

                public String toString() {
                    return "HasRefunds";
                }
            }


            /**
             * error is the refund value from Payment.State.Failed and becomes FailedState's error.
             */
            public static final class Failed extends RefundsLoaded {

                private final RefundRequest payment;
                private final Refund error;

                public Failed(RefundRequest payment, Refund error) {
                    super((DefaultConstructorMarker) null);
                    this.payment = payment;
                    this.error = error;
                }

                public final Refund getError() {
                    return this.error;
                }

                public final RefundRequest getPayment() {
                    return this.payment;
                }

                public String toString() {
                    return "Failed";
                }
            }


            public static final class EmptyRefunds extends RefundsLoaded {

                /**
                 * Singleton, since the action carries no data.
                 */
                public static final EmptyRefunds INSTANCE = new EmptyRefunds();

                private EmptyRefunds() {
                    super((DefaultConstructorMarker) null);
                }

                public String toString() {
                    return "EmptyRefunds";
                }
            }


            private RefundsLoaded() {
                super((DefaultConstructorMarker) null);
            }

            public RefundsLoaded(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }


        public static final class Confirm extends Action {

            private final Activity activity;
            /**
             * Boxed Integer, so a null amount is accepted and forwarded as is in the Confirm
             * event.
             */
            private final Integer amount;

            public Confirm(Activity activity, Integer amount) {
                super((DefaultConstructorMarker) null);
                this.activity = activity;
                this.amount = amount;
            }

            public final Activity getActivity() {
                return this.activity;
            }

            public final Integer getAmount() {
                return this.amount;
            }

            public String toString() {
                return "Confirm";
            }
        }


        public static final class Cancel extends Action {

            public static final Cancel INSTANCE = new Cancel();

            private Cancel() {
                super((DefaultConstructorMarker) null);
            }

            public String toString() {
                return "Cancel";
            }
        }


        public static final class Stop extends Action {

            /**
             * Singleton; reduce maps it to Initial from any state.
             */
            public static final Stop INSTANCE = new Stop();

            private Stop() {
                super((DefaultConstructorMarker) null);
            }

            public String toString() {
                return "Stop";
            }
        }


        public static final class Start extends Action {

            private final RefundRequest payment;

            public Start(RefundRequest payment) {
                super((DefaultConstructorMarker) null);
                this.payment = payment;
            }

            public final RefundRequest getPayment() {
                return this.payment;
            }

            /**
             * Includes the request id, so each Start in the log names its request, as Start[id].
             */
            public String toString() {
                return "Start[" + this.payment.getId() + "]";
            }
        }

    }

    /**
     * States of the refund flow. Only ConnectingToRefund, AwaitingConfirmationState and
     * RefundingState hold a refund payment, and only ConnectingToRefundsManager and
     * SchedulingRefund keep the manager in use; mutate relies on this grouping.
     */
    public static abstract class State {

        private State() {
        }

        public State(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Reached from Pending, RefundingState or AwaitingConfirmationState; every action except
         * Stop leaves it unchanged.
         */
        public static final class FailedState extends State {

            private final RefundRequest payment;
            private final Refund error;

            public FailedState(RefundRequest payment, Refund error) {
                super((DefaultConstructorMarker) null);
                this.payment = payment;
                this.error = error;
            }

            public final Refund getError() {
                return this.error;
            }

            public String toString() {
                return "Failed";
            }
        }


        /**
         * As with FailedState, only Stop moves out of it.
         */
        public static final class CompletedState extends State {

            private final RefundRequest payment;
            private final RefundItem result;

            public CompletedState(RefundRequest payment, RefundItem result) {
                super((DefaultConstructorMarker) null);
                this.payment = payment;
                this.result = result;
            }

            public final RefundItem getResult() {
                return this.result;
            }

            public String toString() {
                return "Completed";
            }
        }


        /**
         * transaction is the observed refund payment, read through getRefund; payment is the
         * request from the latest Refunding action.
         */
        public static final class RefundingState extends State {

            private final RefundRequest payment;
            private final Payment transaction;

            public RefundingState(RefundRequest payment, Payment transaction) {
                super((DefaultConstructorMarker) null);
                this.payment = payment;
                this.transaction = transaction;
            }

            public final Payment getRefund() {
                return this.transaction;
            }

            public final RefundRequest getPayment() {
                return this.payment;
            }

            public String toString() {
                return "Refunding";
            }
        }


        /**
         * The only state in which Cancel and Confirm send events to the refund payment.
         */
        public static final class AwaitingConfirmationState extends State {

            private final RefundRequest payment;
            private final Payment transaction;

            public AwaitingConfirmationState(RefundRequest payment, Payment transaction) {
                super((DefaultConstructorMarker) null);
                this.payment = payment;
                this.transaction = transaction;
            }

            public final Payment getRefund() {
                return this.transaction;
            }

            public final RefundRequest getPayment() {
                return this.payment;
            }

            public String toString() {
                return "WaitingConfirmation";
            }
        }


        /**
         * Groups the three setup states; onCompleted and onFailed accept any of them alike.
         */
        public static abstract class Pending extends State {

            /**
             * Reached once a loaded payment's id matches the request; holding it makes mutate
             * start observing it, and the next Refunding or AwaitingConfirmation action moves on.
             */
            public static final class ConnectingToRefund extends Pending {

                private final RefundRequest payment;
                private final Payment transaction;

                public ConnectingToRefund(RefundRequest payment, Payment refund) {
                    super((DefaultConstructorMarker) null);
                    this.payment = payment;
                    this.transaction = refund;
                }

                public final Payment getRefund() {
                    return this.transaction;
                }

                public String toString() {
                    return "ConnectingToRefund";
                }
            }


            /**
             * Entered when no matching refund was found; entering it sends ScheduleRefundAction,
             * and it waits for a HasRefunds containing a match.
             */
            public static final class SchedulingRefund extends Pending {

                private final RefundRequest payment;

                public SchedulingRefund(RefundRequest payment) {
                    super((DefaultConstructorMarker) null);
                    this.payment = payment;
                }

                public final RefundRequest getPayment() {
                    return this.payment;
                }

                public String toString() {
                    return "SchedulingRefund";
                }
            }


            /**
             * First state after Start; it waits for the manager's first result, either empty or a
             * list to search.
             */
            public static final class ConnectingToRefundsManager extends Pending {

                private final RefundRequest payment;

                public ConnectingToRefundsManager(RefundRequest payment) {
                    super((DefaultConstructorMarker) null);
                    this.payment = payment;
                }

                public final RefundRequest getPayment() {
                    return this.payment;
                }

                public String toString() {
                    return "ConnectingToRefundsManager";
                }
            }


            private Pending() {
                super((DefaultConstructorMarker) null);
            }

            public Pending(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }
        }


        public static final class Initial extends State {

            /**
             * Singleton; the state holder starts here, Start leaves it and Stop returns to it.
             */
            public static final Initial INSTANCE = new Initial();

            private Initial() {
                super((DefaultConstructorMarker) null);
            }

            public String toString() {
                return "Initial";
            }
        }

    }
}
