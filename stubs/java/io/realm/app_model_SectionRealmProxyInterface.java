package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Section (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_SectionRealmProxyInterface {
    String realmGet$name();
    String realmGet$description();
    void realmSet$description(String _description);
    RealmList realmGet$entries();
    void realmSet$entries(RealmList _entries);
}
