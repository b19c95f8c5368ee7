/*
 * Builds and posts one scheduled notification from the worker's input data, unless the UIActivity
 * is in the foreground. The forward target and data travel as extras on an intent that reopens
 * InitialActivity when the notification is tapped. The notification is silent outside 9:00–21:59
 * local time and alerts with high priority inside that window. The id string is the notification
 * tag, so it decides which earlier notification is replaced.
 */
package com.fenrivel.utils.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenrivel.base.activities.InitialActivity
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.vipspades.R
import java.util.Calendar

class OneTimeScheduleWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val channelId = "DailyBonus"

    override fun doWork(): Result {
        // Device local hour from 0 to 23, checked against the alert window further down.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val title = inputData.getString("NOTIFICATION_TITLE")
        val body = inputData.getString("NOTIFICATION_BODY")
        // A missing id is null, and its hashCode is then 0.
        val id = inputData.getString("NOTIFICATION_ID")
        val forwardTo = inputData.getString("NOTIFICATION_FORWARD_TO")
        val data = inputData.getString("NOTIFICATION_DATA")
        val intent = Intent(applicationContext, InitialActivity::class.java)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // These flags are distinct single bits, so adding them gives the same value as or-ing
        // them.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("forwardTo", forwardTo)
        intent.putExtra("data", data)
        // The request code follows the notification id, so FLAG_UPDATE_CURRENT replaces only the
        // extras of the notification that this one replaces.
        val pendingIntent = PendingIntent.getActivity(
            appContext, id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE
        )

        // if the activity is in foreground, notification is not shown
        if (!UIActivity.isForeground) {
            // Starts silent at default priority; the hour check may raise both.
            val builder = NotificationCompat.Builder(appContext, channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.resources, R.drawable.icon))
                .setLights(1, 1000, 500)
                .setSilent(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle())

            // On API 26+ the "DailyBonus" channel must already exist for the notification to show,
            // and it is not created here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId)
            }
            // The range is inclusive: at 21:59 the hour is 21 and the notification alerts; at
            // 22:00 it stays silent.
            if (hour in 9..21) {
                builder.setSilent(false)
                    .setPriority(Notification.PRIORITY_HIGH)
            }
            val notificationManager = NotificationManagerCompat.from(appContext)
            // Tag id with number 0, so a new notification with the same id string replaces the old
            // one.
            notificationManager.notify(id, 0, builder.build())
        }
        // Success is also returned when the notification is skipped, so that case is not retried.
        return Result.success()
    }
}
