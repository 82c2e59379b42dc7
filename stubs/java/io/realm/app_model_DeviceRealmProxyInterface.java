package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Device (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_DeviceRealmProxyInterface {
    RealmList realmGet$events();
    void realmSet$events(RealmList events);
    String realmGet$label();
    void realmSet$label(String label);
    String realmGet$uuid();
    Integer realmGet$count();
    void realmSet$count(Integer count);
}
