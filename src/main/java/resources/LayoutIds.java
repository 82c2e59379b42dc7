package resources;

import com.telrirex.vendeya.R;

/**
 * Assigned in a static block, so callers read these at run time rather than copying the numbers
 * in.
 */
public final class LayoutIds {
    /** RefundsActivity's portrait lock (a bool resource). */
    public static final int lockPortrait = R.bool.refunds_lock_portrait;
    public static final int layoutA;
    public static final int layoutB;

    static {
        layoutA = 2130968584;
        layoutB = 2130968585;
    }
}
