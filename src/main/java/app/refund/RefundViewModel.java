/*
 * Drives a refund through a saved, parcelable state machine. The usual path is Initial or Loading,
 * then Ready, Processing, Active, and finally Success or Failure, with Dismissed set by dismiss().
 * The constructor restores the state from SavedStateHandle under a key built from the refund id
 * and observes it forever. Every change passes through onStateTransition, which creates a
 * RefundListener once from the transaction type, fires a callback on entry into a state, and
 * starts the refund on entry into Active. The id-keyed flag in the RefundFlagStore records a
 * successful authorization, so restoreState can settle a leftover Processing state; callbacks
 * recheck the current state before acting.
 */
package app.refund;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.apm.events.RefundListener;
import app.apm.events.RefundTrackerKt;
import app.auth.model.AuthData;
import app.payment.choice.PaymentChoice;
import app.payment.choice.RefundOutcome;
import app.payment.choice.TransactionService;
import app.qrc.PaymentResponseMapper;

import com.zalsavel.android.core.data.result.Failure;
import com.zalsavel.android.core.data.result.Result;
import com.zalsavel.android.core.data.result.Success;

import di.Registry;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import java.util.UUID;

import login.LoginHandler;

import net.ixrino.TransactionType;

import payment.PaymentProvider;
import payment.Transaction;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import threads.Scheduler;

import kotlin.text.StringsKt;

public abstract class RefundViewModel extends ViewModel {

    /**
     * Its string form is the flag key in the refund tracker and also part of the saved-state key,
     * so view models with different ids keep separate saved states.
     */
    private final UUID refundId;
    /**
     * Supplies the reference, description and amount source that are passed to the transaction
     * service, and the description used for the success details.
     */
    private final RefundInfo dependencies;
    /**
     * Backed by SavedStateHandle, so its value survives process recreation; this is why every
     * RefundState subclass implements Parcelable.
     */
    private final MutableLiveData<RefundState> stateLiveData;
    /**
     * Kept in a field so that onCleared can remove exactly this instance; an observeForever
     * registration has no lifecycle owner to remove it.
     */
    private final Observer<RefundState> stateObserver;

    /**
     * Load results are applied through this scheduler before they touch the LiveData.
     */
    private final Scheduler scheduler;

    /**
     * LoginHandler is resolved from the Registry only on the first getApi call, which happens in
     * launchRefund; Lazy then returns the cached result.
     */
    private final Lazy apiLazy = LazyKt.lazy(new RefundApiInitializer(Registry.INSTANCE, null));
    private final String stateKey;

    /**
     * Stays null until the first transition into a state that carries a transaction, and is
     * cleared in onCleared; while it is null, every listener callback is skipped.
     */
    private RefundListener refundHandler;

    public RefundViewModel(SavedStateHandle savedStateHandle, UUID refundId, RefundInfo dependencies, Scheduler scheduler) {
        this.refundId = refundId;
        this.dependencies = dependencies;
        this.scheduler = scheduler;
        stateKey = Intrinsics.stringPlus("QrcRefundViewModel#state#", refundId);

        RefundState initialState = RefundState.InitialState.INSTANCE;
        // Returns the saved value for stateKey if one exists, otherwise initialState, so a
        // recreated view model resumes at the saved step.
        stateLiveData = savedStateHandle.getLiveData(stateKey, initialState);

        // A mutable box captured by the observer lambda, carrying the previous state from one
        // observer call to the next.
        Ref.ObjectRef<RefundState> lastState = new Ref.ObjectRef<>();
        RefundState current = (RefundState) stateLiveData.getValue();
        // Seeding it with the current value matters because LiveData delivers its current value as
        // soon as observeForever registers. That first call then sees previous equal to next, so
        // no entry callback fires again for a restored state, and startRefund is not rerun for a
        // restored Active state.
        lastState.element = current != null ? current : initialState;

        RefundViewModel viewModel = this;
        stateObserver = newState -> onStateChanged(viewModel, lastState, newState);

        // After this line, every setValue or postValue on the state reaches onStateTransition.
        stateLiveData.observeForever(stateObserver);
    }

