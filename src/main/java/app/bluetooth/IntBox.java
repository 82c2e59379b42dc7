/*
 * Mutable int holder used as a ChannelToken; its value can be read and replaced after
 * construction.
 */
package app.bluetooth;

public final class IntBox implements ChannelToken {

    private int value;

    public IntBox(int value) {
        super();

        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
