package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.mirivo.ReaderCommand;
import app.mirivo.TransactionContinuation;
import app.mirivo.TransactionFlow;
import app.emv.UpdateAction;
import app.emv.UpdateResult;
import app.payment.GratuityEvent;
import app.payment.GratuityResult;
import app.payment.IdentifiedPayload;
import app.payment.PaymentEvent;
import app.payment.PaymentItems;
import app.payment.PaymentSessionResult;
import app.payment.ReaderCommand2;
import app.payment.ReaderCommandEnvelope;
import app.payment.ReaderMessage;
import app.payment.ReaderMessage2;
import app.payment.ReaderSessionResult;
import app.payment.RequestId;
import app.payment.TransactionAndSession;
import app.payment.TransactionEvent;
import app.reader.config.ConfigurationState;
import app.reader2.CancelCommand;
import app.reader2.ChargeCardCommand;
import app.reader2.ConnectDeviceCommand;
import app.reader2.NoopCommand;
import app.reader2.RequestCardCommand;
import app.reader2.ResetCommand;
import app.state2.ObservableState;
import logging.Logger;
import threads.Scheduler;

// State reducer that maps each incoming reader command to a state action and applies it.
public final class StateReducer implements TerminalState {
    /**
     * All collaborators are final and fixed for the reducer's lifetime. Nothing in dispatch
     * reassigns them.
     */
    private final ServiceLister transport;
    private final ConnectionStateHolder channel;
    private final Logger logger;
    private final ObservableState<ReaderState> stateFlow;
    private final String sessionId;
    private final Scheduler clock;

