package com.brasanix.forum.android.util;

/**
 * Names for images kept on the device.
 */
public class ImageLoaderUtil {

    /**
     * The file name an image url is saved under: the last part of its path.
     */
    public static String getPathName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
