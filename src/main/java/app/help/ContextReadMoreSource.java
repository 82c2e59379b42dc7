/*
 * Supplies help-screen link URLs from Android string resources. getLinkUrls builds a one-entry map
 * from LinkType.READ_MORE to the read-more string, which is looked up from the held context on
 * each call.
 */
package app.help;

import android.content.Context;

import activation.LinkType;

import app.resources.StringResources;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class ContextReadMoreSource implements ReadMoreSource {

    private final Context context;

    public ContextReadMoreSource(Context context) {
        super();
        this.context = context;
    }

    private final String readMoreText() {
        return this.context.getString(StringResources.read_more);
    }

    @Override
    public Map<LinkType, String> getLinkUrls() {
        return MapsKt.mapOf(TuplesKt.to(LinkType.READ_MORE, this.readMoreText()));
    }
}
