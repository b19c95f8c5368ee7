package com.eltetor.mobileadssdk.internal

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import com.eltetor.mobileadssdk.common.SdkLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Chooses among the ad's video media files in score order.
 */
internal class VideoPreloader(videos: ArrayList<MediaFile>) {

    val downloadTracker = AdVideoCache.getDownloadTracker()
    val sortedMediaFiles = videos.filterAndSort()
    var currentMediaFile = sortedMediaFiles.nextMediaFile()
    val handlerDispatcher: HandlerDispatcher
    // Quit once the preloading is done
    val thread = HandlerThread("VideoPreloadingThread")

    init {
        if (!thread.isAlive) {
            thread.start()
        }
        handlerDispatcher = Handler(thread.looper).asCoroutineDispatcher()
    }

    /** Keeps only video media files and sorts them by their score for the screen size. */
    private fun List<MediaFile>.filterAndSort(): ArrayDeque<MediaFile> {
        val width = ScreenSize.getShorterSide()
        val height = ScreenSize.getLongerSide()

        // Keeps files whose MIME type starts with "video". A null type is dropped.
        return ArrayDeque(filter { it.type?.startsWith("video") == true }.sortedWith { a, b ->
            compareMediaFiles(width, height, a, b)
        })
    }

    /**
     * Never returns 0. A file with a higher score sorts before a lower-scored one, so the best
     * file is tried first.
     */
    private fun compareMediaFiles(width: Int, height: Int, a: MediaFile, b: MediaFile) =
        if (MediaMimeTypes.score(width, height, a.width, a.height, a.type, a.bitrate) -
            MediaMimeTypes.score(width, height, b.width, b.height, b.type, b.bitrate) > 0
        ) -1
        else 1

    /**
     * The uri of [mediaFile] once it is downloaded to the cache: at once when it already is,
     * otherwise after a download, falling back to the next files in order when one fails. Null
     * when none downloads.
     */
    suspend fun getVideoFromCache(mediaFile: MediaFile): Uri? {
        val uri = mediaFile.uri!!
        if (downloadTracker.downloadsByUri[uri]?.state == Download.STATE_COMPLETED) return uri
        val deferredUri = CompletableDeferred<Uri?>()
        downloadTracker.listeners.add(VideoDownloadListener(this, mediaFile, deferredUri))
        SdkLogger.debug("BMAS", "Downloading video " + mediaFile.url)
        val download = downloadTracker.downloadsByUri[uri]
        if (download == null || download.state == Download.STATE_FAILED) {
            val context = EltetorInternal.applicationContext
            val helper = DownloadHelper.forMediaItem(context, MediaItem.fromUri(uri), DefaultRenderersFactory(context), downloadTracker.dataSourceFactory)
            downloadTracker.downloadHelper = helper
            helper.prepare(downloadTracker)
        }
        return deferredUri.await()
    }
}

/**
 * Takes the next media file to try, or null when none is left.
 */
internal fun ArrayDeque<MediaFile>.nextMediaFile() = removeFirstOrNull()
