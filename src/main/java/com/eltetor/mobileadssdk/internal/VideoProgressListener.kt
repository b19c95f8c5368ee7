/*
 * Handles each progress tick. The first tick starts the video and records the impression, and
 * every tick is forwarded to the controller. Once a duration is known, each quartile tracker fires
 * once as progress passes its share of the duration.
 */
package com.eltetor.mobileadssdk.internal

internal class VideoProgressListener(private val video: PlayerAdController) :
    (Int) -> Unit {
    override fun invoke(progress: Int) {
        if (!video.isStarted) {
            video.isStarted = true
            video.startVideo()
            video.trackImpression()
        }
        video.onProgress(progress)
        val duration = video.duration
        // -1 means no duration has been reported yet, so quartiles wait. For example, progress
        // 15000 of duration 30000 gives 0.5, and one tick fires both the first quartile and the
        // midpoint if neither has fired yet.
        if (duration != -1) {
            // Each quartile is tracked once as playback passes 25%, 50% and 75%.
            val completionRate = progress.toFloat() / duration
            // Each flag is set before its tracking call, so later ticks past the same threshold do
            // not repeat it.
            if (completionRate >= 0.25f && !video.firstQuartileTracked) {
                video.firstQuartileTracked = true
                video.trackFirstQuartile()
            }
            if (completionRate >= 0.5f && !video.midpointTracked) {
                video.midpointTracked = true
                video.trackMidpoint()
            }
            if (completionRate >= 0.75f && !video.thirdQuartileTracked) {
                video.thirdQuartileTracked = true
                video.trackThirdQuartile()
            }
        }
    }
}
