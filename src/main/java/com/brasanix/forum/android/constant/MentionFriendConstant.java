package com.brasanix.forum.android.constant;

/**
 * Marks the screens that show mentions of users; it carries no constants the app reads.
 */
public interface MentionFriendConstant {
}
