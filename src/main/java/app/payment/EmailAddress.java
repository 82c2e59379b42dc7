package app.payment;

/**
 * How the card was read, as the card event reporter takes it (CardType implements it).
 */
public interface EmailAddress {
}
