/*
 * Holds the data of one tile as get/set pairs with no logic: a title, a thumbnail link and an
 * original link, two counts, two dates and an album id. Fields left unset stay null or 0, so a
 * reader cannot tell an unset count from a real zero.
 */
package com.brasanix.forum.android.model;

/**
 * One tile of a picture wall: a gallery topic, a user photo or an album.
 */
public class FlowTag extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Both links are stored as given. Nothing here falls back from one to the other when one is
     * null.
     */
    private String thumbnailUrl;
    private String originalUrl;
    private int hitCount;
    private int replieCount;
    /**
     * Both dates are longs stored as given, and their unit is not fixed here.
     */
    private long lastReplyDate;
    private long createDate;
    private int albumId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public int getHitCount() {
        return hitCount;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public int getReplieCount() {
        return replieCount;
    }

    public void setReplieCount(int replieCount) {
        this.replieCount = replieCount;
    }

    public long getLastReplyDate() {
        return lastReplyDate;
    }

    public void setLastReplyDate(long lastReplyDate) {
        this.lastReplyDate = lastReplyDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }
}
