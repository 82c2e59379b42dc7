package payment;

import app.cardreader.ReaderState;
import app.payment.PaymentTransaction;
import cardreader.Session;

/**
 * A V1 reader state that works on a card for a payment: the reader, its session and settings, the
 * payment and the card read so far.
 */
public interface CardState extends ReaderState {
    Object getReader();

    Session getSession();

    Object getSettings();

    PaymentTransaction getPayment();

    Object getCard();
}
