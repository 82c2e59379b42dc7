package printing;

/**
 * ESC/POS command bytes of the print modes that the receipts use.
 */
public final class PrintCodes {

    /** Characters in a line of the printers' normal font (58 mm paper). */
    public static final int LINE_WIDTH = 32;

    /** ESC @: resets the printer at the start of a job. */
    public static final byte[] INIT = {0x1B, 0x40};
    /** ESC t 16: code page WPC1252, which the text is encoded in (Latin-1). */
    public static final byte[] CODE_PAGE = {0x1B, 0x74, 16};

    /** ESC a n: justification. */
    public static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0};
    public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 1};
    public static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 2};

    /** ESC ! n: print mode (bit 3 emphasized, bit 4 double height, bit 5 double width, bit 7 underline). */
    public static final byte[] FONT_NORMAL = {0x1B, 0x21, 0x00};
    public static final byte[] FONT_BOLD = {0x1B, 0x21, 0x08};
    public static final byte[] FONT_LARGE = {0x1B, 0x21, 0x10};
    public static final byte[] FONT_EXTRA_LARGE = {0x1B, 0x21, 0x30};
    public static final byte[] TEXT_NORMAL = FONT_NORMAL;
    public static final byte[] TEXT_EMPHASIS = FONT_BOLD;

    /** ESC E 1: emphasized, on top of the font. */
    public static final byte[] STYLE_BOLD = {0x1B, 0x45, 1};

    /** GS B n: white on black, for new and changed lines. */
    public static final byte[] REVERSE_ON = {0x1D, 0x42, 1};
    public static final byte[] REVERSE_OFF = {0x1D, 0x42, 0};
    /** ESC - n: underline, for cancelled lines. */
    public static final byte[] UNDERLINE_ON = {0x1B, 0x2D, 2};
    public static final byte[] UNDERLINE_OFF = {0x1B, 0x2D, 0};

    /** LF: prints the buffer and feeds one line. */
    public static final byte LINE_FEED = 0x0A;

    private PrintCodes() {
    }

    /** Characters that fit in a line printed with the given ESC ! font. */
    public static int lineWidth(byte[] font) {
        boolean doubleWidth = font != null && font.length == 3 && font[0] == 0x1B && font[1] == 0x21 && (font[2] & 0x20) != 0;
        return doubleWidth ? LINE_WIDTH / 2 : LINE_WIDTH;
    }
}
