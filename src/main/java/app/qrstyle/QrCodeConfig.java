package app.qrstyle;

/** What a QR code image shows: the text, its size in pixels, its two colours and an optional logo in the middle. */
public final class QrCodeConfig {
    private final String text;
    private final int size;
    private final int foregroundColor;
    private final int backgroundColor;
    private final QrLogo logo;

    public QrCodeConfig(String text, int size, int foregroundColor, int backgroundColor, QrLogo logo) {
        this.text = text;
        this.size = size;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.logo = logo;
    }

    public String getText() { return text; }
    public int getSize() { return size; }
    public int getForegroundColor() { return foregroundColor; }
    public int getBackgroundColor() { return backgroundColor; }
    public QrLogo getLogo() { return logo; }
}
