/*
 * Relays ad controller callbacks to the view. Completion, finish, progress and error events from
 * the primary or secondary ad controller are reposted to the main looper as VideoPlayerView calls.
 * primaryAd and secondaryAd are set from outside. Progress reads whichever ad is set, preferring
 * the primary. Errors go to both ads before the view is closed.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.os.Handler
import android.os.Looper

internal class AdPresenter(
    val view: VideoPlayerView,
    val context: Context
) : CreativeController.FinishListener, CreativeController.CompletionListener, VideoAdController.ProgressListener {

    var primaryAd: PlayerAdController? = null

    var secondaryAd: VpaidAdController? = null

    private fun notifyViewFinished() = view.closeAd()

    private fun notifyViewProgress(current: Int, total: Int) = view.onProgressChanged(current, total)

    private fun notifyViewCompleted() = view.enableClose()

    /**
     * A reset reuses closeAd because the view has no separate reset callback.
     */
    private fun notifyViewReset() = view.closeAd()

    override fun onCompleted() {
        // Posting makes the view call run on the main looper's thread, whatever thread delivered
        // the callback.
        Handler(Looper.getMainLooper()).post {
            notifyViewCompleted()
        }
    }

    fun onError(message: String) {
        // Both ads get the failure message before the view is reset.
        primaryAd?.reportShowFailure(message)
        secondaryAd?.reportShowFailure(message)

        Handler(Looper.getMainLooper()).post {
            notifyViewReset()
        }
    }

    override fun onProgress(current: Int) {
        if (primaryAd == null && secondaryAd == null) return

        // The early return above means that, when primaryAd is null, secondaryAd was non-null at
        // that check. For example, an interstitial at current 1200 sends (1200, 5000); any other
        // type sends (1200, its duration).
        val ad: VideoAdController = primaryAd ?: secondaryAd!!
        // Interstitials report a fixed total of 5000. Other ad types use the ad's duration
        // as the total.
        val total = if (ad.adData.adType == AdFormats.AdType.INTERSTITIAL) 5000 else ad.duration
        Handler(Looper.getMainLooper()).post {
            notifyViewProgress(
                current,
                total
            )
        }
    }

    override fun onFinished() {
        Handler(Looper.getMainLooper()).post {
            notifyViewFinished()
        }
    }
}
