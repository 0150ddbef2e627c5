/*
 * Keeps one process-wide object that code reaches through getInstance once onCreate has stored it;
 * before that the static getter returns null. It holds a config that is saved from outside and
 * queried by module type, a cache object that is never null, an observable, and a list of
 * activities filled by addAcitvity and emptied by remove or exitApplication.
 */
package com.brasanix.base.activity.application;

import android.app.Activity;
import android.app.Application;

import com.brasanix.base.activity.helper.LowestConfigImpl;
import com.brasanix.base.activity.observable.ActivityObservable;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.lowest.base.manager.LowestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's process-wide state: the loaded config, the cached data, the open activities and
 * whether the app is in front.
 */
public class ForumApplication extends Application {

    private static ForumApplication instance;

    private ConfigModel configModel;

    private ForumCacheData forumCacheData = new ForumCacheData();

    private final List<Activity> activities = new ArrayList<Activity>();

    private final ActivityObservable activityObservable = new ActivityObservable();

    private boolean applicationVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LowestManager.getInstance().setConfig(new LowestConfigImpl(this));
    }

    public static ForumApplication getInstance() {
        return instance;
    }

    public ConfigModel getConfigModel() {
        return configModel;
    }

    public void saveConfigModel(ConfigModel configModel) {
        this.configModel = configModel;
    }

    /**
     * The configured module of the given type, or null when the config has none.
     */
    public ModuleModel getModuleByType(int moduleType) {
        if (configModel != null && configModel.getModuleList() != null) {
            for (ModuleModel model : configModel.getModuleList()) {
                // Returns the first match in list order, so if two modules share a type the later
                // one is never found.
                if (model.getModuleType() == moduleType) {
                    return model;
                }
            }
        }
        return null;
    }

    public ForumCacheData getForumCacheData() {
        return forumCacheData;
    }

    public void setForumCacheData(ForumCacheData forumCacheData) {
        // A null argument becomes a new empty cache, so getForumCacheData never returns null.
        this.forumCacheData = forumCacheData == null ? new ForumCacheData() : forumCacheData;
    }

    public ActivityObservable getActivityObservable() {
        return activityObservable;
    }

    public void addAcitvity(Activity activity) {
        // Adding the same activity twice keeps two entries, and remove drops only one of them.
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Closes every open screen of the app.
     */
    public void exitApplication() {
        // Walks a copy, so a remove call made while an activity finishes cannot change the list
        // being walked.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        applicationVisible = false;
    }

    public boolean isApplicationVisible() {
        return applicationVisible;
    }

    public void setApplicationVisible(boolean applicationVisible) {
        this.applicationVisible = applicationVisible;
    }
}
