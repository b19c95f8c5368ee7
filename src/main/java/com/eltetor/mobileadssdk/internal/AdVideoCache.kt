/*
 * Lazily builds one shared set of Media3 objects for caching ad video. The cache directory, its
 * database provider and the HTTP factory are each created once and reused by both the playback
 * read path (getCacheDataSourceFactory) and the download path (initDownloadManager), so both work
 * on the same files. Every accessor is synchronized on this object, so concurrent first calls
 * cannot build two SimpleCache instances over one directory.
 */
package com.eltetor.mobileadssdk.internal

import android.annotation.SuppressLint
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadManager
import java.io.File
import java.util.concurrent.Executors

internal object AdVideoCache {
    private var cacheDataSourceFactory: CacheDataSource.Factory? = null
    private var databaseProvider: DatabaseProvider? = null
    private var cache: SimpleCache? = null
    private var httpDataSourceFactory: DefaultHttpDataSource.Factory? = null
    @SuppressLint("StaticFieldLeak")
    private var downloadTracker: DownloadTracker? = null
    var downloadManager: DownloadManager? = null
        private set

    @Synchronized
    fun getCacheDataSourceFactory(): CacheDataSource.Factory {
        return cacheDataSourceFactory ?: run {
            val factory = DefaultDataSource.Factory(EltetorInternal.applicationContext, getHttpDataSourceFactory())
            // A null write sink means playback reads from the cache or upstream without adding to
            // the cache; the download manager, built over the same SimpleCache, is what fills it.
            CacheDataSource.Factory()
                .setCache(getCache())
                .setUpstreamDataSourceFactory(factory)
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .also {
                    cacheDataSourceFactory = it
                }
        }
    }

    @Synchronized
    fun getDatabaseProvider(): DatabaseProvider {
        return databaseProvider ?: StandaloneDatabaseProvider(
            EltetorInternal.applicationContext
        ).also { databaseProvider = it }
    }

    @Synchronized
    fun getCache(): SimpleCache {
        // The evictor drops the least recently used entries once the stored content exceeds
        // 100,000,000 bytes.
        return cache ?: SimpleCache(
            File(EltetorInternal.applicationContext.filesDir, "AdsSdkVideoCache"),
            LeastRecentlyUsedCacheEvictor(100L * 1000 * 1000),
            getDatabaseProvider()
        ).also { cache = it }
    }

    @Synchronized
    fun getHttpDataSourceFactory(): DefaultHttpDataSource.Factory {
        return httpDataSourceFactory ?: run {
            return DefaultHttpDataSource.Factory().also { httpDataSourceFactory = it }
        }
    }

    @Synchronized
    fun getDownloadTracker(): DownloadTracker {
        // The manager and the tracker are assigned together in initDownloadManager, so
        // downloadTracker is non-null once this returns.
        initDownloadManager()
        return downloadTracker!!
    }

    @Synchronized
    fun initDownloadManager() {
        downloadManager ?: run {
            // Runs only on the first call; downloads use a fixed pool of six threads, and the
            // tracker shares this manager and the same HTTP factory.
            downloadManager = DownloadManager(
                EltetorInternal.applicationContext,
                getDatabaseProvider(),
                getCache(),
                getHttpDataSourceFactory(),
                Executors.newFixedThreadPool(6)
            ).also {
                downloadTracker = DownloadTracker(getHttpDataSourceFactory(), it)
            }
        }
    }
}
