/*
 * Supplies a function that, when called, yields a list of accessibility modes.
 */
package app.cardreader;

import java.util.List;

public interface AccessibilityOptionsSource {
    kotlin.jvm.functions.Function0<List<AccessibilityMode>> getOptions();
}
