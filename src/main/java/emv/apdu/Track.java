package emv.apdu;

import app.payment.Identified;

/**
 * One payment application on the card, as the reader lists it: its index in the card's order, its
 * name, and its priority (lower first; Integer.MAX_VALUE when the card gives none).
 */
public final class Track implements Identified {

    private final int id;
    private final String name;
    private final int priority;

    public Track(int id, String name, int priority) {
        this.id = id;
        this.name = name;
        this.priority = priority;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public String toString() {
        return "Track(" + this.id + ", " + this.name + ", " + this.priority + ")";
    }
}
