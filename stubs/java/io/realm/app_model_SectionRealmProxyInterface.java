package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Section (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_SectionRealmProxyInterface {
    String N();
    String a();
    void b(String _description);
    RealmList I();
    void v0(RealmList _entries);
}
