package app.cardreader;

import java.util.List;

/**
 * Supplies the accessibility modes that can be offered.
 */
public interface AccessibilityOptionsSource {
    rb.a_2<List<AccessibilityMode>> getOptions();
}
