package com.eltetor.mobileadssdk.internal

/**
 * Adds video event and playback reset callbacks to those of Task2.
 */
internal interface VideoPlayerListener : Task2 {

    fun onVideoEvent(vastIconView: VastIconView)

    fun onPlaybackReset()
}
