package com.eltetor.mobileadssdk.internal

/**
 * Adds video event and playback reset callbacks to those of EndCardListener.
 */
internal interface VideoPlayerListener : EndCardListener {

    fun onVideoEvent(vastIconView: VastIconView)

    fun onPlaybackReset()
}
