/*
 * Computes the next reader state from the current state and one input: a user action, a reader
 * response or a card status. Each handler checks the current state's type and, for transaction
 * actions, compares the transaction id with Intrinsics.areEqual. On a match it builds a new
 * immutable state, copying reader id, reader info and session forward. On no match it either
 * returns the current state unchanged or passes it to rejectUnsupported, which may throw.
 * onSendCommand differs from the other handlers: it never changes the state, and only logs a
 * dropped command or hands a permitted one to dispatch.
 */
package app.state;

import config.Settings;
import connection.Transport;
import flow.EventChannel;
import flow.MutableStateValue;
import flow.StateValue;
import info.ReaderInfos;
import keys.Keys;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import app.state.Response;
import protocol.Responses;
import result.ResultCode;
import status.StatusCommand;
import terminal.CardStatus;
import terminal.ReaderCommand;
import terminal.ReaderDevice;
import app.state.ReaderInfo;
import terminal.ReaderState;
import transfer.Transfer;
import update.Update;

/**
 * Every handler returns the next state and none of them writes to mutableState, so a returned
 * value has no effect until something stores it.
 */
public final class ReaderStateMachine implements ReaderMachine {
    private final Transport transport;
    private final String name;
    private final ReaderDevice device;
    private final Settings settings;
    private final Logger logger;
    /**
     * Supplies the key that onCardDataRead passes to Responses.decode when it turns raw card data
     * into CardDataReceived.
     */
    private final Codec codec;
    /**
     * Writable holder of the reader state; the handlers in this class read the state only through
     * their current argument and never set it here.
     */
    private final MutableStateValue<ReaderState> mutableState;
    private final StateValue<ReaderState> state;
    private final EventChannel<Observer.Event> events;

    /**
     * Stores every collaborator exactly as given, with no null checks or validation.
     */
    public ReaderStateMachine(Transport transport, String name, ReaderDevice device, Settings settings, Logger logger,
            Codec codec, MutableStateValue<ReaderState> mutableState, StateValue<ReaderState> state,
            EventChannel<Observer.Event> events) {
        this.transport = transport;
        this.name = name;
        this.device = device;
        this.settings = settings;
        this.logger = logger;
        this.codec = codec;
        this.mutableState = mutableState;
        this.state = state;
        this.events = events;
    }

    /**
     * Extends AssertionError, which is an Error and not an Exception, so a catch block for
     * Exception will not stop it. Only rejectUnsupported throws it, and only for states that
     * isStrict reports as strict.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState current, Action action) {
            super("Action " + action + " is not supported in state " + current);
        }
    }

    /**
     * Thrown by onCardStatusResponse when a well-formed card status answer arrives in a state that
     * has no use for it.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState current, Response response) {
            super("Command " + response + " is not expected in state " + current);
        }
    }

    /**
     * Has three outcomes. A state that is not Active is returned untouched and never reaches
     * rejectUnsupported. An Active state other than WaitingForInput goes to rejectUnsupported and
     * may throw. WaitingForInput becomes InputReceived.
     */
    private final ReaderState onInputEntered(ReaderState current, Action.InputEntered action) {
        if (current instanceof ReaderState.Active) {
            if (current instanceof ReaderMachine.States.WaitingForInput) {
                ReaderState.Active active = (ReaderState.Active) current;
                // InputReceived keeps the reader id, info and session of the waiting state and
                // adds the input carried by the action.
                current = new ReaderMachine.States.InputReceived(active.getReaderId(), active.getReaderInfo(),
                        active.getSession(), action.getInput());
            } else {
                current = rejectUnsupported(current, action);
            }
        }
        return current;
    }

