package app.card.session;

import android.content.Context;
import android.content.res.XmlResourceParser;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Loads an XML resource parser by resource id from the context's resources. The Function1 form
 * lets the touch-area reader open XML resources given any Number id.
 */
public final class XmlResourceLoaderRef extends Lambda implements Function1 {

    public final Context context;

    public XmlResourceLoaderRef(Context context) {
        super(1);
        this.context = context;
    }

    public final XmlResourceParser loadXml(int i) {
        return context.getResources().getXml(i);
    }

    @Override
    public Object invoke(Object obj) {
        return this.loadXml(((Number) obj).intValue());
    }
}
