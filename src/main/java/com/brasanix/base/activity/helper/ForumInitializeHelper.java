package com.brasanix.base.activity.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.service.impl.ConfigServiceImpl;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.service.impl.PayStateServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

/**
 * Loads the forum's pay state, config and settings off the main thread, then calls back on the main one.
 */
public class ForumInitializeHelper {

    private static ForumInitializeHelper instance;

    public interface ForumInitializeListener {
        /**
         * @param result "" when the config was loaded, else the reason it was not
         */
        void onPostExecute(String result);
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized ForumInitializeHelper getInstance() {
        if (instance == null) {
            instance = new ForumInitializeHelper();
        }
        return instance;
    }

    public void init(final Context context, final ForumInitializeListener listener) {
        // Every call starts a new task, and two calls run independently.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                new PayStateServiceImpl(context).controll(new ForumServiceImpl().getForumKey(context));
                ConfigModel configModel = new ConfigServiceImpl(context).getConfigModel();
                // Saved even when null, so a failed load replaces any earlier config with null.
                ForumApplication.getInstance().saveConfigModel(configModel);
                // the forum's settings (e.g. whether it takes registrations) before any screen
                SettingModel settingModel = new PostsServiceImpl(context).getSettingModel("0", false);
                // Settings are kept only when there is no error code. Otherwise the earlier or
                // empty settings stay. getSettingModel must not return null here.
                if (StringUtil.isEmpty(settingModel.getErrorCode())) {
                    ForumApplication.getInstance().getForumCacheData().setSettingModel(settingModel);
                }
                // Only the config decides the result. A settings error still gives "" when the
                // config loaded.
                return configModel == null ? "config" : "";
            }

            @Override
            protected void onPostExecute(String result) {
                // The listener may be null, in which case the result is dropped.
                if (listener != null) {
                    listener.onPostExecute(result);
                }
            }
        }.execute();
    }
}
