/*
 * Drives a card payment screen as a reducer over PaymentFlowState, held in a MutableState store
 * that starts at Initial. UI events enter through dispatch wrapped as IntentAction. Two listeners
 * turn transactions-manager and payment-session state changes into ViewAction objects. Every input
 * goes through applyAction, which runs reduce inside store.update and logs the transition. The
 * reducers only build states and return the given state when an action does not apply. The manager
 * and session are contacted only in mutate, which the store receives through MutateStateReference
 * with the old and new state; mutate moves listeners between the two sources and sends commands on
 * specific transitions.
 */
package app.payment.flow;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityConfig;
import app.cardreader.CardOption;
import logging.Logger;
import app.payment.SignatureRequest;
import app.payment.CardType;
import app.payment.DeviceInfo;
import app.payment.Identified;
import app.payment.InstallmentOption;
import app.payment.PaymentError;
import app.payment.PaymentExtras;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ReaderContext;
import app.payment.ReaderInfo;
import app.payment.Reference2;
import app.payment.TransactionResult;
import app.payment.TransactionsManager;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import update.UpdateReaderError;
import gratuity.Gratuity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class PaymentViewModel implements PaymentFlowEvents {
    /**
     * Transactions manager. mutate observes its state from the start of a run until the flow holds
     * a session, and sends it ScheduleTransaction; readerListener is the only path from it back
     * into the flow.
     */
    private final TransactionsManager reader;
    /**
     * Holds the current flow state. It is created in the constructor at Initial with mutate as its
     * callback, and within this class it is changed only through update in applyAction.
     */
    private final MutableState<PaymentFlowEvents.PaymentFlowState> store;

    /**
     * The same object as store, exposed through getState under the read-only type so observers
     * cannot update it.
     */
    private final ObservableState<PaymentFlowEvents.PaymentFlowState> state;
    /**
     * Registered on the manager's state by mutate when the flow leaves Initial for
     * ConnectingToTransactionsManager. It is removed again on a return to Initial or on entering a
     * session-holding state. Manager states other than Empty and HasTransaction dispatch nothing.
     */
    private final ValueListener<TransactionsManager.State> readerListener = new ValueListener<TransactionsManager.State>() {
        @Override // app.state2.ValueListener
        public void onChanged(TransactionsManager.State state) {
            if (state instanceof TransactionsManager.State.Empty) {
                dispatchTo(PaymentViewModel.this, ViewAction.NoTransactionsAction.INSTANCE);
            } else if (state instanceof TransactionsManager.State.HasTransaction) {
                TransactionsManager.State.HasTransaction hasTransaction = (TransactionsManager.State.HasTransaction) state;
                // Active sessions come first and completed ones follow, so reduceTransactions,
                // which takes the first match, prefers an active session over a completed one with
                // the same reference. Example: active [s1] and completed [s2] give [s1, s2].
                dispatchTo(PaymentViewModel.this, new ViewAction.HasTransactionsAction(kotlin.collections.CollectionsKt.plus(hasTransaction.getActiveTransactions(), hasTransaction.getCompletedTransactions())));
            }
        }
    };
    /**
     * Observes the session held by the current TransactionHolder state; mutate adds it on entering
     * such a state and removes it on leaving one. Each session state maps to one ViewAction
     * carrying the payment and reader data its reducer needs. Every branch returns or ends the
     * else-if chain, so at most one action is dispatched per change, and a session state matching
     * no branch dispatches nothing.
     */
    private final ValueListener<PaymentSession.State> paymentListener = new ValueListener<PaymentSession.State>() {
        @Override // app.state2.ValueListener
        public void onChanged(PaymentSession.State state) {
            if (state instanceof PaymentSession.State.RequirementsDeniedState) {
                PaymentViewModel paymentViewModel = PaymentViewModel.this;
                PaymentSession.State.RequirementsDeniedState requirementsDeniedState = (PaymentSession.State.RequirementsDeniedState) state;
                // The session's requirements become the action's options, which
                // reduceRequirementsDenied compares with the items already shown.
                dispatchTo(paymentViewModel, new PaymentViewModel.ViewAction.RequirementsDeniedAction(requirementsDeniedState.getResult(), requirementsDeniedState.getRequirements()));
                return;
            }
            if (state instanceof PaymentSession.State.SelectingReader) {
                PaymentViewModel paymentViewModel2 = PaymentViewModel.this;
                PaymentSession.State.SelectingReader selectReaderState = (PaymentSession.State.SelectingReader) state;
                // The reader list goes to reduceSelectReader, which reserves the first enabled
                // reader in it.
                dispatchTo(paymentViewModel2, new PaymentViewModel.ViewAction.SelectReaderAction(selectReaderState.getPayment(), selectReaderState.getReaders()));
                return;
            }
            if (state instanceof PaymentSession.State.NoReaderAvailable) {
                // Only the payment is passed, so ConnectReaderAction and the ConnectReader state
                // it leads to carry no reader.
                dispatchTo(PaymentViewModel.this, new PaymentViewModel.ViewAction.ConnectReaderAction(((PaymentSession.State.NoReaderAvailable) state).getPayment()));
                return;
            }
            if (state instanceof PaymentSession.State.SelectInstallmentState) {
                PaymentViewModel paymentViewModel3 = PaymentViewModel.this;
                PaymentSession.State.SelectInstallmentState selectInstallmentState = (PaymentSession.State.SelectInstallmentState) state;
                dispatchTo(paymentViewModel3, new PaymentViewModel.ViewAction.SelectInstallmentAction(selectInstallmentState.getPayment(), selectInstallmentState.getInstallments()));
                return;
            }
            if (state instanceof PaymentSession.State.ReservingReader) {
                PaymentViewModel paymentViewModel4 = PaymentViewModel.this;
                PaymentSession.State.ReservingReader reservingReader = (PaymentSession.State.ReservingReader) state;
                dispatchTo(paymentViewModel4, new PaymentViewModel.ViewAction.WaitingForReaderAction(reservingReader.getPayment(), reservingReader.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.WaitingReaderConnected) {
                PaymentViewModel paymentViewModel5 = PaymentViewModel.this;
                PaymentSession.State.WaitingReaderConnected waitingReaderConnected = (PaymentSession.State.WaitingReaderConnected) state;
                dispatchTo(paymentViewModel5, new PaymentViewModel.ViewAction.ConnectingToReaderAction(waitingReaderConnected.getPayment(), waitingReaderConnected.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.WaitingReaderTurnedOn) {
                PaymentViewModel paymentViewModel6 = PaymentViewModel.this;
                PaymentSession.State.WaitingReaderTurnedOn waitingReaderTurnedOn = (PaymentSession.State.WaitingReaderTurnedOn) state;
                dispatchTo(paymentViewModel6, new PaymentViewModel.ViewAction.PowerOnReaderAction(waitingReaderTurnedOn.getPayment(), waitingReaderTurnedOn.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.WakingUpReader) {
                PaymentViewModel paymentViewModel7 = PaymentViewModel.this;
                PaymentSession.State.WakingUpReader wakingUpReader = (PaymentSession.State.WakingUpReader) state;
                dispatchTo(paymentViewModel7, new PaymentViewModel.ViewAction.WakingUpReaderAction(wakingUpReader.getPayment(), wakingUpReader.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.ReaderUpdating) {
                PaymentViewModel paymentViewModel8 = PaymentViewModel.this;
                PaymentSession.State.ReaderUpdating readerUpdating = (PaymentSession.State.ReaderUpdating) state;
                // Progress is rounded up before the int cast. Example: 42.1 becomes 43 and 0.2
                // becomes 1, while a whole value such as 0.0 or 100.0 stays as it is.
                dispatchTo(paymentViewModel8, new PaymentViewModel.ViewAction.ReaderUpdatingAction(readerUpdating.getPayment(), readerUpdating.getReaderInfo(), (int) Math.ceil(readerUpdating.getProgress())));
                return;
            }
            if (state instanceof PaymentSession.State.UpdateFailed) {
                PaymentViewModel paymentViewModel9 = PaymentViewModel.this;
                PaymentSession.State.UpdateFailed updateFailed = (PaymentSession.State.UpdateFailed) state;
                dispatchTo(paymentViewModel9, new PaymentViewModel.ViewAction.UpdateFailedAction(updateFailed.getPayment(), updateFailed.getReaderInfo(), updateFailed.getError()));
                return;
            }
            if (state instanceof PaymentSession.State.ReaderRebooting) {
                PaymentViewModel paymentViewModel10 = PaymentViewModel.this;
                PaymentSession.State.ReaderRebooting readerRebooting = (PaymentSession.State.ReaderRebooting) state;
                dispatchTo(paymentViewModel10, new PaymentViewModel.ViewAction.ReaderRebootingAction(readerRebooting.getPayment(), readerRebooting.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.WaitingForGratuity) {
                PaymentViewModel paymentViewModel11 = PaymentViewModel.this;
                PaymentSession.State.WaitingForGratuity waitingForGratuity = (PaymentSession.State.WaitingForGratuity) state;
                // getCount travels as the action's percent and isEnabled as its applied flag;
                // reduceWaitForGratuity passes both on to WaitingForGratuity unchanged.
                dispatchTo(paymentViewModel11, new PaymentViewModel.ViewAction.WaitForGratuityAction(waitingForGratuity.getPayment(), waitingForGratuity.getReaderInfo(), waitingForGratuity.getGratuity(), waitingForGratuity.getCount(), waitingForGratuity.isEnabled()));
                return;
            }
            if (state instanceof PaymentSession.State.ConfirmingGratuity) {
                PaymentViewModel paymentViewModel12 = PaymentViewModel.this;
                PaymentSession.State.ConfirmingGratuity wrongGratuityValue = (PaymentSession.State.ConfirmingGratuity) state;
                // A ConfirmingGratuity session state is reported as a wrong-gratuity action; the
                // device info reaches WrongGratuityValue only through this path.
                dispatchTo(paymentViewModel12, new PaymentViewModel.ViewAction.SetWrongGratuityValueAction(wrongGratuityValue.getPayment(), wrongGratuityValue.getReaderInfo(), wrongGratuityValue.getGratuity(), wrongGratuityValue.getDeviceInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.StartingPayment) {
                PaymentViewModel paymentViewModel13 = PaymentViewModel.this;
                PaymentSession.State.StartingPayment initializing = (PaymentSession.State.StartingPayment) state;
                dispatchTo(paymentViewModel13, new PaymentViewModel.ViewAction.InitializingAction(initializing.getPayment(), initializing.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.PresentCard) {
                PaymentViewModel paymentViewModel14 = PaymentViewModel.this;
                PaymentSession.State.PresentCard presentCard = (PaymentSession.State.PresentCard) state;
                dispatchTo(paymentViewModel14, new PaymentViewModel.ViewAction.PresentCardAction(presentCard.getPayment(), presentCard.getReaderInfo(), presentCard.getModes()));
                return;
            }
            if (state instanceof PaymentSession.State.AccessibilityConfiguration) {
                PaymentViewModel paymentViewModel15 = PaymentViewModel.this;
                PaymentSession.State.AccessibilityConfiguration accessibilityConfiguration = (PaymentSession.State.AccessibilityConfiguration) state;
                // No payment or reader is passed. reduceConfigureAccessibility accepts this action
                // only in SelectingAccessibilityModeEventState, so it is dropped in every other
                // flow state.
                dispatchTo(paymentViewModel15, new PaymentViewModel.ViewAction.ConfigureAccessibilityModeAction(accessibilityConfiguration.getMode(), accessibilityConfiguration.getConfigs()));
                return;
            }
            if (state instanceof PaymentSession.State.CardPresented) {
                PaymentViewModel paymentViewModel16 = PaymentViewModel.this;
                PaymentSession.State.CardPresented cardPresented = (PaymentSession.State.CardPresented) state;
                dispatchTo(paymentViewModel16, new PaymentViewModel.ViewAction.CardPresentedAction(cardPresented.getPayment(), cardPresented.getReaderInfo(), cardPresented.getCardType()));
                return;
            }
            if (state instanceof PaymentSession.State.SelectingApplication) {
                PaymentViewModel paymentViewModel17 = PaymentViewModel.this;
                PaymentSession.State.SelectingApplication paymentAppList = (PaymentSession.State.SelectingApplication) state;
                // The entry mode becomes the action's card type; reduceSelectPaymentApp later
                // keeps only the names of the apps.
                dispatchTo(paymentViewModel17, new PaymentViewModel.ViewAction.SelectPaymentAppAction(paymentAppList.getPayment(), paymentAppList.getReaderInfo(), paymentAppList.getEntryMode(), paymentAppList.getApps()));
                return;
            }
            if (state instanceof PaymentSession.State.PinEntrance) {
                PaymentViewModel paymentViewModel18 = PaymentViewModel.this;
                PaymentSession.State.PinEntrance pinEntrance = (PaymentSession.State.PinEntrance) state;
                // isBypassAllowed becomes pinBypassed and getAttempts becomes tryCount, and
                // PinEntrance receives them in that order.
                dispatchTo(paymentViewModel18, new PaymentViewModel.ViewAction.PinEntranceAction(pinEntrance.isBypassAllowed(), pinEntrance.getAttempts(), pinEntrance.getPayment(), pinEntrance.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.WrongPin) {
                PaymentViewModel paymentViewModel19 = PaymentViewModel.this;
                PaymentSession.State.WrongPin wrongPin = (PaymentSession.State.WrongPin) state;
                // isRetryable is stored as pinEntered and isLastAttempt as pinBlocked;
                // WrongPinEntered receives them in that order.
                dispatchTo(paymentViewModel19, new PaymentViewModel.ViewAction.WrongPinEnteredAction(wrongPin.isRetryable(), wrongPin.isLastAttempt(), wrongPin.getPayment(), wrongPin.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.Authorizing) {
                PaymentViewModel paymentViewModel20 = PaymentViewModel.this;
                PaymentSession.State.Authorizing authorizing = (PaymentSession.State.Authorizing) state;
                dispatchTo(paymentViewModel20, new PaymentViewModel.ViewAction.AuthorizingAction(authorizing.getPayment(), authorizing.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.RequireSignature) {
                PaymentViewModel paymentViewModel21 = PaymentViewModel.this;
                PaymentSession.State.RequireSignature requireSignature = (PaymentSession.State.RequireSignature) state;
                dispatchTo(paymentViewModel21, new PaymentViewModel.ViewAction.RequireSignatureAction(requireSignature.getPayment(), requireSignature.getReaderInfo(), requireSignature.getAmount(), requireSignature.getReference()));
                return;
            }
            if (state instanceof PaymentSession.State.UploadingSignature) {
                PaymentViewModel paymentViewModel22 = PaymentViewModel.this;
                PaymentSession.State.UploadingSignature uploadingSignature = (PaymentSession.State.UploadingSignature) state;
                dispatchTo(paymentViewModel22, new PaymentViewModel.ViewAction.UploadingSignatureAction(uploadingSignature.getPayment(), uploadingSignature.getReaderInfo()));
                return;
            }
            if (state instanceof PaymentSession.State.RemoveCard) {
                PaymentViewModel paymentViewModel23 = PaymentViewModel.this;
                PaymentSession.State.RemoveCard removeCard = (PaymentSession.State.RemoveCard) state;
                dispatchTo(paymentViewModel23, new PaymentViewModel.ViewAction.RemoveCardAction(removeCard.getPayment(), removeCard.getReaderInfo()));
            } else if (state instanceof PaymentSession.State.ResultReceived) {
                PaymentViewModel paymentViewModel24 = PaymentViewModel.this;
                PaymentSession.State.ResultReceived approved = (PaymentSession.State.ResultReceived) state;
                // ResultReceived is the session state that maps to ApprovedAction.
                dispatchTo(paymentViewModel24, new PaymentViewModel.ViewAction.ApprovedAction(approved.getPayment(), approved.getReaderInfo()));
            } else if (state instanceof PaymentSession.State.Completed) {
                PaymentViewModel paymentViewModel25 = PaymentViewModel.this;
                PaymentSession.State.Completed completed = (PaymentSession.State.Completed) state;
                // Besides payment and reader, the parcel is kept; reduceComplete does not carry
                // the session into CompletedState.
                dispatchTo(paymentViewModel25, new PaymentViewModel.ViewAction.CompleteAction(completed.getPayment(), completed.getReaderInfo(), completed.getParcel()));
            } else if (state instanceof PaymentSession.State.Failed) {
                // Only the error is forwarded; reduceFailed builds Failed from it without the
                // session.
                dispatchTo(PaymentViewModel.this, new PaymentViewModel.ViewAction.FailedAction(((PaymentSession.State.Failed) state).getError()));
            }
        }
    };

    /* A state bound to a running payment session. */
    public interface TransactionHolder {
        /**
         * The session whose state paymentListener observes and to which mutate sends commands.
         * Most session-driven reducers copy it into the state they build, so it survives from one
         * step to the next.
         */
        PaymentSession transaction();
    }

    /**
     * The inputs reduce accepts. IntentAction wraps UI events, NoTransactions and HasTransactions
     * come from the manager, and each of the others mirrors one payment-session state. toString
     * gives the short tag that applyAction writes into the transition log.
     */
    public abstract static class ViewAction {

        /**
         * Built for a ResultReceived session state; reduceApproved turns it into ApprovedState
         * with the current session.
         */
        public static final class ApprovedAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public ApprovedAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "Approved";
            }
        }

        /**
         * Mirrors the Authorizing session state; reduceAuthorizing turns it into AuthorizingState.
         */
        public static final class AuthorizingAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public AuthorizingAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "Authorizing";
            }
        }

        /**
         * Carries the card type reported once a card is presented; reduceCardPresented turns it
         * into CardPresentedState.
         */
        public static final class CardPresentedAction extends ViewAction {
            private final CardType cardType;
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public CardPresentedAction(PaymentTransaction transaction, ReaderInfo reader, CardType cardType) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final CardType getCardType() {
                return this.cardType;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "CardPresented";
            }
        }

        /**
         * Final step of a successful run; the CompletedState built from it keeps the parcel but
         * not the session.
         */
        public static final class CompleteAction extends ViewAction {
            private final PaymentSession.SessionParcel sessionParcel;
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public CompleteAction(PaymentTransaction transaction, ReaderInfo reader, PaymentSession.SessionParcel sessionParcel) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.sessionParcel = sessionParcel;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final PaymentSession.SessionParcel getSessionParcel() {
                return this.sessionParcel;
            }

            @Override
            public String toString() {
                return "Complete";
            }
        }

        /**
         * Holds the mode the session is configuring and its config list. The list is the caller's
         * own object, stored through an unchecked cast that drops the wildcard.
         */
        public static final class ConfigureAccessibilityModeAction extends ViewAction {
            private final AccessibilityMode mode;
            private final List<AccessibilityConfig> options;

            public ConfigureAccessibilityModeAction(AccessibilityMode mode, List<? extends AccessibilityConfig> options) {
                super(null);
                this.mode = mode;
                // The raw cast only changes the static type; the same list object is stored.
                this.options = (List) options;
            }

            public final List<AccessibilityConfig> getOptions() {
                return this.options;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            @Override
            public String toString() {
                return "ConfigureAccessibilityMode";
            }
        }

        /**
         * Sent when no reader is available, so it carries only the payment.
         */
        public static final class ConnectReaderAction extends ViewAction {
            private final PaymentTransaction transaction;

            public ConnectReaderAction(PaymentTransaction transaction) {
                super(null);
                this.transaction = transaction;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "ConnectReader";
            }
        }

        public static final class ConnectingToReaderAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public ConnectingToReaderAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "ConnectingToReader";
            }
        }

        /**
         * Failure outcome; its only payload is the session's error.
         */
        public static final class FailedAction extends ViewAction {
            private final PaymentError error;

            public FailedAction(PaymentError error) {
                super(null);
                this.error = error;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "Failed";
            }
        }

        /**
         * Sessions known to the manager, active ones first; reduceTransactions searches them by
         * the reference in each session's config.
         */
        public static final class HasTransactionsAction extends ViewAction {
            private final List<PaymentSession> transactions;

            public HasTransactionsAction(List<? extends PaymentSession> transactions) {
                super(null);
                this.transactions = (List) transactions;
            }

            public final List<PaymentSession> getTransactions() {
                return this.transactions;
            }

            @Override
            public String toString() {
                return "HasTransactions";
            }
        }

        /**
         * Mirrors the StartingPayment session state; reduceInitializing turns it into
         * StartingTransactionState.
         */
        public static final class InitializingAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public InitializingAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "Initializing";
            }
        }

        /**
         * Wraps a UI FlowEvent so it shares the store update path with session actions; reduce
         * hands the event to applyIntent.
         */
        public static final class IntentAction extends ViewAction {
            private final PaymentFlowEvents.FlowEvent event;

            public IntentAction(PaymentFlowEvents.FlowEvent event) {
                super(null);
                this.event = event;
            }

            public final PaymentFlowEvents.FlowEvent getEvent() {
                return this.event;
            }

            @Override
            public String toString() {
                // Unlike the fixed tags of the other actions, the log shows the wrapped event
                // itself.
                return "Intent[" + this.event + "]";
            }
        }

        /**
         * Has no fields, so one shared instance is dispatched for every empty manager state.
         */
        public static final class NoTransactionsAction extends ViewAction {
            public static final NoTransactionsAction INSTANCE = new NoTransactionsAction();

            private NoTransactionsAction() {
                super(null);
            }

            @Override
            public String toString() {
                return "NoTransactions";
            }
        }

        /**
         * Mirrors PinEntrance: whether bypass is allowed and the attempt count, together with
         * payment and reader.
         */
        public static final class PinEntranceAction extends ViewAction {
            private final boolean pinBypassed;
            private final int tryCount;
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public PinEntranceAction(boolean pinBypassed, int tryCount, PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.pinBypassed = pinBypassed;
                this.tryCount = tryCount;
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final int getTryCount() {
                return this.tryCount;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final boolean isPinBypassed() {
                return this.pinBypassed;
            }

            @Override
            public String toString() {
                return "PinEntrance";
            }
        }

        /**
         * Mirrors WaitingReaderTurnedOn; reducePowerOn turns it into ReaderIsSwitchedOff.
         */
        public static final class PowerOnReaderAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public PowerOnReaderAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "PowerOnReader";
            }
        }

        /**
         * The mode list is exposed as getCards; it becomes PresentCard's list and reappears in
         * SelectingAccessibilityModeState when the modes are shown.
         */
        public static final class PresentCardAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final List<AccessibilityMode> cards;
            private final ReaderInfo reader;

            public PresentCardAction(PaymentTransaction transaction, ReaderInfo reader, List<? extends AccessibilityMode> cards) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cards = (List) cards;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final List<AccessibilityMode> getCards() {
                return this.cards;
            }

            @Override
            public String toString() {
                return "PresentCard";
            }
        }

        /**
         * Mirrors ReaderRebooting; reduceReaderRebooting turns it into the ReaderRebooting flow
         * state.
         */
        public static final class ReaderRebootingAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public ReaderRebootingAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "ReaderRebooting";
            }
        }

        /**
         * count is the whole-number progress that paymentListener already rounded up, so 42.1
         * arrives here as 43.
         */
        public static final class ReaderUpdatingAction extends ViewAction {
            private final int count;
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public ReaderUpdatingAction(PaymentTransaction transaction, ReaderInfo reader, int count) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.count = count;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final int getCount() {
                return this.count;
            }

            @Override
            public String toString() {
                return "ReaderUpdating";
            }
        }

        /**
         * Mirrors RemoveCard; reduceRemoveCard turns it into WaitingCardRemoval.
         */
        public static final class RemoveCardAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public RemoveCardAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "RemoveCard";
            }
        }

        /**
         * The SignatureRequest is exposed as getAmount, and the reference is kept next to it for
         * the RequireSignature state.
         */
        public static final class RequireSignatureAction extends ViewAction {
            private final SignatureRequest amount;
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;
            private final Reference2 reference;

            public RequireSignatureAction(PaymentTransaction transaction, ReaderInfo reader, SignatureRequest amount, Reference2 reference) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.amount = amount;
                this.reference = reference;
            }

            public final SignatureRequest getAmount() {
                return this.amount;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final Reference2 getReference() {
                return this.reference;
            }

            @Override
            public String toString() {
                return "RequireSignature";
            }
        }

        /**
         * toString lists the options, so the transition log shows which requirements were denied.
         */
        public static final class RequirementsDeniedAction extends ViewAction {
            private final TransactionResult result;
            private final List<CardOption> options;

            public RequirementsDeniedAction(TransactionResult result, List<? extends CardOption> options) {
                super(null);
                this.result = result;
                this.options = (List) options;
            }

            public final TransactionResult getResult() {
                return this.result;
            }

            public final List<CardOption> getOptions() {
                return this.options;
            }

            @Override
            public String toString() {
                return "RequirementsDenied[" + this.options + "]";
            }
        }

        /**
         * The installment list reaches ApprovedInstallmentState, the only state in which a
         * SelectInstallmentEvent is accepted.
         */
        public static final class SelectInstallmentAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final List<InstallmentOption> installments;

            public SelectInstallmentAction(PaymentTransaction transaction, List<InstallmentOption> installments) {
                super(null);
                this.transaction = transaction;
                this.installments = installments;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final List<InstallmentOption> getInstallments() {
                return this.installments;
            }

            @Override
            public String toString() {
                return "SelectInstallment";
            }
        }

        /**
         * Apps are kept whole here, but only their names survive into PaymentAppsList.
         */
        public static final class SelectPaymentAppAction extends ViewAction {
            private final CardType cardType;
            private final PaymentTransaction transaction;
            private final List<Identified> apps;
            private final ReaderInfo reader;

            public SelectPaymentAppAction(PaymentTransaction transaction, ReaderInfo reader, CardType cardType, List<? extends Identified> apps) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.cardType = cardType;
                this.apps = (List) apps;
            }

            public final List<Identified> getApps() {
                return this.apps;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final CardType getCardType() {
                return this.cardType;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "SelectPaymentApp";
            }
        }

        /**
         * reduceSelectReader falls back to the first reader, so this list needs at least one
         * element.
         */
        public static final class SelectReaderAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final List<ReaderContext> readers;

            public SelectReaderAction(PaymentTransaction transaction, List<ReaderContext> readers) {
                super(null);
                this.transaction = transaction;
                this.readers = readers;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final List<ReaderContext> getReaders() {
                return this.readers;
            }

            @Override
            public String toString() {
                return "SelectReader";
            }
        }

        /**
         * Built from a ConfirmingGratuity session state, with gratuity and device info for
         * WrongGratuityValue.
         */
        public static final class SetWrongGratuityValueAction extends ViewAction {
            private final DeviceInfo deviceInfo;
            private final Gratuity gratuity;
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public SetWrongGratuityValueAction(PaymentTransaction transaction, ReaderInfo reader, Gratuity gratuity, DeviceInfo deviceInfo) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.gratuity = gratuity;
                this.deviceInfo = deviceInfo;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final DeviceInfo getDeviceInfo() {
                return this.deviceInfo;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final Gratuity getGratuity() {
                return this.gratuity;
            }

            @Override
            public String toString() {
                return "SetWrongGratuityValue";
            }
        }

        /**
         * The update error is passed on unchanged to UpdateFailedState.
         */
        public static final class UpdateFailedAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final UpdateReaderError error;
            private final ReaderInfo reader;

            public UpdateFailedAction(PaymentTransaction transaction, ReaderInfo reader, UpdateReaderError error) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.error = error;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final UpdateReaderError getError() {
                return this.error;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "UpdateFailed";
            }
        }

        /**
         * Mirrors UploadingSignature; reduceUploadingSignature turns it into
         * UploadingSignatureState.
         */
        public static final class UploadingSignatureAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public UploadingSignatureAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "UploadingSignature";
            }
        }

        /**
         * percent comes from the session's count and applied from its enabled flag.
         */
        public static final class WaitForGratuityAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final boolean applied;
            private final Gratuity gratuity;
            private final int percent;
            private final ReaderInfo reader;

            public WaitForGratuityAction(PaymentTransaction transaction, ReaderInfo reader, Gratuity gratuity, int percent, boolean applied) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
                this.gratuity = gratuity;
                this.percent = percent;
                this.applied = applied;
            }

            public final boolean isApplied() {
                return this.applied;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final int getPercent() {
                return this.percent;
            }

            public final Gratuity getGratuity() {
                return this.gratuity;
            }

            @Override
            public String toString() {
                return "WaitForGratuity";
            }
        }

        /**
         * Built from the ReservingReader session state; reduceWaitingForReader turns it into
         * WaitingForReader.
         */
        public static final class WaitingForReaderAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public WaitingForReaderAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "WaitingForReader";
            }
        }

        /**
         * Mirrors WakingUpReader; reduceWakingUpReader turns it into the WakingUpReader flow
         * state.
         */
        public static final class WakingUpReaderAction extends ViewAction {
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public WakingUpReaderAction(PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "WakingUpReader";
            }
        }

        /**
         * pinEntered holds the session's retryable flag and pinBlocked its last-attempt flag.
         */
        public static final class WrongPinEnteredAction extends ViewAction {
            private final boolean pinEntered;
            private final boolean pinBlocked;
            private final PaymentTransaction transaction;
            private final ReaderInfo reader;

            public WrongPinEnteredAction(boolean pinEntered, boolean pinBlocked, PaymentTransaction transaction, ReaderInfo reader) {
                super(null);
                this.pinEntered = pinEntered;
                this.pinBlocked = pinBlocked;
                this.transaction = transaction;
                this.reader = reader;
            }

            public final ReaderInfo getReader() {
                return this.reader;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            public final boolean isPinBlocked() {
                return this.pinBlocked;
            }

            public final boolean isPinEntered() {
                return this.pinEntered;
            }

            @Override
            public String toString() {
                return "WrongPinEntered";
            }
        }

        /**
         * Private, so it is reached only through the marker constructor below.
         */
        private ViewAction() {
        }

        /**
         * The marker argument is ignored; each nested subclass passes null.
         */
        public ViewAction(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /* Binds the flow to the session of the transaction it is waiting for, or falls back to scheduling. */
    private final PaymentFlowEvents.PaymentFlowState reduceTransactions(PaymentFlowEvents.PaymentFlowState state, ViewAction.HasTransactionsAction action) {
        // Already scheduled: wait for a manager update whose sessions include the scheduled
        // transaction (its reference). An update without it keeps the state as it is.
        if (state instanceof Scheduling) {
            // The first session with a matching reference wins, and later ones are not looked at.
            for (PaymentSession session : action.getTransactions()) {
                // Intrinsics.areEqual is null-safe: two null references count as equal, otherwise
                // equals decides. The cast requires every session config to be a PaymentExtras.
                if (kotlin.jvm.internal.Intrinsics.areEqual(((PaymentExtras) session.getConfig()).getReference(), ((Scheduling) state).getTransactionsManager().getReference())) {
                    return new ConnectingToTransaction(session);
                }
            }
            return state;
        }
        // First manager update after a start. A matching session is joined at once, and no
        // ScheduleTransaction is sent, because mutate schedules only on entering Scheduling.
        if (state instanceof ConnectingToTransactionsManager) {
            ConnectingToTransactionsManager connectingToTransactionsManager = (ConnectingToTransactionsManager) state;
            for (PaymentSession session : action.getTransactions()) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(((PaymentExtras) session.getConfig()).getReference(), connectingToTransactionsManager.getTransactionsManager().getReference())) {
                    return new ConnectingToTransaction(session);
                }
            }
            // No match, so the flow moves to Scheduling with the same start time, manager data and
            // end time; mutate then sends ScheduleTransaction. Example: an update listing only
            // sessions for other references lands here, and a later update containing the matching
            // session gives ConnectingToTransaction through the Scheduling branch.
            return new Scheduling(connectingToTransactionsManager.getStartTime(), connectingToTransactionsManager.getTransactionsManager(), connectingToTransactionsManager.getEndTime());
        }
        // Every other state ignores manager updates.
        return state;
    }

    /**
     * Like the other session-state reducers here, this acts only while the flow holds a session.
     * The new state takes payment and reader from the action and reuses the held session; any
     * other state is returned unchanged.
     */
    private final PaymentFlowEvents.PaymentFlowState reduceInitializing(PaymentFlowEvents.PaymentFlowState state, ViewAction.InitializingAction action) {
        return state instanceof TransactionHolder ? new StartingTransactionState(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    /**
     * Only the start phase reacts: an empty manager sends the flow to Scheduling, and mutate then
     * dispatches ScheduleTransaction. In Scheduling the action is ignored, so repeated empty
     * updates schedule nothing more.
     */
    private final PaymentFlowEvents.PaymentFlowState reduceNoTransactions(PaymentFlowEvents.PaymentFlowState state, ViewAction.NoTransactionsAction action) {
        if (!(state instanceof ConnectingToTransactionsManager)) {
            return state;
        }
        ConnectingToTransactionsManager connectingToTransactionsManager = (ConnectingToTransactionsManager) state;
        // Start time, manager data and end time carry over unchanged, matching the no-match path
        // in reduceTransactions.
        return new Scheduling(connectingToTransactionsManager.getStartTime(), connectingToTransactionsManager.getTransactionsManager(), connectingToTransactionsManager.getEndTime());
    }

    private final PaymentFlowEvents.PaymentFlowState reducePinEntrance(PaymentFlowEvents.PaymentFlowState state, ViewAction.PinEntranceAction action) {
        // Bypass flag and try count are passed on in the same order as the action fields.
        return state instanceof TransactionHolder ? new PinEntrance(action.isPinBypassed(), action.getTryCount(), action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    /**
     * A WaitingReaderTurnedOn session state ends up here as ReaderIsSwitchedOff.
     */
    private final PaymentFlowEvents.PaymentFlowState reducePowerOn(PaymentFlowEvents.PaymentFlowState state, ViewAction.PowerOnReaderAction action) {
        return state instanceof TransactionHolder ? new ReaderIsSwitchedOff(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reducePresentCard(PaymentFlowEvents.PaymentFlowState state, ViewAction.PresentCardAction action) {
        // The action's mode list becomes PresentCard's card list, which
        // applyShowAccessibilityModes later copies into the mode picker.
        return state instanceof TransactionHolder ? new PresentCard(action.getTransaction(), action.getReader(), action.getCards(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceReaderRebooting(PaymentFlowEvents.PaymentFlowState state, ViewAction.ReaderRebootingAction action) {
        return state instanceof TransactionHolder ? new ReaderRebooting(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceReaderUpdating(PaymentFlowEvents.PaymentFlowState state, ViewAction.ReaderUpdatingAction action) {
        // count is already a whole number here, rounded up in paymentListener.
        return state instanceof TransactionHolder ? new ReaderUpdating(action.getTransaction(), action.getReader(), action.getCount(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceRemoveCard(PaymentFlowEvents.PaymentFlowState state, ViewAction.RemoveCardAction action) {
        return state instanceof TransactionHolder ? new WaitingCardRemoval(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceSignatureRequired(PaymentFlowEvents.PaymentFlowState state, ViewAction.RequireSignatureAction action) {
        // Amount and reference from the session are stored in RequireSignature next to the held
        // session.
        return state instanceof TransactionHolder ? new RequireSignature(action.getTransaction(), action.getReader(), action.getAmount(), action.getReference(), ((TransactionHolder) state).transaction()) : state;
    }

    /**
     * Needs a session-holding state. If RequirementsDenied is already shown and the new options
     * contain every item on screen, the same state object is returned; otherwise a fresh
     * RequirementsDenied replaces the current state.
     */
    private final PaymentFlowEvents.PaymentFlowState reduceRequirementsDenied(PaymentFlowEvents.PaymentFlowState state, ViewAction.RequirementsDeniedAction action) {
        if (!(state instanceof TransactionHolder)) {
            return state;
        }
        // containsAll checks one direction only. Example: items [A] with new options [A, B] keep
        // the state, which still shows [A]; items [A, B] with new options [A] build a new state
        // showing [A]. An empty current item list always keeps the state.
        if ((state instanceof RequirementsDenied) && action.getOptions().containsAll(((RequirementsDenied) state).getItems())) {
            return state;
        }
        return new RequirementsDenied(action.getOptions(), action.getResult(), ((TransactionHolder) state).transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState reduceSelectInstallment(PaymentFlowEvents.PaymentFlowState state, ViewAction.SelectInstallmentAction action) {
        // Installment choices are parked in ApprovedInstallmentState, the only state
        // applySelectInstallment accepts.
        return state instanceof TransactionHolder ? new ApprovedInstallmentState(action.getInstallments(), action.getTransaction(), ((TransactionHolder) state).transaction()) : state;
    }

    /**
     * Replaces each app with its name, keeping the order of getApps; card type and reader come
     * straight from the action.
     */
    private final PaymentFlowEvents.PaymentFlowState reduceSelectPaymentApp(PaymentFlowEvents.PaymentFlowState state, ViewAction.SelectPaymentAppAction action) {
        if (!(state instanceof TransactionHolder)) {
            return state;
        }
        PaymentTransaction transaction = action.getTransaction();
        ReaderInfo reader = action.getReader();
        CardType cardType = action.getCardType();
        Iterable<Identified> apps = action.getApps();
        // Sized from apps when it is a Collection, otherwise to 10. An empty apps list gives an
        // empty names list.
        Collection arrayList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(apps, 10));
        for (Identified app : apps) {
            arrayList.add(app.getName());
        }
        // toList makes a separate list for the state, so it does not share storage with arrayList.
        List names = kotlin.collections.CollectionsKt.toList(arrayList);
        PaymentSession session = ((TransactionHolder) state).transaction();
        return new PaymentAppsList(transaction, reader, cardType, names, session);
    }

    /**
     * Picks the reader to reserve: the first enabled one in list order, otherwise the first in the
     * list. Example: [r1 disabled, r2 enabled, r3 enabled] picks r2, and [r1 disabled, r2
     * disabled] picks r1. The pick's tag is passed to ReservingReader, whose getReaderId mutate
     * sends as SelectReader on entering that state.
     */
    private final PaymentFlowEvents.PaymentFlowState reduceSelectReader(PaymentFlowEvents.PaymentFlowState state, ViewAction.SelectReaderAction action) {
        Object next;
        if (!(state instanceof TransactionHolder)) {
            return state;
        }
        Iterator<ReaderContext> it = action.getReaders().iterator();
        // Manual search for the first enabled reader; the loop leaves next null when none is
        // enabled, including for an empty list.
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((ReaderContext) next).isEnabled()) {
                break;
            }
        }
        // For an empty reader list the fallback's first throws NoSuchElementException, which
        // surfaces inside store.update.
        ReaderContext readerContext = (ReaderContext) next;
        // Without an enabled reader the first one is taken
        ReaderContext selected = readerContext == null ? (ReaderContext) kotlin.collections.CollectionsKt.first(action.getReaders()) : readerContext;
        return new ReservingReader(selected.getTag(), action.getTransaction(), ((TransactionHolder) state).transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState reduceWrongGratuityValue(PaymentFlowEvents.PaymentFlowState state, ViewAction.SetWrongGratuityValueAction action) {
        // Gratuity and device info go after the session here, unlike the other constructors, which
        // end with it.
        return state instanceof TransactionHolder ? new WrongGratuityValue(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction(), action.getGratuity(), action.getDeviceInfo()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceUpdateFailed(PaymentFlowEvents.PaymentFlowState state, ViewAction.UpdateFailedAction action) {
        // The reader update error is kept so the failed-update state can show it.
        return state instanceof TransactionHolder ? new UpdateFailedState(action.getTransaction(), action.getReader(), action.getError(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceUploadingSignature(PaymentFlowEvents.PaymentFlowState state, ViewAction.UploadingSignatureAction action) {
        // Payment and reader come from the action, the session from the current state.
        return state instanceof TransactionHolder ? new UploadingSignatureState(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceWaitForGratuity(PaymentFlowEvents.PaymentFlowState state, ViewAction.WaitForGratuityAction action) {
        // Builds WaitingForGratuity, the only state applySelectGratuity accepts; percent and
        // applied come from the session's count and enabled flag.
        return state instanceof TransactionHolder ? new WaitingForGratuity(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction(), action.getGratuity(), action.getPercent(), action.isApplied()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceWaitingForReader(PaymentFlowEvents.PaymentFlowState state, ViewAction.WaitingForReaderAction action) {
        // Reached from the ReservingReader session state after reduceSelectReader has reserved a
        // reader.
        return state instanceof TransactionHolder ? new WaitingForReader(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceWakingUpReader(PaymentFlowEvents.PaymentFlowState state, ViewAction.WakingUpReaderAction action) {
        // Payment and reader come from the action, the session from the current state.
        return state instanceof TransactionHolder ? new WakingUpReader(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceWrongPinEntered(PaymentFlowEvents.PaymentFlowState state, ViewAction.WrongPinEnteredAction action) {
        // Flags go to WrongPinEntered as pinEntered first, then pinBlocked.
        return state instanceof TransactionHolder ? new WrongPinEntered(action.isPinEntered(), action.isPinBlocked(), action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    /**
     * Static entry used by both listeners, so manager and session updates reach the same path as
     * UI intents.
     */
    public static final void dispatchTo(PaymentViewModel viewModel, ViewAction action) {
        viewModel.applyAction(action);
    }

    /**
     * Every input runs through here. reduce is wrapped in a one-argument function and passed to
     * store.update, which supplies the state to reduce, so reducer and log both run inside that
     * call.
     */
    private final void applyAction(final ViewAction action) {
        // Local class capturing action; invoke reduces the state it is given and returns the
        // result.
        final class ActionReducer extends kotlin.jvm.internal.Lambda<PaymentFlowEvents.PaymentFlowState> implements kotlin.jvm.functions.Function1<PaymentFlowEvents.PaymentFlowState, PaymentFlowEvents.PaymentFlowState> {
            ActionReducer() {
                super(1);
            }

            @Override
            public final PaymentFlowEvents.PaymentFlowState invoke(PaymentFlowEvents.PaymentFlowState state) {
                PaymentFlowEvents.PaymentFlowState reduce = PaymentViewModel.this.reduce(state, action);
                // Logs every transition at debug level, including those where reduce returned the
                // same state, with the action's toString tag.
                PaymentViewModelProvider.getPaymentViewModel(Logger.Companion).debug("State: " + state + " -> " + reduce + ". Action: " + action);
                return reduce;
            }
        }
        // reduce is given whatever state store.update passes in; the current state is never read
        // separately here.
        this.store.update(new ActionReducer());
    }

    private final PaymentFlowEvents.PaymentFlowState applyCancel(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.CancelEvent event) {
        // Cancels only from a state that both holds a session and is a
        // PaymentFlowEvents.ApprovedAction; every other state ignores CancelEvent. Entering
        // CancelingState is what makes mutate send Cancel to the session.
        return (!(state instanceof TransactionHolder) || !(state instanceof PaymentFlowEvents.ApprovedAction)) ? state : new CancelingState(((TransactionHolder) state).transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applyCancelAccessibilityMode(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.CancelAccessibilityModeEvent event) {
        // Leaves configuration without applying it; mutate sends CancelAccessibilityMode when the
        // old state was ConfigureAccessibilityModeState.
        if (!(state instanceof ConfigureAccessibilityModeState)) {
            return state;
        }
        ConfigureAccessibilityModeState configureAccessibilityModeState = (ConfigureAccessibilityModeState) state;
        return new CancelingAccessibilityModeState(configureAccessibilityModeState.getSession(), configureAccessibilityModeState.getFlowStep(), configureAccessibilityModeState.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applyConfigureAccessibilityMode(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.ConfigureAccessibilityModeEvent event) {
        // Config mode and configured mode come from the event; mutate forwards
        // getAccessibilityConfig to the session only on this transition.
        if (!(state instanceof ConfigureAccessibilityModeState)) {
            return state;
        }
        ConfigureAccessibilityModeState configureAccessibilityModeState = (ConfigureAccessibilityModeState) state;
        return new ConfiguringAccessibilityMode(configureAccessibilityModeState.getSession(), configureAccessibilityModeState.getFlowStep(), event.getConfigMode(), event.getConfiguredMode(), configureAccessibilityModeState.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applyHideAccessibilityModes(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.HideAccessibilityModesEvent event) {
        // Returns from the mode picker to PresentCard with the same mode list, so showing and
        // hiding can repeat. No session command is sent.
        if (!(state instanceof SelectingAccessibilityModeState)) {
            return state;
        }
        SelectingAccessibilityModeState selectingAccessibilityModeState = (SelectingAccessibilityModeState) state;
        return new PresentCard(selectingAccessibilityModeState.getSession(), selectingAccessibilityModeState.getFlowStep(), selectingAccessibilityModeState.getModes(), selectingAccessibilityModeState.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applySelectAccessibilityMode(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.SelectAccessibilityModeEvent event) {
        // Records the picked mode; mutate sends SelectAccessibilityMode, and
        // reduceConfigureAccessibility accepts the session's AccessibilityConfiguration reply only
        // in this new state.
        if (!(state instanceof SelectingAccessibilityModeState)) {
            return state;
        }
        SelectingAccessibilityModeState selectingAccessibilityModeState = (SelectingAccessibilityModeState) state;
        return new SelectingAccessibilityModeEventState(selectingAccessibilityModeState.getSession(), selectingAccessibilityModeState.getFlowStep(), event.getMode(), selectingAccessibilityModeState.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applySelectApp(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.SelectAppEvent event) {
        // Accepted only while the app list is shown; mutate forwards the event's index as
        // SelectApplication.
        if (!(state instanceof PaymentAppsList)) {
            return state;
        }
        PaymentAppsList paymentAppsList = (PaymentAppsList) state;
        return new SelectingPaymentsAppState(paymentAppsList.getContext(), paymentAppsList.getStatus(), paymentAppsList.getPaymentApp(), event.getAppIndex(), paymentAppsList.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applySelectGratuity(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.SelectGratuityEvent event) {
        // Accepted only in WaitingForGratuity. Option, amount and enabled flag come from the
        // event, and mutate sends them to the session.
        if (!(state instanceof WaitingForGratuity)) {
            return state;
        }
        WaitingForGratuity waitingForGratuity = (WaitingForGratuity) state;
        return new SelectingGratuityState(waitingForGratuity.getContext(), waitingForGratuity.getStatus(), waitingForGratuity.transaction(), event.getTipOption(), event.getTipAmount(), event.isTipEnabled());
    }

    private final PaymentFlowEvents.PaymentFlowState applySelectInstallment(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.SelectInstallmentEvent event) {
        // Only ApprovedInstallmentState accepts a choice; mutate sends SelectInstallment on
        // entering SelectingInstallmentState.
        if (!(state instanceof ApprovedInstallmentState)) {
            return state;
        }
        ApprovedInstallmentState selectInstallmentState = (ApprovedInstallmentState) state;
        return new SelectingInstallmentState(event.getInstallment(), selectInstallmentState.getSession(), selectInstallmentState.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applyShowAccessibilityModes(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.ShowAccessibilityModesEvent event) {
        // Opens the mode picker from PresentCard and carries its card list along, so hiding it
        // later restores the same list.
        if (!(state instanceof PresentCard)) {
            return state;
        }
        PresentCard presentCard = (PresentCard) state;
        return new SelectingAccessibilityModeState(presentCard.getContext(), presentCard.getStatus(), presentCard.getCards(), presentCard.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applyStart(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.StartEvent event) {
        // Starts a run only from Initial; a StartEvent in any other state is ignored. The new
        // state is created only here, and its entry from Initial is what makes mutate observe the
        // manager.
        return state instanceof Initial ? new ConnectingToTransactionsManager(event.getStartTime(), event.getCard(), event.getAmountCents()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState applyStop(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.StopEvent event) {
        // Resets from any state. mutate then detaches readerListener if the old state was not
        // Initial, and paymentListener if the old state held a session and Initial does not.
        return Initial.instance;
    }

    private final PaymentFlowEvents.PaymentFlowState applyUploadSignature(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent.UploadSignatureEvent event) {
        if (!(state instanceof RequireSignature)) {
            return state;
        }
        RequireSignature requireSignature = (RequireSignature) state;
        // SignatureRequest and reference carry over from RequireSignature next to the new signature. mutate
        // sends only the signature.
        return new UploadSignatureState(event.getSignature(), requireSignature.getContext(), requireSignature.getStatus(), requireSignature.getCardStatus(), requireSignature.getCardData(), requireSignature.transaction());
    }

    private final PaymentFlowEvents.PaymentFlowState applyIntent(PaymentFlowEvents.PaymentFlowState state, PaymentFlowEvents.FlowEvent intent) {
        // Routes each FlowEvent subtype to its handler. An event type with no branch, or a null
        // event, throws NoWhenBranchMatchedException inside store.update.
        if (intent instanceof PaymentFlowEvents.FlowEvent.StartEvent) {
            return applyStart(state, (PaymentFlowEvents.FlowEvent.StartEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.SelectInstallmentEvent) {
            return applySelectInstallment(state, (PaymentFlowEvents.FlowEvent.SelectInstallmentEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.SelectAppEvent) {
            return applySelectApp(state, (PaymentFlowEvents.FlowEvent.SelectAppEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.SelectGratuityEvent) {
            return applySelectGratuity(state, (PaymentFlowEvents.FlowEvent.SelectGratuityEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.StopEvent) {
            // Stop is the only event applied whatever the current state is.
            return applyStop(state, (PaymentFlowEvents.FlowEvent.StopEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.UploadSignatureEvent) {
            return applyUploadSignature(state, (PaymentFlowEvents.FlowEvent.UploadSignatureEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.CancelEvent) {
            return applyCancel(state, (PaymentFlowEvents.FlowEvent.CancelEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.ShowAccessibilityModesEvent) {
            return applyShowAccessibilityModes(state, (PaymentFlowEvents.FlowEvent.ShowAccessibilityModesEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.HideAccessibilityModesEvent) {
            return applyHideAccessibilityModes(state, (PaymentFlowEvents.FlowEvent.HideAccessibilityModesEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.SelectAccessibilityModeEvent) {
            return applySelectAccessibilityMode(state, (PaymentFlowEvents.FlowEvent.SelectAccessibilityModeEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.ConfigureAccessibilityModeEvent) {
            return applyConfigureAccessibilityMode(state, (PaymentFlowEvents.FlowEvent.ConfigureAccessibilityModeEvent) intent);
        }
        if (intent instanceof PaymentFlowEvents.FlowEvent.CancelAccessibilityModeEvent) {
            return applyCancelAccessibilityMode(state, (PaymentFlowEvents.FlowEvent.CancelAccessibilityModeEvent) intent);
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * Central reducer with one branch per ViewAction subclass; each branch returns a new state or
     * the given one, and reduce never touches the manager or session. All thirty nested subclasses
     * have a branch, so the final throw is reached by a null action or by a subclass defined
     * through the public marker constructor.
     */
    public final PaymentFlowEvents.PaymentFlowState reduce(PaymentFlowEvents.PaymentFlowState state, ViewAction action) {
        if (action instanceof ViewAction.IntentAction) {
            // UI events are handled apart from session actions in applyIntent.
            return applyIntent(state, ((ViewAction.IntentAction) action).getEvent());
        }
        if (action instanceof ViewAction.NoTransactionsAction) {
            return reduceNoTransactions(state, (ViewAction.NoTransactionsAction) action);
        }
        if (action instanceof ViewAction.HasTransactionsAction) {
            return reduceTransactions(state, (ViewAction.HasTransactionsAction) action);
        }
        if (action instanceof ViewAction.RequirementsDeniedAction) {
            return reduceRequirementsDenied(state, (ViewAction.RequirementsDeniedAction) action);
        }
        if (action instanceof ViewAction.SelectInstallmentAction) {
            return reduceSelectInstallment(state, (ViewAction.SelectInstallmentAction) action);
        }
        if (action instanceof ViewAction.SelectReaderAction) {
            return reduceSelectReader(state, (ViewAction.SelectReaderAction) action);
        }
        if (action instanceof ViewAction.ConnectReaderAction) {
            return reduceConnectReader(state, (ViewAction.ConnectReaderAction) action);
        }
        if (action instanceof ViewAction.WaitingForReaderAction) {
            return reduceWaitingForReader(state, (ViewAction.WaitingForReaderAction) action);
        }
        if (action instanceof ViewAction.ConnectingToReaderAction) {
            return reduceConnectingToReader(state, (ViewAction.ConnectingToReaderAction) action);
        }
        if (action instanceof ViewAction.PowerOnReaderAction) {
            return reducePowerOn(state, (ViewAction.PowerOnReaderAction) action);
        }
        if (action instanceof ViewAction.WakingUpReaderAction) {
            return reduceWakingUpReader(state, (ViewAction.WakingUpReaderAction) action);
        }
        if (action instanceof ViewAction.ReaderUpdatingAction) {
            return reduceReaderUpdating(state, (ViewAction.ReaderUpdatingAction) action);
        }
        if (action instanceof ViewAction.UpdateFailedAction) {
            return reduceUpdateFailed(state, (ViewAction.UpdateFailedAction) action);
        }
        if (action instanceof ViewAction.ReaderRebootingAction) {
            return reduceReaderRebooting(state, (ViewAction.ReaderRebootingAction) action);
        }
        if (action instanceof ViewAction.WaitForGratuityAction) {
            return reduceWaitForGratuity(state, (ViewAction.WaitForGratuityAction) action);
        }
        if (action instanceof ViewAction.SetWrongGratuityValueAction) {
            return reduceWrongGratuityValue(state, (ViewAction.SetWrongGratuityValueAction) action);
        }
        if (action instanceof ViewAction.InitializingAction) {
            return reduceInitializing(state, (ViewAction.InitializingAction) action);
        }
        if (action instanceof ViewAction.PresentCardAction) {
            return reducePresentCard(state, (ViewAction.PresentCardAction) action);
        }
        if (action instanceof ViewAction.ConfigureAccessibilityModeAction) {
            return reduceConfigureAccessibility(state, (ViewAction.ConfigureAccessibilityModeAction) action);
        }
        if (action instanceof ViewAction.CardPresentedAction) {
            return reduceCardPresented(state, (ViewAction.CardPresentedAction) action);
        }
        if (action instanceof ViewAction.SelectPaymentAppAction) {
            return reduceSelectPaymentApp(state, (ViewAction.SelectPaymentAppAction) action);
        }
        if (action instanceof ViewAction.PinEntranceAction) {
            return reducePinEntrance(state, (ViewAction.PinEntranceAction) action);
        }
        if (action instanceof ViewAction.WrongPinEnteredAction) {
            return reduceWrongPinEntered(state, (ViewAction.WrongPinEnteredAction) action);
        }
        if (action instanceof ViewAction.AuthorizingAction) {
            return reduceAuthorizing(state, (ViewAction.AuthorizingAction) action);
        }
        if (action instanceof ViewAction.RequireSignatureAction) {
            return reduceSignatureRequired(state, (ViewAction.RequireSignatureAction) action);
        }
        if (action instanceof ViewAction.UploadingSignatureAction) {
            return reduceUploadingSignature(state, (ViewAction.UploadingSignatureAction) action);
        }
        if (action instanceof ViewAction.RemoveCardAction) {
            return reduceRemoveCard(state, (ViewAction.RemoveCardAction) action);
        }
        if (action instanceof ViewAction.ApprovedAction) {
            return reduceApproved(state, (ViewAction.ApprovedAction) action);
        }
        if (action instanceof ViewAction.CompleteAction) {
            return reduceComplete(state, (ViewAction.CompleteAction) action);
        }
        if (action instanceof ViewAction.FailedAction) {
            return reduceFailed(state, (ViewAction.FailedAction) action);
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }

    private final PaymentFlowEvents.PaymentFlowState reduceApproved(PaymentFlowEvents.PaymentFlowState state, ViewAction.ApprovedAction action) {
        // Built from the ResultReceived session state, keeping the held session.
        return state instanceof TransactionHolder ? new ApprovedState(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceAuthorizing(PaymentFlowEvents.PaymentFlowState state, ViewAction.AuthorizingAction action) {
        // Payment and reader come from the action, the session from the current state.
        return state instanceof TransactionHolder ? new AuthorizingState(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceCardPresented(PaymentFlowEvents.PaymentFlowState state, ViewAction.CardPresentedAction action) {
        // The card type reported by the session is stored next to payment and reader.
        return state instanceof TransactionHolder ? new CardPresentedState(action.getTransaction(), action.getReader(), action.getCardType(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceComplete(PaymentFlowEvents.PaymentFlowState state, ViewAction.CompleteAction action) {
        // Unlike the other session reducers, the new state gets payment, reader and parcel but not
        // the session.
        return state instanceof TransactionHolder ? new CompletedState(action.getTransaction(), action.getReader(), action.getSessionParcel()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceConfigureAccessibility(PaymentFlowEvents.PaymentFlowState state, ViewAction.ConfigureAccessibilityModeAction action) {
        // Follows only a mode pick by the user. The session's config options and the mode become
        // part of ConfigureAccessibilityModeState, together with the picker's first two fields.
        if (!(state instanceof SelectingAccessibilityModeEventState)) {
            return state;
        }
        SelectingAccessibilityModeEventState selectingAccessibilityModeEventState = (SelectingAccessibilityModeEventState) state;
        return new ConfigureAccessibilityModeState(selectingAccessibilityModeEventState.getSession(), selectingAccessibilityModeEventState.getFlowStep(), action.getMode(), selectingAccessibilityModeEventState.transaction(), action.getOptions());
    }

    private final PaymentFlowEvents.PaymentFlowState reduceConnectReader(PaymentFlowEvents.PaymentFlowState state, ViewAction.ConnectReaderAction action) {
        // NoReaderAvailable has no reader, so ConnectReader is built from payment and session
        // only.
        return state instanceof TransactionHolder ? new ConnectReader(action.getTransaction(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceConnectingToReader(PaymentFlowEvents.PaymentFlowState state, ViewAction.ConnectingToReaderAction action) {
        return state instanceof TransactionHolder ? new ConnectingToReader(action.getTransaction(), action.getReader(), ((TransactionHolder) state).transaction()) : state;
    }

    private final PaymentFlowEvents.PaymentFlowState reduceFailed(PaymentFlowEvents.PaymentFlowState state, ViewAction.FailedAction action) {
        // Keeps only the error; the session is not passed to Failed.
        return state instanceof TransactionHolder ? new Failed(action.getError()) : state;
    }

    @Override
    public void dispatch(PaymentFlowEvents.FlowEvent intent) {
        applyAction(new ViewAction.IntentAction(intent));
    }

    /* Runs the side effects of a state transition on the transactions manager and the payment session. */
    public final void mutate(PaymentFlowEvents.PaymentFlowState old, PaymentFlowEvents.PaymentFlowState state) {
        // Leaving Initial for ConnectingToTransactionsManager starts observing the manager, which
        // feeds reduceTransactions and reduceNoTransactions.
        boolean wasInitial = old instanceof Initial;
        if (wasInitial && (state instanceof ConnectingToTransactionsManager)) {
            this.reader.getState().addObserver(this.readerListener);
        }
        // Any return to Initial detaches the manager listener; a stop while already in Initial
        // changes nothing here.
        if (!wasInitial && (state instanceof Initial)) {
            this.reader.getState().removeObserver(this.readerListener);
        }
        // Each session command below is sent only on entering its state, so a reducer that returns
        // a new instance of the same state type does not resend it.
        if (!(old instanceof SelectingInstallmentState) && (state instanceof SelectingInstallmentState)) {
            SelectingInstallmentState selectingInstallmentState = (SelectingInstallmentState) state;
            selectingInstallmentState.transaction().dispatch(new PaymentSession.Event.SelectInstallment(selectingInstallmentState.getInstallment()));
        }
        if (!(old instanceof ReservingReader) && (state instanceof ReservingReader)) {
            ReservingReader reservingReader = (ReservingReader) state;
            // The reader id comes from the tag that reduceSelectReader picked.
            reservingReader.transaction().dispatch(new PaymentSession.Event.SelectReader(reservingReader.getReaderId()));
        }
        // Fires on the NoTransactions path and on the no-match HasTransactions path out of
        // ConnectingToTransactionsManager; Scheduling to Scheduling never reschedules.
        if ((old instanceof ConnectingToTransactionsManager) && (state instanceof Scheduling)) {
            Scheduling scheduling = (Scheduling) state;
            this.reader.dispatch(new TransactionsManager.Action.ScheduleTransaction(scheduling.getStartTime(), scheduling.getTransactionsManager(), scheduling.getEndTime()));
        }
        // Requires the old state to be PaymentAppsList, which matches the only transition
        // applySelectApp makes.
        if ((old instanceof PaymentAppsList) && (state instanceof SelectingPaymentsAppState)) {
            SelectingPaymentsAppState selectingPaymentsAppState = (SelectingPaymentsAppState) state;
            selectingPaymentsAppState.transaction().dispatch(new PaymentSession.Event.SelectApplication(selectingPaymentsAppState.getAppIndex()));
        }
        if ((old instanceof SelectingAccessibilityModeState) && (state instanceof SelectingAccessibilityModeEventState)) {
            SelectingAccessibilityModeEventState selectingAccessibilityModeEventState = (SelectingAccessibilityModeEventState) state;
            selectingAccessibilityModeEventState.transaction().dispatch(new PaymentSession.Event.SelectAccessibilityMode(selectingAccessibilityModeEventState.getMode()));
        }
        // Both accessibility outcomes start from ConfigureAccessibilityModeState, so the check is
        // computed once.
        boolean wasConfiguring = old instanceof ConfigureAccessibilityModeState;
        if (wasConfiguring && (state instanceof ConfiguringAccessibilityMode)) {
            ConfiguringAccessibilityMode configuringAccessibilityMode = (ConfiguringAccessibilityMode) state;
            configuringAccessibilityMode.transaction().dispatch(new PaymentSession.Event.ConfigureAccessibilityMode(configuringAccessibilityMode.getAccessibilityConfig()));
        }
        if (wasConfiguring && (state instanceof CancelingAccessibilityModeState)) {
            ((CancelingAccessibilityModeState) state).transaction().dispatch(PaymentSession.Event.CancelAccessibilityMode.INSTANCE);
        }
        // Listener swap. Entering a session-holding state stops manager updates and starts session
        // updates, and leaving one stops session updates. It runs after the commands above, so
        // when both happen on one transition the command is dispatched before paymentListener is
        // added.
        boolean wasHolder = old instanceof TransactionHolder;
        if (!wasHolder && (state instanceof TransactionHolder)) {
            this.reader.getState().removeObserver(this.readerListener);
            ((TransactionHolder) state).transaction().getState().addObserver(this.paymentListener);
        }
        // Reads the session from the old state, since the new one may hold none. Holder-to-holder
        // transitions change no listener.
        if (wasHolder && !(state instanceof TransactionHolder)) {
            ((TransactionHolder) old).transaction().getState().removeObserver(this.paymentListener);
        }
        if ((old instanceof RequireSignature) && (state instanceof UploadSignatureState)) {
            UploadSignatureState uploadSignatureState = (UploadSignatureState) state;
            // Sends only the signature read from UploadSignatureState.
            uploadSignatureState.transaction().dispatch(new PaymentSession.Event.UploadSignature(uploadSignatureState.getSignature()));
        }
        if ((old instanceof WaitingForGratuity) && (state instanceof SelectingGratuityState)) {
            SelectingGratuityState selectingGratuityState = (SelectingGratuityState) state;
            // Arguments go in amount, option, enabled order, unlike the state's constructor order
            // of option, amount, enabled.
            selectingGratuityState.transaction().dispatch(new PaymentSession.Event.SelectGratuity(selectingGratuityState.getTipAmount(), selectingGratuityState.getTipOption(), selectingGratuityState.isTipEnabled()));
        }
        // Cancel is sent once on entering CancelingState; staying in it does not resend.
        if (!(old instanceof CancelingState) && (state instanceof CancelingState)) {
            ((CancelingState) state).transaction().dispatch(PaymentSession.Event.Cancel.INSTANCE);
        }
    }

    @Override
    public ObservableState<PaymentFlowEvents.PaymentFlowState> getState() {
        return this.state;
    }

    /**
     * Builds the store at Initial and binds mutate to this instance through MutateStateReference.
     * No listener is registered until a StartEvent leads mutate to observe the manager.
     */
    public PaymentViewModel(TransactionsManager reader) {
        this.reader = reader;
        this.store = MutableState.Companion.create(Initial.instance, new MutateStateReference(this));
        this.state = this.store;
    }
}
