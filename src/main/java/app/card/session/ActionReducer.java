/*
 * Runs one card reader session as a reducer over ReaderState. dispatch maps an app command to an
 * Action, and the transport listener maps channel changes and replies to Actions. applyAction
 * hands each Action to reduce inside the state holder's update and logs the change. reduce picks
 * one handler per action type, and applyCommand routes Response actions again by reply id. A
 * handler builds the next state, keeps the current one, or throws, which through rejectAction
 * happens only while the reader is active. transition then sends the frame the new state needs, or
 * posts follow-up actions on the scheduler.
 */
package app.card.session;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.ColorScheme;
import app.cardreader.ReaderState;
import firmware.UpdateState;
import logging.Logger;
import app.payment.CardInsertedEvent;
import app.payment.PaymentState;
import app.reader2.SchedulerFactory;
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
import app.cardreader.CardReader;
import app.emv.UpdateStatus;
import app.payment.PaymentMethod;
import app.payment.ReaderCommandSource;
import app.state.TerminalState.BaseState.*;
import update.ReaderUpdateStatus;
import kotlin.Unit;
import printer.link.ConnectionSnapshotKt;
import app.payment.ReaderEvents;
import app.cardreader.CardPresence;
import app.payment.GratuityStatus;
import app.reader2.ReconnectCommand;
import emv.apdu.CommandSpec;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.EmptyParameterValue;
import app.cardreader.ParameterValue;
import app.cardreader.ReaderCapabilities;
import emv.EmvBatchState;
import app.payment.CardPrompt;
import app.reader.config.ConfigurationState;
import app.reader2.CancelCommand;
import app.reader2.ChargeCardCommand;
import app.reader2.ConnectDeviceCommand;
import app.reader2.NoopCommand;
import app.reader2.RequestCardCommand;
import app.reader2.ResetCommand;
import app.mirivo.ReaderCommand;
import app.mirivo.SystemUiController;
import app.mirivo.TransactionFlow;
import app.payment.ReaderCommand2;
import app.payment.ReaderEvent3;
import app.payment.GratuityEvent;
import app.payment.GratuityResult;
import app.payment.IdentifiedPayload;
import app.payment.PaymentEvent;
import app.payment.PaymentItems;
import app.payment.PaymentSessionResult;
import app.payment.ReaderCommandEnvelope;
import app.payment.ReaderEvent;
import app.payment.ReaderMessage;
import app.payment.ReaderSessionResult;
import app.payment.RequestId;
import app.payment.ReaderMessage2;
import app.payment.TransactionAndSession;
import app.payment.TransactionEvent;
import app.emv.UpdateAction;
import app.emv.UpdateResult;
import app.state.ExtraProtocol;
import emv.apdu.FrameBuilder;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import app.cardreader.Command;
import app.cardreader.SerializableRecord;
import app.payment.DeviceInfo;
import app.payment.PaymentError;
import app.payment.PaymentSessionDetails;
import app.payment.PaymentTransaction;
import app.reader.config.ConfigurationError;
import app.reader.config.TimedPayload;
import gratuity.Gratuity;
import java.util.Map;
import java.util.UUID;
import kotlin.NoWhenBranchMatchedException;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import app.cardreader.Command.CommandBuilder;
import app.emv.ReaderConnection;
import update.UpdateReaderError;
import app.payment.TransactionEvent.Confirmed;
import app.payment.InstallmentOption;
import app.payment.ProcessingTable;
import app.payment.ReaderEvent3.ReaderEventWithCode;
import app.payment.SignatureRequest;
import app.payment.Reference2;

/**
 * Holds all available states and performs state transition
 */
public final class ActionReducer implements TerminalState, app.cardreader.Reader, AccessibilityOptionsSource {
    /**
     * Written into the CardReaderInfo that applyDeviceInfo builds when a reader in
     * IdentifyingState answers; no other code here reads it.
     */
    private final String tag;
    /**
     * Supplier of the accessibility modes. applyRoutedAction invokes it each time mode selection
     * starts, so the list reflects the supplier at that moment. getOptions returns the supplier
     * itself rather than a list.
     */
    private final Function0<List<AccessibilityMode>> configs;
    /**
     * Maps an accessibility mode to its applications. selectMode applies a mode at once when this
     * yields zero or one entry, and asks for a choice when it yields two or more.
     */
    private final Function1<AccessibilityMode, List<ColorScheme>> commandActions;
    /**
     * Scheduler shared by the reducer. postAction queues follow-up actions on it, transition
     * subscribes the transport listener with it, and showPrompt and applyAuthorization read now()
     * from it to stamp deadlines and results.
     */
    private final Scheduler clock;
    /**
     * Transport to the reader. transition and dispatchCommand push Connect, Disconnect and Send
     * commands through execute, and its observable state feeds the effects listener.
     */
    private final ConnectionChannel store;
    /**
     * The static getLogger hands this logger to the transport listener, to applyAction's lambda
     * and to checkCommandCondition.
     */
    private final Logger logger = MirivoReaderHolder.getReader(Logger.Companion);
    /**
     * Frame sequence counter. Every frame built here takes buffer.next(), whether transition and
     * dispatchCommand build it or a handler prepares it ahead of time. The batch handlers then
     * accept a reply only when its sequence equals that of the request it answers.
     */
    private final ShortSequence buffer = new ShortSequence(0,0,null, 7, null);

    /**
     * Holds the current ReaderState. applyAction replaces it through update, and getState exposes
     * the same holder to callers.
     */
    private final MutableState<ReaderState> stateHolder;
    /**
     * Bridge from the channel's ConnectionState to reducer actions. transition registers it when
     * the transport is attached, and again as an observer when a reader is connected or unknown.
     */
    private final ValueListener<ConnectionChannel.ConnectionState> effects;

