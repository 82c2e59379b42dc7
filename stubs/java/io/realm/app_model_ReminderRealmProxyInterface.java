package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Reminder (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_ReminderRealmProxyInterface {
    Date realmGet$updatedAt();
    void realmSet$updatedAt(Date _updatedAt);
    Date realmGet$createdAt();
    void realmSet$createdAt(Date _createdAt);
    String realmGet$note();
    void realmSet$note(String _note);
    boolean realmGet$archived();
    void realmSet$archived(boolean _archived);
    String realmGet$id();
    String realmGet$first();
    void realmSet$first(String _first);
    String realmGet$second();
    void realmSet$second(String _second);
}
