/*
 * Wraps the creation of one Android Notification, so states and commands can carry a notification
 * before it is built.
 */
package app.update;

import android.app.Notification;

public interface UpdateNotificationBuilder {
    Notification build();
}
