package app.state;

import emv.apdu.CommandCodec;
import emv.apdu.Container;
import app.bluetooth.ServiceLister;
import app.reader.config.ConfigurationState;
import app.reader2.CancelCommand;
import app.reader2.ChargeCardCommand;
import app.reader2.ConnectDeviceCommand;
import app.reader2.NoopCommand;
import app.reader2.RequestCardCommand;
import app.reader2.ResetCommand;
import core.ReaderEvent;
import app.cardreader.ReaderState;
import threads.Scheduler;
import app.cardreader.DeviceColor;
import app.state2.MutableState;
import app.state2.ObservableState;
import logging.Logger;
import payment.ApprovedMessage;
import payment.CanceledMessage;
import app.mirivo.ContinueTransaction;
import app.payment.GratuityEvent;
import app.payment.PaymentEvent;
import payment.ReceiptEvent;
import payment.RefundEvent;
import payment.ReversalEvent;
import payment.ThankYouMessage;
import app.payment.TransactionEvent;
import payment.TransactionInit;
import payment.ValidationFailed;
import payment.ValidationRequested;
import payment.ValidationRestarted;
import payment.ValidationSucceeded;
import session.Authorizer;
import session.DescriptorCommand;
import session.Display;
import app.state.TerminalState.States.DeclinedState;
import app.state.TerminalState.States.DisconnectingState;
import app.state.TerminalState.States.FetchDescriptorsBatchRequestState;
import app.state.TerminalState.States.FetchDescriptorsBatchState;
import app.state.TerminalState.States.HasDescriptorsState;
import app.state.TerminalState.States.InvalidState;
import app.state.TerminalState.States.PinEntranceCanceledByReaderState;
import app.state.TerminalState.States.PinEntranceState;
import app.state.TerminalState.States.TransactionCancelingState;
import app.state.TerminalState.States.TransactionConfirmedByReaderState;
import app.state.TerminalState.States.TransactionInitializedState;
import app.state.TerminalState.States.TransactionMessageFromReaderState;
import app.state.TerminalState.States.UnauthorizedState;
import text.Strings;
import app.emv.UpdateAction;
import app.emv.UpdateResult;
import util.Codec;

/**
 * Translates each incoming ReaderEvent into one Action and runs it. The private helpers map a
 * current ReaderState plus an action or reader response to the next ReaderState. Combinations with
 * no transition raise the AssertionError subclasses below.
 */
public final class StateMachine implements TerminalState {

  private final ServiceLister context;
  private final String name;
  private final Scheduler clock;
  private final DeviceColor config;
  private final Logger logger;
  private final MutableState<ReaderState> stateFlow;
  private final ObservableState<ReaderState> stateFlow2;

  /**
   * This extends AssertionError, so it is an Error rather than an Exception. A catch of Exception
   * around a transition will not stop it.
   */
  public static final class UnsupportedActionError extends AssertionError {
    public UnsupportedActionError(ReaderState state, Action action) {
      super("Action " + action + " is not supported in state " + state);
    }
  }

  /**
   * This is also an AssertionError. It is raised for a reader response that arrives in a state
   * with no transition for it.
   */
  public static final class UnexpectedCommandError extends AssertionError {
    public UnexpectedCommandError(ReaderState state, Container data) {
      super("Command " + data + " is not expected in state " + state);
    }
  }

  /**
   * Only the two descriptor-fetching states accept this action. Every other state goes to
   * rejectUnsupportedAction.
   */
  private ReaderState applyActionEvent(ReaderState state, Action.SetHasDescriptors action) {
    // In the request state the descriptors carried by the action are not used. The batch already
    // held in the state moves into the declined state with the flag set to false.
    if (state instanceof FetchDescriptorsBatchRequestState) {
      FetchDescriptorsBatchRequestState info = ((FetchDescriptorsBatchRequestState) state);
      // Defaulted constructor: mask 64 leaves the last parameter at its default value
      return new DeclinedState(
        info.getSessionId(), info.getTransactionId(),
        info.getReader(), info.getTransaction(), null,
        info.getDescriptorBatch(), false, 64, null
      );
    }
    // Only this branch takes the descriptors from the action. Session, transaction, reader and
    // transaction data are copied over from the fetch state.
    if (state instanceof FetchDescriptorsBatchState) {
      FetchDescriptorsBatchState info = ((FetchDescriptorsBatchState) state);
      return new HasDescriptorsState(
        info.getSessionId(), info.getTransactionId(), info.getReader(),
        info.getTransaction(), action.getDescriptors()
      );
    }
    // Every state other than the two above ends up here.
    return rejectUnsupportedAction(state, action);
  }

