package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.CardPresence;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderState;
import app.cardreader.ReaderStatus;
import app.payment.PaymentState;
import app.mirivo.SystemUiController;
import app.state2.ObservableState;
import app.transaction.TransactionState;
import emv.apdu.CommandCodec;
import emv.apdu.CommandSpec;
import emv.apdu.Container;
import printer.link.ConnectionSnapshotKt;
import threads.Scheduler;

/**
 * Pure transition helpers: each takes the current ReaderState plus an action or a reader response
 * and returns the next state as a new object, copying the fields it keeps. When a state is not
 * recognised, a helper either returns it unchanged, hands it to failIfUnsupported, or throws
 * UnsupportedCommandError. Which of these a helper does is part of its contract with callers, so
 * keep it when editing.
 */
public final class StateReducer implements TerminalState {
    private final ServiceLister transport;

    private final String sessionId;

    private final Scheduler clock;

    private final ConnectionStateHolder channel;

    private final ObservableState<ReaderState> stateFlow;

    /**
     * Extends AssertionError, which is an Error and not an Exception, so a catch (Exception)
     * around a transition will not swallow it.
     */
    public static final class UnsupportedCommandError extends AssertionError {
        public UnsupportedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    /**
     * Resets card presence to NotPresented in the eight states listed here and keeps every other
     * field. Any other state is returned as it is, even one that carries a status, so a new state
     * type holding a card status needs its own branch here.
     */
    private final ReaderState clearCardStatus(final ReaderState state, final Container container) {
        if (state instanceof State.CardPresentStatusState) {
            State.CardPresentStatusState cardPresentStatus = (State.CardPresentStatusState) state;
            return new State.CardPresentStatusState(cardPresentStatus.getReaderInfo(), ConnectionSnapshotKt.copyWith(cardPresentStatus.getStatus(), CardPresence.NotPresented, null, null, 6, null), cardPresentStatus.getSession(), cardPresentStatus.getTransaction(), cardPresentStatus.getResult(), cardPresentStatus.getDetails());
        } else if (state instanceof State.ReadyState) {
            State.ReadyState readyState = (State.ReadyState) state;
            return new State.ReadyState(readyState.getReaderInfo(), ConnectionSnapshotKt.copyWith(readyState.getStatus(), CardPresence.NotPresented, null, null, 6, null), readyState.getSession());
        } else if (state instanceof State.WaitingForAmountState) {
            State.WaitingForAmountState waitingForAmount = (State.WaitingForAmountState) state;
            return new State.WaitingForAmountState(waitingForAmount.getReaderInfo(), ConnectionSnapshotKt.copyWith(waitingForAmount.getStatus(), CardPresence.NotPresented, null, null, 6, null), waitingForAmount.getSession());
        } else if (state instanceof State.TransactionInitializingAltState) {
            State.TransactionInitializingAltState transactionInitializing = (State.TransactionInitializingAltState) state;
            return new State.TransactionInitializingAltState(transactionInitializing.getReaderInfo(), ConnectionSnapshotKt.copyWith(transactionInitializing.getStatus(), CardPresence.NotPresented, null, null, 6, null), transactionInitializing.getSession(), transactionInitializing.getTransaction(), transactionInitializing.getPayload(), transactionInitializing.getContext(), transactionInitializing.getPendingFailure(), transactionInitializing.getPendingRejection());
        } else if (state instanceof State.ShowingRemoveCardMessageState) {
            State.ShowingRemoveCardMessageState removeCardMessage = (State.ShowingRemoveCardMessageState) state;
            return new State.ShowingRemoveCardMessageState(removeCardMessage.getReaderInfo(), ConnectionSnapshotKt.copyWith(removeCardMessage.getStatus(), CardPresence.NotPresented, null, null, 6, null), removeCardMessage.getSession(), removeCardMessage.getTransaction(), removeCardMessage.getResult(), removeCardMessage.getDetails(), removeCardMessage.getPendingFailure());
        } else if (state instanceof State.RemoveCardMessageShownState) {
            State.RemoveCardMessageShownState removeCardMessageShown = (State.RemoveCardMessageShownState) state;
            return new State.RemoveCardMessageShownState(removeCardMessageShown.getReaderInfo(), ConnectionSnapshotKt.copyWith(removeCardMessageShown.getStatus(), CardPresence.NotPresented, null, null, 6, null), removeCardMessageShown.getSession(), removeCardMessageShown.getTransaction(), removeCardMessageShown.getResult(), removeCardMessageShown.getDetails());
        } else if (state instanceof State.TransactionMessageFromReaderState) {
            State.TransactionMessageFromReaderState transactionMessageFromReader = (State.TransactionMessageFromReaderState) state;
            return new State.TransactionMessageFromReaderState(transactionMessageFromReader.getReaderInfo(), ConnectionSnapshotKt.copyWith(transactionMessageFromReader.getStatus(), CardPresence.NotPresented, null, null, 6, null), transactionMessageFromReader.getSession(), transactionMessageFromReader.getTransaction(), transactionMessageFromReader.getMessage(), transactionMessageFromReader.getPayload(), transactionMessageFromReader.getContext());
        } else if (state instanceof State.PinEntranceState) {
            State.PinEntranceState pinEntrance = (State.PinEntranceState) state;
            return new State.PinEntranceState(pinEntrance.getReaderInfo(), ConnectionSnapshotKt.copyWith(pinEntrance.getStatus(), CardPresence.NotPresented, null, null, 6, null), pinEntrance.getSession(), pinEntrance.getTransaction(), pinEntrance.getRetryCount(), pinEntrance.getPayload(), pinEntrance.getContext());
        }
        return state;
    }

