package com.eltetor.mobileadssdk.internal

/**
 * Holds the VPAID URL. The companion fields stay null until they are assigned.
 */
internal class VpaidConfig(val vpaidUrl: String) {
    var companionHtml: String? = null
    var vpaidView: VpaidAdView? = null
}
