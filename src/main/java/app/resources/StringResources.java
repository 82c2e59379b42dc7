package app.resources;

import com.telrirex.vendeya.R;

/**
 * Resource holder (help texts): the names app.help reads, pointing at the generated R.
 */
public final class StringResources {
    public static final int read_more = R.string.read_more;
}
