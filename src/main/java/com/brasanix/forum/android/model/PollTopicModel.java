package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The poll of a poll topic.
 */
public class PollTopicModel extends BaseModel {

    /**
     * Changing this value makes Java serialization reject instances written with the old one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ids of the items the user already chose.
     */
    private int[] pollId;
    /**
     * 1 and 3 show results, 2 allows voting.
     */
    private int pollStatus;
    /**
     * How many items may be chosen; 0 means no limit.
     */
    private int poolType;
    private List<PollItemModel> pooList;

    /**
     * Returns the array itself, not a copy; null until set.
     */
    public int[] getPollId() {
        return pollId;
    }

    public void setPollId(int[] pollId) {
        this.pollId = pollId;
    }

    public int getPollStatus() {
        return pollStatus;
    }

    public void setPollStatus(int pollStatus) {
        this.pollStatus = pollStatus;
    }

    /**
     * A value of 2 allows at most two items to be chosen, while 0 allows any number.
     */
    public int getPoolType() {
        return poolType;
    }

    public void setPoolType(int poolType) {
        this.poolType = poolType;
    }

    /**
     * Returns the list itself, so a caller's changes show in this model.
     */
    public List<PollItemModel> getPooList() {
        return pooList;
    }

    public void setPooList(List<PollItemModel> pooList) {
        this.pooList = pooList;
    }
}
