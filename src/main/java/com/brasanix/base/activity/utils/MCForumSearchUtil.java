package com.brasanix.base.activity.utils;

import com.brasanix.forum.android.util.MCLogUtil;

/**
 * Keeps count of the searches done in this run of the app.
 */
public class MCForumSearchUtil {

    /**
     * The count is static, so it lasts until the process ends; the class lock guards the
     * increment.
     */
    private static int searchCount;

    /**
     * Called when a search has answered.
     */
    public static synchronized void monitorSearchAction() {
        searchCount++;
        MCLogUtil.i("MCForumSearchUtil", "searches: " + searchCount);
    }
}
