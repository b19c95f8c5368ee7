package com.eltetor.mobileadssdk.internal

/**
 * Wraps the VAST tag string in an SdkConfig.
 */
internal object VastTagMapper:(String)->SdkConfig {
    override fun invoke(vastTag: String): SdkConfig {
        return SdkConfig(vastTag)
    }
}
