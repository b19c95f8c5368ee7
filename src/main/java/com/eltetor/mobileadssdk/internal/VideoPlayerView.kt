package com.eltetor.mobileadssdk.internal

/**
 * Callbacks that AdPresenter posts to the main looper for ready, progress and close.
 */
internal interface VideoPlayerView : VideoPlayerListener {

    fun onAdReady()

    fun onProgressChanged(current: Int, total: Int)

    fun onAdClosed()

    /**
     * Showing the ad failed: the view ends.
     */
    fun reportShowFailure(message: String)
}
