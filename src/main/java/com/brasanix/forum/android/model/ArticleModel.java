/*
 * Carries one article as get/set pairs with no logic. It holds header data (title, summary, link,
 * counts and creation time) and its body as an ordered list of TopicContentModel parts.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A portal article and its body.
 */
public class ArticleModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    private String summary;
    private String ariticleUrl;
    /**
     * 0 hides the comment bar.
     */
    private int allowComment;
    /**
     * Counts are 0 until set. pageCount is stored as given and is not checked against the length
     * of contentList.
     */
    private int commentNum;
    private int viewNum;
    private int pageCount;
    /**
     * Kept as text, exactly as given, unlike the long dates used by the other models here.
     */
    private String createTime;
    /**
     * getContentList returns this same list, not a copy, so a caller that changes it changes the
     * model. It stays null until setContentList is called.
     */
    private List<TopicContentModel> contentList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAriticleUrl() {
        return ariticleUrl;
    }

    public void setAriticleUrl(String ariticleUrl) {
        this.ariticleUrl = ariticleUrl;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(int allowComment) {
        this.allowComment = allowComment;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<TopicContentModel> getContentList() {
        return contentList;
    }

    public void setContentList(List<TopicContentModel> contentList) {
        this.contentList = contentList;
    }
}