    /**
     * Moves to ApprovedMessageShownState only when the action's transaction id matches the
     * transaction being shown. A late or mismatched action leaves the state unchanged rather than
     * failing.
     */
    private final ReaderState onRecordMatched(final ReaderState state, final Action.SetApprovedMessageShown approvedMessageShown) {
        if (state instanceof State.ShowingApprovedMessageState) {
            State.ShowingApprovedMessageState showingApprovedMessage = (State.ShowingApprovedMessageState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(showingApprovedMessage.getTransaction().getId(), approvedMessageShown.getTransactionId())) {
                return new State.ApprovedMessageShownState(showingApprovedMessage.getReaderInfo(), showingApprovedMessage.getStatus(), showingApprovedMessage.getSession(), showingApprovedMessage.getTransaction(), showingApprovedMessage.getResult(), showingApprovedMessage.getDetails());
            }
        }
        // The TransactionState variant leads to the same State.ApprovedMessageShownState target as
        // the branch above.
        if (state instanceof TransactionState.ShowingApprovedMessage) {
            TransactionState.ShowingApprovedMessage showingApprovedMessage2 = (TransactionState.ShowingApprovedMessage) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(showingApprovedMessage2.getTransaction().getId(), approvedMessageShown.getTransactionId())) {
                return new State.ApprovedMessageShownState(showingApprovedMessage2.getReaderInfo(), showingApprovedMessage2.getStatus(), showingApprovedMessage2.getSession(), showingApprovedMessage2.getTransaction(), showingApprovedMessage2.getResult(), showingApprovedMessage2.getDetails());
            }
        }
        return state;
    }

