package com.brasanix.base.activity.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.UserServiceImpl;

import java.util.HashMap;

/**
 * Lets an action go on only for a logged-in user; otherwise it opens the login screen, which is
 * given the screen to go to and its extras.
 */
public class LoginInterceptor {

    /**
     * True when the user is logged in. Otherwise the login screen opens and the caller should not
     * go on.
     */
    public static boolean doInterceptor(Context context, Class<?> goToActivityClass) {
        return doInterceptor(context, goToActivityClass, null);
    }

    public static boolean doInterceptor(Context context, Class<?> goToActivityClass,
            HashMap<String, ?> params) {
        if (new UserServiceImpl(context).isLogin()) {
            return true;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.brasanix.base.activity.LoginActivity");
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (goToActivityClass != null) {
            // Class is Serializable, so it travels as an extra. With a null class the login screen
            // gets no "tag".
            intent.putExtra("tag", goToActivityClass);
        }
        if (params != null) {
            // The map goes as a Serializable, so its values must be serializable too.
            intent.putExtra("goParam", params);
        }
        context.startActivity(intent);
        return false;
    }

    /**
     * Like doInterceptor, but first asks in a dialog whether to log in; false until the user is
     * logged in.
     */
    public static boolean doInterceptorByDialog(final Context context, MCResource resource,
            final Class<?> goToActivityClass, final HashMap<String, ?> params) {
        if (new UserServiceImpl(context).isLogin()) {
            return true;
        }
        new AlertDialog.Builder(context).setTitle(resource.getString("mc_forum_dialog_tip"))
                .setMessage(resource.getString("mc_forum_login_please"))
                .setNegativeButton(resource.getString("mc_forum_dialog_cancel"), null)
                .setPositiveButton(resource.getString("mc_forum_dialog_confirm"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // doInterceptor checks the login again before it opens the login
                                // screen.
                                doInterceptor(context, goToActivityClass, params);
                            }
                        }).show();
        // The dialog does not block, so this call returns false even when the user then confirms.
        // The context must be an activity for the dialog.
        return false;
    }
}
