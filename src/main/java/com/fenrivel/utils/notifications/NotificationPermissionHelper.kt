/*
 * Answers a Cordova request for notification permission. It replies at once when the device is
 * below API 33 or the permission is already held. Otherwise it stores the callback and has the
 * UIActivity request the permission, either directly or through settings; notifySuccess must be
 * called later to answer it.
 */
package com.fenrivel.utils.notifications

import android.app.Activity
import android.os.Build
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.constants.ManifestPermission
import com.helpshift.support.Log
import org.apache.cordova.CallbackContext
import org.json.JSONArray

class NotificationPermissionHelper(private val activity: Activity) {
    /**
     * Calling notifySuccess before any requestPermission throws, because this is still unset.
     */
    private lateinit var callback: CallbackContext

    private fun setCallback(callback: CallbackContext) {
        this.callback = callback
    }

    fun notifySuccess() {
        callback.success()
    }

    fun requestPermission(args: JSONArray, callback: CallbackContext) {
        // Only API 33 and up have this runtime permission; below that notifications are allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d("NOTIFICATION PERMISSION MANAGER", "Notification message requested and version >= than Android13")
            // The activity must be a UIActivity, or this cast throws.
            if (!(activity as UIActivity).hasPermission(ManifestPermission.NOTIFICATIONS_DEFAULT)) {
                // args must hold an object at index 0 with a boolean openSettings, or this throws
                // JSONException.
                val openSettings = args.getJSONObject(0).getBoolean("openSettings")
                // No reply is sent on this path, so the stored callback waits for a later
                // notifySuccess.
                setCallback(callback)
                if (openSettings) {
                    activity.requestPermission(ManifestPermission.NOTIFICATIONS_OPEN_SETTINGS)
                } else {
                    activity.requestPermission(ManifestPermission.NOTIFICATIONS_DEFAULT)
                }
            } else {
                setCallback(callback)
                notifySuccess()
            }
        } else {
            setCallback(callback)
            notifySuccess()
        }
    }
}
