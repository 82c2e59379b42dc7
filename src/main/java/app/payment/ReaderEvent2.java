package app.payment;

/**
 * States of this type make ReaderSession schedule a delayed ping.
 */
public interface ReaderEvent2 extends PaymentStates.Event {
    // Marker interface for reader events
}
