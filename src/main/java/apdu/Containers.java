package apdu;

import emv.apdu.Container;
import payment.EntryMode;

/** Reads the card data a reader's read response carries. */
public final class Containers {
    private Containers() {
    }

    public static CardData toCardData(Container command, EntryMode entryMode) {
        return new CardData(command.getBytes(), entryMode);
    }

    /** The entry mode is left open when the state does not tell it. */
    public static CardData toCardData(Container command) {
        return toCardData(command, null);
    }
}