    /**
     * A reply with a nonzero result code, or a payload that is not exactly one byte, resets to
     * UnknownState from any state. With a well-formed reply, UnknownState stays as it is and any
     * state not listed below throws.
     */
    private final ReaderState applyCardPresence(final ReaderState state, final Container response) {
        if (response.getResultCode() == 0 && response.size() == 1) {
            // A single status byte: 1 while a card is inserted.
            CardPresence presence = response.get(0) == 1 ? CardPresence.CardInserted : CardPresence.NotPresented;
            if (state instanceof State.CheckingCardStatusState) {
                State.CheckingCardStatusState checkingCardStatus = (State.CheckingCardStatusState) state;
                return new State.CardPresentStatusState(checkingCardStatus.getReaderInfo(), ConnectionSnapshotKt.copyWith(checkingCardStatus.getStatus(), presence, null, null, 6, null), checkingCardStatus.getSession(), checkingCardStatus.getTransaction(), checkingCardStatus.getResult(), checkingCardStatus.getDetails());
            } else if (state instanceof State.FetchingCardPresenceStatsState) {
                State.FetchingCardPresenceStatsState fetchingCardPresenceStats = (State.FetchingCardPresenceStatsState) state;
                ReaderStatus status = ConnectionSnapshotKt.copyWith(fetchingCardPresenceStats.getStatus(), presence, null, null, 6, null);
                return new State.StatusFetchedState(fetchingCardPresenceStats.getReaderInfo(), status, fetchingCardPresenceStats.getSession());
            } else if (state instanceof State.CheckingCardBeforeTransactionState) {
                State.CheckingCardBeforeTransactionState checkingCard = (State.CheckingCardBeforeTransactionState) state;
                return new State.TransactionInitializingAltState(checkingCard.getReaderInfo(), ConnectionSnapshotKt.copyWith(checkingCard.getStatus(), presence, null, null, 6, null), checkingCard.getSession(), checkingCard.getTransaction(), checkingCard.getPayload(), checkingCard.getContext(), checkingCard.getPendingFailure(), checkingCard.getPendingRejection());
            } else if (!(state instanceof State.UnknownState)) {
                throw new UnsupportedCommandError(state, response);
            }
            return state;
        }
        return State.UnknownState.INSTANCE;
    }

    /**
     * Both routes lead to HasFinalAmountState, and they store the action's transaction instead of
     * the one held in the state. The ids must match; otherwise failIfUnsupported decides.
     */
    private final ReaderState applyVerifiedPayload(final ReaderState state, final Action.Rotate rotate) {
        if (state instanceof State.HasGratuityValueState) {
            State.HasGratuityValueState hasGratuityValue = (State.HasGratuityValueState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(hasGratuityValue.getTransaction().getId(), rotate.getTransaction().getId())) {
                return new State.HasFinalAmountState(hasGratuityValue.getReaderInfo(), hasGratuityValue.getStatus(), hasGratuityValue.getSession(), rotate.getTransaction());
            }
        }
        if (state instanceof State.InstallmentSelectedState) {
            State.InstallmentSelectedState installmentSelected = (State.InstallmentSelectedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(installmentSelected.getTransaction().getId(), rotate.getTransaction().getId())) {
                return new State.HasFinalAmountState(installmentSelected.getReaderInfo(), installmentSelected.getStatus(), installmentSelected.getSession(), rotate.getTransaction());
            }
        }
        return failIfUnsupported(state, rotate);
    }

    /**
     * The online flag is applied only in ReadyState and WaitingForAmountState. In every other
     * state the update is dropped without error.
     */
    private final ReaderState applyOnlineFlag(final ReaderState state, final boolean online) {
        if (state instanceof State.ReadyState) {
            State.ReadyState readyState = (State.ReadyState) state;
            return new State.ReadyState(readyState.getReaderInfo(), ConnectionSnapshotKt.copyWithOnline(readyState.getStatus(), online, 0, 2, null), readyState.getSession());
        } else if (state instanceof State.WaitingForAmountState) {
            State.WaitingForAmountState waitingForAmount = (State.WaitingForAmountState) state;
            return new State.WaitingForAmountState(waitingForAmount.getReaderInfo(), ConnectionSnapshotKt.copyWithOnline(waitingForAmount.getStatus(), online, 0, 2, null), waitingForAmount.getSession());
        }
        return state;
    }

