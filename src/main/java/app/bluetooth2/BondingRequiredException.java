/*
 * IOException with a fixed message, thrown when service listing finds the device unbonded.
 */
package app.bluetooth2;

import java.io.IOException;

public final class BondingRequiredException extends IOException {
    public BondingRequiredException() {
        super("Bluetooth device is not bonded. Only low energy devices can work without bonding");
    }
}
