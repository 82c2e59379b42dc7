package app.decoder;

/**
 * What one mode block of StreamDecoder gives back: whether the chunk is finished and, if so, its
 * decoded information (null otherwise).
 */
final class DecodeState {

    private final PaymentRequest decodedInformation;
    private final boolean finished;

    DecodeState(boolean finished) {
        this(null, finished);
    }

    DecodeState(PaymentRequest decodedInformation, boolean finished) {
        this.decodedInformation = decodedInformation;
        this.finished = finished;
    }

    PaymentRequest getDecodedInformation() {
        return decodedInformation;
    }

    boolean isFinished() {
        return finished;
    }
}