    /**
     * The gratuity value may arrive from the started state, the provided state or the
     * provided-default state. In each case the action's transaction replaces the stored one, but
     * only when the ids match.
     */
    private final ReaderState applyAcceptedRecord(final ReaderState state, final Action.SetGratuityValue setGratuityValue) {
        if (state instanceof State.TransactionStartedState) {
            State.TransactionStartedState transactionStarted = (State.TransactionStartedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(transactionStarted.getTransaction().getId(), setGratuityValue.getTransaction().getId())) {
                return new State.HasGratuityValueState(transactionStarted.getReaderInfo(), transactionStarted.getStatus(), transactionStarted.getSession(), setGratuityValue.getTransaction());
            }
        }
        if (state instanceof State.GratuityProvidedState) {
            State.GratuityProvidedState gratuityProvided = (State.GratuityProvidedState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(gratuityProvided.getTransaction().getId(), setGratuityValue.getTransaction().getId())) {
                return new State.HasGratuityValueState(gratuityProvided.getReaderInfo(), gratuityProvided.getStatus(), gratuityProvided.getSession(), setGratuityValue.getTransaction());
            }
        }
        if (state instanceof State.GratuityProvidedDefaultState) {
            State.GratuityProvidedDefaultState gratuityProvidedDefault = (State.GratuityProvidedDefaultState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(gratuityProvidedDefault.getTransaction().getId(), setGratuityValue.getTransaction().getId())) {
                return new State.HasGratuityValueState(gratuityProvidedDefault.getReaderInfo(), gratuityProvidedDefault.getStatus(), gratuityProvidedDefault.getSession(), setGratuityValue.getTransaction());
            }
        }
        return failIfUnsupported(state, setGratuityValue);
    }

    /**
     * The receivedBytes buffer is replaced with kotlin.collections.CollectionsKt.T of the old buffer and the reply bytes
     * only when a request was sent and the reply has the same type. A null sent container or a
     * mismatched type leaves this batch state as it was.
     */
    private final ReaderState updateCommandData(final State.ConfigurationBatchState configurationBatchState, final Container sent, final Container received) {
        if ((sent != null && sent.getType() == received.getType() ? 1 : 0) != 0) {
            return new State.ConfigurationBatchState(configurationBatchState.getReaderInfo(), configurationBatchState.getConfiguration(), configurationBatchState.getBatch(), kotlin.collections.CollectionsKt.plus(configurationBatchState.getReceivedBytes(), received.getBytes()), configurationBatchState.getPending());
        }
        return configurationBatchState;
    }

    /**
     * On Load, a pending descriptor request ends in DeclinedState, with its descriptor batch
     * passed in the failure slot. A running batch fetch becomes HasDescriptorsState holding the
     * loaded descriptors.
     */
    private final ReaderState applyRetryState(final ReaderState state, final Action.Load load) {
        if (state instanceof State.FetchDescriptorsBatchRequestState) {
            State.FetchDescriptorsBatchRequestState request = (State.FetchDescriptorsBatchRequestState) state;
            return new State.DeclinedState(request.getReaderInfo(), request.getStatus(), request.getSession(), request.getTransaction(), null, request.getDescriptorBatch(), false, 64, null);
        } else if (state instanceof State.FetchDescriptorsBatchState) {
            State.FetchDescriptorsBatchState fetchDescriptorsBatch = (State.FetchDescriptorsBatchState) state;
            return new State.HasDescriptorsState(fetchDescriptorsBatch.getReaderInfo(), fetchDescriptorsBatch.getStatus(), fetchDescriptorsBatch.getSession(), fetchDescriptorsBatch.getTransaction(), load.getDescriptors());
        }
        return failIfUnsupported(state, load);
    }

    /**
     * Unlike most response handlers here, a nonzero result code leaves the state unchanged instead
     * of resetting to UnknownState.
     */
    private final ReaderState applyCvmRequirement(final ReaderState state, final Container response) {
        if (response.getResultCode() != 0) {
            return state;
        }
        if (state instanceof State.TransactionInitializedState) {
            State.TransactionInitializedState transactionInitialized = (State.TransactionInitializedState) state;
            return new State.TransactionMessageFromReaderState(transactionInitialized.getReaderInfo(), transactionInitialized.getStatus(), transactionInitialized.getSession(), transactionInitialized.getTransaction(), SystemUiController.PromptStep.OnDeviceCVMRequired, transactionInitialized.getPayload(), transactionInitialized.getContext());
        } else if (state instanceof State.TransactionMessageFromReaderState) {
            State.TransactionMessageFromReaderState transactionMessageFromReader = (State.TransactionMessageFromReaderState) state;
            // If the on-device CVM prompt is already set, the same instance is returned, so
            // repeated replies create no new state object.
            if (transactionMessageFromReader.getMessage() != SystemUiController.PromptStep.OnDeviceCVMRequired) {
                return new State.TransactionMessageFromReaderState(transactionMessageFromReader.getReaderInfo(), transactionMessageFromReader.getStatus(), transactionMessageFromReader.getSession(), transactionMessageFromReader.getTransaction(), SystemUiController.PromptStep.OnDeviceCVMRequired, transactionMessageFromReader.getPayload(), transactionMessageFromReader.getContext());
            }
            return state;
        }
        return state;
    }

