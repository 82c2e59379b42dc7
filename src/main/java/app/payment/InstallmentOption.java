/*
 * Immutable pairing of an application key with an installment count, tagged with an id that is
 * random unless one is supplied. Both count accessors return the same field, and toString shows
 * the type and count but not the id.
 */
package app.payment;

import java.util.UUID;

public final class InstallmentOption {

    private final UUID id;
    private final int count;

    public final ApplicationKey getType() {
        return this.type;
    }

    /** The card event reporter's name for the count. */
    public final int getInstallments() {
        return getCount();
    }

    public final int getCount() {
        return this.count;
    }

    @Override
    public String toString() {
        return "InstallmentOption(" + this.type + ", " + this.count + ')';
    }

    public InstallmentOption(ApplicationKey type, int count) {
        this(UUID.randomUUID(), type, count);
    }

    public InstallmentOption(UUID id, ApplicationKey type, int count) {
        super();

        this.id = id;
        this.type = type;
        this.count = count;
    }

     /**
      * Declared last but assigned in the full constructor like the other fields.
      */
     private final ApplicationKey type;
}
