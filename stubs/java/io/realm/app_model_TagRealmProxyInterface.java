package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Tag (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_TagRealmProxyInterface {
    long realmGet$code();
    String realmGet$label();
    void realmSet$label(String _label);
    RealmList realmGet$members();
    void realmSet$members(RealmList _members);
}
