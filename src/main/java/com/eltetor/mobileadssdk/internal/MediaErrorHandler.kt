package com.eltetor.mobileadssdk.internal

/**
 * Reports a playback exception twice: as a MEDIA_FILE_DISPLAY_ERROR tracking event at the current
 * position, and to the host as "class: message".
 */
internal class MediaErrorHandler(private val host: PlayerAdController) : Function1<Exception, Unit> {

    override operator fun invoke(e: Exception) {
        val data = host.adData
        val position = host.playbackPosition

        Tracker.EventDispatcher.dispatchEvents(
            data.errorTrackers, data,
            position,
            0,
            VastError.MEDIA_FILE_DISPLAY_ERROR,
            null
        )

        host.reportShowFailure("${e::class.java.canonicalName}: ${e.message}")
    }
}
