package printing;

import java.util.Arrays;

/**
 * Builds the lines of receipts, fitting separators and two-column lines to the printer's width.
 * The screens name the same lines in two ways (text/textLine, separator/separatorLine,
 * columns/columnsLine).
 */
public final class ReceiptFormatter {

    private ReceiptFormatter() {
    }

    public static PrintLine text(String text, byte[] font, byte[] align) {
        return new PrintLine(text, null, font, align);
    }

    public static PrintLine textLine(String text, byte[] font, byte[] align) {
        return text(text, font, align);
    }

    /** Text in the normal font with a style (e.g. STYLE_BOLD) on top. */
    public static PrintLine format(String text, byte[] align, byte[] style) {
        return new PrintLine(text, null, PrintCodes.FONT_NORMAL, style, align);
    }

    /** New or changed lines of a kitchen order, printed white on black. */
    public static PrintLine highlightedLine(String text, byte[] font, byte[] align) {
        return new PrintLine(text, PrintCodes.REVERSE_OFF, font, align, PrintCodes.REVERSE_ON);
    }

    /** Cancelled lines of a kitchen order, printed underlined. */
    public static PrintLine cancelledLine(String text, byte[] font, byte[] align) {
        return new PrintLine(text, PrintCodes.UNDERLINE_OFF, font, align, PrintCodes.UNDERLINE_ON);
    }

    public static PrintLine feedLine() {
        return new PrintLine("", null, PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT);
    }

    /** A whole line of the given character. */
    public static PrintLine separator(char c) {
        char[] line = new char[PrintCodes.LINE_WIDTH];
        Arrays.fill(line, c);
        return text(new String(line), PrintCodes.FONT_NORMAL, PrintCodes.ALIGN_LEFT);
    }

    public static PrintLine separatorLine(char c) {
        return separator(c);
    }

    /** Left text and right text at both ends of one line. */
    public static PrintLine columns(String left, String right, byte[] font) {
        return text(fitColumns(left, right, PrintCodes.lineWidth(font)), font, PrintCodes.ALIGN_LEFT);
    }

    public static PrintLine columnsLine(String left, String right, byte[] font) {
        return columns(left, right, font);
    }

    /** Two columns marked as cancelled (underlined). */
    public static PrintLine markedColumns(String left, String right, byte[] font) {
        return new PrintLine(fitColumns(left, right, PrintCodes.lineWidth(font)), PrintCodes.UNDERLINE_OFF,
                font, PrintCodes.ALIGN_LEFT, PrintCodes.UNDERLINE_ON);
    }

    /** Pads between the columns to the width; a left text too long for the line is cut. */
    static String fitColumns(String left, String right, int width) {
        int room = width - right.length() - 1;
        if (left.length() > room) {
            left = left.substring(0, Math.max(0, room));
        }
        StringBuilder line = new StringBuilder(left);
        do {
            line.append(' ');
        } while (line.length() + right.length() < width);
        return line.append(right).toString();
    }
}
