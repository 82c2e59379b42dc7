/*
 * Terminal description whose pinpad flag comes from the caller; label and name are fixed to the
 * same demo text on every device.
 */
package app.card.session;

public final class TerminalInfoImpl implements TerminalInfo {
    private final boolean pinpad;
    private final String label;
    private final String name;

    public TerminalInfoImpl(boolean z) {
        this.pinpad = z;
        this.label = "Demo Pinpad";
        this.name = "Demo Pinpad";
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean hasPinpad() {
        return this.pinpad;
    }

    @Override
    public String getName() {
        return this.name;
    }
}
