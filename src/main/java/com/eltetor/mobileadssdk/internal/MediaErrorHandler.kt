package com.eltetor.mobileadssdk.internal

/**
 * Reports a playback exception twice: as a MEDIA_FILE_DISPLAY_ERROR tracking event with the
 * duration as its playhead, and to the host as "class: message".
 */
internal class MediaErrorHandler(private val host: PlayerAdController) : Function1<Exception, Unit> {

    override operator fun invoke(e: Exception) {
        val data = host.adData
        val duration = host.duration

        Tracker.EventDispatcher.dispatchEvents(
            data.errorTrackers, data,
            duration,
            0,
            VastError.MEDIA_FILE_DISPLAY_ERROR,
            null
        )

        host.reportShowFailure("${e::class.java.canonicalName}: ${e.message}")
    }
}
