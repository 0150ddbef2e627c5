package com.brasanix.base.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PushMessageModel;
import com.brasanix.forum.android.os.service.HeartMsgOSService;
import com.brasanix.forum.android.util.AppUtil;

/**
 * Ways into the forum's screens shared by its lists and notifications.
 */
public class MCForumHelper {

    /**
     * Opens the home of the user.
     */
    public static void gotoUserInfo(Activity activity, MCResource resource, long userId) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.brasanix.base.person.activity.UserHomeActivity");
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Opens the home for a tapped push message; the home then clears the stored pushes.
     */
    public static void setPushMsgIntent(Context context, PushMessageModel pushMessageModel) {
        Intent intent = new Intent(AppUtil.getPackageName(context) + ".com.brasanix.base.activity.HomeActivity");
        intent.putExtra("push", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * After a logout nobody is left to poll messages for, so the heart beat stops.
     */
    public static void onLogoutClick(Activity activity) {
        activity.stopService(new Intent(activity, HeartMsgOSService.class));
    }
}
