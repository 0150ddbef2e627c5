package com.brasanix.base.activity.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Lets an action go on only for a logged-in user; otherwise it opens the login screen, which is
 * given the screen to go to and its extras.
 */
public class LoginInterceptor {

    public static boolean doInterceptor(Context context, Class<?> goToActivityClass) {
        return doInterceptor(context, goToActivityClass, null);
    }

    public static boolean doInterceptor(Context context, Class<?> goToActivityClass,
            HashMap<String, Serializable> params) {
        if (new UserServiceImpl(context).isLogin()) {
            return true;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.brasanix.base.activity.LoginActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (goToActivityClass != null) {
            intent.putExtra("tag", goToActivityClass);
        }
        if (params != null) {
            intent.putExtra("goParam", params);
        }
        context.startActivity(intent);
        return false;
    }
}
