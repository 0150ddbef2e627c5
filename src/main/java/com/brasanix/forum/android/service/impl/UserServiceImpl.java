package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.UserService;

/**
 * Holds the application context only.
 */
public class UserServiceImpl implements UserService {

    private Context context;

    public UserServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public long getLoginUserId() {
        return SharedPreferencesDB.getInstance(context).getUserId();
    }
}
