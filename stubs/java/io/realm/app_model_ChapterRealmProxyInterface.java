package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Chapter (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ChapterRealmProxyInterface {
    long c();
    String a();
    void b(String _label);
    RealmList z0();
    void h0(RealmList _children);
}
