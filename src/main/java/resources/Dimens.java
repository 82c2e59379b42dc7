package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (sizes): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class Dimens {
    public static final int pager_bottom_spacing = R.dimen.activ_pager_bottom_spacing;
}
