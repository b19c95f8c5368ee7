/*
 * Posts system notifications built from intent extras and schedules local ones through
 * AlarmManager. displayIntentNotification copies extras into a launch intent, picks title, body
 * and icon, then either posts at once or chains up to two ImageLoadTask downloads
 * (loadImageAndShow, then showNotification) and posts from the last callback. scheduleFromJson
 * flattens a per-language JSON of day-keyed messages into two aligned lists, and
 * scheduleNotifications keeps one random message per distinct day. scheduleLocalNotification sets
 * an alarm whose broadcast reaches NotificationReceiver, and trackNotificationOpened reports an
 * opened campaign to analytics.
 */
package com.fenrivel.utils.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.logging.LogFilesKt;

import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.base.analytics.deltadna.DeltaEvent;
import com.fenrivel.base.analytics.deltadna.DeltaEventName;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequestMethod;
import com.fenrivel.base.analytics.deltadna.DeltaRequestSender;
import com.fenrivel.base.analytics.deltadna.payloads.CampaignPayload;
import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.ImageLoadTask;
import com.fenrivel.vipspades.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Holds the number of messages in the last scheduleNotifications call on this instance.
     * cancelAllNotifications uses it as the upper bound of request codes, and a fresh instance
     * starts at zero.
     */
    private int scheduledCount = 0;

    private Context context;
    public NotificationHelper(Context context) {
        this.context = context;
    }

    private int randomId()
    {
        // Math.random is in [0, 1), so ids range from 1 to 1000. A notify with an id already on
        // screen replaces that notification.
        return (int) (1 + Math.random() * 1000);
    }

    /**
     * Last step of the image chain. The big layout is attached only when the second download
     * produced a bitmap; otherwise the notification is posted with the views set so far.
     */
    private void showNotification(RemoteViews bigRemoteView, NotificationCompat.Builder notificationBuilder, NotificationManager notificationManager, Bitmap bitmapBig) {
        if (bitmapBig != null)
        {
            bigRemoteView.setImageViewBitmap(R.id.big_notification_background, bitmapBig);
            notificationBuilder.setCustomBigContentView(bigRemoteView);
        }
        int id = randomId();
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Callback of the first download. A null bitmap leaves the default collapsed view. The
     * notification is posted here directly or, when bigImageURL is present, after a second
     * download.
     */
    private void loadImageAndShow(RemoteViews remoteView, NotificationCompat.Builder notificationBuilder, Intent intent, RemoteViews bigRemoteView, NotificationManager notificationManager, Bitmap bitmapBackground) {
        if (bitmapBackground != null) {
            remoteView.setImageViewBitmap(R.id.notification_background, bitmapBackground);
            notificationBuilder.setCustomContentView(remoteView);
        }
        if (intent.hasExtra("bigImageURL")) {
            ImageLoadTask imageLoadBigTask = new ImageLoadTask((bitmapBig) -> showNotification(bigRemoteView, notificationBuilder, notificationManager, bitmapBig));
            imageLoadBigTask.execute(intent.getStringExtra("bigImageURL"));
        }
        else
        {
            int id = randomId();
            notificationManager.notify(id, notificationBuilder.build());
        }
    }

    /**
     * Expects two index-aligned lists of equal length, with message i due on day
     * localNotificationsDays[i], and sets one alarm per distinct day. Example: days [1, 1, 3] give
     * two alarms, with a random choice of message 0 or 1 for day 1 and message 2 for day 3. An
     * empty list makes nextInt throw, which the catch logs.
     */
    private void scheduleNotifications(List<String> localNotifications, List<Integer> localNotificationsDays) {
        try {
            String notificationForward;
            String notificationMessage;
            String[] forwards = new String[localNotifications.size()];

            scheduledCount = localNotifications.size();
            Set<Integer> uniqueDays = new HashSet<>();
            for (int i = 0; i < localNotificationsDays.size(); i++){
                uniqueDays.add(localNotificationsDays.get(i));

                // Forward values are left empty
                forwards[i] = "";
            }
            // HashSet order is unspecified. This only changes the order in which alarms are set,
            // since each alarm carries its own delay.
            Object[] days = uniqueDays.toArray();
            int notificationIndex = new Random().nextInt(localNotifications.size());
            for (int dayIndex = 0; dayIndex < days.length; dayIndex++) {

                // Pick a random message scheduled for this day
                while (!localNotificationsDays.get(notificationIndex).equals(days[dayIndex])) {
                    notificationIndex = new Random().nextInt(localNotifications.size());
                }

                notificationMessage = localNotifications.get(notificationIndex);
                notificationForward = forwards[notificationIndex];

                // The day count becomes the delay: day 3 gives 259,200,000 ms.
                long timeInterval = TimeUnit.DAYS.toMillis(localNotificationsDays.get(notificationIndex));

                Bundle bundle = new Bundle();
                bundle.putString(context.getString(R.string.notification_forward_parameter), notificationForward);

                // The message index is the alarm request code, so reusing an index replaces the
                // alarm set earlier under that code.
                scheduleLocalNotification(notificationIndex, notificationMessage, timeInterval, bundle);
            }
        } catch (Exception e) {
            LogFilesKt.debugLog(this, "Failed to schedule notification: " + e.getMessage());
        }
    }

    /**
     * Rebuilds a broadcast PendingIntent with the same target and request code. PendingIntent
     * matching ignores extras, so this matches the alarm that scheduleLocalNotification set for
     * that id.
     */
    public void cancelNotification(int notificationId)
    {
        final Intent notifyIntent = new Intent(context, NotificationReceiver.class);
        final PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context, notificationId,
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancel alarm
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            am.cancel(contentPendingIntent);
            Log.i("LNotification", "Notification canceled id: " + notificationId);
        } catch (Exception e) {
            Log.e("LNotification", "Failed to cancel notification" + e.getMessage());
        }
    }

    public void cancelAllNotifications() {
        for (int i = 0; i < scheduledCount; i++) {
            cancelNotification(i);
        }
    }

    /**
     * Builds one notification from the extras of a push or alarm intent. Title defaults to the app
     * name and body to empty. The gcm.notification keys are checked after alert and title, so they
     * win when both are present. Tapping opens the initial activity with the copied extras.
     */
    void displayIntentNotification(Intent intent, String channelId)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(context, InitialActivity.class);
        if (intent.getExtras() != null) {
            // Each non-null extra is copied as its toString value, so the launched activity sees
            // only strings; null values are dropped.
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value != null) {
                    notifyIntent.putExtra(key, value.toString());
                }
            }
        }

        String title = context.getString(R.string.APP_NAME);
        String body = "";
        int largeIconId = R.drawable.icon;

        if (intent.hasExtra("alert")) {
            body = intent.getStringExtra("alert");
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }

        if (intent.hasExtra("gcm.notification.body")) {
            body = intent.getStringExtra("gcm.notification.body");
        }
        if (intent.hasExtra("gcm.notification.title")) {
            title = intent.getStringExtra("gcm.notification.title");
        }
        if (intent.hasExtra("gcm.notification.icon")) {
            try {
                //known icon image
                int iconId = context.getResources().getIdentifier("ic_"+intent.getStringExtra("gcm.notification.icon"), "drawable", context.getPackageName());
                if(iconId != 0)
                    largeIconId = iconId;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A random request code per notification, so FLAG_UPDATE_CURRENT does not hand the newest
        // extras to earlier notifications.
        final PendingIntent contentPendingIntent = PendingIntent.getActivity(context, randomId(),
                notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // The notification is silent and dismissed on tap. The channel id comes from the caller,
        // which falls back to Default.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentPendingIntent)
                .setSound(null)
                .setVibrate(null)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        // Both layouts start with the app icon; their backgrounds are filled only if the image
        // downloads succeed.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        remoteView.setImageViewResource(R.id.notification_icon, R.drawable.icon);

        RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.big_notification_layout);
        bigRemoteView.setImageViewResource(R.id.big_notification_icon, R.drawable.icon);

        try {
            // With imageURL the post moves to the download callback, so this method returns before
            // the notification appears. A failed download still posts it, without a background.
            if (intent.hasExtra("imageURL")) {
                ImageLoadTask imageLoadTask = new ImageLoadTask((bitmap) -> loadImageAndShow(remoteView, builder, intent, bigRemoteView, notificationManager, bitmap));
                imageLoadTask.execute(intent.getStringExtra("imageURL"));

            } else {
                int notificationId = randomId();
                notificationManager.notify(notificationId, builder.build());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an opened campaign. The launch term must parse as an integer campaign id, or nothing
     * is sent. The event carries the current session and user ids.
     */
    public void trackNotificationOpened() {
        String notificationTerm = LaunchParameters.Companion.getTerm();
        if (notificationTerm.isEmpty()) return;

        int notificationId;
        try {
            notificationId = Integer.valueOf(notificationTerm);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        CampaignPayload campaignPayload = new CampaignPayload(notificationId);
        DeltaEvent event = new DeltaEvent(DeltaEventName.notificationOpened.name(),
                campaignPayload.payload,
                null,
                null,
                UserSessionManager.INSTANCE.getUserData().getAnalytics().getSessionId(),
                UserSessionManager.INSTANCE.getUserData().getAnalytics().getUserId());

        DeltaRequestSender sender = new DeltaRequestSender();
        sender.send(context, DeltaEventRequestMethod.POST, event);
    }

    /**
     * Expected shape: {lang: {day: [message, ...]}}. The user's language setting, or the device
     * language when there is no user data, replaces the given language only if the JSON has that
     * key. Example: {"en": {"1": ["a", "b"], "3": ["c"]}} yields messages [a, b, c] and days [1,
     * 1, 3].
     */
    public void scheduleFromJson(JSONObject localNotificationsJson, String language) {
        String locale;
        try {
            if (localNotificationsJson != null) {
                locale = Locale.getDefault().getLanguage();

                UserSessionManager userSessionManager = UserSessionManager.INSTANCE;
                if (userSessionManager.getUserData() != null)
                    locale = userSessionManager.getUserData().getSettings().getLang();
                if (localNotificationsJson.has(locale))
                    language = locale;
                List<Integer> localNotificationsDays = new ArrayList<Integer>();
                List<String> localNotificationMessages = new ArrayList<String>();

                // A missing language key throws JSONException, caught below. A value that is not
                // an object schedules nothing.
                if (localNotificationsJson.get(language) instanceof JSONObject) {
                    Iterator<String> localNotificationDaysIterator = ((JSONObject) localNotificationsJson.get(language)).keys();

                    while (localNotificationDaysIterator.hasNext()) {
                        String dayOfNotification = localNotificationDaysIterator.next();
                        for (int i = 0; i < ((JSONObject) localNotificationsJson.get(language)).getJSONArray(dayOfNotification).length(); i++) {
                            localNotificationMessages.add(((JSONObject) localNotificationsJson.get(language)).getJSONArray(dayOfNotification).get(i).toString());
                            // A day key that is not an integer throws NumberFormatException, which
                            // this method's catch does not handle.
                            localNotificationsDays.add(Integer.valueOf(dayOfNotification));
                        }
                    }
                    scheduleNotifications(localNotificationMessages, localNotificationsDays);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a one-shot alarm on the elapsed-realtime clock, which counts deep sleep and wakes the
     * device. Its broadcast reaches NotificationReceiver with origin local, which falls through to
     * display. Bundle values are added as strings, and a null value throws, which the catch below
     * handles.
     */
    public void scheduleLocalNotification(int notificationId, String notificationMessage, long timeInterval, Bundle bundle) {
        try {
            Intent notificationIntent = new Intent(context, NotificationReceiver.class);

            notificationIntent.putExtra("origin", "local");
            notificationIntent.putExtra("alert", notificationMessage);

            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                notificationIntent.putExtra(key, value.toString());

                Log.d("PushNotification", "Key:" + key + " Value: " + value);
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeInterval, pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
