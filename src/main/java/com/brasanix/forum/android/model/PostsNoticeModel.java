/*
 * Carries one reply or mention notice as flat fields: ids, board and sender data, and the reply
 * and topic text with a link for each. Values are stored exactly as set, and the class converts,
 * checks or formats none of them.
 */
package com.brasanix.forum.android.model;

/**
 * A reply or mention notice of the user.
 */
public class PostsNoticeModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Id of the notice itself, kept apart from the topicId and userId it points to.
     */
    private long replyRemindId;
    private long topicId;
    private long boardId;
    private String boardName;
    private long userId;
    private String icon;
    private String replyNickName;
    /**
     * Time in milliseconds, kept as text.
     */
    private String replyDate;
    private String replyContent;
    private String replyUrl;
    private String topicContent;
    private String topicUrl;
    /**
     * A boolean here, unlike the int hasNext of ReplyModel and TopicModel; false until set, so a
     * notice built without it reports no further page.
     */
    private boolean hasNext;

    public long getReplyRemindId() {
        return replyRemindId;
    }

    public void setReplyRemindId(long replyRemindId) {
        this.replyRemindId = replyRemindId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    /**
     * Returns the raw text. A caller wanting a time must parse it first: the text "90000" gives
     * 90000 ms, which is 90 seconds. Null means it was never set.
     */
    public String getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyUrl() {
        return replyUrl;
    }

    public void setReplyUrl(String replyUrl) {
        this.replyUrl = replyUrl;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
