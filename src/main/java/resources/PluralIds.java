package resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (counted texts): the names the readers screens read, pointing at the generated R.
 */
public final class PluralIds {
    public static final int readersCount = R.plurals.readers_readersCount;
}
