/*
 * Holds one panel entry as get/set pairs: a title, an action, and a count with its flag.
 */
package com.brasanix.forum.android.model;

/**
 * An extra panel of a post, such as support or rate.
 */
public class ExtraPanelModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    private String action;
    /**
     * recommendAdd and hasRecommendAdd are set separately, so the flag and the count can disagree.
     * Nothing here ties one to the other.
     */
    private int recommendAdd;
    private boolean hasRecommendAdd;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getRecommendAdd() {
        return recommendAdd;
    }

    public void setRecommendAdd(int recommendAdd) {
        this.recommendAdd = recommendAdd;
    }

    public boolean isHasRecommendAdd() {
        return hasRecommendAdd;
    }

    public void setHasRecommendAdd(boolean hasRecommendAdd) {
        this.hasRecommendAdd = hasRecommendAdd;
    }
}
