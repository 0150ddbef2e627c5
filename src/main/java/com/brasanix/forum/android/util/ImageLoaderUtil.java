package com.brasanix.forum.android.util;

import com.brasanix.base.activity.utils.MCStringBundleUtil;

/**
 * Names of the pictures the app loads.
 */
public class ImageLoaderUtil {

    /** The file name an url ends in (MCStringBundleUtil.getPathName). */
    public static String getPathName(String url) {
        return MCStringBundleUtil.getPathName(url);
    }
}
