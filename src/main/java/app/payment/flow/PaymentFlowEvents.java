/*
 * Declares the payment flow's contract. It has a processor of FlowEvent inputs and
 * PaymentFlowState outputs built on IntentProcessor, and a FlowFactory whose create builds a
 * PaymentViewModel around a TransactionsManager. It also holds the closed FlowEvent hierarchy of
 * accepted events and the state interfaces the flow's concrete classes implement. Events without
 * data are singletons reached through INSTANCE, and every event field is set only in a
 * constructor. State interfaces come in two layers: step interfaces with getters such as
 * getSession and getFlowStep, and *State interfaces whose default methods forward those getters to
 * getContext and getStatus.
 */
package app.payment.flow;

import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityMode;
import app.cardreader.CardOption;
import app.payment.SignatureRequest;
import app.payment.DeviceInfo;
import app.payment.InstallmentOption;
import app.payment.PaymentError;
import app.payment.PaymentExtras;
import app.payment.PaymentSession;
import app.payment.PaymentTransaction;
import app.payment.ProcessingTable;
import app.payment.ReaderInfo;
import app.payment.Reference2;
import app.payment.TransactionsManager;
import gratuity.Gratuity;
import ui.mvi.IntentProcessor;

import java.util.List;

/**
 * Binds IntentProcessor's two type arguments to PaymentFlowState and FlowEvent, in that order; any
 * implementation, such as the PaymentViewModel from FlowFactory.create, works in these types.
 */
public interface PaymentFlowEvents extends IntentProcessor<PaymentFlowEvents.PaymentFlowState, PaymentFlowEvents.FlowEvent> {

    /**
     * Interface fields are implicitly public static final, so FACTORY and Companion both refer to
     * FlowFactory.INSTANCE.
     */
    FlowFactory FACTORY = FlowFactory.INSTANCE;

    /** The same factory under the name the screens' view model uses. */
    FlowFactory Companion = FACTORY;

    /**
     * A class nested in an interface is implicitly public and static; being final with a private
     * constructor, INSTANCE is the only FlowFactory there can be.
     */
    final static class FlowFactory {

        public static final FlowFactory INSTANCE = new FlowFactory();

        private FlowFactory() {
            // Do nothing.
        }

        /**
         * Builds a new PaymentViewModel on every call with no caching, so two calls with the same
         * TransactionsManager give two independent flows. The return compiles because
         * PaymentViewModel implements PaymentFlowEvents.
         */
        public final PaymentFlowEvents create(TransactionsManager transactions) {
            return new PaymentViewModel(transactions);
        }
    }

    /**
     * Abstract with a private constructor, so only classes nested here can extend it; every
     * subclass is final, making this the whole set of events.
     */
    public static abstract class FlowEvent {

        private FlowEvent() {
            // Do nothing.
        }

        public static final class ShowAccessibilityModesEvent extends FlowEvent {

            /**
             * Singleton: the private constructor leaves INSTANCE as the only object, so a handler
             * can match it with == as well as instanceof.
             */
            public static final ShowAccessibilityModesEvent INSTANCE = new ShowAccessibilityModesEvent();

            private ShowAccessibilityModesEvent() {
                super();
            }

            @Override
            public String toString() {
                // Each event's toString is a fixed label, not the class name and not built from
                // fields.
                return "ShowAvailableAccessibilityModes";
            }
        }

        public static final class HideAccessibilityModesEvent extends FlowEvent {

            /**
             * Singleton in the same way as ShowAccessibilityModesEvent.
             */
            public static final HideAccessibilityModesEvent INSTANCE = new HideAccessibilityModesEvent();

            private HideAccessibilityModesEvent() {
                super();
            }

            @Override
            public String toString() {
                return "HideAvailableAccessibilityModes";
            }
        }

        /**
         * The no-argument constructor is protected; the chosen mode is passed to the public
         * constructor.
         */
        public static final class SelectAccessibilityModeEvent extends FlowEvent {

            /**
             * A final field would have to be assigned in every constructor, and the protected one
             * skips it, so it is non-final; with no setter, a built event still does not change.
             */
            private AccessibilityMode mode;

            public final AccessibilityMode getMode() {
                return mode;
            }

            @Override
            public String toString() {
                return "SelectAccessibilityMode";
            }

            /**
             * Protected in a final class, so only code in this package can call it; the event it
             * makes returns null from getMode.
             */
            protected SelectAccessibilityModeEvent() {
                super();
            }

            public SelectAccessibilityModeEvent(AccessibilityMode mode) {
                super();
                this.mode = mode;
            }
        }

        public static final class CancelAccessibilityModeEvent extends FlowEvent {

            /**
             * Singleton; compare with == or instanceof.
             */
            public static final CancelAccessibilityModeEvent INSTANCE = new CancelAccessibilityModeEvent();

