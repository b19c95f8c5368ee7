// Stand-in for Helpshift's com.helpshift.Core, which can't be had here. handlePush shows the support
// reply as the SDK does; registerDeviceToken keeps the token the SDK would send to its server.
// init/install check the credentials; login/logout/setLanguage keep the identity the SDK would use.
package com.helpshift;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Core {

    private static final String CHANNEL_ID = "helpshift_default_channel_id";
    private static final int NOTIFICATION_ID = 0x4853;

    private static String deviceToken;

    public interface ApiProvider {
    }

    private static ApiProvider apiProvider;
    private static HelpshiftUser user;
    private static String language;

    public static void init(ApiProvider provider) {
        apiProvider = provider;
    }

    public static void install(android.app.Application application, String apiKey, String domain, String appId,
            InstallConfig config) throws com.helpshift.exceptions.InstallException {
        if (apiProvider == null || apiKey == null || apiKey.isEmpty() || domain == null || domain.isEmpty()
                || appId == null || appId.isEmpty()) {
            throw new com.helpshift.exceptions.InstallException("Install needs init first and non-empty credentials");
        }
    }

    public static void login(HelpshiftUser helpshiftUser) {
        user = helpshiftUser;
    }

    public static boolean logout() {
        user = null;
        return true;
    }

    public static void setLanguage(String languageCode) {
        language = languageCode;
    }

    public static HelpshiftUser getUser() {
        return user;
    }

    public static String getLanguage() {
        return language;
    }

    public static void handlePush(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Support", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // No content intent is set, so tapping the notification only dismisses it, while
        // Helpshift's own notification opens the conversation.
        manager.notify(NOTIFICATION_ID, builder
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra("alert"))
                .setAutoCancel(true)
                .build());
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceToken = token;
    }
}
