/*
 * Downloads a url into a file over a plain HttpURLConnection, writing first to a sibling ".tmp"
 * file and renaming it onto the target only after the whole body is copied. Errors are logged,
 * never thrown, and the temp file is removed in every case.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.service.FileTransferService;
import com.brasanix.forum.android.util.MCLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileTransferServiceImpl implements FileTransferService {

    private static final String TAG = "FileTransferServiceImpl";

    private Context context;

    public FileTransferServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void downloadFile(String url, File file) {
        // For a target /a/b.jpg the body goes to /a/b.jpg.tmp, so a half-written download never
        // sits under the real name.
        File temp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any status but 200 ends the download before a file is opened. The finally block
            // still runs.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Copies 8192 bytes at a time until read returns -1 at the end of the body.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            temp.renameTo(file);
        } catch (Exception e) {
            MCLogUtil.e(TAG, "download " + url + " failed: " + e);
        } finally {
            // After a rename there is nothing left to delete. After an early return or an
            // exception this removes any partial data.
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