    /**
     * Finishing is accepted from TransactionRunning or TransactionResumed, but only when the
     * stored transaction id equals the action's id; Intrinsics.areEqual also treats two nulls as
     * equal. A running transaction with id A and an action for B matches neither check and ends in
     * rejectUnsupported.
     */
    private final ReaderState onFinishTransaction(ReaderState current, Action.FinishTransaction action) {
        if (current instanceof ReaderMachine.States.TransactionRunning) {
            ReaderMachine.States.TransactionRunning running = (ReaderMachine.States.TransactionRunning) current;
            if (Intrinsics.areEqual(running.getTransaction().getId(), action.getTransactionId())) {
                // The finished state keeps the transaction it ends and takes its result from the
                // action. It passes null and false for the other fields rather than copying
                // anything from the running state.
                return new ReaderMachine.States.TransactionFinished(running.getReaderId(), running.getReaderInfo(),
                        running.getSession(), running.getTransaction(), null, action.getResult(), false, 64, null);
            }
        }
        if (current instanceof ReaderMachine.States.TransactionResumed) {
            ReaderMachine.States.TransactionResumed resumed = (ReaderMachine.States.TransactionResumed) current;
            if (Intrinsics.areEqual(resumed.getTransaction().getId(), action.getTransactionId())) {
                return new ReaderMachine.States.TransactionFinished(resumed.getReaderId(), resumed.getReaderInfo(),
                        resumed.getSession(), resumed.getTransaction(), null, action.getResult(), false, 64, null);
            }
        }
        // Any other state, or a matching state with the wrong transaction id, ends here.
        return rejectUnsupported(current, action);
    }

    /**
     * Only AwaitingApproval moves on, with no transaction id check. The Approved state takes its
     * transaction from the action, while entry mode and card type come from the awaiting state.
     * Every other state is returned unchanged without calling rejectUnsupported, so approving in
     * the wrong state never throws.
     */
    private final ReaderState onApprove(ReaderState current, Action.Approve action) {
        ReaderMachine.States.AwaitingApproval awaiting;
        return current instanceof ReaderMachine.States.AwaitingApproval
                ? new ReaderMachine.States.Approved((awaiting = (ReaderMachine.States.AwaitingApproval) current).getReaderId(),
                awaiting.getReaderInfo(), awaiting.getSession(), action.getTransaction(), awaiting.getEntryMode(),
                awaiting.getCardType())
                : current;
    }

    /**
     * From Processing it builds Processed, copying amount, currency code and reference and adding
     * a value and a result code taken from the response. From Closing it finishes the transaction
     * with the result Closing already holds, whatever the response says. Any other state is
     * returned as is.
     */
    private final ReaderState onProcessingResponse(ReaderState current, Response response) {
        if (current instanceof ReaderMachine.States.Processing) {
            // The value is read only on success. A status of 18, for example, gives value 0 and
            // ResultCode Canceled, and an unlisted status such as 5 gives value 0 and ResultCode
            // GeneralError.
            long value = response.getStatus() == 0 ? Responses.readLong(response) : 0L;
            int status = response.getStatus();
            // Status 0 is success, 9 a timeout and 18 a cancellation.
            ResultCode resultCode = status != 0 ? status != 9 ? status != 18 ? ResultCode.GeneralError : ResultCode.Canceled : ResultCode.Timeout
                    : ResultCode.Ok;
            ReaderMachine.States.Processing processing = (ReaderMachine.States.Processing) current;
            current = new ReaderMachine.States.Processed(processing.getReaderId(), processing.getReaderInfo(),
                    processing.getSession(), processing.getTransaction(), processing.getAmount(),
                    processing.getCurrencyCode(), processing.getReference(), value, resultCode);
        } else if (current instanceof ReaderMachine.States.Closing) {
            // In Closing the response is only a signal to finish; its status plays no part in the
            // outcome.
            ReaderMachine.States.Closing closing = (ReaderMachine.States.Closing) current;
            current = new ReaderMachine.States.TransactionFinished(closing.getReaderId(), closing.getReaderInfo(),
                    closing.getSession(), closing.getTransaction(), null, closing.getResult(), false, 64, null);
        }
        return current;
    }

    /**
     * Connecting becomes Connected, keeping only the reader id from the old state and taking
     * endpoint, channel and protocol from the action. Every other state ignores the event without
     * throwing.
     */
    private final ReaderState onConnectionEstablished(ReaderState current, Action.ConnectionEstablished action) {
        return current instanceof ReaderMachine.States.Connecting
                ? new ReaderMachine.States.Connected(((ReaderMachine.States.Connecting) current).getReaderId(),
                action.getEndpoint(), action.getChannel(), action.getProtocol())
                : current;
    }

