package transfer;

import java.util.List;
import update.UpdateState;

/** A firmware transfer to the reader. */
public interface TransferState extends UpdateState {

    /** The parts received so far of the named image of the given size. */
    final class Receiving implements TransferState {
        private final List<byte[]> parts;
        private final String name;
        private final int size;

        public Receiving(List<byte[]> parts, String name, int size) {
            this.parts = parts;
            this.name = name;
            this.size = size;
        }

        public List<byte[]> getParts() {
            return parts;
        }

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }
    }
}
