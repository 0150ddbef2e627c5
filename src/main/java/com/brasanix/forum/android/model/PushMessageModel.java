package com.brasanix.forum.android.model;

/**
 * A push message shown as a notification.
 */
public class PushMessageModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    private String pushDesc;

    /**
     * Both fields stay null until set; nothing here supplies a default text.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushDesc() {
        return pushDesc;
    }

    public void setPushDesc(String pushDesc) {
        this.pushDesc = pushDesc;
    }
}
