package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Account2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Account2RealmProxyInterface {
    String L2();
    Double z1();
    void D0(Double _score);
    Date N1();
    void v1(Date _createdAt);
    Date k();
    void j(Date _updatedAt);
    String e();
    void d(String _comment);
    boolean g();
    void h(boolean _verified);
}
