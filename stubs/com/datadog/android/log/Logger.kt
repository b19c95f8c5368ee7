// Stand-in for the Datadog Android SDK 1.x log.Logger (not served): sends each entry, with its
// attributes, to the Datadog stand-in when Datadog logs are enabled, and to logcat when asked.
package com.datadog.android.log

import android.util.Log
import com.datadog.android.Datadog

class Logger private constructor(
    private val serviceName: String,
    private val loggerName: String,
    private val datadogLogsEnabled: Boolean,
    private val logcatLogsEnabled: Boolean
) {
    private val attributes = LinkedHashMap<String, Any?>()

    fun addAttribute(key: String, value: String?) {
        attributes[key] = value
    }

    fun log(priority: Int, message: String, throwable: Throwable? = null) {
        if (logcatLogsEnabled) Log.println(priority, loggerName, message)
        if (datadogLogsEnabled) {
            Datadog.send("$priority $serviceName: $message${throwable?.let { " $it" } ?: ""} $attributes")
        }
    }

    class Builder {
        private var serviceName = "android"
        private var loggerName = "logger"
        private var datadogLogsEnabled = true
        private var logcatLogsEnabled = false

        /**
         * Both arguments are ignored here; in the Datadog SDK they add network details to each
         * entry and link entries to the active trace.
         */
        fun setNetworkInfoEnabled(enabled: Boolean) = this
        fun setBundleWithTraceEnabled(enabled: Boolean) = this
        fun setLogcatLogsEnabled(enabled: Boolean) = apply { logcatLogsEnabled = enabled }
        fun setDatadogLogsEnabled(enabled: Boolean) = apply { datadogLogsEnabled = enabled }
        fun setServiceName(name: String) = apply { serviceName = name }
        fun setLoggerName(name: String) = apply { loggerName = name }
        fun build() = Logger(serviceName, loggerName, datadogLogsEnabled, logcatLogsEnabled)
    }
}
