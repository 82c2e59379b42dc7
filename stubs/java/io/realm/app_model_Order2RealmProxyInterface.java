package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Order2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Order2RealmProxyInterface {
    long c();
    String a();
    void b(String _label);
    Double v2();
    void U2(Double _weight);
    Double Q2();
    void s2(Double _height);
    Long f();
    void u3(Long _rank);
    Long J();
    void o1(Long _count);
}
