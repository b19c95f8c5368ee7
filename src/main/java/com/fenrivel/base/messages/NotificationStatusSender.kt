/*
 * Answers a Cordova callback with whether the activity holds the default notification permission,
 * as {"notifications":{"enabled":true|false}}.
 */
package com.fenrivel.base.messages

import app.logging.debugLog
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.constants.ManifestPermission
import org.apache.cordova.CallbackContext
import org.json.JSONObject

class NotificationStatusSender(
    private val callbackContext: CallbackContext,
    private val activity: UIActivity
) {

    fun sendNotificationsStatus() {
        try {
            JSONObject().apply {
                this.put("notifications", JSONObject().put(
                    "enabled",
                    activity.hasPermission(ManifestPermission.NOTIFICATIONS_DEFAULT)
                ))
            }.let {
                callbackContext.success(it)
            }
        } catch (e: Exception) {
            debugLog("Exception ${e.localizedMessage}")
        }
    }
}
