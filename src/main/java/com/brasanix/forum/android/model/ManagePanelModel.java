package com.brasanix.forum.android.model;

/**
 * A manage action of a post: its title and the page it opens.
 */
public class ManagePanelModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * A plain String; nothing here checks its form.
     */
    private String action;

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
}
