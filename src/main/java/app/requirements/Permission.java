package app.requirements;

/** What a payment flow may need before it can run, in the order they are asked for. */
public enum Permission {
    Authentication,
    FineLocationPermission,
    LocationEnabled,
    BluetoothEnabled
}