    /**
     * Extends AssertionError, so it is unchecked and is not caught by catch (Exception) blocks. It
     * reports an action that the current state does not support.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, StateReducer.Action action) {
            // String concatenation calls toString on both arguments, so a null state or action
            // prints as "null" rather than throwing.
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Same shape for commands. It is an Error, not an Exception, and records the state in which
     * the command arrived.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, ReaderCommand command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * Maps one reader event to exactly one Action and applies it, returning applyAction's boolean
     * for mapped events. The three external-reader event types below throw instead of returning
     * false, so callers cannot rely on the return value alone to detect them.
     */
    @Override
    public boolean dispatch(ReaderEvent command) {
        // command.getClass() runs before any branch, so a null command throws NullPointerException
        // here and is never mapped.
        logger.debug("Command: " + command.getClass().getSimpleName());
        // Every branch that reaches the final applyAction call assigns this. The branches that
        // throw or return early leave it unassigned, which Java accepts because they never reach
        // that call.
        Action action;
        // Branches are tested top to bottom and the first instanceof match wins. If any listed
        // event type extends another listed one, the subtype must stay above its supertype.
        // Otherwise it is routed to the supertype's action.
        if (command instanceof ResetCommand) {
            // Events that carry no payload map to a shared INSTANCE. Every other branch builds a
            // new Action per dispatch from the event's getters.
            action = Action.Connect.INSTANCE;
        } else if (command instanceof CancelCommand) {
            action = Action.Disconnect.INSTANCE;
        } else if (command instanceof ConfigurationState.ConfigurationNotConfigured) {
            action = Action.Initialize.INSTANCE;
        } else if (command instanceof ConfigurationState.ConfigurationStart) {
            ConfigurationState.ConfigurationStart start = (ConfigurationState.ConfigurationStart) command;
            action = new Action.ConfigurationStart(start.getReader(), start.getConfig());
        } else if (command instanceof ConfigurationState.ConfigurationBatch) {
            ConfigurationState.ConfigurationBatch batch = (ConfigurationState.ConfigurationBatch) command;
            action = new Action.ConfigurationBatch(batch.getReader(), batch.getCommands());
        } else if (command instanceof ConfigurationState.ConfigurationBatchResult) {
            ConfigurationState.ConfigurationBatchResult batchResult = (ConfigurationState.ConfigurationBatchResult) command;
            action = new Action.Close(batchResult.getReader(), batchResult.getResults());
        } else if (command instanceof ConfigurationState.ConfigurationFinish) {
            ConfigurationState.ConfigurationFinish finish = (ConfigurationState.ConfigurationFinish) command;
            action = new Action.FinishConfigurationCommand(finish.getReader(), finish.getSummary(), finish.getResult());
        } else if (command instanceof ConfigurationState.ConfigurationDone) {
            action = new Action.ConfigurationDone(((ConfigurationState.ConfigurationDone) command).getReader());
        } else if (command instanceof ConfigurationState.ConfigurationFailed) {
            ConfigurationState.ConfigurationFailed failed = (ConfigurationState.ConfigurationFailed) command;
            action = new Action.ConfigurationFailed(failed.getReader(), failed.getError());
        } else if (command instanceof UpdateResult.ResultWithPackets) {
            UpdateResult.ResultWithPackets packets = (UpdateResult.ResultWithPackets) command;
            action = new Action.Drag(packets.getPacket(), packets.getData());
        } else if (command instanceof UpdateResult.ResultWithStatus) {
            action = new Action.Tap(((UpdateResult.ResultWithStatus) command).getUpdate());
        } else if (command instanceof UpdateResult.ResultWithDevice) {
            UpdateResult.ResultWithDevice device = (UpdateResult.ResultWithDevice) command;
            action = new Action.Scroll(device.getTitle(), device.getLayout());
        } else if (command instanceof app.payment.ReaderEvent.Ack) {
            action = new Action.Blur(((app.payment.ReaderEvent.Ack) command).getMeta());
        } else if (command instanceof app.payment.ReaderEvent.Header) {
            app.payment.ReaderEvent.Header header = (app.payment.ReaderEvent.Header) command;
            action = new Action.TransactionApproved(header.getDataAscii(), header.getSessionId());
        } else if (command instanceof ReaderCommand.DescriptorsCommand) {
            action = new Action.DescriptorFetcherBatch(((ReaderCommand.DescriptorsCommand) command).getDescriptor());
        } else if (command instanceof ReaderCommand.ChunksCommand) {
            action = new Action.Load(((ReaderCommand.ChunksCommand) command).getCommands());
        } else if (command instanceof ReaderCommand.ResponseCommand) {
            action = new Action.Delete(((ReaderCommand.ResponseCommand) command).getData());
        } else if (command instanceof GratuityEvent.RequestGratuity) {
            GratuityEvent.RequestGratuity request = (GratuityEvent.RequestGratuity) command;
            action = new Action.Rename(
                    request.getOptions(),
                    request.getMeta(),
                    request.getStatus(),
                    request.getLevel(),
                    request.getSource());
        } else if (command instanceof GratuityEvent.SetGratuityValue) {
            action = new Action.SetGratuityValue(((GratuityEvent.SetGratuityValue) command).getDataAscii());
        } else if (command instanceof GratuityEvent.ShowErrorMessage) {
            GratuityEvent.ShowErrorMessage errorMessage = (GratuityEvent.ShowErrorMessage) command;
            action = new Action.ShowGratuityErrorMessage(
                    errorMessage.getDataAscii(),
                    errorMessage.getStatus(),
                    errorMessage.getLevel());
        } else if (command instanceof GratuityEvent.CancelGratuity) {
            GratuityEvent.CancelGratuity cancel = (GratuityEvent.CancelGratuity) command;
            action = new Action.CancelGratuity(cancel.getDataAscii(), cancel.getStatus());
        } else if (command instanceof GratuityEvent.GratuityFailed) {
            GratuityEvent.GratuityFailed gratuityFailed = (GratuityEvent.GratuityFailed) command;
            action = new Action.FailGratuity(gratuityFailed.getDataAscii(), gratuityFailed.getStatus());
        } else if (command instanceof ReaderMessage.ReaderError) {
            ReaderMessage.ReaderError readerError = (ReaderMessage.ReaderError) command;
            action = new Action.Flip(readerError.getTag(), readerError.getData(), readerError.getSource());
        } else if (command instanceof ReaderMessage.SendRequest) {
            ReaderMessage.SendRequest sendRequest = (ReaderMessage.SendRequest) command;
            action = new Action.Drop(sendRequest.getDataAscii(), sendRequest.getThreshold());
        } else if (command instanceof ReaderMessage.ReaderReply) {
            action = new Action.Rotate(((ReaderMessage.ReaderReply) command).getLayout());
        } else if (command instanceof ReaderMessage.ReaderStart) {
            ReaderMessage.ReaderStart readerStart = (ReaderMessage.ReaderStart) command;
            action = new Action.FailInstallment(readerStart.getAmount(), readerStart.getCallback());
        } else if (command instanceof TransactionFlow.FlowEvent.SendRequest) {
            TransactionFlow.FlowEvent.SendRequest flowRequest = (TransactionFlow.FlowEvent.SendRequest) command;
            action = new Action.Connect2(flowRequest.getMessage(), flowRequest.getDisplayName());
        } else if (command instanceof TransactionFlow.FlowEvent.FinalizedEvent) {
            TransactionFlow.FlowEvent.FinalizedEvent finalized = (TransactionFlow.FlowEvent.FinalizedEvent) command;
            action = new Action.RequestAuth(finalized.getDescription(), finalized.getMeta(), finalized.getResponse());
        } else if (command instanceof TransactionFlow.FlowEvent.AbortedEvent) {
            TransactionFlow.FlowEvent.AbortedEvent aborted = (TransactionFlow.FlowEvent.AbortedEvent) command;
            action = new Action.Fetch(aborted.getDescription(), aborted.getMeta(), aborted.getResponse());
        } else if (command instanceof TransactionFlow.FlowEvent.ErrorEvent) {
            action = new Action.Disconnect2(((TransactionFlow.FlowEvent.ErrorEvent) command).getResponse());
        } else if (command instanceof IdentifiedPayload) {
            IdentifiedPayload payload = (IdentifiedPayload) command;
            action = new Action.Acknowledge(payload.getThreshold(), payload.getResponse());
        } else if (command instanceof PaymentItems) {
            PaymentItems items = (PaymentItems) command;
            action = new Action.Send(items.getCount(), items.getTag(), items.getStatus());
        } else if (command instanceof RequestId) {
            action = new Action.Receive(((RequestId) command).getDataAscii());
        } else if (command instanceof ReaderCommandEnvelope) {
            ReaderCommandEnvelope envelope = (ReaderCommandEnvelope) command;
            action = new Action.Ping(envelope.getAmount(), envelope.getData());
        } else if (command instanceof PaymentSessionResult) {
            PaymentSessionResult paymentResult = (PaymentSessionResult) command;
            action = new Action.Seek(paymentResult.getDataAscii(), paymentResult.getStatus());
        } else if (command instanceof ReaderSessionResult) {
            ReaderSessionResult sessionResult = (ReaderSessionResult) command;
            action = new Action.SetValidationFailed(sessionResult.getDataAscii(), sessionResult.getRequest());
        } else if (command instanceof TransactionAndSession) {
            TransactionAndSession transactionAndSession = (TransactionAndSession) command;
            action = new Action.TransactionValidationRestart(
                    transactionAndSession.getTimestamp(),
                    transactionAndSession.getData());
        } else if (command instanceof TransactionEvent.Started) {
            action = new Action.GetCardStatus(((TransactionEvent.Started) command).getDataAscii());
        } else if (command instanceof TransactionEvent.Confirmed) {
            // Unlike the other branches, this one hands the whole Confirmed event to the action
            // rather than selected fields.
            action = new Action.ShowRemoveCardMessage((TransactionEvent.Confirmed) command);
        } else if (command instanceof TransactionEvent.Finished) {
            action = new Action.Redo(((TransactionEvent.Finished) command).getDataAscii());
        } else if (command instanceof app.payment.ReaderEvent.Body) {
            app.payment.ReaderEvent.Body body = (app.payment.ReaderEvent.Body) command;
            action = new Action.Record(body.getAmount(), body.getMeta(), body.getSource(), body.getDuration());
        } else if (command instanceof app.payment.ReaderEvent.Footer) {
            app.payment.ReaderEvent.Footer footer = (app.payment.ReaderEvent.Footer) command;
            action = new Action.Play(footer.getAmount(), footer.getMeta());
        } else if (command instanceof GratuityResult) {
            GratuityResult gratuityResult = (GratuityResult) command;
            action = new Action.Halt(gratuityResult.getDataAscii(), gratuityResult.getStatus());
        } else if (command instanceof ReaderCommand2.ReaderCommandWithText) {
            ReaderCommand2.ReaderCommandWithText withText = (ReaderCommand2.ReaderCommandWithText) command;
            action = new Action.Mute(withText.getThreshold(), withText.getResponse());
        } else if (command instanceof ReaderCommand2.ReaderCommandBasic) {
            action = new Action.SetApprovedMessageShown(((ReaderCommand2.ReaderCommandBasic) command).getCount());
        } else if (command instanceof PaymentEvent.ReferencedEvent) {
            PaymentEvent.ReferencedEvent referenced = (PaymentEvent.ReferencedEvent) command;
            action = new Action.ShowPaymentCanceledMessage(referenced.getBaseUrl(), referenced.getResponse());
        } else if (command instanceof ReaderMessage2.BannerAction) {
            ReaderMessage2.BannerAction banner = (ReaderMessage2.BannerAction) command;
            action = new Action.Lock2(banner.getResult(), banner.getContext());
        } else if (command instanceof app.payment.ReaderEvent.Ping) {
            action = new Action.CompleteTransaction(((app.payment.ReaderEvent.Ping) command).getData());
        } else if (command instanceof app.payment.ReaderEvent.Close) {
            app.payment.ReaderEvent.Close close = (app.payment.ReaderEvent.Close) command;
            action = new Action.CancelTransaction(close.getCommand(), close.getScore());
        } else if (command instanceof ConnectDeviceCommand) {
            action = new Action.Hover(((ConnectDeviceCommand) command).getId());
        } else if (command instanceof RequestCardCommand) {
            action = new Action.Focus(((RequestCardCommand) command).getId());
        } else if (command instanceof NoopCommand) {
            action = Action.Exit.INSTANCE;
        } else if (command instanceof ChargeCardCommand) {
            action = new Action.Navigate(((ChargeCardCommand) command).getTimestamp());
        } else if (command instanceof UpdateAction.Failed) {
            action = new Action.Hold(((UpdateAction.Failed) command).getError());
        } else if (command instanceof UpdateAction.Idle) {
            action = Action.Cut.INSTANCE;
        } else if (command instanceof UpdateAction.ShowUpdate) {
            UpdateAction.ShowUpdate showUpdate = (UpdateAction.ShowUpdate) command;
            action = new Action.Release(showUpdate.getService(), showUpdate.getVersion());
        } else if (command instanceof UpdateAction.SendPacket) {
            action = new Action.Grab(((UpdateAction.SendPacket) command).getPacket());
        } else if (command instanceof UpdateAction.BuildRequest) {
            action = new Action.Ignore(((UpdateAction.BuildRequest) command).getResponse());
        } else if (command instanceof UpdateAction.Done) {
            action = Action.Dismiss.INSTANCE;
        } else if (command instanceof UpdateAction.Reboot) {
            action = Action.Escape.INSTANCE;
        } else if (command instanceof UpdateAction.Retry) {
            action = Action.Abort.INSTANCE;
        } else if (command instanceof TransactionContinuation.Event.ContinueTransactionMarker) {
            action = new Action.Pick(((TransactionContinuation.Event.ContinueTransactionMarker) command).getCardId());
        } else if (command instanceof app.payment.ReaderEvent.Failure2) {
            // These three reader events throw AssertionError instead of producing an action or
            // returning false. Because AssertionError is an Error, a caller's catch (Exception)
            // does not intercept it, and the failure propagates out of dispatch.
            throw new AssertionError("Not supported by external readers");
        } else if (command instanceof app.payment.ReaderEvent.Timeout) {
            throw new AssertionError("Not supported by external readers");
        } else if (command instanceof app.payment.ReaderEvent.Error) {
            throw new AssertionError("Not supported by external readers");
        } else {
            // Any other command is wrapped in a generic request, and the result is inverted
            return !applyAction(new Action.Request(command));
        }

        // The boolean from applyAction is passed through unchanged here, unlike the
        // generic-request fallback above.
        return applyAction(action);
    }

    @Override
    public ObservableState<ReaderState> getState() {
        // Returns the same final field on every call, not a copy or snapshot.
        return stateFlow;
    }
}
