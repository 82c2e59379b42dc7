/*
 * Marks a paid state and adds nothing to PaymentState.Paid.
 */
package app.payment;

public interface ProcessorResult extends PaymentState.Paid {
}