    /**
     * Wires the suppliers, the scheduler and the channel, creates the state holder and builds the
     * transport listener. The listener is not registered here; transition registers it once the
     * transport is attached.
     */
    public ActionReducer(
            String tag,
            Function0<? extends List<? extends AccessibilityMode>> configs,
            Function1<? super AccessibilityMode, ? extends List<? extends ColorScheme>> actions,
            Scheduler clock,
            ConnectionChannel store,
            BaseState initialState) {
        super();
        this.tag = tag;
        // The raw casts only drop the wildcard variance. The supplier and the function are only
        // invoked, so nothing is ever written through the narrower declared types.
        this.configs = (Function0<List<AccessibilityMode>>) (Function0) configs;
        this.commandActions = (Function1<AccessibilityMode, List<ColorScheme>>) (Function1) actions;
        this.clock = clock;
        this.store = store;

        // Every action goes through reduce with the current state, starting from initialState. Each
        // change of state goes to transition, which sends the reader what the new state needs.
        this.stateHolder = MutableState.Companion.create(
                initialState,
                new MutateStateRef(this)
        );

        // Translates transport state changes into reducer actions
        this.effects = new ValueListener<>() {
            @Override
            public void onChanged(ConnectionChannel.ConnectionState value) {
                // Every transport change is logged before it is mapped. A value that matches none
                // of the branches below is logged and otherwise dropped.
                getLogger(ActionReducer.this).debug(
                        "New transport state: " + value);
                if (value instanceof ConnectionChannel.ConnectionState.Ready) {
                    // Ready lets applyIdle start identifying a connecting or reconnecting reader
                    // and move a disconnected one to UnknownState.
                    applyAction(ActionReducer.this, Action.TransportReady.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.Disconnected) {
                    // Disconnected goes to applyResume. There an in-flight payment keeps its
                    // result where it can, and any other state ends in DisconnectedState.
                    applyAction(ActionReducer.this, Action.TransportDisconnected.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.Timeout) {
                    // applyDismiss handles a timed-out command. It disconnects only outside
                    // connected and update states.
                    applyAction(ActionReducer.this, Action.CommandTimeout.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.Received) {
                    // The reply keeps the request it answers, so the batch handlers in
                    // applyCommand can compare their sequence or type before accepting it.
                    ConnectionChannel.ConnectionState.Received received = (ConnectionChannel.ConnectionState.Received) value;
                    Action action = new Action.Response(received.getRequest(), received.getResponse());
                    applyAction(ActionReducer.this, action);
                } else if (value instanceof ConnectionChannel.ConnectionState.Invalid) {
                    // An invalid transport ends in InvalidState whatever the current state is.
                    applyAction(ActionReducer.this, Action.InvalidTransport.INSTANCE);
                } else if (value instanceof ConnectionChannel.ConnectionState.NotSent) {
                    // A command that could not be sent is treated like a timeout: it disconnects
                    // outside connected and update states.
                    applyAction(ActionReducer.this, Action.CommandNotSent.INSTANCE);
                }
            }
        };
    }

    // Default-argument constructor: bit 8 selects the default clock, bit 0x20 the initial state
    public ActionReducer(String tag, Function0 configs, Function1 actions, Scheduler clock, ConnectionChannel store,
            BaseState initialState, int defaultsMask, DefaultConstructorMarker marker) {
        this(tag, configs, actions,
                (defaultsMask & 8) != 0 ? SchedulerFactory.create(Scheduler.Companion) : clock,
                store,
                (defaultsMask & 0x20) != 0 ? BaseState.InitialState.INSTANCE : initialState);
    }

    /**
     * Takes a reply while one authorizer command is in flight. If the reply has the same type as
     * the command that was sent, its bytes join the auth bytes and the state returns to
     * TransactionAuthBatchState, ready for the next command. Any other reply is appended to the
     * signatures and the wait goes on. For example, a Response whose request is null always takes
     * the second branch.
     */
    private ReaderState updateInProgressState (
            BaseState.TransactionAuthBatchWaitingState lastState,
            Container lastCommand,
            Container response
    ) {
        // A null lastCommand, as in the Responses that transition posts for replay, can never
        // complete the command.
        if (lastCommand != null && lastCommand.getType() == response.getType()) {
            return new BaseState.TransactionAuthBatchState(
                    lastState.getReader(),
                    lastState.getCardReader(),
                    lastState.getReaderConfig(),
                    lastState.getTransaction(),
                    lastState.getPinDetails(),
                    lastState.getCommands(),
                    kotlin.collections.CollectionsKt.plus(lastState.getAuthBytes(), response.getBytes()),
                    lastState.getSignatures()
            );
        } else {
            return new BaseState.TransactionAuthBatchWaitingState(
                    lastState.getReader(),
                    lastState.getCardReader(),
                    lastState.getReaderConfig(),
                    lastState.getTransaction(),
                    lastState.getPinDetails(),
                    lastState.getCommands(),
                    lastState.getAuthBytes(),
                    kotlin.collections.CollectionsKt.plus(lastState.getSignatures(), response),
                    lastState.getAuthInfo()
            );
        }
    }

    /**
     * Leaves a configured or waiting-for-amount reader for the ready screen. SwitchingToReadyState
     * carries the action's text, which transition sends as a 1281 display frame. applyMessageShown
     * then turns the 1281 reply into ReadyState.
     */
    private ReaderState applySetReady(ReaderState base, Action.SetReady action) {
        if (base instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState state = (BaseState.ConfiguredState) base;
            return new BaseState.SwitchingToReadyState(
                    state.getReader(),
                    state.getCardReader(),
                    state.getReaderConfig(),
                    action.getName()
            );
        } else if (base instanceof BaseState.WaitingForAmountState) {
            BaseState.WaitingForAmountState state = (BaseState.WaitingForAmountState) base;
            return new BaseState.SwitchingToReadyState(
                    state.getReader(),
                    state.getCardReader(),
                    state.getReaderConfig(),
                    action.getName()
            );
        } else if (
                base instanceof BaseState.SwitchingToReadyState ||
                        base instanceof BaseState.SwitchingToWaitingForAmountState
        ) {
            // A switch already under way keeps its state, so a repeated SetReady does not throw.
            // transition skips re-entry into SwitchingToReadyState, so no second frame goes out
            // either. A SetReady during a switch to waiting-for-amount leaves that switch in
            // place.
            return base;
        } else {
            return rejectAction(base, action);
        }
    }

    /**
     * Handles the online PIN reply (1180, routed through applySignatureReply). From online PIN
     * entry, normal or cancelled by the reader, the reply's bytes become the only entry of the
     * auth payload in TransactionAuthRequiredState. The two branches differ only in the boolean:
     * false after normal entry, true after a reader cancel.
     */
    private ReaderState applyCommandState(ReaderState state, final Container command) {
        if (state instanceof BaseState.OnlinePinEntranceState)  {
            BaseState.OnlinePinEntranceState s = (BaseState.OnlinePinEntranceState) state;
            return new BaseState.TransactionAuthRequiredState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getPinDetails(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false,
                    64,
                    null
            );
        } else if (state instanceof BaseState.OnlinePinEntranceCanceledByReaderState){
            BaseState.OnlinePinEntranceCanceledByReaderState s = (BaseState.OnlinePinEntranceCanceledByReaderState) state;
            return new BaseState.TransactionAuthRequiredState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getPinDetails(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    true
            );
        } else if (
                state instanceof BaseState.TransactionValidatingState ||
                        state instanceof BaseState.TransactionValidatedState
        )
        {
            // Validation that is already under way ignores a late PIN reply instead of failing.
            return state;
        } else {
            // Any other state throws UnexpectedCommandError whether or not the reader is active,
            // unlike rejectAction.
            throw new UnexpectedCommandError(state, command);
        }
    }

    /**
     * Records the validation result once validation of the same transaction is under way. The
     * transaction's name is compared with the action's id. A mismatch, or any other state, returns
     * the state untouched rather than rejecting, so a result that arrives late is dropped quietly.
     */
    private ReaderState applySetTransactionValidated(ReaderState state, Action.SetTransactionValidatedAction action) {
        if (state instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState s = (BaseState.TransactionValidatingState) state;
            if (Intrinsics.areEqual(s.getTransaction().getName(), action.getId())) {
                return new BaseState.TransactionValidatedState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        s.getPinDetails(),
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

    /**
     * Handles reply 1154. Only a valid reply with status 0 counts: in SelectingPaymentAppState it
     * moves to SelectingExtApplicationState with the same transaction, extra data and reader id. A
     * failing reply disconnects in any state, and a good reply in any other state throws.
     */
    private ReaderState applyStartCommand(ReaderState state, Container command) {
        boolean b = command.isValid() && command.getStatus() == 0x00;
        if (b) {
            if (state instanceof BaseState.SelectingPaymentAppState) {
                BaseState.SelectingPaymentAppState s = (BaseState.SelectingPaymentAppState) state;
                return new BaseState.SelectingExtApplicationState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        s.getExtra(),
                        s.getReaderId()
                );
            } else {
                throw new UnexpectedCommandError(state, command);
            }
        } else {
            return BaseState.DisconnectingState.INSTANCE;
        }
    }

    /**
     * Starts a reader update only from ConfiguredState. transition shows the action's text with a
     * 1281 frame, and applyMessageShown turns the 1281 reply into UpdateStartedState. Any other
     * state is rejected.
     */
    private ReaderState applySetUpdating(ReaderState state, Action.SetUpdatingAction action) {
        if (state instanceof BaseState.ConfiguredState){
            BaseState.ConfiguredState d = (BaseState.ConfiguredState) state;
            return new BaseState.SwitchingToUpdatingState(
                    d.getReader(),
                    d.getCardReader(),
                    d.getReaderConfig(),
                    action.getText()
            );
        } else {
            return rejectAction(state, action);
        }
    }

    /**
     * Handles reply 1183, the PIN retry count. A status-0 reply with exactly one payload byte
     * replaces the retry count of whichever PIN entry state is current, keeping every other field.
     * For example, a one-byte payload of 2 in PinEntranceState yields a PinEntranceState with
     * retry count 2.
     */
    private ReaderState applyByteCommand(ReaderState state, Container command) {
        if (command.getStatus() == 0x00 && command.getPayloadLength() == 1) {
            byte retryCount = command.get(0);
            if (state instanceof BaseState.PinEntranceState) {
                BaseState.PinEntranceState s = (BaseState.PinEntranceState) state;
                return new BaseState.PinEntranceState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        retryCount,
                        s.getDescriptors(),
                        s.getReaderId()
                );
            } else if (state instanceof BaseState.OnlinePinEntranceState) {
                BaseState.OnlinePinEntranceState s = (BaseState.OnlinePinEntranceState) state;
                return new BaseState.OnlinePinEntranceState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        retryCount,
                        s.getPinDetails()
                );
            } else if (state instanceof BaseState.PinEntranceCanceledByAppState) {
                BaseState.PinEntranceCanceledByAppState s = (BaseState.PinEntranceCanceledByAppState) state;
                return new BaseState.PinEntranceCanceledByAppState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        retryCount,
                        s.getDescriptors(),
                        s.getReaderId()
                );
            } else if (state instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
                BaseState.OnlinePinEntranceCanceledByAppState s = (BaseState.OnlinePinEntranceCanceledByAppState) state;
                return new BaseState.OnlinePinEntranceCanceledByAppState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        retryCount,
                        s.getPinDetails()
                );
            } else {
                // A valid retry count that arrives outside PIN entry throws
                // UnexpectedCommandError.
                throw new UnexpectedCommandError(state, command);
            }
        } else {
            // A failing status, or a payload that is empty or longer than one byte, disconnects
            // the reader.
            return BaseState.DisconnectingState.INSTANCE;
        }
    }

    /**
     * Handles a failed validation for the transaction being validated, matched by name. With
     * isValid set, the result is TransactionFailedDetachedFromReaderState, for which transition
     * posts TransportDisconnected. Without it, the payment is declined with the action's error.
     * Mismatched ids and other states are left as they are.
     */
    private ReaderState applySetValidationFailed(ReaderState state, Action.SetValidationFailedAction action) {
        if (state instanceof BaseState.TransactionValidatingState) {
            BaseState.TransactionValidatingState s = (BaseState.TransactionValidatingState) state;
            if (Intrinsics.areEqual(s.getTransaction().getName(), action.getId())) {
                if (s.isValid()) {
                    return new BaseState.TransactionFailedDetachedFromReaderState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            s.getPinDetails(),
                            action.getError()
                    );
                } else {
                    return new BaseState.DeclinedState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            s.getPinDetails(),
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


    /**
     * Handles reply 1190, the reader stopping PIN entry. The status is checked before the state,
     * so a failing reply disconnects even in states that would otherwise ignore it. A good reply
     * moves offline and online PIN entry to their canceled-by-reader counterparts, keeping the
     * retry count. Every other state, including the app-cancelled one, is kept.
     */
    private ReaderState applyStopCommand(ReaderState state, Container command) {
        if (command.getStatus() != 0x00) {
            return BaseState.DisconnectingState.INSTANCE;
        } else if (state instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState s = (BaseState.PinEntranceState) state;
            return new BaseState.PinEntranceCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getRetryCount(),
                    s.getDescriptors(),
                    s.getReaderId()
            );
        } else if (state instanceof BaseState.OnlinePinEntranceState){
            BaseState.OnlinePinEntranceState s = (BaseState.OnlinePinEntranceState) state;
            return new BaseState.OnlinePinEntranceCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getRetryCount(),
                    s.getPinDetails()
            );
        } else if (state instanceof BaseState.PinEntranceCanceledByAppState) {
            return state;
        } else {
            return state;
        }
    }

    /**
     * Moves a configured or ready reader to the waiting-for-amount screen. As with SetReady, the
     * text goes out as a 1281 frame and applyMessageShown finishes the switch on its reply. A
     * switch already in progress absorbs the action.
     */
    private ReaderState applySetWaitingForAmount(ReaderState state, Action.SetWaitingForAmount action) {
        if (state instanceof BaseState.ConfiguredState) {
            BaseState.ConfiguredState s = (BaseState.ConfiguredState) state;
            return new BaseState.SwitchingToWaitingForAmountState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    action.getName()
            );
        } else if (state instanceof BaseState.ReadyState){
            BaseState.ReadyState s = (BaseState.ReadyState) state;
            return new BaseState.SwitchingToWaitingForAmountState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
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

    /**
     * Handles reply 1178. A failing status disconnects. From transaction setup or external
     * application selection, PIN entry starts with retry count 0, and a finished authorizer batch
     * starts online PIN entry. In PinEntranceState the reply's result code decides whether the PIN
     * was wrong; any other state throws.
     */
    private ReaderState applyModeCommand(ReaderState state, Container command) {
        if (command.getStatus() != 0x00) {
            return BaseState.DisconnectingState.INSTANCE;
        } else if (state instanceof BaseState.TransactionInitializedState) {
            BaseState.TransactionInitializedState s = (BaseState.TransactionInitializedState) state;
            return new BaseState.PinEntranceState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    0,
                    s.getDescriptors(),
                    s.getReaderId()
            );
        } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
            BaseState.TransactionMessageFromReaderState s = (BaseState.TransactionMessageFromReaderState) state;
            return new BaseState.PinEntranceState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    0,
                    s.getDescriptors(),
                    s.getReaderId()
            );
        } else if (state instanceof BaseState.SelectingExtApplicationState) {
            BaseState.SelectingExtApplicationState s = (BaseState.SelectingExtApplicationState) state;
            return new BaseState.PinEntranceState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    0,
                    s.getDescriptors(),
                    s.getReaderId()
            );
        } else if (state instanceof BaseState.TransactionAuthBatchDoneState) {
            BaseState.TransactionAuthBatchDoneState s = (BaseState.TransactionAuthBatchDoneState) state;
            return new BaseState.OnlinePinEntranceState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    0,
                    s.getPinDetails()
            );
        } else if (state instanceof BaseState.PinEntranceState) {
            BaseState.PinEntranceState s = (BaseState.PinEntranceState) state;
            // Result code ordinals 2 and 3 mean a wrong PIN, the latter on the last try
            int result = CommandCodec.readResultCode(command).ordinal();
            switch (result) {
                case 2: {
                    return new BaseState.WrongPinEnteredState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            false,
                            s.getDescriptors(),
                            s.getReaderId()
                    );
                }
                case 3: {
                    return new BaseState.WrongPinEnteredState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            true,
                            s.getDescriptors(),
                            s.getReaderId()
                    );
                }
                // Any other result code starts PIN entry again with the retry count reset to 0.
                default: {
                    return new BaseState.PinEntranceState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            0,
                            s.getDescriptors(),
                            s.getReaderId()
                    );
                }
            }
        } else {
            throw new UnexpectedCommandError(state, command);
        }
    }

    /**
     * Shows the approval text for the ApprovedState whose config name matches the action's id.
     * transition shows DisplayApprovedMessageState with a 1281 frame, and markDone marks it shown
     * on SetApprovedMessageShownAction. Other states and ids are left alone.
     */
    private ReaderState applyShowApprovedMessage(ReaderState state, Action.ShowApprovedMessageAction action) {
        if (state instanceof BaseState.ApprovedState) {
            BaseState.ApprovedState s = (BaseState.ApprovedState) state;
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
     * Handles reply 1153. After a wrong PIN, a good reply restarts PIN entry with retry count 0. A
     * failing status disconnects, and every other state is kept.
     */
    private ReaderState applyResumeCommand(ReaderState state, Container command) {
        if (command.getStatus() != 0x00) {
            return BaseState.DisconnectingState.INSTANCE;
        } else if (state instanceof BaseState.WrongPinEnteredState) {
            BaseState.WrongPinEnteredState s = (BaseState.WrongPinEnteredState) state;
            return new BaseState.PinEntranceState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    0,
                    s.getDescriptors(),
                    s.getReaderId()
            );
        } else {
            return state;
        }
    }

    /**
     * Shows a gratuity error on the reader for the payment whose gratuity was provided, matched by
     * name. Unlike most display actions, a mismatched transaction is rejected rather than ignored.
     * transition sends the new state's text as a 1281 frame unless the prior state was already
     * showing a gratuity error.
     */
    private ReaderState applyShowGratuityErrorMessage(ReaderState state, Action.ShowGratuityErrorMessage action) {
        if (state instanceof BaseState.GratuityProvidedState) {
            BaseState.GratuityProvidedState s = (BaseState.GratuityProvidedState) state;
            if (Intrinsics.areEqual(s.getTransaction().getName(), action.getTransactionId())) {
                return new BaseState.ShowingGratuityErrorMessageState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        s.getAmountOption(),
                        s.getAttempt(),
                        s.getGratuityFlag(),
                        null,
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

    /**
     * Handles reply 1155, the reader's menu of payment applications. A valid status-0 reply in
     * TransactionInitializedState enters SelectPaymentAppState with the track records read from
     * the reply. A good reply in any other state throws, and a bad one disconnects.
     */
    private ReaderState applyPauseCommand(ReaderState state, Container command) {
        boolean b = command.isValid() && command.getStatus() == 0x00;
        if (b) {
            if (state instanceof BaseState.TransactionInitializedState) {
                BaseState.TransactionInitializedState s = (BaseState.TransactionInitializedState) state;
                return new BaseState.SelectPaymentAppState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        CommandCodec.readTrackRecords(command),
                        s.getDescriptors(),
                        s.getReaderId()
                );
            } else {
                throw new UnexpectedCommandError(state, command);
            }
        } else {
            return BaseState.DisconnectingState.INSTANCE;
        }
    }

    /**
     * Closes the cancel screen of a declined payment, matched by name. A forced decline first
     * shows the action's text through ShowingPaymentCanceledMessageState, whose 1281 reply becomes
     * PaymentCanceledMessageShownState in applyMessageShown. An unforced decline goes straight to
     * that shown state. Either way, applyRemoval completes it on CompleteTransactionAction.
     */
    private ReaderState applyShowPaymentCanceledMessage(ReaderState state, Action.ShowPaymentCanceledMessageAction action) {
        if (state instanceof BaseState.DeclinedState) {
            BaseState.DeclinedState s = (BaseState.DeclinedState) state;
            if (Intrinsics.areEqual(s.getTransaction().getName(), action.getId())) {
                if (s.isForced()) {
                    return new BaseState.ShowingPaymentCanceledMessageState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            s.getDeclineReason(),
                            action.getText()
                    );
                } else {
                    return new BaseState.PaymentCanceledMessageShownState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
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

    /**
     * Handles reply 1027, the answer to the payload-less stop frame that transition sends.
     * App-cancelled PIN entry resumes with its retry count, a canceling transaction becomes
     * TransactionCanceledState, and a cancelled mode configuration returns to mode selection. Mode
     * selection that is already showing keeps its state; any other state throws.
     */
    private ReaderState applyFinishCommand(ReaderState base, Container command) {
        if (base instanceof BaseState.PinEntranceCanceledByAppState) {
            BaseState.PinEntranceCanceledByAppState s =
                    (BaseState.PinEntranceCanceledByAppState) base;
            return new BaseState.PinEntranceState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getRetryCount(),
                    s.getDescriptors(),
                    s.getReaderId()
            );
        } else if (base instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
            BaseState.OnlinePinEntranceCanceledByAppState s =
                    (BaseState.OnlinePinEntranceCanceledByAppState) base;
            return new BaseState.OnlinePinEntranceState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getRetryCount(),
                    s.getPinDetails()
            );
        } else if (base instanceof BaseState.TransactionCancelingState) {
            BaseState.TransactionCancelingState s =
                    (BaseState.TransactionCancelingState) base;
            // On entering TransactionCanceledState, transition replays the reply that
            // reduceCommand stored while canceling, and that replay declines the payment.
            return new BaseState.TransactionCanceledState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getCancelReason(),
                    s.getCancelOrigin()
            );
        } else if (base instanceof BaseState.SelectingAccessibilityModeCanceledByAppState) {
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
            return base;
        } else {
            throw new UnexpectedCommandError(base, command);
        }
    }

    /**
     * Shows the remove-card message once the reader has confirmed the transaction. The state must
     * implement CardInsertedEvent, and its transaction name must match the confirmation;
     * transition then sends the removal frame built from the state. Anything else is left
     * unchanged.
     */
    private ReaderState applyShowRemoveCardMessage(ReaderState state, Action.ShowRemoveCardMessageAction action) {
        if (state instanceof CardInsertedEvent) {
            CardInsertedEvent s = (CardInsertedEvent) state;
            if (Intrinsics.areEqual(s.getTransaction().getName(), action.getMessage().getName())) {
                return new BaseState.ShowingRemoveCardMessageState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        s.getPinDetails(),
                        s.getSessionDetails(),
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
     * Handles reply 1029, which ends whichever stage the reader was in. Setup and offline PIN
     * states become TransactionCanceledByReaderState with the reply bytes and the payment method
     * read from them. Online PIN and a finished authorizer batch move to validation with the reply
     * as auth data. The cancel, accessibility and auth-required states follow their own branches,
     * and any state not listed throws.
     */
    private ReaderState reduceCommand(ReaderState before, Container command) {
        ReaderState state = before;

        // The setup stages read the payment method with Chip as the fallback; the PIN stages below
        // pass null instead.
        if (state instanceof TransactionInitializedState) {
            TransactionInitializedState s = (TransactionInitializedState)state;
            state = new TransactionCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getDescriptors(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getReaderId()
            );
        } else if (state instanceof TransactionMessageFromReaderState) {
            TransactionMessageFromReaderState s = (TransactionMessageFromReaderState)state;
            state = new TransactionCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getDescriptors(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getReaderId()
            );
        } else if (state instanceof SelectPaymentAppState) {
            SelectPaymentAppState s = (SelectPaymentAppState)state;
            state = new TransactionCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getDescriptors(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getReaderId()
            );
        } else if (state instanceof SelectingPaymentAppState) {
            SelectingPaymentAppState s = (SelectingPaymentAppState)state;
            state = new TransactionCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getDescriptors(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getReaderId()
            );
        } else if (state instanceof SelectingExtApplicationState) {
            SelectingExtApplicationState s = (SelectingExtApplicationState)state;
            state = new TransactionCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getDescriptors(),
                    CommandCodec.readPaymentMethod(command, PaymentMethod.Chip),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getReaderId()
            );
        } else if (state instanceof PinEntranceState) {
            PinEntranceState s = (PinEntranceState)state;
            state = new TransactionCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getDescriptors(),
                    CommandCodec.readPaymentMethod(command, null),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getReaderId()
            );
        } else if (state instanceof PinEntranceCanceledByReaderState) {
            PinEntranceCanceledByReaderState s = (PinEntranceCanceledByReaderState)state;
            state = new TransactionCanceledByReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getDescriptors(),
                    CommandCodec.readPaymentMethod(command, null),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    s.getReaderId()
            );
        } else if (state instanceof OnlinePinEntranceState) {
            OnlinePinEntranceState s = (OnlinePinEntranceState)state;
            state = new TransactionValidatingState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getPinDetails(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false
            );
        } else if (state instanceof OnlinePinEntranceCanceledByReaderState) {
            OnlinePinEntranceCanceledByReaderState s = (OnlinePinEntranceCanceledByReaderState)state;
            state = new TransactionValidatingState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction().getDetails(),
                    s.getPinDetails(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false
            );
        } else if (state instanceof TransactionAuthBatchDoneState) {
            TransactionAuthBatchDoneState s = (TransactionAuthBatchDoneState)state;
            state = new TransactionValidatingState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getPinDetails(),
                    kotlin.collections.CollectionsKt.listOf(command.getBytes()),
                    false
            );
        } else if (state instanceof TransactionCancelingState) {
            TransactionCancelingState s = (TransactionCancelingState) state;
            // A cancel in progress only stores the reply. transition replays it once the 1027
            // answer has moved the state to TransactionCanceledState.
            state = new TransactionCancelingState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getCancelReason(),
                    s.isCancelRequested(),
                    command
            );
        } else if (state instanceof TransactionCanceledState) {
            TransactionCanceledState s = (TransactionCanceledState)state;
            // The replayed reply lands here and declines the payment with the cancel reason and
            // the cancelable flag.
            state = new DeclinedState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    null,
                    s.getCancelReason(),
                    s.isCancelable()
            );
        } else if (state instanceof TransactionStoppingToSelectAccessibilityModeState) {
            TransactionStoppingToSelectAccessibilityModeState s = (TransactionStoppingToSelectAccessibilityModeState)state;
            // The stop requested for accessibility mode selection is done, so the offered modes
            // and the preselected mode can be shown.
            state = new SelectingAccessibilityModeState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getModes(),
                    s.getSelectedMode()
            );
        } else if (state instanceof SelectingAccessibilityModeState || state instanceof TransactionValidatingState || state instanceof TransactionValidatedState) {
            // the state stays unchanged
        } else if (state instanceof TransactionAuthRequiredState) {
            TransactionAuthRequiredState s = (TransactionAuthRequiredState)state;
            // While authorization is pending, a status-0 reply is not expected and throws. A
            // failing one records the command in TransactionAuthCanceledState, which applyPinEntry
            // later turns into validation.
            if (command.getStatus() != 0) {
                state = new TransactionAuthCanceledState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction().getDetails(),
                        s.getPinDetails(),
                        command
                );
            } else {
                throw new UnexpectedCommandError(before, command);
            }
        } else {
            throw new UnexpectedCommandError(before, command);
        }

        return state;
    }

    /**
     * Shows the thank-you text for the matching transaction once the card is out. Every other
     * state and id passes through without rejection. transition sends the text as a 1281 frame,
     * and applyMessageShown turns the reply into ThankYouMessageShownState.
     */
    private ReaderState reduceSelection(ReaderState before, Action.ShowThankYouMessageAction action) {
        ReaderState state = before;

        if (state instanceof CardIsRemovedState) {
            CardIsRemovedState s = (CardIsRemovedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                state = new ShowingThankYouMessageState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        s.getPinDetails(),
                        s.getSessionDetails(),
                        action.getText()
                );
            }
        }

        return state;
    }

    /**
     * Handles event 33185. A status-0 event in TransactionInitializedState shows the
     * use-another-card prompt by entering TransactionMessageFromReaderState; anything else is
     * ignored.
     */
    private ReaderState applyCardUse(ReaderState before, Container command) {
        ReaderState state = before;
        if (command.getStatus() == 0) {
            if (state instanceof TransactionInitializedState) {
                TransactionInitializedState s = (TransactionInitializedState)state;
                state = new TransactionMessageFromReaderState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                SystemUiController.PromptStep.UseAnotherCard,
                    s.getDescriptors(),
                    s.getReaderId()
                );
            }
        }
        return state;
    }

    /**
     * Starts a payment from an idle or update-related state, each becoming TransactionStartedState
     * with the request. An update with a packet in flight keeps batching and stores the request,
     * so applyUpdate starts the payment once the packet is answered. Other states are rejected.
     */
    private ReaderState applyResult(ReaderState before, Action.StartTransaction action) {
        ReaderState state = before;

        if (state instanceof ReadyState) {
            ReadyState s = (ReadyState)state;
            state = new TransactionStartedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getRequest());
        } else if (state instanceof WaitingForAmountState) {
            WaitingForAmountState s = (WaitingForAmountState)state;
            state = new TransactionStartedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getRequest());
        } else if (state instanceof UpdateStartedState) {
            UpdateStartedState s = (UpdateStartedState)state;
            state = new TransactionStartedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getRequest());
        } else if (state instanceof UpdateFailedState) {
            UpdateFailedState s = (UpdateFailedState)state;
            state = new TransactionStartedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getRequest());
        } else if (state instanceof UpdateBatchState) {
            UpdateBatchState s = (UpdateBatchState)state;
            state = new TransactionStartedState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getRequest());
        } else if (state instanceof UpdateBatchingState) {
            UpdateBatchingState s = (UpdateBatchingState)state;
            // The packet in flight is not abandoned; the request waits in the batching state until
            // the reply arrives.
            state = new UpdateBatchingState(s.getReader(), s.getCardReader(), s.getReaderConfig(), s.getSelection(), action.getRequest());
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * Handles event 33186. During setup, a status-0 event shows the insert-card prompt, both from
     * TransactionInitializedState and in place of an earlier reader message.
     */
    private ReaderState applyCardInsert(ReaderState before, Container command) {
        ReaderState state = before;

        if (command.getStatus() == 0) {
            if (state instanceof TransactionInitializedState) {
                TransactionInitializedState s = (TransactionInitializedState)state;
                state = new TransactionMessageFromReaderState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        SystemUiController.PromptStep.InsertCard,
                        s.getDescriptors(),
                        s.getReaderId()
                );
            } else if (state instanceof TransactionMessageFromReaderState) {
                TransactionMessageFromReaderState s = (TransactionMessageFromReaderState) state;
                state = new TransactionMessageFromReaderState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        SystemUiController.PromptStep.InsertCard,
                        s.getDescriptors(),
                        s.getReaderId()
                );
            }
        }

        return state;
    }

    /**
     * Returns a completed payment to housekeeping. FetchingBatteryStatsState makes transition send
     * the identify frame, applyDeviceInfo turns its reply into FetchingCardPresenceStatsState, and
     * the card status reply that follows makes the reader ConfiguredState again. Any other state
     * is rejected.
     */
    private ReaderState applyFinish(ReaderState before, Action.StopTransactionAction action) {
        ReaderState state = before;

        if (state instanceof TransactionCompletedState) {
            TransactionCompletedState s = (TransactionCompletedState)state;
            state = new FetchingBatteryStatsState(s.getReader(), s.getReaderConfig(), s.getCardReader());
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * Handles a reply while an update packet is in flight; stats is the packet that was sent and
     * before is the reply. When their types match, the reply bytes are appended to the
     * InProgressStatus chunks. The update then hands over to a payment stored by applyResult, or
     * returns to UpdateBatchState for the next packet. A mismatched or missing request keeps
     * waiting, and any other update status throws.
     */
    private ReaderState applyUpdate(UpdateBatchingState state, Container stats, Container before) {
        ReaderState next = state;

        if (stats != null && stats.getType() == before.getType()) {
            CardReader reader = state.getCardReader();
            ReaderUpdateStatus status = reader.getUpdateStatus();

            if (status instanceof UpdateStatus.InProgressStatus) {
                UpdateStatus.InProgressStatus s = (UpdateStatus.InProgressStatus) status;

                List<byte[]> list = kotlin.collections.CollectionsKt.plus(s.getChunks(), before.getBytes());
                status = new UpdateStatus.InProgressStatus(list, s.getPackets(), s.getSession());
                reader = ConnectionSnapshotKt.update$default(reader, null, status, null, 5, null);

                if (state.getTransactionDetails() != null) {
                    next = new TransactionStartedState(
                            state.getReader(),
                            reader,
                            state.getReaderConfig(),
                            state.getTransactionDetails()
                    );
                } else {
                    next = new UpdateBatchState(
                            state.getReader(),
                            reader,
                            state.getReaderConfig()
                    );
                }
            } else {
                throw new AssertionError("Not expected update state [" + status + "] for current state [" + state + "]");
            }
        }

        return next;
    }

    /**
     * Approves a validated payment, or one whose signature was collected, matched by transaction
     * id. ApprovedState keeps isValid, which applyRemoval reads to decide between normal and
     * detached completion. A mismatch keeps the state; other states are rejected.
     */
    private ReaderState applyCardAction(ReaderState before, Action.TransactionApproved action) {
        ReaderState state = before;

        if (state instanceof TransactionValidatedState) {
            TransactionValidatedState s = (TransactionValidatedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                state = new ApprovedState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        s.getPinDetails(),
                        action.getApproval(),
                        s.isValid()
                );
            }
        } else if (state instanceof SignatureCollectedState) {
            SignatureCollectedState s = (SignatureCollectedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getTransactionId())) {
                state = new ApprovedState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        s.getPinDetails(),
                        action.getApproval(),
                        s.isValid()
                );
            }
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * Queues an action on the scheduler instead of reducing it at once. The follow-up actions that
     * transition produces then go through applyAction as their own updates, outside the call that
     * queued them.
     */
    private void postAction(final Action action) {
        clock.postImmediately(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                invokeWithoutWith();
                return Unit.INSTANCE;
            }

            public final void invokeWithoutWith() {
                applyAction(ActionReducer.this, action);
            }
        });
    }

    /**
     * Starts the authorizer's command batch, comparing the transaction id with getPayments. From
     * TransactionAuthCanceledState the payment goes straight to validation, with the stored
     * command as auth data. From TransactionAuthRequiredState it enters TransactionAuthBatchState
     * with empty auth-byte and signature lists. A mismatch or any other state returns the state
     * unchanged.
     */
    private ReaderState applyPinEntry(ReaderState before, Action.TransactionAuthorizerBatchAction action) {
        ReaderState state = before;

        if (state instanceof TransactionAuthCanceledState) {
            TransactionAuthCanceledState s = (TransactionAuthCanceledState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getPayments())) {
                return new TransactionValidatingState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        action.getTransaction(),
                        kotlin.collections.CollectionsKt.listOf(s.getCommand().getBytes()),
                        false
                );
            }
        }

        if (state instanceof TransactionAuthRequiredState) {
            TransactionAuthRequiredState s = (TransactionAuthRequiredState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getPayments())) {
                state = new TransactionAuthBatchState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    action.getTransaction(),
                    action.getCommands(),
                    kotlin.collections.CollectionsKt.emptyList(),
                    kotlin.collections.CollectionsKt.emptyList()
                );
            }
        }

        return state;
    }

    /**
     * Abandons accessibility mode selection for the matching transaction and returns to
     * TransactionStartedState with the transaction as it was. Other states and ids are untouched.
     */
    private ReaderState applyCancel(ReaderState before, Action.CancelAccessibilityModeConfigurationAction action) {
        ReaderState state = before;

        if (state instanceof SelectingAccessibilityModeState) {
            SelectingAccessibilityModeState s = (SelectingAccessibilityModeState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                state = new TransactionStartedState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction()
                );
            }
        }

        return state;
    }

    /**
     * Ends the authorizer batch. Batch and standby states become TransactionAuthBatchDoneState,
     * and transition then replays every reply collected in the prior state's signatures as a
     * Response without a request. Online PIN entry and a batch that is already finished keep their
     * state; other states are rejected.
     */
    private ReaderState applyConfirm(ReaderState before, Action.TransactionAuthorizerBatchDoneAction action) {
        ReaderState state = before;

        if (state instanceof TransactionAuthBatchState) {
            TransactionAuthBatchState s = (TransactionAuthBatchState)state;
            state = new TransactionAuthBatchDoneState(
                s.getReader(),
                s.getCardReader(),
                s.getReaderConfig(),
                s.getTransaction(),
                s.getPinDetails()
            );
        } else if (state instanceof TransactionAuthBatchStandbyState) {
            TransactionAuthBatchStandbyState s = (TransactionAuthBatchStandbyState)state;
            state = new TransactionAuthBatchDoneState(
                    s.getReader(),
                    s.getCardReader(),
                    s.getReaderConfig(),
                    s.getTransaction(),
                    s.getPinDetails()
            );
        } else if (state instanceof OnlinePinEntranceState) {
            // stays as it is
        } else if (state instanceof TransactionAuthBatchDoneState) {
            // stays as it is
        } else {
            state = rejectAction(state, action);
        }

        return state;
    }

    /**
     * Declines the payment after its gratuity prompt was cancelled, once the cancel was requested
     * for the same transaction. Unlike most handlers, a mismatched id is rejected as well.
     */
    private ReaderState applyRetry(ReaderState before, Action.CancelGratuity action) {
        ReaderState state = before;

        if (state instanceof CancelGratuityRequestedState) {
            CancelGratuityRequestedState s = (CancelGratuityRequestedState)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                s.getTransaction().getAmount();
                return new DeclinedState(
                        s.getReader(),
                        s.getCardReader(),
                        s.getReaderConfig(),
                        s.getTransaction(),
                        null,
                        action.getFailure(),
                        false,
                        64,
                        null
                );
            }
        }

        return rejectAction(state, action);
    }

    /**
     * Handles an authorizer failure for a ReaderCommandSource state of the same transaction. When
     * authorization was pending with its auth-required flag set, or had already been cancelled,
     * the payment is declined at once. Otherwise the reader is stopped through
     * TransactionCancelingState with cancel requested, and transition sends the 1027 stop frame.
     * Mismatched ids and other states are kept.
     */
    private ReaderState applyReplace(ReaderState before, Action.TransactionAuthorizerFailedAction action) {
        ReaderState state = before;

        if (state instanceof ReaderCommandSource) {
            ReaderCommandSource s = (ReaderCommandSource)state;
            if (Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) {
                if ((state instanceof TransactionAuthRequiredState && ((TransactionAuthRequiredState)state).isAuthRequired()) ||
                        state instanceof TransactionAuthCanceledState) {
                    state = new DeclinedState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            s.getPinDetails(),
                            action.getError(),
                            false,
                            64,
                            null
                    );
                } else {
                    state = new TransactionCancelingState(
                            s.getReader(),
                            s.getCardReader(),
                            s.getReaderConfig(),
                            s.getTransaction(),
                            action.getError(),
                            true,
                            null
                    );
                }
            }
        }

        return state;
    }

    /**
     * Cancels a payment at the app's request; the state must be a PaymentState with a matching id.
     * Stages with no reader exchange are declined at once. Stages waiting on a reply record the
     * failure and act when the reply comes. For example, TransactionInitializingAltState lets
     * startProcessing turn the 1025 reply into TransactionCancelingState. Stages where the reader
     * runs the transaction enter a canceling or canceled-by-app state, and transition sends the
     * 1027 stop frame for them. Any other state is kept, without rejection.
     */
    private final ReaderState applyCompletion(
            ReaderState state, Action.CancelTransaction action) {
        if (!(state instanceof PaymentState)) return state;
        PaymentState base = (PaymentState) state;
        if (!(kotlin.jvm.internal.Intrinsics.areEqual(base.getTransaction().getId(), action.getId()))) return state;
        if (state instanceof TransactionStartedState) {
            state = new DeclinedState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    null, action.getFailure(), true);
        } else if (state instanceof ShowingWaitingForInstallmentMessageState) {
            ShowingWaitingForInstallmentMessageState s =
                    (ShowingWaitingForInstallmentMessageState) state;
            state = new ShowingWaitingForInstallmentMessageState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getInstallments(), s.getDisplayMessage(), action.getFailure());
        } else if (state instanceof WaitingForInstallmentState) {
            state = new DeclinedState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(), null,
                    action.getFailure(), false, 64, null);
        } else if (state instanceof WaitingForGratuityState) {
            WaitingForGratuityState s = (WaitingForGratuityState) state;
            // A gratuity prompt that is still pending is cancelled through
            // CancelGratuityRequestedState, which a later CancelGratuity declines.
            state = new CancelGratuityRequestedState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getCurrency(), s.getPercentage(), s.isEnabled(), action.getFailure());
        } else if (state instanceof ShowingGratuityErrorMessageState) {
            ShowingGratuityErrorMessageState s =
                    (ShowingGratuityErrorMessageState) state;
            state = new ShowingGratuityErrorMessageState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getCurrency(), s.getPercentage(), s.isEnabled(), s.getGratuityError(),
                    s.getDisplayMessage(), action.getFailure());
        } else if (state instanceof GratuityErrorMessageShownState) {
            state = new DeclinedState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(), null,
                    action.getFailure(), true);
        } else if (state instanceof SelectingAccessibilityModeState) {
            state = new DeclinedState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(), null,
                    action.getFailure(), true);
        } else if (state instanceof FetchDescriptorsBatchState) {
            // A descriptor fetch in flight finishes first; when the hashes arrive, applyStop
            // declines with the stored failure.
            state = new FetchDescriptorsBatchRequestState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    action.getFailure());
        } else if (state instanceof HasDescriptorsState) {
            state = new DeclinedState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(), null,
                    action.getFailure(), true);
        } else if (state instanceof TransactionInitializingState) {
            TransactionInitializingState s = (TransactionInitializingState) state;
            // The failure is kept in the initializing state; applyCardStatus carries the state
            // forward to TransactionInitializingAltState.
            state = new TransactionInitializingState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getDescriptors(), s.getCandidates(), s.getSelection(), action.getFailure());
        } else if (state instanceof TransactionInitializingAltState) {
            TransactionInitializingAltState s = (TransactionInitializingAltState) state;
            state = new TransactionInitializingAltState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getDescriptors(), s.getCandidates(), s.getSelection(), action.getFailure());
        } else if (state instanceof TransactionInitializedState) {
            state = new TransactionCancelingState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof TransactionMessageFromReaderState) {
            state = new TransactionCancelingState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof SelectPaymentAppState) {
            state = new TransactionCancelingState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof SelectingPaymentAppState) {
            state = new TransactionCancelingState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof SelectingExtApplicationState) {
            state = new TransactionCancelingState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    action.getFailure(), false, null, 64, null);
        } else if (state instanceof PinEntranceState) {
            PinEntranceState s = (PinEntranceState) state;
            state = new PinEntranceCanceledByAppState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getRetryCount(), s.getPinPrompt(), s.getKeypad());
        } else if (state instanceof OnlinePinEntranceState) {
            OnlinePinEntranceState s = (OnlinePinEntranceState) state;
            state = new OnlinePinEntranceCanceledByAppState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getRetryCount(), s.getAmount());
        } else if (state instanceof SignatureCollectingState) {
            SignatureCollectingState s = (SignatureCollectingState) state;
            state = new SignatureCanceledState(
                    base.getReader(), base.getCardReader(), base.getReaderConfig(), base.getTransaction(),
                    s.getAmount(), s.getRequestId(), s.getSessionDetails());
        }
        return state;
    }

    /**
     * Runs one authorizer command. From batch or standby, the state waits in
     * TransactionAuthBatchWaitingState with the command builder; transition builds and sends the
     * frame, and updateInProgressState handles the reply. Other states are rejected.
     */
    private final ReaderState applyRetry(
            ReaderState state, Action.TransactionAuthorizerRunCommandAction action) {
        return (state instanceof TransactionAuthBatchState)
                ? new TransactionAuthBatchWaitingState(
                ((TransactionAuthBatchState) state).getReader(),
                ((TransactionAuthBatchState) state).getCardReader(),
                ((TransactionAuthBatchState) state).getReaderConfig(),
                ((TransactionAuthBatchState) state).getTransaction(),
                ((TransactionAuthBatchState) state).getAmount(),
                ((TransactionAuthBatchState) state).getCommands(),
                ((TransactionAuthBatchState) state).getResponses(),
                ((TransactionAuthBatchState) state).getSignatures(),
                action.getCommand())
                : (state instanceof TransactionAuthBatchStandbyState)
                ? new TransactionAuthBatchWaitingState(
                ((TransactionAuthBatchStandbyState) state).getReader(),
                ((TransactionAuthBatchStandbyState) state).getCardReader(),
                ((TransactionAuthBatchStandbyState) state).getReaderConfig(),
                ((TransactionAuthBatchStandbyState) state).getTransaction(),
                ((TransactionAuthBatchStandbyState) state).getAmount(),
                ((TransactionAuthBatchStandbyState) state).getCommands(),
                ((TransactionAuthBatchStandbyState) state).getResponses(),
                ((TransactionAuthBatchStandbyState) state).getSignatures(),
                action.getCommand())
                : rejectAction(state, action);
    }

    /**
     * A command the channel could not send disconnects the reader unless the state is a connected
     * or update state, which keep their state.
     */
    private final ReaderState applyCommandNotSent(
            ReaderState state, Action.CommandNotSent action) {
        return (!((state instanceof ReaderState.Connected)
                || (state instanceof UpdateState))) ? DisconnectingState.INSTANCE
                : state;
    }

    /**
     * Asks for a signature after validation. SignatureCollectingState keeps the request, the
     * validation, the message and the signature options, and transition shows its signature hint
     * with a 1281 frame. The transaction id is not compared here; other states are rejected.
     */
    private final ReaderState applyDelivery(
            ReaderState state, Action.TransactionRequireSignatureAction action) {
        return (state instanceof TransactionValidatedState)
                ? new SignatureCollectingState(
                ((TransactionValidatedState) state).getReader(),
                ((TransactionValidatedState) state).getCardReader(),
                ((TransactionValidatedState) state).getReaderConfig(),
                ((TransactionValidatedState) state).getTransaction(),
                ((TransactionValidatedState) state).getAmount(),
                action.getRequest(), action.getValidation(), action.getMessage(), action.getSignatureOptions())
                : rejectAction(state, action);
    }

    /**
     * A command timeout is treated exactly like a command that was not sent.
     */
    private final ReaderState applyDismiss(ReaderState state, Action.CommandTimeout action) {
        return (!((state instanceof ReaderState.Connected)
                || (state instanceof UpdateState))) ? DisconnectingState.INSTANCE
                : state;
    }

    /**
     * Stores the collected signature for the matching transaction. The flag starts false; only
     * applyResume sets it, after the transport drops. Other states and ids are kept unchanged.
     */
    private final ReaderState applyAcknowledge(
            ReaderState state, Action.TransactionSignatureCollectedAction action) {
        return (state instanceof SignatureCollectingState
                && (kotlin.jvm.internal.Intrinsics.areEqual(((SignatureCollectingState) state).getTransaction().getId(), action.getId())))
                ? new SignatureCollectedState(
                ((SignatureCollectingState) state).getReader(),
                ((SignatureCollectingState) state).getCardReader(),
                ((SignatureCollectingState) state).getReaderConfig(),
                ((SignatureCollectingState) state).getTransaction(),
                ((SignatureCollectingState) state).getAmount(),
                ((SignatureCollectingState) state).getRequestId(),
                ((SignatureCollectingState) state).getSessionDetails(),
                action.getSignature(), false)
                : state;
    }

    /**
     * Completes a payment once its last message has been shown. Thank-you and payment-cancelled
     * screens become TransactionCompletedState, which StopTransactionAction returns to
     * housekeeping. An approved payment with isValid set completes detached from the reader;
     * without it the action throws directly, even outside an active state. Mismatched ids and
     * other states are returned unchanged.
     */
    private final ReaderState applyRemoval(
            ReaderState state, Action.CompleteTransactionAction action) {
        ReaderState target = state;
        if (state instanceof ThankYouMessageShownState) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((ThankYouMessageShownState) state).getTransaction().getId(), action.getId()))
                return new TransactionCompletedState(
                        ((ThankYouMessageShownState) state).getReader(),
                        ((ThankYouMessageShownState) state).getCardReader(),
                        ((ThankYouMessageShownState) state).getReaderConfig(),
                        ((ThankYouMessageShownState) state).getTransaction());
        } else if (state instanceof PaymentCanceledMessageShownState) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((PaymentCanceledMessageShownState) state).getTransaction().getId(),
                    action.getId()))
                return new TransactionCompletedState(
                        ((PaymentCanceledMessageShownState) state).getReader(),
                        ((PaymentCanceledMessageShownState) state).getCardReader(),
                        ((PaymentCanceledMessageShownState) state).getReaderConfig(),
                        ((PaymentCanceledMessageShownState) state).getTransaction());
        } else if (state instanceof ApprovedState) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(((ApprovedState) state).getTransaction().getId(), action.getId())) {
                if (((ApprovedState) state).isValid()) {
                    return new TransactionCompletedDetachedFromReaderState(
                            ((ApprovedState) state).getReader(),
                            ((ApprovedState) state).getCardReader(),
                            ((ApprovedState) state).getReaderConfig(),
                            ((ApprovedState) state).getTransaction(),
                            ((ApprovedState) state).getAmount(),
                            ((ApprovedState) state).getValidation());
                }
                throw new UnsupportedActionError(state, action);
            }
        } else if ((!((state instanceof DisconnectingState)
                || (state instanceof DisconnectedState)))) {
            target = state; // a later ping of an ended transaction (the thank-you's and the card status timeout's both come), as V1
        }
        return target;
    }

    /**
     * Declines a payment whose signature failed, for a ReaderEvents state of the same transaction,
     * carrying the state's command into the declined state. Other states pass through.
     */
    private final ReaderState applyReset(
            ReaderState state, Action.TransactionSignatureFailedAction action) {
        return (state instanceof ReaderEvents)
                && (kotlin.jvm.internal.Intrinsics.areEqual(
                (((ReaderEvents) state).getTransaction().getId()), action.getId()))
                ? new DeclinedState(((ReaderEvents) state).getReader(),
                ((ReaderEvents) state).getCardReader(), ((ReaderEvents) state).getReaderConfig(),
                ((ReaderEvents) state).getTransaction(), ((ReaderEvents) state).getCommand(),
                action.getError(), false, 64, null)
                : state;
    }

    /**
     * Starts a configuration batch from a started or result state, with the action's commands and
     * an empty reply list. checkCommandCondition forwards batch commands only while this state
     * holds, and updateAmountIfChanged appends each matching reply.
     */
    private final ReaderState applyStart(
            ReaderState state, Action.ConfigurationBatch action) {
        return (state instanceof ConfigurationStartedState)
                ? new ConfigurationBatchState(
                ((ConfigurationStartedState) state).getReader(),
                ((ConfigurationStartedState) state).getConfiguration(),
                action.getItems(), kotlin.collections.CollectionsKt.emptyList(), action.getName())
                : (state instanceof ConfigurationResultState)
                ? new ConfigurationBatchState(
                ((ConfigurationResultState) state).getReader(),
                ((ConfigurationResultState) state).getConfiguration(),
                action.getItems(), kotlin.collections.CollectionsKt.emptyList(), action.getName())
                : state;
    }

    /**
     * Applies only to a validating state whose transaction id matches the action's transaction. A
     * valid validation ends in TransactionValidationFailedState. Otherwise
     * the flow restarts at HasFinalAmountState with the transaction taken from the action, so the
     * amount and auth data held here are not carried over.
     */
    private final ReaderState applyMerge(
            ReaderState state, Action.TransactionValidationRestartAction action) {
        if ((state instanceof TransactionValidatingState)
                && (kotlin.jvm.internal.Intrinsics.areEqual(((TransactionValidatingState) state).getTransaction().getId(),
                action.getTransaction().getId()))) {
            if (((TransactionValidatingState) state).isValid()) {
                return new TransactionValidationFailedState(
                        ((TransactionValidatingState) state).getReader(),
                        ((TransactionValidatingState) state).getCardReader(),
                        ((TransactionValidatingState) state).getReaderConfig(),
                        ((TransactionValidatingState) state).getTransaction());
            }
            // The flow restarts at HasFinalAmountState, from which a DescriptorFetcherBatch
            // fetches descriptors again through applyPrefetch.
            state = new HasFinalAmountState(
                    ((TransactionValidatingState) state).getReader(),
                    ((TransactionValidatingState) state).getCardReader(),
                    ((TransactionValidatingState) state).getReaderConfig(),
                    action.getTransaction());
        }
        return state;
    }

    /**
     * Closes the batch with its results. FinishConfigurationCommand later moves the result on, or
     * a further ConfigurationBatch starts another batch from it.
     */
    private final ReaderState applyPause(
            ReaderState state, Action.ConfigurationBatchResult action) {
        return (state instanceof ConfigurationBatchState)
                ? new ConfigurationResultState(
                ((ConfigurationBatchState) state).getReader(),
                ((ConfigurationBatchState) state).getConfiguration(),
                action.getResults(), action.getName())
                : rejectAction(state, action);
    }

    /**
     * Handles loss of the transport. An update in progress becomes UpdateApplyingState, from which
     * UpdateReconnectAction reconnects, and an attached transport starts connecting. A payment
     * past validation keeps its place with the detached flag set, and an approved one completes
     * detached. Every other state, including the detached completions themselves, ends in
     * DisconnectedState.
     */
    private final ReaderState applyResume(
            ReaderState state, Action.TransportDisconnected action) {
        // An update state is read through its UpdateState getters.
        return (state instanceof UpdateState)
                ? new UpdateApplyingState(
                ((UpdateState) state).getReader(),
                ((UpdateState) state).getCardReader(),
                ((UpdateState) state).getReaderConfig())
                : (state instanceof AttachedToTransportState)
                ? ConnectingState.INSTANCE
                : (state instanceof TransactionValidatingState)
                ? new TransactionValidatingState(
                ((TransactionValidatingState) state).getReader(),
                ((TransactionValidatingState) state).getCardReader(),
                ((TransactionValidatingState) state).getReaderConfig(),
                ((TransactionValidatingState) state).getTransaction(),
                ((TransactionValidatingState) state).getAmount(),
                ((TransactionValidatingState) state).getAuthData(),
                true)
                : (state instanceof TransactionValidatedState)
                ? new TransactionValidatedState(
                ((TransactionValidatedState) state).getReader(),
                ((TransactionValidatedState) state).getCardReader(),
                ((TransactionValidatedState) state).getReaderConfig(),
                ((TransactionValidatedState) state).getTransaction(),
                ((TransactionValidatedState) state).getAmount(),
                ((TransactionValidatedState) state).getValidation(),
                true)
                : (state instanceof SignatureCollectedState)
                ? new SignatureCollectedState(
                ((SignatureCollectedState) state).getReader(),
                ((SignatureCollectedState) state).getCardReader(),
                ((SignatureCollectedState) state).getReaderConfig(),
                ((SignatureCollectedState) state).getTransaction(),
                ((SignatureCollectedState) state).getAmount(),
                ((SignatureCollectedState) state).getRequestId(),
                ((SignatureCollectedState) state).getRequest(),
                ((SignatureCollectedState) state).getSignature(), true)
                : (state instanceof ApprovedState)
                ? new TransactionCompletedDetachedFromReaderState(
                ((ApprovedState) state).getReader(),
                ((ApprovedState) state).getCardReader(),
                ((ApprovedState) state).getReaderConfig(),
                ((ApprovedState) state).getTransaction(),
                ((ApprovedState) state).getAmount(),
                ((ApprovedState) state).getValidation())
                : DisconnectedState.INSTANCE;
    }

    /**
     * Stores the finished reader config and moves on to fetching update descriptors, from either
     * the finished or the started configuration state. Other states keep their state.
     */
    private final ReaderState applySelection(
            ReaderState state, Action.ConfigurationDone action) {
        return (state instanceof ConfigurationCommunicationFinishedState)
                ? new FetchUpdateDescriptorsState(
                ((ConfigurationCommunicationFinishedState) state).getReader(),
                action.getResult())
                : (state instanceof ConfigurationStartedState)
                ? new FetchUpdateDescriptorsState(
                ((ConfigurationStartedState) state).getReader(),
                action.getResult())
                : state;
    }

    /**
     * A ready transport takes a disconnected reader to UnknownState; other states ignore it.
     */
    private final ReaderState applyIdle(
            ReaderState state, Action.TransportReady action) {
        // Once the link is up, a connecting pinpad, or one reconnecting after its update, is
        // identified (applyDeviceInfo takes the reply).
        if (state instanceof ConnectingState || state instanceof UpdateReconnectingState) {
            // transition sends the ReconnectCommand frame for IdentifyingState, and
            // applyDeviceInfo reads the serial number and firmware version from its reply.
            return new BaseState.IdentifyingState();
        }
        return (state instanceof ReaderState.Disconnected) ? UnknownState.INSTANCE
                : state;
    }

    /**
     * Any configuration stage fails into ConfigurationFailingState. transition shows its text with
     * a 1281 frame, the reply gives ConfigurationFailedState, and SetNotConfiguredState then
     * returns to NotConfiguredState. Other states ignore the failure.
     */
    private final ReaderState applyBlock(
            ReaderState state, Action.ConfigurationFailed action) {
        return (state instanceof ConfigurationStartedState)
                ? new ConfigurationFailingState(
                ((ConfigurationStartedState) state).getReader(),
                action.getError(), action.getName())
                : (state instanceof ConfigurationBatchState)
                ? new ConfigurationFailingState(
                ((ConfigurationBatchState) state).getReader(),
                action.getError(), action.getName())
                : (state instanceof ConfigurationCommunicationFinishedState)
                ? new ConfigurationFailingState(
                ((ConfigurationCommunicationFinishedState) state).getReader(),
                action.getError(), action.getName())
                : (state instanceof ConfigurationResultState)
                ? new ConfigurationFailingState(
                ((ConfigurationResultState) state).getReader(),
                action.getError(), action.getName())
                : state;
    }

    /**
     * Begins the update descriptor batch with an empty reply list. checkCommandCondition forwards
     * descriptor commands only in this state, and updateEntryAmount collects the matching replies.
     * Other states are rejected.
     */
    private final ReaderState applyLoad(
            ReaderState state, Action.UpdateDescriptorsBatch action) {
        return (state instanceof FetchUpdateDescriptorsState)
                ? new FetchUpdateDescriptorsBatchState(
                ((FetchUpdateDescriptorsState) state).getReader(),
                ((FetchUpdateDescriptorsState) state).getReaderConfig(),
                action.getDescriptors(), kotlin.collections.CollectionsKt.emptyList(), action.getName())
                : rejectAction(state, action);
    }

    /**
     * Begins configuring a reader in NotConfiguredState. transition sends the ExtraProtocol frame
     * for EnableBarcodeScannerState, and updateApprovedState takes its reply into
     * ConfigurationStartingState. That state's 1281 display reply then becomes
     * ConfigurationStartedState. Other states are kept.
     */
    private final ReaderState applyUpdate(
            ReaderState state, Action.ConfigurationStart action) {
        return (state instanceof NotConfiguredState)
                ? new EnableBarcodeScannerState(
                ((NotConfiguredState) state).getReader(),
                action.getName(), action.getSettings())
                : state;
    }

    /**
     * Finishes descriptor fetching with a new reader snapshot built from the update status.
     * FetchingBatteryStatsState then restarts the identify and card status round that ends in
     * ConfiguredState. Any other state is rejected.
     */
    private final ReaderState applyRefresh(
            ReaderState state, Action.UpdateDescriptorsDone action) {
        // Mask 3: the first two optional parameters keep their defaults.
        return (state instanceof FetchUpdateDescriptorsState)
                ? new FetchingBatteryStatsState(
                ((FetchUpdateDescriptorsState) state).getReader(),
                ((FetchUpdateDescriptorsState) state).getReaderConfig(),
                ConnectionSnapshotKt.createSnapshot(
                        CardReader.INSTANCE, null, null,
                        action.getDescriptors(), 3, null))
                : (state instanceof FetchUpdateDescriptorsBatchState)
                ? new FetchingBatteryStatsState(
                ((FetchUpdateDescriptorsBatchState) state).getReader(),
                ((FetchUpdateDescriptorsBatchState) state).getReaderConfig(),
                ConnectionSnapshotKt.createSnapshot(
                        CardReader.INSTANCE, null, null,
                        action.getDescriptors(), 3, null))
                : rejectAction(state, action);
    }

    /**
     * Applies the chosen accessibility mode and its settings to the transaction and restarts it as
     * TransactionStartedState. Another state or transaction is left as it is.
     */
    private final ReaderState applyRedirect(
            ReaderState state, Action.ConfigureAccessibilityMode action) {
        if (!(state instanceof SelectingAccessibilityModeState)) return state;
        if (!(kotlin.jvm.internal.Intrinsics.areEqual(((SelectingAccessibilityModeState) state).getTransaction().getId(),
                action.getId()))) return state;
        return new TransactionStartedState(
                ((SelectingAccessibilityModeState) state).getReader(),
                ((SelectingAccessibilityModeState) state).getCardReader(),
                ((SelectingAccessibilityModeState) state).getReaderConfig(),
                ((SelectingAccessibilityModeState) state).getTransaction()
                        .withMode(action.getMode(), action.getSettings()));
    }

    /**
     * A started transaction stops the reader so that an accessibility mode can be chosen, with the
     * action's mode preselected and the modes the terminal offers. Another transaction's request
     * is ignored; any other state rejects it.
     */
    private ReaderState applyRoutedAction(ReaderState state, Action.StartSelectingAccessibilityModeAction action) {
        if (!(state instanceof TransactionStartedState)) return rejectAction(state, action);
        TransactionStartedState s = (TransactionStartedState) state;
        if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
        // configs is invoked here, once per selection. transition sends the 1027 stop frame for
        // the new state, and reduceCommand moves it to mode selection on the reader's 1029 reply.
        return new TransactionStoppingToSelectAccessibilityModeState(s.getReader(), s.getCardReader(),
                s.getReaderConfig(), s.getTransaction(), action.getMode(), configs.invoke());
    }

    /**
     * The descriptor hashes the reader asked for are in: the batch fetch moves on with them. A
     * fetch that already failed declines the payment with its error.
     */
    private ReaderState applyStop(ReaderState state, Action.SetHasDescriptors action) {
        if (state instanceof BaseState.FetchDescriptorsBatchState) {
            BaseState.FetchDescriptorsBatchState s = (BaseState.FetchDescriptorsBatchState) state;
            return new BaseState.HasDescriptorsState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), action.getHashes());
        }
        if (state instanceof BaseState.FetchDescriptorsBatchRequestState) {
            BaseState.FetchDescriptorsBatchRequestState s = (BaseState.FetchDescriptorsBatchRequestState) state;
            return new BaseState.DeclinedState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), null, s.getError(), false);
        }
        return rejectAction(state, action);
    }

    /**
     * A gratuity asked for on the reader: the started payment (or one whose gratuity error was
     * shown) waits for it, with the prompt frame built from the action's command. Another
     * payment's request is ignored.
     */
    private ReaderState applyPaymentAction(ReaderState state, Action.RequestGratuity action) {
        if (!(state instanceof PaymentState)) return rejectAction(state, action);
        PaymentState s = (PaymentState) state;
        if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getRequest().getId())) return state;
        if (state instanceof BaseState.TransactionStartedState || state instanceof BaseState.GratuityErrorMessageShownState) {
            return new BaseState.WaitingForGratuityState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    action.getRequest(), action.getAmount(), action.getAttempt(), action.isEnabled(),
                    CommandCodec.buildResponseCommand(action.getMode(), this.buffer.next()));
        }
        return rejectAction(state, action);
    }

    /**
     * A gratuity asked for in the app: the payment waits for it as for a reader gratuity, but no
     * prompt goes to the reader.
     */
    private ReaderState applyRequestInAppGratuity(ReaderState state, Action.RequestInAppGratuity action) {
        if (!(state instanceof PaymentState)) return rejectAction(state, action);
        PaymentState s = (PaymentState) state;
        if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getRequest().getId())) return state;
        if (state instanceof BaseState.TransactionStartedState || state instanceof BaseState.GratuityErrorMessageShownState) {
            // The null frame makes transition send nothing for this waiting state.
            return new BaseState.WaitingForGratuityState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    action.getRequest(), action.getAmountOption(), action.getAttempt(), action.isGratuityFlag(), null);
        }
        return rejectAction(state, action);
    }

    /**
     * The installment chosen for a payment that waits for one.
     */
    private ReaderState applyCardRemovedAction(ReaderState state, Action.SelectInstallmentAction action) {
        if (state instanceof BaseState.WaitingForInstallmentState
                || state instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            // The cast relies on both accepted state types being PaymentState.
            PaymentState s = (PaymentState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            return new BaseState.InstallmentSelectedState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), action.getInstallment());
        }
        return rejectAction(state, action);
    }

    /**
     * The application chosen on the terminal for a card with several: the reader is told which one
     * to use.
     */
    private ReaderState applyReadCardAction(ReaderState state, Action.SelectExtAppAction action) {
        if (state instanceof BaseState.SelectingExtApplicationState) {
            BaseState.SelectingExtApplicationState s = (BaseState.SelectingExtApplicationState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            // The chosen application becomes a frame here. transition sends it on entry, and a
            // good 1154 reply takes the state back to SelectingExtApplicationState through
            // applyStartCommand.
            return new BaseState.SelectingPaymentAppState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), CommandCodec.toApduCommand(action.getApp(), this.buffer.next()),
                    s.getDescriptors(), s.getReaderId());
        }
        return rejectAction(state, action);
    }

    /**
     * The card data the reader confirmed goes online for authorization, with the request the
     * authorizer sends and the reader's signatures.
     */
    private ReaderState applyTransactionAction(ReaderState state, Action.RequestAuthAction action) {
        if (state instanceof BaseState.TransactionConfirmedByReaderState) {
            BaseState.TransactionConfirmedByReaderState s = (BaseState.TransactionConfirmedByReaderState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            // The request and signatures come from the authorizer and the flag starts false. A
            // mismatched id leaves the state, and any other state is rejected.
            return new BaseState.TransactionAuthRequiredState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), action.getRequest(), action.getSignatures(), false);
        }
        return rejectAction(state, action);
    }

    /**
     * The card data the reader confirmed goes to validation instead of authorization.
     */
    private ReaderState applyRequestValidation(ReaderState state, Action.RequestValidationAction action) {
        // After the authorization the reader validates the authorizer's answer, as the other drivers do.
        if (state instanceof BaseState.TransactionAuthRequiredState) {
            BaseState.TransactionAuthRequiredState s = (BaseState.TransactionAuthRequiredState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            // Validation may also follow an authorization that is still pending; the action's
            // request and signatures replace the pending data.
            return new BaseState.TransactionValidatingState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), action.getRequest(), action.getSignatures(), false);
        }
        if (state instanceof BaseState.TransactionConfirmedByReaderState) {
            BaseState.TransactionConfirmedByReaderState s = (BaseState.TransactionConfirmedByReaderState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            return new BaseState.TransactionValidatingState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), action.getRequest(), action.getSignatures(), false);
        }
        return rejectAction(state, action);
    }

    /**
     * The card of a finished payment was taken out while the reader still reported it, or while
     * the remove-card message was up.
     */
    private ReaderState applyRemoveCard(ReaderState state, Action.RemoveCardAction action) {
        if (state instanceof BaseState.CardPresentStatusState) {
            BaseState.CardPresentStatusState s = (BaseState.CardPresentStatusState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            // CardIsRemovedState is what reduceSelection waits for before it shows the thank-you
            // message.
            return new BaseState.CardIsRemovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), s.getPinDetails(), s.getSessionDetails());
        }
        if (state instanceof BaseState.ShowingRemoveCardMessageState) {
            BaseState.ShowingRemoveCardMessageState s = (BaseState.ShowingRemoveCardMessageState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            return new BaseState.CardIsRemovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), s.getPinDetails(), s.getSessionDetails());
        }
        if (state instanceof BaseState.RemoveCardMessageShownState) {
            BaseState.RemoveCardMessageShownState s = (BaseState.RemoveCardMessageShownState) state;
            if (!Intrinsics.areEqual(s.getTransaction().getId(), action.getId())) return state;
            return new BaseState.CardIsRemovedState(s.getReader(), s.getCardReader(), s.getReaderConfig(),
                    s.getTransaction(), s.getPinDetails(), s.getSessionDetails());
        }
        return rejectAction(state, action);
    }

    /**
     * A failed update descriptor fetch fails configuration the same way applyBlock does, through
     * ConfigurationFailingState. Other states are rejected.
     */
    private final ReaderState applyEnqueue(
            ReaderState state, Action.UpdateDescriptorsFailed action) {
        return (state instanceof FetchUpdateDescriptorsState)
                ? new ConfigurationFailingState(
                ((FetchUpdateDescriptorsState) state).getReader(),
                action.getError(), action.getName())
                : (state instanceof FetchUpdateDescriptorsBatchState)
                ? new ConfigurationFailingState(
                ((FetchUpdateDescriptorsBatchState) state).getReader(),
                action.getError(), action.getName())
                : rejectAction(state, action);
    }

    /**
     * Connect, built from ResetCommand, attaches the transport from the initial or a connected
     * state. transition then subscribes the listener and throws AssertionError if the prior state
     * was already attached. Other states keep their state.
     */
    private final ReaderState applyDiscard(
            ReaderState state, Action.Connect action) {
        return ((state instanceof ReaderState.Initial)
                || (state instanceof ReaderState.Connected)) ? AttachedToTransportState.INSTANCE
                : state;
    }

    private final ReaderState applyFinish(
            ReaderState state, Action.UpdateRebootTimeoutAction action) {
        // If the reader does not come back after an update reboot, any update state disconnects.
        // Other states ignore the timeout.
        return (state instanceof UpdateState) ? DisconnectingState.INSTANCE
                : state;
    }

    /**
     * With the final amount known, descriptor fetching starts with an empty hash list;
     * SetHasDescriptors or DescriptorFetcherFailed ends it. Other states are rejected.
     */
    private final ReaderState applyPrefetch(
            ReaderState state, Action.DescriptorFetcherBatch action) {
        return (state instanceof HasFinalAmountState)
                ? new FetchDescriptorsBatchState(
                ((HasFinalAmountState) state).getReader(),
                ((HasFinalAmountState) state).getCardReader(),
                ((HasFinalAmountState) state).getReaderConfig(),
                ((HasFinalAmountState) state).getTransaction(),
                action.getDescriptors(), kotlin.collections.CollectionsKt.emptyList())
                : rejectAction(state, action);
    }

    /**
     * Only UpdateApplyingState may reconnect. transition issues Connect for
     * UpdateReconnectingState only after that state, and applyIdle identifies the reader once the
     * transport is ready. Other update states are rejected, and non-update states are kept.
     */
    private final ReaderState applyRollback(
            ReaderState state, Action.UpdateReconnectAction action) {
        return (state instanceof UpdateState)
                ? (!(state instanceof UpdateApplyingState))
                ? rejectAction(state, action)
                : new UpdateReconnectingState(
                ((UpdateState) state).getReader(),
                ((UpdateState) state).getCardReader(),
                ((UpdateState) state).getReaderConfig())
                : state;
    }

    /**
     * Declines the payment when its descriptors could not be fetched; the action's failure becomes
     * the decline reason.
     */
    private final ReaderState applyExpire(
            ReaderState state, Action.DescriptorFetcherFailed action) {
        return (state instanceof HasFinalAmountState)
                ? new DeclinedState(((HasFinalAmountState) state).getReader(),
                ((HasFinalAmountState) state).getCardReader(), ((HasFinalAmountState) state).getReaderConfig(),
                ((HasFinalAmountState) state).getTransaction(), null,
                action.getFailure(), false, 64, null)
                : rejectAction(state, action);
    }

    /**
     * Restarts an update. A failed update returns to UpdateStartedState, and a started update
     * whose status is still preparing is rebuilt from its own fields. A started update in any
     * other status, and every non-update state, is kept.
     */
    private final ReaderState applyTrim(
            ReaderState state, Action.UpdateRestartAction action) {
        if (state instanceof UpdateStartedState) {
            if (((UpdateStartedState) state).getCardReader().getUpdateStatus()
                    instanceof UpdateStatus.PreparingStatus) {
                return new UpdateStartedState(
                        ((UpdateStartedState) state).getReader(),
                        ((UpdateStartedState) state).getCardReader(),
                        ((UpdateStartedState) state).getReaderConfig());
            }
            return state;
        }
        return (state instanceof UpdateFailedState)
                ? new UpdateStartedState(
                ((UpdateFailedState) state).getReader(),
                ((UpdateFailedState) state).getCardReader(),
                ((UpdateFailedState) state).getReaderConfig())
                : state;
    }

    /**
     * Disconnect, built from CancelCommand, tears down any state that is neither connected nor
     * connecting; those two keep their state.
     */
    private final ReaderState applySync(
            ReaderState state, Action.Disconnect action) {
        return (!((state instanceof ReaderState.Connected)
                || (state instanceof ReaderState.Connecting))) ? DisconnectingState.INSTANCE
                : state;
    }

   /**
    * UpdateRunCommandAction
    */
   private ReaderState transitionOnUpdateRunCommand(ReaderState state, Action.UpdateRunCommandAction action) {
      // States that are not update states ignore the packet command.
      if (!(state instanceof UpdateState)) {
         return state;
      }

      UpdateState finished = (UpdateState)state;
      // The double negation reads as "the state is UpdateBatchState". Only then does the packet go
      // out, through transition on entering UpdateBatchingState; any other update state rejects
      // it.
      if (!(!(finished instanceof BaseState.UpdateBatchState))) {
         return (ReaderState)(new BaseState.UpdateBatchingState(
            finished.getReader(), finished.getCardReader(), finished.getReaderConfig(), action.getCommand(), null, 16, null));
      }

      return this.rejectAction(state, action);
   }

   public static final Logger getLogger(ActionReducer reducer) {
      return reducer.logger;
   }

   /**
    * Static bridge to the private dispatchCommand: sends a request's command when its condition holds.
    */
   public static final void handleEvent(ActionReducer reducer, app.cardreader.ReaderEvent event) {
      // The event is framed with the next sequence number and sent at once; this method does no
      // state check itself.
      reducer.dispatchCommand(event);
   }

   /**
    * Static bridge to the private applyAction, used by the transport listener and posted actions.
    */
   public static final boolean applyAction(ActionReducer reducer, Action action) {
      return reducer.applyAction(action);
   }

   /**
    * FailGratuity
    */
   private ReaderState transitionOnFailGratuity(ReaderState state, Action.FailGratuity action) {
      // Declines the payment when its gratuity failed, either before the gratuity was asked for or
      // after a value came back, for the matching transaction. Everything else is rejected.
      if (state instanceof BaseState.TransactionStartedState
         && Intrinsics.areEqual(((BaseState.TransactionStartedState)state).getTransaction().getId(), action.getId())) {
         BaseState.TransactionStartedState startedState = (BaseState.TransactionStartedState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            startedState.getReader(), startedState.getCardReader(), startedState.getReaderConfig(),
            startedState.getTransaction(), null, action.getError(), false, 64, null));
      } else if (state instanceof BaseState.GratuityProvidedState
         && Intrinsics.areEqual(((BaseState.GratuityProvidedState)state).getTransaction().getId(), action.getId())) {
         BaseState.GratuityProvidedState providedState = (BaseState.GratuityProvidedState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            providedState.getReader(), providedState.getCardReader(), providedState.getReaderConfig(),
            providedState.getTransaction(), null, action.getError(), false, 64, null));
      }

      return this.rejectAction(state, action);
   }

   /**
    * UpdateSetBatchAction
    */
   private ReaderState transitionOnUpdateSetBatch(ReaderState state, Action.UpdateSetBatchAction action) {
      if (!(state instanceof UpdateState)) {
         return state;
      }

      UpdateState finished = (UpdateState)state;
      // The double negation reads as "the state is UpdateStartedState". A started update begins
      // sending packets from UpdateBatchState; other update states reject, and non-update states
      // ignore the action.
      if (!(!(finished instanceof BaseState.UpdateStartedState))) {
         return (ReaderState)(new BaseState.UpdateBatchState(
            finished.getReader(), finished.getCardReader(), finished.getReaderConfig()));
      }

      return this.rejectAction(state, action);
   }

   /**
    * Applies the action to the current state and logs the transition.
    */
   private boolean applyAction(Action action) {
      // The log line is written only after reduce returns, so an action that throws leaves no
      // transition entry. dispatch returns this boolean as is, or inverted for a generic Request.
      return getState().update(state -> {
         ReaderState newState = ActionReducer.this.reduce(state, action);
         ActionReducer.getLogger(ActionReducer.this).debug(
            "State: " + state + " -> " + newState + ". Action: " + action);
         return newState;
      });
   }

   /**
    * FailInstallmentAction
    */
   private ReaderState transitionOnFailInstallment(ReaderState state, Action.FailInstallmentAction action) {
      // Declines a payment whose installment step failed, whether the request was under way or its
      // options were waiting. Other states and ids are rejected.
      if (state instanceof BaseState.InstallmentRequestState
         && Intrinsics.areEqual(((BaseState.InstallmentRequestState)state).getTransaction().getId(), action.getId())) {
         BaseState.InstallmentRequestState requestState = (BaseState.InstallmentRequestState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            requestState.getId(), requestState.getSnapshot(), requestState.getContext(),
            requestState.getTransaction(), null, action.getError(), false, 64, null));
      } else if (state instanceof BaseState.WaitingForInstallmentState
         && Intrinsics.areEqual(((BaseState.WaitingForInstallmentState)state).getTransaction().getId(), action.getId())) {
         BaseState.WaitingForInstallmentState waitingState = (BaseState.WaitingForInstallmentState)state;
         return (ReaderState)(new BaseState.DeclinedState(
            waitingState.getReader(), waitingState.getCardReader(), waitingState.getReaderConfig(),
            waitingState.getTransaction(), null, action.getError(), false, 64, null));
      }

      return this.rejectAction(state, action);
   }

   /**
    * UpdateSetFailedAction
    */
   private ReaderState transitionOnUpdateSetFailed(ReaderState state, Action.UpdateSetFailedAction action) {
      // A failure is recorded only from UpdateStartedState. A Finished state that is also a
      // A pending update (UpdateState.Pending) keeps its state without an error. Any other Finished state is rejected.
      if (!(state instanceof UpdateState)) {
         return state;
      }

      UpdateState finished = (UpdateState)state;
      if (finished instanceof BaseState.UpdateStartedState) {
         return (ReaderState)(new BaseState.UpdateFailedState(
            finished.getReader(), finished.getCardReader(), finished.getReaderConfig(), action.getError()));
      } else if (!(finished instanceof UpdateState.Pending)) {
         return this.rejectAction(state, action);
      }

      return state;
   }

   private void dispatchCommand(app.cardreader.ReaderEvent command) {
      // checkCommandCondition reaches this through handleEvent after its state check; the Send
      // goes straight to the channel without changing the state.
      this.store.execute(
         new ConnectionChannel.ConnectionCommand.Send(
            CommandCodec.toApduCommand(command, this.buffer.next()), false, 2, null));
   }

   /**
    * FinishConfiguration
    */
   private ReaderState transitionOnFinishConfiguration(ReaderState state, Action.FinishConfigurationCommand action) {
      // Moves the configuration result on with the records, the update status and the pin bypass
      // support; ConfigurationDone then stores the reader config. Other states are kept, without
      // rejection.
      if (state instanceof BaseState.ConfigurationResultState) {
         state = (ReaderState)(new BaseState.ConfigurationCommunicationFinishedState(
            ((BaseState.ConfigurationResultState)state).getId(), action.getItems(), action.getResult(), action.getStatus()));
      }

      return state;
   }

   /**
    * UpdateSetInProgressAction
    */
   private ReaderState transitionOnUpdateSetInProgress(ReaderState state, Action.UpdateSetInProgressAction action) {
      if (state instanceof UpdateState) {
         if (state instanceof BaseState.UpdateStartedState) {
            UpdateState finished = (UpdateState)state;
            // A started update whose status reports Progress gets a fresh InProgressStatus with no
            // chunks yet, plus the action's descriptors and progress. applyUpdate later appends
            // each packet reply to those chunks and throws AssertionError on any other status. A
            // started update in any other status is kept, other update states reject, and
            // non-update states ignore the action.
            if (finished.getCardReader().getUpdateStatus() instanceof ReaderUpdateStatus.Progress) {
               UpdateStatus.InProgressStatus status = new UpdateStatus.InProgressStatus(
                  kotlin.collections.CollectionsKt.emptyList(), action.getDescriptors(), action.getProgress());
               return (ReaderState)(new BaseState.UpdateStartedState(
                  finished.getReader(),
                  ConnectionSnapshotKt.withReaderChange(finished.getCardReader(), null, status, null, 5, null),
                  finished.getReaderConfig()
               ));
            }
            return (BaseState.UpdateStartedState)state;
         } else {
            return this.rejectAction(state, action);
         }
      }

      return state;
   }

   /**
    * GetCardStatusAction
    */
   private ReaderState transitionOnGetCardStatus(ReaderState state, Action.GetCardStatusAction action) {
      // Unlike the fail transitions, a wrong state or a mismatched transaction id leaves the state
      // unchanged and does not throw.
      // The approval shown (V1's ApprovedMessageShownState; the placeholder CardStatusRequiredState was built nowhere).
      if (state instanceof BaseState.ApprovedMessageShownState) {
         if (Intrinsics.areEqual(((BaseState.ApprovedMessageShownState)state).getTransaction().getId(), action.getId())) {
            BaseState.ApprovedMessageShownState requiredState = (BaseState.ApprovedMessageShownState)state;
            // WaitingCardStatusState makes transition send a 258 status frame, and applyCardStatus
            // then records the card presence in CardPresentStatusState.
            return (ReaderState)(new BaseState.WaitingCardStatusState(
               requiredState.getReader(), requiredState.getCardReader(), requiredState.getReaderConfig(),
               requiredState.getTransaction(), requiredState.getPinDetails(), requiredState.getSessionDetails()));
         }
      }

      return state;
   }

   /**
    * UpdateSetRebootingAction
    */
   private ReaderState transitionOnUpdateSetRebooting(ReaderState state, Action.UpdateSetRebootingAction action) {
      if (!(state instanceof UpdateState)) {
         return state;
      }

      UpdateState finished = (UpdateState)state;
      // The double negation reads as "the state is UpdateBatchState". The update then reboots with
      // the command builder, which transition sends unless the prior state was already rebooting;
      // other update states reject.
      if (!(!(finished instanceof BaseState.UpdateBatchState))) {
         return (BaseState.UpdateRebootingState)(new BaseState.UpdateRebootingState(
            finished.getReader(), finished.getCardReader(), finished.getReaderConfig(), action.getCommand()));
      }
      return this.rejectAction(state, action);
   }

   /**
    * The inactive states are disconnecting, disconnected, attached to the transport, and
    * connecting. rejectAction throws only for the other, active states, so a stray action during
    * setup or teardown is ignored instead of failing.
    */
   private boolean isActiveState(ReaderState state) {
      return !(
         (
            state instanceof BaseState.DisconnectingState
            || state instanceof BaseState.DisconnectedState
            || state instanceof BaseState.AttachedToTransportState
         )
         || state instanceof BaseState.ConnectingState
      );
   }

   /**
    * InitTransactionAction
    */
   private ReaderState transitionOnInitTransaction(ReaderState state, Action.InitTransactionAction action) {
      // Begins transaction setup from HasDescriptorsState, framing the init command now with the
      // next sequence number. transition first sends a 258 card status frame. applyCardStatus
      // turns its reply into TransactionInitializingAltState, whose payload transition sends next,
      // and startProcessing handles the 1025 answer.
      return state instanceof BaseState.HasDescriptorsState ?
         (ReaderState)(new BaseState.TransactionInitializingState(
            ((BaseState.HasDescriptorsState)state).getReader(),
            ((BaseState.HasDescriptorsState)state).getCardReader(),
            ((BaseState.HasDescriptorsState)state).getReaderConfig(),
            ((BaseState.HasDescriptorsState)state).getTransaction(),
            ((BaseState.HasDescriptorsState)state).getDescriptors(),
            action.getInfo(),
            CommandCodec.buildResponseCommand(action.getRequest(), this.buffer.next()),
            null, 128, null)
         )
         : this.rejectAction(state, action);
   }

   /**
    * UpdateTransactionAction
    */
   private ReaderState transitionOnUpdateTransaction(ReaderState state, Action.UpdateTransactionAction action) {
      // After a reader message, the transaction is replaced and setup returns to
      // TransactionInitializedState, keeping the descriptors and reader id. Other states are kept.
      if (!(state instanceof BaseState.TransactionMessageFromReaderState)) {
         return state;
      }

      BaseState.TransactionMessageFromReaderState messageState = (BaseState.TransactionMessageFromReaderState)state;
      return (BaseState.TransactionInitializedState)(new BaseState.TransactionInitializedState(
         messageState.getReader(),
         messageState.getCardReader(), messageState.getReaderConfig(),
         action.getTransaction(), messageState.getDescriptors(),
         messageState.getReaderId()));
   }

   /**
    * InitTransactionFailedAction
    */
   private ReaderState transitionOnInitTransactionFailed(ReaderState state, Action.InitTransactionFailedAction action) {
      // Declines the payment when setup failed, either before initializing or after the reader
      // refused the init. Other states are rejected.
      return state instanceof BaseState.HasDescriptorsState ?
         (ReaderState)(new BaseState.DeclinedState(
            ((BaseState.HasDescriptorsState)state).getReader(),
            ((BaseState.HasDescriptorsState)state).getCardReader(),
            ((BaseState.HasDescriptorsState)state).getReaderConfig(),
            ((BaseState.HasDescriptorsState)state).getTransaction(), null, action.getError(), false,
            64, null)
         )
         : state instanceof BaseState.TransactionInitializationFailedState ?
         (ReaderState)(new BaseState.DeclinedState(
            ((BaseState.TransactionInitializationFailedState)state).getReader(),
            ((BaseState.TransactionInitializationFailedState)state).getCardReader(),
            ((BaseState.TransactionInitializationFailedState)state).getReaderConfig(),
            ((BaseState.TransactionInitializationFailedState)state).getTransaction(),
            null, action.getError(), false,
            64, null)
         )
         : this.rejectAction(state, action);
   }

   /**
    * WaitForInstallmentAction
    */
   private ReaderState transitionOnWaitForInstallment(ReaderState state, Action.WaitForInstallmentAction action) {
      // Shows the installment wait message: transition sends its text with a 1281 frame. Other
      // states and ids are rejected.
      if (state instanceof BaseState.InstallmentRequestState
         && Intrinsics.areEqual(((BaseState.InstallmentRequestState)state).getTransaction().getId(), action.getId())) {
         BaseState.InstallmentRequestState requestState = (BaseState.InstallmentRequestState)state;
         return (ReaderState)(new BaseState.ShowingWaitingForInstallmentMessageState(
            requestState.getId(), requestState.getSnapshot(), requestState.getContext(),
            requestState.getTransaction(), action.getOptions(), action.getMessage(), null));
      }
      return this.rejectAction(state, action);
   }

   /**
    * Handles reply 1156, the gratuity entered on the reader. Outside HasGratuityValueState, a
    * gratuity cancel in progress is declined with its stored info and everything else is kept.
    * Inside it, the value is read only from a status-0 reply, and the state becomes
    * GratuityProvidedState. For example, status 9 gives value 0 with Timeout, and status 5 gives
    * value 0 with GeneralError.
    */
   private ReaderState applyResponse(ReaderState state, Container response) {
      if (!(state instanceof BaseState.HasGratuityValueState)) {
         ReaderState result = state;
         if (state instanceof BaseState.CancelingGratuityState) {
            BaseState.CancelingGratuityState cancelingState = (BaseState.CancelingGratuityState)state;
            result = (ReaderState)(new BaseState.DeclinedState(
               cancelingState.getReader(),
               cancelingState.getCardReader(), cancelingState.getReaderConfig(),
               cancelingState.getTransaction(), null,
               cancelingState.getGratuityInfo(), false,
               64, null));
         }
         return result;
      } else {
         long percentage;
         if (response.getStatus() == 0) {
            percentage = CommandCodec.readAtcValue(response);
         } else {
            percentage = 0L;
         }
         // Reader status codes: 0 ok, 9 timeout, 18 canceled, anything else is an error
         GratuityStatus status;
         int respStatus = response.getStatus();
         if (respStatus != 0) {
            if (respStatus != 9) {
               status = respStatus != 18 ? GratuityStatus.GeneralError : GratuityStatus.Canceled;
            } else {
               status = GratuityStatus.Timeout;
            }
         } else {
            status = GratuityStatus.Ok;
         }
         BaseState.HasGratuityValueState hasValue = (BaseState.HasGratuityValueState)state;
         return (ReaderState)(new BaseState.GratuityProvidedState(
            hasValue.getReader(), hasValue.getCardReader(), hasValue.getReaderConfig(),
            hasValue.getTransaction(), hasValue.getCurrency(), hasValue.getPercentage(),
            hasValue.isEnabled(), percentage, status));
      }
   }

   /**
    * InvalidTransport
    */
   private ReaderState transitionOnInvalidTransport(ReaderState state, Action.InvalidTransport action) {
      // Any state, active or not, becomes InvalidState; the action carries no data.
      return (ReaderState)BaseState.InvalidState.INSTANCE;
   }

   /**
    * Applies a presence event (33171, 33173 or 33174) to the snapshot of the idle reader, a
    * gratuity wait or a transaction setup state. Each is rebuilt with only the presence changed;
    * other states drop the event.
    */
   private ReaderState withCardPresence(ReaderState state, CardPresence presence) {
      ReaderState result = state;
      if (state instanceof BaseState.ReaderIdleState) {
         BaseState.ReaderIdleState idleState = (BaseState.ReaderIdleState)state;
         result = (ReaderState)(new BaseState.ReaderIdleState(
            idleState.getId(), ConnectionSnapshotKt.withReaderChange(
               idleState.getSnapshot(), presence, null, null, 6, null),
            idleState.getContext()));
      } else if (state instanceof BaseState.WaitingForGratuityState) {
         BaseState.WaitingForGratuityState gratuityState = (BaseState.WaitingForGratuityState)state;
         result = (ReaderState)(new BaseState.WaitingForGratuityState(
            gratuityState.getReader(), ConnectionSnapshotKt.withReaderChange(
               gratuityState.getCardReader(), presence, null, null, 6, null),
            gratuityState.getReaderConfig(), gratuityState.getTransaction(), gratuityState.getCurrency(),
            gratuityState.getPercentage(), gratuityState.isEnabled(), gratuityState.getGratuityInfo()));
      } else if (state instanceof BaseState.TransactionInitializingAltState) {
         BaseState.TransactionInitializingAltState initializingState = (BaseState.TransactionInitializingAltState)state;
         result = (ReaderState)(new BaseState.TransactionInitializingAltState(
            initializingState.getReader(), ConnectionSnapshotKt.withReaderChange(
               initializingState.getCardReader(), presence, null, null, 6, null),
            initializingState.getReaderConfig(), initializingState.getTransaction(),
            initializingState.getDescriptors(), initializingState.getReaderId(),
            initializingState.getCommand(), initializingState.getResponse()));
      } else if (state instanceof BaseState.TransactionInitializedState) {
         BaseState.TransactionInitializedState initializedState = (BaseState.TransactionInitializedState)state;
         result = (ReaderState)(new BaseState.TransactionInitializedState(
            initializedState.getReader(), ConnectionSnapshotKt.withReaderChange(
               initializedState.getCardReader(), presence, null, null, 6, null),
            initializedState.getReaderConfig(), initializedState.getTransaction(),
            initializedState.getDescriptors(), initializedState.getReaderId()));
      } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
         BaseState.TransactionMessageFromReaderState messageState = (BaseState.TransactionMessageFromReaderState)state;
         result = (ReaderState)(new BaseState.TransactionMessageFromReaderState(
            messageState.getReader(), ConnectionSnapshotKt.withReaderChange(
               messageState.getCardReader(), presence, null, null, 6, null),
            messageState.getReaderConfig(), messageState.getTransaction(),
            messageState.getMessage(), messageState.getDescriptors(),
            messageState.getReaderId()));
      }
      return result;
   }

   /**
    * FinishCardCheck
    */
   private ReaderState transitionOnFinishCardCheck(ReaderState state, Action.FinishCardCheck action) {
      // Finishes the card check for the matching transaction, from the card status or remove-card
      // states. Anything else is kept, without rejection.
      if (state instanceof BaseState.CardPresentStatusState) {
         BaseState.CardPresentStatusState statusState = (BaseState.CardPresentStatusState)state;
         if (Intrinsics.areEqual(statusState.getTransaction().getId(), action.getId())) {
            state = (ReaderState)(new BaseState.CardCheckFinishedState(
               statusState.getReader(), statusState.getCardReader(), statusState.getReaderConfig(),
               statusState.getTransaction(), statusState.getPayment(), statusState.getOptions()));
         }
      } else if (state instanceof BaseState.CardStatusRequiredState) {
         BaseState.CardStatusRequiredState requiredState = (BaseState.CardStatusRequiredState)state;
         if (Intrinsics.areEqual(requiredState.getTransaction().getId(), action.getId())) {
            state = (ReaderState)(new BaseState.CardCheckFinishedState(
               requiredState.getId(), requiredState.getReaderInfo(), requiredState.getContext(),
               requiredState.getTransaction(), requiredState.getPayment(), requiredState.getOptions()));
         }
      } else if (state instanceof BaseState.RemoveCardMessageShownState) {
         BaseState.RemoveCardMessageShownState shownState = (BaseState.RemoveCardMessageShownState)state;
         if (Intrinsics.areEqual(shownState.getTransaction().getId(), action.getId())) {
            state = (ReaderState)(new BaseState.CardCheckFinishedState(
               shownState.getReader(), shownState.getCardReader(), shownState.getReaderConfig(),
               shownState.getTransaction(), shownState.getPayment(), shownState.getOptions()));
         }
      }

      return state;
   }

   /**
    * Shared fallback for unsupported actions. In an active state it throws UnsupportedActionError;
    * otherwise it returns the state unchanged. The same action is therefore fatal mid-session but
    * harmless while connecting or disconnected.
    */
   private ReaderState rejectAction(ReaderState state, Action action) {
      if (this.isActiveState(state)) {
         throw new UnsupportedActionError(state, action);
      }
      return state;
   }

   /**
    * Handles event 33172, the card being taken out. States that track presence keep every field
    * but set NotPresented in their snapshot; other states are kept. The command itself is not
    * read.
    */
   private ReaderState resetCardStatus(ReaderState state, Container command) {
      ReaderState result = state;
      if (state instanceof BaseState.CardPresentStatusState) {
         BaseState.CardPresentStatusState status = (BaseState.CardPresentStatusState)state;
         result = (ReaderState)(new BaseState.CardPresentStatusState(
            status.getReader(),
            ConnectionSnapshotKt.withReaderChange(status.getCardReader(), CardPresence.NotPresented, null, null, 6, null),
            status.getReaderConfig(), status.getTransaction(),
            status.getPayment(), status.getOptions()));
      } else if (state instanceof BaseState.ReaderIdleState) {
         BaseState.ReaderIdleState idleState = (BaseState.ReaderIdleState)state;
         result = (ReaderState)(new BaseState.ReaderIdleState(
            idleState.getId(),
            ConnectionSnapshotKt.withReaderChange(idleState.getSnapshot(), CardPresence.NotPresented, null, null, 6, null),
            idleState.getContext()));
      } else if (state instanceof BaseState.WaitingForGratuityState) {
         BaseState.WaitingForGratuityState gratuityState = (BaseState.WaitingForGratuityState)state;
         result = (ReaderState)(new BaseState.WaitingForGratuityState(
            gratuityState.getReader(),
            ConnectionSnapshotKt.withReaderChange(gratuityState.getCardReader(), CardPresence.NotPresented, null, null, 6, null),
            gratuityState.getReaderConfig(), gratuityState.getTransaction(), gratuityState.getCurrency(),
            gratuityState.getPercentage(), gratuityState.isEnabled(), gratuityState.getGratuityInfo()));
      } else if (state instanceof BaseState.TransactionInitializingAltState) {
         BaseState.TransactionInitializingAltState initializingState = (BaseState.TransactionInitializingAltState)state;
         result = (ReaderState)(new BaseState.TransactionInitializingAltState(
            initializingState.getReader(),
            ConnectionSnapshotKt.withReaderChange(initializingState.getCardReader(), CardPresence.NotPresented, null, null, 6, null),
            initializingState.getReaderConfig(), initializingState.getTransaction(),
            initializingState.getDescriptors(),
            initializingState.getReaderId(),
            initializingState.getCommand(),
            initializingState.getResponse()));
      } else if (state instanceof BaseState.ShowingRemoveCardMessageState) {
         BaseState.ShowingRemoveCardMessageState messageState = (BaseState.ShowingRemoveCardMessageState)state;
         result = (ReaderState)(new BaseState.ShowingRemoveCardMessageState(
            messageState.getReader(),
            ConnectionSnapshotKt.withReaderChange(messageState.getCardReader(), CardPresence.NotPresented, null, null, 6, null),
            messageState.getReaderConfig(), messageState.getTransaction(),
            messageState.getPayment(), messageState.getOptions(),
            messageState.getAccessibilityMode()));
      } else if (state instanceof BaseState.RemoveCardMessageShownState) {
         BaseState.RemoveCardMessageShownState shownState = (BaseState.RemoveCardMessageShownState)state;
         result = (ReaderState)(new BaseState.RemoveCardMessageShownState(
            shownState.getReader(),
            ConnectionSnapshotKt.withReaderChange(shownState.getCardReader(), CardPresence.NotPresented, null, null, 6, null),
            shownState.getReaderConfig(), shownState.getTransaction(),
            shownState.getPayment(), shownState.getOptions()));
      } else if (state instanceof BaseState.TransactionMessageFromReaderState) {
         BaseState.TransactionMessageFromReaderState messageState = (BaseState.TransactionMessageFromReaderState)state;
         result = (ReaderState)(new BaseState.TransactionMessageFromReaderState(
            messageState.getReader(),
            ConnectionSnapshotKt.withReaderChange(messageState.getCardReader(), CardPresence.NotPresented, null, null, 6, null),
            messageState.getReaderConfig(), messageState.getTransaction(),
            messageState.getMessage(), messageState.getDescriptors(),
            messageState.getReaderId()));
      } else if (state instanceof BaseState.PinEntranceState) {
         BaseState.PinEntranceState pinState = (BaseState.PinEntranceState)state;
         result = (ReaderState)(new BaseState.PinEntranceState(
            pinState.getReader(),
            ConnectionSnapshotKt.withReaderChange(pinState.getCardReader(), CardPresence.NotPresented, null, null, 6, null),
            pinState.getReaderConfig(), pinState.getTransaction(),
            pinState.getPinEntry(), pinState.getDescriptors(), pinState.getReaderId()));
      }

      return result;
   }

   /**
    * Forwards the request's command only when the current state allows it.
    */
   private ReaderState checkCommandCondition(ReaderState state, Action.Request request) {
      // Each command kind may be sent in one kind of state only. A reconnect needs a Busy state, a
      // configuration batch command needs ConfigurationBatchState, a descriptor command needs
      // FetchUpdateDescriptorsBatchState, and a builder command needs any BaseStateMarker. A
      // command of any other kind is neither sent nor logged. The state is returned unchanged in
      // every case, so a Request never moves the reducer.
      app.cardreader.ReaderEvent event = request.getCommand();
      ReaderState result = state;
      if (event instanceof ReconnectCommand) {
         event = request.getCommand();
         if (!(state instanceof ReaderState.Busy)) {
            getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
         } else {
            handleEvent(this, event);
         }
      } else if (event instanceof ConfigurationState.ConfigurationBatchCommand) {
         event = request.getCommand();
         if (!(state instanceof BaseState.ConfigurationBatchState)) {
            getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
         } else {
            handleEvent(this, event);
         }
      } else if (event instanceof UpdateResult.ResultWithBuilder) {
         event = request.getCommand();
         if (!(state instanceof BaseState.FetchUpdateDescriptorsBatchState)) {
            getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
         } else {
            handleEvent(this, event);
         }
      } else {
         result = state;
         if (event instanceof ReaderCommand.BuilderCommand) {
            event = request.getCommand();
            if (!(state instanceof BaseState.BaseStateMarker)) {
               getLogger(this).debug("Command: " + event + " was dropped. Condition is not met.");
            } else {
               handleEvent(this, event);
            }
         }
      }

      return result;
   }

   /**
    * Handles reply 258, the card status. A good one-byte reply sets presence: byte 1 means
    * inserted, and any other byte means not presented. The reply then completes a card status
    * wait, finishes reconnect housekeeping into ConfiguredState, or moves setup on to
    * TransactionInitializingAltState. DisconnectingState swallows it, other states throw, and a
    * bad reply disconnects.
    */
   private ReaderState applyCardStatus(ReaderState state, Container result) {
      // A successful one-byte reply carries the card presence flag
      if (result.getStatus() == 0 && result.getLength() == 1) {
         CardPresence presence;
         if (result.get(0) == 1) {
            presence = CardPresence.CardInserted;
         } else {
            presence = CardPresence.NotPresented;
         }

         if (state instanceof BaseState.WaitingCardStatusState) {
            BaseState.WaitingCardStatusState waitingState = (BaseState.WaitingCardStatusState)state;
            return (ReaderState)(new BaseState.CardPresentStatusState(
               waitingState.getReader(), ConnectionSnapshotKt.withReaderChange(
                  waitingState.getCardReader(), presence, null, null, 6, null),
               waitingState.getReaderConfig(), waitingState.getTransaction(),
               waitingState.getPayment(), waitingState.getOptions()));

         } else if (state instanceof BaseState.FetchingCardPresenceStatsState) {
            // The status fetched, the reader is configured: its session readies it, asks for the card or updates it
            BaseState.FetchingCardPresenceStatsState fetchState = (BaseState.FetchingCardPresenceStatsState)state;
            return (ReaderState)(new BaseState.ConfiguredState(
               fetchState.getReader(), ConnectionSnapshotKt.withReaderChange(
                  fetchState.getCardReader(), presence, null, null, 6, null),
               fetchState.getReaderConfig()));
         } else if (state instanceof BaseState.TransactionInitializingState) {
            BaseState.TransactionInitializingState initializingState = (BaseState.TransactionInitializingState)state;
            return (ReaderState)(new BaseState.TransactionInitializingAltState(
               initializingState.getReader(), ConnectionSnapshotKt.withReaderChange(
                  initializingState.getCardReader(), presence,
                  null, null, 6, null),
               initializingState.getReaderConfig(),
               initializingState.getTransaction(),
               initializingState.getDescriptors(),
               initializingState.getReaderId(),
               initializingState.getCommand(),
               initializingState.getResponse()));
         } else if (state instanceof BaseState.DisconnectingState) {
            return state;
         } else {
            throw new UnexpectedCommandError(state, result);
         }
      } else {
         return BaseState.DisconnectingState.INSTANCE;
      }
   }

    /**
     * Applies a mode selected for the matching payment. Zero applications apply
     * EmptyParameterValue at once, and one application applies that entry. Two or more leave the
     * choice open: waiting or prompting states go to SelectingApplicationState, and states after
     * the card was read go to ReselectingApplicationState. States not listed here, and other
     * payments, are kept.
     */
    private final ReaderState selectMode(ReaderState state, Action.ModeSelected action) {
        if (!(state instanceof PaymentState)) {
            return state;
        }
        PaymentState paymentState = (PaymentState) state;
        if (!Intrinsics.areEqual(paymentState.getTransaction().getId(), action.getPaymentId())) {
            return state;
        }
        List<ColorScheme> applications = commandActions.invoke(action.getMode());
        // Only a single (or no) application can be applied without asking the user
        ColorScheme application;
        if (applications.size() <= 1) {
            application = (ColorScheme) kotlin.collections.CollectionsKt.firstOrNull(applications);
            if (application == null) {
                application = EmptyParameterValue.INSTANCE;
            }
        } else {
            application = null;
        }
        if (application == null) {
            if (state instanceof BaseState.WaitingForCardState) {
                state = new BaseState.SelectingApplicationState(paymentState.getReader(), paymentState.getCardReader(),
                        paymentState.getReaderConfig(), paymentState.getTransaction(), action.getMode(), applications);
            } else if (state instanceof BaseState.PromptState) {
                state = new BaseState.SelectingApplicationState(paymentState.getReader(), paymentState.getCardReader(),
                        paymentState.getReaderConfig(), paymentState.getTransaction(), action.getMode(), applications);
            } else if (state instanceof BaseState.CardReadState) {
                state = new BaseState.ReselectingApplicationState(paymentState.getReader(), paymentState.getCardReader(),
                        paymentState.getReaderConfig(), paymentState.getTransaction(), action.getMode(), applications);
            } else if (state instanceof BaseState.CvmRequiredState) {
                state = new BaseState.ReselectingApplicationState(paymentState.getReader(), paymentState.getCardReader(),
                        paymentState.getReaderConfig(), paymentState.getTransaction(), action.getMode(), applications);
            } else if (state instanceof BaseState.AuthorizingState) {
                state = new BaseState.ReselectingApplicationState(paymentState.getReader(), paymentState.getCardReader(),
                        paymentState.getReaderConfig(), paymentState.getTransaction(), action.getMode(), applications);
            }
            return state;
        }
        if (state instanceof BaseState.WaitingForCardState) {
            state = new BaseState.WaitingForCardState(paymentState.getReader(), paymentState.getCardReader(),
                    paymentState.getReaderConfig(), paymentState.getTransaction().withMode(action.getMode(), application));
        } else if (state instanceof BaseState.PromptState) {
            BaseState.PromptState prompt = (BaseState.PromptState) state;
            state = new BaseState.PromptState(paymentState.getReader(), paymentState.getCardReader(),
                    paymentState.getReaderConfig(), paymentState.getTransaction().withMode(action.getMode(), application),
                    prompt.getTitle(), prompt.getText(), prompt.getOptions(), prompt.getTimeout());
        } else if (state instanceof BaseState.CardReadState) {
            BaseState.CardReadState cardRead = (BaseState.CardReadState) state;
            state = new BaseState.CardReadState(paymentState.getReader(), paymentState.getCardReader(),
                    paymentState.getReaderConfig(), paymentState.getTransaction().withMode(action.getMode(), application),
                    cardRead.getCard(), cardRead.getDetails());
        } else if (state instanceof BaseState.CvmRequiredState) {
            BaseState.CvmRequiredState cvmRequired = (BaseState.CvmRequiredState) state;
            state = new BaseState.CvmRequiredState(paymentState.getReader(), paymentState.getCardReader(),
                    paymentState.getReaderConfig(), paymentState.getTransaction().withMode(action.getMode(), application),
                    cvmRequired.getCvm(), cvmRequired.getCard(), cvmRequired.getDetails());
        } else if (state instanceof BaseState.AuthorizingState) {
            BaseState.AuthorizingState authorizing = (BaseState.AuthorizingState) state;
            state = new BaseState.AuthorizingState(paymentState.getReader(), paymentState.getCardReader(),
                    paymentState.getReaderConfig(), paymentState.getTransaction().withMode(action.getMode(), application),
                    authorizing.getPinDetails(), authorizing.getSignatures(), authorizing.isValid());
        }
        return state;
    }

    /**
     * Events 33431 and 33432 switch event reporting on and off in the snapshot of an idle message
     * or ready state; other states ignore them.
     */
    private final ReaderState setEnabledFlag(ReaderState state, boolean enabled) {
        if (state instanceof BaseState.IdleMessageShownState) {
            BaseState.IdleMessageShownState idle = (BaseState.IdleMessageShownState) state;
            state = new BaseState.IdleMessageShownState(idle.getReader(),
                    ConnectionSnapshotKt.withEventsEnabled$default(idle.getSnapshot(), enabled, 0, 2, null),
                    idle.getSession());
        } else if (state instanceof BaseState.ReadyState) {
            BaseState.ReadyState ready = (BaseState.ReadyState) state;
            state = new BaseState.ReadyState(ready.getReader(),
                    ConnectionSnapshotKt.withEventsEnabled$default(ready.getCardReader(), enabled, 0, 2, null),
                    ready.getReaderConfig());
        }
        return state;
    }

    /**
     * Stores a result for the payment awaiting it, with the flag unset. Any other state or payment
     * is rejected.
     */
    private final ReaderState applyResult(ReaderState state, Action.ResultReceived action) {
        if (state instanceof BaseState.AwaitingResultState) {
            BaseState.AwaitingResultState awaiting = (BaseState.AwaitingResultState) state;
            if (Intrinsics.areEqual(awaiting.getPayment().getId(), action.getPaymentId())) {
                return new BaseState.ResultReceivedState(awaiting.getReader(), awaiting.getSnapshot(),
                        awaiting.getSession(), awaiting.getPayment(), action.getResult(), action.getData(), false, 64,
                        null);
            }
        }
        return rejectAction(state, action);
    }

    /**
     * Extends a configuration batch with one reply, keeping its steps, pending commands and
     * continuation. A replayed Response with a null request never extends it.
     */
    private final ReaderState updateAmountIfChanged(BaseState.ConfigurationBatchState state, Container request,
            Container reply) {
        // Only a reply to the last sent request extends the batch
        return request != null && request.getSequence() == reply.getSequence()
                ? new BaseState.ConfigurationBatchState(state.getReader(), state.getSteps(), state.getPending(),
                kotlin.collections.CollectionsKt.plus(state.getReplies(), reply.getBytes()), state.getContinuation())
                : state;
    }

    /**
     * Shows a prompt for the matching payment when it waits for a card or shows the remove-card
     * message. The deadline comes from the action's timeout and the clock's now. Failed, completed
     * and cancelled payments ignore the prompt, other states reject it, and another payment's
     * prompt is ignored.
     */
    private final ReaderState showPrompt(ReaderState state, Action.PromptRequested action) {
        if (state instanceof PaymentState) {
            PaymentState paymentState = (PaymentState) state;
            if (Intrinsics.areEqual(paymentState.getTransaction().getId(), action.getPayment().getId())) {
                if (state instanceof BaseState.WaitingForCardState) {
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getCardReader(),
                            paymentState.getReaderConfig(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), CommandCodec.timeoutAt(action.getTimeout(), clock.now()));
                } else if (state instanceof BaseState.RemoveCardMessageShownState) {
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getCardReader(),
                            paymentState.getReaderConfig(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), CommandCodec.timeoutAt(action.getTimeout(), clock.now()));
                } else if (!(state instanceof BaseState.FailedState || state instanceof PaymentState.Completed
                        || state instanceof PaymentState.Cancelled)) {
                    state = rejectAction(state, action);
                }
            }
        }
        return state;
    }

    /**
     * Handles event 33182. On a good status, a read card, or a CvmRequiredState asking for another
     * method, switches to CVM on the device. A state already asking for it is kept as the same
     * object, and a failing status changes nothing.
     */
    private final ReaderState applyOnDeviceCvm(ReaderState state, Container reply) {
        if (reply.getStatus() != 0) {
            return state;
        }
        if (state instanceof BaseState.CardReadState) {
            BaseState.CardReadState cardRead = (BaseState.CardReadState) state;
            state = new BaseState.CvmRequiredState(cardRead.getReader(), cardRead.getSnapshot(),
                    cardRead.getSession(), cardRead.getTransaction(), CardPrompt.OnDeviceCVMRequired,
                    cardRead.getCard(), cardRead.getDetails());
        } else if (state instanceof BaseState.CvmRequiredState) {
            BaseState.CvmRequiredState cvmRequired = (BaseState.CvmRequiredState) state;
            CardPrompt current = cvmRequired.getCvm();
            CardPrompt onDevice = CardPrompt.OnDeviceCVMRequired;
            if (current != onDevice) {
                state = new BaseState.CvmRequiredState(cvmRequired.getReader(), cvmRequired.getSnapshot(),
                        cvmRequired.getSession(), cvmRequired.getPayment(), onDevice, cvmRequired.getCard(),
                        cvmRequired.getDetails());
            }
        }
        return state;
    }

    /**
     * Routes like showPrompt, but the prompt has no deadline.
     */
    private final ReaderState showStaticPrompt(ReaderState state, Action.StaticPromptRequested action) {
        if (state instanceof PaymentState) {
            PaymentState paymentState = (PaymentState) state;
            if (Intrinsics.areEqual(paymentState.getTransaction().getId(), action.getPayment().getId())) {
                if (state instanceof BaseState.WaitingForCardState) {
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getCardReader(),
                            paymentState.getReaderConfig(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), null);
                } else if (state instanceof BaseState.RemoveCardMessageShownState) {
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getCardReader(),
                            paymentState.getReaderConfig(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), null);
                } else if (!(state instanceof BaseState.FailedState || state instanceof PaymentState.Completed
                        || state instanceof PaymentState.Cancelled)) {
                    state = rejectAction(state, action);
                }
            }
        }
        return state;
    }

    /** Reply 1029: the reader ends the transaction it was setting up (canceled by the reader), as the V1 driver reads 1029. */
    private final ReaderState applyTransactionResultReply(ReaderState state, Container reply) {
        return reduceCommand(state, reply);
    }

    /** Reply 1031: the reader confirms the transaction with its CVM method; a failing status cancels. */
    private final ReaderState applyTransactionEndReply(ReaderState state, Container reply) {
        return continueProcessing(state, reply);
    }

    /** Reply 1153: the wrong-PIN message was displayed, so PIN entry resumes. A guess from the state it leads to. */
    private final ReaderState applyDisplayReply(ReaderState state, Container reply) {
        return applyResumeCommand(state, reply);
    }

    /** Reply 1154: the chosen payment application is taken up (external application selection). A guess. */
    private final ReaderState applyPromptReply(ReaderState state, Container reply) {
        return applyStartCommand(state, reply);
    }

    /** Reply 1155: the reader's menu of payment applications (the track records) to select from. */
    private final ReaderState applyMenuReply(ReaderState state, Container reply) {
        return applyPauseCommand(state, reply);
    }

    /** Reply 1156: the gratuity value entered on the reader, with its status. */
    private final ReaderState applyInputReply(ReaderState state, Container reply) {
        return applyResponse(state, reply);
    }

    /** Reply 1178: PIN entry starts with the retry count at 0, as the V1 driver reads 1178. */
    private final ReaderState applyPinReply(ReaderState state, Container reply) {
        return applyModeCommand(state, reply);
    }

    /** Reply 1180: the online PIN block becomes the authorization payload, as the V1 driver reads 1180. */
    private final ReaderState applySignatureReply(ReaderState state, Container reply) {
        return applyCommandState(state, reply);
    }

    /** Reply 1183: the PIN retry count, as the V1 driver reads 1183. */
    private final ReaderState applyReceiptReply(ReaderState state, Container reply) {
        return applyByteCommand(state, reply);
    }

    /** Reply 1190: the reader stopped PIN entry itself. A guess from the state it leads to. */
    private final ReaderState applyBeepReply(ReaderState state, Container reply) {
        return applyStopCommand(state, reply);
    }

    /** 33185: the reader asks for another card, as the V1 driver reads 33185. */
    private final ReaderState applyKeyPressed(ReaderState state, Container reply) {
        return applyCardUse(state, reply);
    }

    /** 33186: the reader asks for the card to be inserted, as the V1 driver reads 33186. */
    private final ReaderState applyCancelPressed(ReaderState state, Container reply) {
        return applyCardInsert(state, reply);
    }

    /**
     * Handles the identify reply. A failing status, or a reply missing the serial number or
     * firmware version, makes the reader InvalidState. With both present, IdentifyingState becomes
     * NotConfiguredState with a new CardReaderInfo, and FetchingBatteryStatsState moves on to the
     * card presence check with the reply's details. Other states are kept.
     */
    private final ReaderState applyDeviceInfo(ReaderState state, Container reply) {
        if (reply.getStatus() != 0) {
            return BaseState.InvalidState.INSTANCE;
        }
        CommandSpec info = CommandCodec.readDeviceInfo(reply);
        if (info.getSerialNumber() != null && info.getFirmwareVersion() != null) {
            if (state instanceof BaseState.IdentifyingState) {
                // The fifth capability starts false; updateApprovedState switches it on when the
                // scanner reply succeeds.
                ReaderCapabilities capabilities = new ReaderCapabilities(false, true, false, true, false);
                CardReaderInfo reader = new CardReaderInfo(MirivoModel.MirivoTouchV1, tag, DeviceColor.Unknown,
                        info.getSerialNumber(), capabilities, info.getFirmwareVersion());
                state = new BaseState.NotConfiguredState(reader);
            } else if (state instanceof BaseState.FetchingBatteryStatsState) {
                BaseState.FetchingBatteryStatsState refreshing = (BaseState.FetchingBatteryStatsState) state;
                state = new BaseState.FetchingCardPresenceStatsState(refreshing.getReader(), refreshing.getReaderConfig(),
                        ConnectionSnapshotKt.withDetails$default(refreshing.getCardReader(), null, null,
                                info.getDetails(), 3, null));
            }
            return state;
        }
        return BaseState.InvalidState.INSTANCE;
    }

    /**
     * Stores a receipt for the payment awaiting it, with the flag unset. Any other state or
     * payment is rejected.
     */
    private final ReaderState applyReceipt(ReaderState state, Action.ReceiptReceived action) {
        if (state instanceof BaseState.AwaitingReceiptState) {
            BaseState.AwaitingReceiptState awaiting = (BaseState.AwaitingReceiptState) state;
            if (Intrinsics.areEqual(awaiting.getPayment().getId(), action.getPaymentId())) {
                return new BaseState.ReceiptReceivedState(awaiting.getReader(), awaiting.getSnapshot(),
                        awaiting.getSession(), awaiting.getPayment(), action.getResult(), action.getData(), false);
            }
        }
        return rejectAction(state, action);
    }

    /**
     * Handles reply 1281, the answer to a display frame. A failing status makes the state
     * UnknownState. Each showing or switching state becomes its shown or target state, but a
     * remove-card or cancel message that carries an error fails the payment instead. Other states
     * are kept.
     */
    private final ReaderState applyMessageShown(ReaderState state, Container reply) {
        if (reply.getStatus() != 0) {
            return BaseState.UnknownState.INSTANCE;
        }
        ReaderState result;
        if (state instanceof BaseState.ConfigurationStartingState) {
            // The connected message is on the pinpad: the configuration has started.
            BaseState.ConfigurationStartingState showing = (BaseState.ConfigurationStartingState) state;
            result = new BaseState.ConfigurationStartedState(showing.getReader(), showing.getConfiguration());
        } else if (state instanceof BaseState.ConfigurationFailingState) {
            BaseState.ConfigurationFailingState showing = (BaseState.ConfigurationFailingState) state;
            result = new BaseState.ConfigurationFailedState(showing.getReader(), showing.getError());
        } else if (state instanceof BaseState.ShowingConnectedMessageState) {
            BaseState.ShowingConnectedMessageState showing = (BaseState.ShowingConnectedMessageState) state;
            result = new BaseState.ConnectedMessageShownState(showing.getReader(), showing.getConnection());
        } else if (state instanceof BaseState.SwitchingToUpdatingState) {
            BaseState.SwitchingToUpdatingState showing = (BaseState.SwitchingToUpdatingState) state;
            result = new BaseState.UpdateStartedState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig());
        } else if (state instanceof BaseState.SwitchingToWaitingForAmountState) {
            BaseState.SwitchingToWaitingForAmountState showing = (BaseState.SwitchingToWaitingForAmountState) state;
            result = new BaseState.WaitingForAmountState(showing.getReader(), showing.getCardReader(),
                    showing.getReaderConfig());
        } else if (state instanceof BaseState.SwitchingToReadyState) {
            BaseState.SwitchingToReadyState showing = (BaseState.SwitchingToReadyState) state;
            result = new BaseState.ReadyState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig());
        } else if (state instanceof BaseState.ShowingAmountMessageState) {
            BaseState.ShowingAmountMessageState showing = (BaseState.ShowingAmountMessageState) state;
            result = new BaseState.AmountMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getMessage());
        } else if (state instanceof BaseState.ShowingApprovedMessageState) {
            BaseState.ShowingApprovedMessageState showing = (BaseState.ShowingApprovedMessageState) state;
            result = new BaseState.ApprovedMessageShownState(showing.getReader(), showing.getCardReader(),
                    showing.getReaderConfig(), showing.getTransaction(), showing.getTitle(), showing.getText());
        } else if (state instanceof BaseState.ShowingDeclinedMessageState) {
            BaseState.ShowingDeclinedMessageState showing = (BaseState.ShowingDeclinedMessageState) state;
            result = new BaseState.DeclinedMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getTitle(), showing.getText());
        } else if (state instanceof BaseState.ShowingPaymentCanceledMessageState) {
            BaseState.ShowingPaymentCanceledMessageState showing = (BaseState.ShowingPaymentCanceledMessageState) state;
            result = new BaseState.PaymentCanceledMessageShownState(showing.getReader(), showing.getCardReader(),
                    showing.getReaderConfig(), showing.getTransaction(), showing.getError());
        } else if (state instanceof BaseState.ShowingThankYouMessageState) {
            BaseState.ShowingThankYouMessageState showing = (BaseState.ShowingThankYouMessageState) state;
            result = new BaseState.ThankYouMessageShownState(showing.getReader(), showing.getCardReader(),
                    showing.getReaderConfig(), showing.getTransaction(), showing.getPinDetails(), showing.getSessionDetails());
        } else if (state instanceof BaseState.ShowingRemoveCardMessageState) {
            BaseState.ShowingRemoveCardMessageState showing = (BaseState.ShowingRemoveCardMessageState) state;
            result = showing.getError() != null
                    ? new BaseState.FailedState(showing.getReader(), showing.getCardReader(), showing.getReaderConfig(),
                    showing.getTransaction(), null, showing.getError(), false, 64, null)
                    : new BaseState.RemoveCardMessageShownState(showing.getReader(), showing.getCardReader(),
                    showing.getReaderConfig(), showing.getTransaction(), showing.getTitle(), showing.getText());
        } else if (state instanceof BaseState.ShowingCancelMessageState) {
            BaseState.ShowingCancelMessageState showing = (BaseState.ShowingCancelMessageState) state;
            result = showing.getError() == null
                    ? new BaseState.CancelMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getReason())
                    : new BaseState.FailedState(showing.getReader(), showing.getSnapshot(), showing.getSession(),
                    showing.getPayment(), null, showing.getError(), false, 64, null);
        } else if (state instanceof BaseState.ShowingSignatureMessageState) {
            BaseState.ShowingSignatureMessageState showing = (BaseState.ShowingSignatureMessageState) state;
            result = new BaseState.SignatureMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getTitle(), showing.getText());
        } else {
            result = state;
        }
        return result;
    }

    /**
     * Routes a reply. Batch states come first and take every reply whatever its id or validity,
     * because each batch handler matches replies itself. Otherwise an invalid reply makes the
     * state UnknownState, and a valid one is dispatched by id. For example, a replayed 1029 frame
     * reaches reduceCommand.
     */
    private final ReaderState applyCommand(ReaderState state, Action.Response response) {
        if (state instanceof BaseState.ConfigurationBatchState) {
            return updateAmountIfChanged((BaseState.ConfigurationBatchState) state, response.getRequest(),
                    response.getReply());
        }
        if (state instanceof BaseState.FetchUpdateDescriptorsBatchState) {
            return updateEntryAmount((BaseState.FetchUpdateDescriptorsBatchState) state, response.getRequest(),
                    response.getReply());
        }
        if (state instanceof EmvBatchState) {
            return updateCardInfo((EmvBatchState) state, response.getRequest(), response.getReply());
        }
        if (state instanceof BaseState.TransactionAuthBatchState) {
            return wrapCommandResult((BaseState.TransactionAuthBatchState) state, response.getRequest(),
                    response.getReply());
        }
        if (state instanceof BaseState.TransactionAuthBatchStandbyState) {
            return copyResult((BaseState.TransactionAuthBatchStandbyState) state, response.getRequest(),
                    response.getReply());
        }
        if (state instanceof BaseState.TransactionAuthBatchWaitingState) {
            return updateInProgressState((BaseState.TransactionAuthBatchWaitingState) state, response.getRequest(),
                    response.getReply());
        }
        if (state instanceof BaseState.UpdateBatchingState) {
            return applyUpdate((BaseState.UpdateBatchingState) state, response.getRequest(), response.getReply());
        }
        if (state instanceof BaseState.EnableBarcodeScannerState) {
            return updateApprovedState((BaseState.EnableBarcodeScannerState) state, response.getRequest(),
                    response.getReply());
        }
        if (!response.getReply().isValid()) {
            logger.debug(
                    Intrinsics.stringPlus("Not valid command received: ", response.getReply()));
            return BaseState.UnknownState.INSTANCE;
        }
        CardPresence presence;
        switch (response.getReply().getId()) {
            case 257:
                return applyDeviceInfo(state, response.getReply());
            case 258:
                return applyCardStatus(state, response.getReply());
            case 1025:
                return startProcessing(state, response.getReply());
            case 1027:
                return applyFinishCommand(state, response.getReply());
            case 1029:
                return applyTransactionResultReply(state, response.getReply());
            case 1031:
                return applyTransactionEndReply(state, response.getReply());
            case 1153:
                return applyDisplayReply(state, response.getReply());
            case 1154:
                return applyPromptReply(state, response.getReply());
            case 1155:
                return applyMenuReply(state, response.getReply());
            case 1156:
                return applyInputReply(state, response.getReply());
            case 1178:
                return applyPinReply(state, response.getReply());
            case 1180:
                return applySignatureReply(state, response.getReply());
            case 1183:
                return applyReceiptReply(state, response.getReply());
            case 1190:
                return applyBeepReply(state, response.getReply());
            case 1281:
                return applyMessageShown(state, response.getReply());
            case 1285:
                // Reply 1285 is accepted without any change.
                return state;
            case 33171:
                // Presence events break out of the switch and are applied by withCardPresence
                // below; 33172 instead clears presence through resetCardStatus.
                presence = CardPresence.CardInserted;
                break;
            case 33172:
                return resetCardStatus(state, response.getReply());
            case 33173:
                presence = CardPresence.CardSwiped;
                break;
            case 33174:
                presence = CardPresence.CtlsCardRead;
                break;
            case 33182:
                return applyOnDeviceCvm(state, response.getReply());
            case 33185:
                return applyKeyPressed(state, response.getReply());
            case 33186:
                return applyCancelPressed(state, response.getReply());
            case 33431:
                return setEnabledFlag(state, true);
            case 33432:
                return setEnabledFlag(state, false);
            default:
                logger.debug(
                        Intrinsics.stringPlus("Unknown command: ", response.getReply()));
                return state;
        }
        return withCardPresence(state, presence);
    }

    /**
     * For an EMV batch, a reply matching the last request by sequence is appended to a data batch,
     * or turns a pending error into FailedState. Unmatched replies and other batch types keep the
     * state.
     */
    private final ReaderState updateCardInfo(EmvBatchState state, Container request, Container reply) {
        PaymentState result = state;
        if (request != null && request.getSequence() == reply.getSequence()) {
            if (state instanceof BaseState.EmvDataBatchState) {
                BaseState.EmvDataBatchState batch = (BaseState.EmvDataBatchState) state;
                result = new BaseState.EmvDataBatchState(state.getReader(), state.getSnapshot(), state.getSession(),
                        state.getPayment(), batch.getPending(), kotlin.collections.CollectionsKt.plus(batch.getReplies(), reply.getBytes()));
            } else if (state instanceof BaseState.EmvErrorPendingState) {
                result = new BaseState.FailedState(state.getReader(), state.getSnapshot(), state.getSession(),
                        state.getPayment(), null, ((BaseState.EmvErrorPendingState) state).getError(), false, 64,
                        null);
            }
        }
        return result;
    }

    /**
     * Stores the authorization for the matching payment, stamped with the clock's now. Other
     * states or payments are rejected.
     */
    private final ReaderState applyAuthorization(ReaderState state, Action.AuthorizationReceived action) {
        if (state instanceof BaseState.AuthorizingState) {
            BaseState.AuthorizingState authorizing = (BaseState.AuthorizingState) state;
            if (Intrinsics.areEqual(authorizing.getTransaction().getId(), action.getPaymentId())) {
                return new BaseState.AuthorizationReceivedState(authorizing.getReader(), authorizing.getSnapshot(),
                        authorizing.getSession(), authorizing.getTransaction(),
                        CommandCodec.resultAt(action.getResult(), clock.now()), authorizing.getSignatures(),
                        authorizing.isValid());
            }
        }
        return rejectAction(state, action);
    }

    private final ReaderState updateEntryAmount(BaseState.FetchUpdateDescriptorsBatchState state, Container request,
            Container reply) {
        // Only a reply to the last sent request extends the batch
        return request != null && request.getSequence() == reply.getSequence()
                ? new BaseState.FetchUpdateDescriptorsBatchState(state.getReader(), state.getReaderConfig(),
                state.getPending(), kotlin.collections.CollectionsKt.plus(state.getReplies(), reply.getBytes()), state.getContinuation())
                : state;
    }

    /**
     * Stores a cancellation result for the matching payment once its message has been shown.
     * Anything else is rejected.
     */
    private final ReaderState applyCancellation(ReaderState state, Action.CancellationReceived action) {
        if (state instanceof BaseState.CancelMessageShownState) {
            BaseState.CancelMessageShownState shown = (BaseState.CancelMessageShownState) state;
            if (Intrinsics.areEqual(shown.getPayment().getId(), action.getPaymentId())) {
                return new BaseState.CancellationReceivedState(shown.getReader(), shown.getSnapshot(),
                        shown.getSession(), shown.getPayment(), action.getResult());
            }
        }
        return rejectAction(state, action);
    }

    /**
     * Handles the reply to the ExtraProtocol frame sent for EnableBarcodeScannerState. A reply
     * matching the request by sequence moves to ConfigurationStartingState, whose text transition
     * then shows. A matched but invalid reply gives UnknownState, and an unmatched one keeps
     * waiting.
     */
    private final ReaderState updateApprovedState(BaseState.EnableBarcodeScannerState state, Container request,
            Container reply) {
        BaseState result = state;
        if (request != null && request.getSequence() == reply.getSequence()) {
            if (reply.isValid()) {
                CardReaderInfo reader = state.getReader();
                // A successful reply switches on the last capability flag
                CardReaderInfo updated = reply.getStatus() == 0
                        ? CardReaderInfo.copy$default(reader, null, null, null, null,
                        new ReaderCapabilities(reader.getCapabilities().getKeypad(),
                                reader.getCapabilities().getPrinter(), reader.getCapabilities().getContactless(),
                                reader.getCapabilities().getMagstripe(), true), null, 47, null)
                        : reader;
                // A valid reply with a failing status still starts configuration, only with the
                // capabilities unchanged.
                result = new BaseState.ConfigurationStartingState(updated, state.getScanner(),
                        state.getConnection());
            } else {
                result = BaseState.UnknownState.INSTANCE;
            }
        }
        return result;
    }

    @Override
    public MutableState<ReaderState> getState() {
        return stateHolder;
    }

    /**
     * Takes a reply while the batch is between commands: the reply is appended to the signatures
     * and the state becomes TransactionAuthBatchStandbyState. The request is not compared, so
     * every reply in this state is kept for the replay that transition performs when the batch is
     * done.
     */
    private final ReaderState wrapCommandResult(
            TerminalState.BaseState.TransactionAuthBatchState state,
            Container command,
            Container nextCommand
    ) {
        return new TerminalState.BaseState.TransactionAuthBatchStandbyState(state.getReader(), state.getCardReader(), state.getReaderConfig(), state.getTransaction(), state.getMessage(), state.getDescriptors(), state.getDescriptorHashes(), kotlin.collections.CollectionsKt.plus(state.getSignatures(), nextCommand));
    }

    /**
     * Handles reply 1025, the answer to the init command, and only TransactionInitializingAltState
     * accepts it. A failing status fails setup. A cancel recorded by applyCompletion turns into
     * TransactionCancelingState, so transition sends the stop frame. Otherwise the transaction is
     * initialized, and any other state throws.
     */
    private final ReaderState startProcessing(ReaderState state, Container command) {
        if (state instanceof TerminalState.BaseState.TransactionInitializingAltState) {
            if (command.getStatus() != 0) {
                return new TerminalState.BaseState.TransactionInitializationFailedState(
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getReader(),
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getCardReader(),
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getReaderConfig(),
                        ((TerminalState.BaseState.TransactionInitializingAltState) state).getTransaction()
                );
            } else {
                if (((TerminalState.BaseState.TransactionInitializingAltState) state).getCancelReason() != null) {
                    return new TerminalState.BaseState.TransactionCancelingState(((TerminalState.BaseState.TransactionInitializingAltState) state).getReader(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getCardReader(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getReaderConfig(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getTransaction(), ((TerminalState.BaseState.TransactionInitializingAltState) state).getCancelReason(), false, null, 64, null);
                } else
                    return new TerminalState.BaseState.TransactionInitializedState(
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getReader(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getCardReader(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getReaderConfig(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getTransaction(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getDescriptors(),
                            ((TerminalState.BaseState.TransactionInitializingAltState) state).getReaderId());
            }

        } else {
            throw new UnexpectedCommandError(state, command);
        }
    }

    /**
     * Handles reply 1031, the reader confirming the transaction. A failing status gives
     * CancelingState whatever the state. A good reply in setup, PIN or external application states
     * yields TransactionConfirmedByReaderState with the CVM method applied to the transaction, the
     * payment method read without a fallback, and the reply bytes. A cancel in progress is kept,
     * and others throw.
     */
    private final ReaderState continueProcessing(ReaderState state, Container original) {
        if (original.getStatus() != 0) {
            return TerminalState.BaseState.CancelingState.INSTANCE;
        } else if (state instanceof TerminalState.BaseState.TransactionInitializedState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.TransactionInitializedState) state).getReader(), ((TerminalState.BaseState.TransactionInitializedState) state).getCardReader(), ((TerminalState.BaseState.TransactionInitializedState) state).getReaderConfig(), ((TerminalState.BaseState.TransactionInitializedState) state).getTransaction().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.TransactionInitializedState) state).getDescriptors(), CommandCodec.readPaymentMethod(original, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.TransactionInitializedState) state).getReaderId());
        } else if (state instanceof TerminalState.BaseState.TransactionMessageFromReaderState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.TransactionMessageFromReaderState) state).getReader(), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getCardReader(), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getReaderConfig(), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getTransaction().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getDescriptors(), CommandCodec.readPaymentMethod(original, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.TransactionMessageFromReaderState) state).getReaderId());
        } else if (state instanceof TerminalState.BaseState.PinEntranceState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.PinEntranceState) state).getReader(), ((TerminalState.BaseState.PinEntranceState) state).getCardReader(), ((TerminalState.BaseState.PinEntranceState) state).getReaderConfig(), ((TerminalState.BaseState.PinEntranceState) state).getTransaction().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.PinEntranceState) state).getDescriptors(), CommandCodec.readPaymentMethod(original, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.PinEntranceState) state).getReaderId());
        } else if (state instanceof TerminalState.BaseState.PinEntranceCanceledByReaderState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getReader(), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getCardReader(), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getReaderConfig(), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getTransaction().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getDescriptors(), CommandCodec.readPaymentMethod(original, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.PinEntranceCanceledByReaderState) state).getReaderId());
        } else if (state instanceof TerminalState.BaseState.SelectingExtApplicationState) {
            return new TerminalState.BaseState.TransactionConfirmedByReaderState(((TerminalState.BaseState.SelectingExtApplicationState) state).getReader(), ((TerminalState.BaseState.SelectingExtApplicationState) state).getCardReader(), ((TerminalState.BaseState.SelectingExtApplicationState) state).getReaderConfig(), ((TerminalState.BaseState.SelectingExtApplicationState) state).getTransaction().withCvmMethod(CommandCodec.readCvmMethod(original)), ((TerminalState.BaseState.SelectingExtApplicationState) state).getDescriptors(), CommandCodec.readPaymentMethod(original, null), kotlin.collections.CollectionsKt.listOf(original.getBytes()), ((TerminalState.BaseState.SelectingExtApplicationState) state).getReaderId());
        } else if (state instanceof TerminalState.BaseState.TransactionCancelingState) {
            // The canceling state is kept as it is
            ((TerminalState.BaseState.TransactionCancelingState) state).getTransaction().withCvmMethod(CommandCodec.readCvmMethod(original));
            return state;
        } else {
            throw new UnexpectedCommandError(state, original);
        }
    }

    /**
     * Gives the same outcomes as applyStop with the checks in the other order. A failed fetch is
     * declined with its stored batch error, a running fetch gets its hashes, and other states are
     * rejected.
     */
    private final ReaderState stopFetch(
            ReaderState state,
            Action.SetHasDescriptors command
    ) {
        if (state instanceof TerminalState.BaseState.FetchDescriptorsBatchRequestState) {
            return new TerminalState.BaseState.DeclinedState(((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getReader(), ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getCardReader(), ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getReaderConfig(), ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getTransaction(), null, ((TerminalState.BaseState.FetchDescriptorsBatchRequestState) state).getDescriptorBatch(), false, 64, null);
        } else if (state instanceof TerminalState.BaseState.FetchDescriptorsBatchState) {
            return new TerminalState.BaseState.HasDescriptorsState(((TerminalState.BaseState.FetchDescriptorsBatchState) state).getReader(), ((TerminalState.BaseState.FetchDescriptorsBatchState) state).getCardReader(), ((TerminalState.BaseState.FetchDescriptorsBatchState) state).getReaderConfig(), ((TerminalState.BaseState.FetchDescriptorsBatchState) state).getTransaction(), command.getHashes());
        } else {
            return rejectAction(state, command);
        }
    }

    /**
     * Works like wrapCommandResult for a batch already in standby: each reply is appended and the
     * state stays in standby.
     */
    private final ReaderState copyResult(
            TerminalState.BaseState.TransactionAuthBatchStandbyState state,
            Container command,
            Container nextCommand
    ) {
        return new TerminalState.BaseState.TransactionAuthBatchStandbyState(state.getReader(), state.getCardReader(), state.getReaderConfig(), state.getTransaction(), state.getMessage(), state.getDescriptors(), state.getDescriptorHashes(), kotlin.collections.CollectionsKt.plus(state.getSignatures(), nextCommand));
    }

    /**
     * Fixes the final amount once the gratuity value or installment is settled, using the
     * transaction from the action. A mismatched id falls through and is rejected like any other
     * state.
     */
    private final ReaderState applySelect(
            ReaderState state,
            Action.SetFinalAmountAction action
    ) {
        if (state instanceof TerminalState.BaseState.HasGratuityValueState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.HasGratuityValueState) state).getTransaction().getId(), action.getTransaction().getId()))
                return new TerminalState.BaseState.HasFinalAmountState(((TerminalState.BaseState.HasGratuityValueState) state).getReader(), ((TerminalState.BaseState.HasGratuityValueState) state).getCardReader(), ((TerminalState.BaseState.HasGratuityValueState) state).getReaderConfig(), action.getTransaction());
        } else if (state instanceof TerminalState.BaseState.InstallmentSelectedState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.InstallmentSelectedState) state).getTransaction().getId(), action.getTransaction().getId()))
                return new TerminalState.BaseState.HasFinalAmountState(((TerminalState.BaseState.InstallmentSelectedState) state).getReader(), ((TerminalState.BaseState.InstallmentSelectedState) state).getCardReader(), ((TerminalState.BaseState.InstallmentSelectedState) state).getReaderConfig(), action.getTransaction());
        }
        return rejectAction(state, action);
    }

    private final ReaderState applyUpdate(
            ReaderState state,
            Action.SetGratuityValue action
    ) {
        // The resulting HasGratuityValueState holds the action's request in place of the previous
        // payment. A started payment that asks no gratuity takes its value at once (as V1's).
        if (state instanceof TransactionStartedState s && Intrinsics.areEqual(s.getTransaction().getId(), action.getRequest().getId())) {
            return new TerminalState.BaseState.HasGratuityValueState(s.getReader(), s.getCardReader(), s.getReaderConfig(), action.getRequest());
        } else if (state instanceof TerminalState.BaseState.WaitingForGratuityState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.WaitingForGratuityState) state).getTransaction().getId(), action.getRequest().getId()))
                return new TerminalState.BaseState.HasGratuityValueState(((TerminalState.BaseState.WaitingForGratuityState) state).getReader(), ((TerminalState.BaseState.WaitingForGratuityState) state).getCardReader(), ((TerminalState.BaseState.WaitingForGratuityState) state).getReaderConfig(), action.getRequest(), ((TerminalState.BaseState.WaitingForGratuityState) state).getCurrency(), ((TerminalState.BaseState.WaitingForGratuityState) state).getPercentage(), ((TerminalState.BaseState.WaitingForGratuityState) state).isEnabled());
        } else if (state instanceof TerminalState.BaseState.GratuityProvidedState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.GratuityProvidedState) state).getTransaction().getId(), action.getRequest().getId()))
                return new TerminalState.BaseState.HasGratuityValueState(((TerminalState.BaseState.GratuityProvidedState) state).getReader(), ((TerminalState.BaseState.GratuityProvidedState) state).getCardReader(), ((TerminalState.BaseState.GratuityProvidedState) state).getReaderConfig(), action.getRequest(), ((TerminalState.BaseState.GratuityProvidedState) state).getCurrency(), ((TerminalState.BaseState.GratuityProvidedState) state).getPercentage(), ((TerminalState.BaseState.GratuityProvidedState) state).isEnabled());
        } else if (state instanceof TerminalState.BaseState.EditingGratuityValueState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.EditingGratuityValueState) state).getPayment().getId(), action.getRequest().getId()))
                return new TerminalState.BaseState.HasGratuityValueState(((TerminalState.BaseState.EditingGratuityValueState) state).getId(), ((TerminalState.BaseState.EditingGratuityValueState) state).getTerminal(), ((TerminalState.BaseState.EditingGratuityValueState) state).getInfo(), action.getRequest());
        }
        // A mismatched id in any of the accepted states also ends here and is rejected.
        return rejectAction(state, action);
    }

    /**
     * Marks the approval message as shown, from either the showing or the display state, for the
     * matching transaction. Other states are kept.
     */
    private final ReaderState markDone(
            ReaderState state,
            Action.SetApprovedMessageShownAction action
    ) {
        if (state instanceof TerminalState.BaseState.ShowingApprovedMessageState) {
            if (Intrinsics.areEqual(((TerminalState.BaseState.ShowingApprovedMessageState) state).getTransaction().getId(), action.getId()))
                return new TerminalState.BaseState.ApprovedMessageShownState(((TerminalState.BaseState.ShowingApprovedMessageState) state).getReader(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getCardReader(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getReaderConfig(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getTransaction(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getMessage(), ((TerminalState.BaseState.ShowingApprovedMessageState) state).getFlags());
        } else if (state instanceof BaseState.DisplayApprovedMessageState) {
            if (Intrinsics.areEqual(((BaseState.DisplayApprovedMessageState) state).getPayment().getId(), action.getId()))
                return new TerminalState.BaseState.ApprovedMessageShownState(((BaseState.DisplayApprovedMessageState) state).getId(), ((BaseState.DisplayApprovedMessageState) state).getTerminal(), ((BaseState.DisplayApprovedMessageState) state).getInfo(), ((BaseState.DisplayApprovedMessageState) state).getPayment(), ((BaseState.DisplayApprovedMessageState) state).getMessage(), ((BaseState.DisplayApprovedMessageState) state).getFlags());
        }
        return state;
    }

    /**
     * Only a failed configuration goes back to NotConfiguredState, ready for a new
     * ConfigurationStart; other states are rejected.
     */
    private final ReaderState applyCancel(
            ReaderState state,
            Action.SetNotConfiguredState action
    ) {
        if (state instanceof TerminalState.BaseState.ConfigurationFailedState) {
            return new TerminalState.BaseState.NotConfiguredState(((TerminalState.BaseState.ConfigurationFailedState) state).getReader());
        }
        return rejectAction(state, action);
    }

    /**
     * Hands out the supplier itself, so callers see the same modes that applyRoutedAction reads.
     */
    @Override
    public Function0<List<AccessibilityMode>> getOptions() {
        return configs;
    }

    /**
     * Maps an app command to exactly one Action by runtime type, testing the types in the order
     * written, so the first match wins. For example, ResetCommand becomes Connect, CancelCommand
     * becomes Disconnect, NoopCommand becomes StopTransactionAction, and ConnectDeviceCommand
     * becomes SetReady with its value. For a mapped command, applyAction's result is returned as
     * is.
     */
    @Override
    public boolean dispatch(app.cardreader.ReaderEvent c) {
        logger.debug(Intrinsics.stringPlus("Command: ", c));
        Action action = c instanceof ResetCommand
                ? Action.Connect.INSTANCE
                : c instanceof CancelCommand
                ? Action.Disconnect.INSTANCE
                : c instanceof ConfigurationState.ConfigurationNotConfigured
                ? Action.SetNotConfiguredState.INSTANCE
                : c instanceof ConfigurationState.ConfigurationStart
                ? new Action.ConfigurationStart(((ConfigurationState.ConfigurationStart) c).getReaderId(), ((ConfigurationState.ConfigurationStart) c).getConfig())
                : c instanceof ConfigurationState.ConfigurationBatch
                ? new Action.ConfigurationBatch(((ConfigurationState.ConfigurationBatch) c).getCommands(), ((ConfigurationState.ConfigurationBatch) c).getReaderId())
                : c instanceof ConfigurationState.ConfigurationBatchResult
                ? new Action.ConfigurationBatchResult(((ConfigurationState.ConfigurationBatchResult) c).getResults(), ((ConfigurationState.ConfigurationBatchResult) c).getReaderId())
                : c instanceof ConfigurationState.ConfigurationFinish
                ? new Action.FinishConfigurationCommand(((ConfigurationState.ConfigurationFinish) c).getReaders(), ((ConfigurationState.ConfigurationFinish) c).getSummary(), ((ConfigurationState.ConfigurationFinish) c).getResult())
                : c instanceof ConfigurationState.ConfigurationDone
                ? new Action.ConfigurationDone(((ConfigurationState.ConfigurationDone) c).getResult())
                : c instanceof ConfigurationState.ConfigurationFailed
                ? new Action.ConfigurationFailed(((ConfigurationState.ConfigurationFailed) c).getError(), ((ConfigurationState.ConfigurationFailed) c).getReaderId())
                : c instanceof UpdateResult.ResultWithPackets
                ? new Action.UpdateDescriptorsBatch(((UpdateResult.ResultWithPackets) c).getTag(), ((UpdateResult.ResultWithPackets) c).getPackets())
                : c instanceof UpdateResult.ResultWithStatus
                ? new Action.UpdateDescriptorsDone(((UpdateResult.ResultWithStatus) c).getStatus())
                : c instanceof UpdateResult.ResultWithDevice
                ? new Action.UpdateDescriptorsFailed(((UpdateResult.ResultWithDevice) c).getDevice(), ((UpdateResult.ResultWithDevice) c).getName())
                : c instanceof ReaderEvent.Ack
                ? new Action.StartTransaction(((ReaderEvent.Ack) c).getTransaction())
                : c instanceof ReaderEvent.DetailsReceived
                ? new Action.TransactionApproved(((ReaderEvent.DetailsReceived) c).getTransactionId(), ((ReaderEvent.DetailsReceived) c).getApproval())
                : c instanceof ReaderCommand.ChunksCommand
                ? new Action.SetHasDescriptors(((ReaderCommand.ChunksCommand) c).getChunks())
                : c instanceof ReaderCommand.DescriptorsCommand
                ? new Action.DescriptorFetcherBatch(((ReaderCommand.DescriptorsCommand) c).getDescriptors())
                : c instanceof ReaderCommand.ResponseCommand
                ? new Action.DescriptorFetcherFailed(((ReaderCommand.ResponseCommand) c).getResponse())
                : c instanceof GratuityEvent.RequestGratuity
                ? new Action.RequestGratuity(((GratuityEvent.RequestGratuity) c).getConfig(), ((GratuityEvent.RequestGratuity) c).getAmount(), ((GratuityEvent.RequestGratuity) c).getPercent(), ((GratuityEvent.RequestGratuity) c).getChoice(), ((GratuityEvent.RequestGratuity) c).getBuilder())
                : c instanceof GratuityEvent.RequestInAppGratuity
                ? new Action.RequestInAppGratuity(((GratuityEvent.RequestInAppGratuity) c).getConfig(), ((GratuityEvent.RequestInAppGratuity) c).getAmount(), ((GratuityEvent.RequestInAppGratuity) c).getPercent(), ((GratuityEvent.RequestInAppGratuity) c).getEnabled())
                : c instanceof GratuityEvent.SetGratuityValue
                ? new Action.SetGratuityValue(((GratuityEvent.SetGratuityValue) c).getConfig())
                : c instanceof GratuityEvent.ShowErrorMessage
                ? new Action.ShowGratuityErrorMessage(((GratuityEvent.ShowErrorMessage) c).getRequestId(), ((GratuityEvent.ShowErrorMessage) c).getMessage(), ((GratuityEvent.ShowErrorMessage) c).getError())
                : c instanceof GratuityEvent.CancelGratuity
                ? new Action.CancelGratuity(((GratuityEvent.CancelGratuity) c).getRequestId(), ((GratuityEvent.CancelGratuity) c).getReason())
                : c instanceof GratuityEvent.GratuityFailed
                ? new Action.FailGratuity(((GratuityEvent.GratuityFailed) c).getRequestId(), ((GratuityEvent.GratuityFailed) c).getReason())
                : c instanceof ReaderMessage.ReaderError
                ? new Action.WaitForInstallmentAction(((ReaderMessage.ReaderError) c).getRequestId(), ((ReaderMessage.ReaderError) c).getMessage(), ((ReaderMessage.ReaderError) c).getItems())
                : c instanceof ReaderMessage.SendRequest
                ? new Action.FailInstallmentAction(((ReaderMessage.SendRequest) c).getRequestId(), ((ReaderMessage.SendRequest) c).getPayload())
                : c instanceof ReaderMessage.ReaderReply
                ? new Action.SetFinalAmountAction(((ReaderMessage.ReaderReply) c).getResponse())
                : c instanceof ReaderMessage.ReaderStart
                ? new Action.SelectInstallmentAction(((ReaderMessage.ReaderStart) c).getRequestId(), ((ReaderMessage.ReaderStart) c).getOptions())
                : c instanceof TransactionFlow.FlowEvent.SendRequest
                ? new Action.InitTransactionAction(((TransactionFlow.FlowEvent.SendRequest) c).getBuilder(), ((TransactionFlow.FlowEvent.SendRequest) c).getLabel())
                : c instanceof TransactionFlow.FlowEvent.FinalizedEvent
                ? new Action.RequestAuthAction(((TransactionFlow.FlowEvent.FinalizedEvent) c).getUuid(), ((TransactionFlow.FlowEvent.FinalizedEvent) c).getResponse(), ((TransactionFlow.FlowEvent.FinalizedEvent) c).getData())
                : c instanceof TransactionFlow.FlowEvent.AbortedEvent
                ? new Action.RequestValidationAction(((TransactionFlow.FlowEvent.AbortedEvent) c).getUuid(), ((TransactionFlow.FlowEvent.AbortedEvent) c).getResponse(), ((TransactionFlow.FlowEvent.AbortedEvent) c).getData())
                : c instanceof ReaderEvent3.ReaderEventWithCode
                ? new Action.SelectExtAppAction(((ReaderEvent3.ReaderEventWithCode) c).getRequestId(), (ReaderEvent3.ReaderEventWithCode) c)
                : c instanceof TransactionFlow.FlowEvent.ErrorEvent
                ? new Action.InitTransactionFailedAction(((TransactionFlow.FlowEvent.ErrorEvent) c).getError())
                : c instanceof IdentifiedPayload
                ? new Action.TransactionAuthorizerFailedAction(((IdentifiedPayload) c).getSessionId(), ((IdentifiedPayload) c).getPayload())
                : c instanceof PaymentItems
                ? new Action.TransactionAuthorizerBatchAction(((PaymentItems) c).getUuid(), ((PaymentItems) c).getItems(), ((PaymentItems) c).getStatus())
                : c instanceof RequestId
                ? new Action.TransactionAuthorizerBatchDoneAction(((RequestId) c).getUuid())
                : c instanceof ReaderCommandEnvelope
                ? new Action.TransactionAuthorizerRunCommandAction(((ReaderCommandEnvelope) c).getRequestId(), ((ReaderCommandEnvelope) c).getCommand())
                : c instanceof PaymentSessionResult
                ? new Action.SetTransactionValidatedAction(((PaymentSessionResult) c).getUuid(), ((PaymentSessionResult) c).getDetails())
                : c instanceof ReaderSessionResult
                ? new Action.SetValidationFailedAction(((ReaderSessionResult) c).getSessionId(), ((ReaderSessionResult) c).getOutcome())
                : c instanceof TransactionAndSession
                ? new Action.TransactionValidationRestartAction((PaymentTransaction) ((TransactionAndSession) c).getTransaction(), ((TransactionAndSession) c).getSession())
                : c instanceof TransactionEvent.Started
                ? new Action.GetCardStatusAction(((TransactionEvent.Started) c).getTransactionId())
                : c instanceof TransactionEvent.Confirmed
                ? new Action.ShowRemoveCardMessageAction((TransactionEvent.Confirmed) c)
                : c instanceof TransactionEvent.Finished
                ? new Action.RemoveCardAction(((TransactionEvent.Finished) c).getTransactionId())
                : c instanceof ReaderEvent.Body
                ? new Action.TransactionRequireSignatureAction(((ReaderEvent.Body) c).getRequestId(), ((ReaderEvent.Body) c).getMessage(), SignatureRequest.of(((ReaderEvent.Body) c).getSignatures()), ((ReaderEvent.Body) c).getSignatures(),
                        ((ReaderEvent.Body) c).getReference() == null ? null : new Reference2(((ReaderEvent.Body) c).getReference().getValue()))
                : c instanceof ReaderEvent.Footer
                ? new Action.TransactionSignatureCollectedAction(((ReaderEvent.Footer) c).getRequestId(), ((ReaderEvent.Footer) c).getSignature())
                : c instanceof GratuityResult
                ? new Action.TransactionSignatureFailedAction(((GratuityResult) c).getRequestId(), ((GratuityResult) c).getReason())
                : c instanceof ReaderCommand2.ReaderCommandWithText
                ? new Action.ShowApprovedMessageAction(((ReaderCommand2.ReaderCommandWithText) c).getText(), ((ReaderCommand2.ReaderCommandWithText) c).getSessionId())
                : c instanceof ReaderCommand2.ReaderCommandBasic
                ? new Action.SetApprovedMessageShownAction(((ReaderCommand2.ReaderCommandBasic) c).getSessionId())
                : c instanceof PaymentEvent.ReferencedEvent
                ? new Action.ShowPaymentCanceledMessageAction(((PaymentEvent.ReferencedEvent) c).getReferenceId(), ((PaymentEvent.ReferencedEvent) c).getLabel())
                : c instanceof ReaderMessage2.BannerAction
                ? new Action.ShowThankYouMessageAction(((ReaderMessage2.BannerAction) c).getId(), ((ReaderMessage2.BannerAction) c).getText())
                : c instanceof ReaderEvent.Ping
                ? new Action.CompleteTransactionAction(((ReaderEvent.Ping) c).getRequestId())
                : c instanceof ReaderEvent.Close
                ? new Action.CancelTransaction(((ReaderEvent.Close) c).getRequestId(), ((ReaderEvent.Close) c).getReason())
                : c instanceof ReaderEvent.ModeChange
                ? new Action.StartSelectingAccessibilityModeAction(((ReaderEvent.ModeChange) c).getRequestId(), ((ReaderEvent.ModeChange) c).getModes())
                : c instanceof ReaderEvent.Timeout
                ? new Action.ConfigureAccessibilityMode(((ReaderEvent.Timeout) c).getMode(), ((ReaderEvent.Timeout) c).getRequestId(), ((ReaderEvent.Timeout) c).getDescriptor())
                : c instanceof ReaderEvent.Error
                ? new Action.CancelAccessibilityModeConfigurationAction(((ReaderEvent.Error) c).getRequestId())
                : c instanceof ConnectDeviceCommand
                ? new Action.SetReady(((ConnectDeviceCommand) c).getValue())
                : c instanceof RequestCardCommand
                ? new Action.SetWaitingForAmount(((RequestCardCommand) c).getValue())
                : c instanceof NoopCommand
                ? Action.StopTransactionAction.INSTANCE
                : c instanceof ChargeCardCommand
                ? new Action.SetUpdatingAction(((ChargeCardCommand) c).getValue())
                : c instanceof UpdateAction.Failed
                ? new Action.UpdateSetFailedAction(((UpdateAction.Failed) c).getError())
                : c instanceof UpdateAction.Idle
                ? Action.UpdateSetBatchAction.INSTANCE
                : c instanceof UpdateAction.ShowUpdate
                ? new Action.UpdateSetInProgressAction(((UpdateAction.ShowUpdate) c).getPackets(), ((UpdateAction.ShowUpdate) c).getUpdate())
                : c instanceof UpdateAction.SendPacket
                ? new Action.UpdateRunCommandAction(((UpdateAction.SendPacket) c).getPacketBuilder())
                : c instanceof UpdateAction.BuildRequest
                ? new Action.UpdateSetRebootingAction(((UpdateAction.BuildRequest) c).getPacketBuilder())
                : c instanceof UpdateAction.Done
                ? Action.UpdateRestartAction.INSTANCE
                : c instanceof UpdateAction.Reboot
                ? Action.UpdateReconnectAction.INSTANCE
                : c instanceof UpdateAction.Retry
                ? Action.UpdateRebootTimeoutAction.INSTANCE
                : c instanceof SystemUiController.Action.ContinueTransaction
                ? new Action.UpdateTransactionAction(((SystemUiController.Action.ContinueTransaction) c).getTransaction())
                : null;
        // Any other command is wrapped in a generic request, and the result is inverted
        if (action == null) {
            return !applyAction(new Action.Request(c));
        }
        return applyAction(action);
    }

    // Sends the reader whatever command the newly entered state requires.
    public final void transition(ReaderState prior, ReaderState next) {
        // Attaching registers the listener on the scheduler; attaching twice in a row throws
        // AssertionError.
        if (Intrinsics.areEqual(next, TerminalState.BaseState.AttachedToTransportState.INSTANCE)) {
            if (prior instanceof TerminalState.BaseState.AttachedToTransportState) {
                throw new AssertionError("The state transition is not allowed");
            }
            this.store.getState().subscribe(this.effects, this.clock);
            return;
        }
        // Connect is issued only after an attached transport or an applied update; any other route
        // into these states throws AssertionError.
        if ((next instanceof TerminalState.BaseState.UpdateReconnectingState) || (next instanceof TerminalState.BaseState.ConnectingState)) {
            if ((prior instanceof TerminalState.BaseState.AttachedToTransportState) || (prior instanceof TerminalState.BaseState.UpdateApplyingState)) {
                this.store.execute(ConnectionChannel.ConnectionCommand.Connect.INSTANCE);
                return;
            }
            throw new AssertionError("The state transition is not allowed");
        }
        // Identifying a new reader and refreshing a known one both start with the ReconnectCommand
        // frame; applyDeviceInfo handles the reply in either state.
        if (next instanceof TerminalState.BaseState.FetchingBatteryStatsState || next instanceof TerminalState.BaseState.IdentifyingState) {
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, this.buffer.next()), false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.FetchingCardPresenceStatsState) {
            // The card status frame has no payload; applyCardStatus reads its one-byte reply.
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(new FrameBuilder(this.buffer.next(), 258).build(), false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.SwitchingToReadyState) {
            if (prior instanceof TerminalState.BaseState.SwitchingToReadyState) {
                // Re-entering a state of the same type sends nothing, so each switch puts one
                // display frame on the reader even when a handler returns the state unchanged.
                return;
            }
            // The text is encoded with the same flag, size byte and font as every other display
            // frame here.
            Container commandCard = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.SwitchingToReadyState) next).getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.SwitchingToWaitingForAmountState) {
            if (prior instanceof TerminalState.BaseState.SwitchingToWaitingForAmountState) {
                return;
            }
            Container commandCard2 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.SwitchingToWaitingForAmountState) next).getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard2, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionInitializingState) {
            // Setup starts with a card status check. The init frame already held in the state goes
            // out only after applyCardStatus has moved to TransactionInitializingAltState.
            if (prior instanceof TerminalState.BaseState.TransactionInitializingState) {
                return;
            }
            Container commandCard3 = new FrameBuilder(this.buffer.next(), 258).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard3, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ConfigurationStartingState) {
            Container commandCard4 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.ConfigurationStartingState) next).getName(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard4, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ConfigurationFailingState) {
            Container commandCard5 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.ConfigurationFailingState) next).getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard5, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.SignatureCollectingState) {
            Container commandCard6 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.SignatureCollectingState) next).getSignatureHint(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard6, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.WaitingForGratuityState) {
            if (prior instanceof TerminalState.BaseState.WaitingForGratuityState) {
                return;
            }
            Container commandCard7 = ((TerminalState.BaseState.WaitingForGratuityState) next).getGratuityInfo();
            if (commandCard7 == null) {
                // A null frame, as for a gratuity asked for in the app, sends nothing.
                return;
            }
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard7, false));
            return;
        }
        if (next instanceof TerminalState.BaseState.CancelingGratuityState) {
            if (prior instanceof TerminalState.BaseState.CancelingGratuityState) {
                return;
            }
            // Cancelling the gratuity prompt sends a 1030 frame with no payload.
            Container commandCard8 = new FrameBuilder(this.buffer.next(), 1030).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard8, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingGratuityErrorMessageState) {
            if (prior instanceof TerminalState.BaseState.ShowingGratuityErrorMessageState) {
                return;
            }
            Container commandCard9 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.ShowingGratuityErrorMessageState) next).getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard9, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) {
            if (prior instanceof TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) {
                return;
            }
            Container commandCard10 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) next).getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard10, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionInitializingAltState) {
            if (prior instanceof TerminalState.BaseState.TransactionInitializingAltState) {
                return;
            }
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(((TerminalState.BaseState.TransactionInitializingAltState) next).getPayload(), false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.SelectingPaymentAppState) {
            if (prior instanceof TerminalState.BaseState.SelectingPaymentAppState) {
                return;
            }
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(((TerminalState.BaseState.SelectingPaymentAppState) next).getAmount(), false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionAuthBatchWaitingState) {
            if (prior instanceof TerminalState.BaseState.TransactionAuthBatchWaitingState) {
                return;
            }
            // The frame is rebuilt from the state's auth info, with a fresh sequence number, on
            // entry.
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(CommandCodec.buildResponseCommand(((TerminalState.BaseState.TransactionAuthBatchWaitingState) next).getAuthInfo(), this.buffer.next()), false, 2, null));
            return;
        }
        // App cancels of PIN entry send the 1027 stop frame with no re-entry check;
        // applyFinishCommand resumes PIN entry on its reply.
        if ((next instanceof TerminalState.BaseState.PinEntranceCanceledByAppState) || (next instanceof TerminalState.BaseState.OnlinePinEntranceCanceledByAppState)) {
            Container commandCard11 = new FrameBuilder(this.buffer.next(), 1027).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard11, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.WaitingCardStatusState) {
            if (prior instanceof TerminalState.BaseState.WaitingCardStatusState) {
                return;
            }
            Container commandCard12 = new FrameBuilder(this.buffer.next(), 258).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard12, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingRemoveCardMessageState) {
            if (prior instanceof TerminalState.BaseState.ShowingRemoveCardMessageState) {
                return;
            }
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(CommandCodec.toApduCommand(((TerminalState.BaseState.ShowingRemoveCardMessageState) next).getRemovalReason(), this.buffer.next()), false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.DisplayApprovedMessageState) {
            Container commandCard13 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.DisplayApprovedMessageState) next).getReceipt(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard13, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingPaymentCanceledMessageState) {
            Container commandCard14 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.ShowingPaymentCanceledMessageState) next).getReason(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard14, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingThankYouMessageState) {
            Container commandCard15 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.ShowingThankYouMessageState) next).getReceipt(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard15, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionAuthBatchDoneState) {
            // Every reply collected during the batch is replayed through postAction as a Response
            // without a request, so applyCommand routes each by id from the finished state. For
            // example, a replayed 1178 reply takes TransactionAuthBatchDoneState to
            // OnlinePinEntranceState through applyModeCommand.
            if (prior instanceof TerminalState.BaseState.TransactionAuthBatchState) {
                Iterable signatures = ((TerminalState.BaseState.TransactionAuthBatchState) prior).getSignatures();
                ArrayList responses = new ArrayList(CollectionsKt.collectionSizeOrDefault(signatures, 10));
                Iterator it = signatures.iterator();
                while (it.hasNext()) {
                    Container frame = (Container) it.next();
                    responses.add(new Action.Response(null, frame));
                }
                Iterator it2 = responses.iterator();
                while (it2.hasNext()) {
                    postAction((Action.Response) it2.next());
                }
                return;
            }
            if (prior instanceof TerminalState.BaseState.TransactionAuthBatchStandbyState) {
                Iterable descriptors = ((TerminalState.BaseState.TransactionAuthBatchStandbyState) prior).getSignatures();
                ArrayList responses2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(descriptors, 10));
                Iterator it3 = descriptors.iterator();
                while (it3.hasNext()) {
                    Container frame = (Container) it3.next();
                    responses2.add(new Action.Response(null, frame));
                }
                Iterator it4 = responses2.iterator();
                while (it4.hasNext()) {
                    postAction((Action.Response) it4.next());
                }
                return;
            }
            // Entering the finished state from any other state replays nothing.
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionCancelingState) {
            if (prior instanceof TerminalState.BaseState.TransactionCancelingState) {
                return;
            }
            Container commandCard16 = new FrameBuilder(this.buffer.next(), 1027).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard16, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionStoppingToSelectAccessibilityModeState) {
            if (prior instanceof TerminalState.BaseState.TransactionStoppingToSelectAccessibilityModeState) {
                return;
            }
            Container commandCard17 = new FrameBuilder(this.buffer.next(), 1027).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard17, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionCanceledState) {
            // The reply stored while canceling is replayed so that reduceCommand declines the
            // payment. Without a stored reply nothing happens, and the payment stays canceled.
            if (prior instanceof TerminalState.BaseState.TransactionCancelingState) {
                Container frame = ((TerminalState.BaseState.TransactionCancelingState) prior).getCommand();
                if (frame == null) {
                    return;
                }
                postAction(new Action.Response(null, frame));
                return;
            }
            return;
        }
        if (next instanceof TerminalState.BaseState.SwitchingToUpdatingState) {
            if (prior instanceof TerminalState.BaseState.SwitchingToUpdatingState) {
                return;
            }
            Container commandCard18 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText(((TerminalState.BaseState.SwitchingToUpdatingState) next).getText(), true, (byte) 3, CommandCodec.FONT_NORMAL), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard18, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.UpdateBatchingState) {
            if (prior instanceof TerminalState.BaseState.UpdateBatchingState) {
                return;
            }
            // The packet frame is built from the stored builder at send time, with the next
            // sequence number.
            Container commandCard19 = CommandCodec.buildResponseCommand(((TerminalState.BaseState.UpdateBatchingState) next).getSelection(), this.buffer.next());
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard19, false, 2, null));
            return;
        }
        // Rebooting is handled after this block; every other state is checked inside it.
        if (!(next instanceof TerminalState.BaseState.UpdateRebootingState)) {
            // A payment finished away from the reader posts TransportDisconnected once.
            // applyResume then reduces it, ending in DisconnectedState for any state it does not
            // list.
            if (next instanceof TerminalState.BaseState.TransactionCompletedDetachedFromReaderState) {
                if (prior instanceof TerminalState.BaseState.TransactionCompletedDetachedFromReaderState) {
                    return;
                }
                postAction(Action.TransportDisconnected.INSTANCE);
                return;
            }
            if (next instanceof TerminalState.BaseState.TransactionFailedDetachedFromReaderState) {
                if (prior instanceof TerminalState.BaseState.TransactionFailedDetachedFromReaderState) {
                    return;
                }
                postAction(Action.TransportDisconnected.INSTANCE);
                return;
            }
            // A ReaderState.Connecting state that reaches this point tells the channel to
            // disconnect.
            if (next instanceof ReaderState.Connecting) {
                this.store.execute(ConnectionChannel.ConnectionCommand.Disconnect.INSTANCE);
                return;
            } else {
                // Connected and unknown readers add the listener as a plain observer, without the
                // scheduler used when attaching.
                if ((next instanceof ReaderState.Connected) || (next instanceof ReaderState.Unknown)) {
                    this.store.getState().addObserver(this.effects);
                    return;
                }
                if (next instanceof TerminalState.BaseState.EnableBarcodeScannerState) {
                    this.store.execute(new ConnectionChannel.ConnectionCommand.Send(CommandCodec.toApduCommand(ExtraProtocol.instance, this.buffer.next()), false, 2, null));
                    return;
                }
                // States with no branch above send nothing.
                return;
            }
        }
        // The reboot command is sent once, on the first entry into UpdateRebootingState.
        if (prior instanceof TerminalState.BaseState.UpdateRebootingState) {
            return;
        }
        Container commandCard20 = CommandCodec.buildResponseCommand(((TerminalState.BaseState.UpdateRebootingState) next).getAccessibilityMode(), this.buffer.next());
        this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard20, false, 2, null));
    }

    // Routes each action to the handler that computes the next reader state.
    public final ReaderState reduce(ReaderState state, Action action) {
        // Handlers are picked by exact action type. Overloaded names such as applyUpdate,
        // applyRetry, applyFinish, applyCancel and applyResult resolve by the cast's static type,
        // so each action class reaches exactly one of them.
        if (action instanceof Action.Response) { return applyCommand(state, (Action.Response) action); } else if (action instanceof Action.Request) { return checkCommandCondition(state, (Action.Request) action); } else if (action instanceof Action.Connect) { return applyDiscard(state, (Action.Connect) action); } else if (action instanceof Action.TransportReady) { return applyIdle(state, (Action.TransportReady) action); } else if (action instanceof Action.CommandTimeout) { return applyDismiss(state, (Action.CommandTimeout) action); } else if (action instanceof Action.CommandNotSent) { return applyCommandNotSent(state, (Action.CommandNotSent) action); } else if (action instanceof Action.TransportDisconnected) { return applyResume(state, (Action.TransportDisconnected) action); } else if (action instanceof Action.InvalidTransport) { return transitionOnInvalidTransport(state, (Action.InvalidTransport) action); } else if (action instanceof Action.Disconnect) { return applySync(state, (Action.Disconnect) action); } else if (action instanceof Action.ConfigurationStart) { return applyUpdate(state, (Action.ConfigurationStart) action); } else if (action instanceof Action.ConfigurationBatch) { return applyStart(state, (Action.ConfigurationBatch) action); } else if (action instanceof Action.ConfigurationBatchResult) { return applyPause(state, (Action.ConfigurationBatchResult) action); } else if (action instanceof Action.FinishConfigurationCommand) { return transitionOnFinishConfiguration(state, (Action.FinishConfigurationCommand) action); } else if (action instanceof Action.ConfigurationFailed) { return applyBlock(state, (Action.ConfigurationFailed) action); } else if (action instanceof Action.ConfigurationDone) { return applySelection(state, (Action.ConfigurationDone) action); } else if (action instanceof Action.SetNotConfiguredState) { return applyCancel(state, (Action.SetNotConfiguredState) action); } else if (action instanceof Action.UpdateDescriptorsBatch) { return applyLoad(state, (Action.UpdateDescriptorsBatch) action); } else if (action instanceof Action.UpdateDescriptorsDone) { return applyRefresh(state, (Action.UpdateDescriptorsDone) action); } else if (action instanceof Action.UpdateDescriptorsFailed) { return applyEnqueue(state, (Action.UpdateDescriptorsFailed) action); } else if (action instanceof Action.StartTransaction) { return applyResult(state, (Action.StartTransaction) action); } else if (action instanceof Action.TransactionApproved) { return applyCardAction(state, (Action.TransactionApproved) action); } else if (action instanceof Action.DescriptorFetcherBatch) { return applyPrefetch(state, (Action.DescriptorFetcherBatch) action); } else if (action instanceof Action.DescriptorFetcherFailed) { return applyExpire(state, (Action.DescriptorFetcherFailed) action); } else if (action instanceof Action.SetHasDescriptors) { return applyStop(state, (Action.SetHasDescriptors) action); } else if (action instanceof Action.RequestGratuity) { return applyPaymentAction(state, (Action.RequestGratuity) action); } else if (action instanceof Action.RequestInAppGratuity) { return applyRequestInAppGratuity(state, (Action.RequestInAppGratuity) action); } else if (action instanceof Action.CancelGratuity) { return applyRetry(state, (Action.CancelGratuity) action); } else if (action instanceof Action.FailGratuity) { return transitionOnFailGratuity(state, (Action.FailGratuity) action); } else if (action instanceof Action.SetGratuityValue) { return applyUpdate(state, (Action.SetGratuityValue) action); } else if (action instanceof Action.ShowGratuityErrorMessage) { return applyShowGratuityErrorMessage(state, (Action.ShowGratuityErrorMessage) action); } else if (action instanceof Action.FailInstallmentAction) { return transitionOnFailInstallment(state, (Action.FailInstallmentAction) action); } else if (action instanceof Action.WaitForInstallmentAction) { return transitionOnWaitForInstallment(state, (Action.WaitForInstallmentAction) action); } else if (action instanceof Action.SelectInstallmentAction) { return applyCardRemovedAction(state, (Action.SelectInstallmentAction) action); } else if (action instanceof Action.SetFinalAmountAction) { return applySelect(state, (Action.SetFinalAmountAction) action); } else if (action instanceof Action.InitTransactionAction) { return transitionOnInitTransaction(state, (Action.InitTransactionAction) action); } else if (action instanceof Action.SelectExtAppAction) { return applyReadCardAction(state, (Action.SelectExtAppAction) action); } else if (action instanceof Action.RequestAuthAction) { return applyTransactionAction(state, (Action.RequestAuthAction) action); } else if (action instanceof Action.RequestValidationAction) { return applyRequestValidation(state, (Action.RequestValidationAction) action); } else if (action instanceof Action.InitTransactionFailedAction) { return transitionOnInitTransactionFailed(state, (Action.InitTransactionFailedAction) action); } else if (action instanceof Action.TransactionAuthorizerFailedAction) { return applyReplace(state, (Action.TransactionAuthorizerFailedAction) action); } else if (action instanceof Action.TransactionAuthorizerBatchAction) { return applyPinEntry(state, (Action.TransactionAuthorizerBatchAction) action); } else if (action instanceof Action.TransactionAuthorizerBatchDoneAction) { return applyConfirm(state, (Action.TransactionAuthorizerBatchDoneAction) action); } else if (action instanceof Action.TransactionAuthorizerRunCommandAction) { return applyRetry(state, (Action.TransactionAuthorizerRunCommandAction) action); } else if (action instanceof Action.GetCardStatusAction) { return transitionOnGetCardStatus(state, (Action.GetCardStatusAction) action); } else if (action instanceof Action.ShowRemoveCardMessageAction) { return applyShowRemoveCardMessage(state, (Action.ShowRemoveCardMessageAction) action); } else if (action instanceof Action.SetTransactionValidatedAction) { return applySetTransactionValidated(state, (Action.SetTransactionValidatedAction) action); } else if (action instanceof Action.TransactionValidationRestartAction) { return applyMerge(state, (Action.TransactionValidationRestartAction) action); } else if (action instanceof Action.SetValidationFailedAction) { return applySetValidationFailed(state, (Action.SetValidationFailedAction) action); } else if (action instanceof Action.TransactionRequireSignatureAction) { return applyDelivery(state, (Action.TransactionRequireSignatureAction) action); } else if (action instanceof Action.TransactionSignatureCollectedAction) { return applyAcknowledge(state, (Action.TransactionSignatureCollectedAction) action); } else if (action instanceof Action.TransactionSignatureFailedAction) { return applyReset(state, (Action.TransactionSignatureFailedAction) action); } else if (action instanceof Action.RemoveCardAction) { return applyRemoveCard(state, (Action.RemoveCardAction) action); } else if (action instanceof Action.ShowApprovedMessageAction) { return applyShowApprovedMessage(state, (Action.ShowApprovedMessageAction) action); } else if (action instanceof Action.SetApprovedMessageShownAction) { return markDone(state, (Action.SetApprovedMessageShownAction) action); } else if (action instanceof Action.ShowPaymentCanceledMessageAction) { return applyShowPaymentCanceledMessage(state, (Action.ShowPaymentCanceledMessageAction) action); } else if (action instanceof Action.ShowThankYouMessageAction) { return reduceSelection(state, (Action.ShowThankYouMessageAction) action); } else if (action instanceof Action.CompleteTransactionAction) { return applyRemoval(state, (Action.CompleteTransactionAction) action); } else if (action instanceof Action.CancelTransaction) { return applyCompletion(state, (Action.CancelTransaction) action); } else if (action instanceof Action.StartSelectingAccessibilityModeAction) { return applyRoutedAction(state, (Action.StartSelectingAccessibilityModeAction) action); } else if (action instanceof Action.ConfigureAccessibilityMode) { return applyRedirect(state, (Action.ConfigureAccessibilityMode) action); } else if (action instanceof Action.CancelAccessibilityModeConfigurationAction) { return applyCancel(state, (Action.CancelAccessibilityModeConfigurationAction) action); } else if (action instanceof Action.SetReady) { return applySetReady(state, (Action.SetReady) action); } else if (action instanceof Action.SetWaitingForAmount) { return applySetWaitingForAmount(state, (Action.SetWaitingForAmount) action); } else if (action instanceof Action.StopTransactionAction) { return applyFinish(state, (Action.StopTransactionAction) action); } else if (action instanceof Action.SetUpdatingAction) { return applySetUpdating(state, (Action.SetUpdatingAction) action); } else if (action instanceof Action.UpdateSetInProgressAction) { return transitionOnUpdateSetInProgress(state, (Action.UpdateSetInProgressAction) action); } else if (action instanceof Action.UpdateRunCommandAction) { return transitionOnUpdateRunCommand(state, (Action.UpdateRunCommandAction) action); } else if (action instanceof Action.UpdateSetFailedAction) { return transitionOnUpdateSetFailed(state, (Action.UpdateSetFailedAction) action); } else if (action instanceof Action.UpdateSetBatchAction) { return transitionOnUpdateSetBatch(state, (Action.UpdateSetBatchAction) action); } else if (action instanceof Action.UpdateSetRebootingAction) { return transitionOnUpdateSetRebooting(state, (Action.UpdateSetRebootingAction) action); } else if (action instanceof Action.UpdateRestartAction) { return applyTrim(state, (Action.UpdateRestartAction) action); } else if (action instanceof Action.UpdateReconnectAction) { return applyRollback(state, (Action.UpdateReconnectAction) action); } else if (action instanceof Action.UpdateRebootTimeoutAction) { return applyFinish(state, (Action.UpdateRebootTimeoutAction) action); } else if (action instanceof Action.UpdateTransactionAction) { return transitionOnUpdateTransaction(state, (Action.UpdateTransactionAction) action); } else {
            // An Action subclass with no branch above throws here instead of being ignored.
            throw new NoWhenBranchMatchedException();
        }
    }


    /**
     * Base of every reducer input. The private constructors keep all subclasses nested here;
     * subclasses reach it either directly or through the marker overload with null.
     */
    public static abstract class Action {
        private Action() {
        }

        public /* synthetic */ Action(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Built by dispatch from ResetCommand; applyDiscard attaches the transport.
         */
        public static final class Connect extends Action {
            public static final Connect INSTANCE = new Connect();

            private Connect() {
                super(null);
            }

            public String toString() {
                return "Connect";
            }
        }

        /**
         * Posted by the transport listener when the channel is ready; applyIdle reacts to it.
         */
        public static final class TransportReady extends Action {
            public static final TransportReady INSTANCE = new TransportReady();

            private TransportReady() {
                super(null);
            }

            public String toString() {
                return "TransportReady";
            }
        }
        /** The reader's FinishCardCheck reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class FinishCardCheck extends Action {
            private final UUID id;

            public FinishCardCheck(UUID id) {
                super(null);
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }
        }

        /** The reader's ModeSelected reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class ModeSelected extends Action {
            private final UUID paymentId;
            private final AccessibilityMode mode;

            public ModeSelected(UUID paymentId, AccessibilityMode mode) {
                super(null);
                this.paymentId = paymentId;
                this.mode = mode;
            }

            public final UUID getPaymentId() {
                return this.paymentId;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }
        }

        /** The reader's ResultReceived reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class ResultReceived extends Action {
            private final UUID paymentId;
            private final Object result;
            private final Object data;

            public ResultReceived(UUID paymentId, Object result, Object data) {
                super(null);
                this.paymentId = paymentId;
                this.result = result;
                this.data = data;
            }

            public final UUID getPaymentId() {
                return this.paymentId;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getResult() {
                return (T) this.result;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getData() {
                return (T) this.data;
            }
        }

        /** The reader's PromptRequested reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class PromptRequested extends Action {
            private final PaymentTransaction payment;
            private final String title;
            private final String text;
            private final Object options;
            private final long timeout;

            public PromptRequested(PaymentTransaction payment, String title, String text, Object options, long timeout) {
                super(null);
                this.payment = payment;
                this.title = title;
                this.text = text;
                this.options = options;
                this.timeout = timeout;
            }

            public final PaymentTransaction getPayment() {
                return this.payment;
            }

            public final String getTitle() {
                return this.title;
            }

            public final String getText() {
                return this.text;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getOptions() {
                return (T) this.options;
            }

            public final long getTimeout() {
                return this.timeout;
            }
        }

        /** The reader's StaticPromptRequested reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class StaticPromptRequested extends Action {
            private final PaymentTransaction payment;
            private final String title;
            private final String text;
            private final Object options;

            public StaticPromptRequested(PaymentTransaction payment, String title, String text, Object options) {
                super(null);
                this.payment = payment;
                this.title = title;
                this.text = text;
                this.options = options;
            }

            public final PaymentTransaction getPayment() {
                return this.payment;
            }

            public final String getTitle() {
                return this.title;
            }

            public final String getText() {
                return this.text;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getOptions() {
                return (T) this.options;
            }
        }

        /** The reader's ReceiptReceived reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class ReceiptReceived extends Action {
            private final UUID paymentId;
            private final Object result;
            private final Object data;

            public ReceiptReceived(UUID paymentId, Object result, Object data) {
                super(null);
                this.paymentId = paymentId;
                this.result = result;
                this.data = data;
            }

            public final UUID getPaymentId() {
                return this.paymentId;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getResult() {
                return (T) this.result;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getData() {
                return (T) this.data;
            }
        }

        /** The reader's AuthorizationReceived reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class AuthorizationReceived extends Action {
            private final UUID paymentId;
            private final Object result;

            public AuthorizationReceived(UUID paymentId, Object result) {
                super(null);
                this.paymentId = paymentId;
                this.result = result;
            }

            public final UUID getPaymentId() {
                return this.paymentId;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getResult() {
                return (T) this.result;
            }
        }

        /** The reader's CancellationReceived reply as the pinpad handler reads it (no reply id routes it yet). */
        public static final class CancellationReceived extends Action {
            private final UUID paymentId;
            private final Object result;

            public CancellationReceived(UUID paymentId, Object result) {
                super(null);
                this.paymentId = paymentId;
                this.result = result;
            }

            public final UUID getPaymentId() {
                return this.paymentId;
            }

            @SuppressWarnings("unchecked")
            public final <T> T getResult() {
                return (T) this.result;
            }
        }



        /**
         * Wraps a command that dispatch could not map; checkCommandCondition sends it if the state
         * allows. getMessage and getCommand return the same field.
         */
        public static final class Request extends Action {
            private final app.cardreader.ReaderEvent message;

            public Request(app.cardreader.ReaderEvent message2) {
                super(null);
                this.message = message2;
            }

            public final app.cardreader.ReaderEvent getMessage() {
                return this.message;
            }

            /** The wrapped command, as the command checks read it. */
            public final app.cardreader.ReaderEvent getCommand() {
                return this.message;
            }

            public String toString() {
                return "Request";
            }
        }

        /**
         * Posted by the transport listener on a command timeout; applyDismiss handles it.
         */
        public static final class CommandTimeout extends Action {
            public static final CommandTimeout INSTANCE = new CommandTimeout();

            private CommandTimeout() {
                super(null);
            }

            public String toString() {
                return "CommandTimeout";
            }
        }

        /**
         * Posted by the transport listener, and by transition for payments that finished away from
         * the reader; applyResume handles it.
         */
        public static final class TransportDisconnected extends Action {
            public static final TransportDisconnected INSTANCE = new TransportDisconnected();

            private TransportDisconnected() {
                super(null);
            }

            public String toString() {
                return "TransportDisconnected";
            }
        }

        /**
         * Posted by the transport listener for an invalid transport; transitionOnInvalidTransport
         * maps every state to InvalidState.
         */
        public static final class InvalidTransport extends Action {
            public static final InvalidTransport INSTANCE = new InvalidTransport();

            private InvalidTransport() {
                super(null);
            }

            public String toString() {
                return "InvalidTransport";
            }
        }

        /**
         * Built by dispatch from CancelCommand; applySync handles it.
         */
        public static final class Disconnect extends Action {
            public static final Disconnect INSTANCE = new Disconnect();

            private Disconnect() {
                super(null);
            }

            public String toString() {
                return "Disconnect";
            }
        }

        /**
         * The name and settings go into the EnableBarcodeScannerState that applyUpdate builds from
         * NotConfiguredState.
         */
        public static final class ConfigurationStart extends Action {
            private final String name;
            private final TimedPayload settings;

            public ConfigurationStart(String name2, TimedPayload settings2) {
                super(null);
                this.name = name2;
                this.settings = settings2;
            }

            public final TimedPayload getSettings() {
                return this.settings;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "ConfigurationStart";
            }
        }

        /**
         * The commands become the batch's steps in applyStart; the name travels with the batch
         * state.
         */
        public static final class ConfigurationBatch extends Action {
            private final List<Command> items;
            private final String name;

            public ConfigurationBatch(List<? extends Command> items2, String name2) {
                super(null);
                this.items = (List<Command>) items2;
                this.name = name2;
            }

            public final List<Command> getItems() {
                return this.items;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "ConfigurationBatch";
            }
        }

        /**
         * applyPause stores the results and name in ConfigurationResultState.
         */
        public static final class ConfigurationBatchResult extends Action {
            private final String name;
            private final List<byte[]> results;

            public ConfigurationBatchResult(List<byte[]> results2, String name2) {
                super(null);
                this.results = results2;
                this.name = name2;
            }

            public final String getName() {
                return this.name;
            }

            public final List<byte[]> getResults() {
                return this.results;
            }

            public String toString() {
                return "ConfigurationBatchResult";
            }
        }

        /**
         * The constructor takes the pin bypass support second and the update status third;
         * transitionOnFinishConfiguration reads all three.
         */
        public static final class FinishConfigurationCommand extends Action {
            private final Map<String, SerializableRecord> items;
            private final reader.config.UpdateStatus result;
            private final PinBypassSupport status;

            public FinishConfigurationCommand(Map<String, ? extends SerializableRecord> items2, PinBypassSupport status2, reader.config.UpdateStatus result2) {
                super(null);
                this.items = (Map<String, SerializableRecord>) items2;
                this.status = status2;
                this.result = result2;
            }

            public final Map<String, SerializableRecord> getItems() {
                return this.items;
            }

            public final reader.config.UpdateStatus getResult() {
                return this.result;
            }

            public final PinBypassSupport getStatus() {
                return this.status;
            }

            public String toString() {
                return "FinishConfigurationCommand";
            }
        }

        /**
         * applyBlock puts the error and name into ConfigurationFailingState.
         */
        public static final class ConfigurationFailed extends Action {
            private final ConfigurationError error;
            private final String name;

            public ConfigurationFailed(ConfigurationError error2, String name2) {
                super(null);
                this.error = error2;
                this.name = name2;
            }

            public final ConfigurationError getError() {
                return this.error;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "ConfigurationFailed";
            }
        }

        /**
         * applySelection hands the reader config to FetchUpdateDescriptorsState.
         */
        public static final class ConfigurationDone extends Action {
            private final ReaderConfig result;

            public ConfigurationDone(ReaderConfig result2) {
                super(null);
                this.result = result2;
            }

            public final ReaderConfig getResult() {
                return this.result;
            }

            public String toString() {
                return "ConfigurationDone";
            }
        }

        /**
         * Built by dispatch from ConfigurationNotConfigured; only a failed configuration accepts
         * it.
         */
        public static final class SetNotConfiguredState extends Action {
            public static final SetNotConfiguredState INSTANCE = new SetNotConfiguredState();

            private SetNotConfiguredState() {
                super(null);
            }

            public String toString() {
                return "SetNotConfiguredState";
            }
        }

        /**
         * The descriptors become the pending list of FetchUpdateDescriptorsBatchState in
         * applyLoad.
         */
        public static final class UpdateDescriptorsBatch extends Action {
            private final List<Command> descriptors;
            private final String name;

            public UpdateDescriptorsBatch(String name2, List<? extends Command> descriptors2) {
                super(null);
                this.name = name2;
                this.descriptors = (List<Command>) descriptors2;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "UpdateDescriptorsBatch";
            }
        }

        /**
         * applyEnqueue fails configuration with this error and name.
         */
        public static final class UpdateDescriptorsFailed extends Action {
            private final ConfigurationError error;
            private final String name;

            public UpdateDescriptorsFailed(ConfigurationError error2, String name2) {
                super(null);
                this.error = error2;
                this.name = name2;
            }

            public final ConfigurationError getError() {
                return this.error;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("UpdateDescriptorsFailed [");
                sb.append(this.error);
                sb.append(']');
                return sb.toString();
            }
        }

        /**
         * Carries the text shown while switching to ready; dispatch builds it from
         * ConnectDeviceCommand's value.
         */
        public static final class SetReady extends Action {
            private final String name;

            public SetReady(String name2) {
                super(null);
                this.name = name2;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "SetReady";
            }
        }

        /**
         * Carries the text shown while switching to waiting-for-amount; dispatch builds it from
         * RequestCardCommand's value.
         */
        public static final class SetWaitingForAmount extends Action {
            private final String name;

            public SetWaitingForAmount(String name2) {
                super(null);
                this.name = name2;
            }

            public final String getName() {
                return this.name;
            }

            public String toString() {
                return "SetWaitingForAmount";
            }
        }

        /**
         * Built by dispatch from ReaderEvent.Ack; applyResult starts the payment with the request.
         */
        public static final class StartTransaction extends Action {
            private final PaymentTransaction request;

            public StartTransaction(PaymentTransaction request2) {
                super(null);
                this.request = request2;
            }

            public final PaymentTransaction getRequest() {
                return this.request;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("StartTransaction[");
                sb.append(this.request.getId());
                sb.append(']');
                return sb.toString();
            }
        }

        /**
         * Built from ReaderEvent.DetailsReceived; applyCardAction stores the approval in
         * ApprovedState.
         */
        public static final class TransactionApproved extends Action {
            private final PaymentSessionDetails approval;
            private final UUID transactionId;

            public TransactionApproved(UUID transactionId2, PaymentSessionDetails approval2) {
                super(null);
                this.transactionId = transactionId2;
                this.approval = approval2;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            public final PaymentSessionDetails getApproval() {
                return this.approval;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("TransactionApproved[");
                sb.append(this.transactionId);
                sb.append(']');
                return sb.toString();
            }
        }

        /**
         * Built from ChunksCommand; applyStop passes the hashes to HasDescriptorsState.
         */
        public static final class SetHasDescriptors extends Action {
            private final List<byte[]> hashes;

            public SetHasDescriptors(List<byte[]> hashes2) {
                super(null);
                this.hashes = hashes2;
            }

            public final List<byte[]> getHashes() {
                return this.hashes;
            }

            public String toString() {
                return "SetHasDescriptors";
            }
        }

        /**
         * applyExpire declines the payment with this failure.
         */
        public static final class DescriptorFetcherFailed extends Action {
            private final PaymentError failure;

            public DescriptorFetcherFailed(PaymentError failure2) {
                super(null);
                this.failure = failure2;
            }

            public final PaymentError getFailure() {
                return this.failure;
            }

            public String toString() {
                return "DescriptorFetcherFailed";
            }
        }

        /**
         * applyRequestInAppGratuity copies the gratuity option, attempt and flag into
         * WaitingForGratuityState without building a frame.
         */
        public static final class RequestInAppGratuity extends Action {
            private final Gratuity amountOption;
            private final int attempt;
            private final boolean gratuityFlag;
            private final PaymentTransaction request;

            public RequestInAppGratuity(PaymentTransaction request2, Gratuity amountOption2, int attempt2, boolean gratuityFlag2) {
                super(null);
                this.request = request2;
                this.amountOption = amountOption2;
                this.attempt = attempt2;
                this.gratuityFlag = gratuityFlag2;
            }

            public final PaymentTransaction getRequest() {
                return this.request;
            }

            public final Gratuity getAmountOption() {
                return this.amountOption;
            }

            public final int getAttempt() {
                return this.attempt;
            }

            public final boolean isGratuityFlag() {
                return this.gratuityFlag;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("RequestInAppGratuity[");
                sb.append(this.request.getId());
                sb.append(']');
                return sb.toString();
            }
        }

        /**
         * The title is shown on the reader; the error is not read by
         * applyShowGratuityErrorMessage.
         */
        public static final class ShowGratuityErrorMessage extends Action {
            private final DeviceInfo error;
            private final String title;
            private final UUID transactionId;

            public ShowGratuityErrorMessage(UUID transactionId2, String title2, DeviceInfo error2) {
                super(null);
                this.transactionId = transactionId2;
                this.title = title2;
                this.error = error2;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            public final String getTitle() {
                return this.title;
            }

            public final DeviceInfo getError() {
                return this.error;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("ShowGratuityErrorMessage[");
                sb.append(this.transactionId);
                sb.append(']');
                return sb.toString();
            }
        }

        /**
         * Built from GratuityEvent.GratuityFailed; transitionOnFailGratuity declines with the
         * failure.
         */
        public static final class FailGratuity extends Action {
            private final PaymentError failure;
            private final UUID transactionId;

            public FailGratuity(UUID transactionId2, PaymentError failure2) {
                super(null);
                this.transactionId = transactionId2;
                this.failure = failure2;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            /** The router's and handlers' names for the transaction id and the failure. */
            public final UUID getId() {
                return this.transactionId;
            }

            public final PaymentError getError() {
                return this.failure;
            }

            public final PaymentError getFailure() {
                return this.failure;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("FailGratuity[");
                sb.append(this.transactionId);
                sb.append(']');
                return sb.toString();
            }
        }

        /**
         * applyUpdate puts the request into HasGratuityValueState in place of the payment it had.
         */
        public static final class SetGratuityValue extends Action {
            private final PaymentTransaction request;

            public SetGratuityValue(PaymentTransaction request2) {
                super(null);
                this.request = request2;
            }

            public final PaymentTransaction getRequest() {
                return this.request;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("SetGratuityValue[");
                sb.append(this.request.getId());
                sb.append(']');
                return sb.toString();
            }
        }

        /**
         * The request is null for the Responses that transition replays; updateInProgressState and
         * the sequence-matching batch handlers treat such a reply as unmatched.
         */
        public static final class Response extends Action {
            private final Container response;
            private final Container request;

            public Response(Container request, Container reply) {
                this.request = request;
                this.response = reply;
            }

            public final Container getRequest() {
                return this.request;
            }

            public final Container getReply() {
                return this.response;
            }

            @Override
            public String toString() {
                return "Response";
            }
        }

        /**
         * Posted by the transport listener when a command could not be sent; applyCommandNotSent
         * handles it.
         */
        public static final class CommandNotSent extends Action {
            public static final CommandNotSent INSTANCE = new CommandNotSent();

            private CommandNotSent() {
            }

            @Override
            public String toString() {
                return "CommandNotSent";
            }
        }

        /**
         * The field named descriptors holds the ReaderUpdateStatus from which applyRefresh builds
         * the new snapshot.
         */
        public static final class UpdateDescriptorsDone extends Action {
            private final ReaderUpdateStatus descriptors;

            public UpdateDescriptorsDone(ReaderUpdateStatus result) {
                this.descriptors = result;
            }

            public final ReaderUpdateStatus getDescriptors() {
                return this.descriptors;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsDone";
            }
        }

        /**
         * The descriptors start the payment's descriptor fetch in applyPrefetch.
         */
        public static final class DescriptorFetcherBatch extends Action {
            private final List<Command> descriptors;

            public DescriptorFetcherBatch(List<? extends Command> descriptors) {
                this.descriptors = (List<Command>)descriptors;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            @Override
            public String toString() {
                return "DescriptorFetcherBatch";
            }
        }

        /**
         * The builder becomes the gratuity prompt frame in applyPaymentAction; the index is the
         * attempt and the flag is the enabled switch.
         */
        public static final class RequestGratuity extends Action {
            private final PaymentTransaction transaction;
            private final Gratuity amount;
            private final int index;
            private final boolean flag;
            private final CommandBuilder source;

            public RequestGratuity(PaymentTransaction request, Gratuity amountOption, int attempt, boolean gratuityFlag, CommandBuilder mode) {
                this.transaction = request;
                this.amount = amountOption;
                this.index = attempt;
                this.flag = gratuityFlag;
                this.source = mode;
            }

            public final boolean isEnabled() {
                return this.flag;
            }

            public final CommandBuilder getMode() {
                return this.source;
            }

            public final int getAttempt() {
                return this.index;
            }

            public final Gratuity getAmount() {
                return this.amount;
            }

            public final PaymentTransaction getRequest() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "RequestGratuity[" + this.transaction.getId() + "]";
            }
        }

        /**
         * applyRetry declines with the failure only from CancelGratuityRequestedState for the same
         * id.
         */
        public static final class CancelGratuity extends Action {
            private final UUID id;
            private final PaymentError payment;

            public CancelGratuity(UUID transactionId, PaymentError failure) {
                this.id = transactionId;
                this.payment = failure;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getFailure() {
                return this.payment;
            }

            @Override
            public String toString() {
                return "CancelGratuity[" + this.id + "]";
            }
        }

        /**
         * Built from ReaderMessage.ReaderReply; applySelect uses the transaction as the final
         * amount.
         */
        public static final class SetFinalAmountAction extends Action {
            private final PaymentTransaction transaction;

            public SetFinalAmountAction(PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "SetFinalAmount[" + this.transaction.getId() + "]";
            }
        }

        /**
         * applyCardRemovedAction stores the installment in InstallmentSelectedState.
         */
        public static final class SelectInstallmentAction extends Action {
            private final UUID id;
            private final InstallmentOption installment;

            public SelectInstallmentAction(UUID id, InstallmentOption installment) {
                this.id = id;
                this.installment = installment;
            }

            public final UUID getId() {
                return this.id;
            }

            public final InstallmentOption getInstallment() {
                return this.installment;
            }

            @Override
            public String toString() {
                return "SelectInstallment[" + this.id + "]";
            }
        }

        /**
         * transitionOnWaitForInstallment shows the message and keeps the installment options.
         */
        public static final class WaitForInstallmentAction extends Action {
            /** The handlers' name for installments. */
            public final List<InstallmentOption> getOptions() {
                return this.installments;
            }

            private final UUID id;
            private final List<InstallmentOption> installments;
            private final String message;

            public WaitForInstallmentAction(UUID id, String message, List<InstallmentOption> installments) {
                this.id = id;
                this.installments = installments;
                this.message = message;
            }

            public final UUID getId() {
                return this.id;
            }

            public final String getMessage() {
                return this.message;
            }

            public final List<InstallmentOption> getInstallments() {
                return this.installments;
            }

            @Override
            public String toString() {
                return "WaitForInstallment[" + this.id + "]";
            }
        }

        /**
         * transitionOnFailInstallment declines with this error.
         */
        public static final class FailInstallmentAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public FailInstallmentAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "FailInstallment[" + this.id + "]";
            }
        }

        public static final class InitTransactionAction extends Action {
            /** The handlers' name for currency. */
            public final String getInfo() {
                return this.currency;
            }

            /** The handlers' name for params. */
            public final CommandBuilder getRequest() {
                return this.params;
            }

            private final CommandBuilder params;
            private final String currency;

            public InitTransactionAction(CommandBuilder params, String currency) {
                this.params = params;
                this.currency = currency;
            }

            public final CommandBuilder getParams() {
                return this.params;
            }

            public final String getCurrency() {
                return this.currency;
            }

            @Override
            public String toString() {
                return "InitTransaction";
            }
        }

        /**
         * transitionOnInitTransactionFailed declines with this error.
         */
        public static final class InitTransactionFailedAction extends Action {
            private final PaymentError error;

            public InitTransactionFailedAction(PaymentError error) {
                this.error = error;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "InitTransactionFailed";
            }
        }

        /**
         * The app event itself is turned into the frame that selects the application.
         */
        public static final class SelectExtAppAction extends Action {
            private final UUID id;
            private final ReaderEventWithCode app;

            public SelectExtAppAction(UUID id, ReaderEventWithCode app) {
                this.id = id;
                this.app = app;
            }

            public final ReaderEventWithCode getApp() {
                return this.app;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "SelectExtApp";
            }
        }

        /**
         * Built from FinalizedEvent; applyTransactionAction stores the request and signatures for
         * authorization.
         */
        public static final class RequestAuthAction extends Action {
            private final UUID id;
            private final app.payment.ReaderCommand request;
            private final List<byte[]> signatures;

            public RequestAuthAction(UUID id, app.payment.ReaderCommand request, List<byte[]> signatures) {
                this.id = id;
                this.request = request;
                this.signatures = signatures;
            }

            public final app.payment.ReaderCommand getRequest() {
                return this.request;
            }

            public final UUID getId() {
                return this.id;
            }

            public final List<byte[]> getSignatures() {
                return this.signatures;
            }

            @Override
            public String toString() {
                return "RequestAuth[" + this.id + "]";
            }
        }

        /**
         * Built from AbortedEvent; applyRequestValidation stores the request and signatures for
         * validation.
         */
        public static final class RequestValidationAction extends Action {
            private final UUID id;
            private final app.payment.ReaderCommand request;
            private final List<byte[]> signatures;

            public RequestValidationAction(UUID id, app.payment.ReaderCommand request, List<byte[]> signatures) {
                this.id = id;
                this.request = request;
                this.signatures = signatures;
            }

            public final app.payment.ReaderCommand getRequest() {
                return this.request;
            }

            public final UUID getId() {
                return this.id;
            }

            public final List<byte[]> getSignatures() {
                return this.signatures;
            }

            @Override
            public String toString() {
                return "RequestValidation[" + this.id + "]";
            }
        }

        /**
         * Built from ContinueTransaction; transitionOnUpdateTransaction swaps the transaction in
         * after a reader message.
         */
        public static final class UpdateTransactionAction extends Action {
            private final PaymentTransaction transaction;

            public UpdateTransactionAction(PaymentTransaction transaction) {
                this.transaction = transaction;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "UpdateTransaction";
            }
        }

        /**
         * applyPinEntry reads the id through getPayments and uses the commands and transaction to
         * start the batch.
         */
        public static final class TransactionAuthorizerBatchAction extends Action {
            /** The handlers' name for id. */
            public final UUID getPayments() {
                return this.id;
            }

            private final UUID id;
            private final List<Command> commands;
            private final app.payment.ReaderCommand transaction;

            public TransactionAuthorizerBatchAction(UUID id, List<? extends Command> commands, app.payment.ReaderCommand transaction) {
                this.id = id;
                this.commands = (List<Command>)commands;
                this.transaction = transaction;
            }

            public final List<Command> getCommands() {
                return this.commands;
            }

            public final UUID getId() {
                return this.id;
            }

            public final app.payment.ReaderCommand getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerBatch[" + this.id + "]";
            }
        }

        /**
         * applyConfirm does not read the id; only the current state decides the outcome.
         */
        public static final class TransactionAuthorizerBatchDoneAction extends Action {
            private final UUID id;

            public TransactionAuthorizerBatchDoneAction(UUID id) {
                this.id = id;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerBatchDone[" + this.id + "]";
            }
        }

        /**
         * applyRetry uses only the command builder; the id appears in toString.
         */
        public static final class TransactionAuthorizerRunCommandAction extends Action {
            private final UUID id;
            private final CommandBuilder command;

            public TransactionAuthorizerRunCommandAction(UUID id, CommandBuilder command) {
                this.id = id;
                this.command = command;
            }

            public final CommandBuilder getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerRunCommand[" + this.id + "]";
            }
        }

        /**
         * applyReplace compares the id with the state's transaction and uses the error for the
         * decline or cancel.
         */
        public static final class TransactionAuthorizerFailedAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public TransactionAuthorizerFailedAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "TransactionAuthorizerFailed[" + this.id + "]";
            }
        }

        /**
         * applySetTransactionValidated stores the validation in TransactionValidatedState.
         */
        public static final class SetTransactionValidatedAction extends Action {
            private final UUID id;
            private final PaymentSessionDetails validation;

            public SetTransactionValidatedAction(UUID id, PaymentSessionDetails validation) {
                this.id = id;
                this.validation = validation;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @Override
            public String toString() {
                return "SetTransactionValidated[" + this.id + "]";
            }
        }

        /**
         * applySetValidationFailed uses the error for either the detached failure or the decline.
         */
        public static final class SetValidationFailedAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public SetValidationFailedAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "SetValidationFailed[" + this.id + "]";
            }
        }

        /**
         * applyMerge reads only the transaction; the error is carried but not used there.
         */
        public static final class TransactionValidationRestartAction extends Action {
            private final PaymentTransaction transaction;
            private final PaymentError error;

            public TransactionValidationRestartAction(PaymentTransaction transaction, PaymentError error) {
                this.transaction = transaction;
                this.error = error;
            }

            public final PaymentError getError() {
                return this.error;
            }

            public final PaymentTransaction getTransaction() {
                return this.transaction;
            }

            @Override
            public String toString() {
                return "TransactionValidationRestart[" + this.transaction.getId() + "]";
            }
        }

        /**
         * The four-argument constructor leaves signatureOptions null; dispatch uses the
         * five-argument one.
         */
        public static final class TransactionRequireSignatureAction extends Action {
            /** The handlers' name for id. */
            public final UUID getId() {
                return this.id;
            }

            private final UUID id;
            private final String message;
            private final SignatureRequest request;
            private final PaymentSessionDetails validation;

            public TransactionRequireSignatureAction(UUID id, String message, SignatureRequest request, PaymentSessionDetails validation) {
                this.id = id;
                this.message = message;
                this.request = request;
                this.validation = validation;
            }

            /** The reader request's reference: the session's signature options (as V1's Record carries it). */
            private Reference2 signatureOptions;

            public TransactionRequireSignatureAction(UUID id, String message, SignatureRequest request, PaymentSessionDetails validation, Reference2 signatureOptions) {
                this(id, message, request, validation);
                this.signatureOptions = signatureOptions;
            }

            public final Reference2 getSignatureOptions() {
                return this.signatureOptions;
            }

            public final SignatureRequest getRequest() {
                return this.request;
            }

            public final String getMessage() {
                return this.message;
            }

            public final PaymentSessionDetails getValidation() {
                return this.validation;
            }

            @Override
            public String toString() {
                return "TransactionRequireSignature[" + this.id + "]";
            }
        }

        /**
         * applyAcknowledge stores the signature in SignatureCollectedState.
         */
        public static final class TransactionSignatureCollectedAction extends Action {
            private final UUID id;
            private final ProcessingTable signature;

            public TransactionSignatureCollectedAction(UUID id, ProcessingTable signature) {
                this.id = id;
                this.signature = signature;
            }

            public final UUID getId() {
                return this.id;
            }

            public final ProcessingTable getSignature() {
                return this.signature;
            }

            @Override
            public String toString() {
                return "TransactionSignatureCollected[" + this.id + "]";
            }
        }

        /**
         * applyReset declines with this error.
         */
        public static final class TransactionSignatureFailedAction extends Action {
            private final UUID id;
            private final PaymentError error;

            public TransactionSignatureFailedAction(UUID id, PaymentError error) {
                this.id = id;
                this.error = error;
            }

            public final UUID getId() {
                return this.id;
            }

            public final PaymentError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "TransactionSignatureFailed[" + this.id + "]";
            }
        }

        /**
         * Built from TransactionEvent.Started; transitionOnGetCardStatus starts the card status
         * wait.
         */
        public static final class GetCardStatusAction extends Action {
            private final UUID id;

            public GetCardStatusAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "GetCardStatus[" + this.id + "]";
            }
        }

        /**
         * Carries the reader's confirmation, whose name applyShowRemoveCardMessage compares with
         * the transaction.
         */
        public static final class ShowRemoveCardMessageAction extends Action {
            private final Confirmed message;

            public ShowRemoveCardMessageAction(Confirmed message) {
                this.message = message;
            }

            public final Confirmed getMessage() {
                return this.message;
            }

            @Override
            public String toString() {
                return "ShowRemoveCardMessage";
            }
        }

        /**
         * Built from TransactionEvent.Finished; applyRemoveCard moves to CardIsRemovedState.
         */
        public static final class RemoveCardAction extends Action {
            private final UUID id;

            public RemoveCardAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "RemoveCard[" + this.id + "]";
            }
        }

        /**
         * The constructor takes the text first and the id second, matching the order dispatch
         * uses.
         */
        public static final class ShowApprovedMessageAction extends Action {
            private final UUID id;
            private final String text;

            public ShowApprovedMessageAction(String text, UUID id) {
                this.id = id;
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ShowApprovedMessage[" + this.id + "]";
            }
        }

        /**
         * markDone marks the approval message as shown for this id.
         */
        public static final class SetApprovedMessageShownAction extends Action {
            private final UUID id;

            public SetApprovedMessageShownAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "SetApprovedMessageShown[" + this.id + "]";
            }
        }

        /**
         * reduceSelection shows this text once the card is out.
         */
        public static final class ShowThankYouMessageAction extends Action {
            private final UUID id;
            private final String text;

            public ShowThankYouMessageAction(UUID id, String text) {
                this.id = id;
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ShowThankYouMessage[" + this.id + "]";
            }
        }

        /**
         * applyShowPaymentCanceledMessage shows this text only for a forced decline.
         */
        public static final class ShowPaymentCanceledMessageAction extends Action {
            private final UUID id;
            private final String text;

            public ShowPaymentCanceledMessageAction(UUID id, String text) {
                this.id = id;
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ShowPaymentCanceledMessage[" + this.id + "]";
            }
        }

        /**
         * Built from ReaderEvent.Ping; applyRemoval completes the payment.
         */
        public static final class CompleteTransactionAction extends Action {
            private final UUID id;

            public CompleteTransactionAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "CompleteTransaction[" + this.id + "]";
            }
        }

        /**
         * Built from ReaderEvent.Close; applyCompletion uses the failure in whichever cancel state
         * applies.
         */
        public static final class CancelTransaction extends Action {
            private final UUID id;
            private final PaymentError payment;

            public CancelTransaction(UUID id, PaymentError payment) {
                this.id = id;
                this.payment = payment;
            }

            public final PaymentError getFailure() {
                return this.payment;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "CancelTransaction[" + this.id + "]";
            }
        }

        /**
         * applyRoutedAction preselects this mode when it stops the reader for mode selection.
         */
        public static final class StartSelectingAccessibilityModeAction extends Action {
            private final UUID id;
            private final AccessibilityMode mode;

            public StartSelectingAccessibilityModeAction(UUID id, AccessibilityMode mode) {
                this.id = id;
                this.mode = mode;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "StartSelectingAccessibilityMode[" + this.id + "]";
            }
        }

        /**
         * The constructor takes the mode before the id; applyRedirect applies the mode and
         * settings to the transaction.
         */
        public static final class ConfigureAccessibilityMode extends Action {
            private final UUID id;
            private final AccessibilityMode mode;
            private final ColorScheme settings;

            public ConfigureAccessibilityMode(AccessibilityMode mode, UUID id, ColorScheme settings) {
                this.id = id;
                this.mode = mode;
                this.settings = settings;
            }

            public final AccessibilityMode getMode() {
                return this.mode;
            }

            public final ColorScheme getSettings() {
                return this.settings;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "ConfigureAccessibilityMode[" + this.id + "]";
            }
        }

        /**
         * applyCancel returns mode selection to TransactionStartedState for this id.
         */
        public static final class CancelAccessibilityModeConfigurationAction extends Action {
            private final UUID id;

            public CancelAccessibilityModeConfigurationAction(UUID id) {
                this.id = id;
            }

            public final UUID getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return "CancelAccessibilityModeConfiguration[" + this.id + "]";
            }
        }

        /**
         * Built by dispatch from NoopCommand; applyFinish returns a completed payment to
         * housekeeping.
         */
        public static final class StopTransactionAction extends Action {
            public static final StopTransactionAction INSTANCE = new StopTransactionAction();

            private StopTransactionAction() {
            }

            @Override
            public String toString() {
                return "StopTransaction";
            }
        }

        /**
         * Built by dispatch from ChargeCardCommand; applySetUpdating shows this text while
         * switching to an update.
         */
        public static final class SetUpdatingAction extends Action {
            private final String text;

            public SetUpdatingAction(String text) {
                this.text = text;
            }

            public final String getText() {
                return this.text;
            }

            @Override
            public String toString() {
                return "SetUpdating";
            }
        }

        /**
         * transition builds the packet frame from this builder when the update enters
         * UpdateBatchingState.
         */
        public static final class UpdateRunCommandAction extends Action {
            private final CommandBuilder command;

            public UpdateRunCommandAction(CommandBuilder command) {
                this.command = command;
            }

            public final CommandBuilder getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "UpdateRunCommand";
            }
        }

        /**
         * transitionOnUpdateSetInProgress puts the descriptors and progress into a fresh
         * InProgressStatus.
         */
        public static final class UpdateSetInProgressAction extends Action {
            private final List<Command> descriptors;
            private final ReaderConnection progress;

            public UpdateSetInProgressAction(List<? extends Command> descriptors, ReaderConnection progress) {
                this.descriptors = (List<Command>)descriptors;
                this.progress = progress;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final ReaderConnection getProgress() {
                return this.progress;
            }

            @Override
            public String toString() {
                return "UpdateSetInProgress";
            }
        }

        /**
         * Only a started update records this error, in UpdateFailedState.
         */
        public static final class UpdateSetFailedAction extends Action {
            private final UpdateReaderError error;

            public UpdateSetFailedAction(UpdateReaderError error) {
                this.error = error;
            }

            public final UpdateReaderError getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "UpdateSetFailed";
            }
        }

        /**
         * Built from UpdateAction.Idle; it moves a started update to UpdateBatchState.
         */
        public static final class UpdateSetBatchAction extends Action {
            public static final UpdateSetBatchAction INSTANCE = new UpdateSetBatchAction();

            private UpdateSetBatchAction() {
            }

            @Override
            public String toString() {
                return "UpdateSetBatch";
            }
        }

        /**
         * Built from UpdateAction.Done; applyTrim restarts a failed or preparing update.
         */
        public static final class UpdateRestartAction extends Action {
            public static final UpdateRestartAction INSTANCE = new UpdateRestartAction();

            private UpdateRestartAction() {
            }

            @Override
            public String toString() {
                return "UpdateRestart";
            }
        }

        /**
         * transition sends the reboot frame built from this builder.
         */
        public static final class UpdateSetRebootingAction extends Action {
            private final CommandBuilder command;

            public UpdateSetRebootingAction(CommandBuilder command) {
                this.command = command;
            }

            public final CommandBuilder getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "UpdateSetRebooting";
            }
        }

        /**
         * Built from UpdateAction.Reboot; only UpdateApplyingState reconnects.
         */
        public static final class UpdateReconnectAction extends Action {
            public static final UpdateReconnectAction INSTANCE = new UpdateReconnectAction();

            private UpdateReconnectAction() {
            }

            @Override
            public String toString() {
                return "UpdateReconnect";
            }
        }

        /**
         * Built from UpdateAction.Retry; any update state disconnects.
         */
        public static final class UpdateRebootTimeoutAction extends Action {
            public static final UpdateRebootTimeoutAction INSTANCE = new UpdateRebootTimeoutAction();

            private UpdateRebootTimeoutAction() {
            }

            @Override
            public String toString() {
                return "UpdateRebootTimeout";
            }
        }
    }

    /**
     * Thrown by rejectAction in active states, and by applyRemoval for an approved payment without
     * its flag. As an AssertionError it is an Error, so catch blocks for Exception do not stop it.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Thrown by the reply handlers when a reply arrives in a state that cannot take it, whether or
     * not the reader is active.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }
}
