/*
 * Notification list view that can replace the list, append more items, hide it, or show an empty
 * state.
 */
package com.galnodor.ui.notification;

import androidx.annotation.NonNull;

import com.galnodor.models.Notification2;

import java.util.List;

public interface NotificationsView {
    void showNotifications(@NonNull List<Notification2> list);

    void appendNotifications(@NonNull List<Notification2> list);

    void hideNotifications();

    void showNotificationsEmpty();

}
