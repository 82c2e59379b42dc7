/*
 * Marks a LinkUrlProvider as the help read-more source; its Companion singleton is the receiver
 * that ReadMoreSourceFactory.create takes.
 */
package app.help;

import activation.LinkUrlProvider;

public interface ReadMoreSource extends LinkUrlProvider {

    public static final Companion Companion = ReadMoreSource.Companion.$$INSTANCE;

    public static final class Companion {

        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }

}
