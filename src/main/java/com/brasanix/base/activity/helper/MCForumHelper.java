package com.brasanix.base.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.PushMessageModel;
import com.brasanix.forum.android.model.UserInfoModel;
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
        // The screen is named by a class name string, so renaming or moving UserHomeActivity
        // breaks this only at run time.
        intent.setClassName(activity, "com.brasanix.base.person.activity.UserHomeActivity");
        // The home screen reads the id under the "userId" key as a long.
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Opens the home for a tapped push message; the home then clears the stored pushes.
     */
    public static void setPushMsgIntent(Context context, PushMessageModel pushMessageModel) {
        // The action is the package name followed by the home screen's class path, so only an
        // intent filter declaring that full action matches it.
        Intent intent = new Intent(AppUtil.getPackageName(context) + ".com.brasanix.base.activity.HomeActivity");
        intent.putExtra("push", true);
        intent.setData(Uri.parse("myscheme://send data content!"));
        // NEW_TASK lets a context that is not an activity start the screen; CLEAR_TOP brings an
        // open home forward and closes the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The helper the forum is configured with, for the screens that ask for it.
     */
    public static MCForumHelper getForumConfig() {
        return new MCForumHelper();
    }

    /**
     * Opens the user's topic list: type 1 the published topics, 0 the replies, 2 the favorites.
     */
    public static void onTopicClick(Activity activity, MCResource resource, View view, int type,
            long userId, UserInfoModel userInfoModel) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.brasanix.base.topic.list.activity.UserTopicListActivity");
        // The list screen reads the type under "replyTopic", not under a key named type.
        intent.putExtra("replyTopic", type);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Called when the user logs out; the forum keeps nothing of its own to clear.
     */
    public static void onLogoutClick(Activity activity) {
    }
}
