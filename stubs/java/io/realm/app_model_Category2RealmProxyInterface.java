package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Category2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Category2RealmProxyInterface {
    String realmGet$id();
    String realmGet$label();
    void realmSet$label(String _label);
    String realmGet$code();
    void realmSet$code(String _code);
    String realmGet$summary();
    void realmSet$summary(String _summary);
    boolean realmGet$active();
    void realmSet$active(boolean _active);
    RealmList realmGet$items();
    void realmSet$items(RealmList _items);
}