    /**
     * Only bit 8 of mask is examined.
     */
    public RefundViewModel(SavedStateHandle savedStateHandle, UUID refundId, RefundInfo dependencies, Scheduler scheduler, int mask, DefaultConstructorMarker marker) {
        // Bit 8 of mask replaces the passed scheduler with the default Scheduler.
        this(savedStateHandle, refundId, dependencies, (mask & 8) != 0 ? Scheduler.Companion.getDefault() : scheduler);
    }

    // 静态辅助方法，供状态观察者 Lambda 调用，记录上一个状态
    private static void onStateChanged(RefundViewModel viewModel, Ref.ObjectRef<RefundState> lastState, RefundState newState) {
        // The transition runs before lastState is updated, so onStateTransition compares against
        // the state that really came before newState.
        viewModel.onStateTransition((RefundState) lastState.element, newState);
        lastState.element = newState;
    }

    public final RefundInfo getDependencies() { return dependencies; }

    public final MutableLiveData<RefundState> getState() { return stateLiveData; }

    public final UUID getRefundId() { return refundId; }

    private LoginHandler getApi() { return (LoginHandler) apiLazy.getValue(); }

    /**
     * The flag for this refund id is set when authorization succeeds. It is removed when
     * authorization fails or when the started refund reports success or an error.
     */
    public abstract RefundFlagStore getRefundTracker();

    public abstract TransactionService getTransactionService();

    @Override
    public void onCleared() {
        super.onCleared();
        // An observeForever registration stays in place until it is removed, so it is removed here
        // when the view model is cleared.
        stateLiveData.removeObserver(stateObserver);
        // Dropping the listener stops any later state change from reaching analytics callbacks.
        refundHandler = null;
    }

    /** 关闭退款流程 */
    public final void dismiss() {
        // 转换状态为已关闭，这会自动触发 stateObserver 中的 onDismissed 回调
        stateLiveData.setValue(RefundState.DismissedState.INSTANCE);
    }

    // 发起授权流程
    public final void launchRefund(Activity activity) {
        // A call is accepted only from Ready. Because the state moves to Processing before the
        // login call, a second tap returns here without starting another login.
        RefundState current = stateLiveData.getValue();
        if (!(current instanceof RefundState.ReadyState)) return;

        stateLiveData.setValue(new RefundState.ProcessingState(((RefundState.ReadyState) current).getTransaction()));

        // 定义result回调接口
        final class RefundResultCallback extends Lambda implements Function1 {
            public RefundResultCallback() {
                super(1);
            }

            public final void onResult(Result<AuthData, ? extends Throwable> result) {
                RefundViewModel viewModel = RefundViewModel.this;

                if (result instanceof Success) {
                    AuthData value = (AuthData) ((Success) result).getValue();
                    // The result is applied only if the flow is still Processing; if it was
                    // dismissed or restored meanwhile, the result is ignored.
                    if (viewModel.getState().getValue() instanceof RefundState.ProcessingState) {
                        // The flag is set before Active is posted, so if the process dies in
                        // between, restoreState finds the flag and moves Processing to Active.
                        viewModel.getRefundTracker().setFlag(viewModel.getRefundId().toString());
                        RefundState nextState = viewModel.getState().getValue();
                        if (nextState instanceof RefundState.ProcessingState) {
                            // current was captured as a ReadyState at launch, so its transaction
                            // is carried into Active, and entering Active then triggers
                            // startRefund.
                            viewModel.getState().postValue(new RefundState.ActiveState(((RefundState.ReadyState) current).getTransaction()));
                        }
                    }
                }

                // Every failure maps to ClientAbortOutcome, whatever the error is, and the flag is
                // cleared so that a restore returns to Ready.
                if (result instanceof Failure) {
                    Throwable error = (Throwable) ((Failure) result).getError();
                    if (viewModel.getState().getValue() instanceof RefundState.ProcessingState) {
                        viewModel.getRefundTracker().removeFlag(viewModel.getRefundId().toString());
                        viewModel.getState().setValue(new RefundState.FailureState(new RefundOutcome.ClientAbortOutcome()));
                    }
                }
            }

            @Override
            public Object invoke(Object o) {
                // Adapts the untyped Function1 call to onResult and returns Unit, as Kotlin
                // callers expect.
                onResult((Result) o);
                return Unit.INSTANCE;
            }
        }
        getApi().loginWithProvider(activity, TransactionType.Refund, new RefundResultCallback());
    }

