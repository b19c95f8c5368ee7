package com.fenrivel.base.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * The JS localNotification request: "set" schedules the notification, "remove" cancels it by id.
 */
public class LocalNotificationMessage {

    @SerializedName("action")
    private String action;

    @SerializedName("notificationData")
    private LocalNotificationData notificationData;

    public String getAction() {
        return action;
    }

    public LocalNotificationData getNotificationData() {
        return notificationData;
    }
}
