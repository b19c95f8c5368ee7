/*
 * Supplies MAX banner views in two shapes, an adaptive full-width banner for SMART and a 300 by
 * 250 dp rectangle for every other size, and acts as the listener for both. Each shape has one
 * view that is built on demand and reused until onAdHidden destroys it, after which the next
 * getBannerView builds a new one. Both views share one pair of load and error callbacks, so
 * whichever request came last receives events from either banner. Every getBannerView call sets
 * layout params, detaches the view from any old parent, then starts auto-refresh and a load.
 */
package com.fenrivel.external.ads.formats

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.fenrivel.external.ads.core.AdsErrorStatus
import com.fenrivel.external.ads.core.AdsSizes
import com.safedk.android.internal.special.SpecialsBridge

class BannerAdController : MaxAdViewAdListener {

    /**
     * Replaced only by non-null arguments, so a request that passes null keeps the callback from
     * an earlier request.
     */
    private var onErrorCallback: ((AdsErrorStatus) -> Unit)? = null
    private var onLoadedCallback: (() -> Unit)? = null

    /**
     * Both views are lateinit; the isInitialized checks in getBannerView and onAdHidden cover use
     * before the first request for that shape.
     */
    private lateinit var bottomBannerAdView: MaxAdView
    private lateinit var mrecBannerAdView: MaxAdView
    /**
     * Set when onAdHidden destroys a view, so that the next request builds a new one.
     */
    private var bottomBannerDestroyed = false
    private var mrecBannerDestroyed = false

    /**
     * Clears the destroyed flag and registers this controller as the listener, so events from the
     * new view reach the callbacks.
     */
    private fun createBottomBanner(adUnitId: String, activity: Activity) {
        bottomBannerAdView = MaxAdView(adUnitId, activity)
        bottomBannerDestroyed = false
        bottomBannerAdView.setListener(this)
    }

    private fun createMrecBanner(adUnitId: String, activity: Activity) {
        mrecBannerAdView = MaxAdView(adUnitId, activity)
        mrecBannerDestroyed = false
        mrecBannerAdView.setListener(this)
    }

    fun getBannerView(
        id: String,
        activity: Activity,
        sizes: AdsSizes,
        onLoaded: (() -> Unit)?,
        onError: ((AdsErrorStatus) -> Unit)?
    ): View {
        onError?.let { onErrorCallback = onError }
        onLoaded?.let { onLoadedCallback = onLoaded }

        if (sizes == AdsSizes.SMART) {
            // The view is built on the first call and after a hide destroyed it. Other calls reuse
            // it and ignore a different id or activity.
            if (!this::bottomBannerAdView.isInitialized || bottomBannerDestroyed)
                createBottomBanner(id, activity)

            // The height is the adaptive banner height in dp for this activity, converted to
            // pixels; the width fills the parent.
            val heightPx = AppLovinSdkUtils.dpToPx(
                activity,
                MaxAdFormat.BANNER.getAdaptiveSize(activity).height
            )
            bottomBannerAdView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                heightPx
            )

            // A new wrapper FrameLayout is built on each call and returned instead of the bare
            // view.
            val bannerContainer = FrameLayout(activity.applicationContext)

            // Detach the reused banner from its previous container before adding it again
            if (bottomBannerAdView.parent != null) {
                (bottomBannerAdView.parent as ViewGroup).removeView(bottomBannerAdView)
            }

            bannerContainer.addView(bottomBannerAdView)

            // Results of this load arrive through onAdLoaded or onAdLoadFailed below.
            bottomBannerAdView.startAutoRefresh()
            bottomBannerAdView.loadAd()

            return bannerContainer
        } else {
            if (!this::mrecBannerAdView.isInitialized || mrecBannerDestroyed)
                createMrecBanner(id, activity)

            // Fixed size in dp converted to pixels, for example 600 by 500 px on a screen with
            // density 2.0.
            val width = AppLovinSdkUtils.dpToPx(activity, 300)
            val height = AppLovinSdkUtils.dpToPx(activity, 250)
            mrecBannerAdView.layoutParams = FrameLayout.LayoutParams(width, height)

            // The reused view is returned bare, so it leaves its previous container first.
            if (mrecBannerAdView.parent != null) {
                (mrecBannerAdView.parent as ViewGroup).removeView(mrecBannerAdView)
            }

            mrecBannerAdView.startAutoRefresh()
            mrecBannerAdView.loadAd()

            return mrecBannerAdView
        }
    }

    override fun onAdClicked(ad: MaxAd?) {
        Log.d("MAX_BANNERS", "ad clicked...")
    }

    /**
     * A hide on either banner destroys every view that exists, since the ad argument is not
     * checked.
     */
    override fun onAdHidden(ad: MaxAd?) {
        // Only the views requested so far exist.
        if (this::bottomBannerAdView.isInitialized) {
            bottomBannerAdView.stopAutoRefresh()
            SpecialsBridge.maxAdViewDestroy(bottomBannerAdView)
            bottomBannerDestroyed = true
        }
        if (this::mrecBannerAdView.isInitialized) {
            mrecBannerAdView.stopAutoRefresh()
            SpecialsBridge.maxAdViewDestroy(mrecBannerAdView)
            mrecBannerDestroyed = true
        }
        Log.d("MAX_BANNERS", "ad hidden...")
    }

    override fun onAdLoaded(ad: MaxAd?) {
        onLoadedCallback?.invoke()
        Log.d("MAX_BANNERS", "ad loaded...")
    }

    override fun onAdLoadFailed(adUnitId: String?, maxError: MaxError?) {
        var error = AdsErrorStatus.GenericError

        // MAX code -1000 maps to NoConnection and 204 to NoAdsToShow; any other code, or a null
        // error, stays GenericError.
        when (maxError?.code) {
            -1000 -> error = AdsErrorStatus.NoConnection
            204 -> error = AdsErrorStatus.NoAdsToShow
        }

        onErrorCallback?.invoke(error)
        Log.d("MAX_BANNERS", "ad load failed...")
    }

    /**
     * Expand, collapse and display-failure events are not passed on to callers.
     */
    override fun onAdExpanded(ad: MaxAd?) {

    }

    override fun onAdCollapsed(ad: MaxAd?) {

    }

    override fun onAdDisplayFailed(ad: MaxAd?, maxError: MaxError?) {

    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Log.d("MAX_BANNERS", "ad displayed...")
    }
}
