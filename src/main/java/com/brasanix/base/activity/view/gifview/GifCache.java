package com.brasanix.base.activity.view.gifview;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.forum.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches a GIF into the cache folder (once per url) and hands its stream to the callback on the
 * main thread; null when it could not be fetched.
 */
public class GifCache extends AsyncTask<Void, Void, InputStream> {

    private final Context context;
    private final String url;
    private final GifCallback callback;

    public GifCache(Context context, String url, GifCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected InputStream doInBackground(Void... params) {
        // Same url, same file name, so a cached file is reused without fetching again.
        File file = new File(context.getCacheDir(), AsyncTaskLoaderImage.getHash(url) + ".gif");
        if (!file.exists()) {
            new FileTransferServiceImpl(context).downloadFile(url, file);
        }
        try {
            // Existence is checked again because a failed download may leave no file. The callback
            // owns the stream.
            return file.exists() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(InputStream is) {
        // Runs on the main thread; the callback must not be null.
        callback.onGifLoaded(is, url);
    }

    public interface GifCallback {
        void onGifLoaded(InputStream is, String url);
    }
}
