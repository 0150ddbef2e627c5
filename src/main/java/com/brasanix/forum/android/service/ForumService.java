/*
 * Declares a service that answers the forum's key for a given context.
 */
package com.brasanix.forum.android.service;

import android.content.Context;

public interface ForumService {

    String getForumKey(Context context);
}
