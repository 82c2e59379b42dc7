package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Category (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_CategoryRealmProxyInterface {
    boolean realmGet$active();
    String realmGet$name();
    void realmSet$name(String name);
    long realmGet$categoryId();
    void realmSet$description(String description);
    String realmGet$description();
    RealmList realmGet$items();
    void realmSet$items(RealmList items);
    int realmGet$sortOrder();
    void realmSet$sortOrder(int sortOrder);
    void realmSet$active(boolean active);
}
