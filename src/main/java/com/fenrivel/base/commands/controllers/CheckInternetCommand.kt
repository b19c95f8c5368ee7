/*
 * Checks network reachability and logs the result. It sends the result as an analytics event, then
 * either calls onAvailable or shows a dialog with a retry button. Each retry press runs the whole
 * check again, including the log and the event. onAvailable is reached only through the available
 * branch.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import app.logging.logActivityMessage
import app.utils.network.NetUtil
import com.fenrivel.base.firebase.FirebaseTracker
import com.fenrivel.base.tasks.Command
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.vipspades.R

class CheckInternetCommand(private var activity: Activity, private var onAvailable: () -> Unit): Command {
    override fun execute() {
        if (NetUtil.isInternetAvailable(activity)) {
            // Internet is available
            // Continue with your application logic
            activity.logActivityMessage("Internet is available")
            FirebaseTracker.logEvent ("internet_available", null)
            onAvailable()

        } else {

            activity.logActivityMessage("Internet is not available")
            FirebaseTracker.logEvent ("internet_unavailable", null)

            // The dialog is built on the UI thread, so execute can be called from any thread.
            activity.runOnUiThread {

                showNoConnectionAlert()
            }
        }
    }

    private fun showNoConnectionAlert() {

        val title = activity.resources.getString(R.string.alert_title_NoConnection)
        val message = activity.resources.getString(R.string.alert_message_NoConnection)
        val retryButton = activity.resources.getString(R.string.alert_button_Retry)
        DialogHelper.showDialog(title, message, retryButton, { retryCheck() }, null, null, activity, activity.isFinishing)
    }

    /**
     * Retry re-enters execute, so another dialog appears after each failed attempt, with no limit
     * on attempts.
     */
    private fun retryCheck() {
        // Retry the internet check
        execute()
    }
}
