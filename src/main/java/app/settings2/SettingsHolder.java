/*
 * Mutable holder of a label, a boolean flag and a callback. The flag stays null until setFlag is
 * called, and callback is never assigned in this class, so getCallback returns null.
 */
package app.settings2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class SettingsHolder {

    private Function0<Unit> callback;
    private String label;
    private Boolean flag;

    public final void setLabel(String value) {
        label = value;
    }

    public final String getLabel() {
        return label;
    }

    public final Function0<Unit> getCallback() {
        return callback;
    }

    public final void setFlag(boolean value) {
        flag = Boolean.valueOf(value);
    }

    public final Boolean getFlag() {
        return flag;
    }
}
