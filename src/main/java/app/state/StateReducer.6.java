package app.state;

import emv.apdu.CommandCodec;
import emv.apdu.Container;
import emv.apdu.FrameBuilder;
import app.bluetooth.ServiceLister;
import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import app.cardreader.ReaderState;
import app.cardreader.SerializableRecord;
import reader.config.PinBypassSupport;
import reader.config.ReaderConfig;
import reader.config.UpdateStatus;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.state2.ValueListener;
import app.payment.PaymentError;
import app.reader2.ReconnectCommand;
import app.reader.config.ConfigurationError;
import app.reader.config.TimedPayload;
import app.state.ConnectionStateHolder.ConnectionAction;
import app.state.ConnectionStateHolder.ConnectionState;
import app.state.TerminalState.BaseState;
import transport.Transport;
import update.UpdateResult;

/**
 * Turns reader state transitions into sends and actions on the connection holder. Every frame
 * built here takes its own value from commandQueue.next(). Branches that return before building a
 * frame, or that send a container the state already holds, leave the queue unchanged.
 */
public final class StateReducer implements TerminalState {
    private final Transport transport;
    private final String sessionId;
    private final ServiceLister clock;
    private final ConnectionStateHolder channel;
    private final CommandSequence commandQueue;
    private final ValueListener<ConnectionState> eventFlow;

