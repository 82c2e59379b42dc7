package app.card.session;

import app.cardreader.AccessibilityMode;
import app.cardreader.AccessibilityOptionsSource;
import app.cardreader.CardReader;
import app.cardreader.ReaderState;
import app.reader2.ReconnectCommand;
import app.state.ExtraProtocol;
import app.state.ShortSequence;
import app.state.TerminalState;
import app.state2.ValueListener;
import emv.apdu.CommandCodec;
import emv.apdu.Container;
import emv.apdu.FrameBuilder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import threads.Scheduler;

/**
 * Turns each reader state change into at most one outbound command on the connection channel, or
 * into a follow-up action. Frames that need a sequence number take it from the ShortSequence.
 */
public final class ActionReducer implements TerminalState, CardReader {
    private final String name;
    private final Function0<List<AccessibilityOptionsSource>> sourcesProvider;
    private final Function1<AccessibilityOptionsSource, List<AccessibilityMode>> modesForSource;
    private final Scheduler clock;
    private final ConnectionChannel store;
    private final ShortSequence buffer;
    private final ValueListener<ConnectionChannel.Event> effects;

    /**
     * This extends AssertionError, so it is an Error. Handlers that catch only Exception let it
     * propagate.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * This is an Error subclass like UnsupportedActionError, so catching Exception will not
     * intercept it.
     */
    public static final class UnexpectedCommandError extends AssertionError {
        public UnexpectedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }

