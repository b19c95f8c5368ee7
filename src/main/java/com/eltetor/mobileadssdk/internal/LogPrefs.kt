package com.eltetor.mobileadssdk.internal

import android.content.Context

/**
 * Saves the log level as an int under DATA_DOG_LEVEL_PREF in the app-private
 * "eltetor_preferences" file. apply() writes asynchronously.
 */
internal class LogPrefs(
    context: Context
) {

    val prefs = context.getSharedPreferences("eltetor_preferences", Context.MODE_PRIVATE)

    fun saveLogLevel(logLevel: LogLevel) {
        prefs.edit().putInt("DATA_DOG_LEVEL_PREF", logLevel.value).apply()
    }

    companion object {
        @Volatile
        var instance: LogPrefs? = null
    }
}
