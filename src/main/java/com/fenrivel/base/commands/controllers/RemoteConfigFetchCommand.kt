/*
 * Loads Firebase Remote Config in two chained async steps, fetch and then activate. execute stores
 * the instance in RemoteConfigManager, applies settings and defaults, and starts the fetch.
 * onFetchCompleted activates the config held by that manager, and onActivateCompleted ends the
 * chain. Each run calls exactly one of onSuccess or onFailure, and a failed fetch or a failed
 * activate both give onFailure.
 */
package com.fenrivel.base.commands.controllers

import app.logging.debugLog
import core.base.common.firebase.remoteconfig.RemoteConfigManager
import com.fenrivel.base.tasks.Command
import com.fenrivel.vipspades.BuildConfig
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class RemoteConfigFetchCommand(
    private val cacheExpiration: Long,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : Command {

    private fun onFetchCompleted(fetchTask: Task<Void>) {
        debugLog("Firebase configuration fetch - completed! ${fetchTask.isSuccessful}")

        if (fetchTask.isSuccessful) {
            RemoteConfigManager.getInstance().getRemoteConfig().activate().addOnCompleteListener { task ->
                onActivateCompleted(task)
            }
        } else {
            onFailure()
        }
    }

    private fun onActivateCompleted(activateTask: Task<Boolean>) {
        debugLog("Firebase configuration activate - completed! ${activateTask.isSuccessful}")
        if (activateTask.isSuccessful) {
            onSuccess()
        } else {
            onFailure()
        }
    }

    override fun execute() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        RemoteConfigManager.getInstance().setRemoteConfig(remoteConfig)

        // The 3600-second minimum interval governs fetches made without an argument, but the fetch
        // below passes cacheExpiration, which is used for that call instead.
        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600L)
            .build()

        // Neither this call nor setDefaultsAsync is waited on, so the fetch starts right after
        // both are issued.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        val remoteConfigDefaults = HashMap<String, Any>()
        // Defaults cover keys the fetched config does not supply, so app_version falls back to
        // this build's version name.
        remoteConfigDefaults["app_version"] = BuildConfig.VERSION_NAME
        remoteConfigDefaults["user_feedback_enabled"] = false

        remoteConfig.setDefaultsAsync(remoteConfigDefaults)
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener { task ->
            onFetchCompleted(task)
        }
    }
}
