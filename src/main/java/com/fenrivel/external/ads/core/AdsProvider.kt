package com.fenrivel.external.ads.core

import android.app.Activity
import android.view.View

interface AdsProvider {

    fun setAdsListener(handle: AdsHandle)

    fun isInterstitialReady(): Boolean

    fun loadRewarded(
        adUnitId: String,
        placement: String,
        activity: Activity,
        params: Map<String, String>,
        onLoaded: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    )

    fun isRewardedReady(adUnitId: String): Boolean
    fun initializeSdk(
        adUnitId: String,
        activity: Activity,
        placement: String,
        isForced: Boolean,
        onShowed: () -> Unit
    )

    fun loadInterstitial(adUnitId: String, activity: Activity)

    /**
     * onLoaded receives a status flag and an Int time remaining; failures arrive through onError
     * as an AdsErrorStatus.
     */
    fun showRewarded(
        adUnitId: String,
        placement: String,
        activity: Activity,
        params: Map<String, String>,
        onLoaded: (status: Boolean, timeRemaining: Int) -> Unit,
        onError: (AdsErrorStatus) -> Unit
    )

    fun showInterstitial(
        adUnitId: String,
        activity: Activity,
        onRewarded: () -> Unit,
        onError: (AdsErrorStatus) -> Unit
    )

    /**
     * Returns the banner view; that same view is what removeBanner takes.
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
     * These hooks take the current Activity on resume and pause.
     */
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
}
