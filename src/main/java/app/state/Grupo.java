package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.DefaultParameters;
import app.cardreader.ReaderState;
import app.emv.UpdateStatus;
import logging.Logger;
import app.payment.PaymentState;
import app.state.TerminalState.States.*;
import app.state2.MutableState;
import app.state2.ObservableState;
import app.state2.ValueListener;
import app.update.UpdateFlow;
import app.util.Codec;
import emv.apdu.Container;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import printer.link.ConnectionSnapshotKt;
import threads.Scheduler;

public final class Grupo implements TerminalState {

    private final @NotNull String name;
    private final @NotNull Logger logger;
    private final @NotNull Scheduler scheduler;
    private final @NotNull ConnectionStateHolder holder;
    private final @NotNull MutableState<ReaderState> state;
    private final @NotNull ObservableState<ReaderState> observable;
    private final @NotNull ValueListener<ConnectionStateHolder.ConnectionState> listener;
    private final @NotNull ServiceLister lister;

    /**
     * This extends AssertionError, so it is an Error and not an Exception. A catch (Exception)
     * block will not stop it.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(@NotNull ReaderState state, @NotNull Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Also an AssertionError, so only a catch of Error or Throwable intercepts it.
     */
    public static final class UnsupportedCommandError extends AssertionError {
        public UnsupportedCommandError(@NotNull ReaderState state, @NotNull Container container) {
            super("Command " + container + " is not expected in state " + state);
        }
    }

