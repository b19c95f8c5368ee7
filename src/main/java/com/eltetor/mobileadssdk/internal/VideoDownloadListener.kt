/*
 * Waits on one media file's download for a VideoPreloader and completes deferredUri with a
 * playable URI. When that download completes, the listener unregisters itself and completes
 * deferredUri with the file's URI on the preloader's handlerDispatcher. On an error it moves the
 * preloader to the next media file and reuses that file if it is already downloaded. Otherwise it
 * registers a fresh listener for the file, starts a download and forwards whatever that chain
 * yields. deferredUri gets null once no file remains.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import com.eltetor.mobileadssdk.common.SdkLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VideoDownloadListener(
    private val preloader: VideoPreloader,
    private val video: MediaFile,
    private val deferredUri: CompletableDeferred<Uri?>,
) : DownloadTracker.DownloadListener {
    override fun onDownloadsChanged() {
        // Called for changes to any tracked download, so it looks only at this video's URI and
        // ignores every state except STATE_COMPLETED; video.uri must be non-null or the !! throws.
        if (this.preloader.downloadTracker.downloadsByUri[this.video.uri!!]?.state != Download.STATE_COMPLETED) {
            return
        }

        // Unregistering stops this listener from reacting to later download changes once its
        // result is settled.
        this.preloader.downloadTracker.listeners.remove(this)

        CoroutineScope(this.preloader.handlerDispatcher).launch {
            this@VideoDownloadListener.deferredUri.complete(this@VideoDownloadListener.video.uri)
        }
    }

    override fun onDownloadError(e: Exception) {
        SdkLogger.warn("BMAS", ErrorMessage.COULD_NOT_DOWNLOAD_VIDEO.format(this.video.url), e)
        this.preloader.downloadTracker.listeners.remove(this)
        // Advancing currentMediaFile here means every error moves the preloader one file further
        // down the sorted list.
        this.preloader.currentMediaFile = this.preloader.sortedMediaFiles.nextMediaFile()

        CoroutineScope(this.preloader.handlerDispatcher).launch {
            // Null when the sorted list has no further file, which completes deferredUri with null
            // below.
            val nextUri = this@VideoDownloadListener.preloader.currentMediaFile?.let {
                withContext(this@VideoDownloadListener.preloader.handlerDispatcher) {
                    // A file whose download is already in STATE_COMPLETED is used directly, with
                    // no new listener or download.
                    if (this@VideoDownloadListener.preloader.downloadTracker.downloadsByUri[it.uri!!]?.state == Download.STATE_COMPLETED) {
                        return@withContext it.uri
                    }

                    val nextUriDeferred = CompletableDeferred<Uri?>()
                    // Start downloading the current media file and complete nextUriDeferred once it is done
                    this@VideoDownloadListener.preloader.currentMediaFile?.let { mediaFile ->
                        val downloadTracker = this@VideoDownloadListener.preloader.downloadTracker
                        // The new listener completes nextUriDeferred, so later failures chain through further
                        // listeners until a file succeeds or none remain.
                        downloadTracker.listeners.add(VideoDownloadListener(this@VideoDownloadListener.preloader, mediaFile, nextUriDeferred))
                        val mediaItem = MediaItem.fromUri(mediaFile.uri!!)
                        SdkLogger.debug("BMAS", "Downloading video " + mediaFile.url)
                        val download = downloadTracker.downloadsByUri[mediaItem.localConfiguration?.uri]
                        // A new DownloadHelper is created only when the tracker has no record for
                        // this URI or the earlier attempt failed; otherwise the new listener just
                        // waits on the existing download.
                        if (download == null || download.state == Download.STATE_FAILED) {
                            val helper = DownloadHelper.forMediaItem(
                                EltetorInternal.applicationContext,
                                mediaItem,
                                DefaultRenderersFactory(EltetorInternal.applicationContext),
                                downloadTracker.dataSourceFactory
                            )
                            downloadTracker.downloadHelper = helper
                            // Passes the tracker as the callback for preparation and stores the
                            // helper on it first.
                            helper?.prepare(downloadTracker)
                        }
                    }
                    // Suspends until the chained listener completes nextUriDeferred, either with a
                    // later file's URI or with null.
                    return@withContext nextUriDeferred.await()
                }
            }

            this@VideoDownloadListener.deferredUri.complete(nextUri)
        }
    }
}