    /**
     * Initialize is accepted only after a configuration failure. It restarts from
     * NotConfiguredState, keeping the reader info and dropping the error.
     */
    private final ReaderState applyAbort(final ReaderState state, final Action.Initialize initialize) {
        if (state instanceof State.ConfigurationFailedState) {
            return new State.NotConfiguredState(((State.ConfigurationFailedState) state).getReaderInfo());
        }
        return failIfUnsupported(state, initialize);
    }

    /**
     * A nonzero result code, a missing label or a missing codec gives InvalidState, not
     * UnknownState. Callers that treat the two differently depend on this split.
     */
    private final ReaderState applyCompletion2(final ReaderState state, final Container response) {
        if (response.getResultCode() != 0) {
            return State.InvalidState.INSTANCE;
        }
        CommandSpec readCardInfo = CommandCodec.readCardInfo(response);
        String label = readCardInfo.getLabel();
        if (label == null || readCardInfo.getCodec() == null) {
            return State.InvalidState.INSTANCE;
        }
        // Identification builds the reader info from the reply label and codec together with this
        // reducer's sessionId.
        if (state instanceof State.IdentifyingReaderState) {
            ReaderCapabilities descriptor = readCardInfo.getDescriptor();
            if (descriptor == null) {
                // Used when the reply carries no capabilities, so CardReaderInfo always receives a
                // non-null descriptor.
                descriptor = new ReaderCapabilities(true, true, true, false, false);
            }
            return new State.NotConfiguredState(new CardReaderInfo(MirivoModel.MirivoV1, this.sessionId, DeviceColor.Unknown, label, descriptor, readCardInfo.getCodec()));
        } else if (state instanceof State.FetchingBatteryStatsState) {
            State.FetchingBatteryStatsState fetchingBatteryStats = (State.FetchingBatteryStatsState) state;
            return new State.FetchingCardPresenceStatsState(fetchingBatteryStats.getReaderInfo(), fetchingBatteryStats.getSession(), ConnectionSnapshotKt.copyWith(fetchingBatteryStats.getStatus(), null, null, readCardInfo.getSettings(), 3, null));
        }
        return state;
    }

    /**
     * Hover starts the switch to ready from StatusFetchedState or WaitingForAmountState, carrying
     * the hover value. States already switching are returned unchanged, so a repeated Hover is
     * harmless.
     */
    private final ReaderState applyApprovalTransition(final ReaderState state, final Action.Hover hover) {
        if (state instanceof State.StatusFetchedState) {
            State.StatusFetchedState statusFetched = (State.StatusFetchedState) state;
            return new State.SwitchingToReadyState(statusFetched.getReaderInfo(), statusFetched.getStatus(), statusFetched.getSession(), hover.getValue());
        } else if (state instanceof State.WaitingForAmountState) {
            State.WaitingForAmountState waitingForAmount = (State.WaitingForAmountState) state;
            return new State.SwitchingToReadyState(waitingForAmount.getReaderInfo(), waitingForAmount.getStatus(), waitingForAmount.getSession(), hover.getValue());
        } else if (!(state instanceof State.SwitchingToReadyState ? true : state instanceof State.SwitchingToWaitingForAmountState)) {
            return failIfUnsupported(state, hover);
        }
        return state;
    }

