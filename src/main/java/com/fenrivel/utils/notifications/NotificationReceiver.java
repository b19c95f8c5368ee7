/*
 * Handles broadcasts such as the alarms set by NotificationHelper.scheduleLocalNotification. It
 * picks a channel, logs every extra, sends support-desk pushes to the support SDK, uploads log
 * dates for log requests, and displays everything else. Unlike FirebaseMessaging it has no
 * foreground or token check, and it matches channel ids case-sensitively.
 */
package com.fenrivel.utils.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.logging.ConsoleLogUploader;
import app.logging.LogFilesKt;
import support.helpdesk.HelpshiftSdk;

import com.fenrivel.vipspades.R;

public class NotificationReceiver extends BroadcastReceiver {

    private void processIntent(Context context, Intent intent) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        String channelId = "Default";

        // The plain key takes precedence. If it is present but not listed, the gcm key is not
        // consulted and Default stays.
        if(intent.hasExtra("android_channel_id")) {
            if(isValidChannel(context, intent.getStringExtra("android_channel_id")))
                channelId = intent.getStringExtra("android_channel_id");
        }
        else if(intent.hasExtra("gcm.notification.android_channel_id")) {
            if(isValidChannel(context, intent.getStringExtra("gcm.notification.android_channel_id")))
                channelId = intent.getStringExtra("gcm.notification.android_channel_id");
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Every extra is logged before routing, including those of pushes later handed to
                // the SDK.
                LogFilesKt.debugLog(context, key + " : " + ((value != null) ? value : "NULL"));
            }
        }
        if(intent.hasExtra("origin")) {
            String origin = intent.getStringExtra("origin");

            if (origin.equals("helpshift")) {
                HelpshiftSdk.handlePush(context, intent);
                return;
            }
            else if (origin.equals("log")) {
                if (intent.hasExtra("dates")) {
                    ConsoleLogUploader uploader = new ConsoleLogUploader(context);
                    uploader.uploadDates(intent.getExtras().get("dates"));
                }
                return;
            }
        }
        // Reached for local alarms and for any origin other than helpshift or log.
        notificationHelper.displayIntentNotification(intent, channelId);
    }

    private boolean isValidChannel(Context context, String channelId)
    {
        String[] channelIds = context.getResources().getStringArray(R.array.NOTIFICATION_CHANNEL_IDS);
        for (String validId: channelIds) {
            // Exact, case-sensitive comparison.
            if(validId.equals(channelId))
                return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFilesKt.debugLog(context, "Received message in the BroadcastReceiver. App is not running");
        processIntent(context, intent);
    }
}
