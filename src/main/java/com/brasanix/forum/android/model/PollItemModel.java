package com.brasanix.forum.android.model;

/**
 * One option of a poll, also the answer of a vote.
 */
public class PollItemModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private int pollItemId;
    private int num;
    /**
     * 1 when the server sent a message to show.
     */
    private int alert;

    public int getPollItemId() {
        return pollItemId;
    }

    public void setPollItemId(int pollItemId) {
        this.pollItemId = pollItemId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Anything but 1, including the unset 0, means there is no message to show.
     */
    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    private String pollName;
    private int totalNum;
    /**
     * The share of all votes this option has, from 0 to 1.
     */
    private float ratio;

    public String getPollName() {
        return pollName;
    }

    public void setPollName(String pollName) {
        this.pollName = pollName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * 0.25 means a quarter of all votes; multiply by 100 for a percent.
     */
    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
