/*
 * Holds the state for playing one ad video in a PlayerView: the ExoPlayer once it exists, a
 * cache-backed data source and download tracker from AdVideoCache, the playback index and
 * position, the volume, and callbacks for position, duration, error and completion.
 * progressRunnable reports the position every 200 ms on the main looper while the player is ready.
 * It stops rescheduling itself once player is null. buildMediaItem turns a DownloadRequest into a
 * MediaItem with the same id, URI, cache key, MIME type and stream keys.
 */
package com.eltetor.mobileadssdk.internal

import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.ui.PlayerView

internal class VideoPlayerController(
    val playerView: PlayerView,
    val videoUrl: String,
) {
    var player: ExoPlayer? = null
    val dataSourceFactory: DataSource.Factory = AdVideoCache.getCacheDataSourceFactory()
    val downloadTracker = AdVideoCache.getDownloadTracker()
    var currentMediaItemIndex: Int = 0
    val handler = Handler(Looper.getMainLooper())
    var playbackPosition = 0L

    var onPositionChanged: ((ms: Int) -> Unit) = {}
    var onError: ((e: Exception) -> Unit) = {}
    var onCompleted: (() -> Unit) = {}


    val progressRunnable = object : Runnable {
        override fun run() {
            player?.let {
                if (it.playbackState == Player.STATE_READY) {
                    onPositionChanged(it.currentPosition.toInt())
                }
                handler.postDelayed(this, 200L)
            }
        }
    }
    var onDuration: ((duration: Int) -> Unit) = {}
    var volume: Float = 1.0f

    companion object {
        @JvmStatic
        fun buildMediaItem(request: DownloadRequest): MediaItem {
            return MediaItem.Builder()
                .setMediaId(request.id)
                .setUri(request.uri)
                .setCustomCacheKey(request.customCacheKey)
                .setMimeType(request.mimeType)
                .setStreamKeys(request.streamKeys)
                .build()
        }
    }
}
