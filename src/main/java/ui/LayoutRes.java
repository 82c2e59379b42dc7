package ui;

import com.telrirex.vendeya.R;

/**
 * Resource holder (select control layout): the names the UI components read, pointing at the generated R.
 */
public final class LayoutRes {
    public static final int select_control_component = R.layout.select_control_component;
}
