package app.payment;

/**
 * Marker subtype of CardSignal with no members of its own.
 */
public interface ReaderSignalEvent extends CardSignal {
    /** ReaderRegistry2's name for the transaction. */
    default PaymentTransaction getReference() {
        return getTransaction();
    }

    /** How the card was presented. */
    default CardData getCard() {
        return CardData.of(getCardReader());
    }
}
