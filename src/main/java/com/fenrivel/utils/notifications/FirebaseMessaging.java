/*
 * Receives every incoming Firebase Cloud Messaging intent by overriding handleIntent, picks a
 * notification channel, then routes by the origin extra. Support-desk pushes go to the support
 * SDK, log requests upload the listed dates, and deltadna or firebase pushes are shown at once.
 * Pushes with no origin or any other origin are shown only when the UI is in the background and no
 * token extra is present.
 */
package com.fenrivel.utils.notifications;

import android.content.Intent;

import app.logging.ConsoleLogUploader;
import app.logging.LogFilesKt;
import support.helpdesk.HelpshiftSdk;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.vipspades.R;
import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseMessaging extends FirebaseMessagingService {

    private final String logTag = "FirebaseMessaging";

    /**
     * Case-insensitive match against the channel ids in resources.
     */
    private boolean isValidChannel(String channelId)
    {
        String[] channelIds = getResources().getStringArray(R.array.NOTIFICATION_CHANNEL_IDS);
        for (String validId: channelIds) {
            if(validId.toLowerCase().equals(channelId.toLowerCase()))
                return true;
        }
        return false;
    }

    @Override
    public void handleIntent(Intent intent){
        LogFilesKt.debugLog(this, "Received new intent!");
        NotificationHelper notificationHelper = new NotificationHelper(FirebaseMessaging.this);

        // Kept when no channel extra is present or the given id is not listed.
        String channelId = "Default";

        if(intent.hasExtra("android_channel_id")) {
            if(isValidChannel(intent.getStringExtra("android_channel_id")))
                channelId = intent.getStringExtra("android_channel_id");
        }
        else if(intent.hasExtra("gcm.notification.android_channel_id")) {
            if(isValidChannel(intent.getStringExtra("gcm.notification.android_channel_id")))
                channelId = intent.getStringExtra("gcm.notification.android_channel_id");
        }

        if (intent.hasExtra("origin")) {
            String origin = intent.getStringExtra("origin");

            if (origin.equals("helpshift")) {
                HelpshiftSdk.handlePush(this, intent);
                return;
            }
            else if (origin.equals("deltadna")) {
                // These returns skip the foreground and token checks below, so such pushes are
                // shown even while the app is in front.
                notificationHelper.displayIntentNotification(intent, channelId);
                return;
            }
            else if(origin.equals("firebase")) {
                notificationHelper.displayIntentNotification(intent, channelId);
                return;
            }
            else if (origin.equals("log")) {
                if (intent.hasExtra("dates")) {
                    ConsoleLogUploader uploader = new ConsoleLogUploader(this);
                    uploader.uploadDates(intent.getExtras().get("dates"));
                }
                return;
            }
        }

        // No notification is shown while the app is in the foreground
        if (UIActivity.isForeground) return;

        // Intents carrying a token are not shown as notifications
        if (intent.hasExtra("token")) {
            return;
        }

        notificationHelper.displayIntentNotification(intent, channelId);
    }

}
