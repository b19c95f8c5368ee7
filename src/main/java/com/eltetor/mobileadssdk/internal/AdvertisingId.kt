/*
 * Suspends on the IO dispatcher to ask Google Play services for the advertising id. It returns
 * that id, or keeps the default string when tracking is limited, the id is null, or the lookup
 * throws.
 */
package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getAdvertisingId() = withContext(Dispatchers.IO) {
    var id = "00000000-0000-0000-0000-000000000000"
    try {
        val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(EltetorInternal.applicationContext)
        // Either condition keeps the default and logs both the limit flag and whether an id was
        // present.
        if (advertisingId.isLimitAdTrackingEnabled || advertisingId.id == null) {
            SdkLogger.log(
                "BMAS",
                ErrorMessage.FAILED_TO_GET_AD_ID.format(
                    advertisingId.isLimitAdTrackingEnabled,
                    advertisingId.id != null
                )
            )
        } else {
            id = advertisingId.id!!
        }
    } catch (exception: Exception) {
        // Any exception is logged with its message, and the default id is returned.
        SdkLogger.log("BMAS", ErrorMessage.FAILED_TO_CONNECT_TO_AD_ID_PROVIDER.format(exception.message))
    }
    id
}
