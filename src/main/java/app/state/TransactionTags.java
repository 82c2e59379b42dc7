package app.state;

import app.payment.Identified;
import java.util.List;
import java.util.UUID;

/** A card-entry step's transaction id and the tagged records read from the card so far. */
public final class TransactionTags {
    private final UUID transactionId;
    private final List<Identified> tags;

    public TransactionTags(UUID transactionId, List<Identified> tags) {
        this.transactionId = transactionId;
        this.tags = tags;
    }

    public UUID getTransactionId() {
        return transactionId;
    }

    public List<Identified> getTags() {
        return tags;
    }

    /** The same transaction with the records read from a response added. */
    public TransactionTags withTags(List<Identified> read) {
        return new TransactionTags(transactionId, kotlin.collections.CollectionsKt.plus(tags, read));
    }
}
