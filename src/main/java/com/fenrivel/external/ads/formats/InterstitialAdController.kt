/*
 * Wraps a single MAX interstitial and relays its hide and display-failure events to the callbacks
 * kept from showAd. The ad object is built on the first loadAd and kept afterwards, so later loads
 * with another unit id or activity reuse the first object. showAd reads that object directly and
 * so needs a loadAd before it.
 */
package com.fenrivel.external.ads.formats

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.fenrivel.external.ads.core.AdsErrorStatus

class InterstitialAdController : MaxAdListener {

    /**
     * Replaced only by non-null arguments to showAd, so callbacks from one show stay in place for
     * later shows that pass null.
     */
    private var onClosedCallback: (() -> Unit)? = null
    private var onErrorCallback: ((AdsErrorStatus) -> Unit)? = null

    private lateinit var interstitialAd: MaxInterstitialAd

    private fun createInterstitialAd(adUnitId: String, activity: Activity) {
        if (!this::interstitialAd.isInitialized) {
            interstitialAd = MaxInterstitialAd(adUnitId, activity)
            interstitialAd.setListener(this)
        }
    }

    fun isReady(): Boolean {
        if (!this::interstitialAd.isInitialized)
            return false

        return interstitialAd.isReady
    }

    /**
     * Every call after the first asks the same ad object to load again.
     */
    fun loadAd(adUnitId: String, activity: Activity) {
        createInterstitialAd(adUnitId, activity)
        interstitialAd.loadAd()
    }

    fun showAd(
        placement: String,
        onClosed: (() -> Unit)?,
        onError: ((AdsErrorStatus) -> Unit)?
    ) {
        onClosed?.let { onClosedCallback = onClosed }
        onError?.let { onErrorCallback = onError }

        interstitialAd.showAd(placement)
    }

    override fun onAdLoaded(ad: MaxAd?) {
        Log.d("MAX_INTERSTITIALS", "ad loaded...")
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Log.d("MAX_INTERSTITIALS", "ad displayed...")
    }

    /**
     * Runs onClosed after each hide; no reload happens here, so the next show needs another
     * loadAd.
     */
    override fun onAdHidden(ad: MaxAd?) {
        Log.d("MAX_INTERSTITIALS", "ad hidden...")
        onClosedCallback?.invoke()
    }

    override fun onAdClicked(ad: MaxAd?) {
        Log.d("MAX_INTERSTITIALS", "ad clicked...")
    }

    /**
     * Load failures are only logged; the error callback fires on display failure.
     */
    override fun onAdLoadFailed(adUnitId: String?, maxError: MaxError?) {
        Log.d("MAX_INTERSTITIALS", "ad load failed...")

    }

    override fun onAdDisplayFailed(ad: MaxAd?, maxError: MaxError?) {
        var error = AdsErrorStatus.GenericError

        // Same code mapping as the banner controller, with GenericError for any other or null
        // code.
        when (maxError?.code) {
            -1000 -> error = AdsErrorStatus.NoConnection
            204 -> error = AdsErrorStatus.NoAdsToShow
        }

        onErrorCallback?.invoke(error)
    }
}
