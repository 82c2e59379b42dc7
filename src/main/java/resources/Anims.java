package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (animations): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class Anims {
    public static final int bottom_sheet_enter = R.anim.activ_bottom_sheet_enter;
}