    /**
     * The comparison ignores case, so "venmo" or "VENMO" selects Venmo, and any other type, such
     * as "card", falls back to PayPal.
     */
    private PaymentProvider resolveRefundMethod(String type) {
        return StringsKt.equals("VENMO", type, true)
                ? PaymentProvider.Venmo.INSTANCE
                : PaymentProvider.PayPal.INSTANCE;
    }

    /**
     * Type and transaction amount come from the transaction the service returned, while the refund
     * amount and description come from the caller. transactionId is null when the transaction has
     * no details.
     */
    private RefundDetails createRefundDetails(Transaction transaction, long amount, String description) {
        String type = transaction.getType();
        long transactionAmount = transaction.getAmount();
        Transaction.TransactionDetails details = transaction.getDetails();
        String transactionId = details == null ? null : details.getTransactionId();
        return new RefundDetails(type, transactionAmount, amount, description, transactionId);
    }

    public abstract RefundListener createRefundHandler(PaymentProvider provider);

    /**
     * Each callback fires only when the flow enters a state from a different kind of state, so a
     * Ready-to-Ready update, such as the first observer call after restore, triggers nothing.
     */
    public final void onStateTransition(RefundState previous, final RefundState next) {
        String type = null;

        // 初始化退款方式处理器
        if (next instanceof RefundState.ProcessingState) type = ((RefundState.ProcessingState) next).getTransaction().getType();
        else if (next instanceof RefundState.ReadyState) type = ((RefundState.ReadyState) next).getTransaction().getType();
        else if (next instanceof RefundState.ActiveState) type = ((RefundState.ActiveState) next).getTransaction().getType();

        // The handler is built once; a later state whose transaction has a different type does not
        // replace it.
        if (type != null && refundHandler == null) {
            refundHandler = createRefundHandler(resolveRefundMethod(type));
        }

        // 状态触发生命周期回调
        if (!(previous instanceof RefundState.ReadyState) && next instanceof RefundState.ReadyState) {
            if (refundHandler != null) refundHandler.onRefundViewed();
        }

        if (!(previous instanceof RefundState.ActiveState) && next instanceof RefundState.ActiveState) {
            // Active is entered either from a successful authorization in launchRefund or from
            // restoreState when the flag is set. In both cases, entry starts the refund on the
            // service.
            startRefund(((RefundState.ActiveState) next).getTransaction());
        }

        if (!(previous instanceof RefundState.SuccessState) && next instanceof RefundState.SuccessState) {
            if (refundHandler != null) refundHandler.onRefundInfoViewed();
        }

        if (!(previous instanceof RefundState.FailureState) && next instanceof RefundState.FailureState) {
            // The failure outcome is passed on through reportRefundState.
            if (refundHandler != null) RefundTrackerKt.reportRefundState(refundHandler, ((RefundState.FailureState) next).getError2());
        }

        if (!(previous instanceof RefundState.DismissedState) && next instanceof RefundState.DismissedState) {
            if (refundHandler != null) refundHandler.onRefundCancelled();
        }
    }

