/*
 * Shows and hides an ad banner in the FrameLayout that holds a web view, and passes the banner
 * height to layoutAboveNavigation for the web view. showBanner first hides any earlier banner,
 * then asks the AdsProvider for a new one. On success it adds and tags the banner, then applies
 * its measured height on the web view's next pre-draw. On failure it applies the banner height or
 * zero. Banners are found again only through the R.id.ad_banner_id tag.
 */
package com.fenrivel.utils.helpers

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.logging.logActivityMessage
import com.fenrivel.external.ads.core.AdsProvider
import com.fenrivel.external.ads.core.AdsSizes
import com.fenrivel.vipspades.R

fun Activity.hideBanner(
    webView: View, adsManager: AdsProvider, animate: Boolean
) {
    runOnUiThread {
        removeBanner(webView, this, adsManager, animate)
    }
}

private fun removeBanner(
    webView: View, activity: Activity, adsManager: AdsProvider, animate: Boolean
) {
    // The web view's parent must be a FrameLayout, or this cast throws.
    val root = webView.parent as FrameLayout

    // Znajdź baner
    val existingAd = root.findViewById<View>(R.id.ad_banner_id)

    if (existingAd == null) {
        activity.logActivityMessage("No banner to remove")
        return
    }

    root.removeView(existingAd)
    adsManager.removeBanner(existingAd)

    if (animate) {
        webView.layoutAboveNavigation(activity, 0, Gravity.BOTTOM)
    }

    activity.logActivityMessage("Banner removed")
}

fun View.onNextPreDraw(runnable: Runnable) {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            runnable.run()
            // The listener removes itself, so the runnable fires once; returning true lets the
            // draw go ahead.
            viewTreeObserver.removeOnPreDrawListener(this)
            return true
        }
    })
}

fun Activity.showBanner(webView: View, adsManager: AdsProvider, adUnitId: String) {
    val root = webView.parent as FrameLayout

    // usuń poprzedni baner
    hideBanner(webView, adsManager, animate = true)

    // The callbacks read bannerAd, so they must run only after createBanner has returned and
    // assigned it.
    lateinit var bannerAd: View

    runOnUiThread {
        bannerAd = adsManager.createBanner(adUnitId, this, AdsSizes.SMART, {
            logActivityMessage("Showing banner success")

            root.addView(bannerAd)

            // The height is read at pre-draw because measuredHeight stays zero until the banner
            // has been measured.
            webView.onNextPreDraw {
                applyBannerHeight(webView, this, bannerAd)
            }

            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            )

            // This id is the tag that removeBanner looks up.
            bannerAd.id = R.id.ad_banner_id
            bannerAd.layoutParams = layoutParams
        }, { errorCode ->
            logActivityMessage("Showing banner failed with $errorCode code")

            webView.onNextPreDraw { adjustHeightOnDraw(bannerAd, webView, this) }
        })
    }
}


private fun applyBannerHeight(webView: View, activity: Activity, bannerAd: View) {
    webView.layoutAboveNavigation(activity, bannerAd.measuredHeight, Gravity.BOTTOM)
}

private fun adjustHeightOnDraw(bannerAd: View, webView: View, activity: Activity) {
    // A height of zero means the banner was never laid out, so the offset falls back to 0.
    if (bannerAd.height > 0) {
        webView.layoutAboveNavigation(activity, bannerAd.measuredHeight, Gravity.BOTTOM)
    } else {
        webView.layoutAboveNavigation(activity, 0, Gravity.BOTTOM)
    }
}
