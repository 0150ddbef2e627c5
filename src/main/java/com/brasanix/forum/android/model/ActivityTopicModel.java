/*
 * Holds the fields of one activity as plain get/set pairs, with no logic of its own. The two apply
 * fields hold further instances of this same class, so one object can carry a nested activity for
 * each apply state. As a BaseModel it also carries the rs, errorCode and alert of the answer it
 * came in.
 */
package com.brasanix.forum.android.model;

/**
 * The activity of an activity topic and its apply states.
 */
public class ActivityTopicModel extends BaseModel {

    /**
     * Objects of this class are serialized through BaseModel, so changing this value stops streams
     * written with the old value from being read back.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String summary;
    private String image;
    /**
     * Button kind: none, tips, login, cancel or another that opens a web page.
     */
    private String type;
    private String actionDesc;
    /**
     * Both apply fields are null until set. A nested model may hold nested models of its own, and
     * nothing here limits that depth.
     */
    private ActivityTopicModel applyActivityModel;
    private ActivityTopicModel applyActivityVerifiedModel;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    public ActivityTopicModel getApplyActivityModel() {
        return applyActivityModel;
    }

    public void setApplyActivityModel(ActivityTopicModel applyActivityModel) {
        this.applyActivityModel = applyActivityModel;
    }

    public ActivityTopicModel getApplyActivityVerifiedModel() {
        return applyActivityVerifiedModel;
    }

    public void setApplyActivityVerifiedModel(ActivityTopicModel applyActivityVerifiedModel) {
        this.applyActivityVerifiedModel = applyActivityVerifiedModel;
    }
}
