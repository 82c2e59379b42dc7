package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Account2 (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_Account2RealmProxyInterface {
    String realmGet$id();
    Double realmGet$score();
    void realmSet$score(Double _score);
    Date realmGet$createdAt();
    void realmSet$createdAt(Date _createdAt);
    Date realmGet$updatedAt();
    void realmSet$updatedAt(Date _updatedAt);
    String realmGet$comment();
    void realmSet$comment(String _comment);
    boolean realmGet$verified();
    void realmSet$verified(boolean _verified);
}
