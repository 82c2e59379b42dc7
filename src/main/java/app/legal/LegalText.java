/*
 * Extends LinkUrlProvider with a title string and with title and subtitle resource IDs. The nested
 * memberless Singleton is the marker passed to LegalTextFactory.createLegalText.
 */
package app.legal;

import activation.LinkUrlProvider;

/**
 * Represents a legal title
 */
public interface LegalText extends LinkUrlProvider {

    LegalText.Singleton instance = Singleton.INSTANCE;

    String getTitleText();

    int getTitleResId();

    int getSubtitleResId();

    final class Singleton {

        public static final LegalText.Singleton INSTANCE = new LegalText.Singleton();

        private Singleton() {
        }
    }
}
