/*
 * Keeps the set of refund verification flows as a small state machine, where every action goes
 * through dispatch and reduce runs inside a state update. Scheduling a request builds a flow,
 * subscribes the shared observer and starts it. When a flow reports Completed or Failed, the
 * observer dispatches a cancel action with an id, and that action moves the matching flow from the
 * running list into the pending list. State starts as EmptyResult and, once a flow is scheduled,
 * stays a HasRefundsResult. An unknown result or action type throws NoWhenBranchMatchedException.
 */
package payment.transaction;

import app.cardreader.Translator;
import app.core.AuthClient;
import app.refund2.ReasonProvider;
import app.state2.MutableState;
import app.state2.ValueListener;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;
import logging.Logger;
import net.ixrino.ConnectivityMonitor;
import threads.Scheduler;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class RefundStore implements RefundFeature {
    private final AuthClient store;
    private final ConnectivityMonitor config;
    private final Translator dispatcher;
    private final Function1<RefundRequest, VerificationFlow> reducer;
    private final Function0<ReasonProvider> initialState;
    private final Scheduler analytics;
    /**
     * One listener shared by all flows: createRefund adds it and replaceItem removes it, so a flow
     * stops producing actions once it has moved to pending.
     */
    private final ValueListener<VerificationFlow.State> observer;
    /**
     * Starts as EmptyResult; create$default with mask 2 leaves the factory's second parameter at
     * its default.
     */
    private final MutableState<RefundFeature.RefundResult> state;

    public RefundStore(AuthClient paymentStore, ConnectivityMonitor config, Translator dispatcher,
                       Function1<? super RefundRequest, ? extends VerificationFlow> reducer, Function0<? extends ReasonProvider> initialState,
                       Scheduler analytics) {
        this.store = paymentStore;
        this.config = config;
        this.dispatcher = dispatcher;
        this.reducer = (Function1<RefundRequest, VerificationFlow>) reducer;
        this.initialState = (Function0<ReasonProvider>) initialState;
        this.analytics = analytics;

        // Only Completed and Failed states become actions. Completed supplies its transaction's id
        // and Failed its refund's id, and replaceItem looks up the running flow by that id. Every
        // other state is ignored.
        this.observer = new ValueListener<VerificationFlow.State>() {
            @Override
            public void onChanged(VerificationFlow.State state) {
                if (state instanceof VerificationFlow.State.Completed) {
                    RefundStore.this.dispatch(new RefundFeature.RefundAction.ResultAction.CancelRefundAction(((VerificationFlow.State.Completed) state).getTransaction().getId()));
                } else if (state instanceof VerificationFlow.State.Failed) {
                    RefundStore.this.dispatch(new RefundFeature.RefundAction.ResultAction.CancelRefundAction(((VerificationFlow.State.Failed) state).getRefund().getId()));
                }
            }
        };

        MutableState.Companion companion = MutableState.Companion;
        this.state = MutableState.Companion.create$default(companion, RefundFeature.RefundResult.EmptyResult.INSTANCE, null, 2, null);
    }

    /**
     * Bit 0x20 of i marks the sixth argument, analytics, as omitted, and the background scheduler
     * is used in its place. No other bit is read, so the first five arguments are always
     * taken as passed.
     */
    public RefundStore(AuthClient authClient, ConnectivityMonitor connectivityMonitor, Translator translator, Function1 function1, Function0 function0, Scheduler analytics, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(authClient, connectivityMonitor, translator, function1, function0, (i & 0x20) != 0 ? Scheduler.INSTANCE.getBackgroundScheduler() : analytics);
    }

    /**
     * Builds the flow through the injected factory and attaches the observer before sending Start,
     * so any state change that Start triggers is already observed. Both callers reach this only
     * after deciding to add the flow, so no flow is built for a duplicate.
     */
    private final VerificationFlow createRefund(RefundFeature.RefundAction.ScheduleRefundAction action) {
        VerificationFlow verificationFlow = reducer.invoke(action.getRequest());
        verificationFlow.getState().addObserver(observer);
        verificationFlow.send(VerificationFlow.Event.Start.INSTANCE);
        return verificationFlow;
    }

    /**
     * Linear search for the first running flow whose id matches; if none matches, the same result
     * is returned, so an unknown or repeated cancel changes nothing.
     */
    private final RefundFeature.RefundResult replaceItem(RefundFeature.RefundResult.HasRefundsResult result, UUID itemId) {
        Object obj;
        List list = result.getFlows();
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Intrinsics.areEqual(((VerificationFlow) obj).getId(), itemId)) {
                break;
            }
        }
        VerificationFlow item = (VerificationFlow) obj;
        if (item != null) {
            item.getState().removeObserver(observer);
            List<VerificationFlow> pending = result.getPending();
            // d always equals pending.size(), so drop discards every earlier pending flow. For
            // example, with 3 pending, d = 3, nothing survives the drop, and the new pending list
            // is just [item].
            int d = Math.max(0, pending.size() - 1 + 1);
            // The finished flow moves from the running flows to the pending list
            List<VerificationFlow> itemsToKeep = SequencesKt.toList(SequencesKt.plus(SequencesKt.drop(CollectionsKt.asSequence(pending), d), item));
            // minus removes the first element equal to item and keeps the other running flows in
            // their order.
            List<VerificationFlow> list2 = CollectionsKt.minus(result.getFlows(), item);
            result = new RefundFeature.RefundResult.HasRefundsResult(list2, itemsToKeep);
        }
        return result;
    }

    /**
     * From the empty state, a schedule action starts the first flow with an empty pending list. A
     * cancel has nothing to remove and returns the same object.
     */
    private final RefundFeature.RefundResult reduceEmpty(RefundFeature.RefundResult.EmptyResult prev, RefundFeature.RefundAction action) {
        RefundFeature.RefundResult next;
        if (action instanceof RefundFeature.RefundAction.ScheduleRefundAction) {
            RefundFeature.RefundResult result = (RefundFeature.RefundResult) new RefundFeature.RefundResult.HasRefundsResult(CollectionsKt.listOf(createRefund((RefundFeature.RefundAction.ScheduleRefundAction) action)), CollectionsKt.emptyList());
            next = result;
        } else {
            if (!(action instanceof RefundFeature.RefundAction.ResultAction.CancelRefundAction)) {
                throw new NoWhenBranchMatchedException();
            }

            next = prev;
        }

        return next;
    }

    /**
     * Both id checks run before createRefund, so a duplicate request has no side effect and
     * returns prev itself. No branch returns EmptyResult, so the store never goes back to empty. A
     * cancel is handed to replaceItem.
     */
    private final RefundFeature.RefundResult reduceLoaded(RefundFeature.RefundResult.HasRefundsResult prev, RefundFeature.RefundAction action) {
        RefundFeature.RefundResult next;
        if (action instanceof RefundFeature.RefundAction.ScheduleRefundAction) {
            // A request is only scheduled when neither a running nor a pending flow has its id
            boolean notInFlows = true;
            Iterator<VerificationFlow> it = prev.getFlows().iterator();
            while (it.hasNext()) {
                VerificationFlow it2 = it.next();
                UUID uuid = it2.getId();
                UUID uuid2 = ((RefundFeature.RefundAction.ScheduleRefundAction) action).getRequest().getId();
                if (Intrinsics.areEqual(uuid, uuid2)) {
                    notInFlows = false;
                    break;
                }
            }

            if (notInFlows) {
                boolean notInPending = true;
                Iterator<VerificationFlow> it2 = prev.getPending().iterator();
                while (it2.hasNext()) {
                    VerificationFlow it3 = it2.next();
                    UUID uuid3 = it3.getId();
                    UUID uuid4 = ((RefundFeature.RefundAction.ScheduleRefundAction) action).getRequest().getId();
                    if (Intrinsics.areEqual(uuid3, uuid4)) {
                        notInPending = false;
                        break;
                    }
                }

                if (notInPending) {
                    // The new flow is appended at the end, so running flows stay in scheduling
                    // order, and the pending list carries over unchanged.
                    List<VerificationFlow> flows = CollectionsKt.plus(prev.getFlows(), createRefund((RefundFeature.RefundAction.ScheduleRefundAction) action));
                    List<VerificationFlow> pending = prev.getPending();
                    next = (RefundFeature.RefundResult) new RefundFeature.RefundResult.HasRefundsResult(flows, pending);
                } else {
                    next = prev;
                }
            } else {
                next = prev;
            }
        } else {
            if (!(action instanceof RefundFeature.RefundAction.ResultAction.CancelRefundAction)) {
                throw new NoWhenBranchMatchedException();
            }

            next = replaceItem(prev, ((RefundFeature.RefundAction.ResultAction.CancelRefundAction) action).getId());
        }

        return next;
    }

    @Override
    public MutableState<RefundFeature.RefundResult> getState() {
        return state;
    }

    /**
     * Wraps one reduce step in a function handed to MutableState.update, which supplies the
     * previous result. Each step logs prev, next and the action at debug level, even when next is
     * the same object as prev. Building and starting a flow happen inside this update function.
     */
    @Override
    public void dispatch(final RefundFeature.RefundAction action) {
        final class StateReducer extends Lambda<RefundFeature.RefundResult> implements Function1<RefundFeature.RefundResult, RefundFeature.RefundResult> {
            public StateReducer() {
                super(1);
            }

            @Override
            public final RefundFeature.RefundResult invoke(RefundFeature.RefundResult prev) {
                RefundFeature.RefundResult next = RefundStore.this.reduce(prev, action);
                RefundFeature.RefundAction currentAction = action;

                // Logger.Companion is passed, but getLogger does not read it and returns the one shared
                // refund logger.
                Logger access = RefundLogs.getLogger(Logger.Companion);
                StringBuilder sb = new StringBuilder();
                sb.append("State ");
                sb.append(prev);
                sb.append(" -> ");
                sb.append(next);
                sb.append(". Action: ");
                sb.append(currentAction);
                access.debug(sb.toString());
                return next;
            }
        }

        getState().update(new StateReducer());
    }

    /**
     * Chooses the reducer by the current result type and returns the next result without storing
     * it; only dispatch writes it, through update.
     */
    public final RefundFeature.RefundResult reduce(RefundFeature.RefundResult prev, RefundFeature.RefundAction action) {
        RefundFeature.RefundResult next;
        if (prev instanceof RefundFeature.RefundResult.EmptyResult) {
            next = reduceEmpty((RefundFeature.RefundResult.EmptyResult) prev, action);
        } else {
            if (!(prev instanceof RefundFeature.RefundResult.HasRefundsResult)) {
                throw new NoWhenBranchMatchedException();
            }
            next = reduceLoaded((RefundFeature.RefundResult.HasRefundsResult) prev, action);
        }
        return next;
    }

}
