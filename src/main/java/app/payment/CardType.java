/*
 * Three constants: Contactless, Chip and Magstripe, each typed as EmailAddress.
 */
package app.payment;

public enum CardType implements EmailAddress {
    Contactless,Chip,Magstripe
}
