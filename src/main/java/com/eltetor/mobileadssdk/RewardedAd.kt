/*
 * Wraps an AdController set up for the rewarded format, with the same pass-through shape as the
 * interstitial wrapper: the listener is stored on the controller, and load and show forward to
 * loadAd and showAd.
 */
package com.eltetor.mobileadssdk

import android.content.Context
import com.eltetor.mobileadssdk.internal.AdController
import com.eltetor.mobileadssdk.internal.AdFormats

class RewardedAd(adUnitId: String, context: Context) {
    @JvmField
    internal val delegate: AdController = AdController(adUnitId, context, AdFormats.AdType.REWARDED)

    fun setAdListener(listener: RewardedAdListener) {
        delegate.listener = listener
    }

    fun load() {
        delegate.loadAd()
    }

    fun show() {
        delegate.showAd()
    }

    /**
     * Every AdListener callback defaults to a no-op, so subclasses override only the events they
     * need.
     */
    abstract class RewardedAdListener : AdListener {
        override fun onAdLoaded(adUnitId: String) {}
        override fun onAdLoadFailed(adUnitId: String, reason: String?) {}
        override fun onAdShowFailed(adUnitId: String, reason: String?) {}
        override fun onAdVideoStarted(adUnitId: String) {}
        override fun onAdVideoCompleted(adUnitId: String) {}
        override fun onAdOpened(adUnitId: String) {}
        override fun onAdImpression(adUnitId: String) {}
        override fun onAdClicked(adUnitId: String) {}
        override fun onAdClosed(adUnitId: String) {}

        /**
         * Extra open hook beyond AdListener, also a no-op by default.
         */
        open fun onUserRewarded(adUnitId: String) {}
    }
}
