package payment;

/** How the card data was read. */
public enum EntryMode {
    Chip
}
