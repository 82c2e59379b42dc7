package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Preference (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_PreferenceRealmProxyInterface {
    String realmGet$id();
    boolean realmGet$starred();
    void realmSet$starred(boolean _starred);
    boolean realmGet$done();
    void realmSet$done(boolean _done);
    boolean realmGet$hidden();
    void realmSet$hidden(boolean _hidden);
    Integer realmGet$rank();
    void realmSet$rank(Integer _rank);
    String realmGet$text();
    void realmSet$text(String _text);
}
