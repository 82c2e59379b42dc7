/*
 * Scanner settings for Bluetooth Low Energy readers that advertise a given service UUID. Selection
 * is left to the filter built here, since supports() accepts every result. canConnect() decides
 * from the power state parsed out of the manufacturer data.
 */
package app.modelpicker;

import java.util.UUID;

import app.bluetooth.DeviceFilter;
import app.bluetooth.ScanResult2;
import app.bluetooth.Transport;
import app.cardreader.MirivoModel;
import app.state.PowerState;
import app.state.PowerStatusSource;

public final class ServiceUuidScannerSettings implements ScannerSettings {
    private final MirivoModel readerModel;
    private final DeviceFilter settings;

    public ServiceUuidScannerSettings(MirivoModel readerModel, UUID uuid) {
        this.readerModel = readerModel;
        this.settings = new DeviceFilter.DeviceFilterBuilder(Transport.LowEnergy).setServiceUuid(uuid).build();
    }

    @Override
    public DeviceFilter getConfig() {
        return this.settings;
    }

    @Override
    public boolean supports(ScanResult2 result) {
        return true;
    }

    @Override
    public boolean canConnect(ScanResult2 result) {
        PowerStatusSource source = PowerStatusSource.parser.parse(result.getManufacturerData());
        // Manufacturer data that does not parse yields null and counts as not connectable; only
        // PowerState.PowerOn returns true.
        return (source == null ? null : source.getPowerState()) == PowerState.PowerOn;
    }

    @Override
    public MirivoModel getReaderType() {
        return this.readerModel;
    }
}
