/*
 * Speech output that does nothing: speak and prepare ignore their arguments, and formatAmount
 * returns an empty string for every amount.
 */
package app.card.session;

import accessibility.SpeechOutput;
import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;

public final class NoopScannerListener implements SpeechOutput {
    @Override
    public void speak(long amount, CharSequence text) {

    }

    @Override
    public String formatAmount(long amount) {
        return "";
    }

    @Override
    public void prepare(AccessibilityMode mode, ColorScheme config) {

    }
}
