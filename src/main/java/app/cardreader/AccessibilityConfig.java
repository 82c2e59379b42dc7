package app.cardreader;

/**
 * A configuration the reader's accessibility modes are set up with (e.g. a ContrastScheme).
 */
public interface AccessibilityConfig {
}
