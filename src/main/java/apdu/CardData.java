package apdu;

import payment.EntryMode;

/** The bytes of a card read and, where known, how the card was read. */
public final class CardData {
    private final byte[] data;
    private final EntryMode entryMode;

    public CardData(byte[] data, EntryMode entryMode) {
        this.data = data;
        this.entryMode = entryMode;
    }

    public byte[] getData() {
        return data;
    }

    public EntryMode getEntryMode() {
        return entryMode;
    }
}
