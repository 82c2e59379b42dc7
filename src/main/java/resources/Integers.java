package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (delays): the names the readers screens read, pointing at the generated R.
 */
public final class Integers {
    public static final int dismissDelay = R.integer.readers_dismissDelay;
}
