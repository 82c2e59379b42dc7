/*
 * Supplies screen rectangles for the pinpad's exclusion config. The factory reads the
 * application's manifest metadata and builds a touch-area reader from the display metrics, that
 * metadata and an XML resource loader.
 */
package app.card.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.List;

public interface ExclusionRectSource {
    public static final Factory FACTORY = Factory.INSTANCE;

    List<Rect> read();

    final class Factory {
        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final ExclusionRectSource create(final Context context) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                XmlResourceLoaderRef xmlLoader = new XmlResourceLoaderRef(context);
                return new TouchAreasReader(context.getResources().getDisplayMetrics(), metaData, xmlLoader);
            } catch (Throwable thrown) {
                // Any failure, including the checked NameNotFoundException from
                // getApplicationInfo, is rethrown unchanged rather than wrapped.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is not checked at run time, so the original throwable escapes. The
            // RuntimeException return type only lets the caller write throw.
            throw (T) thrown;
        }
    }
}
