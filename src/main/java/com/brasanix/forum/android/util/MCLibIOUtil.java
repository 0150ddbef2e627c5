package com.brasanix.forum.android.util;

import android.graphics.Bitmap;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File system helpers: the base folder the app writes its caches under, and folder checks.
 */
public class MCLibIOUtil {

    public static final String FS = File.separator;

    /**
     * The external storage root when it is mounted, else the app's own files folder; never ends
     * with a separator.
     */
    public static String getBaseLocalLocation(Context context) {
        // Falls back to internal storage when external storage is unmounted or not writable.
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = Environment.getExternalStorageDirectory();
        }
        if (base == null || !base.canWrite()) {
            base = context.getFilesDir();
        }
        // Never ends with a separator, so callers add FS before their folder names.
        return base.getAbsolutePath();
    }

    public static String getImageCachePath(Context context) {
        // Ends with FS, so a file name can be appended directly.
        String path = getBaseLocalLocation(context) + FS + "brasanix" + FS + "forum" + FS
                + "imageCache" + FS;
        // Answers null only when the folder neither exists nor can be made.
        if (!isDirExist(path) && !makeDirs(path)) {
            return null;
        }
        return path;
    }

    public static boolean isDirExist(String path) {
        return new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        // mkdirs answers false when the folder already exists, so check isDirExist first, as the
        // path getters do.
        return new File(path).mkdirs();
    }

    /**
     * Copies the cached file into the pictures folder under the name and tells the media store;
     * false when it cannot be read or written.
     */
    public static boolean addToSysGallery(Context context, String path, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A missing source, or a pictures folder that cannot be made, ends before any file is
        // opened.
        if (path == null || !new File(path).isFile() || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        // A file of the same name in the pictures folder is overwritten.
        File target = new File(dir, fileName);
        try {
            java.io.InputStream in = new java.io.FileInputStream(path);
            java.io.OutputStream out = new java.io.FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (java.io.IOException e) {
            return false;
        }
        // Scanning makes the copy visible to gallery apps. It runs in the background and nothing
        // waits for it.
        android.media.MediaScannerConnection.scanFile(context,
                new String[] {target.getAbsolutePath()}, null, null);
        return true;
    }

    public static String getAudioCachePath(Context context) {
        String path = getBaseLocalLocation(context) + FS + "brasanix" + FS + "forum" + FS
                + "audioCache" + FS;
        if (!isDirExist(path) && !makeDirs(path)) {
            return null;
        }
        return path;
    }

    /**
     * Writes the bitmap to basePath + relativePath, making its folder; false when it fails.
     */
    public static boolean saveImageFile(Context context, Bitmap bitmap,
            Bitmap.CompressFormat format, String relativePath, String basePath) {
        File file = new File(basePath + relativePath);
        // Makes the folder first. An existing folder makes mkdirs answer false, which is ignored.
        file.getParentFile().mkdirs();
        try {
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            try {
                // Quality 85; PNG ignores the quality. Answers compress's own result, so false can
                // also mean the encoder failed.
                return bitmap.compress(format, 85, out);
            } finally {
                out.close();
            }
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
