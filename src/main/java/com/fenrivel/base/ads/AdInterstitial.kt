/*
 * Loads one AdMob interstitial at a time into a slot held in the companion object and shows it on
 * request. loadAd picks the ad unit id, and on success stores the ad. It then wires paid events to
 * Attribution ad revenue and the full-screen callbacks to the caller's AdCallback, and only then
 * calls onAdLoaded. showAd reads the slot that loadAd fills, so it only shows something after a
 * successful load.
 */
package com.fenrivel.base.ads

import android.app.Activity
import android.content.Context
import com.fenrivel.base.attribution.Attribution
import com.fenrivel.vipspades.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import lib.common.util.log.DebugLog
import lib.common.util.session.SessionData

class AdInterstitial {

    companion object {
        val instance: AdInterstitial by lazy { InstanceHolder.adInterstitial }
        /**
         * All callers share this slot. A new successful load overwrites it, and a failed load
         * clears it to null, after which showAd does nothing.
         */
        private var interstitialAd: InterstitialAd? = null

        fun loadAd(context: Context, listener: AdCallback) {
            val request = AdRequest.Builder().build()
            var adId: String

            // When the ADMOB_TEST boolean resource is true, the fixed test unit id from strings is
            // used. Otherwise the interstitial id held by the session is used.
            adId = if (context.resources.getBoolean(R.bool.ADMOB_TEST)) {
                context.resources.getString(R.string.ADMOB_INTERSTITIAL_TEST_ID)
            } else {
                SessionData.getInstance().interstitialId
            }

            InterstitialAd.load(context, adId, request, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    DebugLog.i(context, "Interstitial failed with error: " + adError.code)
                    interstitialAd = null
                    listener.onAdFailed(adError.message)
                }

                override fun onAdLoaded(_interstitialAd: InterstitialAd) {
                    DebugLog.i(context, "Ad was loaded.")
                    interstitialAd = _interstitialAd
                    // The listeners are attached before the caller hears onAdLoaded, so a show
                    // started from that callback already reports revenue and dismissal. For
                    // example, a paid value of 2500000 micros reaches Attribution as 2.5.
                    interstitialAd?.let { ad ->
                        ad.onPaidEventListener = OnPaidEventListener { adValue ->
                            // Ad value is reported in micros of the currency unit
                            Attribution.instance.trackAdRevenue(adValue.valueMicros / 1000000.0, adValue.currencyCode)
                        }
                        // Both show failure and dismissal go to the listener passed to the load
                        // that produced this ad.
                        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                super.onAdFailedToShowFullScreenContent(adError)
                                DebugLog.i(context, "Interstitial failed with error: " + adError.code)
                                listener.onAdFailed(adError.message)
                            }

                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                DebugLog.i(context, "Closed.")
                                listener.onAdClosed()
                            }
                        }
                    }
                    listener.onAdLoaded()
                }
            })
        }

        fun showAd(activity: Activity) {
            // With no loaded ad, because none was loaded yet or the last load failed, this returns
            // without showing anything.
            interstitialAd?.let { it.show(activity); }
        }

    }

    /**
     * Holds the single AdInterstitial behind the lazy instance. The ad state itself lives in the
     * companion, not in this object.
     */
    private object InstanceHolder {
        val adInterstitial = AdInterstitial()
    }
}
