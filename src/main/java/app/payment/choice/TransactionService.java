package app.payment.choice;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import payment.Transaction;

/**
 * The QR-payment refund service of one provider: loads the paid transaction by its payment
 * reference, and refunds it in full or in part.
 */
public interface TransactionService {

    /** Receiver of PaymentChoiceFactory.create. */
    Companion Companion = new Companion();

    void load(String reference, Function1<? super Transaction, Unit> onSuccess, Function1<? super PaymentChoice, Unit> onError);

    void start(String reference, String description, GratuityChoice amountSource, Function1<? super Transaction, Unit> onSuccess, Function1<? super RefundOutcome, Unit> onError);

    final class Companion {
        private Companion() {
        }
    }
}
