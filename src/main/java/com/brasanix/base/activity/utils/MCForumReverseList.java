package com.brasanix.base.activity.utils;

import java.util.List;

/**
 * Turns lists into the arrays dialogs take.
 */
public class MCForumReverseList {

    public static String[] convertListToArray(List<String> list) {
        // The array holds the list's elements in the list's order.
        return list.toArray(new String[list.size()]);
    }
}
