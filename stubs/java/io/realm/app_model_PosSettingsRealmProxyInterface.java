package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.PosSettings (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_PosSettingsRealmProxyInterface {
    double A();
    boolean A0();
    String A1();
    int B1();
    boolean B2();
    void C(boolean showTotals);
    void C2(String channelLabel);
    void E1(boolean allowCard);
    void E2(boolean requireLogin);
    void F1(int timeoutSeconds);
    int E0();
    int G();
    void H(double discount);
    void H2(boolean showHelp);
    boolean I0();
    String I1();
    boolean I2();
    void J2(boolean splitBills);
    boolean K();
    boolean M0();
    void N0(String itemLabel);
    String N2();
    int O();
    void O0(int maxItems);
    void Q1(boolean allowRefund);
    void R2(boolean printLogo);
    boolean S1();
    void S2(boolean showPrices);
    boolean T0();
    void U1(boolean allowCash);
    void W(int ticketType);
    String Y2();
    double b2();
    long c();
    void c0(String menuLabel);
    void c2(String groupLabel);
    void c3(String addonLabel);
    boolean d3();
    void e2(boolean autoPrint);
    boolean f3();
    boolean g2();
    void j0(boolean roundTotals);
    String j2();
    void k3(double tipPercent);
    void m0(boolean allowVoucher);
    void m1(long sessionTimeout);
    void n2(boolean offlineMode);
    boolean p1();
    void p2(boolean allowDiscount);
    int q1();
    boolean r1();
    void s1(boolean lockScreen);
    boolean t1();
    boolean u2();
    void w(int printCopies);
    void w0(int priceListId);
    long x1();
}