    /**
     * Only TransactionRunning with a matching transaction id becomes TransactionUpdated, with
     * details and status from the action and null in the last field. Unlike onFinishTransaction, a
     * TransactionResumed state is not accepted here and goes to rejectUnsupported.
     */
    private final ReaderState onUpdateTransaction(ReaderState current, Action.UpdateTransaction action) {
        if (current instanceof ReaderMachine.States.TransactionRunning) {
            ReaderMachine.States.TransactionRunning running = (ReaderMachine.States.TransactionRunning) current;
            if (Intrinsics.areEqual(running.getTransaction().getId(), action.getTransactionId())) {
                return new ReaderMachine.States.TransactionUpdated(running.getReaderId(), running.getReaderInfo(),
                        running.getSession(), running.getTransaction(), action.getDetails(), action.getStatus(), null);
            }
        }
        return rejectUnsupported(current, action);
    }

    /**
     * Writes the new card status into the reader info of WaitingForCard, WaitingForCardRetry,
     * CardDataReady, Approved or AwaitingApproval. Each of these keeps its type and every other
     * field. Any other state is returned unchanged.
     */
    private final ReaderState onCardStatus(ReaderState current, CardStatus status) {
        if (current instanceof ReaderMachine.States.WaitingForCard) {
            ReaderMachine.States.WaitingForCard waiting = (ReaderMachine.States.WaitingForCard) current;
            // The state is rebuilt with the same type because states are replaced whole.
            // ReaderInfos.withCardStatus returns the info that carries the new status.
            current = new ReaderMachine.States.WaitingForCard(waiting.getReaderId(),
                    ReaderInfos.withCardStatus(waiting.getReaderInfo(), status, null, null, 6, null), waiting.getSession());
        } else if (current instanceof ReaderMachine.States.WaitingForCardRetry) {
            ReaderMachine.States.WaitingForCardRetry retry = (ReaderMachine.States.WaitingForCardRetry) current;
            current = new ReaderMachine.States.WaitingForCardRetry(retry.getReaderId(),
                    ReaderInfos.withCardStatus(retry.getReaderInfo(), status, null, null, 6, null), retry.getSession());
        } else if (current instanceof ReaderMachine.States.CardDataReady) {
            ReaderMachine.States.CardDataReady ready = (ReaderMachine.States.CardDataReady) current;
            current = new ReaderMachine.States.CardDataReady(ready.getReaderId(),
                    ReaderInfos.withCardStatus(ready.getReaderInfo(), status, null, null, 6, null), ready.getSession(),
                    ready.getTransaction(), ready.getEntryMode(), ready.getCardType(), ready.getCardData(),
                    ready.getExtras());
        } else if (current instanceof ReaderMachine.States.Approved) {
            ReaderMachine.States.Approved approved = (ReaderMachine.States.Approved) current;
            current = new ReaderMachine.States.Approved(approved.getReaderId(),
                    ReaderInfos.withCardStatus(approved.getReaderInfo(), status, null, null, 6, null),
                    approved.getSession(), approved.getTransaction(), approved.getEntryMode(), approved.getCardType());
        } else if (current instanceof ReaderMachine.States.AwaitingApproval) {
            ReaderMachine.States.AwaitingApproval awaiting = (ReaderMachine.States.AwaitingApproval) current;
            current = new ReaderMachine.States.AwaitingApproval(awaiting.getReaderId(),
                    ReaderInfos.withCardStatus(awaiting.getReaderInfo(), status, null, null, 6, null),
                    awaiting.getSession(), awaiting.getTransaction(), awaiting.getPrompt(), awaiting.getEntryMode(),
                    awaiting.getCardType());
        }
        return current;
    }

