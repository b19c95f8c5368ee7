/*
 * Keeps a URI-keyed map of the downloads known to a media3 DownloadManager and tells registered
 * listeners when it changes. Construction fills the map from the manager's download index, then
 * attaches a manager listener that keeps the map current. As a DownloadHelper callback, a prepared
 * helper becomes a request sent to EltetorDownloadService and a failed one is reported to
 * listeners. The helper is released in both cases.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import com.eltetor.mobileadssdk.common.SdkLogger
import com.eltetor.mobileadssdk.player.EltetorDownloadService
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

/** 
 * Tracks media that has been downloaded. 
 */
class DownloadTracker(
        val dataSourceFactory: DataSource.Factory, 
        downloadManager: DownloadManager
 ) : DownloadHelper.Callback {

    /**
     * Tracks the download progress.
     */
    interface DownloadListener {
        /**
         * Called back when download progress changes.
         */
        fun onDownloadsChanged()

        /**
         * Called back on download error.
         */
        fun onDownloadError(exception: Exception)
    }

    /**
     * Copy-on-write set, so listeners may be added or removed while a notification loop iterates
     * over it.
     */
    val listeners = CopyOnWriteArraySet<DownloadListener>()

    val downloadIndex = downloadManager.downloadIndex

    // Caches responses from downloads manager
    val downloadsByUri = LinkedHashMap<Uri, Download>()

    var downloadHelper: DownloadHelper? = null

    init {
        loadDownloads()
        downloadManager.addListener(ManagerListener())
    }

    private fun loadDownloads() {
        try {
            // use closes the cursor even when reading throws; a later row with the same URI
            // replaces an earlier one.
            downloadIndex.getDownloads().use {
                while (it.moveToNext()) {
                    val download = it.download 
                    downloadsByUri[download.request.uri] = download
                }
            }
        } catch (e: IOException) {
            // A failed query is only logged: rows read before it stay in the map and construction
            // goes on.
            SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_QUERY_DOWNLOADS.message, e)
        }
    }

    override fun onPrepared(helper: DownloadHelper) {
        // The UTF-8 bytes of "Eltetor" are attached as the request data.
        val downloadRequest = helper.getDownloadRequest(Util.getUtf8Bytes("Eltetor"))
        // The last argument, false, asks DownloadService not to start in the foreground.
        DownloadService.sendAddDownload(
            EltetorInternal.applicationContext,
            EltetorDownloadService::class.java, 
            downloadRequest,
            false
        )
        helper.release()
    }

    /**
     * A preparation error queues no download: listeners are notified and the helper is released.
     */
    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
        listeners.forEach { listener -> 
            listener.onDownloadError(e)
        }
        helper.release()
    }

    private inner class ManagerListener : DownloadManager.Listener {

        override fun onDownloadChanged(
            downloadManager: DownloadManager, 
            download: Download, 
            finalException: Exception?
        ) {
            // Putting an existing URI again updates its value but keeps its position in the
            // LinkedHashMap.
            downloadsByUri[download.request.uri] = download 
            listeners.forEach { listener -> 
                listener.onDownloadsChanged()
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            downloadsByUri.remove(download.request.uri)
            listeners.forEach { listener -> 
                listener.onDownloadsChanged()
            }
        }
    }

}
