/*
 * Adds no members to PaymentState.AuthorizeCommand; it only marks a subtype.
 */
package app.payment;

public interface PaymentEvent2 extends PaymentState.AuthorizeCommand {
}
