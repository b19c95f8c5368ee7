package com.eltetor.mobileadssdk.internal

internal class FirstFrameAction(private val video: PlayerAdView) : () -> Unit {
    /**
     * The guard makes `onFirstFrame` run only once per view, even if the player reports several
     * first frames.
     */
    override fun invoke() {
        if (!video.firstFrameRendered) {
            video.firstFrameRendered = true
            video.onFirstFrame()
        }
    }
}
