package app.card.session;

import accessibility.SpeechOutput;
import app.cardreader.AccessibilityConfig;
import app.cardreader.AccessibilityModeType;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Speech output plus native accessibility control. Resume and pause follow the flow opening and
 * closing, and openSession takes a timeout.
 */
public interface AccessibilityController extends SpeechOutput {
    void resume();

    void pause();

    List<AccessibilityModeType> availableAccessibilityModes();

    void setEnabled(boolean enabled);

    List<AccessibilityConfig> availableConfigurationsForAccessibilityMode(AccessibilityModeType mode);

    ReaderSession openSession(long timeout, TimeUnit unit);
}
