/*
 * Snapshots a card reader's identity and status: label, model, serial number, colour, software
 * version and info, capabilities and a charging status. The full constructor stores each value as
 * given. The ValidationResult constructor derives them from a CardReaderInfo, taking the version
 * from its software info and the charging status from the result. The CardReader constructor only
 * fetches the reader's connection result and forwards to it.
 */
package app.payment;

import app.cardreader.CardReader;
import app.cardreader.CardReaderInfo;
import app.cardreader.MirivoModel;
import app.cardreader.DeviceColor;
import app.cardreader.ReaderCapabilities;
import app.cardreader.ReaderSoftwareInfo;
import app.cardreader.ValidationResult;

public final class ReaderInfo implements CardDataRequest {
    private final ChargingStatus batteryState;
    private final ReaderCapabilities capabilities;
    /**
     * Holds the reader's DeviceColor, even though the field and its getter are named connection.
     */
    private final DeviceColor connection;
    private final String label;
    private final MirivoModel model;
    private final String serialNumber;
    private final ReaderSoftwareInfo status;
    private final String version;

    public ReaderInfo(String label, MirivoModel mirivoModel, String serialNumber, DeviceColor deviceColor, String version, ReaderCapabilities readerCapabilities, ReaderSoftwareInfo readerSoftwareInfo, ChargingStatus chargingStatus) {
        this.label = label;
        this.model = mirivoModel;
        this.serialNumber = serialNumber;
        this.connection = deviceColor;
        this.version = version;
        this.capabilities = readerCapabilities;
        this.status = readerSoftwareInfo;
        this.batteryState = chargingStatus;
    }

    public final ChargingStatus getBatteryState() {
        return this.batteryState;
    }

    public final ReaderCapabilities getCapabilities() {
        return this.capabilities;
    }

    public final DeviceColor getConnection() {
        return this.connection;
    }

    public final MirivoModel getModel() {
        return this.model;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getVersion() {
        return this.version;
    }

    public final ReaderSoftwareInfo getStatus() {
        return this.status;
    }

    public final String getLabel() {
        return this.label;
    }

    /** The payment session's name for the label: the id the reader is known by. */
    public final String getReaderId() {
        return this.label;
    }

    public ReaderInfo(String label, CardReaderInfo cardReaderInfo, CardReader cardReader) {
        // Forwards cardReader.getConnection(), which is typed as a ValidationResult, to the
        // constructor below.
        this(label, cardReaderInfo, cardReader.getConnection());
    }

    // A battery level of 30 or below is reported as low.
    public ReaderInfo(String label, CardReaderInfo cardReaderInfo, ValidationResult validationResult) {
        // Accepted maps to Charging whatever its value. Rejected with a value of 25 gives
        // LowLevel, and with 31 gives NotCharging. Any other result, including null, gives
        // NotCharging. Version and status both come from the same software info.
        this(label, cardReaderInfo.getModel(), cardReaderInfo.getSerial(), cardReaderInfo.getColor(), cardReaderInfo.getSoftware().getSoftwareVersionName(), cardReaderInfo.getCapabilities(), cardReaderInfo.getSoftware(), validationResult instanceof ValidationResult.Accepted ? ChargingStatus.Charging : (validationResult instanceof ValidationResult.Rejected && ((ValidationResult.Rejected) validationResult).getValue() <= 30) ? ChargingStatus.LowLevel : ChargingStatus.NotCharging);
    }
}
