package app.modelpicker;

import app.bluetooth.Packet;
import app.bluetooth.PacketReader;

/**
 * Pulls one packet from the reader per call. It keeps no state beyond the reader.
 */
public final class ScanNextAction extends sb.p_2<Packet> implements rb.a_2<Packet> {
    public final PacketReader reader;

    public ScanNextAction(PacketReader packetReader) {
        super(0);
        this.reader = packetReader;
    }

    @Override
    public final Packet a() {
        return this.reader.next();
    }
}
