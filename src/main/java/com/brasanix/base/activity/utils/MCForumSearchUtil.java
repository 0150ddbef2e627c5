package com.brasanix.base.activity.utils;

/**
 * Keeps count of the searches the user has run while the app runs.
 */
public class MCForumSearchUtil {

    private static int searchCount;

    /** Counts one finished search. */
    public static synchronized void monitorSearchAction() {
        searchCount++;
    }
}
