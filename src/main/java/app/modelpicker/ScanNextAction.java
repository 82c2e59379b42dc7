/*
 * Supplies the scan loop's packet sequence: each call pulls the next packet from the wrapped
 * reader, and a null result ends that sequence.
 */
package app.modelpicker;

import app.bluetooth.Packet;
import app.bluetooth.PacketReader;

public final class ScanNextAction extends kotlin.jvm.internal.Lambda<Packet> implements kotlin.jvm.functions.Function0<Packet> {
    public final PacketReader reader;

    public ScanNextAction(PacketReader packetReader) {
        super(0);
        this.reader = packetReader;
    }

    @Override
    public final Packet invoke() {
        return this.reader.next();
    }
}
