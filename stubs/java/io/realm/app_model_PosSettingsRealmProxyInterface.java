package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.PosSettings (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_PosSettingsRealmProxyInterface {
    double realmGet$discount();
    boolean realmGet$allowCash();
    String realmGet$menuLabel();
    int realmGet$priceListId();
    boolean realmGet$requireLogin();
    void realmSet$showTotals(boolean showTotals);
    void realmSet$channelLabel(String channelLabel);
    void realmSet$allowCard(boolean allowCard);
    void realmSet$requireLogin(boolean requireLogin);
    void realmSet$timeoutSeconds(int timeoutSeconds);
    int realmGet$timeoutSeconds();
    int realmGet$ticketType();
    void realmSet$discount(double discount);
    void realmSet$showHelp(boolean showHelp);
    boolean realmGet$showPrices();
    String realmGet$addonLabel();
    boolean realmGet$splitBills();
    void realmSet$splitBills(boolean splitBills);
    boolean realmGet$showTotals();
    boolean realmGet$allowDiscount();
    void realmSet$itemLabel(String itemLabel);
    String realmGet$channelLabel();
    int realmGet$printCopies();
    void realmSet$maxItems(int maxItems);
    void realmSet$allowRefund(boolean allowRefund);
    void realmSet$printLogo(boolean printLogo);
    boolean realmGet$allowVoucher();
    void realmSet$showPrices(boolean showPrices);
    boolean realmGet$allowCard();
    void realmSet$allowCash(boolean allowCash);
    void realmSet$ticketType(int ticketType);
    String realmGet$groupLabel();
    double realmGet$tipPercent();
    long realmGet$settingsId();
    void realmSet$menuLabel(String menuLabel);
    void realmSet$groupLabel(String groupLabel);
    void realmSet$addonLabel(String addonLabel);
    boolean realmGet$allowRefund();
    void realmSet$autoPrint(boolean autoPrint);
    boolean realmGet$printLogo();
    boolean realmGet$lockScreen();
    void realmSet$roundTotals(boolean roundTotals);
    String realmGet$itemLabel();
    void realmSet$tipPercent(double tipPercent);
    void realmSet$allowVoucher(boolean allowVoucher);
    void realmSet$sessionTimeout(long sessionTimeout);
    void realmSet$offlineMode(boolean offlineMode);
    boolean realmGet$showHelp();
    void realmSet$allowDiscount(boolean allowDiscount);
    int realmGet$maxItems();
    boolean realmGet$offlineMode();
    void realmSet$lockScreen(boolean lockScreen);
    boolean realmGet$autoPrint();
    boolean realmGet$roundTotals();
    void realmSet$printCopies(int printCopies);
    void realmSet$priceListId(int priceListId);
    long realmGet$sessionTimeout();
}
