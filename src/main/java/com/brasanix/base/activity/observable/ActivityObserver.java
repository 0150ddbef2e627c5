/*
 * Per-activity helper that exits the app on a quick double back press, launches the home screen by
 * implicit intent, and carries application-wide state across save and restore.
 * onActivitySaveInstance writes the application's ConfigModel and ForumCacheData into the Bundle
 * under "configModel" and "forumCache", and onActivityCreate puts them back into ForumApplication
 * when a saved state exists. TAG is the runtime class name of the context, so log lines show which
 * activity triggered them.
 */
package com.brasanix.base.activity.observable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.application.ForumCacheData;
import com.brasanix.forum.android.constant.ConfigConstant;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.util.AppUtil;
import com.brasanix.forum.android.util.MCLogUtil;

public class ActivityObserver implements ConfigConstant {

    protected Context context;
    protected MCResource mcResource;
    private String LTAG = "ActivityObserver";
    protected String TAG;
    /**
     * Used both as the double-press window in milliseconds and as the duration argument passed to
     * Toast.makeText.
     */
    private static final int INTERVAL_TIME = 3000;
    private long startTime;
    private long endTime;
    public ActivityObserver(Context context) {
        this.context = context;
        TAG = context.getClass().getName();
        mcResource = MCResource.getInstance(context);
    }

    /**
     * Trace: the first call sees startTime 0, records the time, shows the exit hint and returns
     * true. A second call 2500 ms later is under 3000, so it exits the application and returns
     * false. If it came 4000 ms later instead, the window restarts with a new hint and true is
     * returned. True means the back press was intercepted.
     */
    public boolean onActivityDestory() {
        boolean isIntercept = true;
        MCLogUtil.i(LTAG, TAG + " destory");
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            Toast.makeText(context, mcResource.getString("mc_forum_app_exit_title"), INTERVAL_TIME).show();
        } else {
            endTime = System.currentTimeMillis();
            if (endTime - startTime < INTERVAL_TIME) {
                ForumApplication.getInstance().exitApplication();
                isIntercept = false;
            } else {
                // Resets the timing so this press counts as the first of a new pair.
                startTime = 0;
                endTime = 0;
                startTime = System.currentTimeMillis();
                Toast.makeText(context, mcResource.getString("mc_forum_app_exit_title"), INTERVAL_TIME).show();
            }
        }
        return isIntercept;
    }

    public void startHomeActivty() {
        ConfigModel configModel =  ForumApplication.getInstance().getConfigModel();
        // Does nothing when no ConfigModel is loaded; style 1 and all other styles build the same
        // intent.
        if (configModel != null) {
            int version = configModel.getStyle();
            switch (version) {
                case 1:
                    Intent intent = new Intent();
                    // The action is the package name followed by the home activity's class name.
                    // NEW_TASK lets a non-activity context start it, and CLEAR_TOP drops
                    // activities above an existing home instance.
                    intent.setAction(AppUtil.getPackageName(context)+".com.brasanix.base.activity.HomeActivity");
                    Uri uri = Uri.parse("myscheme://send data content!");
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    break;
                default:
                    Intent i = new Intent();
                    i.setAction(AppUtil.getPackageName(context)+".com.brasanix.base.activity.HomeActivity");
                    Uri u = Uri.parse("myscheme://send data content!");
                    i.setData(u);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    break;
            }
        }
    }

    public void onActivityCreate(Bundle savedInstantceState) {
        MCLogUtil.i(LTAG, TAG + " create");
        // A null bundle means a fresh start, so there is nothing to restore.
        if (savedInstantceState != null) {
            ForumApplication appliction = ForumApplication.getInstance();
            MCLogUtil.i(LTAG, TAG + " create for savedInstantceState");
            ConfigModel configModel = (ConfigModel)savedInstantceState.getSerializable("configModel");
            ForumCacheData forumCacheData = (ForumCacheData)savedInstantceState.getSerializable("forumCache");
            // The values are stored as read, so a key missing from the bundle puts null into the
            // application.
            appliction.saveConfigModel(configModel);
            appliction.setForumCacheData(forumCacheData);
        }
    }

    /**
     * Must be called from the activity's save step for onActivityCreate to find these two keys
     * later.
     */
    public void onActivitySaveInstance(Bundle outState) {
        MCLogUtil.i(LTAG, TAG + " onSaveInstance");
        ForumApplication appliction = ForumApplication.getInstance();
        ConfigModel configModel = appliction.getConfigModel();
        ForumCacheData forumCacheData = appliction.getForumCacheData();
        outState.putSerializable("configModel", configModel);
        outState.putSerializable("forumCache", forumCacheData);
    }
}
