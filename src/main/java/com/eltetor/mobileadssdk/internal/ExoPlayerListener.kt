/*
 * Forwards ExoPlayer callbacks to the video controller. Readiness reports the duration and the
 * ended state reports completion. An error first stops progress polling and is then passed on.
 */
package com.eltetor.mobileadssdk.internal

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerListener(
    private val controller: VideoPlayerController,
    private val player: ExoPlayer
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            // ExoPlayer reports duration in milliseconds as a Long, narrowed here to Int.
            // STATE_READY can be entered again, for example after buffering, so onDuration may run
            // more than once.
            Player.STATE_READY -> controller.onDuration(player.duration.toInt())
            Player.STATE_ENDED -> controller.onCompleted()
            else -> {}
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // The progress runnable is removed first, so no further progress ticks run once the error
        // has been handed to the controller.
        controller.handler.removeCallbacks(controller.progressRunnable)
        controller.onError(error)
    }
}
