// Stand-in for the Datadog Android SDK 1.x (com.datadoghq:dd-sdk-android, not served): keeps the
// configuration and, in place of Datadog's intake, the log entries the SDK's loggers send.
package com.datadog.android

import android.content.Context
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent

enum class DatadogSite { US1, US3, US5, EU1, US1_FED, AP1 }

object Datadog {
    var credentials: Credentials? = null
        private set
    var configuration: Configuration? = null
        private set
    var trackingConsent = TrackingConsent.PENDING
        private set

    /** The entries sent, each "priority service: message". */
    val sentLogs = ArrayList<String>()

    @JvmStatic
    fun initialize(context: Context, credentials: Credentials, configuration: Configuration, trackingConsent: TrackingConsent) {
        this.credentials = credentials
        this.configuration = configuration
        this.trackingConsent = trackingConsent
    }

    @JvmStatic
    fun isInitialized() = credentials != null

    internal fun send(entry: String) {
        if (isInitialized() && trackingConsent == TrackingConsent.GRANTED && configuration?.logsEnabled == true) {
            synchronized(sentLogs) { sentLogs.add(entry) }
        }
    }
}
