/*
 * Closed set of events the update session dispatches to the reader. Done, Idle, Retry and Reboot
 * carry no data, Failed carries an error, and BuildRequest, SendPacket and ShowUpdate carry
 * command builders or packets. The private constructor keeps every subclass inside this class, and
 * the data-free ones are shared singletons reached through INSTANCE.
 */
package app.emv;

import java.util.List;

import app.cardreader.Command;
import app.cardreader.ReaderEvent;
import update.UpdateReaderError;

public abstract class UpdateAction implements ReaderEvent {
    private UpdateAction() {
    }

    /**
     * Dispatched after onRequestSucceed saves a snapshot, and when the 120 s timer of retryFailed
     * fires.
     */
    public static final class Done extends UpdateAction {
        public static final Done INSTANCE = new Done();

        private Done() {
            super();
        }
    }

    /**
     * Carries NetworkError or AuthRequired from handlePreparing, or the error passed to
     * onRequestFailed.
     */
    public static final class Failed extends UpdateAction {
        private final UpdateReaderError error;

        public Failed(UpdateReaderError error) {
            super();
            this.error = error;
        }

        public final UpdateReaderError getError() {
            return this.error;
        }
    }

    /**
     * Dispatched when UpdateStarted arrives with an update already in progress.
     */
    public static final class Idle extends UpdateAction {
        public static final Idle INSTANCE = new Idle();

        private Idle() {
            super();
        }
    }

    /**
     * Dispatched when the reboot timer posted by handleInProgress expires.
     */
    public static final class Retry extends UpdateAction {
        public static final Retry INSTANCE = new Retry();

        private Retry() {
            super();
        }
    }

    public static final class Reboot extends UpdateAction {
        public static final Reboot INSTANCE = new Reboot();

        private Reboot() {
            super();
        }
    }

    /**
     * Carries the session's own command builder once every packet of a batch has a result.
     */
    public static final class BuildRequest extends UpdateAction {
        private final Command.CommandBuilder packetBuilder;

        public BuildRequest(Command.CommandBuilder packetBuilder) {
            super();
            this.packetBuilder = packetBuilder;
        }

        public final Command.CommandBuilder getPacketBuilder() {
            return this.packetBuilder;
        }
    }

    /**
     * Carries the builder of the next unanswered packet; for MirivoV2 it is dispatched after a 750
     * ms delay.
     */
    public static final class SendPacket extends UpdateAction {
        private final Command.CommandBuilder packetBuilder;

        public SendPacket(Command.CommandBuilder packetBuilder) {
            super();
            this.packetBuilder = packetBuilder;
        }

        public final Command.CommandBuilder getPacketBuilder() {
            return this.packetBuilder;
        }
    }

    /**
     * Carries a stored snapshot's reader packets and a ReaderConnection built from the session.
     */
    public static final class ShowUpdate extends UpdateAction {
        private final List<Command> packets;
        private final ReaderConnection update;

        public ShowUpdate(List<? extends Command> packets, ReaderConnection update) {
            super();
            // The cast only widens List<? extends Command> to List<Command>; the same list object
            // is stored.
            this.packets = (List<Command>) packets;
            this.update = update;
        }

        public final List<Command> getPackets() {
            return this.packets;
        }

        public final ReaderConnection getUpdate() {
            return this.update;
        }
    }
}
