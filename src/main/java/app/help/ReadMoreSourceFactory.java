/*
 * Creates a ContextReadMoreSource around the given Android context, reached through the
 * ReadMoreSource companion.
 */
package app.help;

import android.content.Context;

public final class ReadMoreSourceFactory {

    public static final ReadMoreSource create(ReadMoreSource.Companion companion, Context context) {
        return new ContextReadMoreSource(context);
    }
}
