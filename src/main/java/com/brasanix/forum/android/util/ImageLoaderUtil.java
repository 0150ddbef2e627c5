package com.brasanix.forum.android.util;

/**
 * Names for images kept on the device.
 */
public class ImageLoaderUtil {

    /**
     * The file name of an image url: its last part without query or extension.
     */
    public static String getPathName(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
