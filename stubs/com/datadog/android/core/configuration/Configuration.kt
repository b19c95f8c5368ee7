// Stand-in for the Datadog Android SDK 1.x configuration classes (not served).
package com.datadog.android.core.configuration

import com.datadog.android.DatadogSite

class Credentials(val clientToken: String, val envName: String, val variant: String, val rumApplicationId: String?)

class Configuration(
    val logsEnabled: Boolean,
    val tracesEnabled: Boolean,
    val crashReportsEnabled: Boolean,
    val rumEnabled: Boolean,
    val site: DatadogSite
) {
    class Builder(
        private val logsEnabled: Boolean,
        private val tracesEnabled: Boolean,
        private val crashReportsEnabled: Boolean,
        private val rumEnabled: Boolean
    ) {
        private var site = DatadogSite.US1

        fun useSite(site: DatadogSite) = apply { this.site = site }

        /**
         * Keeps only flags and site; Datadog's builder also holds batch and upload settings.
         */
        fun build() = Configuration(logsEnabled, tracesEnabled, crashReportsEnabled, rumEnabled, site)
    }
}
