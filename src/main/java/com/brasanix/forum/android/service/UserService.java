package com.brasanix.forum.android.service;

/**
 * The forum's users.
 */
public interface UserService {

    /**
     * The id of the logged-in user, 0 when nobody is logged in.
     */
    long getLoginUserId();
}
