package com.brasanix.forum.android.constant;

/**
 * Marks the account screens.
 */
public interface UserConstant {
}
