package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.ReaderState;
import app.payment.CardInsertedEvent;
import app.payment.PaymentState;
import app.state2.ObservableState;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import threads.Scheduler;

/**
 * Reduces reader actions and command responses to the next reader state.
 */
public final class StateReducer implements TerminalState {

    @NotNull
    private final ServiceLister transport;

    @NotNull
    private final String sessionId;

    @NotNull
    private final Scheduler clock;

    @NotNull
    private final ConnectionStateHolder channel;

    @NotNull
    private final ObservableState<ReaderState> stateFlow;

    /**
     * Extends AssertionError, so it is an Error and passes through catch blocks for Exception. The
     * message names both the action and the state it arrived in.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(@NotNull ReaderState state, @NotNull Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Also an Error, not an Exception. It is thrown when a response arrives in a state that does
     * not expect it, and the message holds both the response and the state.
     */
    public static final class UnsupportedCommandError extends AssertionError {
        public UnsupportedCommandError(@NotNull ReaderState state, @NotNull Container container) {
            super("Command " + container + " is not expected in state " + state);
        }
    }

    /**
     * Only Initializing and Idle move to Closing, keeping transaction, stage and session and
     * adding the action's value.
     */
    @NotNull
    private final ReaderState onUnfocus(@NotNull ReaderState state, @NotNull Action.Unfocus action) {
        if (state instanceof BaseState.Initializing) {
            BaseState.Initializing initializing = (BaseState.Initializing) state;
            state = new BaseState.Closing(initializing.getTransaction(), initializing.getStage(), initializing.getSession(), action.getValue());
        } else if (state instanceof BaseState.Idle) {
            BaseState.Idle idle = (BaseState.Idle) state;
            state = new BaseState.Closing(idle.getTransaction(), idle.getStage(), idle.getSession(), action.getValue());
        } else if (!(state instanceof BaseState.Closed) && !(state instanceof BaseState.Closing)) {
            state = failIfUnsupported(state, action);
        }
        return state;
    }

