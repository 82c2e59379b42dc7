package io.realm;

import app.model.Reminder;
import java.util.Date;

/**
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * app.model.Session (no code generation runs here). Members are named as the model declares them.
 */
public interface app_model_SessionRealmProxyInterface {
    boolean realmGet$flagged();
    Reminder realmGet$location();
    void realmSet$location(Reminder location);
    void realmSet$flagged(boolean flagged);
    String realmGet$notes();
    void realmSet$rate(Double rate);
    void realmSet$title(java.lang.String title);
    boolean realmGet$pinned();
    void realmSet$pinned(boolean pinned);
    boolean realmGet$archived();
    void realmSet$archived(boolean archived);
    boolean realmGet$billable();
    void realmSet$billable(boolean billable);
    boolean realmGet$notified();
    void realmSet$notified(boolean notified);
    boolean realmGet$locked();
    void realmSet$locked(boolean locked);
    void realmSet$dueDate(Date dueDate);
    Date realmGet$dueDate();
    void realmSet$startDate(Date startDate);
    Date realmGet$startDate();
    boolean realmGet$shared();
    void realmSet$shared(boolean shared);
    int realmGet$revision();
    void realmSet$revision(int revision);
    int realmGet$order();
    void realmSet$order(int order);
    void realmSet$notes(String notes);
    int realmGet$priority();
    void realmSet$priority(int priority);
    double realmGet$spentHours();
    void realmSet$spentHours(double spentHours);
    double realmGet$completedHours();
    void realmSet$completedHours(double completedHours);
    double realmGet$targetHours();
    void realmSet$targetHours(double targetHours);
    double realmGet$budget();
    void realmSet$budget(double budget);
    double realmGet$plannedHours();
    void realmSet$plannedHours(double plannedHours);
    double realmGet$adjustedHours();
    void realmSet$adjustedHours(double adjustedHours);
    RealmList realmGet$projects();
    void realmSet$projects(RealmList projects);
    java.lang.String realmGet$uuid();
    java.lang.String realmGet$title();
    void realmSet$cost(Double cost);
    Double realmGet$rate();
    Double realmGet$cost();
}
