/*
 * Outcomes returned by BluetoothService.bond: Failed, AlreadyBonded or Bonded.
 */
package app.bluetooth;

public enum BondResult {
    Failed,
    AlreadyBonded,
    Bonded
}
