package app.cardreader;

/**
 * A colour scheme the reader's accessibility mode can show (ContrastScheme's constants).
 */
public interface ColorScheme extends AccessibilityConfig {
}
