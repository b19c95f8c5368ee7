package com.eltetor.mobileadssdk.internal

/**
 * Wraps the init response's JSON text in an SdkConfig.
 */
internal object SdkConfigMapper:(String)->SdkConfig {
    override fun invoke(json: String): SdkConfig {
        return SdkConfig(json)
    }
}
