package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Category2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Category2RealmProxyInterface {
    String K2();
    String D();
    void S(String _label);
    String L();
    void U(String _code);
    String a();
    void b(String _summary);
    boolean V();
    void v(boolean _active);
    RealmList f();
    void i(RealmList _items);
}
