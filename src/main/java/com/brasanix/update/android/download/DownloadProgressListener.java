package com.brasanix.update.android.download;

/**
 * Called on the downloader's own thread, not the main thread.
 */
public interface DownloadProgressListener {

    /**
     * @param status FileDownloader.DOWNLOADING, FINISHED or FAILED
     * @param precent the share downloaded so far, 0 to 100
     */
    void onDownloadSize(int status, int precent);
}