            private CancelAccessibilityModeEvent() {
                super();
            }

            @Override
            public String toString() {
                return "CancelAccessibilityMode";
            }
        }

        /**
         * Carries both a configuration and a mode. Neither is set by the no-argument constructor.
         */
        public static final class ConfigureAccessibilityModeEvent extends FlowEvent {

            /**
             * Non-final because the protected constructor assigns neither this nor configMode.
             */
            private AccessibilityConfig configuredMode;

            private AccessibilityMode configMode;

            public final AccessibilityConfig getConfiguredMode() {
                return configuredMode;
            }

            public final AccessibilityMode getConfigMode() {
                return configMode;
            }

            @Override
            public String toString() {
                return "ConfigureAccessibilityMode";
            }

            protected ConfigureAccessibilityModeEvent() {
                super();
            }

            /**
             * The config comes first and the mode second; the types differ, so a swap fails to
             * compile.
             */
            public ConfigureAccessibilityModeEvent(AccessibilityConfig configuredMode, AccessibilityMode configMode) {
                super();
                this.configuredMode = configuredMode;
                this.configMode = configMode;
            }
        }

        public static final class SelectAppEvent extends FlowEvent {

            /**
             * No range check is made; whatever int the caller passes, negative included, reaches
             * the handler unchanged.
             */
            private final int appIndex;

            public final int getAppIndex() {
                return appIndex;
            }

            @Override
            public String toString() {
                return "SelectApp";
            }

            public SelectAppEvent(int appIndex) {
                super();
                this.appIndex = appIndex;
            }
        }

        public static final class SelectInstallmentEvent extends FlowEvent {

            /**
             * Stored without a null check.
             */
            private final InstallmentOption installment;

            public final InstallmentOption getInstallment() {
                return installment;
            }

            @Override
            public String toString() {
                return "SelectInstallment";
            }

            public SelectInstallmentEvent(InstallmentOption installment) {
                super();
                this.installment = installment;
            }
        }

        public static final class SelectGratuityEvent extends FlowEvent {

            /**
             * Non-final, like the two fields after it, because the protected constructor assigns
             * none of them; such an event has tipAmount 0, tipOption null and tipEnabled false.
             */
            private long tipAmount;

            /**
             * This is the imported gratuity.Gratuity, a different type from
             * GratuityChoice.Gratuity in app.payment.choice.
             */
            private Gratuity tipOption;

            private boolean tipEnabled;

            public final long getTipAmount() {
                return tipAmount;
            }

            public final Gratuity getTipOption() {
                return tipOption;
            }

            public final boolean isTipEnabled() {
                return tipEnabled;
            }

            @Override
            public String toString() {
                return "SelectGratuity";
            }

            protected SelectGratuityEvent() {
                super();
            }

            /**
             * Argument order matches the getters (amount, option, flag); for example, new
             * SelectGratuityEvent(200, option, true) gives getTipAmount() 200 and isTipEnabled()
             * true.
             */
            public SelectGratuityEvent(long tipAmount, Gratuity tipOption, boolean tipEnabled) {
                super();
                this.tipAmount = tipAmount;
                this.tipOption = tipOption;
                this.tipEnabled = tipEnabled;
            }
        }

        public static final class UploadSignatureEvent extends FlowEvent {

            /**
             * Stored as passed; the ProcessingTable object is shared with the caller, not copied.
             */
            private final ProcessingTable signature;

            public final ProcessingTable getSignature() {
                return signature;
            }

            @Override
            public String toString() {
                return "UploadSignature";
            }

            public UploadSignatureEvent(ProcessingTable signature) {
                super();
                this.signature = signature;
            }
        }

        public static final class CancelEvent extends FlowEvent {

            /**
             * Singleton; compare with == or instanceof.
             */
            public static final CancelEvent INSTANCE = new CancelEvent();

            private CancelEvent() {
                super();
            }

            @Override
            public String toString() {
                return "Cancel";
            }
        }

        public static final class StopEvent extends FlowEvent {

            /**
             * Singleton, like CancelEvent.
             */
            public static final StopEvent INSTANCE = new StopEvent();

            private StopEvent() {
                super();
            }

            @Override
            public String toString() {
                return "Stop";
            }
        }

        public static final class StartEvent extends FlowEvent {

            private final long startTime;

            private final long amountCents;

            private final PaymentExtras card;

            public final long getStartTime() {
                return startTime;
            }

            public final long getAmountCents() {
                return amountCents;
            }

            public final PaymentExtras getCard() {
                return card;
            }

            @Override
            public String toString() {
                return "Start";
            }

