/*
 * Update progress reported through a reader's events. PreparingStatus holds the reader's response
 * chunks before any packets are known, and InProgressStatus holds the packets plus the chunks
 * answered so far. Both carry the ReaderConnection whose client and timestamp ReaderUpdateSession
 * uses, and the session's handlers branch on which of the two they receive.
 */
package app.emv;

import java.util.List;

import app.cardreader.Command;
import update.ReaderUpdateStatus;

public abstract class UpdateStatus implements ReaderUpdateStatus {
    private UpdateStatus() {
    }

    public static final class PreparingStatus extends UpdateStatus implements ReaderUpdateStatus.Progress {
        private final List<byte[]> chunks;
        private double progress;
        private final ReaderConnection session;

        public PreparingStatus(List<byte[]> chunks, ReaderConnection session) {
            super();
            this.chunks = chunks;
            this.session = session;
        }

        public final ReaderConnection getSession() {
            return this.session;
        }

        public final List<byte[]> getChunks() {
            return this.chunks;
        }

        @Override
        public double getProgress() {
            return this.progress;
        }

        /**
         * This name appears in the AssertionError message when a batch or rebooting state arrives
         * with a Preparing status.
         */
        public String toString() {
            return "Preparing";
        }
    }

    public static final class InProgressStatus extends UpdateStatus implements ReaderUpdateStatus.Progress {
        private final List<byte[]> chunks;
        private final List<Command> packets;
        private final double progress;
        private final ReaderConnection session;

        public InProgressStatus(List<byte[]> chunks, List<? extends Command> packets, ReaderConnection session) {
            super();
            this.chunks = chunks;
            this.packets = (List<Command>) packets;
            this.session = session;
            // Percentage of packets answered: 3 chunks for 4 packets gives 75.0. Because the
            // division is in double, an empty packet list yields NaN or Infinity instead of
            // throwing.
            this.progress = chunks.size() * 100.0 / packets.size();
        }

        public final List<byte[]> getChunks() {
            return this.chunks;
        }

        public final List<Command> getPackets() {
            return this.packets;
        }

        public final ReaderConnection getSession() {
            return this.session;
        }

        @Override
        public double getProgress() {
            return this.progress;
        }

        public String toString() {
            return "InProgress " + chunks.size() + "/" + packets.size();
        }
    }
}