    /**
     * A load result only applies to a PaymentState whose transaction id equals the action's.
     * Intrinsics.areEqual is null-safe, so two null ids count as a match. Any other state or id is
     * returned unchanged, so a stale result for an earlier transaction is dropped.
     */
    private @NotNull ReaderState reduceLoadResult(
            @NotNull ReaderState state,
            @NotNull Action.LoadResult action
    ) {
        if (!(state instanceof PaymentState)) return state;
        PaymentState paymentState = (PaymentState) state;
        if (!Intrinsics.areEqual(
                paymentState.getTransaction().getTransactionId(),
                action.getTransactionId()
        )) {
            return state;
        }
        // The branches are tested in order and the first match wins. A state class that extends
        // one tested earlier takes the earlier branch, so keep subtypes above their supertypes.
        if (state instanceof TransactionStartedState) {
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    null, action.getResult(), true
            );
        } else if (state instanceof ShowingWaitingForInstallmentMessageState) {
            // The installment prompt is rebuilt with the new result, keeping its installments and
            // accessibility mode, rather than being declined.
            ShowingWaitingForInstallmentMessageState to = (ShowingWaitingForInstallmentMessageState) state;
            return new ShowingWaitingForInstallmentMessageState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getInstallments(),
                    to.getAccessibilityMode(),
                    action.getResult()
            );
        } else if (state instanceof WaitingForInstallmentState) {
            // mask 64 leaves the last flag at its declared default
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    null,
                    action.getResult(),
                    false,
                    64, null
            );
        } else if (state instanceof WaitingForGratuityState) {
            // A pending gratuity request moves to CancelGratuityRequestedState, carrying currency,
            // percentage and the enabled flag over unchanged.
            WaitingForGratuityState to = (WaitingForGratuityState) state;
            return new CancelGratuityRequestedState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getCurrency(),
                    to.getPercentage(),
                    to.isEnabled(),
                    action.getResult()
            );
        } else if (state instanceof ShowingGratuityErrorMessageState) {
            ShowingGratuityErrorMessageState to = (ShowingGratuityErrorMessageState) state;
            return new ShowingGratuityErrorMessageState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getCurrency(),
                    to.getPercentage(),
                    to.isEnabled(),
                    to.getGratuityError(),
                    to.getGratuityInfo(),
                    action.getResult()
            );
        } else if (state instanceof GratuityErrorMessageShownState) {
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    null,
                    action.getResult(),
                    true
            );
        } else if (state instanceof FetchDescriptorsBatchState) {
            return new FetchDescriptorsBatchRequestState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    action.getResult()
            );
        } else if (state instanceof HasDescriptorsState) {
            return new DeclinedState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    null,
                    action.getResult(),
                    true
            );
        } else if (state instanceof TransactionInitializingState) {
            // The initializing states are rebuilt with the new result and keep their descriptor
            // list, current descriptor and progress, so loading resumes where it was.
            TransactionInitializingState to = (TransactionInitializingState) state;
            return new TransactionInitializingState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getDescriptors(),
                    to.getCurrentDescriptor(), to.getProgress(),
                    action.getResult()
            );
        } else if (state instanceof TransactionInitializingAltState) {
            TransactionInitializingAltState to = (TransactionInitializingAltState) state;
            return new TransactionInitializingAltState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getDescriptors(),
                    to.getCurrentDescriptor(), to.getProgress(),
                    action.getResult()
            );
        } else if (state instanceof TransactionInitializedState) {
            return new TransactionCancelingState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    action.getResult(),
                    false,
                    null,
                    64, null
            );
        } else if (state instanceof TransactionMessageFromReaderState) {
            return new TransactionCancelingState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    action.getResult(),
                    false,
                    null,
                    64, null
            );
        } else if (state instanceof PinEntranceState) {
            // The PIN, online PIN and signature states each move to their own app-cancelled
            // variant. The variant keeps the retry count, prompt or request data.
            PinEntranceState to = (PinEntranceState) state;
            return new PinEntranceCanceledByAppState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getRetryCount(),
                    to.getPrompt(),
                    to.getPinDetails()
            );
        } else if (state instanceof OnlinePinEntranceState) {
            OnlinePinEntranceState to = (OnlinePinEntranceState) state;
            return new OnlinePinEntranceCanceledByAppState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getRetryCount(),
                    to.getPinDetails()
            );
        } else if (state instanceof SignatureCollectingState) {
            SignatureCollectingState to = (SignatureCollectingState) state;
            return new SignatureCanceledState(
                    paymentState.getReader(),
                    paymentState.getParameters(),
                    paymentState.getResult(),
                    paymentState.getTransaction(),
                    to.getCardholderMethod(),
                    to.getSignatureRequest(),
                    to.getValidation()
            );
        }
        // Payment states not listed above keep their state even when the id matches.
        return state;
    }

    private @NotNull ReaderState reduceRetryResult(
            @NotNull ReaderState state,
            @NotNull Action.RetryResult action
    ) {
        // The result only applies to a TransactionValidatingState for the same transaction id.
        // Every other case returns the state unchanged.
        if (state instanceof TransactionValidatingState) {
            TransactionValidatingState that = (TransactionValidatingState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getTransactionId(),
                    action.getTransaction().getTransactionId()
            )) {
                // If valid, the flow restarts validation with the action's result. Otherwise
                // validation fails with the action's transaction, which has the same id but may
                // differ from the state's copy.
                return that.isValid() ? new TransactionValidationRestartState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        that.getTransaction(),
                        that.getCardholderMethod(),
                        action.getResult()
                ) : new TransactionValidationFailedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        action.getTransaction()
                );
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceDismiss(
            @NotNull ReaderState state,
            @NotNull Action.Dismiss action
    ) {
        // Dismiss and Close share this rule. Connected and update-ready states are kept, and every
        // other state, including Disconnecting and Disconnected, becomes DisconnectingState.
        boolean isReady = state instanceof ReaderState.Connected;
        if (!isReady) isReady = state instanceof UpdateFlow.Ready;
        return isReady ? state : DisconnectingState.INSTANCE;
    }

    private @NotNull ReaderState reduceUpdateState(
            @NotNull ReaderState state,
            @NotNull Action.UpdateState action
    ) {
        final ReaderState currentState = state;

        // Every UpdateFlow.Ready is cast to ReaderState.Finished here. The cast throws
        // ClassCastException for a Ready state that is not also Finished.
        if (currentState instanceof UpdateFlow.Ready) {
            ReaderState.Finished that = (ReaderState.Finished) currentState;
            return new UpdateApplyingState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult()
            );
        } else if (currentState instanceof AttachedToTransportState) {
            return ConnectingState.INSTANCE;
        } else if (currentState instanceof TransactionValidatingState) {
            TransactionValidatingState that = (TransactionValidatingState) currentState;
            // These three states are rebuilt with identical fields except that the trailing flag
            // is forced to true.
            return new TransactionValidatingState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    that.getCardholderMethod(),
                    that.getAuthData(),
                    true
            );
        } else if (currentState instanceof TransactionValidatedState) {
            TransactionValidatedState that = (TransactionValidatedState) currentState;
            return new TransactionValidatedState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    that.getCardholderMethod(),
                    that.getValidation(),
                    true
            );
        } else if (currentState instanceof SignatureCollectedState) {
            SignatureCollectedState that = (SignatureCollectedState) currentState;
            return new SignatureCollectedState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    that.getCardholderMethod(),
                    that.getSignatureRequest(),
                    that.getValidation(),
                    that.getSignature(),
                    true
            );
        } else if (currentState instanceof ApprovedState) {
            // An approved transaction is detached from the reader, keeping its cardholder method
            // and validation.
            ApprovedState that = (ApprovedState) currentState;
            return new TransactionCompletedDetachedFromReaderState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    that.getCardholderMethod(),
                    that.getValidation()
            );
        }
        // Unlike most reducers in this class, any state not listed falls through to
        // DisconnectedState rather than being returned unchanged.
        return DisconnectedState.INSTANCE;
    }

    private @NotNull ReaderState reduceClose(
            @NotNull ReaderState state,
            @NotNull Action.Close action
    ) {
        boolean isReady = state instanceof ReaderState.Connected;
        if (!isReady) isReady = state instanceof UpdateFlow.Ready;
        return isReady ? state : DisconnectingState.INSTANCE;
    }

    private @NotNull ReaderState reduceResetState(
            @NotNull ReaderState state,
            @NotNull Action.ResetState action
    ) {
        // Only a disconnected reader or an applied update goes back to UnknownState. Everything
        // else is left alone.
        boolean isReady = state instanceof ReaderState.Disconnected;
        if (!isReady) isReady = state instanceof UpdateAppliedState;
        return isReady ? UnknownState.INSTANCE : state;
    }

    private @NotNull ReaderState reduceSelect(
            @NotNull ReaderState state,
            @NotNull Action.Select action
    ) {
        // The completion states finish only for the matching transaction id. A mismatched id falls
        // through and returns the state unchanged.
        if (state instanceof PaymentCanceledMessageShownState) {
            PaymentCanceledMessageShownState that = (PaymentCanceledMessageShownState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getTransactionId(),
                    action.getTransactionId()
            )) {
                return new TransactionCompletedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        that.getTransaction()
                );
            }
        } else if (state instanceof ThankYouMessageShownState) {
            ThankYouMessageShownState that = (ThankYouMessageShownState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getTransactionId(),
                    action.getTransactionId()
            )) {
                return new TransactionCompletedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        that.getTransaction()
                );
            }
        } else if (state instanceof ApprovedState) {
            ApprovedState that = (ApprovedState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getTransactionId(),
                    action.getTransactionId()
            )) {
                // An approved but invalid transaction throws UnsupportedActionError directly
                // instead of going through failIfUnsupported.
                if (that.isValid()) {
                    return new TransactionCompletedDetachedFromReaderState(
                            that.getReader(),
                            that.getParameters(),
                            that.getResult(),
                            that.getTransaction(),
                            that.getCardholderMethod(),
                            that.getValidation()
                    );
                } else {
                    throw new UnsupportedActionError(state, action);
                }
            }
        } else if (!(state instanceof DisconnectingState) && !(state instanceof DisconnectedState)) {
            return failIfUnsupported(state, action);
        }
        return state;
    }

    private @NotNull ReaderState reduceOpenDraft(
            @NotNull ReaderState state,
            @NotNull Action.OpenDraft action
    ) {
        // The descriptor fetch begins with an empty Codec buffer and the action's name and
        // descriptor list.
        if (state instanceof FetchingBatteryStatsState) {
            FetchingBatteryStatsState that = (FetchingBatteryStatsState) state;
            return new FetchUpdateDescriptorsState(
                    that.getReader(),
                    that.getResult(),
                    action.getName(),
                    Codec.empty(),
                    action.getDescriptors()
            );
        }
        return failIfUnsupported(state, action);
    }

    private @NotNull ReaderState reduceStartEdit(
            @NotNull ReaderState state,
            @NotNull Action.StartEdit action
    ) {
        // Both the started and result configuration states open a fresh batch with an empty Codec
        // buffer. Any other state ignores the action.
        if (state instanceof ConfigurationStartedState) {
            ConfigurationStartedState that = (ConfigurationStartedState) state;
            return new ConfigurationBatchState(
                    that.getReader(),
                    that.getResult(),
                    action.getName(),
                    Codec.empty(),
                    action.getValue()
            );
        } else if (state instanceof ConfigurationResultState) {
            ConfigurationResultState that = (ConfigurationResultState) state;
            return new ConfigurationBatchState(
                    that.getReader(),
                    that.getResult(),
                    action.getName(),
                    Codec.empty(),
                    action.getValue()
            );
        }
        return state;
    }

    private @NotNull ReaderState reduceFocus(
            @NotNull ReaderState state,
            @NotNull Action.Focus action
    ) {
        // The mask 3 is binary 11, so the first two nulls are replaced by defaults and only
        // action.getValue(), the third argument, is used.
        if (state instanceof FetchingBatteryStatsState) {
            FetchingBatteryStatsState that = (FetchingBatteryStatsState) state;
            // mask 3 leaves the first two parameters at their defaults
            return new FetchUpdateDescriptorsBatchState(
                    that.getReader(),
                    that.getResult(),
                    ConnectionSnapshotKt.createWithDefaults(DefaultParameters.INSTANCE, null, null, action.getValue(), 3, null)
            );
        } else if (state instanceof FetchUpdateDescriptorsState) {
            FetchUpdateDescriptorsState that = (FetchUpdateDescriptorsState) state;
            return new FetchUpdateDescriptorsBatchState(
                    that.getReader(),
                    that.getResult(),
                    ConnectionSnapshotKt.createWithDefaults(DefaultParameters.INSTANCE, null, null, action.getValue(), 3, null)
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceFinishEdit(
            @NotNull ReaderState state,
            @NotNull Action.FinishEdit action
    ) {
        // The action's value is passed before its name, which is the reverse of the order
        // ConfigurationBatchState receives them in.
        if (state instanceof ConfigurationBatchState) {
            ConfigurationBatchState that = (ConfigurationBatchState) state;
            return new ConfigurationResultState(
                    that.getReader(),
                    that.getResult(),
                    action.getValue(),
                    action.getName()
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceMarkSaved(
            @NotNull ReaderState state,
            @NotNull Action.MarkSaved action
    ) {
        // Only the battery-stats and descriptor-fetch states turn this action into a configuration
        // failure. Any other state goes to failIfUnsupported.
        if (state instanceof FetchingBatteryStatsState) {
            FetchingBatteryStatsState that = (FetchingBatteryStatsState) state;
            return new ConfigurationFailedState(
                    that.getReader(),
                    action.getError(),
                    action.getMessage()
            );
        } else if(state instanceof FetchUpdateDescriptorsState) {
            FetchUpdateDescriptorsState that = (FetchUpdateDescriptorsState) state;
            return new ConfigurationFailedState(
                    that.getReader(),
                    action.getError(),
                    action.getMessage()
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceStartSave(
            @NotNull ReaderState state,
            @NotNull Action.StartSave action
    ) {
        // Finishing communication or starting configuration both lead to fetching battery stats
        // with the action's result. Other states stay as they are.
        if (state instanceof ConfigurationCommunicationFinishedState) {
            ConfigurationCommunicationFinishedState that = (ConfigurationCommunicationFinishedState) state;
            return new FetchingBatteryStatsState(
                    that.getReader(),
                    action.getResult()
            );
        } else if (state instanceof ConfigurationStartedState) {
            ConfigurationStartedState that = (ConfigurationStartedState) state;
            return new FetchingBatteryStatsState(
                    that.getReader(),
                    action.getResult()
            );
        }
        return state;
    }

    private @NotNull ReaderState reduceFinishSave(
            @NotNull ReaderState state,
            @NotNull Action.FinishSave action
    ) {
        // A ready update disconnects the reader. Nothing else changes.
        if (state instanceof UpdateFlow.Ready) {
            return DisconnectingState.INSTANCE;
        }
        return state;
    }

    private @NotNull ReaderState reduceRename(
            @NotNull ReaderState state,
            @NotNull Action.Rename action
    ) {
        // Any of the four configuration states moves to ConfigurationFailedState, built from the
        // action's name and message.
        if (state instanceof ConfigurationStartedState) {
            ConfigurationStartedState that = (ConfigurationStartedState) state;
            return new ConfigurationFailedState(
                    that.getReader(),
                    action.getName(),
                    action.getMessage()
            );
        } else if (state instanceof ConfigurationBatchState) {
            ConfigurationBatchState that = (ConfigurationBatchState) state;
            return new ConfigurationFailedState(
                    that.getReader(),
                    action.getName(),
                    action.getMessage()
            );
        } else if (state instanceof ConfigurationCommunicationFinishedState) {
            ConfigurationCommunicationFinishedState that = (ConfigurationCommunicationFinishedState) state;
            return new ConfigurationFailedState(
                    that.getReader(),
                    action.getName(),
                    action.getMessage()
            );
        } else if (state instanceof ConfigurationResultState) {
            ConfigurationResultState that = (ConfigurationResultState) state;
            return new ConfigurationFailedState(
                    that.getReader(),
                    action.getName(),
                    action.getMessage()
            );
        } else {
            return state;
        }
    }

    private @NotNull ReaderState reduceMarkDirty(
            @NotNull ReaderState state,
            @NotNull Action.MarkDirty action
    ) {
        // Non-finished states ignore the action. A finished state other than UpdateApplyingState
        // goes to failIfUnsupported.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateApplyingState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateAppliedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult()
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceSetTitle(
            @NotNull ReaderState state,
            @NotNull Action.SetTitle action
    ) {
        // A pending configuration starts with the action's configuration and name. Other states
        // ignore the action.
        if (state instanceof ConfigurationPendingState) {
            ConfigurationPendingState that = (ConfigurationPendingState) state;
            return new ConfigurationStartingState(
                    that.getReader(),
                    action.getConfiguration(),
                    action.getName()
            );
        } else {
            return state;
        }
    }

    private @NotNull ReaderState reduceSyncTitle(
            @NotNull ReaderState state,
            @NotNull Action.SyncTitle action
    ) {
        // While the status is PreparingStatus, a new instance with the same reader, parameters and
        // result is returned. Otherwise the same object is returned. A failed update restarts with
        // its old parameters.
        if (state instanceof UpdateStartedState) {
            UpdateStartedState that = (UpdateStartedState) state;
            return that.getParameters().getStatus() instanceof UpdateStatus.PreparingStatus ?
                    new UpdateStartedState(
                            that.getReader(),
                            that.getParameters(),
                            that.getResult()
                    ) : that;
        } else if (state instanceof UpdateFailedState) {
            UpdateFailedState that = (UpdateFailedState) state;
            return new UpdateStartedState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult()
            );
        } else {
            return state;
        }
    }

    private @NotNull ReaderState reduceHide(
            @NotNull ReaderState state,
            @NotNull Action.Hide action
    ) {
        // An initial or connected reader attaches to the transport. All other states are
        // unchanged.
        boolean isReady = state instanceof ReaderState.Initial;
        if (!isReady) isReady = state instanceof ReaderState.Connected;
        return isReady ? AttachedToTransportState.INSTANCE : state;
    }

    private @NotNull ReaderState reduceLockPage(
            @NotNull ReaderState state,
            @NotNull Action.LockPage action
    ) {
        // The mask 16 is bit 4, which defaults the fifth argument, the null after the selection.
        // The other four are taken as given.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateBatchState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateBatchingState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
						action.getSelection(),
						null,
                        16, null
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceStartLoad(
            @NotNull ReaderState state,
            @NotNull Action.StartLoad action
    ) {
        // A failed validation may retry by fetching descriptors, starting from an empty Codec
        // buffer.
        if (state instanceof TransactionValidationFailedState) {
            TransactionValidationFailedState that = (TransactionValidationFailedState) state;
            return new FetchDescriptorsBatchState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    action.getDescriptors(),
                    Codec.empty()
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reduceUnlockPage(
            @NotNull ReaderState state,
            @NotNull Action.UnlockPage action
    ) {
        // Only UpdateStartedState advances to batching. Other finished states go to
        // failIfUnsupported, and unfinished states are returned as is.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateStartedState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateBatchState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult()
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceStopLoad(
            @NotNull ReaderState state,
            @NotNull Action.StopLoad action
    ) {
        // Stopping the load after a failed validation declines with the action's failure. Any
        // other state goes to failIfUnsupported.
        if (state instanceof TransactionValidationFailedState) {
            TransactionValidationFailedState that = (TransactionValidationFailedState) state;
            return new DeclinedState(
                    that.getReader(),
                    that.getParameters(),
                    that.getResult(),
                    that.getTransaction(),
                    null,
                    action.getFailure(),
                    false,
                    64, null
            );
        } else {
            return failIfUnsupported(state, action);
        }
    }

    private @NotNull ReaderState reducePinPage(
            @NotNull ReaderState state,
            @NotNull Action.PinPage action
    ) {
        // This branch is tested before the general UpdateFlow one, so a started update fails even
        // if it is also an UpdateFlow.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateStartedState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateFailedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        action.getFailure()
                );
            } else if (state instanceof UpdateFlow) {
                // Other update states ignore the failure.
                return state;
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceRelease(
            @NotNull ReaderState state,
            @NotNull Action.Release action
    ) {
        // Connected and active readers are kept. Any other state becomes DisconnectingState.
        boolean isReady = state instanceof ReaderState.Connected;
        if (!isReady) isReady = state instanceof ReaderState.Active;
        return isReady ? state : DisconnectingState.INSTANCE;
    }

    private @NotNull ReaderState reduceEditPage(
            @NotNull ReaderState state,
            @NotNull Action.EditPage action
    ) {
        // Kotlin-style default mask: 5 is binary 101. Bits 0 and 2 mark the first and third
        // arguments as defaulted, so the copy takes only the second argument, the new status.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateStartedState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                if (that.getParameters().getStatus() instanceof UpdateStatus.PreparingStatus) {
                    UpdateStatus status = new UpdateStatus.InProgressStatus(
                            Codec.empty(),
                            action.getChunks(),
                            action.getPackets()
                    );
                    // mask 5 replaces only the status and keeps the other parameters' defaults
                    return new UpdateStartedState(
                            that.getReader(),
                            ConnectionSnapshotKt.copyWithDefaults(that.getParameters(), null, status, null, 5, null),
                            that.getResult()
                    );
                } else {
                    // Once the status has left PreparingStatus, chunk and packet counts are no
                    // longer applied, and the state is returned as is.
                    return (UpdateStartedState) state;
                }
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }

    private @NotNull ReaderState reduceFetchPage(
            @NotNull ReaderState state,
            @NotNull Action.FetchPage action
    ) {
        // A matching id in the started or pending state declines the transaction. A mismatched id
        // is not ignored: it falls through to failIfUnsupported.
        if (state instanceof TransactionStartedState) {
            TransactionStartedState that = (TransactionStartedState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getTransactionId(),
                    action.getTransactionId()
            )) {
                return new DeclinedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        that.getTransaction(),
                        null,
                        action.getFailure(),
                        false,
                        64, null
                );
            }
        }
        if (state instanceof TransactionPendingState) {
            TransactionPendingState that = (TransactionPendingState) state;
            if (Intrinsics.areEqual(
                    that.getTransaction().getTransactionId(),
                    action.getTransactionId()
            )) {
                return new DeclinedState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        that.getTransaction(),
                        null,
                        action.getFailure(),
                        false,
                        64, null
                );
            }
        }
        return failIfUnsupported(state, action);
    }

    private @NotNull ReaderState reduceSavePage(
            @NotNull ReaderState state,
            @NotNull Action.SavePage action
    ) {
        // Only a batching update moves to rebooting, passing the action's accessibility mode.
        if (state instanceof ReaderState.Finished) {
            if (state instanceof UpdateBatchState) {
                ReaderState.Finished that = (ReaderState.Finished) state;
                return new UpdateRebootingState(
                        that.getReader(),
                        that.getParameters(),
                        that.getResult(),
                        action.getAccessibilityMode()
                );
            } else {
                return failIfUnsupported(state, action);
            }
        }
        return state;
    }
}
