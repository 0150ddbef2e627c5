/*
 * Wraps one entry of a topic detail: postType tells the kind, while topic and reply are separate
 * fields set independently, so setting one leaves the other as it was.
 */
package com.brasanix.forum.android.model;

/**
 * One group of a topic detail: the topic itself (postType 1) or one reply.
 */
public class PostsModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private int postType;
    private TopicModel topic;
    private ReplyModel reply;

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public TopicModel getTopic() {
        return topic;
    }

    public void setTopic(TopicModel topic) {
        this.topic = topic;
    }

    public ReplyModel getReply() {
        return reply;
    }

    public void setReply(ReplyModel reply) {
        this.reply = reply;
    }
}