  /**
   * Applies a raw reader response to the current state. A response with a nonzero status never
   * reaches the per-state branches.
   */
  private ReaderState applyCommand(ReaderState state, Container input) {
    // This check runs before the state checks, so a failed response disconnects from any state.
    // That includes states that would otherwise throw UnexpectedCommandError.
    if (input.getStatus() != 0) {
      // This is a shared singleton, so no session or transaction data survives the failure.
      return DisconnectingState.INSTANCE;
    }
    // Four states share this transition. Ids, reader, signature data and label are copied over.
    // The CVM method read from the response is appended to the transaction, and the raw response
    // bytes are decoded into the new state.
    if (state instanceof TransactionInitializedState) {
      TransactionInitializedState info = ((TransactionInitializedState) state);
      return new TransactionConfirmedByReaderState(
        info.getSessionId(), info.getTransactionId(),
        info.getReader(),
        info.getTransaction().appendCommand(CommandCodec.readCvmMethod(input)),
        info.getSignatureData(),
        CommandCodec.readSignatureData(input, null, 1, null),
        Codec.decode(input.getBytes()), info.getLabel()
      );
    } else if (state instanceof TransactionMessageFromReaderState) {
      TransactionMessageFromReaderState info = (TransactionMessageFromReaderState) state;
      return new TransactionConfirmedByReaderState(
        info.getSessionId(), info.getTransactionId(),
        info.getReader(),
        info.getTransaction().appendCommand(CommandCodec.readCvmMethod(input)),
        info.getSignatureData(),
        CommandCodec.readSignatureData(input, null, 1, null),
        Codec.decode(input.getBytes()), info.getLabel()
      );
    } else if (state instanceof PinEntranceState) {
      PinEntranceState info = (PinEntranceState) state;
      return new TransactionConfirmedByReaderState(
        info.getSessionId(), info.getTransactionId(),
        info.getReader(),
        info.getTransaction().appendCommand(CommandCodec.readCvmMethod(input)),
        info.getSignatureData(),
        CommandCodec.readSignatureData(input, null, 1, null),
        Codec.decode(input.getBytes()), info.getLabel()
      );
    } else if (state instanceof PinEntranceCanceledByReaderState) {
      PinEntranceCanceledByReaderState info = (PinEntranceCanceledByReaderState) state;
      return new TransactionConfirmedByReaderState(
        info.getSessionId(), info.getTransactionId(),
        info.getReader(),
        info.getTransaction().appendCommand(CommandCodec.readCvmMethod(input)),
        info.getSignatureData(),
        CommandCodec.readSignatureData(input, null, 1, null),
        Codec.decode(input.getBytes()), info.getLabel()
      );
    } else if (state instanceof TransactionCancelingState) {
      // While canceling, the response does not confirm the transaction. The current state object
      // is returned as it is.
      TransactionCancelingState info = (TransactionCancelingState) state;
      info.getTransaction().appendCommand(
        CommandCodec.readCvmMethod(input)
      );
    } else {
      // A response in any other state is treated as an error instead of being ignored.
      throw new UnexpectedCommandError(state, input);
    }
    // Only the canceling branch falls through to here. The other branches either return or throw.
    return state;
  }
  /**
   * The only transition for this action is from UnauthorizedState to the InvalidState singleton.
   */
  private ReaderState applyFinish(ReaderState state, Action.SetKeyIsInvalid action) {
    if (state instanceof UnauthorizedState) {
      return InvalidState.INSTANCE;
    }
    return rejectUnsupportedAction(state, action);
  }
  /**
   * The first branch whose instanceof matches decides the action. A more specific event type must
   * be checked before any of its supertypes, or it will be shadowed. The result of runAction is
   * returned to the caller.
   */
  @Override
  public boolean dispatch(ReaderEvent event) {
    // The log line is written before the mapping, so events that later throw are still logged by
    // class name.
    logger.debug(Strings.concat("Scheduling command ", event.getClass().getSimpleName()));
    Action action;
    if (event instanceof DefaultProtocol) {
      action = Action.CheckSleep.INSTANCE;
    } else if (event instanceof ResetCommand) {
      action = Action.Connect.INSTANCE;
    } else if (event instanceof CancelCommand) {
      action = Action.Disconnect.INSTANCE;
    } else if (event instanceof ReaderEvent.NoEvent) {
      action = Action.Idle.INSTANCE;
    } else if (event instanceof KeyMessage) {
      action = new Action.SendWakeupChain(((KeyMessage) event).getData());
    } else if (event instanceof DeviceKeyMessage) {
      action = new Action.SetEncryption(((DeviceKeyMessage) event).getKey());
    } else if (event instanceof InvalidKeyMessage) {
      action = Action.SetKeyIsInvalid.INSTANCE;
    } else if (event instanceof ConfigurationState.ConfigurationStart) {
      ConfigurationState.ConfigurationStart info = (ConfigurationState.ConfigurationStart) event;
      action = new Action.StartConfiguration(info.getReaderId(), info.getConfig());
    } else if (event instanceof ConfigurationState.ConfigurationBatch) {
      ConfigurationState.ConfigurationBatch info = (ConfigurationState.ConfigurationBatch) event;
      action = new Action.ApplyConfigurationBatch(info.getCommands(), info.getReaderId());
    } else if (event instanceof ConfigurationState.ConfigurationBatchResult) {
      ConfigurationState.ConfigurationBatchResult info = (ConfigurationState.ConfigurationBatchResult) event;
      action = new Action.HandleConfigurationBatchResult(info.getResults(), info.getReaderId());
    } else if (event instanceof ConfigurationState.ConfigurationFinish) {
      ConfigurationState.ConfigurationFinish info = (ConfigurationState.ConfigurationFinish) event;
      action = new Action.FinishConfigurationCommand(info.getReaders(), info.getResult(), info.getSummary());
    } else if (event instanceof ConfigurationState.ConfigurationDone) {
      ConfigurationState.ConfigurationDone result = (ConfigurationState.ConfigurationDone) event;
      action = new Action.CompleteConfiguration(result.getResult());
    } else if (event instanceof ConfigurationState.ConfigurationFailed) {
      ConfigurationState.ConfigurationFailed error = (ConfigurationState.ConfigurationFailed) event;
      action = new Action.FailConfiguration(error.getError(), error.getReaderId());
    } else if (event instanceof ConfigurationState.ConfigurationNotConfigured) {
      action = Action.MarkNotConfigured.INSTANCE;
    } else if (event instanceof UpdateResult.ResultWithPackets) {
      UpdateResult.ResultWithPackets packets = (UpdateResult.ResultWithPackets) event;
      action = new Action.UpdateDescriptorsBatch(packets.getTag(), packets.getPackets());
    } else if (event instanceof UpdateResult.ResultWithStatus) {
      UpdateResult.ResultWithStatus status = (UpdateResult.ResultWithStatus) event;
      action = new Action.UpdateDescriptorsDone(status.getStatus());
    } else if (event instanceof UpdateResult.ResultWithDevice) {
      UpdateResult.ResultWithDevice error = (UpdateResult.ResultWithDevice) event;
      action = new Action.UpdateDescriptorsFailed(error.getDevice(), error.getName());
    } else if (event instanceof TransactionEvent.Start) {
      TransactionEvent.Start start = (TransactionEvent.Start) event;
      action = new Action.StartTransaction(start.getTransaction());
    } else if (event instanceof TransactionEvent.SignatureRequired) {
      TransactionEvent.SignatureRequired required = (TransactionEvent.SignatureRequired) event;
      action = new Action.TransactionRequireSignature(
        required.getTransactionId(), required.getSignatureRequest()
      );
    } else if (event instanceof DescriptorCommand.Chunks) {
      DescriptorCommand.Chunks updateRunCommand = (DescriptorCommand.Chunks) event;
      action = new Action.UpdateRunCommand(updateRunCommand.getChunks());
    } else if (event instanceof DescriptorCommand.Response) {
      DescriptorCommand.Response hasDescriptors = (DescriptorCommand.Response) event;
      action = new Action.SetHasDescriptors(hasDescriptors.getResponse());
    } else if (event instanceof DescriptorCommand.Descriptors) {
      DescriptorCommand.Descriptors fetchCommand = (DescriptorCommand.Descriptors) event;
      action = new Action.DescriptorFetcherBatch(fetchCommand.getDescriptors());
    } else if (event instanceof GratuityEvent.Request) {
      GratuityEvent.Request request = (GratuityEvent.Request) event;
      action = new Action.RequestGratuity(
        request.getConfig(), request.getAmount(), request.getPercent(),
        request.getRequestId(), request.getChoice()
      );
    } else if (event instanceof GratuityEvent.SetValue) {
      action = new Action.SetGratuityValue(
        ((GratuityEvent.SetValue) event).getValue()
      );
    } else if (event instanceof GratuityEvent.ShowError) {
      GratuityEvent.ShowError message = (GratuityEvent.ShowError) event;
      action = new Action.ShowGratuityErrorMessage(message.getRequestId(), message.getMessage(), message.getError());
    } else if (event instanceof GratuityEvent.Cancel) {
      GratuityEvent.Cancel cancel = (GratuityEvent.Cancel) event;
      action = new Action.CancelGratuity(cancel.getRequestId(), cancel.getReason());
    } else if (event instanceof GratuityEvent.Failed) {
      GratuityEvent.Failed gratuityFailed = (GratuityEvent.Failed) event;
      action = new Action.FailGratuity(gratuityFailed.getRequestId(), gratuityFailed.getReason());
    } else if (event instanceof TransactionInit.Notice) {
      TransactionInit.Notice error = (TransactionInit.Notice) event;
      action = new Action.ErrorNotice(error.getMessage(), error.getCode(), error.getItems());
    } else if (event instanceof TransactionInit.Request) {
      TransactionInit.Request request = (TransactionInit.Request) event;
      action = new Action.InitTransaction(request.getRequestId(), request.getPayload());
    } else if (event instanceof TransactionInit.Failed) {
      TransactionInit.Failed response = (TransactionInit.Failed) event;
      action = new Action.InitTransactionFailed(response.getResponse());
    } else if (event instanceof TransactionInit.Status) {
      TransactionInit.Status start = (TransactionInit.Status) event;
      action = new Action.StatusNotice(start.getRequestId(), start.getOptions());
    } else if (event instanceof Authorizer.Event.Started) {
      Authorizer.Event.Started response = (Authorizer.Event.Started) event;
      action = new Action.TransactionAuthorizerStart(
        response.getSessionId(), response.getPayload()
      );
    } else if (event instanceof Authorizer.Event.Batch) {
      Authorizer.Event.Batch request = (Authorizer.Event.Batch) event;
      action = new Action.TransactionAuthorizerBatch(
        request.getItems(), request.getUuid(), request.getStatus()
      );
    } else if (event instanceof Authorizer.Event.RunCommand) {
      Authorizer.Event.RunCommand request = (Authorizer.Event.RunCommand) event;
      action = new Action.TransactionAuthorizerRunCommand(
        request.getCommand(), request.getRequestId(), request.getIndex()
      );
    } else if (event instanceof Authorizer.Event.BatchDone) {
      action = new Action.TransactionAuthorizerBatchDone(((Authorizer.Event.BatchDone) event).getUuid());
    } else if (event instanceof ValidationSucceeded) {
      ValidationSucceeded result = (ValidationSucceeded) event;
      action = new Action.SetTransactionValidated(result.getUuid(), result.getDetails());
    } else if (event instanceof ValidationFailed) {
      ValidationFailed attempt = (ValidationFailed) event;
      action = new Action.SetValidationFailed(
        attempt.getTransaction(), attempt.getSession(), attempt.getReason()
      );
    } else if (event instanceof ValidationRestarted) {
      ValidationRestarted result = (ValidationRestarted) event;
      action = new Action.TransactionValidationRestart(result.getRequestId());
    } else if (event instanceof ValidationRequested) {
      ValidationRequested request = (ValidationRequested) event;
      action = new Action.RequestValidation(request.getRequestId(), request.getTransaction());
    } else if (event instanceof PaymentEvent.Started) {
      PaymentEvent.Started started = (PaymentEvent.Started) event;
      action = new Action.RequestAuth(started.getTransactionId());
    } else if (event instanceof PaymentEvent.Confirmed) {
      // The whole confirmed event is handed over rather than selected fields.
      PaymentEvent.Confirmed confirmed = (PaymentEvent.Confirmed) event;
      action = new Action.ShowRemoveCardMessage(confirmed);
    } else if (event instanceof ApprovedMessage) {
      ApprovedMessage result = (ApprovedMessage) event;
      action = new Action.ShowApprovedMessage(result.getSessionId(), result.getText());
    } else if (event instanceof CanceledMessage) {
      CanceledMessage referenced = (CanceledMessage) event;
      action = new Action.ShowPaymentCanceledMessage(referenced.getReferenceId(), referenced.getLabel());
    } else if (event instanceof ThankYouMessage) {
      ThankYouMessage bannerAction = (ThankYouMessage) event;
      action = new Action.ShowThankYouMessage(bannerAction.getId(), bannerAction.getText());
    } else if (event instanceof PaymentEvent.Finished) {
      // When a payment finishes, the card status is requested for that transaction id.
      PaymentEvent.Finished finished = (PaymentEvent.Finished) event;
      action = new Action.GetCardStatus(finished.getTransactionId());
    } else if (event instanceof TransactionEvent.Finish) {
      // Id, result, amount and receipt go together into the completion action.
      TransactionEvent.Finish finish = (TransactionEvent.Finish) event;
      action = new Action.CompleteTransaction(
        finish.getTransactionId(), finish.getResult(), finish.getAmount(), finish.getReceipt()
      );
    } else if (event instanceof TransactionEvent.Cancel) {
      TransactionEvent.Cancel timeout = (TransactionEvent.Cancel) event;
      action = new Action.CancelTransaction(timeout.getFailure(), timeout.getTransaction());
    } else if (event instanceof ContinueTransaction) {
      ContinueTransaction action1 = (ContinueTransaction) event;
      action = new Action.UpdateTransaction(action1.getTransaction(), action1.getStep());
    } else if (event instanceof ReceiptEvent.Requested) {
      ReceiptEvent.Requested requested = (ReceiptEvent.Requested) event;
      action = new Action.RequestReceipt(requested.getTransactionId(), requested.getTarget());
    } else if (event instanceof ReceiptEvent.Skipped) {
      action = new Action.SkipReceipt(((ReceiptEvent.Skipped) event).getTransactionId());
    } else if (event instanceof RefundEvent.Requested) {
      RefundEvent.Requested requested = (RefundEvent.Requested) event;
      action = new Action.RequestRefund(requested.getTransactionId(), requested.getAmount());
    } else if (event instanceof ReversalEvent.Requested) {
      ReversalEvent.Requested requested = (ReversalEvent.Requested) event;
      action = new Action.RequestReversal(requested.getTransactionId(), requested.getReason());
    } else if (event instanceof TransactionEvent.Declined) {
      action = new Action.TransactionDeclined(((TransactionEvent.Declined) event).getTransactionId());
    } else if (event instanceof TransactionEvent.Approved) {
      TransactionEvent.Approved approved = (TransactionEvent.Approved) event;
      action = new Action.TransactionApproved(approved.getTransactionId(), approved.getApproval());
    } else if (event instanceof ConnectDeviceCommand) {
      action = new Action.ConnectDevice(((ConnectDeviceCommand) event).getDevice());
    } else if (event instanceof RequestCardCommand) {
      action = new Action.RequestCard(((RequestCardCommand) event).getRequest());
    } else if (event instanceof NoopCommand) {
      action = Action.Noop.INSTANCE;
    } else if (event instanceof ChargeCardCommand) {
      action = new Action.ChargeCard(((ChargeCardCommand) event).getCharge());
    } else if (event instanceof UpdateAction.Begin) {
      action = new Action.BeginUpdate(((UpdateAction.Begin) event).getPackage());
    } else if (event instanceof UpdateAction.Prepare) {
      action = Action.PrepareUpdate.INSTANCE;
    } else if (event instanceof UpdateAction.SendChunk) {
      UpdateAction.SendChunk chunk = (UpdateAction.SendChunk) event;
      action = new Action.SendUpdateChunk(chunk.getOffset(), chunk.getData());
    } else if (event instanceof UpdateAction.Apply) {
      action = new Action.ApplyUpdate(((UpdateAction.Apply) event).getVersion());
    } else if (event instanceof UpdateAction.Verify) {
      action = new Action.VerifyUpdate(((UpdateAction.Verify) event).getChecksum());
    } else if (event instanceof UpdateAction.Reboot) {
      action = Action.UpdateSetRebooting.INSTANCE;
    } else if (event instanceof UpdateAction.Finish) {
      action = Action.FinishUpdate.INSTANCE;
    } else if (event instanceof UpdateAction.Abort) {
      action = Action.AbortUpdate.INSTANCE;
    } else if (event instanceof Display.Event.Show) {
      action = new Action.ShowMessage(((Display.Event.Show) event).getMessage());
    } else if (event instanceof TransactionEvent.Timeout) {
      throw new AssertionError("Not supported by external readers");
    } else if (event instanceof TransactionEvent.Retry) {
      throw new AssertionError("Not supported by external readers");
    } else if (event instanceof TransactionEvent.Abort) {
      throw new AssertionError("Not supported by external readers");
    } else {
      // Commands without a dedicated action report the negated result
      return !runAction(new Action.UnsupportedEvent(event));
    }
    // Every branch that built an action reaches this call. The return value of runAction is passed
    // back without change.
    return runAction(action);
  }

  /**
   * The read-only ObservableState field is handed out, not the MutableState. Observers can watch
   * transitions but not set the state.
   */
  @Override
  public ObservableState<ReaderState> getState() {
    return stateFlow2;
  }
}
