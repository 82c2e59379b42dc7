package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Event (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_EventRealmProxyInterface {
    String c();
    Date R0();
    void t2(Date _endDate);
    String L1();
    void o3(String _title);
    String i3();
    void j1(String _location);
    String m();
    void q(String _tag);
    long X2();
    void X0(long _priority);
    RealmList p0();
    void G0(RealmList _participants);
    String m2();
    void r3(String _owner);
    String o();
    void r(String _url);
    long c1();
    void t0(long _timestamp);
    String b0();
    void p3(String _notes);
    String i1();
    void o0(String _color);
    Date Z1();
    void K1(Date _startDate);
    Date X1();
    void O2(Date _reminderDate);
}
