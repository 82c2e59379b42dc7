package app.modelpicker;

import app.bluetooth.ScanResult2;
import app.bluetooth.DeviceFilter;
import app.cardreader.MirivoModel;

/**
 * Per-model scan settings. createScanner picks the implementation from the MirivoModel it is
 * given.
 */
public interface ScannerSettings {
	MirivoModel getReaderType();
	DeviceFilter getConfig();
	boolean supports(ScanResult2 result);
	boolean canConnect(ScanResult2 result);
}