    /**
     * Generic acknowledgement: each transient "showing" or "switching" state moves to its settled
     * counterpart. A nonzero result code resets to UnknownState whatever the current state is.
     */
    private final ReaderState advanceState(final ReaderState state, final Container container) {
        if (container.getResultCode() != 0) {
            return State.UnknownState.INSTANCE;
        }
        if (state instanceof State.ConfigurationStartingState) {
            State.ConfigurationStartingState configurationStarting = (State.ConfigurationStartingState) state;
            return new State.ConfigurationStartedState(configurationStarting.getReaderInfo(), configurationStarting.getConfiguration());
        } else if (state instanceof State.ConfigurationFailingState) {
            State.ConfigurationFailingState configurationFailing = (State.ConfigurationFailingState) state;
            return new State.ConfigurationFailedState(configurationFailing.getReaderInfo(), configurationFailing.getError());
        } else if (state instanceof State.SwitchingToReadyState) {
            State.SwitchingToReadyState switchingToReady = (State.SwitchingToReadyState) state;
            return new State.ReadyState(switchingToReady.getReaderInfo(), switchingToReady.getStatus(), switchingToReady.getSession());
        } else if (state instanceof State.SwitchingToWaitingForAmountState) {
            State.SwitchingToWaitingForAmountState switchingToWaitingForAmount = (State.SwitchingToWaitingForAmountState) state;
            return new State.WaitingForAmountState(switchingToWaitingForAmount.getReaderInfo(), switchingToWaitingForAmount.getStatus(), switchingToWaitingForAmount.getSession());
        } else if (state instanceof State.ShowingPaymentCanceledMessageState) {
            State.ShowingPaymentCanceledMessageState showingPaymentCanceledMessage = (State.ShowingPaymentCanceledMessageState) state;
            return new State.PaymentCanceledMessageShownState(showingPaymentCanceledMessage.getReaderInfo(), showingPaymentCanceledMessage.getStatus(), showingPaymentCanceledMessage.getSession(), showingPaymentCanceledMessage.getTransaction(), showingPaymentCanceledMessage.getCancelation());
        } else if (state instanceof State.DisplayApprovedMessageState) {
            State.DisplayApprovedMessageState displayApprovedMessage = (State.DisplayApprovedMessageState) state;
            return new State.ShowingApprovedMessageState(displayApprovedMessage.getReaderInfo(), displayApprovedMessage.getStatus(), displayApprovedMessage.getSession(), displayApprovedMessage.getTransaction(), displayApprovedMessage.getResult(), displayApprovedMessage.getDetails());
        } else if (state instanceof State.ShowingThankYouMessageState) {
            State.ShowingThankYouMessageState showingThankYouMessage = (State.ShowingThankYouMessageState) state;
            return new State.ThankYouMessageShownState(showingThankYouMessage.getReaderInfo(), showingThankYouMessage.getStatus(), showingThankYouMessage.getSession(), showingThankYouMessage.getTransaction(), showingThankYouMessage.getResult(), showingThankYouMessage.getDetails());
        } else if (state instanceof State.SwitchingToUpdatingState) {
            State.SwitchingToUpdatingState switchingToUpdating = (State.SwitchingToUpdatingState) state;
            return new State.UpdateStartedState(switchingToUpdating.getReaderInfo(), switchingToUpdating.getStatus(), switchingToUpdating.getSession());
        } else if (state instanceof State.ShowingGratuityErrorMessageState) {
            State.ShowingGratuityErrorMessageState showingGratuityErrorMessage = (State.ShowingGratuityErrorMessageState) state;
            // A pending failure takes priority over showing the gratuity error, and the flow goes
            // straight to DeclinedState.
            if (showingGratuityErrorMessage.getPendingFailure() != null) {
                return new State.DeclinedState(showingGratuityErrorMessage.getReaderInfo(), showingGratuityErrorMessage.getStatus(), showingGratuityErrorMessage.getSession(), showingGratuityErrorMessage.getTransaction(), null, showingGratuityErrorMessage.getPendingFailure(), false, 64, null);
            }
            return new State.GratuityErrorMessageShownState(showingGratuityErrorMessage.getReaderInfo(), showingGratuityErrorMessage.getStatus(), showingGratuityErrorMessage.getSession(), showingGratuityErrorMessage.getTransaction(), showingGratuityErrorMessage.getErrorCode(), showingGratuityErrorMessage.getError());
        } else if (state instanceof State.ShowingWaitingForInstallmentMessageState) {
            State.ShowingWaitingForInstallmentMessageState showingWaitingForInstallmentMessage = (State.ShowingWaitingForInstallmentMessageState) state;
            // Same rule as the gratuity error above: only when no failure is pending does the flow
            // wait for the installment choice.
            if (showingWaitingForInstallmentMessage.getPendingFailure() == null) {
                return new State.WaitingForInstallmentState(showingWaitingForInstallmentMessage.getReaderInfo(), showingWaitingForInstallmentMessage.getStatus(), showingWaitingForInstallmentMessage.getSession(), showingWaitingForInstallmentMessage.getTransaction(), showingWaitingForInstallmentMessage.getInstallments());
            }
            return new State.DeclinedState(showingWaitingForInstallmentMessage.getReaderInfo(), showingWaitingForInstallmentMessage.getStatus(), showingWaitingForInstallmentMessage.getSession(), showingWaitingForInstallmentMessage.getTransaction(), null, showingWaitingForInstallmentMessage.getPendingFailure(), false, 64, null);
        } else if (state instanceof State.ShowingRemoveCardMessageState) {
            State.ShowingRemoveCardMessageState showingRemoveCardMessage = (State.ShowingRemoveCardMessageState) state;
            return new State.RemoveCardMessageShownState(showingRemoveCardMessage.getReaderInfo(), showingRemoveCardMessage.getStatus(), showingRemoveCardMessage.getSession(), showingRemoveCardMessage.getTransaction(), showingRemoveCardMessage.getResult(), showingRemoveCardMessage.getDetails());
        }
        return state;
    }

