/*
 * Four high-contrast colour schemes offered as ColorScheme values.
 */
package app.cardreader;

public enum ContrastScheme implements ColorScheme {
    HighContrastWhiteOnBlack,
    HighContrastBlackOnYellow,
    HighContrastBlackOnWhite,
    HighContrastWhiteOnBlue
}
