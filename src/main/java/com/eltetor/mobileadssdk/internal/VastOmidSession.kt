package com.eltetor.mobileadssdk.internal

import com.eltetor.mobileadssdk.common.Logger2

internal class VastOmidSession(adData: AdData2): AdSessionBase() {
    var adSession2: OmidAdEvents? = null

    init {
        try {
            // A session starts only if ads are enabled, OMID is available and verifications exist.
            // Otherwise adSession2 stays null. Exceptions are logged, never thrown.
            if(SdkInternal.isAdsEnabled() && OmidAvailability.isAvailable()) {
                adData.adVerifications().takeIf { it.isNotEmpty() }?.let {
                    startSession(adData)
                    adSession2 = OmidAdEvents.create(adSession)
                } ?: run {
                    Logger2.debug("BMAS:OMID", "No ad verification data")
                }
            }
        } catch (ex: Exception) {
            AdLogger.logException(ex, "BMAS:OMID", ex)
        }
    }
}
