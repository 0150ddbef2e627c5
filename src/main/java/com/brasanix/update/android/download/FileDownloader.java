/*
 * Downloads one url into a folder on a new thread, naming the file after the text past the url's
 * last slash. start spawns the thread, and download streams the body to disk. The listener is
 * called on that background thread: DOWNLOADING at each change of whole percent, then FINISHED
 * with 100, or FAILED with 0 on any exception.
 */
package com.brasanix.update.android.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into a folder on its own thread, telling the listener each new percent, the
 * end or the failure. The file keeps the last part of the url as its name.
 */
public class FileDownloader {

    public static final int DOWNLOADING = 2;
    public static final int FINISHED = 4;
    public static final int FAILED = -1;

    private String path;

    private File saveDir;

    private String apkName;

    private DownloadProgressListener listener;

    public FileDownloader(Context context, String path, File saveDir,
            DownloadProgressListener listener) {
        this.path = path;
        this.saveDir = saveDir;
        this.listener = listener;
        // Takes everything after the last '/': a url ending in /app.apk gives app.apk. A url with
        // no slash keeps the whole string.
        this.apkName = path.substring(path.lastIndexOf('/') + 1);
    }

    public String getApkName() {
        return apkName;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            // getContentLength gives -1 when the server sends no length. Percent then stays 0, and
            // no DOWNLOADING call is made.
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(new File(saveDir, apkName));
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // done is a long, so done * 100 stays in range for large files: 5,000,000 of
                    // 20,000,000 bytes gives 25.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    // Only changes are reported, so there are at most 100 DOWNLOADING calls, one
                    // per whole percent.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onDownloadSize(DOWNLOADING, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Reached only when the loop and both closes finish without an exception.
            listener.onDownloadSize(FINISHED, 100);
        } catch (Exception e) {
            // Any failure, such as a bad url, a missing folder or a write error, ends in one
            // FAILED call with 0.
            listener.onDownloadSize(FAILED, 0);
        } finally {
            if (conn != null) {
                // Releases the connection whether the download succeeded or failed.
                conn.disconnect();
            }
        }
    }
}
