/*
 * The two Bluetooth transports a DeviceFilter can name: classic or low energy.
 */
package app.bluetooth;

public enum Transport {
    Classic,
    LowEnergy
}
