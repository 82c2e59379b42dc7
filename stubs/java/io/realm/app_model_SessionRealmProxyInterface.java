package io.realm;

import app.model.Reminder;
import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Session (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_SessionRealmProxyInterface {
    boolean T();
    Reminder F2();
    void Z0(Reminder location);
    void x(boolean flagged);
    String l1();
    void w2(Double rate);
    void t(java.lang.String title);
    boolean K();
    void C(boolean pinned);
    boolean V();
    void v(boolean archived);
    boolean z();
    void Q0(boolean billable);
    boolean g();
    void h(boolean notified);
    boolean h1();
    void q2(boolean locked);
    void j(Date dueDate);
    Date k();
    void E(Date startDate);
    Date B();
    boolean P0();
    void h2(boolean shared);
    int P();
    void e1(int revision);
    int O();
    void w(int order);
    void W0(String notes);
    int G();
    void W(int priority);
    double m3();
    void J1(double spentHours);
    double v3();
    void C0(double completedHours);
    double O1();
    void K0(double targetHours);
    double A();
    void H(double budget);
    double H0();
    void V1(double plannedHours);
    double e0();
    void y0(double adjustedHours);
    RealmList s();
    void n(RealmList projects);
    java.lang.String u1();
    java.lang.String R();
    void C1(Double cost);
    Double J0();
    Double D1();
}
