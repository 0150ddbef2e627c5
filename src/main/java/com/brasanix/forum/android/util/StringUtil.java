package com.brasanix.forum.android.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // A string of only whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Whether the text is a web address (http or https).
     */
    public static boolean isUrl(String str) {
        return str != null && str.trim().matches("(?i)https?://\\S+");
    }

    /**
     * The part of a file name after its last dot, "" when it has none.
     */
    public static String getExtensionName(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        // Example: "a.tar.gz" gives "gz", and "name." gives "".
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    public static boolean checkNickNameMinLen(String nickName, int minLen) {
        // Counts UTF-16 units after trimming. null fails both length checks.
        return nickName != null && nickName.trim().length() >= minLen;
    }

    public static boolean checkNickNameMaxLen(String nickName, int maxLen) {
        return nickName != null && nickName.trim().length() <= maxLen;
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
