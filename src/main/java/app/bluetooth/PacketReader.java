/*
 * A closeable source of packets, read one at a time with next or with poll and a timeout.
 */
package app.bluetooth;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

public interface PacketReader extends Closeable {

    Packet next();

    Packet poll(long timeout, TimeUnit unit);
}
