package io.realm;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Order2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Order2RealmProxyInterface {
    long realmGet$code();
    String realmGet$label();
    void realmSet$label(String _label);
    Double realmGet$weight();
    void realmSet$weight(Double _weight);
    Double realmGet$height();
    void realmSet$height(Double _height);
    Long realmGet$rank();
    void realmSet$rank(Long _rank);
    Long realmGet$count();
    void realmSet$count(Long _count);
}
