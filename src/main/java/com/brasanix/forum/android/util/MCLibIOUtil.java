package com.brasanix.forum.android.util;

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
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = Environment.getExternalStorageDirectory();
        }
        if (base == null || !base.canWrite()) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath();
    }

    public static String getImageCachePath(Context context) {
        String path = getBaseLocalLocation(context) + FS + "brasanix" + FS + "forum" + FS
                + "imageCache" + FS;
        if (!isDirExist(path) && !makeDirs(path)) {
            return null;
        }
        return path;
    }

    public static boolean isDirExist(String path) {
        return new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        return new File(path).mkdirs();
    }

    /**
     * Copies a kept image into the pictures folder as fileName and tells the media scanner; false
     * when the image is not kept or cannot be copied.
     */
    public static boolean addToSysGallery(Context context, String imagePath, String fileName) {
        File src = new File(imagePath);
        if (!src.isFile()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File dest = new File(dir, fileName);
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        try {
            in = new java.io.FileInputStream(src);
            out = new java.io.FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (java.io.IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (java.io.IOException e) {
                // nothing left to do
            }
        }
        context.sendBroadcast(new android.content.Intent(
                android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(dest)));
        return true;
    }
}