    /**
     * CardCheckPending with a matching transaction id becomes CheckingCard and carries its request
     * and options forward. A mismatched id or any other state returns the current state without
     * throwing.
     */
    private final ReaderState onCheckCard(ReaderState current, Action.CheckCard action) {
        if (current instanceof ReaderMachine.States.CardCheckPending) {
            ReaderMachine.States.CardCheckPending pending = (ReaderMachine.States.CardCheckPending) current;
            if (Intrinsics.areEqual(pending.getTransaction().getId(), action.getTransactionId())) {
                current = new ReaderMachine.States.CheckingCard(pending.getReaderId(), pending.getReaderInfo(),
                        pending.getSession(), pending.getTransaction(), pending.getRequest(), pending.getOptions());
            }
        }
        return current;
    }

    /**
     * Resuming wraps the state saved inside Suspended rather than a reader id or info, so the
     * suspended state stays reachable through Resuming. Every other state is left as it is.
     */
    private final ReaderState onResume(ReaderState current, Action.Resume action) {
        return current instanceof ReaderMachine.States.Suspended
                ? new ReaderMachine.States.Resuming(((ReaderMachine.States.Suspended) current).getSuspendedState())
                : current;
    }

    /**
     * Sets the card to NotPresented in the reader info of eight states, each rebuilt with its own
     * type and remaining fields: CardChecked, WaitingForCard, WaitingForCardRetry, CardDataReady,
     * CardAccepted, CardVerified, AwaitingApproval and CardRejected. Approved is updated by
     * onCardStatus but is left unchanged here.
     */
    private final ReaderState onCardRemoved(ReaderState current, Response response) {
        if (current instanceof ReaderMachine.States.CardChecked) {
            ReaderMachine.States.CardChecked checked = (ReaderMachine.States.CardChecked) current;
            current = new ReaderMachine.States.CardChecked(checked.getReaderId(),
                    ReaderInfos.withCardStatus(checked.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    checked.getSession(), checked.getTransaction(), checked.getRequest(), checked.getOptions());
        } else if (current instanceof ReaderMachine.States.WaitingForCard) {
            ReaderMachine.States.WaitingForCard waiting = (ReaderMachine.States.WaitingForCard) current;
            current = new ReaderMachine.States.WaitingForCard(waiting.getReaderId(),
                    ReaderInfos.withCardStatus(waiting.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    waiting.getSession());
        } else if (current instanceof ReaderMachine.States.WaitingForCardRetry) {
            ReaderMachine.States.WaitingForCardRetry retry = (ReaderMachine.States.WaitingForCardRetry) current;
            current = new ReaderMachine.States.WaitingForCardRetry(retry.getReaderId(),
                    ReaderInfos.withCardStatus(retry.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    retry.getSession());
        } else if (current instanceof ReaderMachine.States.CardDataReady) {
            ReaderMachine.States.CardDataReady ready = (ReaderMachine.States.CardDataReady) current;
            current = new ReaderMachine.States.CardDataReady(ready.getReaderId(),
                    ReaderInfos.withCardStatus(ready.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    ready.getSession(), ready.getTransaction(), ready.getEntryMode(), ready.getCardType(),
                    ready.getCardData(), ready.getExtras());
        } else if (current instanceof ReaderMachine.States.CardAccepted) {
            ReaderMachine.States.CardAccepted accepted = (ReaderMachine.States.CardAccepted) current;
            current = new ReaderMachine.States.CardAccepted(accepted.getReaderId(),
                    ReaderInfos.withCardStatus(accepted.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    accepted.getSession(), accepted.getTransaction(), accepted.getRequest(), accepted.getOptions(),
                    accepted.getCardData());
        } else if (current instanceof ReaderMachine.States.CardVerified) {
            ReaderMachine.States.CardVerified verified = (ReaderMachine.States.CardVerified) current;
            current = new ReaderMachine.States.CardVerified(verified.getReaderId(),
                    ReaderInfos.withCardStatus(verified.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    verified.getSession(), verified.getTransaction(), verified.getRequest(), verified.getOptions());
        } else if (current instanceof ReaderMachine.States.AwaitingApproval) {
            ReaderMachine.States.AwaitingApproval awaiting = (ReaderMachine.States.AwaitingApproval) current;
            current = new ReaderMachine.States.AwaitingApproval(awaiting.getReaderId(),
                    ReaderInfos.withCardStatus(awaiting.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    awaiting.getSession(), awaiting.getTransaction(), awaiting.getPrompt(), awaiting.getEntryMode(),
                    awaiting.getCardType());
        } else if (current instanceof ReaderMachine.States.CardRejected) {
            ReaderMachine.States.CardRejected rejected = (ReaderMachine.States.CardRejected) current;
            current = new ReaderMachine.States.CardRejected(rejected.getReaderId(),
                    ReaderInfos.withCardStatus(rejected.getReaderInfo(), CardStatus.NotPresented, null, null, 6, null),
                    rejected.getSession(), rejected.getTransaction(), rejected.getReason(), rejected.getEntryMode(),
                    rejected.getCardType());
        }
        return current;
    }

    /**
     * ReadingCardData becomes CardDataReceived. Entry mode comes from the reading state, card type
     * from the action, and card data from decoding the action's raw bytes with the codec key.
     * CardDataReceived only becomes CardDataReady later, when onCardStatusResponse receives a
     * valid card status. Any other state goes to rejectUnsupported.
     */
    private final ReaderState onCardDataRead(ReaderState current, Action.CardDataRead action) {
        ReaderMachine.States.ReadingCardData reading;
        return current instanceof ReaderMachine.States.ReadingCardData
                ? new ReaderMachine.States.CardDataReceived((reading = (ReaderMachine.States.ReadingCardData) current).getReaderId(),
                reading.getReaderInfo(), reading.getSession(), reading.getTransaction(), reading.getEntryMode(),
                action.getCardType(), Responses.decode(action.getRawData(), codec.getKey()), null, 128, null)
                : rejectUnsupported(current, action);
    }

    /**
     * For example, status 0 with a single byte of 1 gives CardInserted, and status 0 with a single
     * byte of 0 gives NotPresented. Status 0 with two bytes, or any non-zero status, gives
     * CardCheckFailed whatever the current state was, and reader id, info and session are lost.
     */
    private final ReaderState onCardStatusResponse(ReaderState current, Response response) {
        // A valid card status answer is a successful response with a single byte: 1 means a card is inserted.
        if (response.getStatus() == 0 && response.getLength() == 1) {
            // Any byte other than 1, such as 0 or 2, is read as NotPresented.
            CardStatus status = response.get(0) == 1 ? CardStatus.CardInserted : CardStatus.NotPresented;
            if (current instanceof ReaderMachine.States.CheckingCard) {
                ReaderMachine.States.CheckingCard checking = (ReaderMachine.States.CheckingCard) current;
                // CheckingCard becomes CardChecked with the fresh status and keeps its request and
                // options for onUseCard.
                current = new ReaderMachine.States.CardChecked(checking.getReaderId(),
                        ReaderInfos.withCardStatus(checking.getReaderInfo(), status, null, null, 6, null),
                        checking.getSession(), checking.getTransaction(), checking.getRequest(), checking.getOptions());
            } else if (current instanceof ReaderMachine.States.CheckingCardPresence) {
                ReaderMachine.States.CheckingCardPresence checking = (ReaderMachine.States.CheckingCardPresence) current;
                ReaderInfo info = ReaderInfos.withCardStatus(checking.getReaderInfo(), status, null, null, 6, null);
                // A presence check carries no transaction, so CardPresenceChecked holds only
                // reader id, updated info and session.
                current = new ReaderMachine.States.CardPresenceChecked(checking.getReaderId(), info, checking.getSession());
            } else if (current instanceof ReaderMachine.States.CardDataReceived) {
                ReaderMachine.States.CardDataReceived received = (ReaderMachine.States.CardDataReceived) current;
                // This step completes the card data path: decoded data received earlier becomes
                // ready only once the card status is known.
                current = new ReaderMachine.States.CardDataReady(received.getReaderId(),
                        ReaderInfos.withCardStatus(received.getReaderInfo(), status, null, null, 6, null),
                        received.getSession(), received.getTransaction(), received.getEntryMode(),
                        received.getCardType(), received.getCardData(), received.getExtras());
            } else if (!(current instanceof ReaderMachine.States.CardCheckFailed)) {
                // A valid answer in any state other than the three above throws. CardCheckFailed
                // is the exception: it keeps its state, so an answer that arrives after a failure
                // does not throw.
                throw new UnexpectedCommandError(current, response);
            }
            return current;
        }
        // An invalid answer resets to the shared failure singleton even from states that were not
        // checking a card.
        return ReaderMachine.States.CardCheckFailed.INSTANCE;
    }

    /**
     * ReadingCardData or CardDataPending ends the transaction with the failure result from the
     * action, without a transaction id check. Any other state goes to rejectUnsupported.
     */
    private final ReaderState onCardReadFailed(ReaderState current, Action.CardReadFailed action) {
        ReaderMachine.States.ReadingCardData reading;
        ReaderMachine.States.CardDataPending pending;
        return current instanceof ReaderMachine.States.ReadingCardData
                ? new ReaderMachine.States.TransactionFinished((reading = (ReaderMachine.States.ReadingCardData) current).getReaderId(),
                reading.getReaderInfo(), reading.getSession(), reading.getTransaction(), null, action.getResult(), false,
                64, null)
                : current instanceof ReaderMachine.States.CardDataPending
                ? new ReaderMachine.States.TransactionFinished((pending = (ReaderMachine.States.CardDataPending) current).getReaderId(),
                pending.getReaderInfo(), pending.getSession(), pending.getTransaction(), null, action.getResult(), false,
                64, null) : rejectUnsupported(current, action);
    }

    // States for which an unexpected action is an error keep throwing; all others ignore it.
    private final ReaderState rejectUnsupported(ReaderState current, Action action) {
        // When isStrict is false the current state comes back unchanged, so the caller cannot tell
        // an ignored action from one that had no effect.
        if (isStrict(current)) {
            throw new UnsupportedActionError(current, action);
        }
        return current;
    }

    /**
     * Writes the flag into the reader info only for WaitingForCard and WaitingForCardRetry. Every
     * other state is returned unchanged.
     */
    private final ReaderState withFlag(ReaderState current, boolean flag) {
        if (current instanceof ReaderMachine.States.WaitingForCard) {
            ReaderMachine.States.WaitingForCard waiting = (ReaderMachine.States.WaitingForCard) current;
            current = new ReaderMachine.States.WaitingForCard(waiting.getReaderId(),
                    ReaderInfos.withFlag(waiting.getReaderInfo(), flag, 0, 2, null), waiting.getSession());
        } else if (current instanceof ReaderMachine.States.WaitingForCardRetry) {
            ReaderMachine.States.WaitingForCardRetry retry = (ReaderMachine.States.WaitingForCardRetry) current;
            current = new ReaderMachine.States.WaitingForCardRetry(retry.getReaderId(),
                    ReaderInfos.withFlag(retry.getReaderInfo(), flag, 0, 2, null), retry.getSession());
        }
        return current;
    }

    /**
     * CardChecked, CardCheckPending or CardVerified with a matching transaction id becomes
     * CardInUse, keeping request and options. From CardCheckPending the card check is skipped, so
     * the reader info is carried over without a refreshed card status. A mismatched id or any
     * other state is returned without throwing.
     */
    private final ReaderState onUseCard(ReaderState current, Action.UseCard action) {
        if (current instanceof ReaderMachine.States.CardChecked) {
            ReaderMachine.States.CardChecked checked = (ReaderMachine.States.CardChecked) current;
            if (Intrinsics.areEqual(checked.getTransaction().getId(), action.getTransactionId())) {
                current = new ReaderMachine.States.CardInUse(checked.getReaderId(), checked.getReaderInfo(),
                        checked.getSession(), checked.getTransaction(), checked.getRequest(), checked.getOptions());
            }
        } else if (current instanceof ReaderMachine.States.CardCheckPending) {
            ReaderMachine.States.CardCheckPending pending = (ReaderMachine.States.CardCheckPending) current;
            if (Intrinsics.areEqual(pending.getTransaction().getId(), action.getTransactionId())) {
                current = new ReaderMachine.States.CardInUse(pending.getReaderId(), pending.getReaderInfo(),
                        pending.getSession(), pending.getTransaction(), pending.getRequest(), pending.getOptions());
            }
        } else if (current instanceof ReaderMachine.States.CardVerified) {
            ReaderMachine.States.CardVerified verified = (ReaderMachine.States.CardVerified) current;
            if (Intrinsics.areEqual(verified.getTransaction().getId(), action.getTransactionId())) {
                current = new ReaderMachine.States.CardInUse(verified.getReaderId(), verified.getReaderInfo(),
                        verified.getSession(), verified.getTransaction(), verified.getRequest(), verified.getOptions());
            }
        }
        return current;
    }

    /**
     * Maps status 0 to Confirmed, 9 to ConfirmationTimedOut, 18 to ConfirmationCanceled and any
     * other value, such as 3, to ConfirmationFailed. Each result is a singleton, so reader id,
     * info and session are not carried forward. Outside AwaitingConfirmation the response is
     * ignored.
     */
    private final ReaderState onConfirmationResponse(ReaderState current, Response response) {
        if (!(current instanceof ReaderMachine.States.AwaitingConfirmation)) {
            return current;
        }
        int status = response.getStatus();
        return status != 0 ? status != 9 ? status != 18 ? ReaderMachine.States.ConfirmationFailed.INSTANCE
                : ReaderMachine.States.ConfirmationCanceled.INSTANCE : ReaderMachine.States.ConfirmationTimedOut.INSTANCE
                : ReaderMachine.States.Confirmed.INSTANCE;
    }

    // Forwards a command only when the reader is in the state that command needs; otherwise it is logged and dropped.
    private final ReaderState onSendCommand(ReaderState current, Action.SendCommand action) {
        // Command types are tested in a fixed order, and each needs one state: start needs
        // Starting, stop Stopping, reset Resetting, configure Configuring, confirm
        // AwaitingConfirmation, status any Ready state, ReadChunk ReceivingData, SendBlock
        // Updating and Keys.Load LoadingKeys. The returned state is always the current one, so any
        // transition has to come from another handler.
        ReaderCommand command = action.getCommand();
        ReaderCommand sent;
        Logger log;
        StringBuilder builder;
        if (command instanceof StartCommand) {
            sent = action.getCommand();
            if (!(current instanceof ReaderMachine.States.Starting)) {
                log = getLogger(this);
                builder = new StringBuilder();
                log.debug(
                        builder.append("Command: ").append(sent.getClass().getSimpleName())
                        .append(" was dropped. Condition is not met.").toString());
                return current;
            }
        } else if (command instanceof StopCommand) {
            sent = action.getCommand();
            if (!(current instanceof ReaderMachine.States.Stopping)) {
                log = getLogger(this);
                builder = new StringBuilder();
                log.debug(
                        builder.append("Command: ").append(sent.getClass().getSimpleName())
                        .append(" was dropped. Condition is not met.").toString());
                return current;
            }
        } else if (command instanceof ResetCommand) {
            sent = action.getCommand();
            if (!(current instanceof ReaderMachine.States.Resetting)) {
                log = getLogger(this);
                builder = new StringBuilder();
                log.debug(
                        builder.append("Command: ").append(sent.getClass().getSimpleName())
                        .append(" was dropped. Condition is not met.").toString());
                return current;
            }
        } else if (command instanceof ConfigureCommand) {
            sent = action.getCommand();
            if (!(current instanceof ReaderMachine.States.Configuring)) {
                log = getLogger(this);
                builder = new StringBuilder();
                log.debug(
                        builder.append("Command: ").append(sent.getClass().getSimpleName())
                        .append(" was dropped. Condition is not met.").toString());
                return current;
            }
        } else if (!(command instanceof ConfirmCommand)) {
            if (command instanceof StatusCommand) {
                sent = action.getCommand();
                // A status command is allowed in any Ready state, not in one specific state.
                if (!(current instanceof ReaderState.Ready)) {
                    log = getLogger(this);
                    builder = new StringBuilder();
                    log.debug(
                            builder.append("Command: ").append(sent.getClass().getSimpleName())
                            .append(" was dropped. Condition is not met.").toString());
                    return current;
                }
            } else if (command instanceof Transfer.ReadChunk) {
                sent = action.getCommand();
                if (!(current instanceof ReaderMachine.States.ReceivingData)) {
                    log = getLogger(this);
                    builder = new StringBuilder();
                    log.debug(
                            builder.append("Command: ").append(sent.getClass().getSimpleName())
                            .append(" was dropped. Condition is not met.").toString());
                    return current;
                }
            } else if (command instanceof Update.SendBlock) {
                sent = action.getCommand();
                if (!(current instanceof ReaderMachine.States.Updating)) {
                    log = getLogger(this);
                    builder = new StringBuilder();
                    log.debug(
                            builder.append("Command: ").append(sent.getClass().getSimpleName())
                            .append(" was dropped. Condition is not met.").toString());
                    return current;
                }
            } else {
                // A command of any type not listed above is returned without a log line and
                // without dispatch.
                if (!(command instanceof Keys.Load)) {
                    return current;
                }
                sent = action.getCommand();
                if (!(current instanceof ReaderMachine.States.LoadingKeys)) {
                    log = getLogger(this);
                    builder = new StringBuilder();
                    log.debug(
                            builder.append("Command: ").append(sent.getClass().getSimpleName())
                            .append(" was dropped. Condition is not met.").toString());
                    return current;
                }
            }
        } else {
            // A confirm command is sent only while confirmation is awaited.
            sent = action.getCommand();
            if (!(current instanceof ReaderMachine.States.AwaitingConfirmation)) {
                log = getLogger(this);
                builder = new StringBuilder();
                log.debug(
                        builder.append("Command: ").append(sent.getClass().getSimpleName())
                        .append(" was dropped. Condition is not met.").toString());
                return current;
            }
        }
        // Reached only after the state check for the command's type has passed. The command goes
        // to dispatch together with this machine.
        dispatch(this, sent);
        return current;
    }

    // Appends the data of a chunk only when it continues the same sequence as the previous response.
    private final ReaderState appendChunk(ReaderMachine.States.ReceivingData receiving, Response previous, Response chunk) {
        // With a previous response at sequence 3 and a chunk at sequence 3, the chunk's data is
        // appended to a new chunk list and expected length, command and callback are kept. A chunk
        // at sequence 4, or no previous response at all, returns the same ReceivingData instance
        // and discards the chunk's data.
        return (previous == null || previous.getSequence() != chunk.getSequence() ? 0 : 1) != 0
                ? new ReaderMachine.States.ReceivingData(receiving.getReaderId(), receiving.getCommand(),
                receiving.getExpectedLength(), kotlin.collections.CollectionsKt.plus(receiving.getChunks(), chunk.getData()), receiving.getCallback())
                : receiving;
    }

    /**
     * AwaitingDecision with a matching transaction id becomes Decided, carrying the decision and
     * message from the action and false for the remaining flag. A mismatched id or any other state
     * goes to rejectUnsupported and may throw.
     */
    private final ReaderState onDecide(ReaderState current, Action.Decide action) {
        if (current instanceof ReaderMachine.States.AwaitingDecision) {
            ReaderMachine.States.AwaitingDecision awaiting = (ReaderMachine.States.AwaitingDecision) current;
            if (Intrinsics.areEqual(awaiting.getTransaction().getId(), action.getTransactionId())) {
                return new ReaderMachine.States.Decided(awaiting.getReaderId(), awaiting.getReaderInfo(),
                        awaiting.getSession(), awaiting.getTransaction(), action.getDecision(), action.getMessage(),
                        false, 64, null);
            }
        }
        return rejectUnsupported(current, action);
    }
}
