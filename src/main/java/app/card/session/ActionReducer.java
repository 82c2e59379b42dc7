package app.card.session;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.ModeAction;
import app.cardreader.ReaderState;
import logging.Logger;
import app.payment.CardInsertedEvent;
import app.payment.PaymentState;
import app.reader2.SchedulerProvider;
import app.state.ShortSequence;
import app.state.TerminalState;
import app.state.TerminalState.BaseState;
import app.state2.MutableState;
import app.state2.ValueListener;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import threads.Scheduler;

/**
 * Holds all available states and performs state transition
 */
public final class ActionReducer implements TerminalState, AccessibilityOptionsSource {
    private final String tag;
    private final Function0<List<AccessibilityMode>> configs;
    private final Function1<AccessibilityMode, List<ModeAction>> commandActions;
    private final Scheduler clock;
    private final ConnectionChannel store;
    private final Logger logger = SessionLogging.createLogger(Logger.Companion);
    private final ShortSequence buffer = new ShortSequence(0,0,null, 7, null);

    private final MutableState<ReaderState> stateHolder;
    private final ValueListener<ConnectionChannel.ConnectionState> effects;

    public ActionReducer(
            String tag,
            Function0<? extends List<? extends AccessibilityMode>> configs,
            Function1<? super AccessibilityMode, ? extends List<? extends ModeAction>> actions,
            Scheduler clock,
            ConnectionChannel store,
            BaseState initialState) {
        super();
        this.tag = tag;
        // The wildcard-typed parameters cannot be assigned to the invariant field types directly,
        // so each is cast through the raw type. The cast is unchecked; the lists are only read
        // through these fields.
        this.configs = (Function0<List<AccessibilityMode>>) (Function0) configs;
        this.commandActions = (Function1<AccessibilityMode, List<ModeAction>>) (Function1) actions;
        this.clock = clock;
        this.store = store;

        // Every action goes through reduce with the current state, starting from initialState. The
        // handlers below return a new state, or the same instance when the action is ignored.
        this.stateHolder = MutableState.Companion.create(
                initialState,
                (state, action) -> reduce(state, action)
        );

        // Translates transport state changes into reducer actions
        this.effects = new ValueListener<>() {
            @Override
            public void onChanged(ConnectionChannel.ConnectionState value) {
                getLogger(ActionReducer.this).debug(
                        "New transport state: " + value);
                // Transport states not listed here are logged and produce no action.
                if (value instanceof ConnectionChannel.ConnectionState.Ready) {
                    applyAction(ActionReducer.this, Action.TransportReady.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.Disconnected) {
                    applyAction(ActionReducer.this, Action.TransportDisconnected.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.Timeout) {
                    applyAction(ActionReducer.this, Action.CommandTimeout.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.Received) {
                    ConnectionChannel.ConnectionState.Received received = (ConnectionChannel.ConnectionState.Received) value;
                    // The response action carries the request together with its response, so
                    // handlers can pair them.
                    Action action = new Action.Response(received.getRequest(), received.getResponse());
                    applyAction(ActionReducer.this, action);
                } else if (value instanceof ConnectionChannel.ConnectionState.Invalid) {
                    applyAction(ActionReducer.this, Action.InvalidTransport.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.NotSent) {
                    applyAction(ActionReducer.this, Action.CommandNotSent.INSTANCE);
                }
            }
        };
    }

    // Default-argument constructor: bit 8 selects the default clock, bit 0x20 the initial state
    public ActionReducer(String tag, Function0 configs, Function1 actions, Scheduler clock, ConnectionChannel store,
            BaseState initialState, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits for the other parameters have no effect; only the clock and the initial state have
        // defaults.
        this(tag, configs, actions,
                (defaultsMask & 8) != 0 ? SchedulerProvider.provide(Scheduler.Companion) : clock,
                store,
                (defaultsMask & 0x20) != 0 ? BaseState.InitialState.INSTANCE : initialState);
    }

    private ReaderState updateInProgressState (
            BaseState.TransactionAuthBatchWaitingState lastState,
            Container lastCommand,
            Container response
    ) {
        // Only a response whose type matches the last command moves on to the batch state. A null
        // last command always stays in the waiting state.
        if (lastCommand != null && lastCommand.getType() == response.getType()) {
            // The new auth bytes are derived from the previous auth bytes and the raw response
            // bytes. The batch state does not receive getAuthInfo, so that value is dropped here.
            return new BaseState.TransactionAuthBatchState(
                    lastState.getId(),
                    lastState.getStage(),
                    lastState.getSession(),
                    lastState.getConfig(),
                    lastState.getPayload(),
                    lastState.getCardData(),
                    kotlin.collections.CollectionsKt.plus(lastState.getAuthBytes(), response.getBytes()),
                    lastState.getSignatures()
            );
        } else {
            // Still waiting: auth bytes are kept, the response is folded into the signatures, and
            // auth info is carried forward.
            return new BaseState.TransactionAuthBatchWaitingState(
                    lastState.getId(),
                    lastState.getStage(),
                    lastState.getSession(),
                    lastState.getConfig(),
                    lastState.getPayload(),
                    lastState.getCardData(),
                    lastState.getAuthBytes(),
                    kotlin.collections.CollectionsKt.plus(lastState.getSignatures(), response),
                    lastState.getAuthInfo()
            );
        }
    }

    private ReaderState applySetReady(ReaderState base, Action.SetReady action) {
        if (base instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState state = (BaseState.ConfiguredState) base;
            return new BaseState.SwitchingToReadyState(
                    state.getId(),
                    state.getStage(),
                    state.getSession(),
                    action.getName()
            );
        } else if (base instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState state = (BaseState.WaitingForAmountState) base;
            return new BaseState.SwitchingToReadyState(
                    state.getId(),
                    state.getStage(),
                    state.getSession(),
                    action.getName()
            );
        } else if (
                base instanceof BaseState.SwitchingToReadyState ||
                        base instanceof BaseState.SwitchingToWaitingForAmountState
        ) {
            // A switch already in progress, in either direction, absorbs the request. A SetReady
            // that arrives during a switch to waiting-for-amount is dropped, not queued.
            return base;
        } else {
            // Every other state treats SetReady as unsupported, and rejectAction decides the
            // outcome.
            return rejectAction(base, action);
        }
    }

    private ReaderState applyCommandState(ReaderState state, final Container command) {
        // The command bytes are converted into the auth payload of the new state. The two branches
        // differ only in the constructor form and the final flag.
        if (state instanceof BaseState.OnlinePinEntranceState)  {
            BaseState.OnlinePinEntranceState s = (BaseState.OnlinePinEntranceState) state;
            return new BaseState.TransactionAuthRequiredState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getPayload(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false,
                    64,
                    null
            );
        } else if (state instanceof BaseState.OnlinePinEntranceCanceledByReaderState){
            BaseState.OnlinePinEntranceCanceledByReaderState s = (BaseState.OnlinePinEntranceCanceledByReaderState) state;
            return new BaseState.TransactionAuthRequiredState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getPayload(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    true
            );
        } else if (
                state instanceof BaseState.TransactionValidatingState ||
                        state instanceof BaseState.TransactionValidatedState
        )
        {
            return state;
        } else {
            throw new UnexpectedCommandError(state, command);
        }
    }

    private ReaderState applySetTransactionValidated(ReaderState state, Action.SetTransactionValidatedAction action) {
        if (state instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState s = (BaseState.TransactionValidatingState) state;
            // The action applies only when its id equals the config name. areEqual is null-safe
            // and treats two nulls as equal. A mismatch or another state leaves the state
            // unchanged.
            if (Intrinsics.areEqual(s.getConfig().getName(), action.getId())) {
                return new BaseState.TransactionValidatedState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        s.getPayload(),
                        action.getValidation(),
                        s.isValid()
                );
            } else {
                return state;
            }
        } else {
            return state;
        }
    }

    private ReaderState applyStartCommand(ReaderState state, Container command) {
        // Both a valid frame and status 0 are required. Any failure disconnects, whatever the
        // state. A success outside payment-app selection throws instead.
        boolean b = command.isValid() && command.getStatus() == 0x00;
        if (b) {
            if (state instanceof BaseState.SelectingPaymentAppState) {
                BaseState.SelectingPaymentAppState s = (BaseState.SelectingPaymentAppState) state;
                return new BaseState.SelectingExtApplicationState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        s.getExtra(),
                        s.getLabel()
                );
            } else {
                throw new UnexpectedCommandError(state, command);
            }
        } else {
            return BaseState.DisconnectingState.INSTANCE;
        }
    }

    private ReaderState applySetUpdating(ReaderState state, Action.SetUpdating action) {
        if (state instanceof BaseState.ConfiguredState){
            BaseState.ConfiguredState d = (BaseState.ConfiguredState) state;
            return new BaseState.SwitchingToUpdatingState(
                    d.getId(),
                    d.getStage(),
                    d.getSession(),
                    action.getText()
            );
        } else {
            return rejectAction(state, action);
        }
    }

    private ReaderState applyByteCommand(ReaderState state, Container command) {
        // The response must carry status 0 and exactly one payload byte. That byte is the retry
        // count, and it replaces the count in whichever of the four PIN-entry states is current.
        if (command.getStatus() == 0x00 && command.getPayloadLength() == 1) {
            byte retryCount = command.get(0);
            if (state instanceof BaseState.PinEntranceState) {
                BaseState.PinEntranceState s = (BaseState.PinEntranceState) state;
                return new BaseState.PinEntranceState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        retryCount,
                        s.getDescriptors(),
                        s.getLabel()
                );
            } else if (state instanceof BaseState.OnlinePinEntranceState) {
                BaseState.OnlinePinEntranceState s = (BaseState.OnlinePinEntranceState) state;
                return new BaseState.OnlinePinEntranceState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        retryCount,
                        s.getPayload()
                );
            } else if (state instanceof BaseState.PinEntranceCanceledByAppState) {
                BaseState.PinEntranceCanceledByAppState s = (BaseState.PinEntranceCanceledByAppState) state;
                return new BaseState.PinEntranceCanceledByAppState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        retryCount,
                        s.getDescriptors(),
                        s.getLabel()
                );
            } else if (state instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
                BaseState.OnlinePinEntranceCanceledByAppState s = (BaseState.OnlinePinEntranceCanceledByAppState) state;
                return new BaseState.OnlinePinEntranceCanceledByAppState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        retryCount,
                        s.getPayload()
                );
            } else {
                throw new UnexpectedCommandError(state, command);
            }
        } else {
            return BaseState.DisconnectingState.INSTANCE;
        }
    }

    private ReaderState applySetValidationFailed(ReaderState state, Action.SetValidationFailedAction action) {
        if (state instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState s = (BaseState.TransactionValidatingState) state;
            if (Intrinsics.areEqual(s.getConfig().getName(), action.getId())) {
                // The isValid flag copied into the validating state selects the failure path:
                // valid leads to detached-from-reader failure, invalid leads to declined.
                if (s.isValid()) {
                    return new BaseState.TransactionFailedDetachedFromReaderState(
                            s.getId(),
                            s.getStage(),
                            s.getSession(),
                            s.getConfig(),
                            s.getPayload(),
                            action.getError()
                    );
                } else {
                    return new BaseState.DeclinedState(
                            s.getId(),
                            s.getStage(),
                            s.getSession(),
                            s.getConfig(),
                            s.getPayload(),
                            action.getError(),
                            false,
                            64,
                            null
                    );
                }
            } else {
                return state;
            }
        } else {
           return state;
        }
    }


    private ReaderState applyStopCommand(ReaderState state, Container command) {
        // Any non-zero status disconnects before the state is looked at.
        if (command.getStatus() != 0x00) {
            return BaseState.DisconnectingState.INSTANCE;
        } else if (state instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState s = (BaseState.PinEntranceState) state;
            return new BaseState.PinEntranceCanceledByReaderState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getRetryCount(),
                    s.getDescriptors(),
                    s.getLabel()
            );
        } else if (state instanceof BaseState.OnlinePinEntranceState){
            BaseState.OnlinePinEntranceState s = (BaseState.OnlinePinEntranceState) state;
            return new BaseState.OnlinePinEntranceCanceledByReaderState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getRetryCount(),
                    s.getPayload()
            );
        } else if (state instanceof BaseState.PinEntranceCanceledByAppState) {
            return state;
        } else {
            return state;
        }
    }

    /**
     * This mirrors applySetReady, with one difference: it accepts ReadyState but not
     * WaitingForAmountState, which is rejected.
     */
    private ReaderState applySetWaitingForAmount(ReaderState state, Action.SetWaitingForAmount action) {
        if (state instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState s = (BaseState.ConfiguredState) state;
            return new BaseState.SwitchingToWaitingForAmountState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    action.getName()
            );
        } else if (state instanceof BaseState.ReadyState){
            BaseState.ReadyState s = (BaseState.ReadyState) state;
            return new BaseState.SwitchingToWaitingForAmountState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    action.getName()
            );
        } else if (
                state instanceof BaseState.SwitchingToReadyState ||
                        state instanceof BaseState.SwitchingToWaitingForAmountState) {
            return state;
        } else {
            return rejectAction(state, action);
        }
    }

    private ReaderState applyModeCommand(ReaderState state, Container command) {
        // The status check runs before the state match, so an error response disconnects even in a
        // state that would otherwise throw.
        if (command.getStatus() != 0x00) {
            return BaseState.DisconnectingState.INSTANCE;
        } else if (state instanceof BaseState.TransactionInitializedState) {
            // These three states start PIN entry with the retry count at 0. Descriptors and label
            // carry over.
            BaseState.TransactionInitializedState s = (BaseState.TransactionInitializedState) state;
            return new BaseState.PinEntranceState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    0,
                    s.getDescriptors(),
                    s.getLabel()
            );
        } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState s = (BaseState.TransactionMessageFromReaderState) state;
            return new BaseState.PinEntranceState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    0,
                    s.getDescriptors(),
                    s.getLabel()
            );
        } else if (state instanceof BaseState.SelectingExtApplicationState) {
            BaseState.SelectingExtApplicationState s = (BaseState.SelectingExtApplicationState) state;
            return new BaseState.PinEntranceState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    0,
                    s.getDescriptors(),
                    s.getLabel()
            );
        } else if (state instanceof BaseState.TransactionAuthBatchDoneState) {
            // A finished auth batch leads to online PIN entry rather than offline entry.
            BaseState.TransactionAuthBatchDoneState s = (BaseState.TransactionAuthBatchDoneState) state;
            return new BaseState.OnlinePinEntranceState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    0,
                    s.getPayload()
            );
        } else if (state instanceof BaseState.PinEntranceState) {
            // This state is already in PIN entry, so the response is read as a PIN check result
            // rather than as a start.
            BaseState.PinEntranceState s = (BaseState.PinEntranceState) state;
            // Result code ordinals 2 and 3 mean a wrong PIN, the latter on the last try
            int result = CommandCodec.readResultCode(command).ordinal();
            // The switch keys on the enum ordinal, so reordering or inserting constants in the
            // result-code enum silently changes which responses count as a wrong PIN.
            switch (result) {
                case 2: {
                    return new BaseState.WrongPinEnteredState(
                            s.getId(),
                            s.getStage(),
                            s.getSession(),
                            s.getConfig(),
                            false,
                            s.getDescriptors(),
                            s.getLabel()
                    );
                }
                case 3: {
                    return new BaseState.WrongPinEnteredState(
                            s.getId(),
                            s.getStage(),
                            s.getSession(),
                            s.getConfig(),
                            true,
                            s.getDescriptors(),
                            s.getLabel()
                    );
                }
                // Any other result code restarts PIN entry with the retry count reset to 0, not
                // the count the current state held.
                default: {
                    return new BaseState.PinEntranceState(
                            s.getId(),
                            s.getStage(),
                            s.getSession(),
                            s.getConfig(),
                            0,
                            s.getDescriptors(),
                            s.getLabel()
                    );
                }
            }
        } else {
            throw new UnexpectedCommandError(state, command);
        }
    }

    private ReaderState applyShowApprovedMessage(ReaderState state, Action.ShowApprovedMessageAction action) {
        // The approved message applies only to the transaction whose config name matches the
        // action id. The receipt status is copied forward.
        if (state instanceof PaymentState.ApprovedState) {
            PaymentState.ApprovedState s = (PaymentState.ApprovedState) state;
            if (Intrinsics.areEqual(s.getConfig().getName(), action.getId())) {
                return new BaseState.DisplayApprovedMessageState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        s.getPayload(),
                        s.getReceiptStatus(),
                        action.getText()
                );
            } else {
                return state;
            }
        } else {
            return state;
        }
    }

    /**
     * A wrong PIN goes back to PIN entry with the retry count at 0, and the last-try flag is not
     * carried over. Other states ignore the resume.
     */
    private ReaderState applyResumeCommand(ReaderState state, Container command) {
        if (command.getStatus() != 0x00) {
            return BaseState.DisconnectingState.INSTANCE;
        } else if (state instanceof BaseState.WrongPinEnteredState) {
            BaseState.WrongPinEnteredState s = (BaseState.WrongPinEnteredState) state;
            return new BaseState.PinEntranceState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    0,
                    s.getDescriptors(),
                    s.getLabel()
            );
        } else {
            return state;
        }
    }

    private ReaderState applyShowGratuityErrorMessage(ReaderState state, Action.ShowGratuityErrorMessage action) {
        if (state instanceof BaseState.GratuityProvidedState) {
            BaseState.GratuityProvidedState s = (BaseState.GratuityProvidedState) state;
            // Unlike the other show-message handlers, a mismatched transaction id is rejected
            // through rejectAction rather than ignored. Amount option, attempt and gratuity flag
            // carry over unchanged.
            if (Intrinsics.areEqual(s.getConfig().getName(), action.getTransactionId())) {
                return new BaseState.ShowingGratuityErrorMessageState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        s.getAmountOption(),
                        s.getAttempt(),
                        s.getGratuityFlag(),
                        action.getError(),
                        action.getTitle(),
                        null,
                        512,
                        null
                );
            } else {
                return rejectAction(state, action);
            }
        } else {
            return rejectAction(state, action);
        }
    }

    private ReaderState applyPauseCommand(ReaderState state, Container command) {
        boolean b = command.isValid() && command.getStatus() == 0x00;
        if (b) {
            if (state instanceof BaseState.TransactionInitializedState) {
                BaseState.TransactionInitializedState s = (BaseState.TransactionInitializedState) state;
                // This builds SelectPaymentAppState, which is a different type from the
                // SelectingPaymentAppState that applyStartCommand matches.
                return new BaseState.SelectPaymentAppState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        CommandCodec.readTrackRecords(command),
                        s.getDescriptors(),
                        s.getLabel()
                );
            } else {
                throw new UnexpectedCommandError(state, command);
            }
        } else {
            return BaseState.DisconnectingState.INSTANCE;
        }
    }

    private ReaderState applyShowPaymentCanceledMessage(ReaderState state, Action.ShowPaymentCanceledMessageAction action) {
        if (state instanceof BaseState.DeclinedState) {
            BaseState.DeclinedState s = (BaseState.DeclinedState) state;
            if (Intrinsics.areEqual(s.getConfig().getName(), action.getId())) {
                // Only a forced decline shows the cancel text. Otherwise the action text is
                // unused, and the state goes straight to the shown state.
                if (s.isForced()) {
                    return new BaseState.ShowingPaymentCanceledMessageState(
                            s.getId(),
                            s.getStage(),
                            s.getSession(),
                            s.getConfig(),
                            s.getDeclineReason(),
                            action.getText()
                    );
                } else {
                    return new BaseState.PaymentCanceledMessageShownState(
                            s.getId(),
                            s.getStage(),
                            s.getSession(),
                            s.getConfig(),
                            s.getDeclineReason()
                    );
                }
            } else {
                return state;
            }
        } else {
            return state;
        }
    }

    private ReaderState applyFinishCommand(ReaderState base, Container command) {
        // The response status is never checked here, so any finish response advances these states.
        if (base instanceof BaseState.PinEntranceCanceledByAppState) {
            BaseState.PinEntranceCanceledByAppState s =
                    (BaseState.PinEntranceCanceledByAppState) base;
            // Cancel by the app resumes PIN entry with the retry count it had before the cancel.
            return new BaseState.PinEntranceState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getRetryCount(),
                    s.getDescriptors(),
                    s.getLabel()
            );
        } else if (base instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
            BaseState.OnlinePinEntranceCanceledByAppState s =
                    (BaseState.OnlinePinEntranceCanceledByAppState) base;
            return new BaseState.OnlinePinEntranceState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getRetryCount(),
                    s.getPayload()
            );
        } else if (base instanceof BaseState.TransactionCancelingState) {
            BaseState.TransactionCancelingState s =
                    (BaseState.TransactionCancelingState) base;
            return new BaseState.TransactionCanceledState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getCancelReason(),
                    s.getCancelOrigin()
            );
        } else if (base instanceof BaseState.SelectingAccessibilityModeCanceledByAppState) {
            // Returns to mode selection with the same modes and the same selected mode.
            BaseState.SelectingAccessibilityModeCanceledByAppState s =
                    (BaseState.SelectingAccessibilityModeCanceledByAppState) base;
            return new BaseState.SelectingAccessibilityModeState(
                    s.getId(),
                    s.getStage(),
                    s.getSession(),
                    s.getConfig(),
                    s.getModes(),
                    s.getSelectedMode()
            );
        } else if (base instanceof BaseState.SelectingAccessibilityModeState) {
            // A finish that arrives while mode selection is already active leaves the state
            // unchanged.
            return base;
        } else {
            throw new UnexpectedCommandError(base, command);
        }
    }

    private ReaderState applyShowRemoveCardMessage(ReaderState state, Action.ShowRemoveCardMessageAction action) {
        // The match is on the CardInsertedEvent type, and the comparison uses the name of the
        // message the action carries rather than a separate id.
        if (state instanceof CardInsertedEvent) {
            CardInsertedEvent s = (CardInsertedEvent) state;
            if (Intrinsics.areEqual(s.getConfig().getName(), action.getMessage().getName())) {
                return new BaseState.ShowingRemoveCardMessageState(
                        s.getId(),
                        s.getStage(),
                        s.getSession(),
                        s.getConfig(),
                        s.getPayload(),
                        s.getReceiptStatus(),
                        action.getMessage()
                );
            } else {
                return state;
            }
        } else {
            return state;
        }
    }

    /**
     * Like UnexpectedCommandError, this is an Error and not an Exception.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Extends AssertionError, an Error, so a catch of Exception around dispatch will not stop it
     * from propagating.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }
}
