/*
 * Describes the terminal. The factory sets the pinpad flag from whether the package manager
 * reports the vendor pinpad system feature.
 */
package app.card.session;

import android.content.Context;

public interface TerminalInfo {
    public static final Companion FACTORY = Companion.INSTANCE;

    String getLabel();

    boolean hasPinpad();

    String getName();

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public final TerminalInfo create(final Context context) {
            return new TerminalInfoImpl(context.getPackageManager().hasSystemFeature("vendor.mirivo.pinpad"));
        }
    }
}
