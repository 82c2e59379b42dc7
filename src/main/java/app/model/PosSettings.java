/*
 * Holds one Realm record of class Configuracion with point-of-sale settings: numbers, on/off flags
 * and five display labels, each persisted under the name in its annotation. The constructor
 * injects the proxy context and then writes a default to every persisted field. The primary key
 * goes through setSettingsId and the rest through their realmSet$ accessors. The getters at the
 * end each return one field directly. Many are named after the stored field rather than the Java
 * field, so the field a getter returns is what ties the two names together.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_PosSettingsRealmProxyInterface;

// The realmGet$/realmSet$ accessors implement the generated Realm proxy interface.
@RealmClass(name = "Configuracion")
public class PosSettings extends RealmObject implements app_model_PosSettingsRealmProxyInterface {
    @RealmField(name = "descuentoMonto")
    public double discount;
    @RealmField(name = "impuestoIncluido")
    public boolean allowDiscount;
    @RealmField(name = "imprimirFicha")
    public boolean showPrices;
    /**
     * Primary key persisted as id; there is a realmGet$settingsId but no realmSet$settingsId here,
     * so the constructor sets it through setSettingsId.
     */
    @PrimaryKey
    @RealmField(name = "id")
    public long settingsId;
    @RealmField(name = "ficha")
    public int ticketType;
    @RealmField(name = "modoRestrictivo")
    public boolean autoPrint;
    @RealmField(name = "impuestoPorcentaje")
    public int printCopies;
    @RealmField(name = "imprimirComandaAgrupada")
    public boolean showTotals;
    @RealmField(name = "costoEnvio")
    public double tipPercent;
    @RealmField(name = "letraCocina")
    public int timeoutSeconds;
    @RealmField(name = "restringirAccesoAVentas")
    public boolean requireLogin;
    @RealmField(name = "imprimirTicket")
    public boolean offlineMode;
    @RealmField(name = "gridLayout")
    public boolean roundTotals;
    @RealmField(name = "imprimirComandaResumida")
    public boolean printLogo;
    @RealmField(name = "descuentoPorcentaje")
    public int maxItems;
    @RealmField(name = "agruparPlato")
    public boolean splitBills;
    @RealmField(name = "etiquetaMenu")
    public String menuLabel;
    @RealmField(name = "etiquetaBusqueda")
    public String groupLabel;
    @RealmField(name = "etiquetaUnidad")
    public String itemLabel;
    @RealmField(name = "etiquetaComplementos")
    public String addonLabel;
    @RealmField(name = "etiquetaCanal")
    public String channelLabel;
    @RealmField(name = "agregarRapido")
    public boolean allowCash;
    @RealmField(name = "seleccionarCanal")
    public boolean allowCard;
    @RealmField(name = "usarPistolaScanner")
    public boolean allowVoucher;
    @RealmField(name = "empleadoObligatorio")
    public boolean allowRefund;
    @RealmField(name = "gridLayoutColumns")
    public int priceListId;
    @RealmField(name = "restringirFinalizado")
    public boolean lockScreen;
    @RealmField(name = "sucursalAbiertoAPedidos")
    public boolean showHelp;
    @RealmField(name = "formaPagoId")
    public long sessionTimeout;


    public PosSettings() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        // Every new instance starts with primary key 1 and ticketType 1, and further down
        // sessionTimeout 1, so a fresh object reports 1 from realmGet$settingsId, getFicha and
        // getPaymentMethodId.
        this.setSettingsId(1L);
        this.realmSet$ticketType(1);
        // autoPrint is persisted as modoRestrictivo, so isRestrictedMode() is false on a new
        // object.
        this.realmSet$autoPrint(false);
        // printCopies is persisted as impuestoPorcentaje and returned by getTaxPercent, which
        // therefore gives 0 until it is set.
        this.realmSet$printCopies(0);
        // showTotals starts false, so isMultiPrinterMode() is false by default.
        this.realmSet$showTotals(false);
        // tipPercent starts at 0.0 and timeoutSeconds at 0.
        this.realmSet$tipPercent(0.0);
        this.realmSet$timeoutSeconds(0);
        this.realmSet$sessionTimeout(1L);
        this.realmSet$requireLogin(false);
        // offlineMode is the only flag here that starts true; it is persisted as imprimirTicket
        // and returned by isPrintEnabled, so isPrintEnabled() is true on a new object.
        this.realmSet$offlineMode(true);
        // roundTotals is persisted as gridLayout, so isGridView() is false until changed.
        this.realmSet$roundTotals(false);
        this.realmSet$printLogo(false);
        // maxItems starts at 0, and splitBills starts off.
        this.realmSet$maxItems(0);
        this.realmSet$splitBills(false);
        // The five labels start as fixed Spanish text. Each can be replaced through its own
        // setter.
        this.realmSet$menuLabel("Menú");
        this.realmSet$groupLabel("Grupo");
        this.realmSet$itemLabel("Artículo");
        this.realmSet$addonLabel("Complemento");
        this.realmSet$channelLabel("Canal");
        // The four flags from allowCash to allowRefund start false; their getters are, in the same
        // order, isQuickSaleEnabled, isSectionsEnabled, isScannerEnabled and isEmployeeRequired.
        this.realmSet$allowCash(false);
        this.realmSet$allowCard(false);
        this.realmSet$allowVoucher(false);
        this.realmSet$allowRefund(false);
        // priceListId starts at 2 and is persisted as gridLayoutColumns, so getGridColumns()
        // returns 2 on a new object.
        this.realmSet$priceListId(2);
        // lockScreen and showHelp start false, so isRestrictFinished() and isOpenForOrders() are
        // false on a new object.
        this.realmSet$lockScreen(false);
        this.realmSet$showHelp(false);
        // discount starts at 0.0, and allowDiscount starts off.
        this.realmSet$discount(0.0);
        this.realmSet$allowDiscount(false);
        // showPrices starts off.
        this.realmSet$showPrices(false);
    }

    /**
     * Each realmGet$/realmSet$ method below only reads or writes its own field, so on an unmanaged
     * instance they and the plain getters at the end see the same values.
     */
    @Override
    public double realmGet$discount() {
        return this.discount;
    }

    @Override
    public boolean realmGet$allowCash() {
        return this.allowCash;
    }

    @Override
    public String realmGet$menuLabel() {
        return this.menuLabel;
    }

    @Override
    public int realmGet$priceListId() {
        return this.priceListId;
    }

    @Override
    public boolean realmGet$requireLogin() {
        return this.requireLogin;
    }

    @Override
    public void realmSet$showTotals(boolean showTotals) {
        this.showTotals = showTotals;
    }

    @Override
    public void realmSet$channelLabel(String channelLabel) {
        this.channelLabel = channelLabel;
    }

    @Override
    public void realmSet$allowCard(boolean allowCard) {
        this.allowCard = allowCard;
    }

    @Override
    public void realmSet$requireLogin(boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public void setSettingsId(long settingsId) {
        this.settingsId = settingsId;
    }

    @Override
    public void realmSet$timeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public int realmGet$timeoutSeconds() {
        return this.timeoutSeconds;
    }

    @Override
    public int realmGet$ticketType() {
        return this.ticketType;
    }

    @Override
    public void realmSet$discount(double discount) {
        this.discount = discount;
    }

    @Override
    public void realmSet$showHelp(boolean showHelp) {
        this.showHelp = showHelp;
    }

    @Override
    public boolean realmGet$showPrices() {
        return this.showPrices;
    }

    @Override
    public String realmGet$addonLabel() {
        return this.addonLabel;
    }

    @Override
    public boolean realmGet$splitBills() {
        return this.splitBills;
    }

    @Override
    public void realmSet$splitBills(boolean splitBills) {
        this.splitBills = splitBills;
    }

    @Override
    public boolean realmGet$showTotals() {
        return this.showTotals;
    }

    @Override
    public boolean realmGet$allowDiscount() {
        return this.allowDiscount;
    }

    @Override
    public void realmSet$itemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    @Override
    public String realmGet$channelLabel() {
        return this.channelLabel;
    }

    @Override
    public int realmGet$printCopies() {
        return this.printCopies;
    }

    @Override
    public void realmSet$maxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    @Override
    public void realmSet$allowRefund(boolean allowRefund) {
        this.allowRefund = allowRefund;
    }

    @Override
    public void realmSet$printLogo(boolean printLogo) {
        this.printLogo = printLogo;
    }

    @Override
    public boolean realmGet$allowVoucher() {
        return this.allowVoucher;
    }

    @Override
    public void realmSet$showPrices(boolean showPrices) {
        this.showPrices = showPrices;
    }

    @Override
    public boolean realmGet$allowCard() {
        return this.allowCard;
    }

    @Override
    public void realmSet$allowCash(boolean allowCash) {
        this.allowCash = allowCash;
    }

    @Override
    public void realmSet$ticketType(int ticketType) {
        this.ticketType = ticketType;
    }

    @Override
    public String realmGet$groupLabel() {
        return this.groupLabel;
    }

    @Override
    public double realmGet$tipPercent() {
        return this.tipPercent;
    }

    @Override
    public long realmGet$settingsId() {
        return this.settingsId;
    }

    @Override
    public void realmSet$menuLabel(String menuLabel) {
        this.menuLabel = menuLabel;
    }

    @Override
    public void realmSet$groupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    @Override
    public void realmSet$addonLabel(String addonLabel) {
        this.addonLabel = addonLabel;
    }

    @Override
    public boolean realmGet$allowRefund() {
        return this.allowRefund;
    }

    @Override
    public void realmSet$autoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    @Override
    public boolean realmGet$printLogo() {
        return this.printLogo;
    }

    @Override
    public boolean realmGet$lockScreen() {
        return this.lockScreen;
    }

    @Override
    public void realmSet$roundTotals(boolean roundTotals) {
        this.roundTotals = roundTotals;
    }

    @Override
    public String realmGet$itemLabel() {
        return this.itemLabel;
    }

    @Override
    public void realmSet$tipPercent(double tipPercent) {
        this.tipPercent = tipPercent;
    }

    @Override
    public void realmSet$allowVoucher(boolean allowVoucher) {
        this.allowVoucher = allowVoucher;
    }

    @Override
    public void realmSet$sessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    @Override
    public void realmSet$offlineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    @Override
    public boolean realmGet$showHelp() {
        return this.showHelp;
    }

    @Override
    public void realmSet$allowDiscount(boolean allowDiscount) {
        this.allowDiscount = allowDiscount;
    }

    @Override
    public int realmGet$maxItems() {
        return this.maxItems;
    }

    @Override
    public boolean realmGet$offlineMode() {
        return this.offlineMode;
    }

    @Override
    public void realmSet$lockScreen(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }

    @Override
    public boolean realmGet$autoPrint() {
        return this.autoPrint;
    }

    @Override
    public boolean realmGet$roundTotals() {
        return this.roundTotals;
    }

    @Override
    public void realmSet$printCopies(int printCopies) {
        this.printCopies = printCopies;
    }

    @Override
    public void realmSet$priceListId(int priceListId) {
        this.priceListId = priceListId;
    }

    @Override
    public long realmGet$sessionTimeout() {
        return this.sessionTimeout;
    }

    /**
     * Reads discount, the double persisted as descuentoMonto.
     */
    public double getDescuentoPredeterminado() {
        return discount;
    }
    /**
     * Reads allowDiscount, the flag persisted as impuestoIncluido.
     */
    public boolean isTaxIncluded() {
        return allowDiscount;
    }
    /**
     * Reads showPrices, the flag persisted as imprimirFicha.
     */
    public boolean isFichaEnabled() {
        return showPrices;
    }
    /**
     * Reads printCopies, the int persisted as impuestoPorcentaje.
     */
    public int getTaxPercent() {
        return printCopies;
    }
    public boolean isPrintEnabled() {
        return offlineMode;
    }
    /**
     * Reads ticketType, the int persisted as ficha.
     */
    public int getFicha() {
        return ticketType;
    }
    public boolean isMultiPrinterMode() {
        return showTotals;
    }
    /**
     * Reads tipPercent, the double persisted as costoEnvio.
     */
    public double getShippingCost() {
        return tipPercent;
    }
    /**
     * Reads timeoutSeconds, the int persisted as letraCocina.
     */
    public int getKitchenFontSize() {
        return timeoutSeconds;
    }
    /**
     * Reads requireLogin, persisted as restringirAccesoAVentas; false on a new object.
     */
    public boolean isRestrictSales() {
        return requireLogin;
    }
    public boolean isRestrictedMode() {
        return autoPrint;
    }
    public boolean isGridView() {
        return roundTotals;
    }
    /**
     * Reads printLogo, the flag persisted as imprimirComandaResumida.
     */
    public boolean isSummaryCommand() {
        return printLogo;
    }
    /**
     * Reads maxItems, the int persisted as descuentoPorcentaje.
     */
    public int getPorcentajeDescuento() {
        return maxItems;
    }
    /**
     * Reads splitBills, the flag persisted as agruparPlato.
     */
    public boolean isShowSortIndex() {
        return splitBills;
    }
    public String getMenuLabel() {
        return menuLabel;
    }
    /**
     * Reads groupLabel, persisted as etiquetaBusqueda.
     */
    public String getBusquedaLabel() {
        return groupLabel;
    }
    /**
     * Reads itemLabel, persisted as etiquetaUnidad.
     */
    public String getUnidadLabel() {
        return itemLabel;
    }
    public String getComplementosLabel() {
        return addonLabel;
    }
    /**
     * Reads channelLabel, persisted as etiquetaCanal.
     */
    public String getCanalLabel() {
        return channelLabel;
    }
    public boolean isQuickSaleEnabled() {
        return allowCash;
    }
    public boolean isSectionsEnabled() {
        return allowCard;
    }
    public boolean isScannerEnabled() {
        return allowVoucher;
    }
    public boolean isEmployeeRequired() {
        return allowRefund;
    }
    public int getGridColumns() {
        return priceListId;
    }
    public boolean isRestrictFinished() {
        return lockScreen;
    }
    public boolean isOpenForOrders() {
        return showHelp;
    }
    /**
     * Reads sessionTimeout, the long persisted as formaPagoId.
     */
    public long getPaymentMethodId() {
        return sessionTimeout;
    }
}