    // 退款流程恢复
    public final void restoreState() {
        RefundState state = stateLiveData.getValue(); // 获取当前 LiveData 里的状态

        // With no transaction yet, or after recreation during a load whose callbacks may never
        // arrive, loading starts again.
        if (state instanceof RefundState.InitialState || state instanceof RefundState.LoadingState) {
            loadTransaction();
        }

        if (state instanceof RefundState.ProcessingState) {
            // After recreation, the authorization callback from launchRefund cannot be relied on.
            // The flag decides the result: a set flag moves to Active, which starts the refund,
            // and a clear flag goes back to Ready so the user can launch again. Other states are
            // left as they are.
            if (getRefundTracker().isFlagSet(refundId.toString())) {
                stateLiveData.setValue(new RefundState.ActiveState(((RefundState.ProcessingState) state).getTransaction()));
            } else {
                stateLiveData.setValue(new RefundState.ReadyState(((RefundState.ProcessingState) state).getTransaction()));
            }
        }
    }

    private void loadTransaction() {
        // Loading is set before the request so that the guards in both callbacks pass, and a
        // Loading state saved at this point is loaded again by restoreState.
        stateLiveData.setValue(RefundState.LoadingState.INSTANCE);

        final class LoadSuccessCallback extends Lambda implements Function1 {
            public LoadSuccessCallback() {
                super(1);
            }

            public final void onSuccess(Transaction loaded) {
                 // A result is dropped unless the state is still Loading, for example after
                 // dismiss() was called during the load.
                 if (stateLiveData.getValue() instanceof RefundState.LoadingState) {
                    // Posting to the scheduler (the main thread's by default) lets this callback
                    // run off it; the guard is checked again when the value is applied.
                    scheduler.postImmediately(() -> {
                        if (stateLiveData.getValue() instanceof RefundState.LoadingState) {
                            stateLiveData.setValue(new RefundState.ReadyState(loaded));
                        }
                        return Unit.INSTANCE;
                    });
                }
            }

            @Override
            public Object invoke(Object o) {
                onSuccess((Transaction) o);
                return Unit.INSTANCE;
            }
        }

        final class LoadErrorCallback extends Lambda implements Function1 {
            public LoadErrorCallback() {
                super(1);
            }

            public final void onError(PaymentChoice paymentChoice) {
                if (stateLiveData.getValue() instanceof RefundState.LoadingState) {
                    scheduler.postImmediately(() -> {
                        if (stateLiveData.getValue() instanceof RefundState.LoadingState) {
                            // The service's PaymentChoice is turned into the RefundOutcome that
                            // FailureState carries.
                            stateLiveData.setValue(new RefundState.FailureState(PaymentResponseMapper.toRefundOutcome(paymentChoice)));
                        }
                        return Unit.INSTANCE;
                    });
                }
            }

            @Override
            public Object invoke(Object o) {
                onError((PaymentChoice) o);
                return Unit.INSTANCE;
            }
        }

        // The reference from dependencies identifies the transaction to load; the two callbacks
        // are the success and error paths.
        getTransactionService().load(dependencies.getReference(), new LoadSuccessCallback(), new LoadErrorCallback());
    }

    /**
     * Called only from onStateTransition, on entry into Active, so each such entry sends one start
     * request.
     */
    private void startRefund(Transaction transaction) {
        final class StartSuccessCallback extends Lambda implements Function1 {
            public StartSuccessCallback() {
                super(1);
            }

            public final void onSuccess(Transaction newTransaction) {
                 // The guard drops the result if the flow left Active, for example through
                 // dismiss(). The flag is removed before Success is posted, so a restore after
                 // this point does not start the refund again.
                 if (stateLiveData.getValue() instanceof RefundState.ActiveState) {
                    getRefundTracker().removeFlag(refundId.toString());
                    // The refund amount is taken from the transaction held by the Active state,
                    // while the other details come from the transaction the service returned.
                    stateLiveData.postValue(new RefundState.SuccessState(
                            createRefundDetails(newTransaction, transaction.getAmount(), getDependencies().getDescription())
                    ));
                }
            }

            @Override
            public Object invoke(Object o) {
                onSuccess((Transaction) o);
                return Unit.INSTANCE;
            }
        }

        final class StartErrorCallback extends Lambda implements Function1 {
            public StartErrorCallback() {
                super(1);
            }

            public final void onError(RefundOutcome outcome) {
                // Like the success path, an error clears the flag and is applied only while the
                // state is still Active.
                if (stateLiveData.getValue() instanceof RefundState.ActiveState) {
                    getRefundTracker().removeFlag(refundId.toString());
                    stateLiveData.postValue(new RefundState.FailureState(outcome));
                }
            }

            @Override
            public Object invoke(Object o) {
                onError((RefundOutcome) o);
                return Unit.INSTANCE;
            }
        }

        // The amount source from dependencies is passed through unchanged with the reference and
        // description.
        getTransactionService().start(dependencies.getReference(), dependencies.getDescription(), dependencies.getAmountSource(), new StartSuccessCallback(), new StartErrorCallback());
    }

