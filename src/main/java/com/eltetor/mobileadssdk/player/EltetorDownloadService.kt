/*
 * Backs Media3 downloads with the DownloadManager kept by AdVideoCache, created on first request,
 * and offers no scheduler or foreground notification.
 */
package com.eltetor.mobileadssdk.player

import android.app.Notification
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import com.eltetor.mobileadssdk.internal.AdVideoCache

/**
 * Service that downloads files.
 */
internal class EltetorDownloadService : DownloadService(0) {
    override fun getDownloadManager(): DownloadManager {
        // Holding the AdVideoCache lock keeps the init call and the read together; !! throws if
        // downloadManager is still null.
        synchronized(AdVideoCache) {
            AdVideoCache.initDownloadManager()
            return AdVideoCache.downloadManager!!
        }
    }

    override fun getScheduler(): Scheduler? = null
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        throw UnsupportedOperationException()
    }
}
