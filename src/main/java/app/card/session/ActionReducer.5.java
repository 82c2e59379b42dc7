package app.card.session;

import emv.apdu.CommandCodec;
import emv.apdu.Container;
import apdu.DeviceInfo;
import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.CardPresence;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.EmptyParameterValue;
import cardreader.ParameterValue;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderState;
import emv.EmvBatchState;
import emv.Verification;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;
import app.state2.MutableState;
import app.state2.ValueListener;
import app.payment.PaymentState;
import app.state.ShortSequence;
import printer.link.ConnectionSnapshotKt;
import threads.Scheduler;
import app.state.TerminalState;
import app.state.TerminalState.BaseState;

/**
 * Computes the next reader state from actions and device replies. Each method returns either a
 * newly built state or the one it was given, and none of them changes the state passed in. Input
 * meant for another state or payment is either ignored or passed to rejectAction.
 */
public final class ActionReducer implements TerminalState, AccessibilityOptionsSource {

    private final Logger logger;

    private final String tag;

    private final MutableState<ReaderState> stateHolder;

    private final ShortSequence buffer;

    /**
     * Supplies the current time for prompt deadlines and authorization results.
     */
    private final Scheduler clock;

    private final Function0<List<AccessibilityMode>> configs;

    private final Function1<AccessibilityMode, List<ParameterValue>> paymentActions;

    private final ValueListener<ConnectionEvents.ConnectionState> effects;

