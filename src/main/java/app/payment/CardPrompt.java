/*
 * Lists the card prompts a transaction can hold; PaymentRequest defaults its prompt to None.
 */
package app.payment;

public enum CardPrompt {
    None,
    TryAnotherCard,
    PresentChip,
    ScaChallenge,
    OnDeviceCVMRequired
}
