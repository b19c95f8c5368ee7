package com.eltetor.mobileadssdk.internal

/**
 * Holds the VPAID URL. The other fields stay null until they are assigned.
 */
internal class VpaidConfig(val vpaidUrl: String) {
    var adParameters: String? = null
    var vpaidView: VpaidAdView? = null
}
