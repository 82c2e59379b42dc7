/*
 * Three charging conditions: charging, not charging, and a low level.
 */
package app.payment;

public enum ChargingStatus {
    Charging, NotCharging, LowLevel
}
