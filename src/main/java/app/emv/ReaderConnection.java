/*
 * Holds the timestamp, tag, command packet and PaymentService client of one update exchange.
 * ReaderUpdateSession matches stored snapshots against the timestamp and sends backend requests
 * through the client.
 */
package app.emv;

import app.cardreader.Command;
import net.ixrino.PaymentService;

public final class ReaderConnection {
    private final Command packet;
    private final PaymentService client;
    private final String tag;
    private final long timestamp;

    public ReaderConnection(long timestamp, String tag, Command packet, PaymentService client) {
        this.timestamp = timestamp;
        this.tag = tag;
        this.packet = packet;
        this.client = client;
    }

    public final String getTag() {
        return this.tag;
    }

    public final Command getPacket() {
        return this.packet;
    }

    public final PaymentService getClient() {
        return this.client;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
