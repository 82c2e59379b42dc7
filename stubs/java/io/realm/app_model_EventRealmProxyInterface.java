package io.realm;

import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Event (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_EventRealmProxyInterface {
    String realmGet$id();
    Date realmGet$endDate();
    void realmSet$endDate(Date _endDate);
    String realmGet$title();
    void realmSet$title(String _title);
    String realmGet$location();
    void realmSet$location(String _location);
    String realmGet$tag();
    void realmSet$tag(String _tag);
    long realmGet$priority();
    void realmSet$priority(long _priority);
    RealmList realmGet$participants();
    void realmSet$participants(RealmList _participants);
    String realmGet$owner();
    void realmSet$owner(String _owner);
    String realmGet$url();
    void realmSet$url(String _url);
    long realmGet$timestamp();
    void realmSet$timestamp(long _timestamp);
    String realmGet$notes();
    void realmSet$notes(String _notes);
    String realmGet$color();
    void realmSet$color(String _color);
    Date realmGet$startDate();
    void realmSet$startDate(Date _startDate);
    Date realmGet$reminderDate();
    void realmSet$reminderDate(Date _reminderDate);
}
