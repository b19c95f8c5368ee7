/*
 * Builds a production environment config from the stored API and socket URLs and installs it into
 * the bundle storage's environment path. The installer's completion flag decides the outcome.
 * Success calls onSuccess, while failure logs an update_failed event and shows a retry dialog on
 * the UI thread. Retry reruns execute from the start, and execute keeps no fields between runs, so
 * each attempt builds its own storage, manager and installer.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import app.environment.EnvironmentManager
import app.logging.logActivityMessage
import core.base.common.content.BundleStorage
import core.base.common.installer.EnvironmentInstaller
import com.fenrivel.base.tasks.Command
import com.fenrivel.utils.helpers.AppConfig
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.vipspades.R
import com.fenrivel.base.firebase.FirebaseTracker

class EnvironmentSetupCommand(
    private val activity: Activity,
    private val onSuccess: () -> Unit
) : Command {

    private fun onSetupComplete(hadError: Boolean) {
        if (!hadError) {
            activity.logActivityMessage("Environment is ready!", true)
            onSuccess()
        } else {
            activity.logActivityMessage("Failed to setup environment!", true)
            reportSetupFailure()
        }
    }

    private fun reportSetupFailure() {
        // Uses the same event name and alert strings as the bundle update failure, so both
        // failures look alike in analytics and on screen.
        FirebaseTracker.logEvent("update_failed", null)
        try {
            // Posting to the UI thread lets this path run from whatever thread the installer
            // reports its result on.
            activity.runOnUiThread {
                showSetupFailedDialog()
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    private fun showSetupFailedDialog() {
        DialogHelper.showDialog(
            activity.resources.getString(R.string.alert_title_FailedToUpdateVersion),
            activity.resources.getString(R.string.alert_message_FailedToUpdateVersion),
            activity.resources.getString(R.string.alert_button_Retry),
            {
                retrySetup()
            },
            null,
            null,
            activity,
            activity.isFinishing
        )
    }

    private fun retrySetup() {
        execute()
    }

    override fun execute() {
        activity.logActivityMessage("Setting up environment...", true)
        val contentStore = BundleStorage(activity)
        val environmentManager = EnvironmentManager()
        val environmentInstaller = EnvironmentInstaller()
        // Both URLs must be non-null, because the !! in the buildEnvironment call throws
        // NullPointerException otherwise.
        val baseURL = AppConfig.getApiUrl()
        val webSocketURL = AppConfig.getSocketUrl()
        val environmentConfig = environmentManager.buildEnvironment(
            contentStore,
            baseURL!!,
            webSocketURL!!,
            "production"
        )

        // Failures reported through onCompleted reach onSetupComplete and its dialog, but an
        // exception thrown by install itself is only printed here.
        try {
            environmentInstaller.install(
                config = environmentConfig,
                targetPath = contentStore.getEnvironmentPath(),
                onCompleted = { hadError ->
                    onSetupComplete(hadError)
                }
            )
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }
}