    /**
     * The private constructor limits subclasses to the nested states. Each state supplies its own
     * CREATOR so that SavedStateHandle can restore it.
     */
    public abstract static class RefundState implements Parcelable {

        private RefundState() {}

        // InitialState
        public static final class InitialState extends RefundState {
            public static final InitialState INSTANCE = new InitialState();

            private InitialState() {}

            @Override public int describeContents() { return 0; }
            /**
             * A stateless object writes one int, and its creator reads that int back and returns
             * the singleton, so restored values still match by instanceof and identity.
             */
            @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(1); }

            public static final class InitialStateCreator implements Parcelable.Creator<InitialState> {
                @Override public InitialState createFromParcel(Parcel in) { in.readInt(); return InitialState.INSTANCE; }
                @Override public InitialState[] newArray(int size) { return new InitialState[size]; }
            }
            public static final Parcelable.Creator<InitialState> CREATOR = new InitialStateCreator(); // 需要这个Creator对象 CREATOR 来重新创建对象
        }

        public static final class LoadingState extends RefundState {
            public static final LoadingState INSTANCE = new LoadingState();

            private LoadingState() {}

            @Override public int describeContents() { return 0; }

            @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(1); }

            public static final class LoadingStateCreator implements Parcelable.Creator<LoadingState> {
                @Override public LoadingState createFromParcel(Parcel in) { in.readInt(); return LoadingState.INSTANCE; }
                @Override public LoadingState[] newArray(int size) { return new LoadingState[size]; }
            }
            public static final Parcelable.Creator<LoadingState> CREATOR = new LoadingStateCreator();
        }

        // ReadyState - 数据持有类，手动实现 Parcelable
        public static final class ReadyState extends RefundState {
            private final Transaction transaction;

            public ReadyState(Transaction transaction) {
                this.transaction = transaction;
            }

            public Transaction getTransaction() { return transaction; }

            @Override public int describeContents() { return 0; }

            @Override public void writeToParcel(Parcel dest, int flags) {
                // 这里使用 Java 原生的 writeParcelable 是安全的，因为 Transaction 本身实现了 Parcelable
                dest.writeParcelable(transaction, flags);
            }

            public static final class ReadyStateCreator implements Parcelable.Creator<ReadyState> {
                @Override
                public ReadyState createFromParcel(Parcel in) {
                    // ReadyState's class loader is used to find the Transaction class while
                    // unparcelling.
                    return new ReadyState(in.readParcelable(ReadyState.class.getClassLoader()));
                }

                @Override
                public ReadyState[] newArray(int size) {
                    return new ReadyState[size];
                }
            }
            public static final Parcelable.Creator<ReadyState> CREATOR = new ReadyStateCreator();
        }

        public static final class ProcessingState extends RefundState {
            private final Transaction transaction;

            public ProcessingState(Transaction transaction) {
                this.transaction = transaction;
            }

            public Transaction getTransaction() { return transaction; }
            @Override public int describeContents() { return 0; }
            /**
             * The transaction is written with writeParcelable, and the creator below reads it back
             * with readParcelable in the same order.
             */
            @Override public void writeToParcel(Parcel dest, int flags) { dest.writeParcelable(transaction, flags); }

            public static final class ProcessingStateCreator implements Parcelable.Creator<ProcessingState> {
                @Override
                public ProcessingState createFromParcel(Parcel in) {
                    return new ProcessingState(in.readParcelable(ProcessingState.class.getClassLoader()));
                }
                @Override
                public ProcessingState[] newArray(int size) { return new ProcessingState[size]; }
            }

            public static final Parcelable.Creator<ProcessingState> CREATOR = new ProcessingStateCreator();
        }

        public static final class ActiveState extends RefundState {
            private final Transaction transaction;

            public ActiveState(Transaction transaction) {
                this.transaction = transaction;
            }

            public Transaction getTransaction() { return transaction; }
            @Override public int describeContents() { return 0; }
            @Override public void writeToParcel(Parcel dest, int flags) { dest.writeParcelable(transaction, flags); }

            public static final class ActiveStateCreator implements Parcelable.Creator<ActiveState> {
                @Override
                public ActiveState createFromParcel(Parcel in) {
                    return new ActiveState(in.readParcelable(ActiveState.class.getClassLoader()));
                }
                @Override
                public ActiveState[] newArray(int size) { return new ActiveState[size]; }
            }

            public static final Parcelable.Creator<ActiveState> CREATOR = new ActiveStateCreator();
        }

        public static final class SuccessState extends RefundState {
            private final RefundDetails details;

            public SuccessState(RefundDetails details) {
                this.details = details;
            }

            public RefundDetails getDetails() { return details; }
            @Override public int describeContents() { return 0; }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The RefundDetails fields are written inline, without a class header, so reading
                // must go through RefundDetails.CREATOR directly, as the creator below does.
                details.writeToParcel(dest, flags); // 这里调用 RefundDetails 内建的 writeToParcel
            }

            public static final class SuccessStateCreator implements Parcelable.Creator<SuccessState> {
                @Override
                public SuccessState createFromParcel(Parcel in) {
                    // This must mirror writeToParcel above: the RefundDetails fields are read
                    // straight from the parcel.
                    return new SuccessState(RefundDetails.CREATOR.createFromParcel(in));
                }
                @Override
                public SuccessState[] newArray(int size) { return new SuccessState[size]; }
            }

            public static final Parcelable.Creator<SuccessState> CREATOR = new SuccessStateCreator();
        }

        public static final class FailureState extends RefundState {
            private final RefundOutcome error;

            public FailureState(RefundOutcome error) {
                this.error = error;
            }

            /**
             * Returns the outcome that onStateTransition reports on entry into Failure.
             */
            public RefundOutcome getError2() { return error; }
            @Override public int describeContents() { return 0; }
            /**
             * The outcome is written as a Parcelable and read back with FailureState's class
             * loader.
             */
            @Override public void writeToParcel(Parcel dest, int flags) { dest.writeParcelable(error, flags); }

            public static final class FailureStateCreator implements Parcelable.Creator<FailureState> {
                @Override
                public FailureState createFromParcel(Parcel in) {
                    return new FailureState(in.readParcelable(FailureState.class.getClassLoader()));
                }
                @Override
                public FailureState[] newArray(int size) { return new FailureState[size]; }
            }
            public static final Parcelable.Creator<FailureState> CREATOR = new FailureStateCreator();
        }

        /**
         * 退款已被用户或程序主动关闭
         */
        public static final class DismissedState extends RefundState {
            public static final DismissedState INSTANCE = new DismissedState();

            private DismissedState() {}

            @Override public int describeContents() { return 0; }


            /**
             * As with the other stateless states, one int is written, and the creator consumes it
             * before returning the singleton.
             */
            @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(1); }

            public static final class DismissedStateCreator implements Parcelable.Creator<DismissedState> {
                @Override public DismissedState createFromParcel(Parcel in) { in.readInt(); return DismissedState.INSTANCE; }
                @Override public DismissedState[] newArray(int size) { return new DismissedState[size]; }
            }
            public static final Parcelable.Creator<DismissedState> CREATOR = new DismissedStateCreator();
        }
    }

}
