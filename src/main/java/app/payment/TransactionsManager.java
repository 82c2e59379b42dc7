/*
 * Declares the transaction manager's contract and builds its implementation. Callers send Actions
 * through dispatch and watch State, which is either Empty or a pair of active and completed
 * PaymentSession lists. The factory wires shared services once per call: a limit checker, the
 * processor singleton, a payment controller persisted under the app's files directory, and a
 * session factory used for every new transaction. It then hands a fixed list of reader callbacks,
 * all sharing one lazily created scheduler, to TransactionsManagerImpl.
 */
package app.payment;

import android.content.Context;
import accessibility.ModeResolver;
import analytics.EventTracker;
import app.cardreader.ReaderCallback;
import app.cardreader.ReaderStore;
import app.cardreader.Translator;
import app.core.AuthClient;
import app.diagnostics.AppInfo;
import app.diagnostics.AppState;
import app.state2.ObservableState;
import app.tipping.ChangeListener;
import app.tipping.PaymentController;
import app.tipping2.TippingStore;
import app.mirivo.SystemUiController;
import app.common.AppUtils;
import app.mirivo.TerminalReaderStateManager;
import app.mirivo.TransactionFlow;
import app.observables.Observables;
import platform.ClockFactory;
import java.io.File;
import java.util.List;
import java.util.UUID;
import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import net.ixrino.ConnectivityMonitor;
import threads.Scheduler;

public interface TransactionsManager {
    /**
     * Shortcut to the factory singleton, so callers can write TransactionsManager.FACTORY.create.
     */
    TransactionsManagerFactory FACTORY = TransactionsManagerFactory.INSTANCE;

    /**
     * In TransactionsManagerImpl this starts at Empty and never returns to it after the first
     * scheduled transaction.
     */
    ObservableState<State> getState();

    /**
     * Applies an action to the state; in TransactionsManagerImpl, finishing while Empty throws.
     */
    void dispatch(Action action);

    List<ReaderCallback> getReaders();

    PaymentController getConfig();

    /**
     * Empty is a singleton; HasTransaction holds the active and completed lists.
     */
    sealed abstract class State {

        public static final class Empty extends State {
            public static final Empty INSTANCE = new Empty();

            private Empty() {
            }

            @Override
            public String toString() {
                return "Empty";
            }
        }

        public static final class HasTransaction extends State {
            private final List<PaymentSession> activeTransactions;

            private final List<PaymentSession> completedTransactions;

            @Override
            public String toString() {
                return "HasTransaction";
            }

            public HasTransaction(List<? extends PaymentSession> activeTransactions, List<? extends PaymentSession> completedTransactions) {
                // Unchecked casts keep the lists by reference, so a later change by the caller
                // shows through the state.
                this.activeTransactions = (List<PaymentSession>) activeTransactions;
                this.completedTransactions = (List<PaymentSession>) completedTransactions;
            }

            public final List<PaymentSession> getActiveTransactions() {
                return activeTransactions;
            }

            public final List<PaymentSession> getCompletedTransactions() {
                return completedTransactions;
            }
        }
    }


    sealed abstract class Action {

        /**
         * Requests a new session; flags is a bit set read by the implementation at bits 0, 2, 3
         * and 32.
         */
        public static final class ScheduleTransaction extends Action {
            private final long amount;

            private final CardInfo request;

            private final long flags;

            @Override
            public String toString() {
                return "ScheduleTransaction";
            }

            public ScheduleTransaction(long amount, CardInfo request, long flags) {
                this.amount = amount;
                this.request = request;
                this.flags = flags;
            }

            public final long getAmount() {
                return this.amount;
            }

            public final CardInfo getRequest() {
                return this.request;
            }

            public final long getFlags() {
                return this.flags;
            }
        }

        /**
         * Names the session to move from active to completed; an unknown id leaves the state
         * unchanged.
         */
        public static final class TransactionFinished extends Action {
            private final UUID transactionId;

            @Override
            public String toString() {
                return "TransactionFinished";
            }

            public TransactionFinished(UUID transactionId) {
                this.transactionId = transactionId;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }
        }
    }


    final class TransactionsManagerFactory {
        public static final TransactionsManagerFactory INSTANCE = new TransactionsManagerFactory();

        private TransactionsManagerFactory() {
        }

        public final Scheduler getScope() {
            return scope.getValue();
        }

