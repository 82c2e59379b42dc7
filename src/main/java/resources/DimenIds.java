package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (sizes): the names the readers screens read, pointing at the generated R.
 */
public final class DimenIds {
    public static final int scanning_header_height = R.dimen.readers_scanning_header_height;
}