            /**
             * The fields are declared startTime, amountCents, card, but the constructor takes
             * startTime, card, amountCents. The two longs are first and last, and since they share
             * a type, the compiler accepts them swapped.
             */
            public StartEvent(long startTime, PaymentExtras card, long amountCents) {
                super();
                this.startTime = startTime;
                this.card = card;
                this.amountCents = amountCents;
            }
        }
    }

    /**
     * Declares no methods, so what a state exposes depends on its sub-interface, and callers must
     * use instanceof or a cast to read any data.
     */
    interface PaymentFlowState {

        /**
         * Does not extend ApprovedAction; FailedState below adds that marker.
         */
        interface ReaderFailed extends PaymentFlowState {

            PaymentError getTerminalInfo();
        }

        interface Scheduling extends PaymentFlowState {
        }

        /**
         * Uses getSessionState and getStepState rather than the getSession and getFlowStep names
         * of the other step interfaces, so none of the default bridges below satisfy it.
         */
        interface ReaderReserved extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getSessionState();

            ReaderInfo getStepState();
        }

        interface Starting extends PaymentFlowState {
        }

        interface Stopping extends PaymentFlowState {
        }

        interface UploadingSignature extends PaymentFlowState {
        }

        /**
         * AuthorizingState returns its own transaction and reader info from these two getters.
         */
        interface Authorizing extends PaymentFlowState {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();

        }

        /**
         * Offers no transaction or reader getter; the completion parcel is the only data.
         */
        interface Completed extends PaymentFlowState {

            PaymentSession.SessionParcel getCompletion();

        }

        interface Approved extends PaymentFlowState {
        }

