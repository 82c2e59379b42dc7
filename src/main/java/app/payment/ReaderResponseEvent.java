/*
 * A ReadRecordCommand that carries the raw APDU responses as byte arrays.
 */
package app.payment;

import java.util.List;

public interface ReaderResponseEvent extends ReadRecordCommand{
    List<byte[]> getApduResponses();
}
