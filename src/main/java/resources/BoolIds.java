package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (flags): the names the card payment screen reads, pointing at the generated R.
 */
public final class BoolIds {
    public static final int lockPortrait = R.bool.lockPortrait;
}
