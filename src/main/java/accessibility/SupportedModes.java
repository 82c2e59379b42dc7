/*
 * Declares the source of the supported accessibility modes, read by ModeResolverImpl on every
 * resolve; the factory builds SupportedModesImpl from an Android context and a supplier function
 * that yields the mode list.
 */
package accessibility;

import android.content.Context;

import app.cardreader.AccessibilityMode;

import java.util.List;

import kotlin.jvm.functions.Function0;

public interface SupportedModes {
    SupportedModesFactory FACTORY = SupportedModesFactory.INSTANCE;

    List<AccessibilityMode> getModes();

    final class SupportedModesFactory {
        public static final SupportedModesFactory INSTANCE = new SupportedModesFactory();

        private SupportedModesFactory() {
            super();
        }

        public final SupportedModes create(Context context, Function0<? extends List<? extends AccessibilityMode>> get) {
            return new SupportedModesImpl(context, get);
        }
    }

}