        /**
         * Created on the first getScope call, as Kotlin's Lazy does; every reader and the manager
         * then share this one scheduler.
         */
        private static final Lazy<Scheduler> scope = PaymentServicesKt.getTransactionsState();

        public final TransactionsManager create(final Context context, ConnectivityMonitor connectivity, AppInfo appInfo, AppState appState, AuthClient authClient, final EventTracker eventTracker, final Translator translator, final InstallmentsManager installments, final ReaderStore readerStore, ModeResolver modeResolver) {
            // One checker instance is captured by the session factory and reused for every
            // session.
            final LimitChecker limitChecker = new LimitChecker(translator);

            final PaymentProcessor processor = PaymentProcessor.Companion.getInstance();
            TippingStore tippingStore = TippingStore.Companion.getInstance(context);
            ChangeListener changeListener = ChangeListener.FACTORY.create(eventTracker);
            // The controller persists to payment.config inside the app's files directory and
            // follows the auth client through an observable.
            final PaymentController paymentConfig = PaymentController.FACTORY.create(appInfo, ClockFactory.INSTANCE, new File(context.getFilesDir(), "payment.config"), connectivity, Observables.observableFor(authClient), tippingStore, changeListener);
            // Runs once per scheduled transaction; each session gets a new FlowListener but shares
            // the config state, installments manager, reader store, checker, processor and
            // translator.
            Function2<UUID, CardInfo, PaymentSession> transactionFactory = new Function2<UUID, CardInfo, PaymentSession>() {

                @Override
                public final PaymentSession invoke(UUID uuid, CardInfo request) {
                    FlowListener listener = FlowListener.FACTORY.create(eventTracker);

                    return PaymentSession.FACTORY.create(uuid, request, paymentConfig.getState(), installments, listener, readerStore, limitChecker, processor, translator);
                }

            };
            CalendarTimeZoneProvider timeZoneProvider = new CalendarTimeZoneProvider(Observables.observableFor(authClient), Scheduler.Companion.getMainScheduler());
            // The array order becomes the order of getReaders; each callback,
            // InstallmentTimeoutManager included, gets the same scheduler from getScope.
            ReaderCallback[] readers = {new ReaderStateManager(connectivity, appInfo, ClockFactory.INSTANCE, appState, Observables.statusOf(authClient), translator, getScope()), new ReaderSessionManager(connectivity, appInfo, ClockFactory.INSTANCE, appState, Observables.observableFor(authClient), translator, getScope()), new SignatureReaderRegistry(connectivity, appInfo, ClockFactory.INSTANCE, appState, Observables.statusOf(authClient), translator, getScope()), new PinEntranceAnalyticsReporter(eventTracker, getScope()), new OnlinePinAnalyticsRegistry(eventTracker, getScope()), new ScaAnalyticsReporter(eventTracker, getScope()), new CardReaderRegistry(eventTracker, getScope()), new ReaderRegistry(getScope()), new ReaderRegistry2(translator, getScope()), new CompletedMessageRegistry(translator, getScope()), new ReaderRegistry3(translator, getScope()), new ReaderTimeoutRegistry(translator, getScope()), new GratuityReaderRegistry(processor, translator, getScope()), new InstallmentTimeoutManager(translator, getScope()), SystemUiController.FACTORY.create(getScope()), new app.mirivo.ReaderRegistry(translator, getScope()), TransactionFlow.FACTORY.create(connectivity, timeZoneProvider, translator, getScope(), Observables.observableFor(authClient)), new TerminalReaderStateManager(connectivity, appInfo, ClockFactory.INSTANCE, appState, Observables.statusOf(authClient), getScope()), new DisconnectOnTxRegistry(getScope())};
            // Raw List type, so the element type is not checked here.
            List readersList = kotlin.collections.CollectionsKt.listOf(readers);

            // The trailing 0, 64, null select the default-argument constructor: bit 64 is set, so
            // the passed 0 is ignored and at most one completed transaction is kept.
            return new TransactionsManagerImpl(readersList, paymentConfig, getScope(), transactionFactory, modeResolver, new Function0<String>() {
                @Override
                public final String invoke() {
                    // The terminal id is the device name, read anew each time a transaction is
                    // created.
                    return AppUtils.getDeviceName(context.getContentResolver());
                }
            }, 0, 64, null);
        }

    }
}
