package app.settings2;

import android.widget.TextView;

/**
 * Sets a row's text and reads the same text out to accessibility services.
 */
public final class TextHelper {
    public static void setAccessibleText(TextView view, String text) {
        view.setText(text);
        view.setContentDescription(text);
    }

    private TextHelper() {
    }
}
