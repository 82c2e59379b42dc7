package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_PosSettingsRealmProxyInterface;

// The single-letter accessors implement the generated Realm proxy interface.
@RealmClass(name = "Configuracion")
public class PosSettings extends RealmObject implements app_model_PosSettingsRealmProxyInterface {
    /**
     * Getters and setters do not pair by letter. For example, F1 sets timeoutSeconds and E0 reads
     * it, H sets discount and A reads it, and w sets printCopies and O reads it.
     */
    @RealmField(name = "descuentoMonto")
    public double discount;
    @RealmField(name = "impuestoIncluido")
    public boolean allowDiscount;
    @RealmField(name = "imprimirFicha")
    public boolean showPrices;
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

        // Every new instance starts with settingsId 1, so all of them share the same id until
        // setSettingsId changes it.
        this.setSettingsId(1L);
        // ticketType starts at 1, autoPrint off, printCopies 0 and showTotals off.
        this.W(1);
        this.e2(false);
        this.w(0);
        this.C(false);
        // k3 sets tipPercent to 0.0 and F1 sets timeoutSeconds to 0.
        this.k3(0.0);
        this.F1(0);
        // sessionTimeout starts at 1, unlike timeoutSeconds, which starts at 0. These are separate
        // fields with separate setters.
        this.m1(1L);
        this.E2(false);
        // offlineMode is the only flag that starts true.
        this.n2(true);
        this.j0(false);
        this.R2(false);
        // maxItems starts at 0 through O0, and splitBills starts off.
        this.O0(0);
        this.J2(false);
        // The five labels start as fixed Spanish text. Each can be replaced through its own
        // setter, c0, c2, N0, c3 or C2.
        this.c0("Menú");
        this.c2("Grupo");
        this.N0("Artículo");
        this.c3("Complemento");
        this.C2("Canal");
        // Cash, card, voucher and refund all start disabled.
        this.U1(false);
        this.E1(false);
        this.m0(false);
        this.Q1(false);
        // priceListId starts at 2.
        this.w0(2);
        this.s1(false);
        this.H2(false);
        // H sets discount to 0.0, and allowDiscount, set by p2, starts off.
        this.H(0.0);
        this.p2(false);
        // showPrices starts off. S2 is its setter and I0 reads it.
        this.S2(false);
    }

    @Override
    public double A() {
        return this.discount;
    }

    @Override
    public boolean A0() {
        return this.allowCash;
    }

    @Override
    public String A1() {
        return this.menuLabel;
    }

    @Override
    public int B1() {
        return this.priceListId;
    }

    @Override
    public boolean B2() {
        return this.requireLogin;
    }

    @Override
    public void C(boolean showTotals) {
        this.showTotals = showTotals;
    }

    @Override
    public void C2(String channelLabel) {
        this.channelLabel = channelLabel;
    }

    @Override
    public void E1(boolean allowCard) {
        this.allowCard = allowCard;
    }

    @Override
    public void E2(boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public void setSettingsId(long settingsId) {
        this.settingsId = settingsId;
    }

    @Override
    public void F1(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public int E0() {
        return this.timeoutSeconds;
    }

    @Override
    public int G() {
        return this.ticketType;
    }

    @Override
    public void H(double discount) {
        this.discount = discount;
    }

    @Override
    public void H2(boolean showHelp) {
        this.showHelp = showHelp;
    }

    @Override
    public boolean I0() {
        return this.showPrices;
    }

    @Override
    public String I1() {
        return this.addonLabel;
    }

    @Override
    public boolean I2() {
        return this.splitBills;
    }

    @Override
    public void J2(boolean splitBills) {
        this.splitBills = splitBills;
    }

    @Override
    public boolean K() {
        return this.showTotals;
    }

    @Override
    public boolean M0() {
        return this.allowDiscount;
    }

    @Override
    public void N0(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    @Override
    public String N2() {
        return this.channelLabel;
    }

    @Override
    public int O() {
        return this.printCopies;
    }

    @Override
    public void O0(int maxItems) {
        this.maxItems = maxItems;
    }

    @Override
    public void Q1(boolean allowRefund) {
        this.allowRefund = allowRefund;
    }

    @Override
    public void R2(boolean printLogo) {
        this.printLogo = printLogo;
    }

    @Override
    public boolean S1() {
        return this.allowVoucher;
    }

    @Override
    public void S2(boolean showPrices) {
        this.showPrices = showPrices;
    }

    @Override
    public boolean T0() {
        return this.allowCard;
    }

    @Override
    public void U1(boolean allowCash) {
        this.allowCash = allowCash;
    }

    @Override
    public void W(int ticketType) {
        this.ticketType = ticketType;
    }

    @Override
    public String Y2() {
        return this.groupLabel;
    }

    @Override
    public double b2() {
        return this.tipPercent;
    }

    @Override
    public long c() {
        return this.settingsId;
    }

    @Override
    public void c0(String menuLabel) {
        this.menuLabel = menuLabel;
    }

    @Override
    public void c2(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    @Override
    public void c3(String addonLabel) {
        this.addonLabel = addonLabel;
    }

    @Override
    public boolean d3() {
        return this.allowRefund;
    }

    @Override
    public void e2(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    @Override
    public boolean f3() {
        return this.printLogo;
    }

    @Override
    public boolean g2() {
        return this.lockScreen;
    }

    @Override
    public void j0(boolean roundTotals) {
        this.roundTotals = roundTotals;
    }

    @Override
    public String j2() {
        return this.itemLabel;
    }

    @Override
    public void k3(double tipPercent) {
        this.tipPercent = tipPercent;
    }

    @Override
    public void m0(boolean allowVoucher) {
        this.allowVoucher = allowVoucher;
    }

    @Override
    public void m1(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    @Override
    public void n2(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    @Override
    public boolean p1() {
        return this.showHelp;
    }

    @Override
    public void p2(boolean allowDiscount) {
        this.allowDiscount = allowDiscount;
    }

    @Override
    public int q1() {
        return this.maxItems;
    }

    @Override
    public boolean r1() {
        return this.offlineMode;
    }

    @Override
    public void s1(boolean lockScreen) {
        this.lockScreen = lockScreen;
    }

    @Override
    public boolean t1() {
        return this.autoPrint;
    }

    @Override
    public boolean u2() {
        return this.roundTotals;
    }

    @Override
    public void w(int printCopies) {
        this.printCopies = printCopies;
    }

    @Override
    public void w0(int priceListId) {
        this.priceListId = priceListId;
    }

    @Override
    public long x1() {
        return this.sessionTimeout;
    }

    public double getDescuentoPredeterminado() {
        return discount;
    }
    public boolean isTaxIncluded() {
        return allowDiscount;
    }
    public boolean isFichaEnabled() {
        return showPrices;
    }
    public int getTaxPercent() {
        return printCopies;
    }
    public boolean isPrintEnabled() {
        return offlineMode;
    }
    public int getFicha() {
        return ticketType;
    }
    public boolean isMultiPrinterMode() {
        return showTotals;
    }
    public double getShippingCost() {
        return tipPercent;
    }
    public int getKitchenFontSize() {
        return timeoutSeconds;
    }
    public boolean isRestrictSales() {
        return requireLogin;
    }
    public boolean isRestrictedMode() {
        return autoPrint;
    }
    public boolean isGridView() {
        return roundTotals;
    }
    public boolean isSummaryCommand() {
        return printLogo;
    }
    public int getPorcentajeDescuento() {
        return maxItems;
    }
    public boolean isShowSortIndex() {
        return splitBills;
    }
    public String getMenuLabel() {
        return menuLabel;
    }
    public String getBusquedaLabel() {
        return groupLabel;
    }
    public String getUnidadLabel() {
        return itemLabel;
    }
    public String getComplementosLabel() {
        return addonLabel;
    }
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
    public long getPaymentMethodId() {
        return sessionTimeout;
    }
}
