package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (the power-on fragment's layout), under the name PowerOnFragment reads, pointing at the
 * generated R.
 */
public final class layout {
    public static final int fragment_power_on = R.layout.payui_power_on_fragment;
    public static final int fragment_pin_entry = R.layout.payui_pin_entry_fragment;
}
