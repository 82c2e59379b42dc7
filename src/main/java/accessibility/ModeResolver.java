/*
 * Declares the contract that turns the supported accessibility modes into an accessibility state,
 * with a factory singleton that wires a SupportedModes source and a mode-to-color-schemes function
 * into ModeResolverImpl.
 */
package accessibility;

import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;

import app.payment.AccessibilityState;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface ModeResolver {
    ModeResolverFactory FACTORY = ModeResolverFactory.INSTANCE;

    AccessibilityState resolve();

    final class ModeResolverFactory {
        public static final ModeResolverFactory INSTANCE = new ModeResolverFactory();

        private ModeResolverFactory() {
            super();
        }

        /**
         * itemsFor is called by the resolver with the one mode it selects.
         */
        public final ModeResolver create(SupportedModes supported,
                                         Function1<? super AccessibilityMode,
                                                 ? extends List<? extends ColorScheme>> itemsFor) {
            return new ModeResolverImpl(supported, itemsFor);
        }
    }

}
