/*
 * Holds one picture entry as get/set pairs with no logic: its id, name, title, kind and an action
 * id.
 */
package com.brasanix.forum.android.model;

/**
 * A classification picture shown above a board's topics.
 */
public class ClassficationTopModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Ids are ints here, unlike the long ids of boards and announcements, so a value past the int
     * range cannot be held.
     */
    private int classficationTopId;
    private String classficationTopName;
    private String title;
    /**
     * normal, vote or sort.
     */
    private String type;
    /**
     * An int stored as given and 0 until set. Nothing here ties it to type or checks its range.
     */
    private int actionId;

    public int getClassficationTopId() {
        return classficationTopId;
    }

    public void setClassficationTopId(int classficationTopId) {
        this.classficationTopId = classficationTopId;
    }

    public String getClassficationTopName() {
        return classficationTopName;
    }

    public void setClassficationTopName(String classficationTopName) {
        this.classficationTopName = classficationTopName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
}
