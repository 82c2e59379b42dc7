/*
 * Wraps a single int index in an object whose value is fixed at construction.
 */
package activation;

public final class ItemIndex {

    private final int index;

    public ItemIndex(int index) {
        this.index = index;
    }
}