    /**
     * The transaction moves to validated only when the ids match. The stored isValid flag is
     * carried over, while the validation itself comes from the action.
     */
    private final ReaderState applyAdjustment(final ReaderState state, final Action.Seek seek) {
        if (state instanceof State.TransactionValidatingState) {
            State.TransactionValidatingState transactionValidating = (State.TransactionValidatingState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(transactionValidating.getTransaction().getId(), seek.getTransactionId())) {
                return new State.TransactionValidatedState(transactionValidating.getReaderInfo(), transactionValidating.getStatus(), transactionValidating.getSession(), transactionValidating.getTransaction(), transactionValidating.getResult(), seek.getValidation(), transactionValidating.isValid());
            }
        }
        return state;
    }

    /**
     * Same reply guard as updateCommandData. During a batch fetch, the descriptor hashes are
     * rebuilt with kotlin.collections.CollectionsKt.T. A matching reply in the request state ends in DeclinedState.
     */
    private final ReaderState refreshAmount(final PaymentState state, final Container sent, final Container received) {
        if ((sent != null && sent.getType() == received.getType() ? 1 : 0) != 0) {
            if (state instanceof State.FetchDescriptorsBatchState) {
                State.FetchDescriptorsBatchState fetchDescriptorsBatch = (State.FetchDescriptorsBatchState) state;
                return new State.FetchDescriptorsBatchState(state.getReaderInfo(), state.getStatus(), state.getSession(), state.getTransaction(), fetchDescriptorsBatch.getDescriptors(), kotlin.collections.CollectionsKt.plus(fetchDescriptorsBatch.getDescriptorHashes(), received.getBytes()));
            } else if (state instanceof State.FetchDescriptorsBatchRequestState) {
                return new State.DeclinedState(state.getReaderInfo(), state.getStatus(), state.getSession(), state.getTransaction(), null, ((State.FetchDescriptorsBatchRequestState) state).getDescriptorBatch(), false, 64, null);
            }
        }
        return state;
    }

    /**
     * Navigate is accepted only from StatusFetchedState, which switches to updating and carries
     * the action's message.
     */
    private final ReaderState applyReversal(final ReaderState state, final Action.Navigate navigate) {
        if (state instanceof State.StatusFetchedState) {
            State.StatusFetchedState statusFetched = (State.StatusFetchedState) state;
            return new State.SwitchingToUpdatingState(statusFetched.getReaderInfo(), statusFetched.getStatus(), statusFetched.getSession(), navigate.getMessage());
        }
        return failIfUnsupported(state, navigate);
    }

