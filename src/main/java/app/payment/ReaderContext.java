/*
 * Immutable value holding one reader's tag, info, validation result, enabled flag and stateful
 * reader. All of them are fixed by the constructor, and nothing is checked or copied.
 */
package app.payment;

import app.cardreader.CardReaderInfo;
import app.cardreader.StatefulReader;
import app.cardreader.ValidationResult;

public final class ReaderContext {
    private final CardReaderInfo context;
    /**
     * No alias getter exists for this flag, so isEnabled is the only way to read it.
     */
    private final boolean enabled;
    private final StatefulReader sink;
    private final ValidationResult status;
    private final String tag;

    public ReaderContext(String tag, CardReaderInfo context, ValidationResult status, boolean enabled, StatefulReader sink) {
        this.tag = tag;
        this.context = context;
        this.status = status;
        this.enabled = enabled;
        this.sink = sink;
    }

    public final ValidationResult getStatus() {
        return this.status;
    }

    public final CardReaderInfo getContext() {
        return this.context;
    }

    public final StatefulReader getSink() {
        return this.sink;
    }

    public final String getTag() {
        return this.tag;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /** The payment session's names: the reader's id (tag), its info (context), battery (status) and the reader. */
    public final String getReaderId() {
        // Each alias calls the plain getter instead of reading the field, so the two names always
        // return the same object.
        return this.getTag();
    }

    public final CardReaderInfo getDevice() {
        return this.getContext();
    }

    public final ValidationResult getDetails() {
        return this.getStatus();
    }

    public final StatefulReader getCardReader() {
        return this.getSink();
    }
}
