/*
 * Wraps an AdController set up for the interstitial format and forwards each call to it:
 * setAdListener stores the listener on the controller, and load and show call loadAd and showAd.
 */
package com.eltetor.mobileadssdk

import android.content.Context
import com.eltetor.mobileadssdk.internal.AdController
import com.eltetor.mobileadssdk.internal.AdFormats

class InterstitialAd(adUnitId: String, context: Context) {
    @JvmField
    internal val delegate: AdController = AdController(adUnitId, context, AdFormats.AdType.INTERSTITIAL)

    fun setAdListener(listener: InterstitialAdListener) {
        delegate.listener = listener
    }

    fun load() {
        delegate.loadAd()
    }

    fun show() {
        delegate.showAd()
    }

    /**
     * Only the opened callback and the two video callbacks default to no-ops; subclasses must
     * implement the load, load-failure, show-failure, impression, click and close callbacks.
     */
    abstract class InterstitialAdListener : AdListener {
        override fun onAdOpened(adUnitId: String) {}
        override fun onAdVideoStarted(adUnitId: String) {}
        override fun onAdVideoCompleted(adUnitId: String) {}

        abstract override fun onAdClicked(adUnitId: String)
        abstract override fun onAdClosed(adUnitId: String)
        abstract override fun onAdImpression(adUnitId: String)
        abstract override fun onAdLoadFailed(adUnitId: String, reason: String?)
        abstract override fun onAdLoaded(adUnitId: String)
        abstract override fun onAdShowFailed(adUnitId: String, reason: String?)
    }
}
