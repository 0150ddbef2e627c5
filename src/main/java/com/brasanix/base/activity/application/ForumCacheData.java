package com.brasanix.base.activity.application;

import android.content.Context;

import com.brasanix.forum.android.model.SettingModel;

import java.io.Serializable;

/**
 * Data the screens share while the app runs: the forum settings from the last login and the
 * choices that one screen leaves for the next.
 */
public class ForumCacheData implements Serializable {

    /**
     * Fixed at 1L, so serialized copies stay readable only while field changes are compatible.
     */
    private static final long serialVersionUID = 1L;

    private SettingModel settingModel;

    /**
     * These three flags start false and are only changed through their setters.
     */
    private boolean selectClasssificetion;

    private boolean activityTopic;

    private boolean all;

    /**
     * The settings the server gave at login; empty settings until then.
     */
    public SettingModel getSettingModel(Context context) {
        // Never returns null. The first call with nothing set creates empty settings and keeps
        // them. After setSettingModel(null), the next call makes new empty settings.
        if (settingModel == null) {
            settingModel = new SettingModel();
        }
        return settingModel;
    }

    public void setSettingModel(SettingModel settingModel) {
        this.settingModel = settingModel;
    }

    public boolean isSelectClasssificetion() {
        return selectClasssificetion;
    }

    public void setSelectClasssificetion(boolean selectClasssificetion) {
        this.selectClasssificetion = selectClasssificetion;
    }

    public boolean isActivityTopic() {
        return activityTopic;
    }

    public void setActivityTopic(boolean activityTopic) {
        this.activityTopic = activityTopic;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }
}
