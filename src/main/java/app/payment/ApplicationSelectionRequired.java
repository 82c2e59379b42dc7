package app.payment;

import java.util.List;

/**
 * The card holds several payment applications and the reader asks which one to use.
 */
public interface ApplicationSelectionRequired extends PaymentReaderState {
    List<app.payment.Identified> getApplications();
}
