/*
 * Adds announcement fields to TopicModel through get/set pairs only. An announcement can then sit
 * in the same list as ordinary topics while keeping its own id, link, author and start date.
 */
package com.brasanix.forum.android.model;

/**
 * An announcement, listed among the topics of a board.
 */
public class AnnoModel extends TopicModel {

    private static final long serialVersionUID = 1L;

    private long annoId;
    private String annoUrl;
    private String author;
    /**
     * The start date as a number. Nothing here keeps it in step with annoStartTime, so each must
     * be set on its own.
     */
    private long annoStartDate;
    /** The start date as the announcement screen shows it. */
    private String annoStartTime;

    public long getAnnoId() {
        return annoId;
    }

    public void setAnnoId(long annoId) {
        this.annoId = annoId;
    }

    public String getAnnoUrl() {
        return annoUrl;
    }

    public void setAnnoUrl(String annoUrl) {
        this.annoUrl = annoUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getAnnoStartDate() {
        return annoStartDate;
    }

    public void setAnnoStartDate(long annoStartDate) {
        this.annoStartDate = annoStartDate;
    }

    public String getAnnoStartTime() {
        return annoStartTime;
    }

    public void setAnnoStartTime(String annoStartTime) {
        this.annoStartTime = annoStartTime;
    }
}
