package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Group2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Group2RealmProxyInterface {
    String h3();
    RealmList y2();
    void t3(RealmList _owners);
    String a();
    void b(String _label);
}