        interface RequirementsDenied extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            List<CardOption> getItems();
        }

        /**
         * Besides the transaction and reader info, implementers report isActive and getRetryCount.
         * PinEntranceState forwards only the first two getters, so its implementers still supply
         * these two.
         */
        interface PinRetry extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();

            boolean isActive();

            int getRetryCount();
        }

        interface CardPresented extends PaymentFlowState {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();

        }

        interface PinRequested extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            ReaderInfo getFlowStep();
        }

        interface Connecting extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {
        }

        interface WaitingForReader extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();
        }

        interface UpdateFailed extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            ReaderInfo getFlowStep();
        }

        interface ReaderUpdateProgress extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            ReaderInfo getFlowStep();

            /**
             * Has no default anywhere, so ReaderUpdatingState's implementers supply it themselves.
             */
            int getCount();
        }

        interface Failed extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            ReaderInfo getFlowStep();
        }

        interface CardOptionsSelected extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();
        }

        interface PaymentAppsList extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();

            List<String> getWarnings();
        }

        interface CardInfoReady extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            DeviceInfo getCardInfo();
        }

        interface ConfigureAccessibilityMode extends PaymentFlowState {
        }

        interface SelectingAccessibilityMode extends PaymentFlowState {
        }

        interface Canceling extends PaymentFlowState {
        }

        interface ConnectingToTransactionsManager extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();

        }

        interface SelectingGratuity extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {
        }

        interface StartingTransaction extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {
        }

        /**
         * getGratuity returns gratuity.Gratuity, the type SelectGratuityEvent carries, not
         * GratuityChoice.
         */
        interface GratuitySelected extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            Gratuity getGratuity();

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();

        }

        interface SelectingInstallment extends PaymentFlowState {
        }

        /**
         * UploadSignatureState implements this directly, and RequireSignatureState extends it.
         * getCardData and getCardStatus have no default, so every implementer supplies both.
         */
        interface UploadSignature extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getSession();

            ReaderInfo getFlowStep();

            Reference2 getCardData();

            SignatureRequest getCardStatus();

        }

        /**
         * Implemented by ApprovedInstallmentState; unlike most step interfaces here, it has no
         * flow-step getter.
         */
        interface ApprovedInstallment extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            List<InstallmentOption> getInstallments();

            PaymentTransaction getSession();

        }

        /*
         * The flow's concrete states (this package) implement the interfaces below, one each. Where a concrete
         * state is the same step as an interface above, its interface extends that one, and the getters under
         * the older interface's names return the concrete state's own values.
         */

        /** Initial: no payment started (or stopped). */
        interface InitialState extends PaymentFlowState {
        }

        /** ConnectingToTransactionsManager, Scheduling, ConnectingToTransaction: finding or scheduling the session. */
        interface ConnectingToTransactionState extends Scheduling {
        }

        /** ConnectReader: no reader is available; the merchant is asked to connect one. */
        interface ConnectReaderState extends Connecting {
        }

        /** ConnectingToReader: the chosen reader is being connected. */
        interface ConnectingToReaderState extends Connecting {

            /**
             * Connecting declares no getters, so unlike WaitingForReaderState these two have no
             * bridge; callers reach them only through this interface.
             */
            PaymentTransaction getContext();

            ReaderInfo getStatus();
        }

        /** WaitingForReader: the reader is reserved for this payment. */
        interface WaitingForReaderState extends WaitingForReader {

            PaymentTransaction getContext();

            ReaderInfo getStatus();

            /**
             * Forwards to getContext, so an implementer that supplies getContext also answers
             * getSession, and code typed to WaitingForReader sees the same transaction.
             */
            default PaymentTransaction getSession() {
                return getContext();
            }

            default ReaderInfo getFlowStep() {
                return getStatus();
            }
        }

        /** WakingUpReader: the reader is being woken. */
        interface WakingUpReaderState extends Connecting {

            /**
             * As for ConnectingToReaderState, these have no bridge to getSession or getFlowStep.
             */
            PaymentTransaction getContext();

            ReaderInfo getStatus();
        }

        /** ReaderIsSwitchedOff: the merchant is asked to turn the reader on. */
        interface ReaderIsSwitchedOffState extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            /**
             * Extends the root directly rather than a step interface, so getStatus is its only
             * getter.
             */
            ReaderInfo getStatus();
        }

        /** ReaderUpdating: the reader's software is being updated; getCount is the progress in percent. */
        interface ReaderUpdatingState extends ReaderUpdateProgress {

            ReaderInfo getStatus();

            /**
             * Only the reader info is forwarded; getCount still comes from the implementer.
             */
            default ReaderInfo getFlowStep() {
                return getStatus();
            }
        }

        /** ReaderRebooting: the reader restarts after an update. */
        interface ReaderRebootingState extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            ReaderInfo getStatus();
        }

        /** RequirementsDenied: permissions or settings the payment needs are missing. */
        interface RequirementsDeniedState extends RequirementsDenied {
        }

        /** WaitingForGratuity: the buyer is asked for a tip (getGratuity: the tip configuration). */
        interface WaitingForGratuityState extends GratuitySelected {

            /**
             * getGratuity is not bridged; implementers return it themselves alongside getContext
             * and getStatus.
             */
            PaymentTransaction getContext();

            ReaderInfo getStatus();

            default PaymentTransaction getSession() {
                return getContext();
            }

            default ReaderInfo getFlowStep() {
                return getStatus();
            }
        }

        /** WrongGratuityValue: the tip entered is out of range (getCardInfo: the limits). */
        interface WrongGratuityValueState extends CardInfoReady {
        }

        /** PresentCard: the buyer is asked to present the card (getCards: accessibility modes on offer). */
        interface PresentCardState extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {

            PaymentTransaction getContext();

            ReaderInfo getStatus();
        }

        /** PaymentAppsList: the card holds several applications; getWarnings are their names. */
        interface PaymentAppsListState extends PaymentAppsList {

            /**
             * getWarnings is not forwarded; implementers return it directly.
             */
            PaymentTransaction getContext();

            ReaderInfo getStatus();

            default PaymentTransaction getSession() {
                return getContext();
            }

            default ReaderInfo getFlowStep() {
                return getStatus();
            }
        }

        /** PinEntrance: the buyer enters the PIN on the reader. */
        interface PinEntranceState extends PinRetry {

            PaymentTransaction getContext();

            ReaderInfo getStatus();

            /**
             * Forwards getSession and getFlowStep only; isActive and getRetryCount from PinRetry
             * remain abstract.
             */
            default PaymentTransaction getSession() {
                return getContext();
            }

            default ReaderInfo getFlowStep() {
                return getStatus();
            }
        }

        /** WrongPinEntered: the PIN was wrong. */
        interface WrongPinEnteredState extends PaymentFlowState, PaymentFlowEvents.ApprovedAction {
        }

        /** RequireSignature: the buyer signs; the same screen as UploadSignature. */
        interface RequireSignatureState extends UploadSignature {

            PaymentTransaction getContext();

            ReaderInfo getStatus();

            /**
             * Only the transaction and reader getters are forwarded; the card data and status
             * getters from UploadSignature remain abstract.
             */
            default PaymentTransaction getSession() {
                return getContext();
            }

            default ReaderInfo getFlowStep() {
                return getStatus();
            }
        }

        /** WaitingCardRemoval: the payment is decided; the buyer is asked to remove the card. */
        interface WaitingCardRemovalState extends PaymentFlowState {
        }

        /** Failed: the payment ended without approval; getTerminalInfo is the reason. */
        interface FailedState extends ReaderFailed, PaymentFlowEvents.ApprovedAction {
        }
    }

    /**
     * Empty marker: code can test state instanceof ApprovedAction to pick out the states that mix
     * it in. These include SelectingInstallmentState but not, for example, Authorizing or
     * Completed.
     */
    interface ApprovedAction {
    }
}
