package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (fractions) of the installment screen, pointing at the generated R.
 */
public final class FractionIds {
    public static final int collapseFraction = R.dimen.payui_collapseFraction;
}
