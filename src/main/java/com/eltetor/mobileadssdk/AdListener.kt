/*
 * Defines the callbacks an ad reports during its lifecycle, each keyed by ad unit id; only the two
 * failure callbacks also carry an optional reason.
 */
package com.eltetor.mobileadssdk

interface AdListener {
    fun onAdLoaded(adUnitId: String)
    fun onAdLoadFailed(adUnitId: String, reason: String?)
    fun onAdShowFailed(adUnitId: String, reason: String?)
    fun onAdVideoStarted(adUnitId: String)
    fun onAdVideoCompleted(adUnitId: String)
    fun onAdOpened(adUnitId: String)
    fun onAdImpression(adUnitId: String)
    fun onAdClicked(adUnitId: String)
    fun onAdClosed(adUnitId: String)
}
