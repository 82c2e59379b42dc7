/*
 * Two scan events: a device was found or a device was lost.
 */
package app.bluetooth;

public enum ScanEventType {
    DeviceFound,
    DeviceLost
}