    /**
     * The validity and status check comes before the state check. An invalid or non-zero-status
     * response yields the shared InvalidResponse instance in any state, even one that would
     * otherwise throw UnsupportedCommandError.
     */
    @NotNull
    private final ReaderState applyCardDataResponse(@NotNull ReaderState state, @NotNull Container command) {
        if (command.isValid() && command.getStatus() == 0) {
            // The four card-entry states converge on CardDataReceived. Each keeps its transaction,
            // stage, session, parameters and extras, merges the tags read from the response into
            // the transaction state, and adds the parsed template.
            if (state instanceof BaseState.WaitingForCard) {
                BaseState.WaitingForCard current = (BaseState.WaitingForCard) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTags(command)), current.getParameters(),
                        CommandCodec.parseTemplate(command, null, 1, null), kotlin.collections.CollectionsKt.listOf(command.getPayload()), current.getExtras());
            } else if (state instanceof BaseState.WaitingForCardRetry) {
                BaseState.WaitingForCardRetry current = (BaseState.WaitingForCardRetry) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTags(command)), current.getParameters(),
                        CommandCodec.parseTemplate(command, null, 1, null), kotlin.collections.CollectionsKt.listOf(command.getPayload()), current.getExtras());
            } else if (state instanceof BaseState.CardInserted) {
                BaseState.CardInserted current = (BaseState.CardInserted) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTags(command)), current.getParameters(),
                        CommandCodec.parseTemplate(command, null, 1, null), kotlin.collections.CollectionsKt.listOf(command.getPayload()), current.getExtras());
            } else if (state instanceof BaseState.CardTapped) {
                BaseState.CardTapped current = (BaseState.CardTapped) state;
                state = new BaseState.CardDataReceived(current.getTransaction(), current.getStage(), current.getSession(),
                        current.getTransactionState().withTags(CommandCodec.readTags(command)), current.getParameters(),
                        CommandCodec.parseTemplate(command, null, 1, null), kotlin.collections.CollectionsKt.listOf(command.getPayload()), current.getExtras());
            } else {
                // CardDataComplete is the only other state accepted, and the same state object is
                // returned for it. Any other state means the response arrived out of order and
                // throws.
                if (!(state instanceof BaseState.CardDataComplete)) {
                    throw new UnsupportedCommandError(state, command);
                }
                ((BaseState.CardDataComplete) state).getTransactionState().withTags(CommandCodec.readTags(command));
            }
            return state;
        }
        return BaseState.InvalidResponse.INSTANCE;
    }

    /**
     * Only a CardInsertedEvent.Pending whose transaction id passes kotlin.jvm.internal.Intrinsics.a against the action's
     * id moves to CardEntryUpdated. Every other case returns the state unchanged rather than
     * failing.
     */
    @NotNull
    private final ReaderState onFilterUpdate(@NotNull ReaderState state, @NotNull Action.FilterUpdate action) {
        if (state instanceof CardInsertedEvent.Pending) {
            CardInsertedEvent.Pending pending = (CardInsertedEvent.Pending) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(pending.getTransactionState().getTransactionId(), action.getTransactionId())) {
                state = new BaseState.CardEntryUpdated(pending.getTransaction(), pending.getStage(), pending.getSession(),
                        pending.getTransactionState(), pending.getData(), pending.getExtras(), action.getValue());
            }
        }
        return state;
    }

    @NotNull
    private final ReaderState appendChunkResponse(@NotNull BaseState.CollectingChunks state, @Nullable Container previous, @NotNull Container command) {
        return new BaseState.CollectingResponses(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), state.getChunks(), kotlin.collections.CollectionsKt.plus(state.getResponses(), command));
    }

    /**
     * Only AwaitingReceipt passes, and only when kotlin.jvm.internal.Intrinsics.a accepts its transaction id and the
     * action's id. Unlike onFilterUpdate and onMute, a failed check is not ignored but goes to
     * failIfUnsupported.
     */
    @NotNull
    private final ReaderState onResume(@NotNull ReaderState state, @NotNull Action.Resume action) {
        if (state instanceof BaseState.AwaitingReceipt) {
            BaseState.AwaitingReceipt awaiting = (BaseState.AwaitingReceipt) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(awaiting.getTransactionState().getTransactionId(), action.getTransactionId())) {
                return new BaseState.ReceiptReady(awaiting.getTransaction(), awaiting.getStage(), awaiting.getSession(),
                        awaiting.getTransactionState(), awaiting.getData(), awaiting.getExtras(), awaiting.getOptions(),
                        action.getValue(), action.getDetails(), null, 512, null);
            }
        }
        return failIfUnsupported(state, action);
    }

    /**
     * Every response stays in CollectingResponses. Unlike appendRecordResponse, there is no split
     * on the command code of the previous response.
     */
    @NotNull
    private final ReaderState appendResponse(@NotNull BaseState.CollectingResponses state, @Nullable Container previous, @NotNull Container command) {
        return new BaseState.CollectingResponses(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), state.getChunks(), kotlin.collections.CollectionsKt.plus(state.getResponses(), command));
    }

    /**
     * When kotlin.jvm.internal.Intrinsics.a rejects the ids, or the state is not AwaitingConfirmation, the state is
     * returned unchanged with no error.
     */
    @NotNull
    private final ReaderState onMute(@NotNull ReaderState state, @NotNull Action.Mute action) {
        ReaderState next = state;
        if (state instanceof BaseState.AwaitingConfirmation) {
            BaseState.AwaitingConfirmation awaiting = (BaseState.AwaitingConfirmation) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(awaiting.getTransactionState().getTransactionId(), action.getTransactionId())) {
                // A pending confirmation keeps the action's value in ConfirmationResult. A
                // non-pending one becomes Confirmed and the action's value is not kept.
                if (awaiting.isPending()) {
                    return new BaseState.ConfirmationResult(awaiting.getTransaction(), awaiting.getStage(), awaiting.getSession(),
                            awaiting.getTransactionState(), awaiting.getOutcome(), action.getValue());
                }
                next = new BaseState.Confirmed(awaiting.getTransaction(), awaiting.getStage(), awaiting.getSession(),
                        awaiting.getTransactionState(), awaiting.getOutcome());
            }
        }
        return next;
    }

    /**
     * A null previous (the first response) always takes the records branch. In the chunk branch
     * only the payload is added to the chunks and responses are kept. In the records branch the
     * whole container is added to responses, and the expected value is carried over.
     */
    @NotNull
    private final ReaderState appendRecordResponse(@NotNull BaseState.CollectingRecords state, @Nullable Container previous, @NotNull Container command) {
        // A response with the same command code as the previous one continues its data
        return previous != null && previous.getCommandCode() == command.getCommandCode()
                ? new BaseState.CollectingChunks(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), kotlin.collections.CollectionsKt.plus(state.getChunks(), command.getPayload()), state.getResponses())
                : new BaseState.CollectingRecords(state.getTransaction(), state.getStage(), state.getSession(), state.getTransactionState(),
                state.getData(), state.getOptions(), state.getChunks(), kotlin.collections.CollectionsKt.plus(state.getResponses(), command), state.getExpected());
    }

    /**
     * Any PaymentState can take this action. The id for the check comes from inside the action's
     * value, and that whole value is stored in MessageFromReader.
     */
    @NotNull
    private final ReaderState onBlur(@NotNull ReaderState state, @NotNull Action.Blur action) {
        if (state instanceof PaymentState) {
            PaymentState payment = (PaymentState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(payment.getTransactionState().getTransactionId(), action.getValue().getTransactionId())) {
                state = new BaseState.MessageFromReader(payment.getTransaction(), payment.getStage(), payment.getSession(),
                        payment.getTransactionState(), payment.getData(), payment.getExtras(), action.getValue());
            }
        }
        // A failed id check or a non-payment state leaves the state unchanged.
        return state;
    }

    /**
     * Unlike the card data and status byte handlers, this runs no validity or status check on the
     * response. Any response moves a selecting state to ApplicationSelected.
     */
    @NotNull
    private final ReaderState applySelectionResponse(@NotNull ReaderState state, @NotNull Container command) {
        if (state instanceof BaseState.SelectingApplication) {
            BaseState.SelectingApplication selecting = (BaseState.SelectingApplication) state;
            // A first selection is built with the flag false and a reselection with it true, so
            // later steps can tell the two apart.
            state = new BaseState.ApplicationSelected(selecting.getTransaction(), selecting.getStage(), selecting.getSession(),
                    selecting.getTransactionState(), selecting.getData(), kotlin.collections.CollectionsKt.listOf(command.getPayload()), false, 64, null);
        } else if (state instanceof BaseState.ReselectingApplication) {
            BaseState.ReselectingApplication reselecting = (BaseState.ReselectingApplication) state;
            state = new BaseState.ApplicationSelected(reselecting.getTransaction(), reselecting.getStage(), reselecting.getSession(),
                    reselecting.getTransactionState(), reselecting.getData(), kotlin.collections.CollectionsKt.listOf(command.getPayload()), true);
        } else if (!(state instanceof BaseState.SelectionAccepted) && !(state instanceof BaseState.SelectionSkipped)) {
            throw new UnsupportedCommandError(state, command);
        }
        return state;
    }

    /**
     * Only AwaitingTip, with ids accepted by kotlin.jvm.internal.Intrinsics.a, moves to TipEntered carrying the action's
     * value. Every other case returns the state unchanged.
     */
    @NotNull
    private final ReaderState onShowGratuityErrorMessage(@NotNull ReaderState state, @NotNull Action.ShowGratuityErrorMessage action) {
        if (state instanceof BaseState.AwaitingTip) {
            BaseState.AwaitingTip awaiting = (BaseState.AwaitingTip) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(awaiting.getTransactionState().getTransactionId(), action.getTransactionId())) {
                state = new BaseState.TipEntered(awaiting.getTransaction(), awaiting.getStage(), awaiting.getSession(),
                        awaiting.getTransactionState(), awaiting.getData(), awaiting.getExtras(), action.getValue());
            }
        }
        return state;
    }

    /**
     * Accepts only a zero status with exactly one payload byte. A two-byte payload returns
     * InvalidResponse even if its first byte would be usable, and so does an empty one.
     */
    @NotNull
    private final ReaderState applyStatusByte(@NotNull ReaderState state, @NotNull Container command) {
        if (command.getStatus() == 0 && command.getLength() == 1) {
            byte value = command.get(0);
            BaseState next;
            // Each accepted state is rebuilt as its own type with the received byte in place of
            // the old one. Every other field is carried over, so the state does not advance here.
            if (state instanceof BaseState.CardInserted) {
                BaseState.CardInserted inserted = (BaseState.CardInserted) state;
                next = new BaseState.CardInserted(inserted.getTransaction(), inserted.getStage(), inserted.getSession(),
                        inserted.getTransactionState(), value, inserted.getParameters(), inserted.getExtras());
            } else if (state instanceof BaseState.SelectingApplication) {
                BaseState.SelectingApplication selecting = (BaseState.SelectingApplication) state;
                next = new BaseState.SelectingApplication(selecting.getTransaction(), selecting.getStage(), selecting.getSession(),
                        selecting.getTransactionState(), value, selecting.getData());
            } else if (state instanceof BaseState.CardSwiped) {
                BaseState.CardSwiped swiped = (BaseState.CardSwiped) state;
                next = new BaseState.CardSwiped(swiped.getTransaction(), swiped.getStage(), swiped.getSession(),
                        swiped.getTransactionState(), value, swiped.getParameters(), swiped.getExtras());
            } else {
                // SelectingContactlessApplication is the last state that takes a status byte;
                // every other state throws.
                if (!(state instanceof BaseState.SelectingContactlessApplication)) {
                    throw new UnsupportedCommandError(state, command);
                }
                BaseState.SelectingContactlessApplication selecting = (BaseState.SelectingContactlessApplication) state;
                next = new BaseState.SelectingContactlessApplication(selecting.getTransaction(), selecting.getStage(), selecting.getSession(),
                        selecting.getTransactionState(), value, selecting.getData());
            }
            return next;
        }
        return BaseState.InvalidResponse.INSTANCE;
    }

    /**
     * Idle and the update steps (Updating, Downloading, Installing, Verifying) all move to Failed
     * with the action's value, keeping transaction, stage and session.
     */
    @NotNull
    private final ReaderState onHover(@NotNull ReaderState state, @NotNull Action.Hover action) {
        if (state instanceof BaseState.Idle) {
            BaseState.Idle idle = (BaseState.Idle) state;
            return new BaseState.Failed(idle.getTransaction(), idle.getStage(), idle.getSession(), action.getValue());
        } else if (state instanceof BaseState.Updating) {
            BaseState.Updating updating = (BaseState.Updating) state;
            return new BaseState.Failed(updating.getTransaction(), updating.getStage(), updating.getSession(), action.getValue());
        } else if (state instanceof BaseState.Downloading) {
            BaseState.Downloading downloading = (BaseState.Downloading) state;
            return new BaseState.Failed(downloading.getTransaction(), downloading.getStage(), downloading.getSession(), action.getValue());
        } else if (state instanceof BaseState.Installing) {
            BaseState.Installing installing = (BaseState.Installing) state;
            return new BaseState.Failed(installing.getTransaction(), installing.getStage(), installing.getSession(), action.getValue());
        } else if (state instanceof BaseState.Verifying) {
            BaseState.Verifying verifying = (BaseState.Verifying) state;
            return new BaseState.Failed(verifying.getTransaction(), verifying.getStage(), verifying.getSession(), action.getValue());
        } else if (state instanceof BaseState.Reporting) {
            BaseState.Reporting reporting = (BaseState.Reporting) state;
            return new BaseState.Reporting(reporting.getTransaction(), reporting.getStage(), reporting.getSession(),
                    reporting.getMessage(), action.getValue());
        }
        return failIfUnsupported(state, action);
    }

    /**
     * Dispatches on the concrete Action type and hands each handler the cast action. An Action
     * subtype with no branch here reaches the final else and throws, so every new subtype needs
     * its own branch.
     */
    @NotNull
    public final ReaderState reduce(@NotNull ReaderState state, @NotNull Action action) {

        if (action instanceof Action.Confirm) {
            return onConfirm(state, (Action.Confirm) action);
        } else if (action instanceof Action.Request) {
            return onRequest(state, (Action.Request) action);
        } else if (action instanceof Action.Connect) {
            return onConnect(state, (Action.Connect) action);
        } else if (action instanceof Action.TransportReady) {
            return onTransportReady(state, (Action.TransportReady) action);
        } else if (action instanceof Action.CommandTimeout) {
            return onCommandTimeout(state, (Action.CommandTimeout) action);
        } else if (action instanceof Action.CommandNotSent) {
            return onCommandNotSent(state, (Action.CommandNotSent) action);
        } else if (action instanceof Action.TransportDisconnected) {
            return onTransportDisconnected(state, (Action.TransportDisconnected) action);
        } else if (action instanceof Action.InvalidTransport) {
            return onInvalidTransport(state, (Action.InvalidTransport) action);
        } else if (action instanceof Action.Disconnect) {
            return onDisconnect(state, (Action.Disconnect) action);
        } else if (action instanceof Action.ConfigurationStart) {
            return onConfigurationStart(state, (Action.ConfigurationStart) action);
        } else if (action instanceof Action.ConfigurationBatch) {
            return onConfigurationBatch(state, (Action.ConfigurationBatch) action);
        } else if (action instanceof Action.Close) {
            return onClose(state, (Action.Close) action);
        } else if (action instanceof Action.FinishConfigurationCommand) {
            return onFinishConfigurationCommand(state, (Action.FinishConfigurationCommand) action);
        } else if (action instanceof Action.ConfigurationFailed) {
            return onConfigurationFailed(state, (Action.ConfigurationFailed) action);
        } else if (action instanceof Action.ConfigurationDone) {
            return onConfigurationDone(state, (Action.ConfigurationDone) action);
        } else if (action instanceof Action.Load) {
            return onLoad(state, (Action.Load) action);
        } else if (action instanceof Action.Drag) {
            return onDrag(state, (Action.Drag) action);
        } else if (action instanceof Action.Tap) {
            return onTap(state, (Action.Tap) action);
        } else if (action instanceof Action.Scroll) {
            return onScroll(state, (Action.Scroll) action);
        } else if (action instanceof Action.Hover) {
            return onHover(state, (Action.Hover) action);
        } else if (action instanceof Action.TransactionApproved) {
            return onTransactionApproved(state, (Action.TransactionApproved) action);
        } else if (action instanceof Action.Drop) {
            return onDrop(state, (Action.Drop) action);
        } else if (action instanceof Action.Delete) {
            return onDelete(state, (Action.Delete) action);
        } else if (action instanceof Action.Initialize) {
            return onInitialize(state, (Action.Initialize) action);
        } else if (action instanceof Action.Rename) {
            return onRename(state, (Action.Rename) action);
        } else if (action instanceof Action.CancelGratuity) {
            return onCancelGratuity(state, (Action.CancelGratuity) action);
        } else if (action instanceof Action.Send) {
            return onSend(state, (Action.Send) action);
        } else if (action instanceof Action.Seek) {
            return onSeek(state, (Action.Seek) action);
        } else if (action instanceof Action.Resume) {
            return onResume(state, (Action.Resume) action);
        } else if (action instanceof Action.FailInstallment) {
            return onFailInstallment(state, (Action.FailInstallment) action);
        } else if (action instanceof Action.Flip) {
            return onFlip(state, (Action.Flip) action);
        } else if (action instanceof Action.Navigate) {
            return onNavigate(state, (Action.Navigate) action);
        } else if (action instanceof Action.Rotate) {
            return onRotate(state, (Action.Rotate) action);
        } else if (action instanceof Action.Escape) {
            return onEscape(state, (Action.Escape) action);
        } else if (action instanceof Action.Ping) {
            return onPing(state, (Action.Ping) action);
        } else if (action instanceof Action.Record) {
            return onRecord(state, (Action.Record) action);
        } else if (action instanceof Action.Play) {
            return onPlay(state, (Action.Play) action);
        } else if (action instanceof Action.Receive) {
            return onReceive(state, (Action.Receive) action);
        } else if (action instanceof Action.Acknowledge) {
            return onAcknowledge(state, (Action.Acknowledge) action);
        } else if (action instanceof Action.SetApprovedMessageShown) {
            return onSetApprovedMessageShown(state, (Action.SetApprovedMessageShown) action);
        } else if (action instanceof Action.Redo) {
            return onRedo(state, (Action.Redo) action);
        } else if (action instanceof Action.Fetch) {
            return onFetch(state, (Action.Fetch) action);
        } else if (action instanceof Action.Blur) {
            return onBlur(state, (Action.Blur) action);
        } else if (action instanceof Action.Exit) {
            return onExit(state, (Action.Exit) action);
        } else if (action instanceof Action.CancelTransaction) {
            return onCancelTransaction(state, (Action.CancelTransaction) action);
        } else if (action instanceof Action.SetValidationFailed) {
            return onSetValidationFailed(state, (Action.SetValidationFailed) action);
        } else if (action instanceof Action.Lock2) {
            return onLock2(state, (Action.Lock2) action);
        } else if (action instanceof Action.Focus) {
            return onFocus(state, (Action.Focus) action);
        } else if (action instanceof Action.Abort) {
            return onAbort(state, (Action.Abort) action);
        } else if (action instanceof Action.Halt) {
            return onHalt(state, (Action.Halt) action);
        } else if (action instanceof Action.FilterUpdate) {
            return onFilterUpdate(state, (Action.FilterUpdate) action);
        } else if (action instanceof Action.CardSession) {
            return onCardSession(state, (Action.CardSession) action);
        } else if (action instanceof Action.Mute) {
            return onMute(state, (Action.Mute) action);
        } else if (action instanceof Action.ShowGratuityErrorMessage) {
            return onShowGratuityErrorMessage(state, (Action.ShowGratuityErrorMessage) action);
        } else if (action instanceof Action.DragEnd) {
            return onDragEnd(state, (Action.DragEnd) action);
        } else if (action instanceof Action.CompleteTransaction) {
            return onCompleteTransaction(state, (Action.CompleteTransaction) action);
        } else if (action instanceof Action.NavigateBack) {
            return onNavigateBack(state, (Action.NavigateBack) action);
        } else if (action instanceof Action.Unfocus) {
            return onUnfocus(state, (Action.Unfocus) action);
        } else if (action instanceof Action.ExitConfirmed) {
            return onExitConfirmed(state, (Action.ExitConfirmed) action);
        } else if (action instanceof Action.SeekEnd) {
            return onSeekEnd(state, (Action.SeekEnd) action);
        } else if (action instanceof Action.Cut) {
            return onCut(state, (Action.Cut) action);
        } else if (action instanceof Action.Grab) {
            return onGrab(state, (Action.Grab) action);
        } else if (action instanceof Action.Hold) {
            return onHold(state, (Action.Hold) action);
        } else if (action instanceof Action.Ignore) {
            return onIgnore(state, (Action.Ignore) action);
        } else if (action instanceof Action.Release) {
            return onRelease(state, (Action.Release) action);
        } else if (action instanceof Action.DescriptorFetcherBatch) {
            return onDescriptorFetcherBatch(state, (Action.DescriptorFetcherBatch) action);
        } else if (action instanceof Action.Back) {
            return onBack(state, (Action.Back) action);
        } else if (action instanceof Action.Cancel) {
            return onCancel(state, (Action.Cancel) action);
        } else {
            // Pick is the last type accepted; any other action type throws here instead of leaving
            // the state unchanged.
            if (!(action instanceof Action.Pick)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            return onPick(state, (Action.Pick) action);
        }

    }

}
