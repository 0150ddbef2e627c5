/*
 * Holds one notice state as get/set pairs with no logic: a time, a count, the fromUid, plid and
 * pmid ids, a start and stop time, a cache count and a limit. HeartModel keeps one of these for
 * mentions, one for replies and a list for conversations.
 */
package com.brasanix.forum.android.model;

/**
 * The notice state of one kind (mentions, replies) or one conversation.
 */
public class HeartInfoModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long time;
    private int count;
    private long fromUid;
    private long plid;
    private long pmid;
    /**
     * startTime and stopTime are stored separately, and nothing here checks that stopTime is not
     * before startTime.
     */
    private long startTime;
    private long stopTime;
    /**
     * cacheCount and pmLimit are ints that are 0 until set. Nothing here keeps cacheCount within
     * pmLimit.
     */
    private int cacheCount;
    private int pmLimit;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getPlid() {
        return plid;
    }

    public void setPlid(long plid) {
        this.plid = plid;
    }

    public long getPmid() {
        return pmid;
    }

    public void setPmid(long pmid) {
        this.pmid = pmid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public int getPmLimit() {
        return pmLimit;
    }

    public void setPmLimit(int pmLimit) {
        this.pmLimit = pmLimit;
    }
}
