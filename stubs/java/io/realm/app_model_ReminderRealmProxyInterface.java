package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Reminder (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ReminderRealmProxyInterface {
    Date k();
    void j(Date _updatedAt);
    Date B();
    void E(Date _createdAt);
    String l2();
    void o2(String _note);
    boolean g();
    void h(boolean _archived);
    String M1();
    String m();
    void q(String _first);
    String o();
    void r(String _second);
}
