/*
 * Names the two accessibility modes, high contrast and speech.
 */
package app.cardreader;

public enum AccessibilityMode {
    HighContrast,
    Speech
}
