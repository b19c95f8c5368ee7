/*
 * Schedules and cancels local notifications as one-shot WorkManager jobs run by
 * OneTimeScheduleWorker. The notification id is also the work tag, so cancelNotifications can
 * reach every job scheduled under it.
 */
@file:JvmName("NotificationScheduler")

package com.fenrivel.base.notifications

import android.app.Activity
import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fenrivel.utils.notifications.OneTimeScheduleWorker
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit

fun cancelNotifications(activity: Activity, id: String) {
    // Cancels every pending job tagged with id, including several jobs scheduled under the same
    // id.
    WorkManager.getInstance(activity.applicationContext).cancelAllWorkByTag(id)
}

private fun buildInputData(
    title: String?, 
    body: String, 
    id: String, 
    forwardTo: String?, 
    data: JsonObject?) : Data {

    val dataBuilder = Data.Builder()
        .putString("NOTIFICATION_TITLE", title)
        .putString("NOTIFICATION_BODY", body)
        .putString("NOTIFICATION_ID", id)

    // Optional keys are written only when present.
    if(forwardTo != null){
        dataBuilder.putString("NOTIFICATION_FORWARD_TO", forwardTo)
    }

    if(data != null){
        // The JSON object is passed as its string text, since Data holds only simple values.
        dataBuilder.putString("NOTIFICATION_DATA", data.toString())
    }

    return dataBuilder.build()
}

fun scheduleNotification(context: Context, showAfter: Long, title: String?, body: String, id: String, forwardTo: String?, data: JsonObject?) {
    // showAfter counts milliseconds from enqueue, so 60000 fires after about a minute.
    val request = OneTimeWorkRequest.Builder(OneTimeScheduleWorker::class.java)
        .setInitialDelay(showAfter, TimeUnit.MILLISECONDS)
        .addTag(id)
        .setInputData(buildInputData(title, body, id, forwardTo, data))
        .build()

    WorkManager.getInstance(context).enqueue(request)
}