    // Sends the reader whatever command the newly entered state requires.
    public final void transition(ReaderState prior, ReaderState next) {
        // Attaching to the transport subscribes the effects listener on the scheduler. Attaching
        // again while already attached is treated as a broken state machine and throws.
        if (Intrinsics.areEqual(next, TerminalState.BaseState.AttachedToTransportState.INSTANCE)) {
            if (prior instanceof TerminalState.BaseState.AttachedToTransportState) {
                throw new AssertionError("The state transition is not allowed");
            }
            this.store.getState().subscribe(this.effects, this.clock);
            return;
        }
        // A connect is only issued when coming from AttachedToTransportState or
        // UpdateApplyingState. Any other prior state throws instead of reconnecting silently.
        if ((next instanceof TerminalState.BaseState.UpdateReconnectingState) || (next instanceof TerminalState.BaseState.ConnectingState)) {
            if ((prior instanceof TerminalState.BaseState.AttachedToTransportState) || (prior instanceof TerminalState.BaseState.UpdateApplyingState)) {
                this.store.execute(ConnectionChannel.ConnectionCommand.Connect.INSTANCE);
                return;
            }
            throw new AssertionError("The state transition is not allowed");
        }
        if (next instanceof TerminalState.BaseState.FetchingBatteryStatsState) {
            // Every branch that builds its own frame calls buffer.next() exactly once, and only
            // when it actually sends. The early returns therefore never consume a sequence number.
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, this.buffer.next()), false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.FetchingCardPresenceStatsState) {
            // Card-presence fetching, transaction initialising and card-status waiting all send
            // the same bare 258 frame, each with a new sequence number.
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(new FrameBuilder(this.buffer.next(), 258).build(), false, 2, null));
            return;
        }
        // States guarded by a same-kind check send once on entry. An update that keeps the same
        // state kind, even with different text, sends nothing further.
        if (next instanceof TerminalState.BaseState.SwitchingToReadyState) {
            if (prior instanceof TerminalState.BaseState.SwitchingToReadyState) {
                return;
            }
            // Text-carrying states all use frame code 1281 with the state's string encoded the
            // same way. Only the getter for the text differs per state.
            Container commandCard = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.SwitchingToReadyState) next).getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.SwitchingToWaitingForAmountState) {
            if (prior instanceof TerminalState.BaseState.SwitchingToWaitingForAmountState) {
                return;
            }
            Container commandCard2 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.SwitchingToWaitingForAmountState) next).getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard2, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionInitializingState) {
            if (prior instanceof TerminalState.BaseState.TransactionInitializingState) {
                return;
            }
            Container commandCard3 = new FrameBuilder(this.buffer.next(), 258).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard3, false, 2, null));
            return;
        }
        // This branch has no same-kind guard, so every transition into ConfigurationStartingState
        // resends the frame. The same holds for the battery, card-presence, configuration-failing,
        // signature, PIN-cancel, approved, payment-canceled and thank-you branches.
        if (next instanceof TerminalState.BaseState.ConfigurationStartingState) {
            Container commandCard4 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.ConfigurationStartingState) next).getName(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard4, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ConfigurationFailingState) {
            Container commandCard5 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.ConfigurationFailingState) next).getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard5, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.SignatureCollectingState) {
            Container commandCard6 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.SignatureCollectingState) next).getSignatureHint(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard6, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.WaitingForGratuityState) {
            if (prior instanceof TerminalState.BaseState.WaitingForGratuityState) {
                return;
            }
            // The gratuity frame comes ready-made from the state and takes no sequence number
            // here. When it is null, entering the state sends nothing.
            Container commandCard7 = ((TerminalState.BaseState.WaitingForGratuityState) next).getGratuityInfo();
            if (commandCard7 == null) {
                return;
            }
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard7, false));
            return;
        }
        if (next instanceof TerminalState.BaseState.CancelingGratuityState) {
            if (prior instanceof TerminalState.BaseState.CancelingGratuityState) {
                return;
            }
            Container commandCard8 = new FrameBuilder(this.buffer.next(), 1030).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard8, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingGratuityErrorMessageState) {
            if (prior instanceof TerminalState.BaseState.ShowingGratuityErrorMessageState) {
                return;
            }
            Container commandCard9 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.ShowingGratuityErrorMessageState) next).getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard9, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) {
            if (prior instanceof TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) {
                return;
            }
            Container commandCard10 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.ShowingWaitingForInstallmentMessageState) next).getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard10, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionInitializingAltState) {
            if (prior instanceof TerminalState.BaseState.TransactionInitializingAltState) {
                return;
            }
            // The payload is sent exactly as the state holds it, with no sequence number applied.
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
            // The response command is built from the state's auth info and a fresh sequence
            // number.
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(CommandCodec.buildResponseCommand(((TerminalState.BaseState.TransactionAuthBatchWaitingState) next).getAuthInfo(), this.buffer.next()), false, 2, null));
            return;
        }
        // Both PIN-cancel states send the same frame code 1027 that the transaction canceling and
        // accessibility-mode stopping branches send.
        if ((next instanceof TerminalState.BaseState.PinEntranceCanceledByAppState) || (next instanceof TerminalState.BaseState.OnlinePinEntranceCanceledByAppState)) {
            // This has no same-kind guard, so each entry into either PIN-cancel state sends
            // another 1027 frame.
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
            Container commandCard13 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.DisplayApprovedMessageState) next).getReceipt(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard13, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingPaymentCanceledMessageState) {
            Container commandCard14 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.ShowingPaymentCanceledMessageState) next).getReason(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard14, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.ShowingThankYouMessageState) {
            Container commandCard15 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.ShowingThankYouMessageState) next).getReceipt(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard15, false, 2, null));
            return;
        }
        // Entering the done state replays what the prior batch state collected: each stored frame
        // becomes a Response action. All of them are built first and then posted in list order. An
        // empty list posts nothing, and any other prior state produces no action.
        if (next instanceof TerminalState.BaseState.TransactionAuthBatchDoneState) {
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
                Iterable descriptors = ((TerminalState.BaseState.TransactionAuthBatchStandbyState) prior).getDescriptors();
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
            return;
        }
        if (next instanceof TerminalState.BaseState.TransactionCancelingState) {
            if (prior instanceof TerminalState.BaseState.TransactionCancelingState) {
                return;
            }
            // The canceling state sends the 1027 frame once. The command it carries is only used
            // later, when TransactionCanceledState is entered.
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
        // Cancellation completes by forwarding the command held by the canceling state as a
        // Response. Nothing is posted when that command is null or when the prior state was not
        // TransactionCancelingState.
        if (next instanceof TerminalState.BaseState.TransactionCanceledState) {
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
            Container commandCard18 = FrameBuilder.withPayload$default(new FrameBuilder(this.buffer.next(), 1281), CommandCodec.encodeText$default(((TerminalState.BaseState.SwitchingToUpdatingState) next).getText(), false, (byte) 3, (byte) 0, 10, null), 0, 0, 6, null).build();
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard18, false, 2, null));
            return;
        }
        if (next instanceof TerminalState.BaseState.UpdateBatchingState) {
            if (prior instanceof TerminalState.BaseState.UpdateBatchingState) {
                return;
            }
            Container commandCard19 = CommandCodec.buildResponseCommand(((TerminalState.BaseState.UpdateBatchingState) next).getSelection(), this.buffer.next());
            this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard19, false, 2, null));
            return;
        }
        // UpdateRebootingState is deliberately excluded here so that it falls through to the code
        // after this block. Every other state that reaches this point is handled inside it.
        if (!(next instanceof TerminalState.BaseState.UpdateRebootingState)) {
            if (next instanceof TerminalState.BaseState.TransactionCompletedDetachedFromReaderState) {
                if (prior instanceof TerminalState.BaseState.TransactionCompletedDetachedFromReaderState) {
                    return;
                }
                // A completed transaction that is detached from the reader posts
                // TransportDisconnected once. Re-entering the same kind posts nothing, and the
                // same applies to the failed variant below.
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
            if (next instanceof ReaderState.Connecting) {
                this.store.execute(ConnectionChannel.ConnectionCommand.Disconnect.INSTANCE);
                return;
            } else {
                if ((next instanceof ReaderState.Connected) || (next instanceof ReaderState.Unknown)) {
                    // For Connected or Unknown the listener is added without the scheduler. This
                    // differs from the subscribe on the scheduler used when attaching to the
                    // transport.
                    this.store.getState().addObserver(this.effects);
                    return;
                }
                if (next instanceof TerminalState.BaseState.EnableBarcodeScannerState) {
                    // Enabling the barcode scanner sends the ExtraProtocol command with a fresh
                    // sequence number.
                    this.store.execute(new ConnectionChannel.ConnectionCommand.Send(CommandCodec.toApduCommand(ExtraProtocol.instance, this.buffer.next()), false, 2, null));
                    return;
                }
                // Any state not matched above causes no command and no action.
                return;
            }
        }
        // As with the other guarded states, re-entering the rebooting state sends nothing, and no
        // sequence value is drawn.
        if (prior instanceof TerminalState.BaseState.UpdateRebootingState) {
            return;
        }
        // The rebooting state's accessibility mode is sent as a response command with a new
        // sequence number.
        Container commandCard20 = CommandCodec.buildResponseCommand(((TerminalState.BaseState.UpdateRebootingState) next).getAccessibilityMode(), this.buffer.next());
        this.store.execute(new ConnectionChannel.ConnectionCommand.Send(commandCard20, false, 2, null));
    }
}
