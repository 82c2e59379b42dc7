package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Product (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ProductRealmProxyInterface {
    long c();
    Double G2();
    void g0(Double _discount);
    boolean T();
    void x(boolean _enabled);
    RealmList f();
    void i(RealmList _variants);
    String a();
    void b(String _title);
    String N();
    void x2(String _subtitle);
    Double l3();
    void B0(Double _price);
}
