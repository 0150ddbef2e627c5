package com.brasanix.forum.android.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * The part of a file name or url after its last dot, "" when there is none.
     */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        return dot > slash && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }
}
