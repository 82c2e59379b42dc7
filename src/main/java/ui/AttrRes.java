package ui;

import com.telrirex.vendeya.R;

/**
 * Resource holder (select control state attribute): the names the UI components read, pointing at the generated R.
 */
public final class AttrRes {
    public static final int state_error = R.attr.state_error;
}
