package app.cardreader;

/**
 * What a card payment or a reader scan needs before it can start: a signed-in user, the location
 * permission and service, and the Bluetooth permission and adapter.
 */
public enum CardOption {
    Authentication,
    FineLocationPermission,
    LocationEnabled,
    BluetoothPermission,
    BluetoothEnabled
}
