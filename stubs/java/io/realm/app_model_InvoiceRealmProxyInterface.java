package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Invoice (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_InvoiceRealmProxyInterface {
    long c();
    Double n0();
    void P1(Double _amount);
    boolean g();
    void h(boolean _paid);
    String M();
    void y(String _description);
    Double u();
    void w3(Double _tax);
    Date k();
    void j(Date _dueDate);
    String a();
    void b(String _title);
    String D2();
    void Y0(String _subtitle);
}
