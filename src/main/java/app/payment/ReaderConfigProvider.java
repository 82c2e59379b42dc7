/*
 * A ReadRecordCommand that also exposes payment session details.
 */
package app.payment;

public interface ReaderConfigProvider extends ReadRecordCommand {
    PaymentSessionDetails getSessionDetails();
}
