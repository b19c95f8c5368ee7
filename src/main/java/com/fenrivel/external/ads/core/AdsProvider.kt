/*
 * Declares what an ad network integration must provide: SDK start-up, rewarded and interstitial
 * loading and showing, banner views, and activity lifecycle forwarding. Outcomes arrive through
 * callbacks, and failures are reported as an AdsErrorStatus. createBanner returns the View for the
 * caller to place.
 */
package com.fenrivel.external.ads.core

import android.app.Activity
import android.view.View

interface AdsProvider {

    fun setAdsListener(handle: AdsHandle)

    fun isInterstitialReady(): Boolean

    /**
     * Rewarded ads are handled per adUnitId, so isRewardedReady needs the same id. The
     * interstitial readiness check takes none.
     */
    fun loadRewarded(
        placement: String,
        adUnitId: String,
        activity: Activity,
        params: Map<String, String>,
        onLoaded: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    )

    fun isRewardedReady(adUnitId: String): Boolean
    fun initializeSdk(
        appId: String,
        activity: Activity,
        userId: String,
        testMode: Boolean,
        onInitialized: () -> Unit
    )

    fun loadInterstitial(adUnitId: String, activity: Activity)

    /**
     * onReward receives a reward flag and an Int time remaining; failures arrive through onError
     * as an AdsErrorStatus.
     */
    fun showRewarded(
        placement: String,
        adUnitId: String,
        activity: Activity,
        params: Map<String, String>,
        onReward: (shouldReward: Boolean, timeRemaining: Int) -> Unit,
        onError: (AdsErrorStatus) -> Unit
    )

    fun showInterstitial(
        adUnitId: String,
        activity: Activity,
        onClosed: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    )

    /**
     * The returned View is what removeBanner later takes back.
     */
    fun createBanner(
        adUnitId: String,
        activity: Activity,
        size: AdsSizes,
        onLoaded: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    ): View

    fun removeBanner(view: View)
    /**
     * These hooks receive the Activity that is resuming or pausing.
     */
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
}
