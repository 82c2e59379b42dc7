package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Device (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_DeviceRealmProxyInterface {
    RealmList Q();
    void X(RealmList events);
    String a();
    void b(String label);
    String c();
    Integer f2();
    void q0(Integer count);
}
