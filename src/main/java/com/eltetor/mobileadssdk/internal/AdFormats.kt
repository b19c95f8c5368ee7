/*
 * Holds the id, loaded flag, priority and ad kind that every ad format subclass shares.
 */
package com.eltetor.mobileadssdk.internal

internal abstract class AdFormats {

    var adId: String? = null
    var loaded: Boolean = false
    var priority: Int = -1

    var adType = AdType.UNDEFINED

    enum class AdType {
        UNDEFINED,
        INTERSTITIAL,
        REWARDED
    }
}
