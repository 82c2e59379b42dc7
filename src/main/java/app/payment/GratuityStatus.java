/*
 * Four outcome values for a gratuity step, declared in a fixed order.
 */
package app.payment;

public enum GratuityStatus {
    Ok,
    Timeout,
    Canceled,
    GeneralError,
}
