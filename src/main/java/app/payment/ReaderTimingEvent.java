/*
 * A CardMessage carrying a timeout in milliseconds and gratuity settings.
 */
package app.payment;

public interface ReaderTimingEvent extends CardMessage {
    long getTimeoutMillis();

    GratuityStatus getSettings();
}
