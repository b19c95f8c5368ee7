/*
 * Runs an emulator detector for the current activity with the emulator ids from NativeConfig, then
 * lets the launch chain continue through onSuccess.
 */
package com.fenrivel.base.commands.controllers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.fenrivel.base.tasks.Command
import com.fenrivel.utils.helpers.NativeConfig
import com.fenrivel.utils.helpers.AppRestarter
import com.fenrivel.vipspades.BuildConfig
import com.fenrivel.vipspades.R
import lib.device.emulator.detector.EmulatorDetector

class CheckEmulatorCommand(private var activity: Activity, private var onSuccess: () -> Unit): Command {

    private val tag = "CheckEmulatorCommand"

    override fun execute() {

        try {
            // The ids come from NativeConfig and are copied into a list, because addIds takes a
            // list.
            val emIds = NativeConfig.getInstance().emulatorIds
            val authorizedEmulatorIds = emIds.toList()

            // Debug output is turned off, and the ids are added before detect is called.
            EmulatorDetector.with(activity)
                .setDebug(false)
                .addIds(authorizedEmulatorIds)
                .detect { _ ->

                    if (BuildConfig.BUILD_TYPE != "release") {
                        onSuccess()
                        return@detect
                    }

                    onSuccess()
                }
        } catch (e: Exception) {
            onSuccess()
        }
    }

    private val openUrlRunnable = Runnable {
        activity.finish() // Close the current activity
        val defaultUrl = activity.getString(R.string.DEFAULT_URL)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl)))
    }

    private val exitRunnable = Runnable {
        activity.finish()
        AppRestarter.restart(activity.applicationContext)
    }
}
