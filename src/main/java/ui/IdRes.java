package ui;

import com.telrirex.vendeya.R;

/**
 * Resource holder (select control view ids): the names the UI components read, pointing at the generated R.
 */
public final class IdRes {
    public static final int select_control_background = R.id.select_control_background;
    public static final int select_control_indicator = R.id.select_control_indicator;
    public static final int select_control_label = R.id.select_control_label;
}
