/*
 * Runs one card payment session as an event-driven state machine. Each PaymentSession.Event is
 * folded into a PaymentSession.State by reduce, which hands it to a reducer for the current state
 * type. That reducer returns the same instance when nothing changes, builds a successor, or throws
 * InvalidActionError. Events arrive through dispatch, either from callers or from four
 * ValueListener callbacks that turn reader, reader-list, requirement-store and controller states
 * into events; all four are subscribed with the shared Scheduler. onStateChanged runs the side
 * effects of a move: it sends commands to the state's card reader, opens and closes those
 * subscriptions at group edges, notifies the FlowListener, and moves the card reader subscription
 * last. Reader timeouts are deadlines of randomSource.now() plus 20000, checked only when a
 * Disconnected reader state arrives.
 */
package app.payment;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.CardPresence;
import app.cardreader.CardReader;
import app.cardreader.StatefulReader;
import app.payment.ReaderMessage;
import app.cardreader.ReaderState;
import app.cardreader.ReaderStore;
import app.cardreader.CardOption;
import app.cardreader.Translator;
import platform.Clock;
import logging.Logger;
import app.firmware.ReaderUpdate;
import reader.config.UpdateStatus;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import app.tipping.PaymentConfig;
import app.tipping.PaymentController;
import reader.config.PinBypassSupport;
import update.ReaderUpdateStatus;
import threads.Scheduler;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The public surface is dispatch, getState, getId and getConfig from PaymentSession, plus reduce
 * and onStateChanged, which are public final and take a state or a pair of states directly. There
 * is also a static getLogger accessor.
 */
public final class PaymentSessionMachine implements PaymentSession {

    /**
     * The session id is returned by getId. It tags the logger and is put into the reader events
     * built in onStateChanged: Footer, Close, ModeChange, Timeout and Error.
     */
    private final UUID sessionId;
    /**
     * Stored as given and only returned by getConfig; no reducer or side effect in this class
     * reads it.
     */
    private final CardInfo settings;
    /**
     * Controller state source. It is subscribed to readerCallback only while the session sits in
     * LoadingConfiguration, and unsubscribed as soon as it leaves that state.
     */
    private final ObservableState<PaymentController.State> readerStateSink;
    /**
     * Receives every previous/current pair in onStateChanged. It runs after the reader commands
     * and subscription edges, and before syncCardState.
     */
    private final FlowListener transitionObserver;
    /**
     * Its state feeds cardEventCallback while the session is in one of the isAwaitingTransaction
     * states. That makes it the source of AvailableReaders and NotAuthenticated events.
     */
    private final InstallmentsManager cardReader;
    /**
     * Passed into every PaymentError this class builds: ReaderDisconnected, AuthRequired,
     * CanceledByUser, InvalidAmount and ProcessingFailure.
     */
    private final Translator terminalConfig;
    /**
     * Only now() is read from this Clock. Each reading is added to 20000 to form a reconnect
     * deadline, or compared with a stored deadline.
     */
    private final Clock randomSource;
    /**
     * Its state drives accountCallback while isPollingState holds. That turns store contents into
     * RequirementsGranted or RequirementsDenied events.
     */
    private final ReaderStore accountSource;
    /**
     * Used once per Start event in reduceLoadingConfiguration. It processes the newly built
     * payment against the configuration's entries and decides between the reader search and
     * Failed.
     */
    private final RecordProcessor appSelector;
    /**
     * Consulted in onStateChanged each time the current state is SelectingGratuity. Its result
     * decides whether the reader gets a gratuity value or a Close.
     */
    private final PaymentProcessor optionResolver;
    /**
     * Passed to every subscribe call this class makes, for all four callbacks.
     */
    private final Scheduler handler;

    /**
     * Tagged with the session id in the constructor. getLogger exposes it to the Reducer inside
     * dispatch, which logs each transition at debug level.
     */
    private final Logger logger;
    /**
     * The writable store. dispatch updates it through a Reducer, and the constructor seeds it with
     * Initial.
     */
    private final MutableState<PaymentSession.State> stateStore;
    /**
     * The same object as stateStore, held under the read-only ObservableState type that getState
     * hands out.
     */
    private final ObservableState<PaymentSession.State> state;
    /**
     * Kept in a field so that the instance passed to subscribe can later be passed to unsubscribe.
     * The same holds for the three callbacks below.
     */
    private final ValueListener<ReaderState> cardStateCallback;
    private final ValueListener<InstallmentsManager.InstallmentsState> cardEventCallback;
    private final ValueListener<ReaderStore.State> accountCallback;
    private final ValueListener<PaymentController.State> readerCallback;

    /**
     * Only stores collaborators and builds the callbacks; the constructor itself calls no
     * subscribe. No reader, store or controller event reaches the machine until onStateChanged
     * opens a subscription, so the first event must be an Initialize dispatched by a caller.
     */
    public PaymentSessionMachine(
        UUID sessionId,
        CardInfo config,
        ObservableState<PaymentController.State> readerStateSink,
        FlowListener transitionObserver,
        InstallmentsManager cardReader,
        Translator terminalConfig,
        Clock randomSource,
        ReaderStore accountSource,
        RecordProcessor appSelector,
        PaymentProcessor optionResolver,
        Scheduler handler
    ) {
        this.sessionId = sessionId;
        this.settings = config;
        this.readerStateSink = readerStateSink;
        this.transitionObserver = transitionObserver;
        this.cardReader = cardReader;
        this.terminalConfig = terminalConfig;
        this.randomSource = randomSource;
        this.accountSource = accountSource;
        this.appSelector = appSelector;
        this.optionResolver = optionResolver;
        this.handler = handler;

        // Must follow the assignment of sessionId above, because getId() reads that field to build
        // the tag.
        this.logger = TransactionLogger.getLogger(Logger.Companion).withTag(getId().toString());
        // The session starts in Initial. The machine is handed to TransactionMutator here, before
        // the callback fields below are assigned.
        this.stateStore = MutableState.Companion.create(PaymentSession.State.Initial.INSTANCE, new TransactionMutator(this));
        // Both fields point at one object. dispatch writes through stateStore, while callers only
        // see the ObservableState view returned by getState.
        this.state = stateStore;

        // Relays every reader state unchanged as UpdateReaderState, so the reducers see the raw
        // reader lifecycle. syncCardState subscribes and unsubscribes it on the reader held by the
        // current state.
        this.cardStateCallback = new ValueListener() {
            @Override
            public void onChanged(Object value) {
                // The anonymous classes implement the raw ValueListener, so the value arrives as
                // Object. The cast throws ClassCastException if this listener is subscribed to a
                // source of another type.
                ReaderState readerState = (ReaderState) value;
                PaymentSessionMachine.this.dispatch(new PaymentSession.Event.UpdateReaderState(readerState));
            }
        };

        // Translates InstallmentsManager states into reader-list events while the session is in
        // one of the six isAwaitingTransaction states.
        this.cardEventCallback = new ValueListener() {
            @Override
            public void onChanged(Object value) {
                InstallmentsManager.InstallmentsState event = (InstallmentsManager.InstallmentsState) value;
                // Example: Ready with readers [A, B] dispatches AvailableReaders([A, B]). Error is
                // reported as NotAuthenticated, and any other InstallmentsState dispatches
                // nothing.
                if (event instanceof InstallmentsManager.InstallmentsState.Ready) {
                    PaymentSessionMachine.this.dispatch(new PaymentSession.Event.AvailableReaders(
                            ((InstallmentsManager.InstallmentsState.Ready) event).getReaders()));
                } else if (event instanceof InstallmentsManager.InstallmentsState.Error) {
                    PaymentSessionMachine.this.dispatch(PaymentSession.Event.NotAuthenticated.INSTANCE);
                }
            }
        };

        // Translates ReaderStore states into requirement events while one of the nine
        // isPollingState states is current.
        this.accountCallback = new ValueListener() {
            @Override
            public void onChanged(Object value) {
                ReaderStore.State storeState = (ReaderStore.State) value;
                // EmptyState, meaning nothing is listed as missing, grants the requirements.
                // LoadedState denies them with its list of requirements. Other store states
                // dispatch nothing.
                if (storeState instanceof ReaderStore.State.EmptyState) {
                    PaymentSessionMachine.this.dispatch(PaymentSession.Event.RequirementsGranted.INSTANCE);
                } else if (storeState instanceof ReaderStore.State.LoadedState) {
                    PaymentSessionMachine.this.dispatch(new PaymentSession.Event.RequirementsDenied(
                            ((ReaderStore.State.LoadedState) storeState).getRequirements()));
                }
            }
        };

        // HasConfiguration becomes Start, and NoConfiguration or Offline become
        // ConfigurationUnavailable. WaitingForNetwork, WaitingForRetry and Loading dispatch
        // nothing. Any other controller state throws kotlin.NoWhenBranchMatchedException, so a new controller state must be
        // handled here.
        this.readerCallback = new ValueListener() {
            @Override
            public void onChanged(Object value) {
                // Same raw-listener cast as above; a value of another type throws
                // ClassCastException before any event is built.
                PaymentController.State controllerState = (PaymentController.State) value;
                PaymentSession.Event event;
                // Example: HasConfiguration(c) dispatches Start(c), which
                // reduceLoadingConfiguration turns into a payment built from the request and c.
                if (controllerState instanceof PaymentController.State.HasConfiguration) {
                    event = new PaymentSession.Event.Start(
                            ((PaymentController.State.HasConfiguration) controllerState).getConfiguration());
                } else {
                    if (!(controllerState instanceof PaymentController.State.NoConfiguration)
                            && !(controllerState instanceof PaymentController.State.Offline)) {
                        if (!(controllerState instanceof PaymentController.State.WaitingForNetwork)
                                && !(controllerState instanceof PaymentController.State.WaitingForRetry)
                                && !(controllerState instanceof PaymentController.State.Loading)) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        return;
                    }
                    event = PaymentSession.Event.ConfigurationUnavailable.INSTANCE;
                }
                // Only the Start and ConfigurationUnavailable branches reach this dispatch; the
                // three waiting states returned above without dispatching.
                PaymentSessionMachine.this.dispatch(event);
            }
        };
    }

