package app.checkout2;

/**
 * Texts of a QR payment's info screen (BaseInfoScreenFragment): toolbar title, title, three
 * numbered items, an optional description and the footer's HTML with its links.
 */
public final class ScreenContent {
    private final String toolbarTitle;
    private final String infoTitle;
    private final String itemOne;
    private final String itemTwo;
    private final String itemThree;
    private final String description;
    private final String footerHtml;

    public ScreenContent(String toolbarTitle, String infoTitle, String itemOne, String itemTwo, String itemThree,
                         String description, String footerHtml) {
        this.toolbarTitle = toolbarTitle;
        this.infoTitle = infoTitle;
        this.itemOne = itemOne;
        this.itemTwo = itemTwo;
        this.itemThree = itemThree;
        this.description = description;
        this.footerHtml = footerHtml;
    }

    public String getToolbarTitle() { return toolbarTitle; }
    public String getInfoTitle() { return infoTitle; }
    public String getItemOne() { return itemOne; }
    public String getItemTwo() { return itemTwo; }
    public String getItemThree() { return itemThree; }
    /** Null hides the description. */
    public String getDescription() { return description; }
    public String getFooterHtml() { return footerHtml; }
}