    /**
     * Reacts to a reader state change by sending the command or action that the new state needs.
     */
    public final void onStateTransition(ReaderState fromState, ReaderState toState) {
        // Attaching is only legal once. Re-entering from an attached state throws instead of
        // subscribing eventFlow to the channel state a second time.
        if (Intrinsics.areEqual(toState, BaseState.AttachedToTransportState.INSTANCE)) {
            if (fromState instanceof BaseState.AttachedToTransportState) {
                throw new AssertionError("The state transition is not allowed");
            }
            this.channel.getState().subscribe(this.eventFlow, this.clock);
            return;
        }
        if (toState instanceof BaseState.RuntimeState || toState instanceof BaseState.ConnectingState) {
            // Connect is only dispatched from the attached or initializing states. Any other
            // predecessor is a programming error and throws, so the transport is never connected
            // twice.
            if (!(fromState instanceof BaseState.AttachedToTransportState) && !(fromState instanceof BaseState.InitializingState)) {
                throw new AssertionError("The state transition is not allowed");
            }
            this.channel.dispatch(new ConnectionAction.Connect(this.sessionId, this.transport));
            return;
        }
        if (toState instanceof BaseState.FetchingBatteryStatsState) {
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.toApduCommand(ReconnectCommand.INSTANCE, this.commandQueue.next()), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.FetchingCardPresenceStatsState) {
            // Card presence stats, transaction initializing and card status waiting all send a
            // bare 0x102 frame with no payload.
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x102).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.SwitchingToReadyState) {
            // States with this same-type guard send their frame only on first entry. A transition
            // between two instances of the same state type sends nothing and does not advance
            // commandQueue.
            if (fromState instanceof BaseState.SwitchingToReadyState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            // Payload encoding runs after the builder has already taken its queue value. The
            // encoded bytes are then attached to the builder before the frame is built.
            byte[] payload = CommandCodec.encodeCommand(((BaseState.SwitchingToReadyState) toState).getPayload(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.SwitchingToWaitingForAmountState) {
            if (fromState instanceof BaseState.SwitchingToWaitingForAmountState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.SwitchingToWaitingForAmountState) toState).getPayload(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionInitializingState) {
            if (fromState instanceof BaseState.TransactionInitializingState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x102).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ConfigurationStartingState) {
            // This branch has no same-type guard. A ConfigurationStartingState that follows
            // another one sends a fresh frame with a new queue value. The failing, signature,
            // approved, canceled and thank-you branches behave the same way.
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.ConfigurationStartingState) toState).getName(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ConfigurationFailingState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.ConfigurationFailingState) toState).getError(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.SignatureCollectingState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.SignatureCollectingState) toState).getSignatureHint(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.WaitingForGratuityState) {
            if (fromState instanceof BaseState.WaitingForGratuityState) {
                return;
            }
            Container tipping = ((BaseState.WaitingForGratuityState) toState).getGratuityInfo();
            // In-app tipping needs a prepared gratuity container. A state without one throws
            // instead of sending an empty frame.
            if (tipping == null) {
                throw new AssertionError("In app tipping not implemented for reader");
            }
            // The prepared container is sent as is, so no queue value is consumed here.
            this.channel.dispatch(new ConnectionAction.Send(tipping, false));
            return;
        }
        if (toState instanceof BaseState.CancelingGratuityState) {
            if (fromState instanceof BaseState.CancelingGratuityState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x406).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingGratuityErrorMessageState) {
            if (fromState instanceof BaseState.ShowingGratuityErrorMessageState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.ShowingGratuityErrorMessageState) toState).getPayload(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
            if (fromState instanceof BaseState.ShowingWaitingForInstallmentMessageState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.ShowingWaitingForInstallmentMessageState) toState).getData(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionInitializingAltState) {
            if (fromState instanceof BaseState.TransactionInitializingAltState) {
                return;
            }
            // The state carries its own command, so no queue value is consumed here.
            this.channel.dispatch(new ConnectionAction.Send(((BaseState.TransactionInitializingAltState) toState).getCommand(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionAuthBatchWaitingState) {
            if (fromState instanceof BaseState.TransactionAuthBatchWaitingState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.buildResponseCommand(((BaseState.TransactionAuthBatchWaitingState) toState).getAuthInfo(), this.commandQueue.next()), false, 2, null));
            return;
        }
        // Both PIN cancellations send the same 0x403 frame that TransactionCancelingState sends.
        // The PIN branch runs even on a same-type transition.
        if (toState instanceof BaseState.PinEntranceCanceledByAppState || toState instanceof BaseState.OnlinePinEntranceCanceledByAppState) {
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x403).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.WaitingCardStatusState) {
            if (fromState instanceof BaseState.WaitingCardStatusState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x102).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingRemoveCardMessageState) {
            if (fromState instanceof BaseState.ShowingRemoveCardMessageState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.toApduCommand(((BaseState.ShowingRemoveCardMessageState) toState).getRemovalReason(), this.commandQueue.next()), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.DisplayApprovedMessageState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.DisplayApprovedMessageState) toState).getReceipt(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingPaymentCanceledMessageState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.ShowingPaymentCanceledMessageState) toState).getReason(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.ShowingThankYouMessageState) {
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.ShowingThankYouMessageState) toState).getReceipt(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        // Only a batch or standby-batch predecessor yields responses. Each signature becomes one
        // Confirm with a null primary, dispatched in iteration order. An empty signature list, or
        // any other predecessor, dispatches nothing.
        if (toState instanceof BaseState.TransactionAuthBatchDoneState) {
            // Every collected signature is answered with its own response action.
            if (fromState instanceof BaseState.TransactionAuthBatchState) {
                Iterable<Container> signatures = ((BaseState.TransactionAuthBatchState) fromState).getSignatures();
                // The size is only a capacity hint: the collection's size when signatures is a
                // Collection, otherwise 10. All Confirm actions are built before the first one is
                // dispatched.
                List<Action.Confirm> responses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(signatures, 10));
                for (Container signature : signatures) {
                    responses.add(new Action.Confirm(null, signature));
                }
                Iterator<Action.Confirm> iterator = responses.iterator();
                while (iterator.hasNext()) {
                    this.dispatchDeferred(iterator.next());
                }
                return;
            }
            if (fromState instanceof BaseState.TransactionAuthBatchStandbyState) {
                Iterable<Container> signatures = ((BaseState.TransactionAuthBatchStandbyState) fromState).getSignatures();
                List<Action.Confirm> responses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(signatures, 10));
                for (Container signature : signatures) {
                    responses.add(new Action.Confirm(null, signature));
                }
                Iterator<Action.Confirm> iterator = responses.iterator();
                while (iterator.hasNext()) {
                    this.dispatchDeferred(iterator.next());
                }
            }
            return;
        }
        if (toState instanceof BaseState.TransactionCancelingState) {
            if (fromState instanceof BaseState.TransactionCancelingState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(new FrameBuilder(this.commandQueue.next(), 0x403).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.TransactionCanceledState) {
            // The cancel response comes from the command held by the canceling state. If that
            // command is null, or the state was reached from anywhere else, nothing is sent.
            if (fromState instanceof BaseState.TransactionCancelingState) {
                Container command = ((BaseState.TransactionCancelingState) fromState).getCommand();
                if (command == null) {
                    return;
                }
                this.dispatchDeferred(new Action.Confirm(null, command));
            }
            return;
        }
        if (toState instanceof BaseState.UpdateBatchingState) {
            if (fromState instanceof BaseState.UpdateBatchingState) {
                return;
            }
            FrameBuilder builder = new FrameBuilder(this.commandQueue.next(), 0x501);
            byte[] payload = CommandCodec.encodeCommand(((BaseState.UpdateBatchingState) toState).getSelection(), false, (byte) 3, (byte) 0, 10, null);
            this.channel.dispatch(new ConnectionAction.Send(FrameBuilder.setPayload(builder, payload, 0, 0, 6, null).build(), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.UpdateApplyingState) {
            if (fromState instanceof BaseState.UpdateApplyingState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.buildResponseCommand(((BaseState.UpdateApplyingState) toState).getReceipt(), this.commandQueue.next()), false, 2, null));
            return;
        }
        if (toState instanceof BaseState.UpdateReconnectingState) {
            if (fromState instanceof BaseState.UpdateReconnectingState) {
                return;
            }
            this.channel.dispatch(new ConnectionAction.Send(CommandCodec.buildResponseCommand(((BaseState.UpdateReconnectingState) toState).getSettings(), this.commandQueue.next()), false, 2, null));
            return;
        }
        // Both detached-from-reader states fall through to one TransportDisconnected dispatch at
        // the end, skipped when the previous state has the same type. Any other state not matched
        // above dispatches nothing, except Connecting, which disconnects, and Connected or
        // Unknown, which re-observe the channel state.
        if (!(toState instanceof BaseState.TransactionCompletedDetachedFromReaderState)) {
            if (!(toState instanceof BaseState.TransactionFailedDetachedFromReaderState)) {
                if (toState instanceof ReaderState.Connecting) {
                    // Entering ReaderState.Connecting tears down the channel connection. The
                    // Connect dispatch belongs to the RuntimeState and ConnectingState branch
                    // instead.
                    this.channel.dispatch(ConnectionAction.Disconnect.instance);
                    return;
                }
                if (toState instanceof ReaderState.Connected || toState instanceof ReaderState.Unknown) {
                    // This registers eventFlow with addObserver, not with subscribe and the clock
                    // as on attach, so the two paths observe the channel differently.
                    this.channel.getState().addObserver(this.eventFlow);
                }
                return;
            }
            if (fromState instanceof BaseState.TransactionFailedDetachedFromReaderState) {
                return;
            }
        } else if (fromState instanceof BaseState.TransactionCompletedDetachedFromReaderState) {
            return;
        }
        this.dispatchDeferred(Action.TransportDisconnected.INSTANCE);
    }

    /**
     * Actions processed by this reducer.
     */
    public abstract static class Action {
        /**
         * The private constructor keeps Action subtypes inside this class. Nested actions reach it
         * through the marker overload by passing null; the marker is never read.
         */
        private Action() {
        }

        public Action(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * toString reports "ConfigurationBatchResult", not the class name, so logs and
         * UnsupportedActionError messages show that label.
         */
        public static final class Close extends StateReducer.Action {
            private final String name;
            private final List<byte[]> results;

            public Close(List<byte[]> results, String name) {
                super(null);
                // The list and its byte arrays are stored by reference without copying, so later
                // changes by the caller show through getResults.
                this.results = results;
                this.name = name;
            }

            public final String getName() {
                return this.name;
            }

            public final List<byte[]> getResults() {
                return this.results;
            }

            @Override
            public String toString() {
                return "ConfigurationBatchResult";
            }
        }

        public static final class CancelTransaction extends Action {
            private final PaymentError transaction;
            private final UUID transactionId;

            public CancelTransaction(UUID transactionId, PaymentError transaction) {
                super(null);
                this.transactionId = transactionId;
                this.transaction = transaction;
            }

            public final PaymentError getTransaction() {
                return this.transaction;
            }

            public final UUID getTransactionId() {
                return this.transactionId;
            }

            @Override
            public String toString() {
                // Only this action puts an identifier into its label, so cancel requests for
                // different transactions can be told apart in logs.
                return "CancelTransaction[" + this.transactionId + "]";
            }
        }

        public static final class CommandNotSent extends StateReducer.Action {
            /**
             * Singleton actions have a private constructor and one INSTANCE each, so there is
             * exactly one instance per type.
             */
            public static final StateReducer.Action.CommandNotSent INSTANCE = new StateReducer.Action.CommandNotSent();

            private CommandNotSent() {
                super(null);
            }

            @Override
            public String toString() {
                return "CommandNotSent";
            }
        }

        public static final class CommandTimeout extends Action {
            public static final StateReducer.Action.CommandTimeout INSTANCE = new StateReducer.Action.CommandTimeout();

            private CommandTimeout() {
                super(null);
            }

            @Override
            public String toString() {
                return "CommandTimeout";
            }
        }

        /**
         * Logged as "Response". Transitions in this class create it with a null primary and the
         * signature or cancel command as secondary.
         */
        public static final class Confirm extends Action {
            private final Container primary;
            private final Container secondary;

            public Confirm(Container primary, Container secondary) {
                super(null);
                this.primary = primary;
                this.secondary = secondary;
            }

            public final Container getPrimary() {
                return this.primary;
            }

            public final Container getSecondary() {
                return this.secondary;
            }

            @Override
            public String toString() {
                return "Response";
            }
        }

        public static final class Connect extends Action {
            public static final StateReducer.Action.Connect INSTANCE = new StateReducer.Action.Connect();

            private Connect() {
                super(null);
            }

            @Override
            public String toString() {
                return "Connect";
            }
        }

        public static final class ConfigurationBatch extends Action {
            private final String name;
            private final List<Command> descriptors;

            public ConfigurationBatch(List<? extends Command> descriptors, String name) {
                super(null);
                // The caller's list is stored without a copy. The cast only changes the element
                // type the getter reports.
                this.descriptors = (List<Command>) descriptors;
                this.name = name;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "ConfigurationBatch";
            }
        }

        public static final class ConfigurationDone extends Action {
            private final ReaderConfig result;

            public ConfigurationDone(ReaderConfig result) {
                super(null);
                this.result = result;
            }

            public final ReaderConfig getResult() {
                return this.result;
            }

            @Override
            public String toString() {
                return "ConfigurationDone";
            }
        }

        public static final class ConfigurationFailed extends Action {
            private final ConfigurationError error;
            private final String name;

            public ConfigurationFailed(ConfigurationError error, String name) {
                super(null);
                this.error = error;
                this.name = name;
            }

            public final ConfigurationError getError() {
                return this.error;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "ConfigurationFailed";
            }
        }

        public static final class ConfigurationStart extends Action {
            private final TimedPayload configuration;
            private final String name;

            public ConfigurationStart(String name, TimedPayload configuration) {
                super(null);
                this.name = name;
                this.configuration = configuration;
            }

            public final TimedPayload getConfiguration() {
                return this.configuration;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "ConfigurationStart";
            }
        }

        public static final class Disconnect extends Action {
            public static final StateReducer.Action.Disconnect INSTANCE = new StateReducer.Action.Disconnect();

            private Disconnect() {
                super(null);
            }

            @Override
            public String toString() {
                return "Disconnect";
            }
        }

        public static final class DescriptorFetcherBatch extends Action {
            private final List<Command> descriptors;

            public DescriptorFetcherBatch(List<? extends Command> descriptors) {
                super(null);
                this.descriptors = (List<Command>) descriptors;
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
         * Logged as "UpdateDescriptorsBatch", not by its class name.
         */
        public static final class Drag extends Action {
            private final List<Command> descriptors;
            private final String name;

            public Drag(String name, List<? extends Command> descriptors) {
                super(null);
                this.name = name;
                this.descriptors = (List<Command>) descriptors;
            }

            public final List<Command> getDescriptors() {
                return this.descriptors;
            }

            public final String getName() {
                return this.name;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsBatch";
            }
        }

        public static final class FinishConfigurationCommand extends Action {
            private final PinBypassSupport options;
            private final UpdateStatus configuration;
            private final Map<String, SerializableRecord> values;

            public FinishConfigurationCommand(Map<String, ? extends SerializableRecord> values, UpdateStatus configuration, PinBypassSupport options) {
                super(null);
                // The map is kept by reference, so entries the caller adds later appear in
                // getValues.
                this.values = (Map<String, SerializableRecord>) values;
                this.configuration = configuration;
                this.options = options;
            }

            public final Map<String, SerializableRecord> getValues() {
                return this.values;
            }

            public final PinBypassSupport getOptions() {
                return this.options;
            }

            public final UpdateStatus getConfiguration() {
                return this.configuration;
            }

            @Override
            public String toString() {
                return "FinishConfigurationCommand";
            }
        }

        /**
         * Logged as "SetNotConfiguredState", not by its class name.
         */
        public static final class Initialize extends Action {
            public static final StateReducer.Action.Initialize INSTANCE = new StateReducer.Action.Initialize();

            private Initialize() {
                super(null);
            }

            @Override
            public String toString() {
                return "SetNotConfiguredState";
            }
        }

        public static final class InvalidTransport extends StateReducer.Action {
            public static final StateReducer.Action.InvalidTransport INSTANCE = new StateReducer.Action.InvalidTransport();

            private InvalidTransport() {
                super(null);
            }

            @Override
            public String toString() {
                return "InvalidTransport";
            }
        }

        public static final class Request extends Action {
            private final ReaderEvent command;

            public Request(ReaderEvent command) {
                super(null);
                this.command = command;
            }

            public final ReaderEvent getCommand() {
                return this.command;
            }

            @Override
            public String toString() {
                return "Request";
            }
        }

        /**
         * Logged as "UpdateDescriptorsDone", not by its class name.
         */
        public static final class Tap extends Action {
            private final UpdateResult result;

            public Tap(UpdateResult result) {
                super(null);
                this.result = result;
            }

            public final UpdateResult getResult() {
                return this.result;
            }

            @Override
            public String toString() {
                return "UpdateDescriptorsDone";
            }
        }

        public static final class TransportDisconnected extends StateReducer.Action {
            public static final StateReducer.Action.TransportDisconnected INSTANCE = new StateReducer.Action.TransportDisconnected();

            private TransportDisconnected() {
                super(null);
            }

            @Override
            public String toString() {
                return "TransportDisconnected";
            }
        }

        public static final class TransportReady extends StateReducer.Action {
            public static final StateReducer.Action.TransportReady INSTANCE = new StateReducer.Action.TransportReady();

            private TransportReady() {
                super(null);
            }

            @Override
            public String toString() {
                return "TransportReady";
            }
        }
    }

    /**
     * This extends AssertionError, an Error, so a catch of Exception will not stop it. The message
     * uses the action's toString label, which can differ from its class name.
     */
    public static final class UnsupportedActionError extends AssertionError {
        public UnsupportedActionError(ReaderState state, StateReducer.Action action) {
            super("Action " + action + " is not supported in state " + state);
        }
    }

    /**
     * Like UnsupportedActionError, this is an Error and passes through handlers that only catch
     * Exception.
     */
    public static final class UnsupportedCommandError extends AssertionError {
        public UnsupportedCommandError(ReaderState state, Container command) {
            super("Command " + command + " is not expected in state " + state);
        }
    }
}
