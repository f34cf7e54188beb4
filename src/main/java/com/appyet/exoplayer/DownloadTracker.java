package com.appyet.exoplayer;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import util.ErrorLogger;

/**
 * Answers what ExoPlayer's download manager holds for a media address. Downloads are kept under
 * their address as id.
 */
public class DownloadTracker {

    public final DownloadManager downloadManager;

    public DownloadTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public Download getDownload(String url) {
        try {
            return downloadManager.getDownloadIndex().getDownload(url);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return null;
        }
    }
}
