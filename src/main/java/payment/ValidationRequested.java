package payment;

import app.cardreader.ReaderEvent;
import app.payment.ReaderCommand;
import java.util.List;
import java.util.UUID;

/** A transaction's validation asked of its authorizer, with the payloads to validate. */
public final class ValidationRequested implements ReaderEvent {
    private final UUID requestId;
    private final ReaderCommand authorizer;
    private final List<byte[]> payloads;

    public ValidationRequested(UUID requestId, ReaderCommand authorizer, List<byte[]> payloads) {
        this.requestId = requestId;
        this.authorizer = authorizer;
        this.payloads = payloads;
    }

    public final UUID getRequestId() {
        return requestId;
    }

    public final ReaderCommand getAuthorizer() {
        return authorizer;
    }

    public final List<byte[]> getPayloads() {
        return payloads;
    }
}