    /**
     * This extends AssertionError, so a catch of Exception does not catch it.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Like UnsupportedActionError, this is an AssertionError and escapes a catch of Exception.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    private final ReaderState selectMode(ReaderState state, Action.ModeSelected action) {
        if (!(state instanceof PaymentState)) {
            return state;
        }
        PaymentState paymentState = (PaymentState) state;
        // An action for a different payment is ignored rather than rejected, as is the action in
        // any state that is not a payment state.
        if (!Intrinsics.areEqual(paymentState.getPayment().getId(), action.getPaymentId())) {
            return state;
        }
        List<ParameterValue> applications = paymentActions.invoke(action.getMode());
        // Only a single (or no) application can be applied without asking the user
        ParameterValue application;
        // Zero applications become EmptyParameterValue and a single one is taken as is. More than
        // one leaves application null, so the user must choose.
        if (applications.size() <= 1) {
            application = (ParameterValue) kotlin.collections.CollectionsKt.firstOrNull(applications);
            if (application == null) {
                application = EmptyParameterValue.INSTANCE;
            }
        } else {
            application = null;
        }
        // States before the card is read go to SelectingApplicationState, states after it go to
        // ReselectingApplicationState. Any other payment state comes back unchanged.
        if (application == null) {
            if (state instanceof BaseState.WaitingForCardState) {
                state = new BaseState.SelectingApplicationState(paymentState.getReader(), paymentState.getSnapshot(),
                        paymentState.getSession(), paymentState.getPayment(), action.getMode(), applications);
            } else if (state instanceof BaseState.PromptState) {
                state = new BaseState.SelectingApplicationState(paymentState.getReader(), paymentState.getSnapshot(),
                        paymentState.getSession(), paymentState.getPayment(), action.getMode(), applications);
            } else if (state instanceof BaseState.CardReadState) {
                state = new BaseState.ReselectingApplicationState(paymentState.getReader(), paymentState.getSnapshot(),
                        paymentState.getSession(), paymentState.getPayment(), action.getMode(), applications);
            } else if (state instanceof BaseState.CvmRequiredState) {
                state = new BaseState.ReselectingApplicationState(paymentState.getReader(), paymentState.getSnapshot(),
                        paymentState.getSession(), paymentState.getPayment(), action.getMode(), applications);
            } else if (state instanceof BaseState.AuthorizingState) {
                state = new BaseState.ReselectingApplicationState(paymentState.getReader(), paymentState.getSnapshot(),
                        paymentState.getSession(), paymentState.getPayment(), action.getMode(), applications);
            }
            return state;
        }
        // Only the payment's mode and application change. Every other field of the current state
        // is carried over into the new instance.
        if (state instanceof BaseState.WaitingForCardState) {
            state = new BaseState.WaitingForCardState(paymentState.getReader(), paymentState.getSnapshot(),
                    paymentState.getSession(), paymentState.getPayment().withMode(action.getMode(), application));
        } else if (state instanceof BaseState.PromptState) {
            BaseState.PromptState prompt = (BaseState.PromptState) state;
            state = new BaseState.PromptState(paymentState.getReader(), paymentState.getSnapshot(),
                    paymentState.getSession(), paymentState.getPayment().withMode(action.getMode(), application),
                    prompt.getTitle(), prompt.getText(), prompt.getOptions(), prompt.getTimeout());
        } else if (state instanceof BaseState.CardReadState) {
            BaseState.CardReadState cardRead = (BaseState.CardReadState) state;
            state = new BaseState.CardReadState(paymentState.getReader(), paymentState.getSnapshot(),
                    paymentState.getSession(), paymentState.getPayment().withMode(action.getMode(), application),
                    cardRead.getCard(), cardRead.getDetails());
        } else if (state instanceof BaseState.CvmRequiredState) {
            BaseState.CvmRequiredState cvmRequired = (BaseState.CvmRequiredState) state;
            state = new BaseState.CvmRequiredState(paymentState.getReader(), paymentState.getSnapshot(),
                    paymentState.getSession(), paymentState.getPayment().withMode(action.getMode(), application),
                    cvmRequired.getCvm(), cvmRequired.getCard(), cvmRequired.getDetails());
        } else if (state instanceof BaseState.AuthorizingState) {
            BaseState.AuthorizingState authorizing = (BaseState.AuthorizingState) state;
            state = new BaseState.AuthorizingState(paymentState.getReader(), paymentState.getSnapshot(),
                    paymentState.getSession(), paymentState.getPayment().withMode(action.getMode(), application),
                    authorizing.getOnlineData(), authorizing.getCard(), authorizing.getDetails());
        }
        return state;
    }

    private final ReaderState setEnabledFlag(ReaderState state, boolean enabled) {
        // Only the idle and ready states record the events flag in their snapshot. In any other
        // state the reply has no effect.
        if (state instanceof BaseState.IdleMessageShownState) {
            BaseState.IdleMessageShownState idle = (BaseState.IdleMessageShownState) state;
            state = new BaseState.IdleMessageShownState(idle.getReader(),
                    ConnectionSnapshotKt.withEventsEnabled$default(idle.getSnapshot(), enabled, 0, 2, null),
                    idle.getSession());
        } else if (state instanceof BaseState.ReadyState) {
            BaseState.ReadyState ready = (BaseState.ReadyState) state;
            state = new BaseState.ReadyState(ready.getReader(),
                    ConnectionSnapshotKt.withEventsEnabled$default(ready.getSnapshot(), enabled, 0, 2, null),
                    ready.getSession());
        }
        return state;
    }

    private final ReaderState applyResult(ReaderState state, Action.ResultReceived action) {
        // A result reaches only the payment that is awaiting it. A wrong state or a different
        // payment id goes to rejectAction.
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
     * A null request or a reply to an earlier request returns the batch as it is.
     */
    private final ReaderState updateAmountIfChanged(BaseState.ConfigurationBatchState state, Container request,
            Container reply) {
        // Only a reply to the last sent request extends the batch
        return request != null && request.getSequence() == reply.getSequence()
                ? new BaseState.ConfigurationBatchState(state.getReader(), state.getSteps(), state.getPending(),
                kotlin.collections.CollectionsKt.plus(state.getReplies(), reply.getBytes()), state.getContinuation())
                : state;
    }

