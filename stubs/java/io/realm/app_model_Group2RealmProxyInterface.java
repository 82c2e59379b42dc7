package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Group2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Group2RealmProxyInterface {
    String realmGet$id();
    RealmList realmGet$owners();
    void realmSet$owners(RealmList _owners);
    String realmGet$label();
    void realmSet$label(String _label);
}
