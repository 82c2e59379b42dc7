package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (activity layouts): the names the SDK screens read, pointing at the generated R.
 */
public final class ActivityLayouts {
    public static final int refundsLayout = R.layout.refunds_activity;
}
