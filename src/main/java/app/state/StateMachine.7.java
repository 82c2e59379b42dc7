package app.state;

import app.bluetooth.ServiceLister;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderState;
import app.reader2.ReconnectCommand;
import app.state2.ObservableState;
import app.state2.ValueListener;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import emv.apdu.FrameBuilder;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import threads.Scheduler;

/**
 * Maps reader state transitions to commands for the reader controller. Frames take their sequence
 * numbers from a shared counter, so the order of sends fixes the order of those numbers.
 */
public final class StateMachine implements TerminalState {
    /**
     * Thrown when an action is dispatched in a state that does not allow it. It extends
     * AssertionError, so it signals a broken state contract instead of a recoverable condition.
     */
    public static final class UnsupportedActionError extends AssertionError {

        /**
         * @param state  the {@link ReaderState} this action is denied in
         * @param action the action that the current state does not permit
         */
        public UnsupportedActionError(final ReaderState state,
                                      final Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Thrown when a command arrives in a state that does not expect it. It is an AssertionError
     * for the same reason as UnsupportedActionError.
     */
    public static final class UnexpectedCommandError extends AssertionError {

        /**
         * @param state   the {@link ReaderState} the command arrived in
         * @param command the command that the current state does not expect
         */
        public UnexpectedCommandError(final ReaderState state,
                                      final Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    private final String name;
    /**
     * Supplies one sequence number for every frame sent below.
     */
    private final SequenceCounter counters;
    private final ReaderController effectRunner;
    private final ServiceLister context;
    private final DeviceColor config;
    private final Scheduler clock;
    private final ObservableState<ReaderState> stateFlow2;
    private final ValueListener<ReaderController.Status> effectQueue;

    /**
     * Runs the reader-side effect for a move from oldState to newState. Most states send one
     * command when first entered and return early on a move into the same type, so a
     * self-transition does not resend. Forbidden moves throw AssertionError, not an exception
     * callers might catch.
     */
    public final void onTransition(final ReaderState oldState, final ReaderState newState) {
        // The controller subscription is taken here and released only on Detached. Attaching
        // straight from Disconnected is rejected before any subscription is made.
        if (Intrinsics.areEqual(newState, TerminalState.BaseState.AttachedToTransportState.INSTANCE)) {
            if (oldState instanceof ReaderState.Disconnected) {
                throw new AssertionError("The state transition is not allowed");
            } else {
                // Attached to the transport: start listening to the reader controller's state.
                effectRunner.getState().subscribe(effectQueue, clock);
            }
        } else {
            switch (newState) {
                // Connecting and Reconnecting accept the same three predecessors and send the same
                // Connect command. They differ only in the state they leave the machine in.
                case TerminalState.BaseState.ConnectingState connecting -> {
                    if (!(oldState instanceof TerminalState.BaseState.IdleState)
                            && !(oldState instanceof TerminalState.BaseState.AttachedToTransportState)
                            && !(oldState instanceof TerminalState.BaseState.ReconnectPendingState)) {
                        throw new AssertionError("The state transition is not allowed");
                    }
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Connect(
                            name,
                            context
                    ));
                }
                case TerminalState.BaseState.ReconnectingState reconnecting -> {
                    if (!(oldState instanceof TerminalState.BaseState.IdleState)
                            && !(oldState instanceof TerminalState.BaseState.AttachedToTransportState)
                            && !(oldState instanceof TerminalState.BaseState.ReconnectPendingState)) {
                        throw new AssertionError("The state transition is not allowed");
                    }
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Connect(
                            name,
                            context
                    ));
                }
                // The Encrypt command needs the key held by the VerifyKeyState being left.
                // Arriving from any other state returns without sending anything, which is also
                // what makes the cast below hold.
                case TerminalState.BaseState.KeyVerifiedState keyVerifiedState -> {
                    if (!(oldState instanceof TerminalState.BaseState.VerifyKeyState)) {
                        return;
                    }
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Encrypt(((TerminalState.BaseState.VerifyKeyState) oldState).getKey()));
                }
                // This case has no same-state guard, so re-entering VerifyKeyState sends the key
                // again and draws a new counter value.
                case TerminalState.BaseState.VerifyKeyState verifyKeyState -> {
                    ReaderController.ReaderCommand.Send send = new ReaderController.ReaderCommand.Send(
                            CommandCodec.toApduCommand(new PacketMessage(verifyKeyState.getKey().getData()), counters.next()),
                            false, 2, null);
                    effectRunner.sendCommand(send);
                }
                case TerminalState.BaseState.SwitchingToReadyState switchingToReadyState -> {
                    // Each frame draws a fresh value from counters at build time. Entering a state
                    // that sends one frame therefore advances the sequence by exactly one, and a
                    // skipped send leaves it unchanged.
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(switchingToReadyState.getName(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null));
                }
                case TerminalState.BaseState.UpdateRebootingState updateRebootingState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(updateRebootingState.getAccessibilityMode(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null));
                }
                case TerminalState.BaseState.AwaitingAwakeState awaitingAwakeState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.WakeUp(awaitingAwakeState.getBytes()));
                }
                case TerminalState.BaseState.TransactionCompletedDetachedFromReaderState transactionCompletedDetachedFromReaderState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, counters.next()), false, 2, null));
                }
                case TerminalState.BaseState.ConfigurationFailingState exactlyOnceState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 258).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.SwitchingToProcessingState switchingToProcessingState -> {
                    // A repeat entry into the same state returns early, so the display text is not
                    // sent twice and no counter value is used.
                    if (oldState instanceof TerminalState.BaseState.SwitchingToProcessingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(switchingToProcessingState.getName(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.SwitchingToWaitingForAmountState biStable -> {
                    if (oldState instanceof TerminalState.BaseState.SwitchingToWaitingForAmountState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(biStable.getName(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.TransactionInitializingState initializable -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionInitializingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 258).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.WaitingForGratuityState saver -> {
                    if (oldState instanceof TerminalState.BaseState.WaitingForGratuityState) return;
                    final var info = saver.getGratuityInfo();
                    // A gratuity step needs prepared gratuity data. A missing payload is treated
                    // as an unsupported reader path and fails hard instead of sending an empty
                    // frame.
                    if (info != null) {
                        effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                                info, false
                        ));
                    } else {
                        throw new AssertionError("In app tipping not implemented for reader");
                    }
                }
                case TerminalState.BaseState.CancelingGratuityState canceled -> {
                    if (oldState instanceof TerminalState.BaseState.CancelingGratuityState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1030).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingGratuityErrorMessageState titled -> {
                    if (oldState instanceof TerminalState.BaseState.ShowingGratuityErrorMessageState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(titled.getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingWaitingForInstallmentMessageState titled -> {
                    if (oldState instanceof TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(titled.getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.TransactionInitializingAltState initGreeting -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionInitializingAltState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            initGreeting.getText(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.TransactionAuthBatchWaitingState transactionAuthBatchWaitingState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionAuthBatchWaitingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            CommandCodec.buildResponseCommand(transactionAuthBatchWaitingState.getAuthInfo(), counters.next()),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.PinEntranceCanceledByAppState canceled -> {
                    if (oldState instanceof TerminalState.BaseState.PinEntranceCanceledByAppState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1027).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.OnlinePinEntranceCanceledByAppState canceled -> {
                    if (oldState instanceof TerminalState.BaseState.PinEntranceCanceledByAppState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1027).build(),
                            false, 2, null
                    ));
                }
                // There is no same-state guard here. Every transition into this state, including
                // from itself, sends the hint again.
                case TerminalState.BaseState.SignatureCollectingState signatureCollectingState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(signatureCollectingState.getSignatureHint(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.WaitingCardStatusState statusState -> {
                    if (oldState instanceof TerminalState.BaseState.WaitingCardStatusState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 258).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingRemoveCardMessageState removeCardMessageState -> {
                    if (oldState instanceof TerminalState.BaseState.ShowingRemoveCardMessageState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            CommandCodec.toApduCommand(removeCardMessageState.getRemovalReason(), counters.next()),
                            false, 2, null
                    ));
                }
                // There is no same-state guard here, so each entry resends the text and consumes a
                // counter value. The two cases below behave the same way.
                case TerminalState.BaseState.DisplayApprovedMessageState displayReceiptState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(displayReceiptState.getReceipt(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingThankYouMessageState thankYouMessageState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(thankYouMessageState.getReceipt(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.ShowingPaymentCanceledMessageState paymentCanceledMessageState -> {
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(paymentCanceledMessageState.getReason(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                // Replays the containers gathered by the previous batch state as Response actions,
                // one per container and in iteration order. An empty batch dispatches nothing, and
                // arriving from any other state does nothing.
                case TerminalState.BaseState.TransactionAuthBatchDoneState transactionAuthBatchDoneState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionAuthBatchState) {
                        Iterable<Container> signatures = ((TerminalState.BaseState.TransactionAuthBatchState) oldState).getSignatures();
                        // The list is presized to the collection's size, or to 10 when the
                        // iterable is not a Collection.
                        ArrayList<Action.Response> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(signatures, 10));
                        Iterator<Container> it = signatures.iterator();
                        while (it.hasNext()) {
                            arrayList.add(new Action.Response(null, it.next()));
                        }
                        Iterator<Action.Response> it2 = arrayList.iterator();
                        while (it2.hasNext()) {
                            dispatchAction(it2.next());
                        }
                    } else if (oldState instanceof TerminalState.BaseState.TransactionAuthBatchStandbyState) {
                        Iterable<Container> descriptors = ((TerminalState.BaseState.TransactionAuthBatchStandbyState) oldState).getDescriptors();
                        ArrayList<Action.Response> arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(descriptors, 10));
                        Iterator<Container> it3 = descriptors.iterator();
                        while (it3.hasNext()) {
                            arrayList2.add(new Action.Response(null, it3.next()));
                        }
                        Iterator<Action.Response> it4 = arrayList2.iterator();
                        while (it4.hasNext()) {
                            dispatchAction(it4.next());
                        }
                    }
                }
                case TerminalState.BaseState.TransactionCanceledState transactionCanceledState -> {
                    // When cancelling carried a pending container, it is fed back in as a
                    // response. A null container means there is nothing to answer, so nothing is
                    // dispatched.
                    if (oldState instanceof TerminalState.BaseState.TransactionCancelingState have) {
                        Container isCancelable = have.isCancelable();
                        if (isCancelable != null) {
                            dispatchAction(new Action.Response(null, isCancelable));
                        } else {
                            return;
                        }
                    }
                }
                case TerminalState.BaseState.TransactionCancelingState have -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionCancelingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            new FrameBuilder(counters.next(), 1027).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.UpdateBatchingState updateBatchingState -> {
                    if (oldState instanceof TerminalState.BaseState.UpdateBatchingState) return;
                    effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                            FrameBuilder.setPayload$default(new FrameBuilder(counters.next(), 1281), CommandCodec.encodeText$default(updateBatchingState.getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build(),
                            false, 2, null
                    ));
                }
                case TerminalState.BaseState.UpdateApplyingState updateApplyingState -> {
                    // The selection is answered once on entry. Staying in the state sends nothing
                    // further.
                    if (!(oldState instanceof TerminalState.BaseState.UpdateApplyingState)) {
                        effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                                CommandCodec.buildResponseCommand(updateApplyingState.getSelection(), counters.next()),
                                false, 2, null
                        ));
                    }
                }
                case TerminalState.BaseState.UpdateConfirmingState updateConfirmingState -> {
                    if (!(oldState instanceof TerminalState.BaseState.UpdateConfirmingState)) {
                        effectRunner.sendCommand(new ReaderController.ReaderCommand.Send(
                                CommandCodec.buildResponseCommand(updateConfirmingState.getSelection(), counters.next()),
                                false, 2, null
                        ));
                    }
                }
                // The transport is torn down only on first entry. Repeated entries return so
                // DisconnectTransport is dispatched once.
                case TerminalState.BaseState.TransactionFailedDetachedFromReaderState transactionFailedDetachedFromReaderState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionFailedDetachedFromReaderState) {
                        return;
                    } else {
                        dispatchAction(Action.DisconnectTransport.INSTANCE);
                    }
                }
                // This case follows the same once-only disconnect rule as the failed-detached
                // state above.
                case TerminalState.BaseState.TransactionAbortedDetachedFromReaderState transactionAbortedDetachedFromReaderState -> {
                    if (oldState instanceof TerminalState.BaseState.TransactionAbortedDetachedFromReaderState) {
                        return;
                    } else {
                        dispatchAction(Action.DisconnectTransport.INSTANCE);
                    }
                }
                // Disconnecting only issues the command. Dropping the subscription is left to
                // Detached.
                case ReaderState.Disconnecting disconnector -> {
                    effectRunner.sendCommand(ReaderController.ReaderCommand.Disconnect.INSTANCE);
                }
                // This releases the subscription made on AttachedToTransport. After it, controller
                // state changes no longer reach effectQueue.
                case ReaderState.Detached detached -> {
                    effectRunner.getState().unsubscribe(effectQueue);
                }
                // A null state or any state not listed above has no reader-side effect.
                case null, default -> {
                }
            }
        }
    }
}
