/*
 * Holds one process-wide ExoPlayer download manager and a tracker over it, which init builds from
 * a download index and an unevicted cache in the app's downloads folder.
 */
package com.appyet.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * The app's one ExoPlayer download manager, over its download index and cache in the app's
 * files. The application object sets it up at its start.
 */
public class ExoDownLoadManger {

    public static final ExoDownLoadManger single = new ExoDownLoadManger();

    /**
     * Both stay null until init runs.
     */
    public DownloadManager downloadManager;
    public DownloadTracker downloadTracker;

    public static ExoDownLoadManger getSingle() {
        return single;
    }

    /**
     * Call once: a second call would open another SimpleCache on the same folder, which ExoPlayer
     * refuses.
     */
    public synchronized void init(Context context) {
        ExoDatabaseProvider database = new ExoDatabaseProvider(context);
        // NoOpCacheEvictor never removes content, so downloaded media stays until its download is
        // removed.
        SimpleCache cache = new SimpleCache(new File(context.getFilesDir(), "downloads"), new NoOpCacheEvictor(), database);
        // Reads hit the cache first and fall back to HTTP on a miss.
        CacheDataSource.Factory dataSource = new CacheDataSource.Factory().setCache(cache)
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
        // The download index and the cache share one database provider.
        downloadManager = new DownloadManager(context, new DefaultDownloadIndex(database),
                new DefaultDownloaderFactory(dataSource, Executors.newSingleThreadExecutor()));
        downloadTracker = new DownloadTracker(downloadManager);
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }
}
