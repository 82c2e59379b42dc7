/*
 * Receives the mode and color scheme to prepare, text to speak for a duration, and amount
 * formatting.
 */
package accessibility;

import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;

public interface SpeechOutput {

    void prepare(AccessibilityMode contrastScheme, ColorScheme accessibilityItem);

    void speak(long durationMillis, CharSequence text);

    String formatAmount(long amount);
}
