package com.eltetor.mobileadssdk.internal

internal class PlaybackEndAction(private val video: PlayerAdController) : () -> Unit {
    /**
     * The guard makes `onAdCompleted` run only once per view, even if the player reports the end
     * several times.
     */
    override fun invoke() {
        if (!video.completed) {
            video.completed = true
            video.onAdCompleted()
        }
    }
}
