/*
 * Immutable reader command holding a tag, a list of byte arrays, a payment method and a payment
 * service. withTag yields a new instance with the new tag that shares the same items list and
 * other references with the original.
 */
package app.payment;

import java.util.List;
import net.ixrino.PaymentService;

public final class ReaderResponse extends ReaderCommand {
    private final String tag;
    private final List<byte[]> items;
    private final PaymentMethod params;
    private final PaymentService transport;

    @Override
    public String getTag() {
        return this.tag;
    }

    @Override
    public List<byte[]> getItems() {
        return this.items;
    }

    @Override
    public PaymentMethod getParams() {
        return this.params;
    }

    @Override
    public PaymentService getTransport() {
        return this.transport;
    }

    /**
     * The original stays unchanged; only the tag differs in the result.
     */
    @Override
    public ReaderCommand withTag(String tag) {
        return new ReaderResponse(tag, this.getItems(), this.getParams(), this.getTransport());
    }

    public ReaderResponse(String tag, List<byte[]> items, PaymentMethod params, PaymentService transport) {
        super();
        this.tag = tag;
        this.items = items;
        this.params = params;
        this.transport = transport;
    }


}
