package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.ForumService;

/**
 * The key is read from the app's resources only, with no server call or stored value.
 */
public class ForumServiceImpl implements ForumService {

    /**
     * The key this forum is known by on the server, kept in the string resource mc_forum_key.
     */
    @Override
    public String getForumKey(Context context) {
        return MCResource.getInstance(context).getString("mc_forum_key");
    }
}
