/*
 * Accessibility contract for the built-in pinpad: besides speech output, it switches accessibility
 * on or off, lists modes and their colour schemes, and opens a reader session with a timeout.
 */
package app.card.session;

import accessibility.SpeechOutput;
import app.cardreader.ColorScheme;
import app.cardreader.AccessibilityMode;
import java.util.List;
import java.util.concurrent.TimeUnit;

public interface AccessibilityController extends SpeechOutput {
    void resume();

    void pause();

    List<AccessibilityMode> availableAccessibilityModes();

    void setEnabled(boolean enabled);

    List<ColorScheme> availableConfigurationsForAccessibilityMode(AccessibilityMode mode);

    ReaderSession openSession(long timeout, TimeUnit unit);
}
