package com.brasanix.forum.android.model;

/**
 * One photo or album of a user, drawn as a tile of the picture wall.
 */
public class PhotoModel extends FlowTag {

    /**
     * Changing this value makes Java serialization reject instances written with the old one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 1 when another page follows, -1 when the list should show its last update time.
     */
    private int has_next;
    private long lastUpdateTime;

    /**
     * An unset flag stays 0, which is neither 1 nor -1.
     */
    public int getHas_next() {
        return has_next;
    }

    public void setHas_next(int has_next) {
        this.has_next = has_next;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
