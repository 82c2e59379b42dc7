package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (the PIN entry screen's durations), under the name PinEntryFragment reads, pointing at the
 * generated R.
 */
public final class integer {
    public static final int pin_transition_time = R.integer.payui_pin_transition_time;
}
