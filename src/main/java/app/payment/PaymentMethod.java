/*
 * Lists the ways a card is read; ReaderSupport maps them by ordinal, so their order matters.
 */
package app.payment;

public enum PaymentMethod {
    Chip,
    Swipe,
    Contactless
}
