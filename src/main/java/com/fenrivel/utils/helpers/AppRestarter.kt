package com.fenrivel.utils.helpers

import android.content.Context
import android.content.Intent

/**
 * Restarts the app: its launcher activity in a fresh task, then the process ends so that all
 * in-memory state starts again.
 */
object AppRestarter {
    @JvmStatic
    fun restart(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        context.startActivity(Intent.makeRestartActivityTask(intent!!.component))
        Runtime.getRuntime().exit(0)
    }
}