    /**
     * Same guard and buffer handling as updateCommandData, applied to the update-descriptor batch.
     */
    private final ReaderState updateTransactionData(final State.FetchUpdateDescriptorsBatchState fetchUpdateDescriptorsBatchState, final Container sent, final Container received) {
        if ((sent != null && sent.getType() == received.getType() ? 1 : 0) != 0) {
            return new State.FetchUpdateDescriptorsBatchState(fetchUpdateDescriptorsBatchState.getReaderInfo(), fetchUpdateDescriptorsBatchState.getSession(), fetchUpdateDescriptorsBatchState.getBatch(), kotlin.collections.CollectionsKt.plus(fetchUpdateDescriptorsBatchState.getReceivedBytes(), received.getBytes()), fetchUpdateDescriptorsBatchState.getPending());
        }
        return fetchUpdateDescriptorsBatchState;
    }

    /**
     * A validation failure whose id matches becomes TransactionFailedDetachedFromReaderState when
     * the transaction had been valid, and DeclinedState otherwise. A mismatched id or any other
     * state leaves the state unchanged.
     */
    private final ReaderState applyFallback(final ReaderState state, final Action.SetValidationFailed setValidationFailed) {
        if (state instanceof State.TransactionValidatingState) {
            State.TransactionValidatingState transactionValidating = (State.TransactionValidatingState) state;
            if (kotlin.jvm.internal.Intrinsics.areEqual(transactionValidating.getTransaction().getId(), setValidationFailed.getTransactionId())) {
                if (transactionValidating.isValid()) {
                    return new State.TransactionFailedDetachedFromReaderState(transactionValidating.getReaderInfo(), transactionValidating.getStatus(), transactionValidating.getSession(), transactionValidating.getTransaction(), transactionValidating.getResult(), setValidationFailed.getFailure());
                }
                return new State.DeclinedState(transactionValidating.getReaderInfo(), transactionValidating.getStatus(), transactionValidating.getSession(), transactionValidating.getTransaction(), transactionValidating.getResult(), setValidationFailed.getFailure(), false, 64, null);
            }
            return state;
        }
        return state;
    }

    /**
     * Valid only in TransactionInitializingAltState; any other state throws. The result code is
     * checked first, so a failed reply never reports a pending rejection. A pending rejection in
     * turn comes before success.
     */
    private final ReaderState applyOnlineResult(final ReaderState state, final Container response) {
        if (state instanceof State.TransactionInitializingAltState) {
            if (response.getResultCode() != 0) {
                State.TransactionInitializingAltState transactionInitializingAlt = (State.TransactionInitializingAltState) state;
                return new State.TransactionInitializationFailedState(transactionInitializingAlt.getReaderInfo(), transactionInitializingAlt.getStatus(), transactionInitializingAlt.getSession(), transactionInitializingAlt.getTransaction());
            } else if (((State.TransactionInitializingAltState) state).getPendingRejection() != null) {
                State.TransactionInitializingAltState transactionInitializingAlt2 = (State.TransactionInitializingAltState) state;
                return new State.TransactionRejectedState(transactionInitializingAlt2.getReaderInfo(), transactionInitializingAlt2.getStatus(), transactionInitializingAlt2.getSession(), transactionInitializingAlt2.getTransaction(), ((State.TransactionInitializingAltState) state).getPendingRejection(), false, null, 64, null);
            } else {
                State.TransactionInitializingAltState transactionInitializingAlt3 = (State.TransactionInitializingAltState) state;
                return new State.TransactionInitializedState(transactionInitializingAlt3.getReaderInfo(), transactionInitializingAlt3.getStatus(), transactionInitializingAlt3.getSession(), transactionInitializingAlt3.getTransaction(), transactionInitializingAlt3.getPayload(), transactionInitializingAlt3.getContext());
            }
        }
        throw new UnsupportedCommandError(state, response);
    }
}
