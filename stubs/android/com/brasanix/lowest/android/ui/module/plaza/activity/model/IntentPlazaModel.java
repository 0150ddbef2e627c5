// Stand-in for the base library's IntentPlazaModel: what the app hands the discover square.
package com.brasanix.lowest.android.ui.module.plaza.activity.model;

import com.brasanix.lowest.module.plaza.model.PlazaAppModel;

import java.io.Serializable;
import java.util.List;

public class IntentPlazaModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long forumId;
    private String forumKey;
    private long userId;
    private String title;
    private List<PlazaAppModel> plazaAppModels;
    private int[] searchTypes;

    public long getForumId() {
        return forumId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public String getForumKey() {
        return forumKey;
    }

    public void setForumKey(String forumKey) {
        this.forumKey = forumKey;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PlazaAppModel> getPlazaAppModels() {
        return plazaAppModels;
    }

    public void setPlazaAppModels(List<PlazaAppModel> plazaAppModels) {
        this.plazaAppModels = plazaAppModels;
    }

    public int[] getSearchTypes() {
        return searchTypes;
    }

    public void setSearchTypes(int[] searchTypes) {
        this.searchTypes = searchTypes;
    }
}
