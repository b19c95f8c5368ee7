/*
 * Reacts to a failed runtime permission request by its request code. For storage (1), voice (2)
 * and notifications (4) it shows a failure dialog whose main button either opens the app settings
 * or asks for the permission again; code 3 is only logged. The choice rests on
 * shouldShowRequestPermissionRationale. When Android would no longer show its own prompt, the user
 * is sent to settings; otherwise the same ManifestPermission is requested again through
 * UIActivity. The private helpers only forward to UIActivity, so the outcome of Retry or Settings
 * depends on that class.
 */
package com.fenrivel.base.permissions

import android.Manifest
import android.content.Context
import android.os.Build
import app.logging.debugLog
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.constants.ManifestPermission
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.vipspades.R

class PermissionResultHandler {
    companion object PermissionDialogs {
        /**
         * Request codes other than 1 to 4 match no branch and do nothing. The activity supplies
         * the strings and its isFinishing value at call time, and the separate context is handed
         * to DialogHelper as well.
         */
        fun handlePermissionResult(
            requestCode: Int,
            activity: UIActivity,
            context: Context
        ) {
            // Android 6+: Check if we are allowed to show permission dialog
            when (requestCode) {
                // Storage permissions
                1 ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    ) {
                        // Settings branch: on API 23 or higher, neither storage nor camera may
                        // show a rationale, as happens after the user chose not to be asked again,
                        // so asking again would bring up no prompt. Example: storage rationale
                        // false but camera rationale true leads to the Retry branch instead.
                        DialogHelper.showDialog(
                            activity.resources.getString(R.string.alert_title_PermissionFailed),
                            activity.resources.getString(R.string.alert_message_PermissionFailed),
                            activity.resources.getString(R.string.alert_button_Settings),
                            { openSettingsForStorage(activity) },
                            activity.resources.getString(R.string.alert_button_Dismiss),
                            null,
                            context,
                            activity.isFinishing
                        )
                    } else {
                        // Also reached below API 23, since the version check fails there; Retry
                        // asks for ManifestPermission.STORAGE again.
                        debugLog("Permission not granted: $requestCode")
                        DialogHelper.showDialog(
                            activity.resources.getString(R.string.alert_title_PermissionFailed),
                            activity.resources.getString(R.string.alert_message_PermissionFailed),
                            activity.resources.getString(R.string.alert_button_Retry),
                            { retryStoragePermission(activity) },
                            activity.resources.getString(R.string.alert_button_Dismiss),
                            null,
                            context,
                            activity.isFinishing
                        )
                    }

                // Voice permissions
                2 ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                    ) {
                        // Same rule for voice, checked on storage and record-audio. Only this
                        // branch uses the voice-specific message; its Retry branch below uses the
                        // generic one.
                        DialogHelper.showDialog(
                            activity.resources.getString(R.string.alert_title_PermissionFailed),
                            activity.resources.getString(R.string.alert_message_PermissionFailedVoice),
                            activity.resources.getString(R.string.alert_button_Settings),
                            { openSettingsForVoice(activity) },
                            activity.resources.getString(R.string.alert_button_Dismiss),
                            null,
                            context,
                            activity.isFinishing
                        )
                    } else {
                        debugLog("Permission not granted: $requestCode")
                        // As in every dialog here, the Dismiss button is given a null action.
                        DialogHelper.showDialog(
                            activity.resources.getString(R.string.alert_title_PermissionFailed),
                            activity.resources.getString(R.string.alert_message_PermissionFailed),
                            activity.resources.getString(R.string.alert_button_Retry),
                            { retryVoicePermission(activity) },
                            activity.resources.getString(R.string.alert_button_Dismiss),
                            null,
                            context,
                            activity.isFinishing
                        )
                    }
                // This request is only logged
                3 ->
                    debugLog("Permission not granted: $requestCode")
                // Push notifications permission
                4 -> {
                    // Checks only the notification permission, with the same API 23 gate as the
                    // other branches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                    ) {
                        DialogHelper.showDialog(
                            activity.resources.getString(R.string.alert_title_PermissionFailed),
                            activity.resources.getString(R.string.alert_message_PermissionFailed),
                            activity.resources.getString(R.string.alert_button_Settings),
                            { openSettingsForNotifications(activity) },
                            activity.resources.getString(R.string.alert_button_Dismiss),
                            null,
                            context,
                            activity.isFinishing
                        )
                    } else {
                        debugLog("Permission not granted: $requestCode")
                        // Retry asks for ManifestPermission.NOTIFICATIONS_DEFAULT.
                        DialogHelper.showDialog(
                            activity.resources.getString(R.string.alert_title_PermissionFailed),
                            activity.resources.getString(R.string.alert_message_PermissionFailed),
                            activity.resources.getString(R.string.alert_button_Retry),
                            { retryNotificationPermission(activity) },
                            activity.resources.getString(R.string.alert_button_Dismiss),
                            null,
                            context,
                            activity.isFinishing
                        )
                    }
                }
            }
        }

        /**
         * All three settings helpers call the same openAppSettings and differ only in which branch
         * uses them.
         */
        private fun openSettingsForNotifications(activity: UIActivity) {
            activity.openAppSettings()
        }

        /**
         * Retry helpers pass one ManifestPermission constant to UIActivity.requestPermission;
         * voice uses VOICE.
         */
        private fun retryVoicePermission(activity: UIActivity) {
            activity.requestPermission(ManifestPermission.VOICE)
        }

        private fun openSettingsForVoice(activity: UIActivity) {
            // open app permission settings
            activity.openAppSettings()
        }

        private fun retryStoragePermission(activity: UIActivity) {
            activity.requestPermission(ManifestPermission.STORAGE)
        }

        private fun openSettingsForStorage(activity: UIActivity) {
            // open app permission settings
            activity.openAppSettings()
        }

        private fun retryNotificationPermission(activity: UIActivity) {
            activity.requestPermission(ManifestPermission.NOTIFICATIONS_DEFAULT)
        }
    }
}
