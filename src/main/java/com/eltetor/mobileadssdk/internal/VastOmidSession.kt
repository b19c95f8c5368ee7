package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.SdkLogger

internal class VastOmidSession(adData: VastAdData): AdSessionBase() {
    var mediaEvents: OmidMediaEvents? = null

    init {
        try {
            // A session starts only if ads are enabled, OMID is available and verifications exist.
            // Otherwise mediaEvents stays null. Exceptions are logged, never thrown.
            if(EltetorInternal.omsdkEnabled && OmidAvailability.isAvailable()) {
                adData.verifications.takeIf { it.isNotEmpty() }?.let {
                    startSession(adData)
                    mediaEvents = OmidMediaEvents.create(adSession)
                } ?: run {
                    SdkLogger.debug("BMAS:OMID", "No ad verification data")
                }
            }
        } catch (ex: Exception) {
            SdkLogger.logException(ex, "BMAS:OMID", ex)
        }
    }
}
