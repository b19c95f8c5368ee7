/*
 * Starts the Datadog SDK when Android creates this content provider, so telemetry is set up
 * without any call from the host app. onCreate logs the SDK version, initializes Datadog with the
 * provider's context, the EU1 site and granted tracking consent, and then logs the outcome. The
 * remaining ContentProvider methods are empty stubs.
 */
package com.eltetor.mobileadssdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.eltetor.mobileadssdk.common.SdkLogger
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent

/**
 * DataDogProvider initializes the DataDog SDK at application launch.
 */
class DataDogProvider: ContentProvider() {
    override fun onCreate(): Boolean {
        try {
            SdkLogger.info("BMAS", "Eltetor Mobile Ads 2.0.0")

            // The provider's context is null-checked; a null context skips initialization and logs
            // the not-initialized warning in the elvis branch instead.
            this.context?.let {
                Datadog.initialize(
                    it,
                    Credentials(
                        clientToken = "YOUR_DATADOG_CLIENT_TOKEN",
                        envName = "release",
                        variant = "",
                        rumApplicationId = "",
                    ),
                    Configuration.Builder(
                        true,
                        true,
                        true,
                        false
                    )
                        .useSite(DatadogSite.EU1)
                        .build(),
                    TrackingConsent.GRANTED
                )

                SdkLogger.info("BMAS", "DataDog initialized")
            } ?: run {
                SdkLogger.warn("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.message)
            }

        } catch (e: Exception) {
            // Any Exception from logging or Datadog.initialize is logged as a warning rather than
            // thrown out of onCreate.
            SdkLogger.warn("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.message, e)
        }

        // Returns false on every path, whether or not initialization succeeded.
        return false
    }

    /**
     * The provider holds no data: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

}
