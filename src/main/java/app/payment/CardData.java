package app.payment;

import app.cardreader.CardPresence;
import app.cardreader.CardReader;

/**
 * How the card was presented, read from the reader's card presence: inserted is Chip, swiped is
 * Swipe, a contactless read is Contactless (null while no card was presented).
 */
public final class CardData {
    private final PaymentMethod method;

    private CardData(PaymentMethod method) {
        this.method = method;
    }

    static CardData of(CardReader reader) {
        CardPresence presence = reader == null ? null : reader.getPresence();
        if (presence == CardPresence.CardInserted) {
            return new CardData(PaymentMethod.Chip);
        }
        if (presence == CardPresence.CardSwiped) {
            return new CardData(PaymentMethod.Swipe);
        }
        return new CardData(presence == CardPresence.CtlsCardRead ? PaymentMethod.Contactless : null);
    }

    public final PaymentMethod getMethod() {
        return this.method;
    }

    /** ReaderRegistry2's name for the method. */
    public final PaymentMethod getPaymentMethod() {
        return this.method;
    }
}
