/*
 * Reads the "app_version" string from remote config and compares it with the installed version
 * name. The launch chain then either continues or is held by an update dialog. When the remote
 * version is greater, the only way on is the dialog's button, which calls onUpdate, and onSuccess
 * is not called on that path. Otherwise onSuccess runs at once, on whatever thread called execute.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import app.logging.logActivityInfo
import core.base.common.firebase.remoteconfig.RemoteConfigManager
import com.fenrivel.base.tasks.Command
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.utils.helpers.VersionUtils
import com.fenrivel.vipspades.BuildConfig
import com.fenrivel.vipspades.R

class CheckAppUpdateCommand(private val activity: Activity, private var onUpdate: () -> Unit, private var onSuccess: () -> Unit): Command {
    override fun execute() {

        val remoteConfig = RemoteConfigManager.getInstance()
        val remoteVersion = remoteConfig.getRemoteConfig().getString("app_version")

        activity.logActivityInfo("Remote version is " + remoteVersion, true)

        // The remote value is passed first, so true means the remote version is newer than
        // BuildConfig.VERSION_NAME.
        val shouldForceUpdate = VersionUtils.isVersionGreater(remoteVersion, BuildConfig.VERSION_NAME)
        if(shouldForceUpdate) {

            activity.logActivityInfo("Remote version is larger. Update now!", true)
            // runOnUiThread lets execute be called from any thread while the dialog is still built
            // on the UI thread.
            activity.runOnUiThread {

                // Show a popup to force the user to update
                showUpdateAlert()
            }

        } else {

            activity.logActivityInfo("Remote version is lower or equal with current app version.", true)
            onSuccess()
        }
    }

    private fun showUpdateAlert() {
        val title = activity.resources.getString(R.string.alert_title_NewAppUpdate)
        val message = activity.resources.getString(R.string.alert_message_NewAppUpdate)
        val updateButton = activity.resources.getString(R.string.alert_button_Update)
        // Only the update button gets an action, and that action calls onUpdate.
        DialogHelper.showDialog(title, message, updateButton, { onUpdate() }, null, null, activity, activity.isFinishing)
    }
}
