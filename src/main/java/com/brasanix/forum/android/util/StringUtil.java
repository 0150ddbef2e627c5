package com.brasanix.forum.android.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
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
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * Whether the nickname is at least min long; a character beyond ASCII counts as two.
     */
    public static boolean checkNickNameMinLen(String nickName, int min) {
        return nickNameLength(nickName) >= min;
    }

    /**
     * Whether the nickname is at most max long; a character beyond ASCII counts as two.
     */
    public static boolean checkNickNameMaxLen(String nickName, int max) {
        return nickNameLength(nickName) <= max;
    }

    private static int nickNameLength(String nickName) {
        int length = 0;
        for (int i = 0; i < nickName.length(); i++) {
            length += nickName.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