    /**
     * Handles a card that offers several applications. AvailableReaders and NotAuthenticated leave
     * it unchanged, reader updates move the flow on, and SelectApplication picks one by index.
     * Cancel goes to Canceling, and any other event throws InvalidActionError.
     */
    private final PaymentSession.State reduceSelectingApplication(PaymentSession.State.SelectingApplication current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.AvailableReaders)
                && !(event instanceof PaymentSession.Event.NotAuthenticated)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                // Disconnected drops the reader and restarts the search with no exclusions.
                // ConnectionLost keeps the reader and tries to reserve it again, also with
                // exclusions reset.
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.SearchingReaders(current.getPayment(), kotlin.collections.SetsKt.emptySet());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof ApplicationSelectionRequired) {
                    // A repeated ApplicationSelectionRequired rebuilds this state with the new
                    // application list, keeping entry mode, reader info and card reader.
                    next = new PaymentSession.State.SelectingApplication(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), ((ApplicationSelectionRequired) readerState).getApplications(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.ProcessingCard) {
                    // ProcessingCard and AuthorizingOnline both lead to Authorizing and keep this
                    // state's payment, not one carried by the reader state.
                    next = new PaymentSession.State.Authorizing(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.AuthorizingOnline) {
                    next = new PaymentSession.State.Authorizing(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                }
            } else if (event instanceof PaymentSession.Event.SelectApplication) {
                // The index must be valid for getApplications(), and the element is cast to
                // Identified. onStateChanged later sends that application's id to the reader.
                // Example: index 1 of [X, Y] selects Y.
                next = new PaymentSession.State.ApplicationSelected(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(),
                        (Identified) current.getApplications()
                                .get(((PaymentSession.Event.SelectApplication) event).getIndex()),
                        current.getCardReader());
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * PIN entry does not try to recover the reader: Disconnected, ConnectionLost and Connected all
     * fail the payment with ReaderDisconnected. Only UpdateReaderState and Cancel are accepted, so
     * AvailableReaders or NotAuthenticated arriving here throw InvalidActionError.
     */
    private final PaymentSession.State reducePinEntrance(PaymentSession.State.PinEntrance current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.ReaderDisconnected(terminalConfig));
            } else if (readerState instanceof ReaderState.ConnectionLost
                    || readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.ReaderDisconnected(terminalConfig));
            } else if (readerState instanceof PaymentReaderState.CardStatusChanged) {
                // A card status change during PIN entry goes to Authorizing with the payment
                // carried by the reader state rather than this state's payment. ProcessingCard and
                // AuthorizingOnline below do the same.
                next = new PaymentSession.State.Authorizing(
                        ((PaymentReaderState.CardStatusChanged) readerState).getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.PinRequested) {
                // A new PIN request keeps the bypass flag decided when the card was presented, and
                // replaces only the request.
                next = new PaymentSession.State.PinEntrance(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), current.isPinBypassAllowed(),
                        ((PaymentReaderState.PinRequested) readerState).getPinRequest(), current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.PinIncorrect) {
                // PinIncorrect carries the reader's retry info into WrongPin. That state returns
                // here with the same bypass flag on the next PinRequested.
                next = new PaymentSession.State.WrongPin(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), ((PaymentReaderState.PinIncorrect) readerState).getRetryInfo(),
                        current.isPinBypassAllowed(), current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.ProcessingCard) {
                next = new PaymentSession.State.Authorizing(
                        ((PaymentReaderState.ProcessingCard) readerState).getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.AuthorizingOnline) {
                next = new PaymentSession.State.Authorizing(
                        ((PaymentReaderState.AuthorizingOnline) readerState).getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            }
        } else {
            if (!(event instanceof PaymentSession.Event.Cancel)) {
                throw new InvalidActionError(current, event);
            }
            next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                    current.getCardReader());
        }
        return next;
    }

    /**
     * Handles the reader after the payment has been started. Connection changes are handled here,
     * and every PaymentReaderState is passed to onPaymentReaderState, which first checks that the
     * reader speaks about this payment. AvailableReaders and NotAuthenticated leave the state
     * unchanged.
     */
    private final PaymentSession.State reduceStartingPayment(PaymentSession.State.StartingPayment current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    // Disconnected and ConnectionLost both go back to reserving the same reader
                    // with exclusions reset. In the card-selection states further on, a plain
                    // Disconnected drops the reader instead.
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState) {
                    // Tested after the three connection states, so only payment-specific reader
                    // states reach onPaymentReaderState.
                    next = onPaymentReaderState(current, (PaymentReaderState) readerState);
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Runs while the reader switches to the chosen accessibility mode. SelectAccessibilityMode and
     * Cancel are accepted but leave the state as it is. Any other non-reader event throws,
     * including AvailableReaders and NotAuthenticated.
     */
    private final PaymentSession.State reduceActivatingAccessibilityMode(
            PaymentSession.State.ActivatingAccessibilityMode current, PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected) {
                next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                        kotlin.collections.SetsKt.emptySet(), current.getCardReader());
            } else if (readerState instanceof ReaderState.ConnectionLost) {
                next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                        kotlin.collections.SetsKt.emptySet(), current.getCardReader());
            } else if (readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.AccessibilityRequested) {
                PaymentReaderState.AccessibilityRequested requested = (PaymentReaderState.AccessibilityRequested) readerState;
                // The reader answers with the active mode and its settings, which
                // AccessibilityConfiguration holds for the user to adjust.
                next = new PaymentSession.State.AccessibilityConfiguration(current.getPayment(), current.getReaderInfo(),
                        requested.getMode(), requested.getSettings(), current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.CardStatusChanged) {
                PaymentReaderState.CardStatusChanged cardStatus = (PaymentReaderState.CardStatusChanged) readerState;
                // Example: CardInserted yields CardPresented with Chip. With no card, a reader
                // state whose payment is a different object (compared by reference) gives
                // PresentCard with that payment and the reader's current accessibility modes; the
                // same object leaves the state unchanged.
                if (cardStatus.getDetails().getCardPresence().isPresent()) {
                    next = new PaymentSession.State.CardPresented(current.getPayment(), current.getReaderInfo(),
                            toEntryMode(cardStatus.getDetails()), current.getCardReader());
                } else if (cardStatus.getPayment() != current.getPayment()) {
                    next = new PaymentSession.State.PresentCard(cardStatus.getPayment(), current.getReaderInfo(),
                            getAccessibilityModes(current.getCardReader()), current.getCardReader());
                }
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            }
        } else if (!(event instanceof PaymentSession.Event.SelectAccessibilityMode)
                && !(event instanceof PaymentSession.Event.Cancel)) {
            throw new InvalidActionError(current, event);
        }
        return next;
    }

    /**
     * Waits for the customer to present a card. AvailableReaders and NotAuthenticated leave it
     * unchanged, reader updates move it on, SelectAccessibilityMode starts accessibility, and
     * Cancel goes to Canceling.
     */
    private final PaymentSession.State reducePresentCard(PaymentSession.State.PresentCard current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.AvailableReaders)
                && !(event instanceof PaymentSession.Event.NotAuthenticated)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                } else if (readerState instanceof PaymentReaderState.CardStatusChanged) {
                    PaymentReaderState.CardStatusChanged cardStatus = (PaymentReaderState.CardStatusChanged) readerState;
                    if (cardStatus.getDetails().getCardPresence().isPresent()) {
                        // Example: CtlsCardRead gives CardPresented with Contactless. Without a
                        // card, only a different payment object, compared by reference, rebuilds
                        // the prompt, and it keeps the accessibility modes already held here.
                        next = new PaymentSession.State.CardPresented(current.getPayment(), current.getReaderInfo(),
                                toEntryMode(cardStatus.getDetails()), current.getCardReader());
                    } else if (cardStatus.getPayment() != current.getPayment()) {
                        next = new PaymentSession.State.PresentCard(cardStatus.getPayment(), current.getReaderInfo(),
                                current.getAccessibilityModes(), current.getCardReader());
                    }
                } else if (readerState instanceof PaymentReaderState.PinRequested) {
                    // A PIN request that arrives while the card prompt is still showing is
                    // recorded as Contactless, with bypass turned off.
                    next = new PaymentSession.State.PinEntrance(current.getPayment(), current.getReaderInfo(),
                            CardType.Contactless, false,
                            ((PaymentReaderState.PinRequested) readerState).getPinRequest(), current.getCardReader());
                }
            } else if (event instanceof PaymentSession.Event.SelectAccessibilityMode) {
                // Leaving the card prompt for accessibility stores the requested mode. On entering
                // ActivatingAccessibilityMode, onStateChanged sends it to the reader as
                // ModeChange.
                next = new PaymentSession.State.ActivatingAccessibilityMode(current.getPayment(),
                        current.getReaderInfo(), ((PaymentSession.Event.SelectAccessibilityMode) event).getMode(),
                        current.getCardReader());
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Reached through handleReaderUpdate when a mandatory update needs a reboot. Cancel here fails
     * the payment with CanceledByUser directly, without going through Canceling. A Busy reader
     * throws InvalidActionError, and NotAuthenticated fails with AuthRequired.
     */
    private final PaymentSession.State reduceReaderRebooting(PaymentSession.State.ReaderRebooting current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (!(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else {
                    if (readerState instanceof ReaderState.Busy) {
                        throw new InvalidActionError(current, event);
                    }
                    // Identified re-runs handleReaderUpdate. If the update is still Necessary, it
                    // can give ReaderUpdating, UpdateFailed or a new ReaderRebooting. Any other
                    // update status makes handleReaderUpdate throw AssertionError for this state
                    // type.
                    if (readerState instanceof ReaderState.Identified) {
                        next = handleReaderUpdate(current, current.getPayment(), current.getReaderInfo(),
                                current.getCardReader(), (ReaderState.Identified) readerState);
                    } else if (readerState instanceof ReaderState.Rebooting) {
                        // A reboot gives the reader 20000 on randomSource.now() to reconnect. For
                        // example, now 1000 gives a deadline of 21000. The exclusions come from
                        // kotlin.collections.SetsKt.emptySet(), not from any earlier search.
                        next = new PaymentSession.State.WaitingReaderConnected(current.getPayment(),
                                current.getReaderInfo(), kotlin.collections.SetsKt.emptySet(), 20000 + randomSource.now(),
                                current.getCardReader());
                    } else if (readerState instanceof PaymentReaderState.Ready) {
                        PaymentReaderState.Ready ready = (PaymentReaderState.Ready) readerState;
                        // This Ready branch is reached only by a state that did not match
                        // Identified above. It keeps the reserved reader id and takes device and
                        // details from the reader.
                        next = new PaymentSession.State.StartingPayment(current.getPayment(),
                                new ReaderInfo(current.getReaderInfo().getReaderId(), ready.getDevice(),
                                        ready.getDetails()),
                                current.getCardReader());
                    }
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            }
        }
        return next;
    }

    /**
     * Matches reduceReaderRebooting without the Rebooting and Ready branches. Progress arrives as
     * Identified states, and handleReaderUpdate turns them into a new ReaderUpdating with fresh
     * progress, UpdateFailed or ReaderRebooting. Example: Installing with Progress 0.4 gives
     * ReaderUpdating at 0.4.
     */
    private final PaymentSession.State reduceReaderUpdating(PaymentSession.State.ReaderUpdating current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (!(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else {
                    if (readerState instanceof ReaderState.Busy) {
                        throw new InvalidActionError(current, event);
                    }
                    if (readerState instanceof ReaderState.Identified) {
                        next = handleReaderUpdate(current, current.getPayment(), current.getReaderInfo(),
                                current.getCardReader(), (ReaderState.Identified) readerState);
                    }
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            }
        }
        return next;
    }

    /**
     * Waits for an inserted card to be pulled out. The result is already known, so Connected,
     * ConnectionLost and Disconnected all complete the payment with the stored result instead of
     * failing it.
     */
    private final PaymentSession.State reduceRemoveCard(PaymentSession.State.RemoveCard current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Connected || readerState instanceof ReaderState.ConnectionLost
                    || readerState instanceof ReaderState.Disconnected) {
                next = new PaymentSession.State.Completed(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), TransactionMapper.toTransactionInfo(current.getResult()), current.getResult());
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            } else if (readerState instanceof PaymentReaderState.Finished) {
                // Finished completes with this state's stored result, not the result carried by
                // the Finished reader state.
                next = new PaymentSession.State.Completed(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), TransactionMapper.toTransactionInfo(current.getResult()), current.getResult());
            }
        } else if (!(event instanceof PaymentSession.Event.Cancel)) {
            throw new InvalidActionError(current, event);
        }
        return next;
    }

    /**
     * Waits for the cardholder's signature. Any connection change fails with ReaderDisconnected,
     * UploadSignature moves to uploading, and Cancel goes to Canceling.
     */
    private final PaymentSession.State reduceRequireSignature(PaymentSession.State.RequireSignature current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected || readerState instanceof ReaderState.ConnectionLost
                    || readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.ReaderDisconnected(terminalConfig));
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            }
        } else if (event instanceof PaymentSession.Event.Cancel) {
            next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                    current.getCardReader());
        } else {
            if (!(event instanceof PaymentSession.Event.UploadSignature)) {
                throw new InvalidActionError(current, event);
            }
            // UploadSignature carries the captured signature. On entering UploadingSignature,
            // onStateChanged sends it once to the reader in a Footer event.
            next = new PaymentSession.State.UploadingSignature(current.getPayment(), current.getReaderInfo(),
                    current.getEntryMode(), ((PaymentSession.Event.UploadSignature) event).getSignature(),
                    current.getCardReader());
        }
        return next;
    }

    /**
     * Entered when requirements are missing, and left when the store reports them granted.
     * accountCallback keeps polling here because this state is in isPollingState.
     */
    private final PaymentSession.State reduceRequirementsDeniedState(
            PaymentSession.State.RequirementsDeniedState current, PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.RequirementsGranted) {
            next = new PaymentSession.State.LoadingConfiguration(current.getPayment());
        } else if (event instanceof PaymentSession.Event.RequirementsDenied) {
            PaymentSession.Event.RequirementsDenied denied = (PaymentSession.Event.RequirementsDenied) event;
            // Example: missing {Authentication} on a payment whose authentication is not optional
            // fails with AuthRequired. The same set with optional authentication, or a set without
            // Authentication, rebuilds this state with the new list.
            if (!current.getPayment().isAuthenticationOptional()
                    && denied.getMissingRequirements().contains(CardOption.Authentication)) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.AuthRequired(terminalConfig));
            } else {
                // A new instance is built even when the list has not changed, so each
                // RequirementsDenied yields a distinct state object.
                current = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                        denied.getMissingRequirements());
                next = current;
            }
        } else if (event instanceof PaymentSession.Event.Cancel) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.CanceledByUser(terminalConfig));
        } else if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (!(event instanceof PaymentSession.Event.AvailableReaders)
                && !(event instanceof PaymentSession.Event.SelectReader)
                && !(event instanceof PaymentSession.Event.UpdateReaderState)
                && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
            throw new InvalidActionError(current, event);
        }
        return next;
    }

    /**
     * Handles the state after a reader is chosen and before it connects. It watches both the
     * reader list and the reader's own state, and RequirementsDenied or Cancel can interrupt it.
     */
    private final PaymentSession.State reduceReservingReader(PaymentSession.State.ReservingReader current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (event instanceof PaymentSession.Event.AvailableReaders) {
            PaymentSession.Event.AvailableReaders available = (PaymentSession.Event.AvailableReaders) event;
            List<ReaderContext> readers = available.getReaders();
            boolean listed = false;
            for (ReaderContext reader : readers) {
                // Reader ids are compared with Intrinsics.areEqual, a null-tolerant equals. The
                // loop stops at the first match.
                if (kotlin.jvm.internal.Intrinsics.areEqual(reader.getReaderId(), current.getReaderInfo().getReaderId())) {
                    listed = true;
                    break;
                }
            }
            // The chosen reader disappeared from the list of available readers.
            if (!listed) {
                // Example: readers [B, C] without the reserved A give SelectingReader([B, C]), and
                // an empty list gives NoReaderAvailable. Earlier exclusions are dropped in both
                // cases. If A is listed, the state is unchanged.
                next = !available.getReaders().isEmpty()
                        ? new PaymentSession.State.SelectingReader(current.getPayment(), available.getReaders(),
                                kotlin.collections.SetsKt.emptySet())
                        : new PaymentSession.State.NoReaderAvailable(current.getPayment(), kotlin.collections.SetsKt.emptySet());
            }
        } else if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Connecting) {
                // Example: now() 5000 gives a deadline of 25000, which
                // reduceWaitingReaderConnected compares on the next Disconnected.
                next = new PaymentSession.State.WaitingReaderConnected(current.getPayment(), current.getReaderInfo(),
                        current.getExcludedReaderIds(), randomSource.now() + 20000, current.getCardReader());
            } else if (readerState instanceof ReaderState.Busy || readerState instanceof ReaderState.Unsupported) {
                // A busy or unsupported reader sends the session back to searching. The exclusions
                // are kept, but this reader is not added to them.
                next = new PaymentSession.State.SearchingReaders(current.getPayment(), current.getExcludedReaderIds());
            } else if (readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            } else if (readerState instanceof ReaderState.Identified) {
                // Tested before Ready, so a state that is both goes through handleReaderUpdate.
                // That also yields StartingPayment when the update status is not Necessary.
                next = handleReaderUpdate(current, current.getPayment(), current.getReaderInfo(),
                        current.getCardReader(), (ReaderState.Identified) readerState);
            } else if (readerState instanceof PaymentReaderState.Ready) {
                PaymentReaderState.Ready ready = (PaymentReaderState.Ready) readerState;
                next = new PaymentSession.State.StartingPayment(current.getPayment(),
                        new ReaderInfo(current.getReaderInfo().getReaderId(), ready.getDevice(), ready.getDetails()),
                        current.getCardReader());
            }
        } else if (!(event instanceof PaymentSession.Event.RequirementsGranted)
                && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
            if (event instanceof PaymentSession.Event.RequirementsDenied) {
                // RequirementsDenied jumps back to RequirementsDeniedState, and the reserved
                // reader is not kept in that state.
                next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                        ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            }
        }
        return next;
    }

    /**
     * Shows the installment options the reader offered. SelectInstallment picks one, reader
     * updates handle connection changes and failure, and Cancel goes to Canceling.
     */
    private final PaymentSession.State reduceSelectInstallmentState(PaymentSession.State.SelectInstallmentState current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.SelectInstallment) {
                PaymentSession.Event.SelectInstallment selection = (PaymentSession.Event.SelectInstallment) event;
                InstallmentOption match = null;
                // Options match by type identity (==) and count. Example: for options [(T, 3), (T,
                // 6)], a selection (T, 6) picks the second, while (T, 12) matches none and leaves
                // the state unchanged.
                for (InstallmentOption option : current.getOptions()) {
                    ApplicationKey type = option.getType();
                    if (type == selection.getOption().getType()
                            && option.getCount() == selection.getOption().getCount()) {
                        match = option;
                        break;
                    }
                }
                if (match == null) {
                    return next;
                }
                // The matched option from the offered list is used rather than the event's object.
                // onStateChanged sends it to the reader in ReaderStart.
                return new PaymentSession.State.SelectingInstallment(current.getPayment(), current.getReaderInfo(),
                        match, current.getCardReader());
            }
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Offers readers to choose from. Reader lists refresh the offer, SelectReader reserves one,
     * RequirementsDenied goes back to the requirement check, and Cancel fails with CanceledByUser.
     */
    private final PaymentSession.State reduceSelectingReader(PaymentSession.State.SelectingReader current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (event instanceof PaymentSession.Event.AvailableReaders) {
            PaymentSession.Event.AvailableReaders available = (PaymentSession.Event.AvailableReaders) event;
            // Exclusions grow with each reader list, and excluded readers are filtered out before
            // being offered. Example: if the merge returns {A} for readers [A, B], SelectingReader
            // offers [B] with {A}; for [A] alone, NoReaderAvailable keeps {A}.
            Set<String> excluded = mergeApplicationIds(current.getExcludedReaderIds(), available.getReaders());
            List<ReaderContext> remaining = new ArrayList<>();
            for (ReaderContext reader : available.getReaders()) {
                if (!excluded.contains(reader.getReaderId())) {
                    remaining.add(reader);
                }
            }
            next = remaining.isEmpty()
                    ? new PaymentSession.State.NoReaderAvailable(current.getPayment(), excluded)
                    : new PaymentSession.State.SelectingReader(current.getPayment(), remaining, excluded);
        } else {
            if (event instanceof PaymentSession.Event.SelectReader) {
                PaymentSession.Event.SelectReader selection = (PaymentSession.Event.SelectReader) event;
                ReaderContext chosen = null;
                // The chosen id is looked up only among the readers currently offered, not in the
                // latest list from cardReader.
                for (ReaderContext reader : current.getReaders()) {
                    if (kotlin.jvm.internal.Intrinsics.areEqual(reader.getReaderId(), selection.getReaderId())) {
                        chosen = reader;
                        break;
                    }
                }
                PaymentSession.State.ReservingReader reserving = null;
                if (chosen != null) {
                    // The reserved ReaderInfo takes the id from the event and the device and
                    // details from the listed reader. The exclusions carry over unchanged.
                    reserving = new PaymentSession.State.ReservingReader(current.getPayment(),
                            new ReaderInfo(selection.getReaderId(), chosen.getDevice(), chosen.getDetails()),
                            current.getExcludedReaderIds(), chosen.getCardReader());
                }
                // An unknown id yields a new SelectingReader with the same lists, not the same
                // instance.
                return reserving == null
                        ? new PaymentSession.State.SelectingReader(current.getPayment(), current.getReaders(),
                                current.getExcludedReaderIds())
                        : reserving;
            }
            // RequirementsGranted and ConfigurationUnavailable are ignored here;
            // RequirementsDenied and Cancel are the only other events accepted.
            if (!(event instanceof PaymentSession.Event.RequirementsGranted)
                    && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
                if (event instanceof PaymentSession.Event.RequirementsDenied) {
                    next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                            ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
                } else {
                    if (!(event instanceof PaymentSession.Event.Cancel)) {
                        throw new InvalidActionError(current, event);
                    }
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            new PaymentError.CanceledByUser(terminalConfig));
                }
            }
        }
        return next;
    }

    /**
     * Waits while the reader applies the chosen gratuity. A repeated SelectGratuity is ignored, as
     * are AvailableReaders and NotAuthenticated. Reader states move on to confirmation,
     * installments or a card request.
     */
    private final PaymentSession.State reduceSelectingGratuity(PaymentSession.State.SelectingGratuity current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)
                && !(event instanceof PaymentSession.Event.SelectGratuity)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.GratuityRequested.ConfirmationRequested) {
                    next = new PaymentSession.State.ConfirmingGratuity(current.getPayment(), current.getReaderInfo(),
                            current.getOptions(),
                            ((PaymentReaderState.GratuityRequested.ConfirmationRequested) readerState).getPrompt(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                } else if (readerState instanceof PaymentReaderState.InstallmentsRequested) {
                    PaymentReaderState.InstallmentsRequested requested = (PaymentReaderState.InstallmentsRequested) readerState;
                    // The installment options and the payment both come from the reader state, so
                    // a payment the reader updated replaces this state's payment.
                    next = new PaymentSession.State.SelectInstallmentState(requested.getPayment(),
                            current.getReaderInfo(), requested.getOptions(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.CardRequested) {
                    // CardRequested moves to WaitingForCard with the reader's payment, skipping
                    // installments when the reader asks for none.
                    next = new PaymentSession.State.WaitingForCard(
                            ((PaymentReaderState.CardRequested) readerState).getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Waits for the reader to take the installment sent on entry. Only Cancel and
     * UpdateReaderState act; CardRequested moves on to WaitingForCard with the reader's payment.
     */
    private final PaymentSession.State reduceSelectingInstallment(PaymentSession.State.SelectingInstallment current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.Cancel) {
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            } else {
                if (!(event instanceof PaymentSession.Event.UpdateReaderState)) {
                    throw new InvalidActionError(current, event);
                }
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.CardRequested) {
                    next = new PaymentSession.State.WaitingForCard(
                            ((PaymentReaderState.CardRequested) readerState).getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                }
            }
        }
        return next;
    }

    /**
     * Waits while the reader works with the chosen application. A plain Disconnected drops the
     * reader and restarts the search, while ConnectionLost tries to reserve the same reader again.
     */
    private final PaymentSession.State reduceApplicationSelected(PaymentSession.State.ApplicationSelected current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.AvailableReaders)
                && !(event instanceof PaymentSession.Event.NotAuthenticated)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.SearchingReaders(current.getPayment(), kotlin.collections.SetsKt.emptySet());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof ApplicationSelectionCompleted) {
                    // ApplicationSelectionCompleted returns to CardPresented with the same entry
                    // mode, where a PIN request, processing or another selection can follow.
                    next = new PaymentSession.State.CardPresented(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.ProcessingCard) {
                    next = new PaymentSession.State.Authorizing(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.AuthorizingOnline) {
                    next = new PaymentSession.State.Authorizing(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Same handling as reduceReaderUpdating. A failed update is left only by a new Identified
     * state, a Connected or Disconnected reader, Cancel (which fails with CanceledByUser), or
     * NotAuthenticated.
     */
    private final PaymentSession.State reduceUpdateFailed(PaymentSession.State.UpdateFailed current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (!(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else {
                    if (readerState instanceof ReaderState.Busy) {
                        throw new InvalidActionError(current, event);
                    }
                    if (readerState instanceof ReaderState.Identified) {
                        next = handleReaderUpdate(current, current.getPayment(), current.getReaderInfo(),
                                current.getCardReader(), (ReaderState.Identified) readerState);
                    }
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            }
        }
        return next;
    }

    /**
     * Waits for the reader to take the signature and finish. Connection changes fail the payment,
     * and a result, a removal request or Finished moves it on.
     */
    private final PaymentSession.State reduceUploadingSignature(PaymentSession.State.UploadingSignature current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        // Only reader updates are accepted, so Cancel during the upload throws InvalidActionError.
        if (!(event instanceof PaymentSession.Event.UpdateReaderState)) {
            throw new InvalidActionError(current, event);
        }
        ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
        if (readerState instanceof ReaderState.Disconnected || readerState instanceof ReaderState.ConnectionLost
                || readerState instanceof ReaderState.Connected) {
            next = new PaymentSession.State.Failed(current.getPayment(),
                    new PaymentError.ReaderDisconnected(terminalConfig));
        } else if (readerState instanceof PaymentReaderState.Failed) {
            next = new PaymentSession.State.Failed(current.getPayment(),
                    ((PaymentReaderState.Failed) readerState).getError());
        } else if (readerState instanceof PaymentReaderState.ResultAvailable) {
            next = new PaymentSession.State.ResultReceived(current.getPayment(), current.getReaderInfo(),
                    current.getEntryMode(), ((PaymentReaderState.ResultAvailable) readerState).getResult(),
                    current.getCardReader());
        } else if (readerState instanceof PaymentReaderState.CardRemovalRequested) {
            PaymentReaderState.CardRemovalRequested removal = (PaymentReaderState.CardRemovalRequested) readerState;
            // Card removal is required only for an inserted card. Other presence values keep
            // waiting for ResultAvailable or Finished.
            if (removal.getDetails().getCardPresence() == CardPresence.CardInserted) {
                next = new PaymentSession.State.RemoveCard(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), removal.getResult(), current.getCardReader());
            }
        } else if (readerState instanceof PaymentReaderState.Finished) {
            PaymentReaderState.Finished finished = (PaymentReaderState.Finished) readerState;
            // Finished completes with the result it carries, mapped to transaction info by
            // TransactionMapper.
            next = new PaymentSession.State.Completed(current.getPayment(), current.getReaderInfo(),
                    current.getEntryMode(), TransactionMapper.toTransactionInfo(finished.getResult()), finished.getResult());
        }
        return next;
    }

    /**
     * Uses early returns instead of one next variable; every path that changes nothing falls
     * through to the final return current. AvailableReaders and NotAuthenticated are ignored.
     */
    private final PaymentSession.State reduceWaitingForGratuity(PaymentSession.State.WaitingForGratuity current,
            PaymentSession.Event event) {
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.SelectGratuity) {
                PaymentSession.Event.SelectGratuity selection = (PaymentSession.Event.SelectGratuity) event;
                // When the payment's configuration has a gratuity block, the chosen mode is
                // written into it before moving on. With no block, the payment is kept as it is.
                PaymentConfig.GratuityConfig gratuity = current.getPayment().getConfiguration().getGratuity();
                if (gratuity == null) {
                    return new PaymentSession.State.SelectingGratuity(current.getPayment(), current.getReaderInfo(),
                            current.getOptions(), selection.getOption(), selection.getAmount(),
                            current.getCardReader());
                }
                // Carry the chosen gratuity mode into the payment configuration.
                PaymentConfig.GratuityConfig adjusted = new PaymentConfig.GratuityConfig(selection.getMode(),
                        gratuity.isGratuityEnabled(), gratuity.isRoundsUp(), gratuity.getLabel(),
                        gratuity.getAmount(), gratuity.isRequired());
                // The configuration is rebuilt field by field. Currency, limits, the enabled flag
                // and presets are copied, and only the gratuity block changes. A field added to
                // PaymentConfig or GratuityConfig must be copied here too, or it is lost once a
                // tip is chosen.
                PaymentConfig configuration = new PaymentConfig(current.getPayment().getConfiguration().getCurrency(),
                        current.getPayment().getConfiguration().getEntries(),
                        current.getPayment().getConfiguration().isEnabled(),
                        current.getPayment().getConfiguration().getPresets(), adjusted);
                // withConfiguration gives the payment the rebuilt configuration. The options come
                // from this state, while option and amount come from the event.
                return new PaymentSession.State.SelectingGratuity(current.getPayment().withConfiguration(configuration),
                        current.getReaderInfo(), current.getOptions(), selection.getOption(), selection.getAmount(),
                        current.getCardReader());
            }
            if (!(event instanceof PaymentSession.Event.UpdateReaderState)) {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                return new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
            // The reader-state branches below match those of reduceSelectingGratuity: connection
            // changes, confirmation, failure, installments and card request.
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected) {
                return new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                        kotlin.collections.SetsKt.emptySet(), current.getCardReader());
            }
            if (readerState instanceof ReaderState.ConnectionLost) {
                return new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                        kotlin.collections.SetsKt.emptySet(), current.getCardReader());
            }
            if (readerState instanceof ReaderState.Connected) {
                return new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
            if (readerState instanceof PaymentReaderState.GratuityRequested.ConfirmationRequested) {
                return new PaymentSession.State.ConfirmingGratuity(current.getPayment(), current.getReaderInfo(),
                        current.getOptions(),
                        ((PaymentReaderState.GratuityRequested.ConfirmationRequested) readerState).getPrompt(),
                        current.getCardReader());
            }
            if (readerState instanceof PaymentReaderState.Failed) {
                return new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            }
            if (readerState instanceof PaymentReaderState.InstallmentsRequested) {
                PaymentReaderState.InstallmentsRequested requested = (PaymentReaderState.InstallmentsRequested) readerState;
                return new PaymentSession.State.SelectInstallmentState(requested.getPayment(), current.getReaderInfo(),
                        requested.getOptions(), current.getCardReader());
            }
            if (readerState instanceof PaymentReaderState.CardRequested) {
                return new PaymentSession.State.WaitingForCard(
                        ((PaymentReaderState.CardRequested) readerState).getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return current;
    }

    /**
     * Waits for the reserved reader to connect before its deadline. The deadline is checked only
     * when a Disconnected state arrives, so it never fires without a reader update.
     */
    private final PaymentSession.State reduceWaitingReaderConnected(PaymentSession.State.WaitingReaderConnected current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (event instanceof PaymentSession.Event.AvailableReaders) {
            PaymentSession.Event.AvailableReaders available = (PaymentSession.Event.AvailableReaders) event;
            List<ReaderContext> readers = available.getReaders();
            boolean listed = false;
            for (ReaderContext reader : readers) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(reader.getReaderId(), current.getReaderInfo().getReaderId())) {
                    listed = true;
                    break;
                }
            }
            // Same lost-reader rule as reduceReservingReader: when the reserved reader is no
            // longer listed, exclusions are reset.
            if (!listed) {
                next = !available.getReaders().isEmpty()
                        ? new PaymentSession.State.SelectingReader(current.getPayment(), available.getReaders(),
                                kotlin.collections.SetsKt.emptySet())
                        : new PaymentSession.State.NoReaderAvailable(current.getPayment(), kotlin.collections.SetsKt.emptySet());
            }
        } else if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected) {
                // Give up waiting once the deadline has passed, unless the reader is wired.
                if (current.getReaderInfo().getCapabilities().getBluetooth() && randomSource.now() >= current.getDeadline()) {
                    // Example: with a deadline of 21000, now 20999 leaves the state, while now
                    // 21000 on a Bluetooth reader gives WaitingReaderTurnedOn with deadline 41000.
                    // A reader whose capabilities report no Bluetooth stays here on every
                    // Disconnected.
                    next = new PaymentSession.State.WaitingReaderTurnedOn(current.getPayment(), current.getReaderInfo(),
                            current.getExcludedReaderIds(), randomSource.now() + 20000, current.getCardReader());
                }
            } else if (readerState instanceof ReaderState.Busy || readerState instanceof ReaderState.Unsupported) {
                // Busy or Unsupported goes back to searching with the current exclusions; the
                // reserved reader is not added to them.
                next = new PaymentSession.State.SearchingReaders(current.getPayment(), current.getExcludedReaderIds());
            } else if (readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            } else if (readerState instanceof ReaderState.Identified) {
                // Identified is tested before Ready, so a Ready that is also Identified reaches
                // StartingPayment through handleReaderUpdate unless its update is Necessary.
                next = handleReaderUpdate(current, current.getPayment(), current.getReaderInfo(),
                        current.getCardReader(), (ReaderState.Identified) readerState);
            } else if (readerState instanceof PaymentReaderState.Ready) {
                PaymentReaderState.Ready ready = (PaymentReaderState.Ready) readerState;
                next = new PaymentSession.State.StartingPayment(current.getPayment(),
                        new ReaderInfo(current.getReaderInfo().getReaderId(), ready.getDevice(), ready.getDetails()),
                        current.getCardReader());
            }
        } else if (!(event instanceof PaymentSession.Event.RequirementsGranted)
                && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
            if (event instanceof PaymentSession.Event.RequirementsDenied) {
                next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                        ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            }
        }
        return next;
    }

    /**
     * Last stage of the reconnect wait, entered from WaitingReaderConnected with a fresh deadline.
     * It handles the same events, but gives up on the reader when the deadline passes.
     */
    private final PaymentSession.State reduceWaitingReaderTurnedOn(PaymentSession.State.WaitingReaderTurnedOn current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (event instanceof PaymentSession.Event.AvailableReaders) {
            PaymentSession.Event.AvailableReaders available = (PaymentSession.Event.AvailableReaders) event;
            List<ReaderContext> readers = available.getReaders();
            boolean listed = false;
            for (ReaderContext reader : readers) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(reader.getReaderId(), current.getReaderInfo().getReaderId())) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                // Same lost-reader rule as the reserving and connecting states: exclusions reset,
                // and the full new list is offered.
                next = !available.getReaders().isEmpty()
                        ? new PaymentSession.State.SelectingReader(current.getPayment(), available.getReaders(),
                                kotlin.collections.SetsKt.emptySet())
                        : new PaymentSession.State.NoReaderAvailable(current.getPayment(), kotlin.collections.SetsKt.emptySet());
            }
        } else if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected) {
                // The reader did not come back in time: search again without it.
                if (randomSource.now() >= current.getDeadline()) {
                    // Example: excluded {A} and reserved reader B give SearchingReaders with {A,
                    // B}, so B is no longer offered. Before the deadline, Disconnected changes
                    // nothing.
                    next = new PaymentSession.State.SearchingReaders(current.getPayment(),
                            kotlin.collections.SetsKt.plus(current.getExcludedReaderIds(), current.getReaderInfo().getReaderId()));
                }
            } else if (readerState instanceof ReaderState.Busy || readerState instanceof ReaderState.Unsupported) {
                next = new PaymentSession.State.SearchingReaders(current.getPayment(), current.getExcludedReaderIds());
            } else if (readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            } else if (readerState instanceof ReaderState.Identified) {
                next = handleReaderUpdate(current, current.getPayment(), current.getReaderInfo(),
                        current.getCardReader(), (ReaderState.Identified) readerState);
            } else if (readerState instanceof PaymentReaderState.Ready) {
                PaymentReaderState.Ready ready = (PaymentReaderState.Ready) readerState;
                next = new PaymentSession.State.StartingPayment(current.getPayment(),
                        new ReaderInfo(current.getReaderInfo().getReaderId(), ready.getDevice(), ready.getDetails()),
                        current.getCardReader());
            }
        } else if (!(event instanceof PaymentSession.Event.RequirementsGranted)
                && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
            if (event instanceof PaymentSession.Event.RequirementsDenied) {
                next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                        ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            }
        }
        return next;
    }

    /**
     * Runs after the reader connects, while onStateChanged has sent Configure. Ready or a
     * non-mandatory Identified starts the payment, and a mandatory update diverts to the update
     * states.
     */
    private final PaymentSession.State reduceInitializingReader(PaymentSession.State.InitializingReader current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (!(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                // Disconnected or Removed drops the reader and searches again with no exclusions.
                // Removed is handled only in this state.
                if (readerState instanceof ReaderState.Disconnected || readerState instanceof ReaderState.Removed) {
                    next = new PaymentSession.State.SearchingReaders(current.getPayment(), kotlin.collections.SetsKt.emptySet());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Identified) {
                    // Tested before Ready; handleReaderUpdate gives StartingPayment for a ready
                    // reader without a Necessary update, and the update states for a Necessary
                    // one.
                    next = handleReaderUpdate(current, current.getPayment(), current.getReaderInfo(),
                            current.getCardReader(), (ReaderState.Identified) readerState);
                } else if (readerState instanceof PaymentReaderState.Ready) {
                    PaymentReaderState.Ready ready = (PaymentReaderState.Ready) readerState;
                    next = new PaymentSession.State.StartingPayment(current.getPayment(),
                            new ReaderInfo(current.getReaderInfo().getReaderId(), ready.getDevice(),
                                    ready.getDetails()),
                            current.getCardReader());
                }
            } else if (!(event instanceof PaymentSession.Event.RequirementsGranted)
                    && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
                if (event instanceof PaymentSession.Event.RequirementsDenied) {
                    next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                            ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
                } else {
                    if (!(event instanceof PaymentSession.Event.Cancel)) {
                        throw new InvalidActionError(current, event);
                    }
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            new PaymentError.CanceledByUser(terminalConfig));
                }
            }
        }
        return next;
    }

    /**
     * Shows the reader's gratuity confirmation prompt. SelectGratuity goes to SelectingGratuity, a
     * new gratuity request reopens WaitingForGratuity, and Cancel goes to Canceling.
     */
    private final PaymentSession.State reduceConfirmingGratuity(PaymentSession.State.ConfirmingGratuity current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.SelectGratuity) {
                PaymentSession.Event.SelectGratuity selection = (PaymentSession.Event.SelectGratuity) event;
                // A choice made here moves to SelectingGratuity without rewriting the payment
                // configuration, unlike the same event in reduceWaitingForGratuity.
                next = new PaymentSession.State.SelectingGratuity(current.getPayment(), current.getReaderInfo(),
                        current.getOptions(), selection.getOption(), selection.getAmount(), current.getCardReader());
            } else if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.GratuityRequested) {
                    PaymentReaderState.GratuityRequested requested = (PaymentReaderState.GratuityRequested) readerState;
                    // A new GratuityRequested reopens WaitingForGratuity with the reader's
                    // options, amount and settings.
                    next = new PaymentSession.State.WaitingForGratuity(current.getPayment(), current.getReaderInfo(),
                            requested.getOptions(), requested.getAmount(), requested.getSettings(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Waits for the reader to ask for the PIN again after a wrong entry. Like reducePinEntrance,
     * any connection change fails with ReaderDisconnected, and only UpdateReaderState and Cancel
     * are accepted.
     */
    private final PaymentSession.State reduceWrongPin(PaymentSession.State.WrongPin current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.ReaderDisconnected(terminalConfig));
            } else if (readerState instanceof ReaderState.ConnectionLost
                    || readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.ReaderDisconnected(terminalConfig));
            } else if (readerState instanceof PaymentReaderState.PinRequested) {
                // PinRequested returns to PinEntrance with the bypass flag this state carried over
                // from PIN entry.
                next = new PaymentSession.State.PinEntrance(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), current.isPinBypassAllowed(),
                        ((PaymentReaderState.PinRequested) readerState).getPinRequest(), current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            }
        } else {
            if (!(event instanceof PaymentSession.Event.Cancel)) {
                throw new InvalidActionError(current, event);
            }
            next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                    current.getCardReader());
        }
        return next;
    }

    // Adds the ids of readers that must not be offered to the excluded ids.
    private final Set<String> mergeApplicationIds(Set<String> excluded, List<ReaderContext> readers) {
        // Returns the union of the old set with the ids of readers ExcludedReaderFilter lets
        // through, mapped by ReaderIdSelector. Duplicate ids collapse, so the size grows only by
        // new ids; reduceNoReaderAvailable relies on this to detect a change.
        return kotlin.collections.SetsKt.plus(excluded, kotlin.sequences.SequencesKt.map(kotlin.sequences.SequencesKt.filter(kotlin.collections.CollectionsKt.asSequence(readers), ExcludedReaderFilter.INSTANCE),
                ReaderIdSelector.INSTANCE));
    }

    /**
     * Precondition: the card presence is one of the three present values. Unknown and NotPresented
     * raise AssertionError, and any value not listed throws kotlin.NoWhenBranchMatchedException. The card status branches call
     * this only after isPresent() is true.
     */
    private final CardType toEntryMode(CardReader details) {
        CardPresence presence = details.getCardPresence();
        CardType entryMode;
        switch (presence) {
            case Unknown:
                throw new AssertionError();
            case NotPresented:
                throw new AssertionError();
            case CardInserted:
                entryMode = CardType.Chip;
                break;
            case CardSwiped:
                entryMode = CardType.Magstripe;
                break;
            case CtlsCardRead:
                entryMode = CardType.Contactless;
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        return entryMode;
    }

    /**
     * Static accessor for the private logger, used by the Reducer class inside dispatch.
     */
    public static final Logger getLogger(PaymentSessionMachine machine) {
        return machine.logger;
    }

    /**
     * Called by handleReaderUpdate only for ReaderUpdate.Installing. Example: a Progress of 0.75
     * returns 0.75. Any other event status throws AssertionError with the status in its message.
     */
    private final double getUpdateProgress(CardReader details) {
        ReaderUpdateStatus status = details.getEvents();
        if (!(status instanceof ReaderUpdateStatus.Progress)) {
            throw new AssertionError(kotlin.jvm.internal.Intrinsics.stringPlus("Unsupported reader update status ", status));
        }
        return ((ReaderUpdateStatus.Progress) status).getProgress();
    }

    /**
     * Accessibility modes come only from readers that implement AccessibilityOptionsSource. Other
     * readers get the list from kotlin.collections.CollectionsKt.emptyList().
     */
    private final List<AccessibilityMode> getAccessibilityModes(StatefulReader reader) {
        // getOptions() returns a function that is invoked on each call, so the modes are read
        // afresh every time. The raw cast accepts whatever that function returns.
        return reader instanceof AccessibilityOptionsSource
                ? (List) ((AccessibilityOptionsSource) reader).getOptions().invoke()
                : kotlin.collections.CollectionsKt.emptyList();
    }

    /**
     * True for the six states in which the reader list is watched. onStateChanged subscribes
     * cardEventCallback when this group is entered and unsubscribes it when the group is left, so
     * a move between two members changes nothing.
     */
    private final boolean isAwaitingTransaction(PaymentSession.State state) {
        return state instanceof PaymentSession.State.SearchingReaders
                || state instanceof PaymentSession.State.NoReaderAvailable
                || state instanceof PaymentSession.State.SelectingReader
                || state instanceof PaymentSession.State.ReservingReader
                || state instanceof PaymentSession.State.WaitingReaderConnected
                || state instanceof PaymentSession.State.WaitingReaderTurnedOn;
    }

    /**
     * Nine states in which the requirement store is watched: the six of isAwaitingTransaction plus
     * CheckingRequirements, RequirementsDeniedState and InitializingReader. LoadingConfiguration
     * is not among them, so accountCallback is dropped while configuration loads and subscribed
     * again on entering SearchingReaders.
     */
    private final boolean isPollingState(PaymentSession.State state) {
        return state instanceof PaymentSession.State.CheckingRequirements
                || state instanceof PaymentSession.State.RequirementsDeniedState
                || state instanceof PaymentSession.State.SearchingReaders
                || state instanceof PaymentSession.State.NoReaderAvailable
                || state instanceof PaymentSession.State.SelectingReader
                || state instanceof PaymentSession.State.ReservingReader
                || state instanceof PaymentSession.State.WaitingReaderConnected
                || state instanceof PaymentSession.State.WaitingReaderTurnedOn
                || state instanceof PaymentSession.State.InitializingReader;
    }

    // Follows the card reader of the active state; a state may not switch readers directly.
    private final void syncCardState(StatefulReader previous, StatefulReader current) {
        // The card reader subscription moves only at the edges. It subscribes when previous had no
        // reader and current has one, and unsubscribes when current has none and previous had one.
        // When both states hold a reader nothing is resubscribed, and a pair that fails the
        // kotlin.jvm.internal.Intrinsics.a check raises AssertionError. A reducer must therefore hand
        // current.getCardReader() on to any next state that carries a reader.
        if (current != null) {
            if (previous != null) {
                // Example: ReservingReader to InitializingReader with equal reader objects passes
                // silently, while two states holding unequal readers raise AssertionError.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(previous, current)) {
                    throw new AssertionError();
                }
            } else {
                current.getState().subscribe(cardStateCallback, handler);
            }
        } else if (previous != null) {
            ObservableState<ReaderState> readerStates = previous.getState();
            if (readerStates != null) {
                readerStates.unsubscribe(cardStateCallback);
            }
        }
    }

    /**
     * Called only from reduceStartingPayment. Payments are compared by id with
     * Intrinsics.areEqual. Example: a reader state for payment P2 while this session holds P1
     * restarts the reader search with no exclusions.
     */
    private final PaymentSession.State onPaymentReaderState(PaymentSession.State.StartingPayment current,
            PaymentReaderState readerState) {
        PaymentSession.State next = current;
        // The reader reports on another payment.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(readerState.getPayment().getId(), current.getPayment().getId())) {
            return new PaymentSession.State.SearchingReaders(current.getPayment(), kotlin.collections.SetsKt.emptySet());
        }
        if (readerState instanceof PaymentReaderState.Failed) {
            next = new PaymentSession.State.Failed(current.getPayment(),
                    ((PaymentReaderState.Failed) readerState).getError());
        } else if (readerState instanceof PaymentReaderState.GratuityRequested) {
            PaymentReaderState.GratuityRequested requested = (PaymentReaderState.GratuityRequested) readerState;
            // GratuityRequested keeps this state's payment. The installments and card-request
            // branches below adopt the payment carried by the reader state.
            next = new PaymentSession.State.WaitingForGratuity(current.getPayment(), current.getReaderInfo(),
                    requested.getOptions(), requested.getAmount(), requested.getSettings(), current.getCardReader());
        } else if (readerState instanceof PaymentReaderState.InstallmentsRequested) {
            next = new PaymentSession.State.SelectInstallmentState(readerState.getPayment(), current.getReaderInfo(),
                    ((PaymentReaderState.InstallmentsRequested) readerState).getOptions(), current.getCardReader());
        } else if (readerState instanceof PaymentReaderState.CardRequested) {
            next = new PaymentSession.State.WaitingForCard(readerState.getPayment(), current.getReaderInfo(),
                    current.getCardReader());
        }
        // Payment reader states with a matching id and none of the four types leave
        // StartingPayment unchanged.
        return next;
    }

    /**
     * Decides what an Identified reader means for the session. Without a Necessary update it may
     * start the payment; with one it picks the update state. readerInfo is read only on the
     * Necessary path, where its id is kept.
     */
    private final PaymentSession.State handleReaderUpdate(PaymentSession.State state, PaymentTransaction payment,
            ReaderInfo readerInfo, StatefulReader cardReader, ReaderState.Identified identified) {
        // Without a Necessary update, a ready reader starts the payment from any of the four
        // connect-path states. The reader id comes from that state, and device and details come
        // from the reader.
        if (identified.getCapabilities().getUpdateStatus() != UpdateStatus.Necessary) {
            boolean ready = identified instanceof PaymentReaderState.Ready;
            if (state instanceof PaymentSession.State.ReservingReader && ready) {
                state = new PaymentSession.State.StartingPayment(payment,
                        new ReaderInfo(((PaymentSession.State.ReservingReader) state).getReaderInfo().getReaderId(),
                                identified.getDevice(), identified.getDetails()),
                        cardReader);
            } else if (state instanceof PaymentSession.State.InitializingReader && ready) {
                state = new PaymentSession.State.StartingPayment(payment,
                        new ReaderInfo(((PaymentSession.State.InitializingReader) state).getReaderInfo().getReaderId(),
                                identified.getDevice(), identified.getDetails()),
                        cardReader);
            } else if (state instanceof PaymentSession.State.WaitingReaderConnected && ready) {
                state = new PaymentSession.State.StartingPayment(payment,
                        new ReaderInfo(
                                ((PaymentSession.State.WaitingReaderConnected) state).getReaderInfo().getReaderId(),
                                identified.getDevice(), identified.getDetails()),
                        cardReader);
            } else if (state instanceof PaymentSession.State.WaitingReaderTurnedOn && ready) {
                state = new PaymentSession.State.StartingPayment(payment,
                        new ReaderInfo(
                                ((PaymentSession.State.WaitingReaderTurnedOn) state).getReaderInfo().getReaderId(),
                                identified.getDevice(), identified.getDetails()),
                        cardReader);
            } else {
                // The three update states are reached only through a Necessary update, and each
                // raises AssertionError if a later status is anything else. Any other state, or a
                // connect-path state whose reader is not ready, is returned unchanged.
                if (state instanceof PaymentSession.State.ReaderUpdating) {
                    throw new AssertionError("Updating state should be possible only for mandatory update");
                }
                if (state instanceof PaymentSession.State.UpdateFailed) {
                    throw new AssertionError("Updating state should be possible only for mandatory update");
                }
                if (state instanceof PaymentSession.State.ReaderRebooting) {
                    throw new AssertionError("Updating state should be possible only for mandatory update");
                }
            }
            return state;
        }
        // Example: Installing gives ReaderUpdating with the reader's progress, Failed gives
        // UpdateFailed with its reason, and RebootRequired gives ReaderRebooting. Any other
        // Identified state returns the input state unchanged.
        if (identified instanceof ReaderUpdate.Installing) {
            state = new PaymentSession.State.ReaderUpdating(payment,
                    new ReaderInfo(readerInfo.getReaderId(), identified.getDevice(), identified.getDetails()),
                    getUpdateProgress(identified.getDetails()), cardReader);
        } else if (identified instanceof ReaderUpdate.Failed) {
            state = new PaymentSession.State.UpdateFailed(payment,
                    new ReaderInfo(readerInfo.getReaderId(), identified.getDevice(), identified.getDetails()),
                    ((ReaderUpdate.Failed) identified).getReason(), cardReader);
        } else if (identified instanceof ReaderUpdate.RebootRequired) {
            state = new PaymentSession.State.ReaderRebooting(payment,
                    new ReaderInfo(readerInfo.getReaderId(), identified.getDevice(), identified.getDetails()),
                    cardReader);
        }
        return state;
    }

    // Card reader used by the given state, or null when the state has none.
    private final StatefulReader extractSessionState(PaymentSession.State state) {
        // States before a reader is reserved, and the terminal states Completed and Failed, carry
        // no card reader and yield null. Entering Completed or Failed therefore unsubscribes
        // cardStateCallback from the reader. Every state type that holds a reader must be listed
        // below, because a type not named anywhere in this method throws kotlin.NoWhenBranchMatchedException.
        if (!(state instanceof PaymentSession.State.Initial)
                && !(state instanceof PaymentSession.State.LoadingConfiguration)
                && !(state instanceof PaymentSession.State.SearchingReaders)
                && !(state instanceof PaymentSession.State.SelectingReader)
                && !(state instanceof PaymentSession.State.NoReaderAvailable)
                && !(state instanceof PaymentSession.State.CheckingRequirements)
                && !(state instanceof PaymentSession.State.RequirementsDeniedState)) {
            if (state instanceof PaymentSession.State.ReservingReader) {
                return ((PaymentSession.State.ReservingReader) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.WaitingReaderConnected) {
                return ((PaymentSession.State.WaitingReaderConnected) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.WaitingReaderTurnedOn) {
                return ((PaymentSession.State.WaitingReaderTurnedOn) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.ReaderUpdating) {
                return ((PaymentSession.State.ReaderUpdating) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.UpdateFailed) {
                return ((PaymentSession.State.UpdateFailed) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.ReaderRebooting) {
                return ((PaymentSession.State.ReaderRebooting) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.InitializingReader) {
                return ((PaymentSession.State.InitializingReader) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.SelectInstallmentState) {
                return ((PaymentSession.State.SelectInstallmentState) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.SelectingInstallment) {
                return ((PaymentSession.State.SelectingInstallment) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.StartingPayment) {
                return ((PaymentSession.State.StartingPayment) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.WaitingForGratuity) {
                return ((PaymentSession.State.WaitingForGratuity) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.SelectingGratuity) {
                return ((PaymentSession.State.SelectingGratuity) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.ConfirmingGratuity) {
                return ((PaymentSession.State.ConfirmingGratuity) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.WaitingForCard) {
                return ((PaymentSession.State.WaitingForCard) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.PresentCard) {
                return ((PaymentSession.State.PresentCard) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.CardPresented) {
                return ((PaymentSession.State.CardPresented) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.ActivatingAccessibilityMode) {
                return ((PaymentSession.State.ActivatingAccessibilityMode) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.AccessibilityConfiguration) {
                return ((PaymentSession.State.AccessibilityConfiguration) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.ConfiguringAccessibility) {
                return ((PaymentSession.State.ConfiguringAccessibility) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.CancelingAccessibilityMode) {
                return ((PaymentSession.State.CancelingAccessibilityMode) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.SelectingApplication) {
                return ((PaymentSession.State.SelectingApplication) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.ApplicationSelected) {
                return ((PaymentSession.State.ApplicationSelected) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.PinEntrance) {
                return ((PaymentSession.State.PinEntrance) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.WrongPin) {
                return ((PaymentSession.State.WrongPin) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.Authorizing) {
                return ((PaymentSession.State.Authorizing) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.RequireSignature) {
                return ((PaymentSession.State.RequireSignature) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.UploadingSignature) {
                return ((PaymentSession.State.UploadingSignature) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.RemoveCard) {
                return ((PaymentSession.State.RemoveCard) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.Canceling) {
                return ((PaymentSession.State.Canceling) state).getCardReader();
            }
            if (state instanceof PaymentSession.State.ResultReceived) {
                return ((PaymentSession.State.ResultReceived) state).getCardReader();
            }
            if (!(state instanceof PaymentSession.State.Completed) && !(state instanceof PaymentSession.State.Failed)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        return null;
    }

    /**
     * Lets the user adjust the active accessibility mode. ConfigureAccessibilityMode applies a
     * value, CancelAccessibilityMode leaves the mode, and Cancel goes to Canceling.
     * AvailableReaders and NotAuthenticated throw here.
     */
    private final PaymentSession.State reduceAccessibilityConfiguration(
            PaymentSession.State.AccessibilityConfiguration current, PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Disconnected) {
                next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                        kotlin.collections.SetsKt.emptySet(), current.getCardReader());
            } else if (readerState instanceof ReaderState.ConnectionLost) {
                next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                        kotlin.collections.SetsKt.emptySet(), current.getCardReader());
            } else if (readerState instanceof ReaderState.Connected) {
                next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            }
        } else if (!(event instanceof PaymentSession.Event.SelectAccessibilityMode)) {
            if (event instanceof PaymentSession.Event.ConfigureAccessibilityMode) {
                // ConfigureAccessibilityMode carries the value that onStateChanged sends to the
                // reader as a Timeout event.
                next = new PaymentSession.State.ConfiguringAccessibility(current.getPayment(), current.getReaderInfo(),
                        current.getMode(), ((PaymentSession.Event.ConfigureAccessibilityMode) event).getValue(),
                        current.getCardReader());
            } else if (event instanceof PaymentSession.Event.CancelAccessibilityMode) {
                // Leaving the mode tells the reader through an Error event. StartingPayment
                // follows once the reader reports AccessibilityFinished.
                next = new PaymentSession.State.CancelingAccessibilityMode(current.getPayment(),
                        current.getReaderInfo(), current.getCardReader());
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Holds the result reported by the reader. Connection changes and Finished complete with this
     * stored result, and an inserted card first goes to RemoveCard.
     */
    private final PaymentSession.State reduceResultReceived(PaymentSession.State.ResultReceived current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Connected || readerState instanceof ReaderState.ConnectionLost
                    || readerState instanceof ReaderState.Disconnected) {
                next = new PaymentSession.State.Completed(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), TransactionMapper.toTransactionInfo(current.getResult()), current.getResult());
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            } else if (readerState instanceof PaymentReaderState.CardRemovalRequested) {
                PaymentReaderState.CardRemovalRequested removal = (PaymentReaderState.CardRemovalRequested) readerState;
                // Only CardInserted requires removal. Other presence values keep waiting for
                // Finished or a connection change.
                if (removal.getDetails().getCardPresence() == CardPresence.CardInserted) {
                    next = new PaymentSession.State.RemoveCard(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), removal.getResult(), current.getCardReader());
                }
            } else if (readerState instanceof PaymentReaderState.Finished) {
                next = new PaymentSession.State.Completed(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), TransactionMapper.toTransactionInfo(current.getResult()), current.getResult());
            }
        } else if (!(event instanceof PaymentSession.Event.Cancel)) {
            // Cancel is accepted and ignored; every other non-reader event throws.
            throw new InvalidActionError(current, event);
        }
        return next;
    }

    /**
     * Only reader updates are accepted, so Cancel during authorization throws InvalidActionError.
     * Connection changes fail the payment, and the reader's states lead to card prompts, PIN,
     * signature, removal, a result or completion.
     */
    private final PaymentSession.State reduceAuthorizing(PaymentSession.State.Authorizing current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.UpdateReaderState)) {
            throw new InvalidActionError(current, event);
        }
        ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
        if (readerState instanceof ReaderState.Disconnected || readerState instanceof ReaderState.ConnectionLost
                || readerState instanceof ReaderState.Connected) {
            next = new PaymentSession.State.Failed(current.getPayment(),
                    new PaymentError.ReaderDisconnected(terminalConfig));
        } else if (readerState instanceof PaymentReaderState.CardStatusChanged) {
            PaymentReaderState.CardStatusChanged cardStatus = (PaymentReaderState.CardStatusChanged) readerState;
            // Example: a present swiped card gives CardPresented with Magstripe and the reader's
            // payment. No card gives PresentCard with the reader's payment and its current
            // accessibility modes.
            next = cardStatus.getDetails().getCardPresence().isPresent()
                    ? new PaymentSession.State.CardPresented(cardStatus.getPayment(), current.getReaderInfo(),
                            toEntryMode(cardStatus.getDetails()), current.getCardReader())
                    : new PaymentSession.State.PresentCard(cardStatus.getPayment(), current.getReaderInfo(),
                            getAccessibilityModes(current.getCardReader()), current.getCardReader());
        } else if (readerState instanceof PaymentReaderState.PinRequested) {
            // A PIN request during authorization disallows bypass, unlike the one from
            // CardPresented, which checks reader support and entry mode.
            next = new PaymentSession.State.PinEntrance(current.getPayment(), current.getReaderInfo(),
                    current.getEntryMode(), false, ((PaymentReaderState.PinRequested) readerState).getPinRequest(),
                    current.getCardReader());
        } else if (readerState instanceof PaymentReaderState.Failed) {
            next = new PaymentSession.State.Failed(current.getPayment(),
                    ((PaymentReaderState.Failed) readerState).getError());
        } else if (readerState instanceof PaymentReaderState.SignatureRequested) {
            PaymentReaderState.SignatureRequested requested = (PaymentReaderState.SignatureRequested) readerState;
            // The signature request copies only card brand, masked PAN and cardholder name from
            // the reader's request.
            SignatureRequest request = new SignatureRequest(requested.getRequest().getCardBrand(),
                    requested.getRequest().getMaskedPan(), requested.getRequest().getCardholderName());
            next = new PaymentSession.State.RequireSignature(current.getPayment(), current.getReaderInfo(),
                    current.getEntryMode(), request, requested.getSignatureOptions(), current.getCardReader());
        } else if (readerState instanceof PaymentReaderState.CardRemovalRequested) {
            PaymentReaderState.CardRemovalRequested removal = (PaymentReaderState.CardRemovalRequested) readerState;
            if (removal.getDetails().getCardPresence() == CardPresence.CardInserted) {
                next = new PaymentSession.State.RemoveCard(current.getPayment(), current.getReaderInfo(),
                        current.getEntryMode(), removal.getResult(), current.getCardReader());
            }
        } else if (readerState instanceof PaymentReaderState.ResultAvailable) {
            next = new PaymentSession.State.ResultReceived(current.getPayment(), current.getReaderInfo(),
                    current.getEntryMode(), ((PaymentReaderState.ResultAvailable) readerState).getResult(),
                    current.getCardReader());
        } else if (readerState instanceof PaymentReaderState.Finished) {
            PaymentReaderState.Finished finished = (PaymentReaderState.Finished) readerState;
            next = new PaymentSession.State.Completed(current.getPayment(), current.getReaderInfo(),
                    current.getEntryMode(), TransactionMapper.toTransactionInfo(finished.getResult()), finished.getResult());
        }
        return next;
    }

    /**
     * Waits for the reader to confirm the cancel that onStateChanged sends as a Close. A
     * connection change counts as a confirmed cancel.
     */
    private final PaymentSession.State reduceCanceling(PaymentSession.State.Canceling current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.UpdateReaderState) {
            ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
            if (readerState instanceof ReaderState.Connected || readerState instanceof ReaderState.ConnectionLost
                    || readerState instanceof ReaderState.Disconnected) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            } else if (readerState instanceof PaymentReaderState.Failed) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        ((PaymentReaderState.Failed) readerState).getError());
            } else if (readerState instanceof PaymentReaderState.Finished) {
                PaymentReaderState.Finished finished = (PaymentReaderState.Finished) readerState;
                // The entry mode comes from the finish details through toEntryMode, so those
                // details must report a present card. The result is mapped by TransactionMapper.
                next = new PaymentSession.State.Completed(current.getPayment(), current.getReaderInfo(),
                        toEntryMode(finished.getDetails()), TransactionMapper.toTransactionInfo(finished.getResult()),
                        finished.getResult());
            }
        } else if (!(event instanceof PaymentSession.Event.Cancel)) {
            // A repeated Cancel is accepted and changes nothing.
            throw new InvalidActionError(current, event);
        }
        return next;
    }

    /**
     * Waits for the reader to leave accessibility mode. AccessibilityFinished returns to
     * StartingPayment, and onStateChanged does not send a second Ack for that move.
     */
    private final PaymentSession.State reduceCancelingAccessibilityMode(
            PaymentSession.State.CancelingAccessibilityMode current, PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.AccessibilityFinished) {
                    next = new PaymentSession.State.StartingPayment(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Handles a card that has been presented with a known entry mode. It follows card changes,
     * application selection, PIN requests and processing, and a plain Disconnected drops the
     * reader.
     */
    private final PaymentSession.State reduceCardPresented(PaymentSession.State.CardPresented current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.AvailableReaders)
                && !(event instanceof PaymentSession.Event.NotAuthenticated)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.SearchingReaders(current.getPayment(), kotlin.collections.SetsKt.emptySet());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof ApplicationSelectionRequired) {
                    next = new PaymentSession.State.SelectingApplication(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), ((ApplicationSelectionRequired) readerState).getApplications(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.CardStatusChanged) {
                    PaymentReaderState.CardStatusChanged cardStatus = (PaymentReaderState.CardStatusChanged) readerState;
                    // Example: removal of the card gives PresentCard. A swipe while in Chip mode
                    // gives CardPresented with Magstripe. With the same mode, only a different
                    // payment object (by reference) rebuilds the state.
                    if (!cardStatus.getDetails().getCardPresence().isPresent()) {
                        next = new PaymentSession.State.PresentCard(current.getPayment(), current.getReaderInfo(),
                                getAccessibilityModes(current.getCardReader()), current.getCardReader());
                    } else if (toEntryMode(cardStatus.getDetails()) != current.getEntryMode()) {
                        next = new PaymentSession.State.CardPresented(current.getPayment(), current.getReaderInfo(),
                                toEntryMode(cardStatus.getDetails()), current.getCardReader());
                    } else if (cardStatus.getPayment() != current.getPayment()) {
                        next = new PaymentSession.State.CardPresented(cardStatus.getPayment(), current.getReaderInfo(),
                                current.getEntryMode(), current.getCardReader());
                    }
                } else if (readerState instanceof PaymentReaderState.PinRequested) {
                    PaymentReaderState.PinRequested pinRequested = (PaymentReaderState.PinRequested) readerState;
                    // PIN bypass is only offered for chip cards on readers that support it.
                    boolean bypassAllowed = pinRequested.getCapabilities().getPinBypassSupport() == PinBypassSupport.Supported
                            && current.getEntryMode() == CardType.Chip;
                    // Example: Supported with Chip gives true. Supported with Contactless, or any
                    // other support value, gives false.
                    next = new PaymentSession.State.PinEntrance(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), bypassAllowed, pinRequested.getPinRequest(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.ProcessingCard) {
                    next = new PaymentSession.State.Authorizing(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.AuthorizingOnline) {
                    next = new PaymentSession.State.Authorizing(current.getPayment(), current.getReaderInfo(),
                            current.getEntryMode(), current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * First state after Initialize. It waits for the store's answer delivered through
     * accountCallback, and Cancel fails at once with CanceledByUser.
     */
    private final PaymentSession.State reduceCheckingRequirements(PaymentSession.State.CheckingRequirements current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.RequirementsGranted) {
            next = new PaymentSession.State.LoadingConfiguration(current.getPayment());
        } else if (event instanceof PaymentSession.Event.RequirementsDenied) {
            PaymentSession.Event.RequirementsDenied denied = (PaymentSession.Event.RequirementsDenied) event;
            // Example: missing {Authentication} with authentication not optional fails with
            // AuthRequired. Any other combination goes to RequirementsDeniedState with the missing
            // list.
            next = !current.getPayment().isAuthenticationOptional()
                    && denied.getMissingRequirements().contains(CardOption.Authentication)
                    ? new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig))
                    : new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                            denied.getMissingRequirements());
        } else if (event instanceof PaymentSession.Event.Cancel) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.CanceledByUser(terminalConfig));
        } else if (!(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
            throw new InvalidActionError(current, event);
        }
        return next;
    }

    /**
     * Terminal state. Reader updates that arrive before the subscription is dropped are ignored,
     * and every other event, including Cancel, throws InvalidActionError.
     */
    private final PaymentSession.State reduceCompleted(PaymentSession.State.Completed current,
            PaymentSession.Event event) {
        if (!(event instanceof PaymentSession.Event.UpdateReaderState)) {
            throw new InvalidActionError(current, event);
        }
        return current;
    }

    /**
     * Waits for the reader to apply an accessibility setting. AccessibilityFinished returns to
     * StartingPayment without a new Ack, and Failed ends the payment.
     */
    private final PaymentSession.State reduceConfiguringAccessibility(
            PaymentSession.State.ConfiguringAccessibility current, PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.AccessibilityFinished) {
                    next = new PaymentSession.State.StartingPayment(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Terminal state. Late reader lists, reader updates and reader selections are ignored;
     * anything else throws.
     */
    private final PaymentSession.State reduceFailed(PaymentSession.State.Failed current, PaymentSession.Event event) {
        if (!(event instanceof PaymentSession.Event.AvailableReaders)
                && !(event instanceof PaymentSession.Event.UpdateReaderState)
                && !(event instanceof PaymentSession.Event.SelectReader)) {
            throw new InvalidActionError(current, event);
        }
        return current;
    }

    /**
     * Accepts only Initialize. Example: amount 0 or -5 fails with InvalidAmount, while 1 moves to
     * CheckingRequirements.
     */
    private final PaymentSession.State reduceInitial(PaymentSession.State.Initial current,
            PaymentSession.Event event) {
        if (!(event instanceof PaymentSession.Event.Initialize)) {
            throw new InvalidActionError(current, event);
        }
        PaymentSession.Event.Initialize initialize = (PaymentSession.Event.Initialize) event;
        return initialize.getPayment().getAmount() <= 0L
                ? new PaymentSession.State.Failed(initialize.getPayment(), new PaymentError.InvalidAmount(terminalConfig))
                : new PaymentSession.State.CheckingRequirements(initialize.getPayment());
    }

    /**
     * Waits for the reader to report a card after the payment asked for one. AvailableReaders and
     * NotAuthenticated are ignored.
     */
    private final PaymentSession.State reduceWaitingForCard(PaymentSession.State.WaitingForCard current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (!(event instanceof PaymentSession.Event.NotAuthenticated)
                && !(event instanceof PaymentSession.Event.AvailableReaders)) {
            if (event instanceof PaymentSession.Event.UpdateReaderState) {
                ReaderState readerState = ((PaymentSession.Event.UpdateReaderState) event).getReaderState();
                if (readerState instanceof ReaderState.Disconnected) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.ConnectionLost) {
                    next = new PaymentSession.State.ReservingReader(current.getPayment(), current.getReaderInfo(),
                            kotlin.collections.SetsKt.emptySet(), current.getCardReader());
                } else if (readerState instanceof ReaderState.Connected) {
                    next = new PaymentSession.State.InitializingReader(current.getPayment(), current.getReaderInfo(),
                            current.getCardReader());
                } else if (readerState instanceof PaymentReaderState.Failed) {
                    next = new PaymentSession.State.Failed(current.getPayment(),
                            ((PaymentReaderState.Failed) readerState).getError());
                } else if (readerState instanceof PaymentReaderState.CardStatusChanged) {
                    PaymentReaderState.CardStatusChanged cardStatus = (PaymentReaderState.CardStatusChanged) readerState;
                    // Unlike PresentCard, there is no check of the payment object here: every
                    // CardStatusChanged builds a new state from this state's payment.
                    next = cardStatus.getDetails().getCardPresence().isPresent()
                            ? new PaymentSession.State.CardPresented(current.getPayment(), current.getReaderInfo(),
                                    toEntryMode(cardStatus.getDetails()), current.getCardReader())
                            : new PaymentSession.State.PresentCard(current.getPayment(), current.getReaderInfo(),
                                    getAccessibilityModes(current.getCardReader()), current.getCardReader());
                }
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Canceling(current.getPayment(), current.getReaderInfo(),
                        current.getCardReader());
            }
        }
        return next;
    }

    /**
     * Waits for the controller's configuration, delivered through readerCallback while this state
     * is current. RequirementsGranted is ignored, and RequirementsDenied returns to the
     * requirement check.
     */
    private final PaymentSession.State reduceLoadingConfiguration(PaymentSession.State.LoadingConfiguration current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        // Start builds the Payment from the request and the configuration, then checks it with
        // appSelector in the configuration's currency. Accepted goes to the reader search and
        // Rejected fails with the built payment and the rejection's error. Any other result throws
        // kotlin.NoWhenBranchMatchedException.
        if (event instanceof PaymentSession.Event.Start) {
            TransactionResult request = current.getPayment();
            PaymentSession.Event.Start start = (PaymentSession.Event.Start) event;
            PaymentTransaction payment = PaymentFactory.create(request, start.getConfiguration());
            RecordProcessor.RecordResult result = appSelector.processRecords(payment, start.getConfiguration().getEntries());
            // Empty begins the reader search with no exclusions, using the built payment rather
            // than the request.
            if (result instanceof RecordProcessor.RecordResult.Empty) {
                next = new PaymentSession.State.SearchingReaders(payment, kotlin.collections.SetsKt.emptySet());
            } else {
                if (!(result instanceof RecordProcessor.RecordResult.Failure)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                next = new PaymentSession.State.Failed(payment, ((RecordProcessor.RecordResult.Failure) result).getError());
            }
        } else if (event instanceof PaymentSession.Event.ConfigurationUnavailable) {
            // ConfigurationUnavailable here fails with AuthRequired. The other states that accept
            // it ignore it.
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (!(event instanceof PaymentSession.Event.RequirementsGranted)) {
            if (event instanceof PaymentSession.Event.RequirementsDenied) {
                next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                        ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
            } else {
                if (!(event instanceof PaymentSession.Event.Cancel)) {
                    throw new InvalidActionError(current, event);
                }
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            }
        }
        return next;
    }

    /**
     * Waits for the first reader list. AvailableReaders leads to SelectingReader or
     * NoReaderAvailable. SelectReader and RequirementsGranted are ignored, and Cancel fails with
     * CanceledByUser.
     */
    private final PaymentSession.State reduceSearchingReaders(PaymentSession.State.SearchingReaders current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (event instanceof PaymentSession.Event.AvailableReaders) {
            PaymentSession.Event.AvailableReaders available = (PaymentSession.Event.AvailableReaders) event;
            Set<String> excluded = mergeApplicationIds(current.getExcludedReaderIds(), available.getReaders());
            List<ReaderContext> remaining = new ArrayList<>();
            for (ReaderContext reader : available.getReaders()) {
                if (!excluded.contains(reader.getReaderId())) {
                    remaining.add(reader);
                }
            }
            // Example: if the merge returns {A} and readers are [A, B], SelectingReader offers
            // [B]. If readers are [A], NoReaderAvailable keeps {A}.
            next = remaining.isEmpty()
                    ? new PaymentSession.State.NoReaderAvailable(current.getPayment(), excluded)
                    : new PaymentSession.State.SelectingReader(current.getPayment(), remaining, excluded);
        } else if (!(event instanceof PaymentSession.Event.RequirementsGranted)
                && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
            if (event instanceof PaymentSession.Event.RequirementsDenied) {
                next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                        ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
            } else if (event instanceof PaymentSession.Event.Cancel) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            } else if (!(event instanceof PaymentSession.Event.SelectReader)) {
                throw new InvalidActionError(current, event);
            }
        }
        return next;
    }

    /**
     * Waits for an offerable reader. It rebuilds itself only when the exclusions grew, and
     * otherwise keeps the same instance.
     */
    private final PaymentSession.State reduceNoReaderAvailable(PaymentSession.State.NoReaderAvailable current,
            PaymentSession.Event event) {
        PaymentSession.State next = current;
        if (event instanceof PaymentSession.Event.NotAuthenticated) {
            next = new PaymentSession.State.Failed(current.getPayment(), new PaymentError.AuthRequired(terminalConfig));
        } else if (event instanceof PaymentSession.Event.AvailableReaders) {
            PaymentSession.Event.AvailableReaders available = (PaymentSession.Event.AvailableReaders) event;
            Set<String> excluded = mergeApplicationIds(current.getExcludedReaderIds(), available.getReaders());
            List<ReaderContext> remaining = new ArrayList<>();
            for (ReaderContext reader : available.getReaders()) {
                if (!excluded.contains(reader.getReaderId())) {
                    remaining.add(reader);
                }
            }
            if (!remaining.isEmpty()) {
                next = new PaymentSession.State.SelectingReader(current.getPayment(), remaining, excluded);
            } else if (excluded.size() != current.getExcludedReaderIds().size()) {
                next = new PaymentSession.State.NoReaderAvailable(current.getPayment(), excluded);
            }
        } else if (!(event instanceof PaymentSession.Event.RequirementsGranted)
                && !(event instanceof PaymentSession.Event.ConfigurationUnavailable)) {
            if (event instanceof PaymentSession.Event.RequirementsDenied) {
                next = new PaymentSession.State.RequirementsDeniedState(current.getPayment(),
                        ((PaymentSession.Event.RequirementsDenied) event).getMissingRequirements());
            } else if (event instanceof PaymentSession.Event.Cancel) {
                next = new PaymentSession.State.Failed(current.getPayment(),
                        new PaymentError.CanceledByUser(terminalConfig));
            } else if (!(event instanceof PaymentSession.Event.SelectReader)) {
                throw new InvalidActionError(current, event);
            }
        }
        return next;
    }

    /**
     * Dispatches by state type. Each reducer returns the same instance when an event changes
     * nothing, and throws InvalidActionError for events its state does not accept. A state type
     * not listed here throws kotlin.NoWhenBranchMatchedException, so a new state type needs a branch here, in
     * extractSessionState and, if it holds a reader, in the group checks.
     */
    public final PaymentSession.State reduce(PaymentSession.State state, PaymentSession.Event event) {
        // Each branch casts to the matching state type and hands it to that state's reducer. An
        // exception from a reducer leaves reduce without a result.
        PaymentSession.State next;
        if (state instanceof PaymentSession.State.Initial) {
            next = reduceInitial((PaymentSession.State.Initial) state, event);
        } else if (state instanceof PaymentSession.State.CheckingRequirements) {
            next = reduceCheckingRequirements((PaymentSession.State.CheckingRequirements) state, event);
        } else if (state instanceof PaymentSession.State.RequirementsDeniedState) {
            next = reduceRequirementsDeniedState((PaymentSession.State.RequirementsDeniedState) state, event);
        } else if (state instanceof PaymentSession.State.LoadingConfiguration) {
            next = reduceLoadingConfiguration((PaymentSession.State.LoadingConfiguration) state, event);
        } else if (state instanceof PaymentSession.State.SearchingReaders) {
            next = reduceSearchingReaders((PaymentSession.State.SearchingReaders) state, event);
        } else if (state instanceof PaymentSession.State.NoReaderAvailable) {
            next = reduceNoReaderAvailable((PaymentSession.State.NoReaderAvailable) state, event);
        } else if (state instanceof PaymentSession.State.SelectingReader) {
            next = reduceSelectingReader((PaymentSession.State.SelectingReader) state, event);
        } else if (state instanceof PaymentSession.State.ReservingReader) {
            next = reduceReservingReader((PaymentSession.State.ReservingReader) state, event);
        } else if (state instanceof PaymentSession.State.WaitingReaderConnected) {
            next = reduceWaitingReaderConnected((PaymentSession.State.WaitingReaderConnected) state, event);
        } else if (state instanceof PaymentSession.State.WaitingReaderTurnedOn) {
            next = reduceWaitingReaderTurnedOn((PaymentSession.State.WaitingReaderTurnedOn) state, event);
        } else if (state instanceof PaymentSession.State.ReaderUpdating) {
            next = reduceReaderUpdating((PaymentSession.State.ReaderUpdating) state, event);
        } else if (state instanceof PaymentSession.State.UpdateFailed) {
            next = reduceUpdateFailed((PaymentSession.State.UpdateFailed) state, event);
        } else if (state instanceof PaymentSession.State.ReaderRebooting) {
            next = reduceReaderRebooting((PaymentSession.State.ReaderRebooting) state, event);
        } else if (state instanceof PaymentSession.State.InitializingReader) {
            next = reduceInitializingReader((PaymentSession.State.InitializingReader) state, event);
        } else if (state instanceof PaymentSession.State.StartingPayment) {
            next = reduceStartingPayment((PaymentSession.State.StartingPayment) state, event);
        } else if (state instanceof PaymentSession.State.WaitingForGratuity) {
            next = reduceWaitingForGratuity((PaymentSession.State.WaitingForGratuity) state, event);
        } else if (state instanceof PaymentSession.State.SelectingGratuity) {
            next = reduceSelectingGratuity((PaymentSession.State.SelectingGratuity) state, event);
        } else if (state instanceof PaymentSession.State.ConfirmingGratuity) {
            next = reduceConfirmingGratuity((PaymentSession.State.ConfirmingGratuity) state, event);
        } else if (state instanceof PaymentSession.State.SelectInstallmentState) {
            next = reduceSelectInstallmentState((PaymentSession.State.SelectInstallmentState) state, event);
        } else if (state instanceof PaymentSession.State.SelectingInstallment) {
            next = reduceSelectingInstallment((PaymentSession.State.SelectingInstallment) state, event);
        } else if (state instanceof PaymentSession.State.WaitingForCard) {
            next = reduceWaitingForCard((PaymentSession.State.WaitingForCard) state, event);
        } else if (state instanceof PaymentSession.State.PresentCard) {
            next = reducePresentCard((PaymentSession.State.PresentCard) state, event);
        } else if (state instanceof PaymentSession.State.ActivatingAccessibilityMode) {
            next = reduceActivatingAccessibilityMode((PaymentSession.State.ActivatingAccessibilityMode) state, event);
        } else if (state instanceof PaymentSession.State.AccessibilityConfiguration) {
            next = reduceAccessibilityConfiguration((PaymentSession.State.AccessibilityConfiguration) state, event);
        } else if (state instanceof PaymentSession.State.ConfiguringAccessibility) {
            next = reduceConfiguringAccessibility((PaymentSession.State.ConfiguringAccessibility) state, event);
        } else if (state instanceof PaymentSession.State.CancelingAccessibilityMode) {
            next = reduceCancelingAccessibilityMode((PaymentSession.State.CancelingAccessibilityMode) state, event);
        } else if (state instanceof PaymentSession.State.CardPresented) {
            next = reduceCardPresented((PaymentSession.State.CardPresented) state, event);
        } else if (state instanceof PaymentSession.State.SelectingApplication) {
            next = reduceSelectingApplication((PaymentSession.State.SelectingApplication) state, event);
        } else if (state instanceof PaymentSession.State.ApplicationSelected) {
            next = reduceApplicationSelected((PaymentSession.State.ApplicationSelected) state, event);
        } else if (state instanceof PaymentSession.State.PinEntrance) {
            next = reducePinEntrance((PaymentSession.State.PinEntrance) state, event);
        } else if (state instanceof PaymentSession.State.WrongPin) {
            next = reduceWrongPin((PaymentSession.State.WrongPin) state, event);
        } else if (state instanceof PaymentSession.State.Authorizing) {
            next = reduceAuthorizing((PaymentSession.State.Authorizing) state, event);
        } else if (state instanceof PaymentSession.State.RemoveCard) {
            next = reduceRemoveCard((PaymentSession.State.RemoveCard) state, event);
        } else if (state instanceof PaymentSession.State.ResultReceived) {
            next = reduceResultReceived((PaymentSession.State.ResultReceived) state, event);
        } else if (state instanceof PaymentSession.State.RequireSignature) {
            next = reduceRequireSignature((PaymentSession.State.RequireSignature) state, event);
        } else if (state instanceof PaymentSession.State.UploadingSignature) {
            next = reduceUploadingSignature((PaymentSession.State.UploadingSignature) state, event);
        } else if (state instanceof PaymentSession.State.Canceling) {
            next = reduceCanceling((PaymentSession.State.Canceling) state, event);
        } else if (state instanceof PaymentSession.State.Completed) {
            next = reduceCompleted((PaymentSession.State.Completed) state, event);
        } else {
            if (!(state instanceof PaymentSession.State.Failed)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            next = reduceFailed((PaymentSession.State.Failed) state, event);
        }
        return next;
    }

    @Override
    public void dispatch(PaymentSession.Event action) {
        // Wraps the reduce call in a one-argument Kotlin function, because stateStore.update takes
        // a function from the previous state to the next.
        final class Reducer extends kotlin.jvm.internal.Lambda<PaymentSession.State>
                implements kotlin.jvm.functions.Function1<PaymentSession.State, PaymentSession.State> {
            public Reducer() {
                super(1);
            }

            @Override
            public final PaymentSession.State invoke(PaymentSession.State previous) {
                // An InvalidActionError or AssertionError from reduce propagates out of invoke
                // before the debug line, so a rejected event is not logged here.
                PaymentSession.State next = PaymentSessionMachine.this.reduce(previous, action);
                PaymentSessionMachine machine = PaymentSessionMachine.this;
                PaymentSessionMachine.getLogger(machine).debug(
                        "State: " + previous + " -> " + next + ". Action: " + action);
                return next;
            }
        }
        // The store receives the Reducer and passes it the previous state it holds. The event is
        // reduced against that state, not against a state read by the caller.
        stateStore.update(new Reducer());
    }

    @Override
    public CardInfo getConfig() {
        // Returns the CardInfo passed to the constructor as config.
        return settings;
    }

    /**
     * Runs the side effects of a move from previous to current. First it sends reader commands for
     * the state being entered, then it moves the controller, reader-list and requirement
     * subscriptions at group edges. Last, it notifies transitionObserver and lets syncCardState
     * move the card reader subscription.
     */
    public final void onStateChanged(PaymentSession.State previous, PaymentSession.State current) {
        // StartingPayment is handled by the final else-if below. Canceling sends Close with
        // CanceledByUser on each call whose current state is Canceling, with no check of previous.
        if (!(current instanceof PaymentSession.State.StartingPayment)) {
            if (current instanceof PaymentSession.State.InitializingReader) {
                // Configure goes out only on entering InitializingReader; a move from
                // InitializingReader to itself sends nothing.
                if (!(previous instanceof PaymentSession.State.InitializingReader)) {
                    ((PaymentSession.State.InitializingReader) current).getCardReader()
                            .send(ReaderMessage.Configure.INSTANCE);
                }
            } else if (current instanceof PaymentSession.State.UploadingSignature) {
                // The signature is sent once, on entering UploadingSignature, with the session id.
                if (!(previous instanceof PaymentSession.State.UploadingSignature)) {
                    PaymentSession.State.UploadingSignature uploading = (PaymentSession.State.UploadingSignature) current;
                    uploading.getCardReader().send(new ReaderEvent.Footer(getId(), uploading.getSignature()));
                }
            } else if (current instanceof PaymentSession.State.Canceling) {
                ((PaymentSession.State.Canceling) current).getCardReader()
                        .send(new ReaderEvent.Close(getId(), new PaymentError.CanceledByUser(terminalConfig)));
            } else if (current instanceof PaymentSession.State.ActivatingAccessibilityMode) {
                // ModeChange carries the session id and mode. It is sent on each call whose
                // current state is ActivatingAccessibilityMode, with no check of previous; the
                // same holds for the accessibility, installment, application and gratuity branches
                // below.
                PaymentSession.State.ActivatingAccessibilityMode activating = (PaymentSession.State.ActivatingAccessibilityMode) current;
                activating.getCardReader()
                        .send(new ReaderEvent.ModeChange(getId(), activating.getMode()));
            } else if (current instanceof PaymentSession.State.ConfiguringAccessibility) {
                PaymentSession.State.ConfiguringAccessibility configuring = (PaymentSession.State.ConfiguringAccessibility) current;
                // The value must be an app.cardreader.ColorScheme, or the cast throws
                // ClassCastException before anything is sent.
                configuring.getCardReader().send(new ReaderEvent.Timeout(getId(),
                        configuring.getMode(), (app.cardreader.ColorScheme) configuring.getValue()));
            } else if (!(current instanceof PaymentSession.State.CancelingAccessibilityMode)) {
                // States with no reader command pass through this branch without sending.
                // CancelingAccessibilityMode is the only state sent to the else below.
                if (current instanceof PaymentSession.State.SelectingInstallment) {
                    PaymentSession.State.SelectingInstallment selecting = (PaymentSession.State.SelectingInstallment) current;
                    // ReaderStart carries the payment id and the installment option matched in
                    // reduceSelectInstallmentState.
                    selecting.getCardReader().send(
                            new ReaderMessage.ReaderStart(selecting.getPayment().getId(), selecting.getOption()));
                } else if (current instanceof PaymentSession.State.ApplicationSelected) {
                    PaymentSession.State.ApplicationSelected selected = (PaymentSession.State.ApplicationSelected) current;
                    // The reader receives the payment id and the id of the application picked by
                    // index in reduceSelectingApplication.
                    selected.getCardReader().send(new ReaderEvent3.ReaderEventWithCode(selected.getPayment().getId(),
                            selected.getApplication().getId()));
                } else if (current instanceof PaymentSession.State.SelectingGratuity) {
                    // The gratuity choice is resolved through optionResolver. ChosenOption and
                    // AutoOption both become GratuityEvent.SetGratuityValue. Any other result cancels the
                    // session on the reader with ProcessingFailure instead of sending a selection.
                    PaymentProcessor processor = optionResolver;
                    PaymentSession.State.SelectingGratuity selecting = (PaymentSession.State.SelectingGratuity) current;
                    PaymentProcessor.ProcessResult result = processor.process(selecting.getPayment(),
                            selecting.getOption());
                    app.cardreader.ReaderEvent message = result instanceof PaymentProcessor.ProcessResult.ChosenOption
                            ? new GratuityEvent.SetGratuityValue(((PaymentProcessor.ProcessResult.ChosenOption) result).getSelection())
                            : result instanceof PaymentProcessor.ProcessResult.AutoOption
                                    ? new GratuityEvent.SetGratuityValue(((PaymentProcessor.ProcessResult.AutoOption) result).getSelection())
                                    : new ReaderEvent.Close(getId(), new PaymentError.ProcessingFailure(terminalConfig));
                    // Exactly one message reaches the reader here: the gratuity value or the
                    // Close.
                    selecting.getCardReader().send(message);
                }
            } else {
                ((PaymentSession.State.CancelingAccessibilityMode) current).getCardReader()
                        .send(new ReaderEvent.Error(getId()));
            }
        } else if (!(previous instanceof PaymentSession.State.StartingPayment)
                && !(previous instanceof PaymentSession.State.CancelingAccessibilityMode)
                && !(previous instanceof PaymentSession.State.ConfiguringAccessibility)) {
            // Ack carries the payment. It goes out on entering StartingPayment from any state
            // except StartingPayment, CancelingAccessibilityMode and ConfiguringAccessibility, so
            // a return from accessibility sends nothing.
            PaymentSession.State.StartingPayment starting = (PaymentSession.State.StartingPayment) current;
            starting.getCardReader().send(new ReaderEvent.Ack(starting.getPayment()));
        }
        // readerCallback is subscribed on entering LoadingConfiguration and unsubscribed on
        // leaving it. Example: CheckingRequirements to LoadingConfiguration subscribes, and
        // LoadingConfiguration to SearchingReaders unsubscribes.
        boolean wasLoadingConfiguration = previous instanceof PaymentSession.State.LoadingConfiguration;
        if (!wasLoadingConfiguration && current instanceof PaymentSession.State.LoadingConfiguration) {
            readerStateSink.subscribe(readerCallback, handler);
        }
        if (wasLoadingConfiguration && !(current instanceof PaymentSession.State.LoadingConfiguration)) {
            readerStateSink.unsubscribe(readerCallback);
        }
        // While a reader is being looked for, reserved or waited on, cardReader feeds AvailableReaders and
        // NotAuthenticated through cardEventCallback.
        if (!isAwaitingTransaction(previous) && isAwaitingTransaction(current)) {
            cardReader.getState().subscribe(cardEventCallback, handler);
        }
        if (isAwaitingTransaction(previous) && !isAwaitingTransaction(current)) {
            cardReader.getState().unsubscribe(cardEventCallback);
        }
        // Example: SearchingReaders to SelectingReader keeps both group subscriptions.
        // SelectingReader to StartingPayment drops cardEventCallback and accountCallback together,
        // since StartingPayment is in neither group.
        if (!isPollingState(previous) && isPollingState(current)) {
            accountSource.getState().subscribe(accountCallback, handler);
        }
        if (isPollingState(previous) && !isPollingState(current)) {
            accountSource.getState().unsubscribe(accountCallback);
        }
        // The observer sees the move after the subscription edges and before the card reader
        // subscription is moved.
        transitionObserver.onTransition(previous, current);
        // Example: StartingPayment to Failed passes (reader, null), which unsubscribes
        // cardStateCallback. SelectingReader to ReservingReader passes (null, reader) and
        // subscribes it.
        syncCardState(extractSessionState(previous), extractSessionState(current));
    }

    @Override
    public UUID getId() {
        // The id given to the constructor; the logger tag and the reader events use the same
        // value.
        return sessionId;
    }

    @Override
    public ObservableState<PaymentSession.State> getState() {
        // The read-only view of stateStore; it reflects every state that dispatch writes.
        return state;
    }
}
