/*
 * Reader events also count as payment states, and one kind carries the expected command
 * descriptors alongside the chunks collected so far.
 */
package app.mirivo;

import app.cardreader.Command;
import app.payment.ReaderPaymentState;

import java.util.List;

public interface ReaderEvent extends ReaderPaymentState {

    public interface DescriptorsAndChunksEvent extends ReaderEvent {
        List<Command> getDescriptors();

        List<byte[]> getChunks();
    }

}
