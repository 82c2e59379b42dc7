/*
 * Pairs a reader model with the devices found for it; the constructor keeps the list reference as
 * passed, without copying it.
 */
package app.modelpicker;

import app.cardreader.MirivoModel;

import java.util.List;

public final class ScanState {
    private final MirivoModel model;
    private final List<Device> devices;

    public ScanState(MirivoModel mirivoModel, List<Device> list) {
        this.model = mirivoModel;
        this.devices = list;
    }

    public final List<Device> getDevices() {
        return this.devices;
    }

    public final MirivoModel getModel() {
        return this.model;
    }
}
