package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Project (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ProjectRealmProxyInterface {
    int A2();
    boolean Z();
    double u();
    double z();
    java.lang.String c();
    java.lang.String R();
    boolean P();
    double W1();
    double W2();
    RealmList Q();
    void X(RealmList tasks);
    void t(java.lang.String label);
    double i2();
    Date r2();
    void Y1(double baseCost);
    double b1();
    double z2();
    double V2();
    void a0(double discount);
    void u0(boolean archived);
    void k0(boolean hidden);
    void F0(int sortIndex);
    void k2(double spentAmount);
    void d2(double weightScore);
    void y1(double marginRate);
    void a1(double rateAdjustment);
    void x3(double unitCost);
    void s0(double totalAmount);
    void U0(Date createdAt);
}