    private final ReaderState showPrompt(ReaderState state, Action.PromptRequested action) {
        // A prompt is ignored without rejection when the state has no payment or holds a different
        // payment.
        if (state instanceof PaymentState) {
            PaymentState paymentState = (PaymentState) state;
            if (Intrinsics.areEqual(paymentState.getPayment().getId(), action.getPayment().getId())) {
                if (state instanceof BaseState.WaitingForCardState) {
                    // The action's relative timeout becomes a deadline counted from clock.now() at
                    // the moment of reduction.
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getSnapshot(),
                            paymentState.getSession(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), CommandCodec.timeoutAt(action.getTimeout(), clock.now()));
                } else if (state instanceof BaseState.RemoveCardMessageShownState) {
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getSnapshot(),
                            paymentState.getSession(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), CommandCodec.timeoutAt(action.getTimeout(), clock.now()));
                } else if (!(state instanceof BaseState.FailedState || state instanceof PaymentState.Completed
                        || state instanceof PaymentState.Aborted)) {
                    state = rejectAction(state, action);
                }
            }
        }
        return state;
    }

    private final ReaderState applyOnDeviceCvm(ReaderState state, Container reply) {
        // A non-zero status leaves the state unchanged, so a failed reply never switches the
        // payment to on-device CVM.
        if (reply.getStatus() != 0) {
            return state;
        }
        if (state instanceof BaseState.CardReadState) {
            BaseState.CardReadState cardRead = (BaseState.CardReadState) state;
            state = new BaseState.CvmRequiredState(cardRead.getReader(), cardRead.getSnapshot(),
                    cardRead.getSession(), cardRead.getPayment(), Verification.CvmResult.OnDeviceCVMRequired,
                    cardRead.getCard(), cardRead.getDetails());
        } else if (state instanceof BaseState.CvmRequiredState) {
            BaseState.CvmRequiredState cvmRequired = (BaseState.CvmRequiredState) state;
            Verification.CvmResult current = cvmRequired.getCvm();
            Verification.CvmResult onDevice = Verification.CvmResult.OnDeviceCVMRequired;
            // When the CVM is already OnDeviceCVMRequired, the same instance is returned rather
            // than an equal copy.
            if (current != onDevice) {
                state = new BaseState.CvmRequiredState(cvmRequired.getReader(), cvmRequired.getSnapshot(),
                        cvmRequired.getSession(), cvmRequired.getPayment(), onDevice, cvmRequired.getCard(),
                        cvmRequired.getDetails());
            }
        }
        return state;
    }

    private final ReaderState showStaticPrompt(ReaderState state, Action.StaticPromptRequested action) {
        if (state instanceof PaymentState) {
            PaymentState paymentState = (PaymentState) state;
            if (Intrinsics.areEqual(paymentState.getPayment().getId(), action.getPayment().getId())) {
                if (state instanceof BaseState.WaitingForCardState) {
                    // A static prompt gets a null timeout instead of a deadline.
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getSnapshot(),
                            paymentState.getSession(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), null);
                } else if (state instanceof BaseState.RemoveCardMessageShownState) {
                    state = new BaseState.PromptState(paymentState.getReader(), paymentState.getSnapshot(),
                            paymentState.getSession(), action.getPayment(), action.getTitle(), action.getText(),
                            action.getOptions(), null);
                } else if (!(state instanceof BaseState.FailedState || state instanceof PaymentState.Completed
                        || state instanceof PaymentState.Aborted)) {
                    state = rejectAction(state, action);
                }
            }
        }
        return state;
    }

    private final ReaderState applyDeviceInfo(ReaderState state, Container reply) {
        // A non-zero status makes the whole state InvalidState, whatever the current state is. So
        // does a reply lacking the serial number or firmware version.
        if (reply.getStatus() != 0) {
            return BaseState.InvalidState.INSTANCE;
        }
        DeviceInfo info = CommandCodec.readDeviceInfo(reply);
        if (info.getSerialNumber() != null && info.getFirmwareVersion() != null) {
            if (state instanceof BaseState.IdentifyingState) {
                // The flags are in the order printer, touch screen, scanner, contactless and a
                // last flag, as updateApprovedState reads them back. A newly identified reader
                // therefore reports only touch screen and contactless.
                ReaderCapabilities capabilities = new ReaderCapabilities(false, true, false, true, false);
                CardReaderInfo reader = new CardReaderInfo(MirivoModel.MirivoTouchV1, tag, DeviceColor.Unknown,
                        info.getSerialNumber(), capabilities, info.getFirmwareVersion());
                state = new BaseState.IdentifiedState(reader);
            } else if (state instanceof BaseState.RefreshingInfoState) {
                BaseState.RefreshingInfoState refreshing = (BaseState.RefreshingInfoState) state;
                // Only the details in the snapshot are replaced. The reader info built at
                // identification is kept.
                state = new BaseState.InfoRefreshedState(refreshing.getReader(), refreshing.getSession(),
                        ConnectionSnapshotKt.withDetails$default(refreshing.getSnapshot(), null, null,
                                info.getDetails(), 3, null));
            }
            // A valid reply in any state other than identifying or refreshing leaves the state
            // unchanged.
            return state;
        }
        return BaseState.InvalidState.INSTANCE;
    }

    private final ReaderState applyReceipt(ReaderState state, Action.ReceiptReceived action) {
        if (state instanceof BaseState.AwaitingReceiptState) {
            BaseState.AwaitingReceiptState awaiting = (BaseState.AwaitingReceiptState) state;
            // A receipt is accepted only while that same payment awaits one. Anything else goes to
            // rejectAction.
            if (Intrinsics.areEqual(awaiting.getPayment().getId(), action.getPaymentId())) {
                return new BaseState.ReceiptReceivedState(awaiting.getReader(), awaiting.getSnapshot(),
                        awaiting.getSession(), awaiting.getPayment(), action.getResult(), action.getData(), false);
            }
        }
        return rejectAction(state, action);
    }

    private final ReaderState applyMessageShown(ReaderState state, Container reply) {
        // A non-zero status replaces the current state with UnknownState, even when no message was
        // being shown.
        if (reply.getStatus() != 0) {
            return BaseState.UnknownState.INSTANCE;
        }
        ReaderState result;
        if (state instanceof BaseState.ShowingConnectedMessageState) {
            BaseState.ShowingConnectedMessageState showing = (BaseState.ShowingConnectedMessageState) state;
            result = new BaseState.ConnectedMessageShownState(showing.getReader(), showing.getConnection());
        } else if (state instanceof BaseState.ShowingUpdateMessageState) {
            BaseState.ShowingUpdateMessageState showing = (BaseState.ShowingUpdateMessageState) state;
            result = new BaseState.UpdateMessageShownState(showing.getReader(), showing.getProgress());
        } else if (state instanceof BaseState.ShowingIdleMessageState) {
            BaseState.ShowingIdleMessageState showing = (BaseState.ShowingIdleMessageState) state;
            result = new BaseState.IdleMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession());
        } else if (state instanceof BaseState.ShowingReadyMessageState) {
            BaseState.ShowingReadyMessageState showing = (BaseState.ShowingReadyMessageState) state;
            result = new BaseState.ReadyState(showing.getReader(), showing.getSnapshot(), showing.getSession());
        } else if (state instanceof BaseState.ShowingAmountMessageState) {
            BaseState.ShowingAmountMessageState showing = (BaseState.ShowingAmountMessageState) state;
            result = new BaseState.AmountMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getMessage());
        } else if (state instanceof BaseState.ShowingApprovedMessageState) {
            BaseState.ShowingApprovedMessageState showing = (BaseState.ShowingApprovedMessageState) state;
            result = new BaseState.ApprovedMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getTitle(), showing.getText());
        } else if (state instanceof BaseState.ShowingDeclinedMessageState) {
            BaseState.ShowingDeclinedMessageState showing = (BaseState.ShowingDeclinedMessageState) state;
            result = new BaseState.DeclinedMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getTitle(), showing.getText());
        } else if (state instanceof BaseState.ShowingThankYouMessageState) {
            BaseState.ShowingThankYouMessageState showing = (BaseState.ShowingThankYouMessageState) state;
            result = new BaseState.ThankYouMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession());
        } else if (state instanceof BaseState.ShowingRemoveCardMessageState) {
            BaseState.ShowingRemoveCardMessageState showing = (BaseState.ShowingRemoveCardMessageState) state;
            // A pending error comes out only after the remove card message is confirmed shown. The
            // reducer then moves to FailedState instead of the shown state.
            result = showing.getError() != null
                    ? new BaseState.FailedState(showing.getReader(), showing.getSnapshot(), showing.getSession(),
                    showing.getPayment(), null, showing.getError(), false, 64, null)
                    : new BaseState.RemoveCardMessageShownState(showing.getReader(), showing.getSnapshot(),
                    showing.getSession(), showing.getPayment(), showing.getTitle(), showing.getText());
        } else if (state instanceof BaseState.ShowingCancelMessageState) {
            BaseState.ShowingCancelMessageState showing = (BaseState.ShowingCancelMessageState) state;
            // The cancel message follows the same rule: with an error pending, the confirmed
            // message leads to FailedState.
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

    private final ReaderState applyCommand(ReaderState state, Action.Response response) {
        // Batch states are checked before the reply's validity and id. While a batch runs, every
        // reply goes to its batch handler, even an invalid one or one whose id is listed below.
        // Moving the validity check above these branches would change that.
        if (state instanceof BaseState.ConfigurationBatchState) {
            return updateAmountIfChanged((BaseState.ConfigurationBatchState) state, response.getRequest(),
                    response.getReply());
        }
        if (state instanceof BaseState.FetchUpdateDescriptorsBatchState) {
            return updateEntryAmount((BaseState.FetchUpdateDescriptorsBatchState) state, response.getRequest(),
                    response.getReply());
        }
        // EmvBatchState covers several subtypes. Subtypes that updateCardInfo does not name come
        // back unchanged.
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
        // Only states outside the batches above reach this check. Here any invalid reply drops the
        // reducer to UnknownState, whatever the current state was.
        if (!response.getReply().isValid()) {
            logger.debug(
                    Intrinsics.stringPlus("Not valid command received: ", response.getReply()));
            return BaseState.UnknownState.INSTANCE;
        }
        CardPresence presence;
        // An id not listed falls to the default branch, which logs it and keeps the state. A new
        // reply type needs its own case here.
        switch (response.getReply().getId()) {
            case 257:
                return applyDeviceInfo(state, response.getReply());
            case 258:
                return applyStatusReply(state, response.getReply());
            case 1025:
                return applyTransactionStartReply(state, response.getReply());
            case 1027:
                return applyTransactionCancelReply(state, response.getReply());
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
            // This reply is accepted and ignored: the state comes back unchanged and nothing is
            // logged.
            case 1285:
                return state;
            // The three card presence ids break out of the switch and share applyCardPresence
            // below. Card removal has its own handler instead.
            case 33171:
                presence = CardPresence.CardInserted;
                break;
            case 33172:
                return applyCardRemoved(state, response.getReply());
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
        return applyCardPresence(state, presence);
    }

    private final ReaderState updateCardInfo(EmvBatchState state, Container request, Container reply) {
        PaymentState result = state;
        // A reply that does not match the last request leaves the state unchanged, and that
        // includes an EmvErrorPendingState.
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

    private final ReaderState applyAuthorization(ReaderState state, Action.AuthorizationReceived action) {
        if (state instanceof BaseState.AuthorizingState) {
            BaseState.AuthorizingState authorizing = (BaseState.AuthorizingState) state;
            // The result is stamped with clock.now() at reduction, not at the time the action was
            // created.
            if (Intrinsics.areEqual(authorizing.getPayment().getId(), action.getPaymentId())) {
                return new BaseState.AuthorizationReceivedState(authorizing.getReader(), authorizing.getSnapshot(),
                        authorizing.getSession(), authorizing.getPayment(),
                        CommandCodec.resultAt(action.getResult(), clock.now()), authorizing.getCard(),
                        authorizing.getDetails());
            }
        }
        return rejectAction(state, action);
    }

    /**
     * A null request or a reply to an earlier request returns the batch as it is.
     */
    private final ReaderState updateEntryAmount(BaseState.FetchUpdateDescriptorsBatchState state, Container request,
            Container reply) {
        // Only a reply to the last sent request extends the batch
        return request != null && request.getSequence() == reply.getSequence()
                ? new BaseState.FetchUpdateDescriptorsBatchState(state.getReader(), state.getSession(),
                state.getPending(), kotlin.collections.CollectionsKt.plus(state.getReplies(), reply.getBytes()), state.getContinuation())
                : state;
    }

    private final ReaderState applyCancellation(ReaderState state, Action.CancellationReceived action) {
        if (state instanceof BaseState.CancelMessageShownState) {
            BaseState.CancelMessageShownState shown = (BaseState.CancelMessageShownState) state;
            // A cancellation is accepted only after the cancel message for the same payment has
            // been shown.
            if (Intrinsics.areEqual(shown.getPayment().getId(), action.getPaymentId())) {
                return new BaseState.CancellationReceivedState(shown.getReader(), shown.getSnapshot(),
                        shown.getSession(), shown.getPayment(), action.getResult());
            }
        }
        return rejectAction(state, action);
    }

    private final ReaderState updateApprovedState(BaseState.EnableBarcodeScannerState state, Container request,
            Container reply) {
        BaseState result = state;
        // A reply to any earlier request leaves the state unchanged. Only the matching reply ends
        // this step.
        if (request != null && request.getSequence() == reply.getSequence()) {
            if (reply.isValid()) {
                CardReaderInfo reader = state.getReader();
                // A successful reply switches on the last capability flag
                CardReaderInfo updated = reply.getStatus() == 0
                        ? CardReaderInfo.copy$default(reader, null, null, null, null,
                        new ReaderCapabilities(reader.getCapabilities().hasPrinter(),
                                reader.getCapabilities().hasTouchScreen(), reader.getCapabilities().hasScanner(),
                                reader.getCapabilities().hasContactless(), true), null, 47, null)
                        : reader;
                result = new BaseState.ShowingConnectedMessageState(updated, state.getScanner(),
                        state.getConnection());
            } else {
                // A matching but invalid reply sends the connection flow to UnknownState instead
                // of the connected message.
                result = BaseState.UnknownState.INSTANCE;
            }
        }
        return result;
    }
}
