package com.eltetor.mobileadssdk.internal

/**
 * Callbacks that AdPresenter posts to the main looper for closing, progress and enabling close.
 */
internal interface VideoPlayerView : VideoPlayerListener {

    fun closeAd()

    fun onProgressChanged(current: Int, total: Int)

    fun enableClose()

    /**
     * Showing the ad failed: the view ends.
     */
    fun reportShowFailure(message: String)
}
