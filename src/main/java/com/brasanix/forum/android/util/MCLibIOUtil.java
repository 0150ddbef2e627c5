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

    /** Copies the picture file into the system's pictures under the name; false when it fails. */
    public static boolean addToSysGallery(Context context, String path, String fileName) {
        try {
            return android.provider.MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), path, fileName, null) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAudioCachePath(Context context) {
        String path = getBaseLocalLocation(context) + FS + "brasanix" + FS + "forum" + FS
                + "audioCache" + FS;
        if (!isDirExist(path) && !makeDirs(path)) {
            return null;
        }
        return path;
    }
}
