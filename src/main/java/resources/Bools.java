package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (flags): the names the activation, requirements and QR refund screens read, pointing
 * at the generated R.
 */
public final class Bools {
    public static final int secondary_attr = R.bool.activ_secondary_attr;
}
