package app.cardreader;

/**
 * A requirement the app must meet before readers can be used: a signed-in user, location
 * permission and service, Bluetooth on and permitted. Lists of them are kept in this order.
 */
public enum CardOption {
    Authentication,
    FineLocationPermission,
    LocationEnabled,
    BluetoothEnabled,
    BluetoothPermission
}
