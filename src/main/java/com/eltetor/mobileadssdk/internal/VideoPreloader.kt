package com.eltetor.mobileadssdk.internal

import android.os.Handler
import android.os.HandlerThread
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Chooses among the ad's video media files in score order.
 */
internal class VideoPreloader(videos: ArrayList<MediaFile>) {

    private val cache = AdVideoCache.getCache()
    private val sortedVideos = videos.filterAndSort()
    private var currentVideo = sortedVideos.w()
    private val handlerDispatcher: HandlerDispatcher

    init {
        val thread = HandlerThread("VideoPreloadingThread")
        if (!thread.isAlive) {
            thread.start()
        }
        handlerDispatcher = Handler(thread.looper).asCoroutineDispatcher()
    }

    /** Keeps only video media files and sorts them by their score for the screen size. */
    private fun List<MediaFile>.filterAndSort(): ArrayDeque<MediaFile> {
        val width = ScreenSize.getDisplayWidth()
        val height = ScreenSize.getDisplayHeight()

        // Keeps files whose MIME type starts with "video". A null type is dropped.
        return ArrayDeque(filter { it.type?.startsWith("video") == true }.sortedWith { a, b ->
            compareMediaFiles(height, width, a, b)
        })
    }

    /**
     * Never returns 0. A file with a higher score sorts after a lower-scored one.
     */
    private fun compareMediaFiles(width: Int, height: Int, a: MediaFile, b: MediaFile) =
        if (MediaFileScorer.score(a.width, a.height, width, height, a.type, a.bitrate) -
            MediaFileScorer.score(b.width, b.height, width, height, b.type, b.bitrate) > 0
        ) 1
        else -1
}
