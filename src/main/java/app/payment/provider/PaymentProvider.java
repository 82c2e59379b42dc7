/*
 * Names the two payment providers, PayPal and Venmo.
 */
package app.payment.provider;

public enum PaymentProvider {
   PayPal,
   Venmo
}
