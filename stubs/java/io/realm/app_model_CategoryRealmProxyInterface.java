package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Category (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_CategoryRealmProxyInterface {
    boolean I();
    String a();
    void b(String name);
    long c();
    void d(String description);
    String e();
    RealmList f();
    void i(RealmList items);
    int l();
    void p(int sortOrder);
    void q3(boolean active);
}
